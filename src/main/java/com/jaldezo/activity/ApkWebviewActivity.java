/*
 * Shows a web page whose URL and window title come from intent extras that launche() fills in.
 * onCreate reads both, enables JavaScript and the app cache, fits the page to the screen and loads
 * the URL.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.oxford.R;

public class ApkWebviewActivity extends BaseActivity {
	/**
	 * Every override defers to the base class. Setting any WebViewClient still makes followed
	 * links load inside this WebView instead of in another app.
	 */
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

	};

	/**
	 * Supplies the "url" and "title" extras that onCreate reads back.
	 */
	public static void launche(Context context, String url, String title) {
		Intent intent = new Intent();
		intent.setClass(context, ApkWebviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apkdl);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(mWebViewClient);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);// 自动更新缓存
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Overview mode zooms out so the page's full width fits the screen on first load.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.loadUrl(url);
	}
}
