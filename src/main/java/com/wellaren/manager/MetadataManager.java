/*
 * Copies the two colour settings from the data file's metadata object at construction and derives
 * the theme mode from the primary one.
 */
package com.wellaren.manager;

import com.wellaren.data.Metadata;
import com.wellaren.helper.ColorUtils;

import org.json.JSONObject;

/**
 * Holds the app's metadata and the theme mode it gives.
 */
public final class MetadataManager {

	public final Metadata metadata = new Metadata();

	public MetadataManager(DataManager dataManager) {
		JSONObject json = dataManager.data.optJSONObject("metadata");
		metadata.PrimaryBgColor = json.optString("PrimaryBgColor");
		metadata.ActionBarBgColor = json.optString("ActionBarBgColor");
	}

	public ColorUtils.DarkMode getThemeMode() {
		// Only the exact text "DARK" gives DARK; any other value, including a missing one that
		// optString returns as empty, gives LIGHT.
		return metadata.PrimaryBgColor.equals("DARK") ? ColorUtils.DarkMode.DARK : ColorUtils.DarkMode.LIGHT;
	}
}
