package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;
import com.saban.power.rangers.bakar.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Runs the app as a user does: starts MainActivity and taps a module. */
public final class App {

	public static MainActivity open(String moduleName) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView modules = (ListView) activity.findViewById(R.id.modules);
		for (int i = 0; i < modules.getCount(); i++) {
			if (modules.getItemAtPosition(i).toString().equals(moduleName))
				modules.performItemClick(modules.getChildAt(i), i, i);
		}
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks and the main thread run until done() holds. */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!done.call())
			throw new AssertionError("timed out");
	}
}
