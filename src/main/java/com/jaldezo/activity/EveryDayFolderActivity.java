/*
 * Lists the EngData entries stored in FinalDb and lets the user act on each row: view its picture,
 * share it, hear it, copy it, delete it, or load fuller text. An inner adapter binds rows from the
 * shared listData, and every row action reads its entry by the position captured when the row was
 * bound. Network work runs on plain threads. Those threads report back through the handler with a
 * message code and the row position in arg1, and the handler then plays audio or refreshes the
 * list on the main thread.
 */
package com.jaldezo.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.model.EngData;
import com.sun.oxford.R;
import com.sun.util.HtmlUtil;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.NetWorkUtil;
import com.sun.util.ShareSdkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class EveryDayFolderActivity extends BaseActivity {
	Context ctx;
	ListView listview;
	List<EngData> listData;
	FinalBitmap mFinalBitmap;
	ListAdapter adapter;
	FinalDb mFinalDb;
	/**
	 * Starts this screen with an explicit intent and no extras, because onCreate reads everything
	 * from the database.
	 */
	public static void launche(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, EveryDayFolderActivity.class);
		context.startActivity(intent);
	}
	/**
	 * The database, bitmap loader and list view must be set before loadData, which reads all rows
	 * and attaches the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		ctx = this;
		mFinalDb=FinalDb.create(ctx);
		mFinalBitmap = FinalBitmap.create(ctx);
		listview = (ListView) findViewById(R.id.listview);
      loadData();
      initAd();
	}
	/**
	 * Reads every stored EngData row into listData at once; an empty table gives an empty list and
	 * no rows.
	 */
	private void loadData() {
		listData=mFinalDb.findAll(EngData.class);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Binds one row per entry of listData and reads the outer fields directly, so changes to
	 * listData show only after notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class Holder {
			public TextView date;
			public TextView chn;
			public TextView eng;
			public ImageView img;
			public ImageView sound;
			public ImageView share;
			public ImageView copy;
			public ImageView bookmark;
		}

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
			final Holder holder;
			// A new row is inflated and its holder is stored as the tag. A recycled row only
			// fetches that holder. Every field below is set again because the row may have shown
			// another entry.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item, null);
				holder = new Holder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.chn = (TextView) convertView.findViewById(R.id.chn);
				holder.eng = (TextView) convertView.findViewById(R.id.eng);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				// The drawing cache lets the share button pass the bitmap currently shown in this
				// view.
				holder.img.setDrawingCacheEnabled(true);
				holder.sound = (ImageView) convertView.findViewById(R.id.sound);
				holder.share= (ImageView) convertView.findViewById(R.id.share);
				holder.bookmark = (ImageView) convertView.findViewById(R.id.bookmark);
				holder.copy = (ImageView) convertView.findViewById(R.id.copy);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.chn.setText(listData.get(position).chndata);
			holder.eng.setText(listData.get(position).engdata);
			mFinalBitmap.display(holder.img, listData.get(position).imgUrl.trim());

			holder.date.setText(listData.get(position).date);
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(listData.get(position).imgUrl), "image/*");
						ctx.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			final ImageView img = holder.img;
			holder.share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the picture has not been drawn yet, the cache is null and the entry is
					// shared as text alone. The text is the English line, the Chinese line, then a
					// line naming the app.
					if (img.getDrawingCache()!=null){
						ShareSdkUtil.shareImgText(listData.get(position).engdata+"\r\n"+listData.get(position).chndata+
								"\r\n 分享源自安卓应用:"+getResources().getString(com.qq.e.R.string.app_name), ctx,img.getDrawingCache());
					}else{
						ShareSdkUtil.shareImgText(listData.get(position).engdata+"\r\n"+listData.get(position).chndata+
								"\r\n 分享源自安卓应用:"+getResources().getString(com.qq.e.R.string.app_name), ctx,null);
					}
				}
			});
			holder.sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSpeakWord(position);
				}
			});

			// Tap-to-expand is added only to text cut short with "..." that also has a detail URL.
			// It is added to both text views, and a recycled row drops the listeners of its last one.
			holder.eng.setOnClickListener(null);
			holder.chn.setOnClickListener(null);
			if (listData.get(position).engdata.contains("..."))
			{
				if(listData.get(position).detailUrl!=null){
				holder.eng.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						getEngDetail(position, v);
					}
				});
				holder.chn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						getEngDetail(position, v);
					}
				});
				}
			}
			// Every row on this screen shows the delete icon, and tapping it removes that saved
			// entry.
			holder.bookmark.setImageResource(R.drawable.s_edelete);
			holder.bookmark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onDelete(position);
				}
			});
			//复制
			holder.copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					oncopy(position);
				}
				
			});
			
			return convertView;
		}
	}
	/**
	 * 获取双语内容
	 */
	private void getEngDetail(final int pos, View v)
	{
		// Fetches the detail page off the main thread and scans it line by line. The line holding
		// the en list item gives the English text; the line holding the cn item gives the Chinese
		// text and ends the scan, so an English line after it is never read. Nothing is sent if
		// the connection is null, if neither line is found, or on any exception. Otherwise message
		// 6 carries both strings and the position.
		new Thread()
		{
			public void run()
			{
				try
				{
					String url = listData.get(pos).detailUrl;
					HttpURLConnection resp = MyHttpClient.getRespInputStream(url, null, 0);
					if (resp == null)
					{
						return;
					}
					InputStream is = resp.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String line = br.readLine();
					String eng = null;
					String chn = null;
					do
					{
						if (line.contains("<li class=\"en\">"))
						{
							eng = HtmlUtil.filterHtml(line).trim();
						}
						if (line.contains("<li class=\"cn\">"))
						{
							chn = HtmlUtil.filterHtml(line).trim();
							break;
						}
						line = br.readLine();
					} while (line != null);
					br.close();
					is.close();
					if(chn==null&&eng==null){
						return;
					}
					Message msg=new Message();
					Bundle b=new Bundle();
					b.putString("chn", chn);
					b.putString("en", eng);
					msg.setData(b);
					msg.arg1=pos;//position
					msg.what=6;
					handler.sendMessage(msg);
				}
				catch (Exception e)
				{
				}
			}
		}.start();
	}
	/**
	 * Hands the row to onSpeak on a new thread, since onSpeak may download over the network.
	 */
	public void onSpeakWord(final int pos)
	{
		if (listData.get(pos).ttsUrl == null)
		{
			Toast.makeText(ctx, "无法获取发音资源", Toast.LENGTH_LONG)
					.show();
		}

		new Thread()
		{
			public void run()
			{
				onSpeak(pos);
			}
		}.start();
	}

	/**
	 * One player is shared by all rows and created on first use; playing another entry resets it,
	 * so only one clip sounds at a time.
	 */
	MediaPlayer mMediaPlayer = null;
	public void onSpeak(final int pos)
	{

		// Audio is cached as the entry's date plus .mp3 in the app's mp3 folder, so entries with
		// the same date share one file. A missing file is downloaded only when there is a network
		// connection; without one, message 4 is sent and nothing more is done. Message 3 is sent
		// at the start of a download, and message 2 asks the handler to play the file. Any
		// exception, including a rethrown download failure, ends in message -1 and a toast.
		try
		{
			File file = new File(IConts.APP_MP3_FOLDER);
			if (!file.exists() || !file.isDirectory())
				file.mkdirs();
			File mp3 = new File(file.getAbsolutePath() + File.separator + listData.get(pos).date + ".mp3");

			if (!mp3.exists())
			{
				if (!NetWorkUtil.checkNetStatus(ctx))
				{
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
				// A failed download removes the file again, so a later tap does not take it as cached.
				mp3.createNewFile();
				// The body is copied in 4 KB chunks until read returns no more bytes.
				byte[] buffer = new byte[1024 * 4];
				int len = -1;
				Log.e("listData.get(pos).ttsUrl", "listData.get(pos).ttsUrl:"+listData.get(pos).ttsUrl);
				try
				{
					InputStream is = MyHttpClient
							.getRespInputStream(listData.get(pos).ttsUrl, null, 0).getInputStream();
					FileOutputStream fos;
					fos = new FileOutputStream(mp3);
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
						fos.flush();
					}
					fos.close();
				}
				catch (Exception e)
				{
					mp3.delete();
					throw e;
				}
				Message msg1 = new Message();
				msg1.obj = listData.get(pos).ttsUrl;
				msg1.what = 2;
				msg1.arg1 = pos;
				handler.sendMessage(msg1);
			}
			else
			{
				Message msg = new Message();
				msg.obj = listData.get(pos).ttsUrl;
				msg.what = 2;
				msg.arg1 = pos;
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Runs on the thread that created the activity, so playback and list updates asked for by the
	 * worker threads happen on the main thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -1:
					Toast.makeText(ctx, "无法获取发音数据", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					// The path is rebuilt from the entry's date to match the file onSpeak wrote;
					// msg.obj holds the remote URL and is not used here.
					int pos = msg.arg1;
					String mp3Path=IConts.APP_MP3_FOLDER + File.separator
							+ listData.get(pos).date + ".mp3";
					if (mMediaPlayer == null)
						mMediaPlayer = new MediaPlayer();
					// reset puts the shared player in its idle state, which setDataSource
					// requires; prepare then loads the file synchronously on the main thread.
					mMediaPlayer.reset();
					try {

						mMediaPlayer.setDataSource(mp3Path);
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

				case 5:
					String mp3Path5 = (String) msg.obj;
					if (mMediaPlayer == null)
						mMediaPlayer = new MediaPlayer();
					mMediaPlayer.reset();
					try {
						mMediaPlayer.setDataSource(mp3Path5);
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
				case 6://获取中英双语 在查看更多的时候
					String chnStr=	msg.getData().getString("chn");
					String enStr=	msg.getData().getString("en");
					int position=		   msg.arg1;//position

					// The fuller text replaces the row only in memory. It is not written back to
					// FinalDb.
					// A detail page without one of the lines keeps that line's short text.
					if (chnStr != null)
						listData.get(position).chndata=chnStr;
					if (enStr != null)
						listData.get(position).engdata=enStr;
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Copies the date, the English text and the Chinese text, one per line, through the text-only
	 * clipboard call.
	 */
	public void oncopy(int position){
		ClipboardManager clipboard = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		clipboard.setText(""+listData.get(position).date+"\n"+listData.get(position).engdata+"\n"+listData.get(position).chndata);
		Toast.makeText(ctx, "内容已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来",
				Toast.LENGTH_LONG).show();
	}
	/**
	 * Deletes the entry from FinalDb first and then from listData, so both keep the same entries.
	 * The refresh rebinds rows, so later taps use the shifted positions.
	 */
	public void onDelete(int position){
		mFinalDb.delete(listData.get(position));
		listData.remove(position);
		adapter.notifyDataSetChanged();
	}
	private void initAd() {
	}
	private void onShare(int position, byte[] bytes)
	{


	}
}
