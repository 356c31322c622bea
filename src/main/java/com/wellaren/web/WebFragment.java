/*
 * Displays one content module inside a WebView. onCreate looks up the module's Web record by the
 * "ModuleId" argument. onViewCreated then either loads that data as a URL with an Accept-Language
 * header, when the type is "Link", or renders it as inline HTML against baseUrl. WebClient
 * intercepts navigation and hands special schemes, media, downloads, phone, mail and intent links
 * to other activities or the DownloadManager, while WebChromeHandler drives the progress bar, the
 * title and the file pickers. The flags atStart, redirected and reloadPending are shared between
 * the clients and the options menu, and they decide which toolbar items show and how refresh
 * reloads.
 */
package com.wellaren.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdBannerView;
import com.wellaren.helper.LocaleHeaders;
import com.wellaren.util.MimeTypeResolver;
import com.wellaren.util.UriPathResolver;
import com.saban.power.rangers.bakar.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web module, either a link or inline HTML, in a WebView with a navigation toolbar.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public final class WebFragment extends Fragment{

	// Read from the "ModuleId" argument; Bundle.getLong yields 0 when the key is absent.
	private Long moduleId;
	private ProgressBar progressBar;
	private WebView webView;
	private ApplicationContext appContext;
	private Web web;
	private Module module;
	private String baseUrl = "http://wellaren_base";
	// Ad host view and banner, set only when the module's config enables ads.
	private ViewGroup adContainer;
	private AdBannerView adBanner;	
	// Page load state used to switch between the refresh and cancel menu items
	boolean atStart = true;
	// Set when a second URL override arrives before the page finishes; while it is set, new URLs
	// load inside this WebView, and onPageFinished clears it.
	boolean redirected = false;
	// Pending file-chooser callbacks: this one is filled by the openFileChooser overloads, the
	// next by onShowFileChooser; onActivityResult answers and clears both.
	private ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> uploadCallbackLollipop;
	// Last URL handled by shouldOverrideUrlLoading, used to drop an immediate repeat; onResume
	// resets it.
	private String lastUrl;
	// True after onReceivedError has replaced the page with the error HTML, so that refresh
	// reloads the module data instead of calling reload().
	private boolean reloadPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The application context cast to the app's class; dataManager, settings and the helpers
		// used later all hang off it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
		web = appContext.dataManager.getWeb(moduleId);		
		module = appContext.dataManager.getModule(moduleId);
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the root's layout_ attributes are not applied from the
		// container.
		View view = inflater.inflate(R.layout.web_toolbar, null);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All setup below sits in one try: an exception at any step is logged, and the remaining
		// steps, including the initial load, are skipped.
		try {
			
	        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
	        progressBar.setMax(100);	        
			webView = (WebView) view.findViewById(R.id.web);
			// DOM storage lets pages use localStorage; the version test guards the API levels that
			// lack the setting.
			if (Build.VERSION.SDK_INT >= 7) {
				webView.getSettings().setDomStorageEnabled(true);
			}
			// Form data and passwords are not saved, and pop-ups, multiple windows, plugins, zoom
			// and geolocation are turned off, which keeps navigation in this one WebView.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
	        // The app-wide user agent string replaces the WebView default.
	        webView.getSettings().setUserAgentString(appContext.userAgent);	        
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);			
			webView.getSettings().setGeolocationEnabled(false);
			
            if (Build.VERSION.SDK_INT >= 11) {
            	webView.getSettings().setDisplayZoomControls(false);
            }
			
			webView.getSettings().setUseWideViewPort(false);	
			
	    	// Scrollbars are drawn over the content
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			
			// The chrome client receives the hosting activity so it can reach the application
			// context.
			webView.setWebChromeClient(new WebChromeHandler((AppCompatActivity) getActivity()));			
			webView.setWebViewClient(new WebClient());
			webView.setFocusableInTouchMode(true);	
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);
			// Taking focus on touch down and up lets the page's input fields gain focus; returning
			// false leaves the event for the WebView to handle as usual.
			webView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                if (!v.hasFocus()) {
		                    v.requestFocus();
		                }
		                break;
		        }
		        return false;
				}
			});

			webView.setDownloadListener(new DownloadListener() {
				
				@TargetApi(Build.VERSION_CODES.GINGERBREAD)
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					
					// DownloadManager exists from API 9, so older devices hand the URL to whatever
					// activity can view it.
					if (Build.VERSION.SDK_INT < 9) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return;
					}
					
					String[] perms = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		            
		    		// Downloads need write access to external storage; without it, the permission
		    		// is requested with code 123 and this download is not started.
		    		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
		            	
		            	// The download folder is prepared before the destination URI is built from
		            	// the guessed file name.
		            	appContext.downloadHelper.prepareDownloadFolder();
		            	
		            	final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		            	  DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		            	  
		            	  // The name is guessed from the URL and MIME type alone, since null is
		            	  // passed for the content disposition.
		            	  String guessedFileName =  appContext.downloadHelper.guessFileName(null, url, mimetype);
		            	  request.setDestinationUri(appContext.downloadHelper.getDestinationUri(guessedFileName));

		            	  
		            	  // setNotificationVisibility is API 11 and later; older versions fall
		            	  // back to the running notification.
		            	  if (Build.VERSION.SDK_INT >= 11) {
		            		  request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		            	  } else {
		            		  request.setShowRunningNotification(true);
		            	  }

		            	  // The user's Wi-Fi-only setting limits the allowed networks; otherwise
		            	  // mobile and Wi-Fi are both allowed, and roaming is refused either way.
		            	  if (appContext.settings.isWifiOnlyDownload())
		            		  request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		            	  else
		            		  request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		            	  
		            	  request.setAllowedOverRoaming(false);
		            	  request.setTitle(guessedFileName);
		            	  request.setDescription(url);
		            	  request.setMimeType(mimetype);
		            	  dm.enqueue(request);
		                
		        		Toast.makeText(appContext, getString(R.string.downloading) + ": " + guessedFileName, Toast.LENGTH_LONG).show();
		                
		            } else {
		    			EasyPermissions.requestPermissions(getActivity(), 123, perms);		    		
		            }
				}
			});
			
            // The bridge keeps the activity as its context for toasts and reads the theme color
            // from the application metadata.
            ScriptBridge bridge = new ScriptBridge(getActivity());
            // Pages can reach ScriptBridge methods as the JavaScript object "WellaRen".
            webView.addJavascriptInterface(bridge, "WellaRen");		
            
			// Sync cookies and accept third-party cookies on Lollipop and later
			try {
				// CookieSyncManager.getInstance fails unless createInstance ran first, so this
				// order matters; any failure here is only logged, and the page load still goes
				// ahead.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				
				if (Build.VERSION.SDK_INT >= 21) {
					// setAcceptThirdPartyCookies is set per WebView and exists from API 21.
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				
				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// After recreation, the saved back-forward state is restored and no fresh load is
			// made, so reloadPending is left untouched.
			if (savedInstanceState != null) {
				
				webView.restoreState(savedInstanceState);
				
			} else {
	            // Type "Link" means web.getData() is a URL; any other type treats it as an HTML
	            // string.
	            if (web.getType().equals("Link")) {
	            	
	    			Map<String, String> customHeaders = new HashMap<String, String>();
	    			customHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
	                webView.loadUrl(web.getData(), customHeaders);
	            } else {
					// baseUrl lets relative links resolve, and the history URL is left empty.
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");	            	
	            }
	            
	            reloadPending = false;
			}
			
			// adView
			if (appContext.moduleConfigManager.getConfig(module.getGuid()).IsShowAd)
			{
				// getView() is the view being set up here; an existing banner is reused and
				// attached to the new container, and the screen is tracked as "Web".
				adContainer = (ViewGroup)getView().findViewById(R.id.admob_web_toolbar);
	            if (adBanner == null)
	            	adBanner = new AdBannerView(getActivity());
	            adBanner.attach(adContainer);
				appContext.tracker.trackScreen("Web");				
			}			
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public void onPause() {
        super.onPause();
        
        if (webView != null) {
	        // WebView.onPause is public from API 11; before that it is invoked by reflection, and
	        // a failure is only printed.
	        if (Build.VERSION.SDK_INT >= 11) {
	        	webView.onPause();
	        } else {
		        try {
		            Class.forName("android.webkit.WebView")
		                 .getMethod("onPause", (Class[]) null)
		                 .invoke(webView, (Object[]) null);
		    
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
	        }
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onResume() {
    	
    	// Clearing the repeat guard lets the same link open again after the user returns from an
    	// activity it launched.
    	lastUrl = null;
    	
    	if (webView != null) {
	        if (Build.VERSION.SDK_INT >= 11) {
	        	// Same reflection fallback as onPause for API levels below 11.
	        	webView.onResume();	        	
	        } else {
		        try {
		            Class.forName("android.webkit.WebView")
		                 .getMethod("onResume", (Class[]) null)
		                 .invoke(webView, (Object[]) null);
		    
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
	        }
    	}
    	
        // Casts to MainActivity, so this fragment must be hosted there; the home button is enabled
        // for up navigation.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
        super.onResume();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each toolbar action invalidates the menu so onPrepareOptionsMenu can recompute the
	    // visibility of back, forward, cancel and refresh; the item is then passed on to super.
	    switch (item.getItemId()) {
	    
			// Web toolbar
			case R.id.menu_backward:
				webView.goBack();
				getActivity().supportInvalidateOptionsMenu();
				break;
	
			case R.id.menu_forward:
				webView.goForward();
				getActivity().supportInvalidateOptionsMenu();
				break;
	
			case R.id.menu_cancel:
				webView.stopLoading();
				getActivity().supportInvalidateOptionsMenu();
				break;
	
			case R.id.menu_refresh:
	            // After an error page, reload() would act on that page, so the module's own URL or
	            // HTML is loaded again and the flag is cleared.
	            if(reloadPending){
	    			if (web.getType().equals("Link")) {
		    			Map<String, String> customHeaders = new HashMap<String, String>();
		    			customHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
		    			webView.loadUrl(web.getData(), customHeaders);	    				
	    			} else {
	    				webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
	    			}
	    			
	    			reloadPending = false;
	            } else {
	    			// With no pending error, a link is reloaded in place, while inline HTML is
	    			// reloaded from web.getData() rather than through reload().
	    			if (web.getType().equals("Link")) {
	                    webView.reload();
	    			} else {
	    				webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
	    			}
	            }
				
	            getActivity().supportInvalidateOptionsMenu();
				break;
		}
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// Back and forward show only when the WebView has history in that direction; a null
		// webView hides both.
		if (webView != null && webView.canGoBack()) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_backward).setVisible(false);
		}

		if (webView != null && webView.canGoForward()) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_forward).setVisible(false);
		}

		// Refresh shows when the page is settled and no redirect is pending; cancel shows while a
		// load or redirect is in progress.
		if (atStart && !redirected) {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}
		
		// darkmode
		MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
		MenuItem cancelMenu = menu.findItem(R.id.menu_cancel);
		MenuItem forwardMenu = menu.findItem(R.id.menu_forward);
		MenuItem backwardMenu = menu.findItem(R.id.menu_backward);
		
		// Icons follow the stored theme mode: the white and dark-holo set for DARK, the black and
		// light-holo set otherwise.
		if (appContext.metadataManager.getThemeMode() == ColorUtils.DarkMode.DARK) {
			refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
			cancelMenu.setIcon(R.drawable.holo_dark_navigation_cancel);
			forwardMenu.setIcon(R.drawable.holo_dark_navigation_forward);
			backwardMenu.setIcon(R.drawable.holo_dark_navigation_back);
		} else {
			refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
			cancelMenu.setIcon(R.drawable.holo_light_navigation_cancel);
			forwardMenu.setIcon(R.drawable.holo_light_navigation_forward);
			backwardMenu.setIcon(R.drawable.holo_light_navigation_back);
		}
		
		// This overrides the refresh visibility chosen above: a Link module shows refresh even
		// while loading, and an inline HTML module never shows it.
		if(web.getType().equals("Link"))
			refreshMenu.setVisible(true);
		else
			refreshMenu.setVisible(false);
		
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the back-forward history that onViewCreated restores when this bundle comes back.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	// Exposed to page scripts, and only the methods annotated @JavascriptInterface can be called
	// from JavaScript on API 17 and later.
	public final class ScriptBridge {

		Context context;
	
		ScriptBridge(Context context) {
			this.context = context;
		}
	
		@JavascriptInterface
		public void showToast(String toast) {
			// Shows the text supplied by the page as a short toast.
			Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
		}
		
		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns PrimaryBgColor from the app metadata as the page's theme value.
			return appContext.metadataManager.metadata.PrimaryBgColor;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 1 is the request code used by every chooser launch in WebChromeHandler.
		if (requestCode == 1) {
			if (uploadCallback != null) { 
				// A cancelled pick or a missing intent yields null, which is still passed on so
				// the page learns that no file was chosen.
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();			
				
				if (result != null) {
					String path = UriPathResolver.getPath(getActivity(), result);
					// The content URI is turned into a file URI via its resolved path, or handed on
					// as it is when it has none.
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					uploadCallback.onReceiveValue(uri);
				} else {
					uploadCallback.onReceiveValue(null);
				}
			}

			// Same handling for the array callback, with the single URI wrapped in a one-element
			// array.
			if (uploadCallbackLollipop != null) { 
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();			
				
				if (result != null) {
					String path = UriPathResolver.getPath(getActivity(), result);
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					uploadCallbackLollipop.onReceiveValue(new Uri[]{uri});
				} else {
					uploadCallbackLollipop.onReceiveValue(null);
				}
			}
			
			// Both callbacks are cleared so that a later result with code 1 cannot answer an old
			// request a second time.
			uploadCallback = null;
			uploadCallbackLollipop = null;
		}
	}

	// Inner class so it can set the fragment's upload callbacks, update progressBar and start
	// activities for result on the fragment.
	final class WebChromeHandler extends WebChromeClient {
		/**
		 * Created lazily and reused by getVideoLoadingProgressView.
		 */
		private ProgressBar progressView;

		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		private AppCompatActivity activity;
		private ApplicationContext appContext;

		public WebChromeHandler(AppCompatActivity activity) {
			this.activity = activity;
			this.appContext = (ApplicationContext) this.activity.getApplicationContext();
		}

        public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {        	
        	uploadCallback = uploadMsg;
        	
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	
        	i.addCategory(Intent.CATEGORY_OPENABLE);

        	i.setType("*/*");
        	
        	startActivityForResult(Intent.createChooser(i,"File Chooser"), 1 );        	
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
        	
        	uploadCallback = valueCallback;
        	
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	
        	i.addCategory(Intent.CATEGORY_OPENABLE);

        	i.setType("*/*");
        	
        	startActivityForResult(Intent.createChooser(i,"File Chooser"), 1 );
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        	
        	uploadCallback = uploadMsg;
        	
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	
        	i.addCategory(Intent.CATEGORY_OPENABLE);

        	i.setType("*/*");
        	
        	startActivityForResult(Intent.createChooser(i,"File Chooser"), 1 );
        }

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallback,
				FileChooserParams fileChooserParams) {
        	
        	// The parameter shadows the outer field's name, so the assignment targets
        	// uploadCallbackLollipop; returning true tells the WebView that the callback will be
        	// answered.
        	uploadCallbackLollipop = uploadCallback;
        	
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	
        	i.addCategory(Intent.CATEGORY_OPENABLE);

        	i.setType("*/*");
        	
        	startActivityForResult(Intent.createChooser(i,"File Chooser"), 1 );
        	
			return true;
		}
        
		@Override
		public View getVideoLoadingProgressView() {
			// Created once on the application context and reused for later video loads.
			if (progressView == null) {
				progressView = new ProgressBar(appContext);
			}

			return progressView;
		}
		
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Below 100 the bar shows the percentage, so 40 fills it to 40 of its max of 100; at
            // 100 it is hidden and reset to 0 for the next load.
            if (progress < 100) {
            	progressBar.setVisibility(View.VISIBLE);
            	progressBar.setProgress(progress);
            } else {
            	progressBar.setVisibility(View.GONE);
            	progressBar.setProgress(0);
            }
        }  
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	super.onReceivedTitle(view, title);
        	try {
        		// Empty titles keep the current action bar title; failures, such as getActivity()
        		// returning null after detach, are logged.
        		if(!TextUtils.isEmpty(title))
        			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        	} catch (Exception e) {
        		ErrorLogger.log(e);
        	}
        }
	}
	
	// Inner class that shares the fragment's flags, lastUrl and baseUrl with the menu code.
	final class WebClient extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			// The failure description is shown and reloadPending is set so refresh reloads the
			// module; a self-contained error page with localized strings then replaces the failed
			// content under baseUrl.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
			
			reloadPending = true;
			
			String htmlData="<html>"
					  +"<head>"
					+ "<meta charset=\"utf-8\">"
					+ " <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">"
					+ " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
					  +" <title>"+ getString(R.string.page_not_found) +"</title>"
					  +" <style type=\"text/css\">"
					  			 +" body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif}"
					  			 +" .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;}"
					  		  	 +" .container{width:95%;vertical-align:middle;}"
					  		  	 +" div.material404 h1{color:#FFFFFF;font-size:1.75em;}"
					  		  	 +" div.material404 p{color:#FFFFFF;font-size:1.4em;}"
					  		  	 +" @media only screen and (min-width : 990px) {"
					  		  	 +" .container{width:80%;}"
					  		  	 +"div.material404 h1{color:#FFFFFF;font-size:3em;}"
					  		  	 +"div.material404 p{color:#FFFFFF;font-size:2.0em;}"
					  		  	 +" }"
					  		  						  		  	
					  +" </style>"
					  +" </head>"
					  +" <body>"
					  +" <center>"
		  			  +" <div class=\"container\">"
		  			  + " <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div>"
		  			  +" </center>"
			  		+ " </body>"
					  + " </html>";
			
			String mimeType = "text/html";
			String encoding = "UTF-8";
			String historyUrl = "";
			
			webView.loadDataWithBaseURL(baseUrl, htmlData, mimeType, encoding, historyUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A second override that arrives before onPageFinished has reset atStart marks the
			// navigation as a redirect.
			if (!atStart)
				redirected = true;
			
			atStart = false;
			
			// Returning true means the WebView does not load the URL itself; the first checks drop
			// loading placeholders and send RSS, share and comment-service links to external
			// viewers.
			if (url.endsWith("simple-loading.html")) {
				return true;
			} else if (url.endsWith("/latest.rss")) {
				Intent rssIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(rssIntent);
				
				return true;
			} else if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=")) {									
				// Protocol-relative links get an explicit scheme
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("//") ? "http:" + url : url));
	        	startActivity(i);
	        	return true;
			} else if (url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(i);
	        	return true;				
			} else if (url.startsWith("http://docs.disqus.com/kb")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(i);
	        	return true;				
			}
			
			if (url == null)
				return false;
			
			if (lastUrl != null && lastUrl.equals(url)) {				
				// The same URL was requested again, ignore it
				return true;				
			}
			
			lastUrl = url;
			
			// This try wraps the remaining checks; an exception escaping them is logged by its
			// final catch, and control then falls to the plain ACTION_VIEW attempt at the end.
			try {
				if ( url!=null && url.startsWith("market://") ) {
	                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	                startActivity(intent);
	                return true;
	            }

			// The prefix test must be longer than the prefix itself. A bare "wellaren.youtube:" has
			// no video id and falls through to the later checks.
			try {
	            if (url.startsWith("wellaren.youtube:") && 
	          		  url.length()>"wellaren.youtube:".length()) {	          	
	          	// "wellaren.youtube:abc" yields videoId "abc", which opens as "vnd.youtube:abc"
	          	// with the id also in the VIDEO_ID extra.
	          	String videoId = url.substring("wellaren.youtube:".length());	          	
	          	Intent videoClient = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube:" + videoId));
	          	videoClient.putExtra("VIDEO_ID", videoId);
	          	startActivity(videoClient);
	          	return true;	            
	            }  
            }catch (Exception ex) {
            	ErrorLogger.log(ex);
            }         
			
			try {
				if (url.startsWith("wellaren.video:")) 
	            {
	            	String mediaUrl = url.replace("wellaren.video:", "");
	            	Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
	            	intent.putExtra("URL", mediaUrl);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	appContext.startActivity(intent);
	            	return true;
	            }
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return true;
			}
			
			try {
				if (url.startsWith("wellaren.audio:")) 
				{
					// The stream URL is passed as both arguments of setMedia on the shared
					// mediaManager before MediaPlayerActivity starts; on an error it is logged and
					// the URL is still consumed.
					String mediaUrl = url.replace("wellaren.audio:", "");
					appContext.mediaManager.setMedia(mediaUrl, mediaUrl);
					appContext.mediaManager.setLocal(false);
					Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
					startActivity(intent);
					return true;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return true;
			}
			
			try {	         
	            if (url.startsWith(baseUrl)) {
	            	Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
	            	intent.putExtra("URL", url.replace(baseUrl, "http://"));
	            	getActivity().startActivity(intent);
	            	return true;
	            }
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
			
			try {
	            if (url!=null && url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
	            	String number = url.substring(13);
	            	Intent callIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + number));
	            	callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	appContext.startActivity(callIntent);
	            	return true;
	            }
	        }catch (Exception ex) {
	        	ErrorLogger.log(ex);
	        	return false;
	        }

			try {
	            if (url!=null && url.startsWith("tel:")) {
	            	// Plain tel: links open the dialer with the number filled in, without placing
	            	// the call.
	            	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	            	startActivity(callIntent);
	            	return true;
	            }
	        }catch (Exception ex) {
	        	ErrorLogger.log(ex);
	        	return false;
	        }
			
	        // about: URLs are left for the WebView to load itself.
	        if (url != null && url.startsWith("about:")) {
	        	return false;
	        } 

	        if (url != null && url.startsWith("mailto:")) {
	            // mailto: links go to ACTION_SENDTO, which targets apps that send messages.
	            Intent i = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
	        	startActivity(i);
	        	return true;
	        }
			
	        // During a redirect chain, the URL loads in this WebView with the Accept-Language
	        // header and skips the MIME routing below; if that throws, routing continues.
	        if (redirected) {
				try {
					Map<String, String> customHeaders = new HashMap<String, String>();
					customHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));

					view.loadUrl(url, customHeaders);
		            return true;
				}
				catch (Exception ex) {
					ErrorLogger.log(ex);
				}	        	
	        }
	        
			if (url.startsWith("http://") || url.startsWith("https://")) {
				
                // The type is resolved from the URL: "application/pdf" is downloaded,
                // "application/xhtml+xml" or a null type opens in WebBrowserActivity, and
                // "image/png" goes to WebActionActivity; every http(s) URL is consumed here.
                String mimeType = MimeTypeResolver.getMimeType(url);
                
                if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
                	Intent intent = new Intent(getActivity(), WebActionActivity.class);
                	intent.putExtra("URL", url);
                	getActivity().startActivity(intent);                        	 	
                } else if (mimeType != null && (mimeType.contains("application") && !mimeType.contains("xhtml"))) {
                	
                	// Below API 9 there is no DownloadManager, so the file URL opens in
                	// WebBrowserActivity.
                	if (Build.VERSION.SDK_INT < 9) {
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);	
						return true;                		
                	}
                	
					// Same download path as the DownloadListener, except that the system service
					// comes from the activity and the resolved MIME type is used.
					String[] perms = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		            
		    		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
		            	
		            	appContext.downloadHelper.prepareDownloadFolder();
		            	
		            	final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		            	  DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		            	  
		            	  String guessedFileName =  appContext.downloadHelper.guessFileName(null, url, mimeType);
		            	  request.setDestinationUri(appContext.downloadHelper.getDestinationUri(guessedFileName));
		            	  
				        if (Build.VERSION.SDK_INT >= 11) {
	                		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	                	} else {
	                		request.setShowRunningNotification(true);
	                	}
		            	  
		            	  if (appContext.settings.isWifiOnlyDownload())
		            		  request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		            	  else
		            		  request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		            	  
		            	  request.setAllowedOverRoaming(false);
		            	  request.setTitle(guessedFileName);
		            	  request.setDescription(url);
		            	  request.setMimeType(mimeType);
		            	  dm.enqueue(request);
		                
		        		Toast.makeText(appContext, getString(R.string.downloading) + ": " + guessedFileName, Toast.LENGTH_LONG).show();
		                
		            } else {
		    			EasyPermissions.requestPermissions(getActivity(), 123, perms);		    		
		            }
		    		
		    	} else {
	            	Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
	            	intent.putExtra("URL", url);
	            	getActivity().startActivity(intent);
		    	}
				
		    	return true;
			}

            Intent intent = null;

            try {
                // Other schemes, such as intent: URIs, are parsed into an Intent; an unparsable
                // URI is left to the WebView by returning false.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                return false;
            }

			try {
				// When no activity resolves the intent but it names a package, a market search for
				// that package opens instead.
				if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
					String packagename = intent.getPackage();
					if (packagename != null) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						return true;
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

            // The intent is limited to BROWSABLE activities, its explicit component is cleared,
            // and the same is done to its selector, so the link cannot aim at a named component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= 15) {
                Intent selector = intent.getSelector();
                if (selector != null) {
                    selector.addCategory(Intent.CATEGORY_BROWSABLE);
                    selector.setComponent(null);
                }
            }

            try {
				// startActivityIfNeeded returns false when this activity itself would handle the
				// intent; then, as after a failure, the ACTION_VIEW fallback below runs.
				if (getActivity().startActivityIfNeeded(intent, -1)) {
                    return true;
                }
			} catch (ActivityNotFoundException ex) {
				ErrorLogger.log(ex);
			} catch (Exception ex) {
	        	ErrorLogger.log(ex);
	        }
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
            try {
                // Last resort is to view the raw URL; if that throws, false lets the WebView try
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
			} catch (Exception ex) {
	        	ErrorLogger.log(ex);
	        	return false;
	        }

		}

		/**
		 * Reloads the module's own URL or HTML the same way onViewCreated does, for the comment
		 * and login flows.
		 */
		private void reloadCurrentPage(WebView view) {
			try {
	            if (web.getType().equals("Link")) {
	            	
	    			Map<String, String> customHeaders = new HashMap<String, String>();
	    			customHeaders.put("Accept-Language", LocaleHeaders.getAcceptLanguage(appContext));
	                view.loadUrl(web.getData(), customHeaders);
	            } else {
	            	view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
	            }
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// A started load clears atStart, and the menu invalidation swaps refresh for cancel.
			atStart = false;
			
			if (getActivity() != null)
				getActivity().supportInvalidateOptionsMenu();
			
			if (url.equals(baseUrl))
				return;
			
			if (url.startsWith("http://comment")) {
				reloadCurrentPage(view);
				return;
			} else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
				super.onPageStarted(view, url, favicon);
				return;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Without a redirect, the page counts as settled and atStart is set, and the menu is
			// invalidated to show refresh. After a redirect, atStart stays false and only the
			// redirect flag is cleared, so cancel stays until the next settled load.
			if (!redirected)
				atStart = true;
			
			if (!atStart || redirected) {
				redirected = false;
			} else {				
				if (getActivity() != null)
					getActivity().supportInvalidateOptionsMenu();	
			}
			
			if (url.startsWith("http://disqus.com/logout")) {
				// Disqus logout: remove the cookies and reload the page
				CookieManager.getInstance().removeAllCookie();
				// clearHistory after the reload keeps back navigation from returning to the logout
				// page.
				reloadCurrentPage(view);
				webView.clearHistory();
				return;
			} else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
				// Disqus login finished: reload the page and clear the history
				reloadCurrentPage(view);
				webView.clearHistory();
				return;
			}
		};
	}
}
