/*
 * Shows a web page full screen for five seconds and then closes itself. JavaScript is on, and
 * links load in the same view. If the page starts a download, the handler opens its URL in the
 * browser through BrowserUtil six seconds later.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.oxford.R;
import com.sun.util.BrowserUtil;

public class FullScreenAdActivity extends BaseActivity
{
	public static void launche(Context ctx){
		Intent intent = new Intent();
		intent.setClass(ctx, FullScreenAdActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_fullscreen);
		WebView adView = (WebView) findViewById(R.id.ad);
		adView.getSettings().setJavaScriptEnabled(true);
		adView.setWebViewClient(webViewClient);
		adView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// 延迟后在浏览器中打开下载地址
				Message msg = new Message();
				msg.what = 1;
				msg.obj = url;
				// The delayed message carries the download URL in obj, and the handler opens it as
				// message 1.
				mHandler.sendMessageDelayed(msg, 6000);
			}
		});
		adView.loadUrl("https://ads.example/landing.html");
		// Message 0 finishes the activity five seconds after loading starts, whether or not the
		// page has finished.
		mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
	}
	
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this WebView instead of handing it to another app.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				BrowserUtil.openUrl(FullScreenAdActivity.this, (String)msg.obj);
				break;
			}
		};
	};
}
