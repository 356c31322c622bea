/*
 * Resolves download targets inside the app-specific external Downloads folder.
 * prepareDownloadFolder creates the folder, and getDestinationUri builds a file URI for a name
 * inside it.
 */
package com.wellaren.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Places downloads in the app's download folder.
 */
public final class DownloadHelper {

	private final Context context;

	public DownloadHelper(Context context) {
		this.context = context;
	}

	private File getDownloadFolder() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void prepareDownloadFolder() {
		getDownloadFolder().mkdirs();
	}

	public String guessFileName(String contentDisposition, String url, String mimeType) {
		// The arguments are reordered because URLUtil takes the URL first and the content
		// disposition second.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDestinationUri(String fileName) {
		return Uri.fromFile(new File(getDownloadFolder(), fileName));
	}
}
