package com.wellaren.helper;

import android.util.Log;

/**
 * Logs errors that a screen recovers from.
 */
public final class ErrorLogger {

	public static void log(Exception ex) {
		// Logged under the "WellaRen" tag, with the stack trace.
		Log.e("WellaRen", ex.toString(), ex);
	}
}
