package com.wellaren.activity;

import android.net.Uri;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

import java.io.File;

/**
 * Plays the media that the app's MediaManager holds: a file when it is local, else a URL.
 */
public class MediaPlayerActivity extends ExoMediaPlayerActivity {

	@Override
	protected Uri getMediaUri() {
		MediaManager media = ((ApplicationContext) getApplication()).mediaManager;
		setTitle(media.title);
		return media.local ? Uri.fromFile(new File(media.url)) : Uri.parse(media.url);
	}
}
