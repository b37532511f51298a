/*
 * Builds a paged list of daily words, each row showing an image and buttons to play audio, open a
 * word's detail or open example sentences. loadData fetches one page on a background thread into
 * listDataTemp and posts message 1, and the handler appends that page to listData and refreshes
 * the list. Scrolling to the end with at least 16 rows loaded asks for the next page. For audio,
 * onSpeakWord runs onSpeak on a new thread, which downloads the word's mp3 from ttsUrl into the
 * app folder if it is absent. onSpeak then posts message 2, and the handler plays the file with
 * one reused MediaPlayer.
 */
package com.sun.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sun.model.WordDaily;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.BasePageParser;
import com.sun.util.DataClient;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.NetWorkUtil;
import com.sun.util.WordDailyParser;
import com.tool.GoogleTTSUtil;
import com.jaldezo.activity.OnlineSentenseActivity;
import com.jaldezo.activity.WordDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class WordDailyLayout {
	private Context ctx;
	View main;
	List<WordDaily> listData;
	ListView listview;
	/**
	 * Next page number to request; starts at 1 and grows only after a non-empty result.
	 */
	int page = 1;
	/**
	 * Set while a fetch is in flight; the worker clears it after a success, an empty result or an
	 * IOException.
	 */
	boolean running = false;
	BasePageParser parser;
	/**
	 * Hands results from the worker to the handler, which reads it when message 1 arrives.
	 */
	List<WordDaily> listDataTemp;
	ListAdapter adapter;
	String file;
	FinalDb mFinalDb;
	FinalBitmap mFinalBitmap;
	MediaPlayer mMediaPlayer = null;
	/**
	 * Bound to the Looper of the thread that builds this object, so list changes and playback run
	 * on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:

				break;
			case 1:
				// Appending here keeps listData changes on the handler's thread, where the adapter
				// reads it.
				if (listDataTemp != null && listData != null) {
					listData.addAll(listDataTemp);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2: // 播放音频

				// arg1 carries the row position; the path is rebuilt from that row's word,
				// matching the name under which onSpeak stored the file.
				int pos = msg.arg1;
				String path = IConts.APP_WORDDAILY_FOLDER
						+ File.separator + listData.get(pos).word + ".mp3";
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				// Returns the shared player to idle, stopping any clip still playing, so a new
				// source can be set.
				mMediaPlayer.reset();
				try {
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									count++;
								}
							});
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};
	Thread thread;
	boolean showPop;
	/**
	 * Number of clips played to completion.
	 */
	int count = 0;

	public WordDailyLayout(Context c) {
		ctx = c;
		mFinalBitmap = FinalBitmap.create(ctx);
		init();
	}

	private void init() {
		listData = new ArrayList<WordDaily>();
		main = View.inflate(ctx, R.layout.layout_worddaily, null);
		listview = (ListView) main.findViewById(R.id.listview);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		parser = new WordDailyParser();
		listview.setOnScrollListener(mOnScrollListener);
		mFinalDb = FinalDb.create(ctx);
		initAd();
		loadData();
	}

	/**
	 * A row without a ttsUrl is spoken through GoogleTTSUtil, and the download thread is still
	 * started.
	 */
	public void onSpeakWord(final int pos) {
		if (listData.get(pos).ttsUrl == null) {
			GoogleTTSUtil.speak(listData.get(pos).word);
		}
		new Thread() {

			@Override
			public void run() {
				onSpeak(pos);
			}

		}.start();

	}

	/**
	 * Meant to run off the main thread; results reach the handler as messages: 2 with the row to
	 * play, 3 before a download, 4 when offline, and -1 on any exception.
	 */
	public void onSpeak(int pos) {
		FileOutputStream streamout = null;
		try {
			File voicestore = new File(IConts.APP_WORDDAILY_FOLDER);
			if (!voicestore.exists() || !voicestore.isDirectory()) {
				voicestore.mkdirs();
			}

			// The name comes from fetched data, so the path must resolve inside the audio folder
			// before any file is created.
			File myaudiofile = new File(voicestore.getAbsolutePath()
					+ File.separator + listData.get(pos).word + ".mp3");
			if (!isInsideFolder(voicestore, myaudiofile)) {
				handler.sendEmptyMessage(-1);
				return;
			}
			if (!myaudiofile.exists()) {
				if (!NetWorkUtil.checkNetStatus(ctx)) {
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = pos;
					handler.sendMessage(msg);
					return;
				}
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = pos;
				handler.sendMessage(msg);
				// The file is created before the download, and its existence is the cache test, so
				// later requests for this word go straight to playback. A failed download deletes
				// it, so the next request downloads again.
				myaudiofile.createNewFile();
				byte[] buff = new byte[4 * 1024];
				int size;
				String urlstr = listData.get(pos).ttsUrl;

				try {
					InputStream is = MyHttpClient.getRespInputStream(urlstr, null,
							0).getInputStream();
					streamout = new FileOutputStream(myaudiofile);

					// Copies the stream in 4 KB chunks until read returns no more bytes.
					while ((size = is.read(buff)) > 0) {
						streamout.write(buff, 0, size);
						streamout.flush();
					}
					streamout.close();
				} catch (Exception e) {
					myaudiofile.delete();
					throw e;
				}
				Message msg1 = new Message();
				msg1.obj = listData.get(pos).ttsUrl;
				msg1.what = 2;
				msg1.arg1 = pos;
				handler.sendMessage(msg1);
			} else {
				Message msg = new Message();
				msg.obj = listData.get(pos).ttsUrl;
				msg.what = 2;
				msg.arg1 = pos;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}

	}

	/**
	 * Compares canonical paths, which resolve "..", and adds a separator to the base so a sibling
	 * folder does not match; for example, base /a/voice rejects /a/voice2/x.mp3, because the
	 * prefix tested is /a/voice/.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Loads only when the last row is on screen, at least 16 rows are loaded, no fetch is
			// marked running and no earlier thread is alive.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				if (listData != null && listData.size() >= 16 && !running) {
					if (thread == null || !thread.isAlive()) {
						loadData();
					} else {
						return;
					}
				}
			}
		}
	};

	private void loadData() {
		// running is checked and set on the caller's thread before the worker starts, so a second
		// call made while a fetch is pending returns at once.
		if (running) {
			return;
		}

		if (!running) {
			running = true;
		}

		thread = new Thread() {

			@Override
			public void run() {
				try {
					// Builds both the page URL and its cache file name from the same page number.
					String url = "http://news.iciba.com/dailyword-" + page
							+ ".html";
					file = "dailyword-" + page + ".html";
					listDataTemp = null;

					listDataTemp = DataClient.requestPageData(ctx, url, parser,
							file);
					// An empty or null page leaves page unchanged, so the next trigger asks for
					// the same page again.
					if (listDataTemp == null || listDataTemp.size() <= 0) {
						handler.sendEmptyMessage(-1);
						running = false;
						return;
					} else {
						handler.sendEmptyMessage(1);
						page++;
						running = false;
					}

				} catch (IOException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
					running = false;
				}

			}

		};
		thread.start();

	}

	public View getLayout() {
		return main;
	}

	private void initAd() {
		LinearLayout lay = (LinearLayout) main.findViewById(R.id.layout_ad);
		AdUtil.initBanner(ctx, lay);
	}

	/**
	 * Binds rows directly to listData; the holder caches each row's image views.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData == null ? null : listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_worddaily, null);
				holder = new Holder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setDrawingCacheEnabled(true);
				holder.sound = (ImageView) convertView.findViewById(R.id.sound);
				holder.word = (ImageView) convertView.findViewById(R.id.word);
				holder.copy = (ImageView) convertView.findViewById(R.id.copy);
				holder.sen = (ImageView) convertView.findViewById(R.id.sen);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// img_src must be non-null; it is trimmed before FinalBitmap loads it into the row
			// image.
			mFinalBitmap.display(holder.img, listData.get(position).img_src
					.trim());
			// Replaces the listeners on every bind, so a recycled row acts on its current
			// position.
			holder.sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSpeakWord(position);

				}
			});

			// Hides the sound button for a word that has no ttsUrl.
			if (listData.get(position).ttsUrl == null) {
				holder.sound.setVisibility(View.GONE);
			} else {
				holder.sound.setVisibility(View.VISIBLE);
			}

			holder.word.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WordDetailActivity.launche(ctx, listData.get(position).word);
				}
			});
			holder.sen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks up sentences by the lowercase form of the word.
					OnlineSentenseActivity.launche(ctx,
							listData.get(position).word.toLowerCase());

				}
			});

			return convertView;
		}

		class Holder {
			public ImageView copy;

			public ImageView img;
			public ImageView sound;
			public ImageView sen;
			public ImageView word;

		}
	}

}
