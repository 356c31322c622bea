package com.wellaren.helper;

import android.graphics.Color;

/**
 * Theme colour helpers.
 */
public final class ColorUtils {

	public enum DarkMode { LIGHT, DARK }

	/**
	 * White for a dark colour and black for a light one, by the colour's perceived brightness.
	 */
	public static int getContrastColor(int color) {
		// The weights are 299, 587 and 114 per thousand. Pure red gives 299 × 255 / 1000 = 76.2,
		// below 128, so it gets white.
		double brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000.0;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
