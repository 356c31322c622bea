/*
 * Drives the real activities under Robolectric. One test opens a module through the list as a user
 * would. The other starts the media screens directly, through intents or the shared MediaManager.
 * Both check the URL or URI each screen hands to its view.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.wellaren.App;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.WebFragment;
import com.saban.power.rangers.bakar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsModulesAndOpensTheTappedOne() {
		// App.open taps the entry named Website and idles the main looper, so the fragment
		// transaction is committed before the checks run.
		MainActivity activity = App.open("Website");
		ListView modules = (ListView) activity.findViewById(R.id.modules);
		// The count and the names follow the modules array of the bundled data file, in its order.
		assertEquals(3, modules.getCount());
		assertEquals("About", modules.getItemAtPosition(1).toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void screensOpenedByLinksShowTheirMedia() {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActionActivity.class).putExtra("URL", "https://www.example.com/clip.gif");
		// The WebView is the only child of the root content frame, because setContentView was
		// given the WebView itself.
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(WebActionActivity.class, page).setup().get().findViewById(android.R.id.content);
		assertEquals("https://www.example.com/clip.gif", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		Intent video = new Intent(RuntimeEnvironment.getApplication(), ExoMediaPlayerActivity.class).putExtra("URL", "https://www.example.com/intro.mp4");
		assertEquals("https://www.example.com/intro.mp4", shadowOf(Robolectric.buildActivity(ExoMediaPlayerActivity.class, video).setup().get().videoView).getVideoURIString());

		((ApplicationContext) RuntimeEnvironment.getApplication()).mediaManager.setMedia("/sdcard/theme.mp3", "Theme");
		((ApplicationContext) RuntimeEnvironment.getApplication()).mediaManager.setLocal(true);
		// This activity reads the shared MediaManager instead of an intent extra, so the media is
		// set on the application before the build. local being true turns the path into a file
		// URI.
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		assertEquals("file:///sdcard/theme.mp3", shadowOf(player.videoView).getVideoURIString());
	}
}
