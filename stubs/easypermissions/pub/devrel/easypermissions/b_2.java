/*
 * Stand-in for the permission helper under this name that the app calls (the published
 * EasyPermissions library offers another API): checks and asks for runtime permissions through
 * the platform.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2 {

	/** Whether every permission is granted. */
	public static boolean a(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/** Asks for the permissions; the answer reaches the activity's onRequestPermissionsResult. */
	public static void a(Activity activity, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
