/*
 * Shows a web page inside this screen, with a title bar taken from the launching intent. Links the
 * user follows stay in the same WebView, and back() walks through that history before closing the
 * screen.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.oxford.R;

public class BannerActivity extends BaseActivity {

	String url;
	String name;
	WebView mWebView;

	WebViewClient mWebViewClient = new WebViewClient() {

		// Loads each followed link into this same view and returns true so the system does not
		// hand it elsewhere. Each load adds to the history that back() walks through.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	public static void launche(Context context, String url, String name) {
		Intent intent = new Intent();
		intent.setClass(context, BannerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_banner);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(name);
		mWebView = (WebView) this.findViewById(R.id.webview);
		mWebView.getSettings().setDisplayZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(url);
	}

	/**
	 * Goes back one page while the WebView has history, and finishes the activity only when none
	 * is left.
	 */
	public void back(View view) {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}
}
