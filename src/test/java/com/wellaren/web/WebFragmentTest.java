/*
 * Tests WebFragment inside MainActivity for the Website and About modules by driving the WebView's
 * Robolectric shadow and the WebViewClient and WebChromeClient that the fragment installed. open()
 * reopens a module and resets every field, so after each call the assertions use the new activity,
 * fragment, view and clients. The tests check how a module loads (a URL with an Accept-Language
 * header, or HTML with a base URL) and how the toolbar follows history, loading and theme. They
 * also cover where tapped links go, downloads, file choosing and the script bridge, plus load
 * errors, Disqus pages and recreation.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellaren.App;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.AdBannerView;
import com.saban.power.rangers.bakar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

	/**
	 * The Website module's start URL, which is expected as the last loaded URL on open and after
	 * each reload of the module.
	 */
	private static final String LINK = "https://www.example.com/";

	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private MainActivity activity;
	private WebFragment fragment;
	private WebView web;
	private WebViewClient client;
	private WebChromeClient chrome;

	/**
	 * The clients are read back from the shadow, so calling their callbacks imitates WebView
	 * events on the fragment's own handlers.
	 */
	private void open(String module) {
		activity = App.open(module);
		fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		web = (WebView) activity.findViewById(R.id.web);
		client = shadowOf(web).getWebViewClient();
		chrome = shadowOf(web).getWebChromeClient();
	}

	/**
	 * A fresh menu is built on each call and passed through both create and prepare, so item
	 * visibility and icons reflect the fragment's state at that moment.
	 */
	private Menu menu() {
		Menu menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		fragment.onPrepareOptionsMenu(menu);
		return menu;
	}

	private boolean visible(Menu menu, int id) {
		return menu.findItem(id).isVisible();
	}

	/** A link tapped on a page at rest: returns what it started. */
	private Intent route(String url) {
		// The page is marked finished first, because linksAreRouted shows that a navigation before
		// any page has finished is loaded in place rather than routed. Each routed link must be
		// reported as handled.
		client.onPageFinished(web, "about:blank");
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsTheModule() {
		open("Website");
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		// The module URL is loaded with an Accept-Language header.
		assertEquals("en-US,en;q=0.8", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
		// The title starts as Modules and is replaced by the page title passed to onReceivedTitle.
		assertEquals("Modules", activity.getSupportActionBar().getTitle());
		chrome.onReceivedTitle(web, "Example Domain");
		assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.web_progress);
		// Progress below 100 shows the bar at that value; progress of 100 hides it.
		chrome.onProgressChanged(web, 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());

		open("About");
		// The About module loads HTML against a fixed base URL instead of a link.
		assertEquals("http://wellaren_base", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h1>About</h1>"));
	}

	@Test
	public void toolbarFollowsHistoryLoadingAndTheme() {
		open("Website");
		Menu menu = menu();
		// At rest with no history, back, forward and cancel are hidden and refresh is shown, all
		// with the light icon set.
		assertFalse(visible(menu, R.id.menu_backward) || visible(menu, R.id.menu_forward) || visible(menu, R.id.menu_cancel));
		assertTrue(visible(menu, R.id.menu_refresh));
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());

		// With back history and a page loading, back and cancel appear. Setting PrimaryBgColor to
		// DARK switches the icons to the dark set on the next menu build.
		shadowOf(web).setCanGoBack(true);
		client.onPageStarted(web, LINK, null);
		app.metadataManager.metadata.PrimaryBgColor = "DARK";
		menu = menu();
		assertTrue(visible(menu, R.id.menu_backward) && visible(menu, R.id.menu_cancel));
		assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
		// The back and refresh items each call goBack and reload once.
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, shadowOf(web).getReloadInvocations());

		open("About");
		// The About module hides refresh.
		assertFalse(visible(menu(), R.id.menu_refresh));
	}

	@Test
	public void linksAreRouted() {
		open("About");
		// The video scheme prefix is stripped, and the rest is passed as the URL extra to
		// ExoMediaPlayerActivity, started as a new task.
		Intent video = route("wellaren.video:https://www.example.com/intro.mp4");
		assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://www.example.com/intro.mp4", video.getStringExtra("URL"));
		assertTrue(App.newTask(video));
		// The audio scheme opens MediaPlayerActivity and also sets mediaManager.url to the
		// stripped URL.
		assertEquals(MediaPlayerActivity.class.getName(), route("wellaren.audio:https://www.example.com/theme.mp3").getComponent().getClassName());
		assertEquals("https://www.example.com/theme.mp3", app.mediaManager.url);
		assertEquals("http:///www.example.com/about.html", route("http://wellaren_base/www.example.com/about.html").getStringExtra("URL"));
		// An https link ending in .mp4 goes to WebActionActivity; other https pages go to
		// WebBrowserActivity.
		assertEquals(WebActionActivity.class.getName(), route("https://www.example.com/clip.mp4").getComponent().getClassName());
		assertEquals(WebBrowserActivity.class.getName(), route("https://www.example.com/page.html").getComponent().getClassName());
		// A tel link opens the dialer. A wtai call link is rewritten to a tel URI and started as a
		// new task.
		assertEquals(Intent.ACTION_DIAL, route("tel:5550100").getAction());
		Intent call = route("wtai://wp/mc;5550100");
		assertEquals(Uri.parse("tel:5550100"), call.getData());
		assertTrue(App.newTask(call));
		// mailto links send by SENDTO, the youtube scheme maps to vnd.youtube:, and a
		// scheme-relative link gets http: in front.
		assertEquals(Intent.ACTION_SENDTO, route("mailto:team@example.com").getAction());
		assertEquals(Uri.parse("vnd.youtube:abc"), route("wellaren.youtube:abc").getData());
		assertEquals(Uri.parse("http://redirect.disqus.com/url"), route("//redirect.disqus.com/url").getData());
		// An intent link whose package is not installed opens a market search for that package
		// name, started as a new task.
		Intent store = route("intent://scan/#Intent;scheme=zxing;package=com.example.missing;end");
		assertEquals(Uri.parse("market://search?q=pname:com.example.missing"), store.getData());
		assertTrue(App.newTask(store));

		// Two identical market links in a row start only one activity, and that activity carries
		// no extras.
		client.onPageFinished(web, "about:blank");
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.missing"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.missing"));
		assertNull(shadowOf(app).getNextStartedActivity().getExtras());
		assertNull(shadowOf(app).getNextStartedActivity());

		// a second navigation before the page finished is loaded in place with the locale header
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/next.html"));
		assertEquals("https://www.example.com/next.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("en-US,en;q=0.8", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadsAreQueuedWithPermissionOnly() {
		open("Website");
		// Without storage permission, the download only requests it with code 123 and queues
		// nothing.
		shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/report.pdf", "agent", null, "application/pdf", 10);
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(downloads).getRequestCount());

		// Once permission is granted, the download is queued and the toast names the file from the
		// URL's last path segment.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/report.pdf", "agent", null, "application/pdf", 10);
		assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
		// Wi-Fi-only is switched on after the first request. A .zip link passed to
		// shouldOverrideUrlLoading is downloaded instead of loaded, so two requests exist.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("wifi_only_download", true).commit();
		client.shouldOverrideUrlLoading(web, "https://www.example.com/tools.zip");
		assertEquals(2, shadowOf(downloads).getRequestCount());
		DownloadManager.Request first = shadowOf(downloads).getRequest(0);
		File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The first request saves into the app's external downloads folder and allows mobile and
		// Wi-Fi but not roaming. The second has its MIME type from the .zip extension and Wi-Fi
		// only.
		assertEquals(Uri.fromFile(new File(folder, "report.pdf")), shadowOf(first).getDestination());
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(first).getAllowedNetworkTypes());
		assertFalse(shadowOf(first).getAllowedOverRoaming());
		DownloadManager.Request second = shadowOf(downloads).getRequest(1);
		assertEquals("application/zip", shadowOf(second).getMimeType());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(second).getAllowedNetworkTypes());
		assertTrue(folder.isDirectory());
	}

	@Test
	public void chosenFileReachesThePage() {
		open("About");
		// a file, a cancel, and a document with no path on the device
		Uri[] chosen = { Uri.parse("file:///sdcard/photo.jpg"), null, Uri.parse("content://com.example.documents/document/7") };
		// A null entry means that choice's callback received null.
		final Uri[][] received = new Uri[chosen.length][];
		for (int i = 0; i < chosen.length; i++) {
			final int choice = i;
			// Each chooser call starts an ACTION_CHOOSER for a result, which is answered at once:
			// OK with the URI as data, or CANCELED with no data for the null choice.
			chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
				@Override
				public void onReceiveValue(Uri[] value) {
					received[choice] = value;
				}
			}, null);
			Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			shadowOf(activity).receiveResult(chooser, chosen[i] != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					chosen[i] != null ? new Intent().setData(chosen[i]) : null);
		}
		// Both the file URI and the content URI arrive as the first element of the array, while a
		// cancel delivers null.
		assertEquals(chosen[0], received[0][0]);
		assertNull(received[1]);
		assertEquals(chosen[2], received[2][0]);
	}

	@Test
	public void scriptBridge() {
		open("About");
		// The bridge is registered on the page as WellaRen. showToast shows its text, and
		// getDisplayTheme reports LIGHT under the default theme.
		WebFragment.ScriptBridge bridge = (WebFragment.ScriptBridge) shadowOf(web).getJavascriptInterface("WellaRen");
		bridge.showToast("Hello from the page");
		assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void loadErrorShowsTheErrorPageAndRefreshReloadsTheModule() {
		open("Website");
		// On a load error the description is toasted and the page is replaced with HTML containing
		// Page not found.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", LINK);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Page not found"));
		// Loading about:blank changes the last loaded URL, so the next assertion proves a reload.
		// After an error, the first refresh loads the module URL again without calling reload;
		// only the second refresh calls reload.
		web.loadUrl("about:blank");
		fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		assertEquals(0, shadowOf(web).getReloadInvocations());
		fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void adAndScreenTrackingFollowTheModuleConfig() {
		open("Website");
		// The Website module puts an AdBannerView first in the ad container and logs Screen: Web
		// under the Tracker tag, while About leaves the container empty.
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.admob_web_toolbar);
		assertTrue(ads.getChildAt(0) instanceof AdBannerView);
		assertEquals("Screen: Web", ShadowLog.getLogsForTag("Tracker").get(0).msg);
		open("About");
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
	}

	@Test
	public void disqusPagesReloadTheModule() {
		open("Website");
		// A finished Disqus logout page clears the cookies, reloads the module URL and clears
		// history. The about:blank loads make each reload visible.
		CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
		web.loadUrl("about:blank");
		client.onPageFinished(web, "http://disqus.com/logout");
		assertFalse(CookieManager.getInstance().hasCookies());
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).wasClearHistoryCalled());
		web.loadUrl("about:blank");
		// A page starting on this comments host also loads the module URL again.
		client.onPageStarted(web, "http://comments.example.com/", null);
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void recreatedScreenRestoresTheWebView() {
		// Module 1 is shown and the app is left idle before recreate. Afterwards the new WebView
		// has had no loadUrl call.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().showModule(app.dataManager.getModule(1));
		App.idle();
		controller.recreate();
		App.idle();
		WebView restored = (WebView) controller.get().findViewById(R.id.web);
		assertNull(shadowOf(restored).getLastLoadedUrl());
	}
}
