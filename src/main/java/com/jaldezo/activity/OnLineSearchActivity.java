/*
 * Looks up an English word, typed by the user or passed in the launching intent, against a
 * dictionary web service and renders the response through a typesetting helper. Responses can be
 * cached as text files in a folder on external storage. Button clicks go through one shared
 * listener, and the lookup runs on a background thread that reports back through the handler. The
 * fields content, data and playingState carry the word, the raw response and the speaking flag
 * between the listener, the thread, the handler and the renderer.
 */
package com.jaldezo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sun.layoutmanager.MainLayoutManager;
import com.sun.oxford.R;
import com.sun.paiban.TextSelectViewJinShan;
import com.sun.paiban.TextViewPaibanJinShan;
import com.sun.util.AdUtil;
import com.sun.util.MyHttpClient;
import com.sun.util.ProgressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnLineSearchActivity extends BaseActivity implements
		TextToSpeech.OnInitListener {
	EditText search_content;
	TextSelectViewJinShan tv;
	TextViewPaibanJinShan paiban;

	Button search;
	Button cloud;
	Button other;

	String urlYIsou = " http://ad2.easou.com:8080/j10ad/ea2.jsp?channel=11&wver=t&cid=YOUR_CID&q=";
	String urlHit = "http://i11.easou.com/kw.m?tp=7&cid=YOUR_CID&q=&wver=t";
	String content;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear:
				search_content.setText("");
				break;
			// content stays null until a word is searched or passed in, so the cloud button then
			// falls back to urlHit.
			case R.id.cloud:
				String url = null;
				if (content == null) {
					url = urlHit;
				} else {
					url = urlYIsou + content;
				}
				CloudSearchActivity.launche(OnLineSearchActivity.this, url);
				break;
			case R.id.other:
				CloudSearchActivity.launche(OnLineSearchActivity.this, urlHit);
				break;
			case R.id.search:
				String text = search_content.getText().toString();
				// Blank or whitespace-only input stops here with a toast, so loadData never runs
				// with an empty word.
				if (text == null || text.trim().equals("")) {
					Toast.makeText(OnLineSearchActivity.this, "亲，请输入搜索内容..",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Lowercasing makes "Apple" and "apple" share one request URL and one cache file,
				// apple.txt.
				content = text.toLowerCase();
				loadData();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Message codes: 0 means data is ready, 1 means the lookup failed, and 2 ends the speaking
	 * delay, resetting playingState and redrawing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				playingState=0;
				showWord();
				break;
			case 0:
				ProgressUtil.dismissProgressBar();
				showWord();
				break;
			case 1:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(OnLineSearchActivity.this,
						"搜索不到单词，请确认网络是否已打开..", Toast.LENGTH_LONG).show();
				break;
			default:
				ProgressUtil.dismissProgressBar();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layotu_onlinesearch);
		search_content = (EditText) findViewById(R.id.search_content);
		tv = (TextSelectViewJinShan) findViewById(R.id.explain);
		paiban = new TextViewPaibanJinShan(tv, this, mClickableSpan);
		tts = new TextToSpeech(this, this);
		// paiban and tts are created first because loadData leads to showWord, which renders
		// through paiban.
		content = getIntent().getStringExtra("content");
		if (content != null) {
			search_content.setText(content);
			loadData();
		}
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(mOnClickListener);
		cloud = (Button) findViewById(R.id.cloud);
		cloud.setOnClickListener(mOnClickListener);
		other = (Button) findViewById(R.id.other);
		other.setOnClickListener(mOnClickListener);
		
		iniAd();

	}

	private void iniAd() {
		LinearLayout layoutAd = (LinearLayout) findViewById(R.id.layout_ad);
		AdUtil.initBanner(this, layoutAd);
	}

	private void loadData() {
		ProgressUtil.showProgressBar(this, "", "");

		new Thread() {
			public void run() {
				File folderFile = new File(folder);
				if (!folderFile.exists() || !folderFile.isDirectory()) {
					// mkdir creates only the last level; if it fails, the later file write throws
					// IOException and message 1 is sent.
					folderFile.mkdir();
				}
				// cached result from an earlier lookup of the same word
				File searchFile = new File(folder + File.separator
						+ content.toLowerCase() + ".txt");
				// A word such as ../x resolves outside the cache folder; such words skip the cache
				// and are only fetched over the network.
				boolean cacheable = isInFolder(folderFile, searchFile);
				if (cacheable && searchFile.exists()) {
					try {

						data = readData(searchFile);
						if (data != null) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
					return;
				}
				try {
					if (!cacheable) {
						data = MyHttpClient.getRespString(url
								+ content.toLowerCase());
						handler.sendEmptyMessage(0);
						return;
					}
					data = MyHttpClient.getRespString(url
							+ content.toLowerCase());
					// The response is written before message 0, so the next lookup of the same
					// word is served from the file.
					searchFile.createNewFile();
					FileOutputStream mOutputStream = new FileOutputStream(
							searchFile);
					try {
						mOutputStream.write(data.getBytes());
						mOutputStream.flush();
					} finally {
						mOutputStream.close();
					}
					handler.sendEmptyMessage(0);

				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			};

		}.start();

	}

	String data = null;

	private static boolean isInFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling folder such as lwcache2 from matching the
			// prefix lwcache.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String readData(File searchFile) throws IOException {
		FileInputStream fis = new FileInputStream(searchFile);
		// The buffer is sized from available() and filled with one read, then decoded with the
		// platform default charset, the same one getBytes() uses when writing.
		byte[] data = new byte[fis.available()];
		fis.read(data, 0, fis.available());
		return new String(data);
	}

	String url = "http://dict-co.iciba.com/api/dictionary.php?w=";
	String folder = Environment.getExternalStorageDirectory()
			+ File.separator + "lwcache";

	/**
	 * The typesetter places this span in the rendered text; clicking it speaks the word.
	 */
	ClickableSpan mClickableSpan = new ClickableSpan() {

		@Override
		public void onClick(View widget) {
			onSpeakWord();
		}

	};

	private void onSpeakWord() {
		if (tts == null) {
			Toast.makeText(this, "您的tts引擎未安装，无法发音..", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// playingState 1 redraws the word as speaking; message 2 resets it after a fixed 1000 ms,
		// whether or not speech has ended.
		playingState = 1;
		showWord();
		tts.speak(content, TextToSpeech.QUEUE_FLUSH, null);
		handler.sendEmptyMessageDelayed(2, 1 * 1000);

	}

	TextToSpeech tts;

	@Override
	public void onInit(int status) {

	}

	public void onBackPressed() {
		super.onBackPressed();
		quit();
	}

	private void quit() {

		// Exceptions from shutdown are ignored so that finish still runs.
		try {
			if (tts != null) {
				tts.shutdown();
			}
		} catch (Exception e) {

		}
		finish();
	}

	private void showWord() {
		paiban.setData(data, MainLayoutManager.currentDic, playingState);

	}

	/**
	 * 0 means idle and 1 means speaking; showWord passes it to setData.
	 */
	int playingState = 0;

}
