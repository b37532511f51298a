/*
 * Lists the example sentences saved in the local FinalDb store and lets the user play, share, copy
 * or delete each one. A background thread reads every saved row into listDataTemp and signals the
 * Handler, which appends the rows to listData on the main thread and refreshes the adapter. To
 * play a sentence, onSpeakWord starts a thread running onSpeak, which downloads the audio into a
 * cache file named "<id>-<position>.mp3" when that file is absent. It then posts what=2 so the
 * Handler plays the file through one shared MediaPlayer. Deleting a row removes it from the
 * database and from listData.
 */
package com.jaldezo.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.model.OnlineSentense;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.NetWorkUtil;
import com.sun.util.OnlineSentenseParser;
import com.sun.util.ShareSdkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class OnlineSentenseFolderActivity extends BaseActivity {
	ListView listview;
	ListAdapter adapter;
	Context ctx;
	List<OnlineSentense> listData = new ArrayList<OnlineSentense>();
	OnlineSentenseParser parser;
	/**
	 * Created lazily in Handler case 2 and reused for every later clip.
	 */
	MediaPlayer mMediaPlayer = null;
	String file;
	FinalDb mFinalDb;
	Thread thread;
	/**
	 * Left at its default of false here, so every row's gift icon is set to GONE.
	 */
	boolean	showPop;
	/**
	 * Written by the loader thread and read by Handler case 1; the message sent after the write
	 * hands the list to the main thread.
	 */
	List<OnlineSentense> listDataTemp;
	public static void launche(Context ctx) {
		Intent i = new Intent();
		i.setClass(ctx, OnlineSentenseFolderActivity.class);
		ctx.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinesentense);
		// The database must be opened before loadData, because the loader thread reads mFinalDb.
		mFinalDb = FinalDb.create(this);
		ctx = this;
		((TextView) findViewById(R.id.title)).setText("例句收藏");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		loadData();
		initAd();
	}
	private void initAd(){
		LinearLayout layout_ad;
		layout_ad=(LinearLayout)findViewById(R.id.layout_ad);
		AdUtil.initBanner(this,layout_ad);
	}

	private void loadData() {
		thread=new Thread() {
			public void run() {

				try {
					// A null or empty result sends -1, which matches no case in the Handler, so
					// the list simply stays empty.
					listDataTemp = mFinalDb.findAll(OnlineSentense.class);
					if (listDataTemp == null || listDataTemp.size() <= 0) {
						handler.sendEmptyMessage(-1);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// addAll appends rather than replaces, so the list is correct only because
				// loadData runs once, from onCreate.
				listData.addAll(listDataTemp);
				adapter.notifyDataSetChanged();
				break;
			case -2:
				Toast.makeText(ctx, "请先进入设置项解锁例句发音功能。", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// arg1 carries the list position. The path is rebuilt exactly as onSpeak wrote it:
				// a row with id 42 at position 3 maps to "42-3.mp3". Because the position is part
				// of the name, the cached file depends on where the row sat when it was
				// downloaded.
				int pos = msg.arg1;
				File f = new File(IConts.APP_ONLINESETENSE_FOLDER+File.separator
						+ listData.get(pos).id + "-" + pos + ".mp3");
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				// reset returns the player to the idle state, so setDataSource is allowed even if
				// a previous clip is still playing.
				mMediaPlayer.reset();
				try {
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {

								}
							});
					mMediaPlayer.setDataSource(f.getAbsolutePath());
					// prepare blocks the main thread until the player is ready; the source is a
					// local file that onSpeak has already written in full.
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

			default:
				break;
			}

		};
	};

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates and binds the child views only for a new row; a recycled row gets its
			// Holder back from the view tag.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_oninesentense_folder, null);
				holder = new Holder();
				holder.chn = (TextView) convertView.findViewById(R.id.chn);
				holder.eng = (TextView) convertView.findViewById(R.id.eng);
				// The drawing cache lets the share button attach a snapshot of the row. If the
				// cache is null, only the text is shared.
				convertView.setDrawingCacheEnabled(true);
				holder.sound = (ImageView) convertView.findViewById(R.id.sound);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.bookmark = (ImageView) convertView.findViewById(R.id.bookmark);
				holder.copy = (ImageView) convertView.findViewById(R.id.copy);
				holder.gift = (ImageView) convertView.findViewById(R.id.gift);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.chn.setText(listData.get(position).stc_cn_txt);
			holder.eng.setText(listData.get(position).stc_en_txt);
			// Every listener is reassigned on each getView call and captures the current position,
			// so a recycled row acts on the sentence it now shows.
			final View itemView = convertView;
			holder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(itemView.getDrawingCache()!=null){
						ShareSdkUtil.shareImgText(listData.get(position).stc_en_txt + "\r\n"
								+ listData.get(position).stc_cn_txt + "\r\n 分享源自安卓应用:"+ctx.getResources().getString(R.string.app_name), 
								ctx, itemView.getDrawingCache());
					}
					else {	
						ShareSdkUtil.shareImgText(listData.get(position).stc_en_txt + "\r\n"
								+ listData.get(position).stc_cn_txt + "\r\n 分享源自安卓应用:"+ctx.getResources().getString(R.string.app_name), 
								ctx, null);
					}
				}
			});
			holder.sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onSpeakWord(position);
				}
			});
			holder.copy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					oncopy(position);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onDelete(position);
				}
			});
			holder.gift.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AdUtil.atpopAd((Activity) ctx);
				}
			});
			if(showPop)
				holder.gift.setVisibility(View.VISIBLE);
			else 
				holder.gift.setVisibility(View.GONE);
			return convertView;
		}

		class Holder {
			public TextView chn;
			public TextView eng;

			public ImageView sound;
			public ImageView copy;
			public ImageView bookmark;
			public ImageView share;
			public ImageView gift;
			public ImageView delete;

		}
	}

	public void onSpeakWord(final int pos) {
		// Only shows a toast; the download thread is still started after it.
		if (listData.get(pos).tts == null) {

			Toast.makeText(ctx, "无法获取发音资源", Toast.LENGTH_LONG).show();
		}
		Thread t = new Thread() {

			public void run() {
				onSpeak(pos);
			}
		};
		t.start();
	}

	public void onSpeak(final int pos) {
		File dir, f;
		// A 4 KB buffer for copying the download stream to the file.
		byte b[] = new byte[1024 * 4];
		InputStream is;
		try {
			dir = new File(IConts.APP_ONLINESETENSE_FOLDER);
			// Creates the cache folder the first time it is needed.
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			f = new File(dir.getAbsolutePath() + File.separator
					+ listData.get(pos).id + "-" + pos + ".mp3");
			// A cached file is played straight away, with no network check.
			if (!f.exists()) {
				// With no network, what=4 is posted and the method returns before any file is
				// created.
				if (!NetWorkUtil.checkNetStatus(ctx)) {
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = pos;
					handler.sendMessage(msg);
					return;
				}

				// what=3 is posted before the download begins.
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = pos;
				handler.sendMessage(msg);
				// The file is created before the download starts, and removed again if the download
				// fails, so it is never left partly written.
				f.createNewFile();
				try {
					is = MyHttpClient.getRespInputStream(
							listData.get(pos).tts, null, 0).getInputStream();
					FileOutputStream fout = new FileOutputStream(f);
					while (true) {
						int l = is.read(b);
						// read returns -1 at the end of the stream, and the loop ends on any value
						// of 0 or less.
						if (l <= 0) {
							break;
						}
						fout.write(b, 0, l);
						fout.flush();
					}
					fout.close();
				} catch (Exception e) {
					f.delete();
					// Rethrown so that the outer catch reports the failure.
					throw e;
				}
				// Sent only after the stream is closed; obj holds the URL, but Handler case 2
				// reads only arg1.
				Message msgg = new Message();
				msgg.obj = listData.get(pos).tts;
				msgg.what = 2;
				msgg.arg1 = pos;
				handler.sendMessage(msgg);
			} else {
				Message msgg = new Message();
				msgg.obj = listData.get(pos).tts;
				msgg.what = 2;
				msgg.arg1 = pos;
				handler.sendMessage(msgg);
			}
		} catch (Exception e) {
			// Any failure, including one from createNewFile or the HTTP call, ends here.
			handler.sendEmptyMessage(-1);
		}

	}

	public void back(View v) {
		finish();
	}

	public void oncopy(final int pos) {
		ClipboardManager cmb = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the English line and the Chinese line, separated by one newline.
		cmb.setText(listData.get(pos).stc_en_txt + "\n"
				+ listData.get(pos).stc_cn_txt);
		Toast.makeText(ctx, "内容已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来",
				Toast.LENGTH_LONG).show();
	}

	public void onDelete(final int pos) {
		OnlineSentense os=listData.get(pos);
		// The row is removed from the database first, and then the same object is removed from
		// listData by reference before the list refreshes.
		mFinalDb.delete(listData.get(pos));
		listData.remove(os);
		adapter.notifyDataSetChanged();
	}
}
