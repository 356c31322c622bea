package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;
import com.saban.power.rangers.bakar.R;

import apphost.AppHost;
import forumserver.ForumServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs the app as a user does: starts MainActivity and taps a module. Background tasks wait in
 * tasks, in the order they were started, until runTasks() runs them.
 */
public final class App {

	public static final List<Runnable> tasks = new ArrayList<Runnable>();

	public static MainActivity open(String moduleName) {
		// Drops tasks left queued by an earlier test.
		tasks.clear();
		// Every AsyncTask is queued instead of run, so the test decides when background work
		// happens.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				tasks.add(task);
			}
		});
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView modules = (ListView) activity.findViewById(R.id.modules);
		for (int i = 0; i < modules.getCount(); i++) {
			// Matches by toString, which is the module's name.
			if (modules.getItemAtPosition(i).toString().equals(moduleName))
				modules.performItemClick(modules.getChildAt(i), i, i);
		}
		// Runs the main-thread work the tap posted, such as the fragment commit.
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The application context starts an activity only in a new task. */
	public static boolean newTask(Intent intent) {
		return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
	}

	/** Runs the waiting background tasks, and those they start, with their results on the main thread. */
	public static void runTasks() {
		idle();
		while (!tasks.isEmpty()) {
			// Each task is removed before it runs, so one it queues is not lost. The loop ends
			// only when nothing is left.
			tasks.remove(0).run();
			// Runs each task's main-thread result before the next task starts.
			idle();
		}
	}

	/** The forum stand-in, running during each test. */
	public static final class Forum extends ExternalResource {
		public ForumServer server;

		@Override
		protected void before() throws Exception {
			server = AppHost.startForum();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}
}
