/*
 * Creates the managers the screens share once per process, in dependency order. The data file is
 * parsed first because the config, metadata and forum managers all read from that one DataManager.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.helper.DownloadHelper;
import com.wellaren.helper.Tracker;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.MetadataManager;
import com.wellaren.manager.ModuleConfigManager;
import com.wellaren.manager.PreferenceManager;
import com.saban.power.rangers.bakar.R;

/**
 * The application: reads the app's data file once and holds the managers every screen reaches
 * through getApplicationContext().
 */
public class ApplicationContext extends Application {

	public DataManager dataManager;
	public ModuleConfigManager moduleConfigManager;
	public MetadataManager metadataManager;
	public ForumDataStore forumDataStore;
	public PreferenceManager preferenceManager;
	public PreferenceManager settings;
	public DownloadHelper downloadHelper;
	public MediaManager mediaManager;
	public Tracker tracker;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco must be initialized before any of its image views is inflated, so this comes
		// first.
		Fresco.initialize(this);
		// A data file that cannot be read or parsed makes DataManager throw, so the app stops at
		// startup rather than running without modules.
		dataManager = new DataManager(getResources().openRawResource(R.raw.app_data));
		moduleConfigManager = new ModuleConfigManager(dataManager);
		metadataManager = new MetadataManager(dataManager);
		forumDataStore = new ForumDataStore(dataManager);
		preferenceManager = new PreferenceManager(this);
		// settings is the very same object as preferenceManager, so either name reads and writes
		// the same stored values.
		settings = preferenceManager;
		downloadHelper = new DownloadHelper(this);
		mediaManager = new MediaManager();
		tracker = new Tracker();
		userAgent = WebSettings.getDefaultUserAgent(this);
	}
}
