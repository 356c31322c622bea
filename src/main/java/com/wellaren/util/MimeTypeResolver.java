package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * Guesses a URL's MIME type from its file extension alone.
 */
public final class MimeTypeResolver {

	public static String getMimeType(String url) {
		// "." is prepended because guessContentTypeFromName matches the end of a name. Lowercasing
		// lets "CLIP.GIF" match as well.
		return URLConnection.guessContentTypeFromName("." + MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase());
	}
}
