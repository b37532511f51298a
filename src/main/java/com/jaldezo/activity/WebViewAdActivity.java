/*
 * Shows a fixed landing page in a WebView with JavaScript on. Links stay inside that WebView, and
 * downloads are handed to whatever app opens the url. The toolbar's back() and the system back key
 * share one path: step back through the page history, and finish once there is none.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.oxford.R;
import com.sun.util.BrowserUtil;

/**
 * The ad landing page, opened from the menu; it stays until the user goes back.
 */
public class WebViewAdActivity extends BaseActivity {

	WebView mWebView;

	public static void launch(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, WebViewAdActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_ad);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links load in this same WebView, so back() can step through them.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the url ourselves stops the system from opening the
				// link elsewhere.
				return true;
			}
		});
		// 下载地址交给浏览器
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				BrowserUtil.openUrl(WebViewAdActivity.this, url);
			}
		});
		mWebView.loadUrl("https://ads.example/landing.html");
	}

	public void back(View view) {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}

	@Override
	public void onBackPressed() {
		// back never reads its View argument, so null is fine.
		back(null);
	}
}
