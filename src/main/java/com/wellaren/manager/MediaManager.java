package com.wellaren.manager;

/**
 * Holds the media that MediaPlayerActivity plays next: a URL, or a file path when local.
 */
public final class MediaManager {

	public String url;
	public String title;
	public boolean local;

	public void setMedia(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setLocal(boolean local) {
		// Set apart from setMedia, so a value set earlier carries over to the next media.
		this.local = local;
	}
}
