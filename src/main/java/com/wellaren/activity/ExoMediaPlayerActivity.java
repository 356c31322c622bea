/*
 * Builds a VideoView with playback controls as the whole screen, points it at whatever URI
 * getMediaUri gives and starts playing; subclasses change only the media's source by overriding
 * getMediaUri.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "URL" extra with the platform's player.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		setContentView(videoView);
		videoView.setVideoURI(getMediaUri());
		videoView.start();
	}

	protected Uri getMediaUri() {
		return Uri.parse(getIntent().getStringExtra("URL"));
	}
}
