package com.wellaren.data;

/**
 * A module's settings from the app's data file.
 */
public final class ModuleConfig {
	/**
	 * False when the entry has no "IsShowAd" or no module matches the guid.
	 */
	public boolean IsShowAd;
}
