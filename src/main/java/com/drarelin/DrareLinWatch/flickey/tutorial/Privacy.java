/*
 * Uses layout main, which must hold a WebView with id webview; the page is loaded by a file URL
 * that points into the packaged assets.
 */
package com.drarelin.DrareLinWatch.flickey.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.drarelin.DrareLinWatch.R;

/**
 * Shows the privacy statement from the app's assets.
 */
public class Privacy extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/privacy.html");
	}
}
