package com.wellaren.helper;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each screen name.
 */
public final class Tracker {

	public void trackScreen(String screenName) {
		// Only writes to the log; nothing is sent anywhere.
		Log.i("Tracker", "Screen: " + screenName);
	}
}
