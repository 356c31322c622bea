package com.wellaren.activity;

/**
 * Shows the media or image at the "URL" extra, in a WebView as WebBrowserActivity does.
 */
public class WebActionActivity extends WebBrowserActivity {
}
