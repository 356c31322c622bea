package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric, which gives no native library folder for Fresco's SoLoader. */
public class TestApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		// Set ahead of super.onCreate() so SoLoader is already in test mode.
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
