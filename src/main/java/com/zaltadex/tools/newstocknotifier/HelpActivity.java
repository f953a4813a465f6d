/*
 * Inflates the help layout, then points its web view at a bundled HTML page.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the app's assets.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.helpWebView);
		// The android_asset URL path reads help.html from the packaged assets.
		webView.loadUrl("file:///android_asset/help.html");
	}
}
