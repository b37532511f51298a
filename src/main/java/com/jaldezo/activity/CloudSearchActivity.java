/*
 * Loads the URL passed in the "url" extra into a WebView; launche builds that intent. Back moves
 * through the page history before closing the screen.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.oxford.R;

public class CloudSearchActivity extends BaseActivity {

	WebView webview;
	String url;
	/**
	 * Setting any client keeps link navigation inside this WebView; the override itself defers to
	 * the default.
	 */
	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cloudsearch);

		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(webViewClient);
		url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
		
		initAd();

	}

	public static void launche(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, CloudSearchActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {

		// Back goes one page back while history exists and closes the activity only when none is
		// left.
		if (webview.canGoBack()) {
			webview.goBack();
			
		}else
		{
		   super.onBackPressed();
		}
		
	}


	private void initAd() {
		
	}

}
