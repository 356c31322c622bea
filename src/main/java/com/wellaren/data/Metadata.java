package com.wellaren.data;

/**
 * The app's look from the data file: "DARK" or "LIGHT" screens, and the action bar's colour.
 */
public final class Metadata {
	/**
	 * MetadataManager compares this to "DARK". Any other value gives the light theme.
	 */
	public String PrimaryBgColor;
	public String ActionBarBgColor;
}
