/*
 * Runs a word notebook: a list of saved words on the first screen of a ScrollLayout, and a detail
 * page on another screen that shows one word's explanation. init builds the detail page first,
 * then initAdapter loads a cursor from WordActionProvider2 and posts message 0 so inithandler
 * attaches the list adapter. A row tap, the previous/next buttons and playback completion all end
 * in showWord. showWord reads the id, keyword and data blob at currentPos from the shared
 * indexCursor, renders them, speaks the word and snaps to the detail screen. Delete and clear
 * change the store, then swap a freshly queried cursor into the same adapter.
 */
package com.jaldezo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.sun.db2.DBInfoProvider2;
import com.sun.hanyingcidian.CidianItem;
import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.MainLayoutManager;
import com.sun.media.MediaProvider;
import com.sun.oxford.R;
import com.sun.paiban.TextSelectView;
import com.sun.paiban.TextViewPaiban;
import com.sun.util.AdUtil;
import com.sun.util.BitmapUtil;
import com.sun.util.HtmlUtil;
import com.sun.util.ScrollLayout;
import com.sun.util.SharePreferencesUtil2;
import com.sun.util.SpeakUtil;
import com.sun.view.IndexListAdapter;
import com.sun.worddb.WordActionProvider2;
import com.sun.worddb.WordProvider2;
import com.tool.DictionaryDataUtil;
import com.tool.DictonaryPictureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public class WordNoteActivity extends BaseActivity {
	/**
	 * Copied from the static once, when the activity is built, so later changes to
	 * MainLayoutManager.currentDic are not seen here; showWord uses it to pick the charset and
	 * passes it to the renderer.
	 */
	private int currentDic = MainLayoutManager.currentDic;
	
	/**
	 * Read once in init from preferences and passed as isTest by every display path except a tap
	 * on the detail page, which passes false.
	 */
	boolean DCBTestStatus;

	/**
	 * Handed to the renderer on each display; the completion listener and handler message 3 reset
	 * it to 0 before redrawing.
	 */
	private int playingState = 0;
	/**
	 * Given to TextViewPaiban in initButtom; a click on the span speaks the keyword of the word
	 * last passed through showWord.
	 */
	ClickableSpan mClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			SpeakUtil.onSpeakWord(WordNoteActivity.this,
					currentShowWord.keyword);
		}
	};

	/**
	 * When playback ends, the playing state goes back to 0 and the current word is drawn again so
	 * the renderer sees the new state.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playingState = 0;
			showPartData(currentPos);
		}
	};
	MediaPlayer mMediaPlayer = null;

	Cursor indexCursor;
	IndexListAdapter mIndexListAdapter;
	CidianItem currentShowWord = null;
	FinalHttp mFinalHttp = new FinalHttp();
	Thread thread,threadLoadData;
	/**
	 * Message 0 wraps the cursor in an IndexListAdapter only when it has rows, so an empty
	 * notebook leaves the list with no adapter; message 4 from the copy thread reaches the default
	 * branch and does nothing.
	 */
	Handler inithandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (indexCursor != null && indexCursor.getCount() > 0) {
					mIndexListAdapter = new IndexListAdapter(
							WordNoteActivity.this, indexCursor);
					listViewIndex.setAdapter(mIndexListAdapter);
				}
				break;
			default:
				break;
			}
		}
	};
	ProgressDialog bar;
	ImageView quit;
	Button pre, next, delete, copy, clear, back;
	private ArrayAdapter<String> adapter;
	List<String> listDicValue;
	Spinner sdic_type;
	ListView listViewIndex;
	/**
	 * Row taps are not handled here but posted as message 6, with the row index carried in arg1.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Message msg = handler.obtainMessage();
			msg.arg1 = pos;
			msg.what = 6;
			msg.sendToTarget();
		}
	};
	int currentPos = 0;
	/**
	 * Message 3 resets playback and redraws, 4 and 11 are ignored, and 6 makes arg1 the current
	 * row, refreshes the previous/next buttons and shows that row.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				playingState = 0;
				showPartData(currentPos);
				break;
			case 4:
			case 11:
				break;
			case 6:
				currentPos = msg.arg1;
				updatePreNextStatus();
				showPartData(currentPos);
				break;
			default:
				break;
			}
		}
	};
	ScrollLayout scLayout;
	private int linecount = SpeakUtil.linecount;
	TextViewPaiban explain;

	RelativeLayout layout_explain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dcb);
		init();
	}
	
	public static void launche(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, WordNoteActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Back on the detail screen returns to the list and consumes the event. Back on the list
	 * finishes the activity and returns false so the system handles the key too. Repeated key
	 * events fall through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (scLayout.getCurScreen() != 0) {
				scLayout.snapToScreen(0);
				return true;
			} 
			else{
				quit();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void quit() {
		finish();		
	}

	/**
	 * Order matters: scLayout must be found before initButtom, which appends layout_explain to it.
	 * Swiping is turned off, so screens change only through snapToScreen.
	 */
	private void init(){
		
		DCBTestStatus = SharePreferencesUtil2.getDCBStatus(WordNoteActivity.this);
		
		scLayout = (ScrollLayout) findViewById(R.id.layoutContentMain);
		scLayout.setScrollAble(false);
		quit = (ImageView) findViewById(R.id.quit);
		quit.setOnClickListener(mOnClickListener);
		listViewIndex = (ListView) findViewById(R.id.list_index);
		listViewIndex.setOnItemClickListener(mItemClickListener);
		initButtom();
		initAdapter();
		// initButtom has already called iniAd once, so the banner setup runs a second time on the
		// same container here.
		iniAd();
	}
	
	private void  iniAd(){
		AdUtil.initBanner(
				WordNoteActivity.this,
				(LinearLayout) layout_explain
						.findViewById(R.id.layout_ad));
	}

	/**
	 * Copies the asset named by MainLayoutManager.MediaName to YINGHAN_MEDIA_PATH, replacing any
	 * existing file. It returns early while an earlier copy thread is still alive. Message 4 is
	 * posted only after a full copy; an IOException is just printed.
	 */
	private void downloadMediaFile() {
		if (thread != null && thread.isAlive())
			return;
		thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				File targetFile;

				try {
					targetFile = new File(DBConnecter.YINGHAN_MEDIA_PATH);
					if (targetFile.exists()) {
						targetFile.delete();
						targetFile.createNewFile();
					} else {
						targetFile.createNewFile();
					}
					InputStream is = getAssets().open(
							MainLayoutManager.MediaName);
					FileOutputStream fos = new FileOutputStream(targetFile);
					byte[] buf = new byte[8192];
					int c = 0;
					// Copies in 8 KB chunks and stops once read returns 0 or -1.
					while ((c = is.read(buf)) > 0) {
						fos.write(buf, 0, c);
					}
					fos.flush();
					fos.close();
					is.close();
					inithandler.sendEmptyMessage(4);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Any exception from cancelling the dialog is swallowed.
	 */
	private void dismissProgressBar() {
		try {
			if (bar != null && bar.isShowing())
				bar.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one indeterminate, cancelable spinner dialog on first use; later calls show that same
	 * dialog again.
	 */
	private void showProgressBar() {
		if (bar == null) {
			bar = new ProgressDialog(this);
			bar.setMax(100);
			bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			bar.setIndeterminate(true);
			bar.setCancelable(true);
			bar.show();
		} else
			bar.show();
	}

	private void initAdapter() {
		mWordActionProvider2 = new WordActionProvider2(WordNoteActivity.this);
		// The empty string is the filter used for the whole list; onClear and onDelete query again
		// with the same argument.
		indexCursor = mWordActionProvider2.getDataCursor("");
		inithandler.sendEmptyMessage(0);

	}

	WordActionProvider2 mWordActionProvider2;

	/**
	 * Moves the shared cursor to pos; the list's adapter moves it too when it draws, so copy moves
	 * it back to currentPos before it reads it.
	 */
	private void showWord(int pos, boolean showAll, boolean isTest) {
		// With no rows this returns at once, so currentShowWord keeps whatever word it held
		// before.
		if (indexCursor == null || indexCursor.getCount() == 0)
			return;
		listViewIndex.smoothScrollToPosition(pos);
		mIndexListAdapter.updataSelectedPos(pos);
		indexCursor.moveToPosition(pos);

		String keywordString = indexCursor
				.getString(indexCursor
						.getColumnIndex(DBInfoProvider2.YingHanColumns.keyword));
		currentShowWord = new CidianItem();
		currentShowWord.id = indexCursor.getInt(indexCursor
				.getColumnIndex("_id"));
		currentShowWord.keyword = keywordString;
		currentShowWord.data = indexCursor.getBlob(indexCursor
				.getColumnIndex(DBInfoProvider2.YingHanColumns.data));
		// Stays null if decoding throws, and the null is still passed to the renderer below.
		String rawData = null;
		try {
			// these dictionaries use the default charset, the others are stored as gb2312
			if (currentDic == 15 || currentDic == 2 || currentDic == 10
					|| currentDic == 11 || currentDic == 12 || currentDic == 13
					|| currentDic == 14
			)
				rawData = new String(currentShowWord.data);
			else
				rawData = new String(currentShowWord.data, "gb2312");
			// replaceAll takes a regex, so the escaped pattern matches a literal question mark;
			// for dictionary 6, "a?b" becomes "a•b".
			if (currentDic == 6)
				rawData = rawData.replaceAll("\\?", "•");
		} catch (Exception e) {
		}
		// The fourth argument tells the renderer whether MediaProvider has an audio item for this
		// keyword.
		if (MediaProvider.getMediaItem(currentShowWord.keyword) != null)
			explain.setDataTestMode(rawData, currentDic, playingState, true,
					linecount, isTest);
		else
			explain.setDataTestMode(rawData, currentDic, playingState, false,
					linecount, isTest);
		 // Coming from the list it snaps to the detail screen and closes any selection popup; on
		 // the detail screen it only scrolls the text back to the top.
		 if (scLayout.getCurScreen() == 0) {
			 scLayout.snapToScreen(1);
			 explain.getTv().dismissPopupWindow();
		 }
		 explain.getTv().scrollTo(0, 0);
		// Every display speaks the word, including previous/next presses and taps on the detail
		// page.
		SpeakUtil.onSpeakWord(WordNoteActivity.this, currentShowWord.keyword);
		DictonaryPictureUtil.showPictureFromLayout(this, layout_explain, currentShowWord.keyword);
		
	}

	/**
	 * Every navigation path uses this, so DCBTestStatus decides test mode for all of them.
	 */
	private void showPartData(int position) {
		showWord(position, false, DCBTestStatus);
	}

	private void showAllData(int position) {
		showWord(position, true,DCBTestStatus);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.previous:
				// Clamped at the first row: 3 becomes 2, and 0 stays 0.
				currentPos = (currentPos == 0) ? 0 : currentPos - 1;
				updatePreNextStatus();
				showPartData(currentPos);
				break;
			case R.id.next:
				// Clamped at the last row: with 5 rows, 3 becomes 4 and 4 stays 4.
				currentPos = (currentPos == indexCursor.getCount() - 1) ? indexCursor
						.getCount() - 1 : currentPos + 1;
				updatePreNextStatus();
				showPartData(currentPos);
				break;
			case R.id.delete:
				onDelete();
				break;
			case R.id.copy:
				onCopy();
				break;
			case R.id.clear:
				onClear();
				break;
			case R.id.back:
				// Returns to the list without changing currentPos, so next/previous resume from
				// the same row.
				scLayout.snapToScreen(0);
				break;
			case R.id.quit:
				
				finish();
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Inflates the detail page, wires its buttons to mOnClickListener, wraps the TextSelectView in
	 * TextViewPaiban and appends the page to scLayout.
	 */
	private void initButtom() {
		layout_explain = (RelativeLayout) View.inflate(this ,R.layout.layout_danciben_paiban,
						null);
		// A tap on the page itself redraws the current word with isTest false, whatever
		// DCBTestStatus holds.
		layout_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWord(currentPos, false, false);
			}
		});
		
		iniAd();
		
		back = (Button) layout_explain.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		pre = (Button) layout_explain.findViewById(R.id.previous);
		pre.setOnClickListener(mOnClickListener);
		next = (Button) layout_explain.findViewById(R.id.next);
		next.setOnClickListener(mOnClickListener);

		delete = (Button) layout_explain.findViewById(R.id.delete);
		delete.setOnClickListener(mOnClickListener);
		copy = (Button) layout_explain.findViewById(R.id.copy);
		copy.setOnClickListener(mOnClickListener);
		clear = (Button) layout_explain.findViewById(R.id.clear);
		clear.setOnClickListener(mOnClickListener);

		TextSelectView explain_ = (TextSelectView) layout_explain
				.findViewById(R.id.explain);
		explain = new TextViewPaiban(explain_, WordNoteActivity.this,
				mClickableSpan);
		
		scLayout.addView(layout_explain);
		layout_explain.findViewById(R.id.moredata).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full-entry screen only once a word has been shown.
						if (currentShowWord != null)
							TestLoadAllActivity.launch(WordNoteActivity.this,
									currentShowWord.keyword);

					}
				});
		initOpImg();
	}
	
	private void initOpImg() {
		
		layout_explain.findViewById(R.id.img_screenshot).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The millisecond timestamp makes each name unique per capture; the same
						// name is used to save the bitmap and then to share it.
						String pictName = getString(com.qq.e.R.string.app_name) + "-"
								+ System.currentTimeMillis() + ".jpg";
						Bitmap bm = BitmapUtil
								.takeScreenShot(WordNoteActivity.this);
						BitmapUtil.savePic(WordNoteActivity.this, bm, pictName);
						BitmapUtil.shareAct(WordNoteActivity.this, pictName,
								getString(com.qq.e.R.string.app_name) + "截图分享");
					}

				});
		
		layout_explain.findViewById(R.id.img_sound).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentShowWord != null)
							SpeakUtil.onSpeakWord(WordNoteActivity.this,
									currentShowWord.keyword);
					}
				});
		layout_explain.findViewById(R.id.content_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		layout_explain.findViewById(R.id.content_copy).setOnClickListener(
				new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {

						try {
							// Copies the whole explanation, not just the keyword: the blob is
							// decoded and its HTML tags stripped. Any exception, such as no word
							// shown yet, is swallowed and no toast appears.
							String data = DictionaryDataUtil
									.getString(currentShowWord.data);

							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(HtmlUtil.filterHtml(data));

							Toast.makeText(WordNoteActivity.this,
									"单词解释已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来",
									Toast.LENGTH_LONG).show();

						} catch (Exception e) {

						}
					}
				});
		layout_explain.findViewById(R.id.gift).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		layout_explain.findViewById(R.id.onlinesen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the keyword of the word shown, lowercased.
						String keyword = currentShowWord.keyword;
						OnlineSentenseActivity.launche(WordNoteActivity.this,
								keyword.toLowerCase());

					}
				});
	}

	/**
	 * With a single row, currentPos 0 hits the first branch, so next stays enabled; pressing it
	 * clamps back to 0.
	 */
	private void updatePreNextStatus() {
		if (currentPos == 0) {
			pre.setEnabled(false);
			next.setEnabled(true);
		} else if (currentPos == (indexCursor.getCount() - 1)) {
			next.setEnabled(false);
			pre.setEnabled(true);
		} else {
			next.setEnabled(true);
			pre.setEnabled(true);
		}
	}

	private void onClear() {

		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("你真需要清除单词本吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After confirmation, every word is removed, the list is queried
								// again and the explanation is blanked; currentPos is left
								// unchanged.
								mWordActionProvider2.clearWord();
								indexCursor = mWordActionProvider2.getDataCursor("");
								mIndexListAdapter.changeCursor(indexCursor);
								mIndexListAdapter.notifyDataSetChanged();
								explain.setData("", 0, playingState,
										false, linecount);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	private void onDelete() {

		// moveToPosition returns false when currentPos is outside the new cursor's rows, which
		// ends the method.
		if (indexCursor.getCount() == 0 || !indexCursor.moveToPosition(currentPos))
			return;
		// Deletes the word shown, so a second press deletes nothing more. currentPos stays,
		// unless it was the last row.
		mWordActionProvider2.deleteWordById(currentShowWord.id);
		layout_explain.findViewById(R.id.picture).setVisibility(View.GONE);
		indexCursor = mWordActionProvider2.getDataCursor("");
		// Keeps currentPos inside the smaller list: with 5 rows and currentPos 4, the 4 remaining
		// rows give min(4, 3) = 3. Deleting the only word gives -1.
		currentPos = Math.min(currentPos, indexCursor.getCount() - 1);
		mIndexListAdapter.changeCursor(indexCursor);
		mIndexListAdapter.notifyDataSetChanged();
		// The explanation is blanked but the screen stays on the detail page until back or a new
		// selection.
		explain.setData("", 0, playingState, false, linecount);

	}

	/**
	 * Copies only the keyword at currentPos, read through the WordProvider2 column name, and shows
	 * a short toast; any exception is swallowed silently.
	 */
	private void onCopy() {
		try {
			if (indexCursor == null || indexCursor.getCount() == 0)
				return;
			indexCursor.moveToPosition(currentPos);
			String s = indexCursor.getString(indexCursor
					.getColumnIndex(WordProvider2.WordColumns.keyword));
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(s);
			Toast.makeText(WordNoteActivity.this, "单词已拷贝到黏贴板中..",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
