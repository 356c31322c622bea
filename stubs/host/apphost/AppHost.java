/*
 * Stand-in for a device: Robolectric is this app's host here. start() runs the app as a user
 * starts it: the forum stand-in server on the port that the app's data file gives the forum
 * module, then MainActivity. It prints the module names shown on screen and writes a picture of
 * the window to target/main.png. Run: mvn -q test -Dtest=AppHost
 */
package apphost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.saban.power.rangers.bakar.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	/** Starts the forum stand-in for the app's forum module. */
	public static ForumServer startForum() throws Exception {
		for (Module module : ((ApplicationContext) RuntimeEnvironment.getApplication()).dataManager.getModules()) {
			if (module.getKind().equals("Forum"))
				return ForumServer.start(Uri.parse(module.getUrl()).getPort(), "stubs/forum/forum.json");
		}
		throw new IllegalStateException("The app's data file has no forum module");
	}

	@Test
	public void start() throws Exception {
		ForumServer forum = startForum();
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			ListView modules = (ListView) activity.findViewById(R.id.modules);
			for (int i = 0; i < modules.getChildCount(); i++) {
				System.out.println("Module on screen: " + ((TextView) modules.getChildAt(i)).getText());
			}
			View window = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			FileOutputStream out = new FileOutputStream("target/main.png");
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture of the window: target/main.png");
		} finally {
			forum.stop();
		}
	}
}
