/*
 * Returns a file URI's path directly and otherwise asks the content resolver for the first row's
 * media DATA column.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a chosen file's URI into its path on the device.
 */
public final class UriPathResolver {

	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();

		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			// Null when the query yields no cursor or no rows; the finally closes the cursor on
			// every path.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
