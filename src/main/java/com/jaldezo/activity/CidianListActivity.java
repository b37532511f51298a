/*
 * Shows a list of dictionary entries backed by one database cursor and, on a second screen of a
 * ScrollLayout, the explanation of the chosen entry. onCreate restores the saved read position.
 * init builds the list and inflates the explanation page. initAdapter opens the cursor and posts
 * to inithandler, which attaches the adapter, scrolls to the saved row and applies day or night
 * mode. List clicks and the previous and next buttons change currentPos, and showWord moves the
 * shared cursor there, decodes the entry's data blob and fills the explanation view. Leaving saves
 * currentPos and closes the cursor.
 */
package com.jaldezo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.sun.util.CommonUtil;
import com.sun.util.HtmlUtil;
import com.sun.util.ScrollLayout;
import com.sun.util.SharePreferencesUtil2;
import com.sun.util.SpeakUtil;
import com.sun.util.SystemMediaVolumnUtil;
import com.sun.view.IndexListAdapter;
import com.sun.worddb.WordActionProvider2;
import com.tool.DictionaryDataUtil;
import com.tool.DictonaryPictureUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CidianListActivity extends BaseActivity implements
		TextToSpeech.OnInitListener {

	RelativeLayout head;
	Spinner sdic_type;
	ListView listViewIndex;
	IndexListAdapter mIndexListAdapter;
	List<String> listDicValue;
	private ArrayAdapter<String> adapter;
	Button save, delete, back, pre, textTtype, copy, volumnBtn,
			clear;
	ImageView quit;
	WordActionProvider2 mWordActionProvider2;
	RelativeLayout layout_explain;
	ImageView viewmode;

	/**
	 * Flips the stored mode between 1 (day) and -1 (night) and re-applies it; any stored value
	 * other than 1 becomes 1, so the toggle always ends in one of the two modes.
	 */
	View.OnClickListener mOnClickListenermode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int viewmode = 1 == SharePreferencesUtil2
					.getViewMode(CidianListActivity.this) ? -1 : 1;
			SharePreferencesUtil2.putViewMode(CidianListActivity.this, viewmode);
			initViewMode();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_word);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("词典阅读");

		// The saved position must be read before init, because init posts the message whose
		// handler scrolls the list to currentPos.
		currentPos = SharePreferencesUtil2.getCidianReadPos(this);
		init();

		// initViewMode uses head and viewmode although they are assigned after init; this works
		// because init only posts a message, which the main looper handles after onCreate returns.
		head = (RelativeLayout) findViewById(R.id.head);
		viewmode = (ImageView) findViewById(R.id.viewmode);
	}

	/**
	 * A stored -1 means night and anything else means day. The toggle listener is bound here, so
	 * it is live only once the adapter exists, which setViewSun and setViewNight both use.
	 */
	private void initViewMode() {

		if (-1 == SharePreferencesUtil2.getViewMode(CidianListActivity.this)) {

			viewmode.setImageResource(R.drawable.night);
			// 设置成夜间模式
			setViewNight();

		} else {

			viewmode.setImageResource(R.drawable.sun);
			setViewSun();
		}

		viewmode.setOnClickListener(mOnClickListenermode);

	}

	private void setViewSun() {

		head.setBackgroundColor(getResources().getColor(R.color.white));
		mIndexListAdapter.setViewMode(1);
		CommonUtil.setScreenDay(this);

		layout_explain.setBackgroundColor(getResources().getColor(R.color.white));
		explain.getTv().setBackgroundColor(getResources().getColor(R.color.white));

	}

	private void setViewNight() {
		head.setBackgroundColor(getResources().getColor(R.color.night));
		mIndexListAdapter.setViewMode(-1);
		CommonUtil.setScreenNight(this);

		layout_explain.setBackgroundColor(getResources().getColor(R.color.night));
		explain.getTv().setBackgroundColor(getResources().getColor(R.color.night));

	}

	/**
	 * Starts this activity from any context with no extras; the start row comes from the saved
	 * read position.
	 */
	public static void launche(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CidianListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// On the first, non-repeated back press, the explanation screen (any screen but 0) returns
		// to the list and consumes the key. On the list screen, quit() finishes the activity and
		// false lets the default handling run too.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			int sc = scLayout.getCurScreen();

			if (sc != 0) {
				scLayout.snapToScreen(0);
				return true;
			} else {

				quit();
				return false;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		// Persisting currentPos lets the next onCreate reopen at the same row. Errors while
		// closing the cursor are ignored so finish() still runs.
		SharePreferencesUtil2.putCidianReadPos(CidianListActivity.this,
				currentPos);
		try {
			if (indexCursor != null) {
				indexCursor.close();
			}
		} catch (Exception e) {

		}

		finish();

	}

	ScrollLayout scLayout;

	private void init() {
		// Swiping is turned off, so screens change only through the snapToScreen calls in this
		// class.
		scLayout = (ScrollLayout) findViewById(R.id.layoutContentMain);
		scLayout.setScrollAble(false);

		quit = (ImageView) findViewById(R.id.quit);
		quit.setOnClickListener(mOnClickListener);

		listViewIndex = (ListView) findViewById(R.id.list_index);
		listViewIndex.setOnItemClickListener(mItemClickListener);
		// initButtom must run before initAdapter: it creates layout_explain and explain, which the
		// posted init message reaches through initViewMode.
		initButtom();
		initAdapter();
	}

	Cursor indexCursor;

	private void initAdapter() {

		// Adapter creation is deferred to inithandler message 0 rather than done inline.
		indexCursor = DBConnecter.getDBCursor(null, 0);

		inithandler.sendEmptyMessage(0);

	}

	// 单词保存
	private void onSaveWord() throws UnsupportedEncodingException {

		// The provider is created lazily on the first save and reused afterwards.
		if (mWordActionProvider2 == null) {
			mWordActionProvider2 = new WordActionProvider2(this);
		}
		if (currentShowWord != null) {

			String keyword = currentShowWord.keyword;
			// A keyword already stored only gets a toast and is not inserted again. The current
			// dictionary number is stored as a string next to the word.
			if (!mWordActionProvider2.isWordExists(keyword)) {

				mWordActionProvider2.insertToRecordeTable(keyword,
						currentShowWord.keyvalue, currentShowWord.data, ""
								+ currentDic);
				Toast.makeText(this, "单词保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "单词已存在", Toast.LENGTH_SHORT).show();
			}

		}
	}

	Button next;
	// 初始化词典列表
	Handler inithandler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{

			switch (msg.what) {
			case 0:// 词典列表
				// The adapter is created only when the cursor has rows; with a null or empty
				// cursor mIndexListAdapter stays null and no view mode is applied.
				if (indexCursor != null && indexCursor.getCount() > 0) {

					mIndexListAdapter = new IndexListAdapter(
							CidianListActivity.this, indexCursor);

					listViewIndex.setAdapter(mIndexListAdapter);
					listViewIndex.setSelection(currentPos);
					initViewMode();
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * A click is routed through handler message 6, with the row in arg1, instead of showing the
	 * entry directly.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Message msg = handler.obtainMessage();
			msg.arg1 = position;
			msg.what = 6;
			msg.sendToTarget();

		}
	};

	/**
	 * Index into indexCursor of the shown entry; next and previous keep it within 0 to count - 1.
	 */
	int currentPos = 0;
	boolean isSlectedMode = false;

	TextViewPaiban explain;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 6:// 显示所点击的单词

				currentPos = msg.arg1;
				updatePreNextStatus();
				showPartData(currentPos);
				break;

			// Resets the playing state, then redraws the current entry so the view reflects it.
			case 3:
				playingState = 0;
				showPartData(currentPos);
				break;

			case 7:// 字体设置
				// Text size cycles through three steps: 0 becomes 1, 1 becomes 2 and 2 wraps back
				// to 0.
				switch (explain.getTextSize()) {
				case 0:
					explain.updateTextSize(1);
					break;
				case 1:
					explain.updateTextSize(2);
					break;
				case 2:
					explain.updateTextSize(0);
					break;
				}
				break;

			case 9:// 单词保存
				try {
					onSaveWord();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 10:
				onQuCi();

				break;

			}

		}

	};

	/**
	 * Copied once when the activity is built and passed to every explain.setData call.
	 */
	private int linecount = SpeakUtil.linecount;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {

			case R.id.wordnote:
				Intent intent = new Intent(CidianListActivity.this,
						WordNoteActivity.class);
				startActivity(intent);

				break;
			case R.id.quit:

				quit();

				break;

			case R.id.back:
				explain.getTv().dismissPopupWindow();
				scLayout.snapToScreen(0);

				break;
			case R.id.next:
				// Next clamps at the last row: with 10 rows, position 4 becomes 5 and position 9
				// stays 9. Previous likewise keeps 0 at 0.
				currentPos = currentPos == (indexCursor.getCount() - 1) 
						? (indexCursor.getCount() - 1) : (currentPos + 1);
				updatePreNextStatus();
				showPartData(currentPos);

				break;

			case R.id.previous:
				currentPos = currentPos == 0 ? 0 : (currentPos - 1);
				updatePreNextStatus();
				showPartData(currentPos);

				break;

			case R.id.save:
				// Save and text size are posted to handler as messages 9 and 7 rather than run
				// inline.
				handler.obtainMessage(9).sendToTarget();

				break;
			case R.id.texttype:
				handler.obtainMessage(7).sendToTarget();
				break;
			case R.id.select:
				handler.obtainMessage(8).sendToTarget();
				break;
			case R.id.volumn:
				onVolumnSetting();
				break;
			}
		}
	};

	/**
	 * Passed to explain.setData; message 3 and the playback completion listener reset it to 0
	 * before redrawing.
	 */
	private int playingState = 0;

	private void showWord(int currentPos, boolean isRandomGet) {

		// With no rows there is nothing to show, so the screen and currentShowWord stay as they
		// were.
		if (indexCursor == null || indexCursor.getCount() == 0) {

			return;
		}

		listViewIndex.smoothScrollToPosition(currentPos);
		mIndexListAdapter.updataSelectedPos(currentPos);
		// This moves the shared cursor; the list's adapter moves it too, so the online sentence
		// button moves it back to currentPos before reading.
		indexCursor.moveToPosition(currentPos);
		String keyword = indexCursor.getString(indexCursor
				.getColumnIndex(DBInfoProvider2.YingHanColumns.keyword));
		currentShowWord = new CidianItem();
		currentShowWord.keyword = keyword;
		currentShowWord.id = indexCursor.getInt(indexCursor
				.getColumnIndex("_id"));
		currentShowWord.data = indexCursor.getBlob(indexCursor
				.getColumnIndex(DBInfoProvider2.YingHanColumns.data));
		// The blob is decoded into the explanation text. The flag passed to setData tells whether
		// MediaProvider has a recording for this keyword.
		String explainText = DictionaryDataUtil.getString(
				currentShowWord.data);

		// 是否有原声
		if (MediaProvider.getMediaItem(currentShowWord.keyword) != null) {

			explain.setData(explainText, currentDic, playingState, true, linecount);

		} else {

			explain.setData(explainText, currentDic, playingState, false, linecount);
		}
		

		// Only the switch from the list resets the popup and scrolls to the top. Moving with next
		// or previous on screen 1 skips this block.
		if (scLayout.getCurScreen() == 0) {
			scLayout.snapToScreen(1);
			explain.getTv().dismissPopupWindow();
			explain.getTv().scrollTo(0, 0);
		}
		
		// The word is spoken, its picture shown and the banner reloaded on every display,
		// including redraws from message 3.
		SpeakUtil.onSpeakWord(this, currentShowWord.keyword);
		
		DictonaryPictureUtil.showPictureFromLayout(this,layout_explain, currentShowWord.keyword);
		   
		iniAd();
		
	}

	private void showPartData(int position) {

		showWord(position, false);

	}

	private void showAllData() {
		TestLoadAllActivity.launch(this,
				currentShowWord.id);
	}

	private void onQuCi() {

	}

	/**
	 * Wires the action icons on the explanation page. A screenshot is saved as the app name plus
	 * "-", the current time in milliseconds and ".jpg", then shared under the same name.
	 */
	private void initOpImg() {
		layout_explain.findViewById(R.id.img_screenshot).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pictureName = getString(com.qq.e.R.string.app_name) + "-"
								+ System.currentTimeMillis() + ".jpg";
						BitmapUtil.savePic(CidianListActivity.this, BitmapUtil.takeScreenShot(CidianListActivity.this), pictureName);
						BitmapUtil.shareAct(CidianListActivity.this, pictureName, getString(com.qq.e.R.string.app_name)+ "截图分享");
					}
				});

		layout_explain.findViewById(R.id.img_sound).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(currentShowWord!=null)
						{
							SpeakUtil.onSpeakWord(CidianListActivity.this, currentShowWord.keyword);	
						}
						
					}
				});
		
		layout_explain.findViewById(R.id.content_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {


					}
		} );
		
		layout_explain.findViewById(R.id.copy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try
						{
							// If no word has been shown yet, currentShowWord is null. The
							// exception from this line is caught below, so nothing is copied and
							// no toast appears.
							String str = DictionaryDataUtil.getString(currentShowWord.data);
							ClipboardManager cm1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cm1.setText(HtmlUtil.filterHtml(str));

							Toast.makeText(
									CidianListActivity.this,
									"单词解释已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来",
									Toast.LENGTH_LONG).show();
							
						}catch (Exception e) {
					}
						
					}
				});
		
		
		layout_explain.findViewById(R.id.onlinesen).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						indexCursor.moveToPosition(currentPos);
						String keyword =	indexCursor.getString(indexCursor
								.getColumnIndex(DBInfoProvider2.YingHanColumns.keyword));
						
						// The keyword is lower-cased before being handed to the online sentence
						// screen.
						OnlineSentenseActivity.launche(CidianListActivity.this,keyword.toLowerCase());
					}
		} );

		
		layout_explain.findViewById(R.id.gift).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						AdUtil.atpopAd(CidianListActivity.this);
					}
		} );
		
	}

	private void initButtom() {

		// The explanation page is inflated once and added to scLayout, where showWord reaches it
		// with snapToScreen(1). scLayout must already be set by init.
		layout_explain = (RelativeLayout) View.inflate(this,
				R.layout.layout_cidianlist, null);

		initOpImg();

		back = (Button) layout_explain.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		
		iniAd();

		volumnBtn = (Button) layout_explain.findViewById(R.id.volumn);
		volumnBtn.setOnClickListener(mOnClickListener);

		pre = (Button) layout_explain.findViewById(R.id.previous);
		pre.setOnClickListener(mOnClickListener);

		next = (Button) layout_explain.findViewById(R.id.next);
		next.setOnClickListener(mOnClickListener);

		save = (Button) layout_explain.findViewById(R.id.save);
		save.setOnClickListener(mOnClickListener);

		layout_explain.findViewById(R.id.moredata).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before any entry is shown there is no keyword, so the tap does nothing.
						if (currentShowWord != null) {
							TestLoadAllActivity
									.launch(CidianListActivity.this,
											currentShowWord.keyword);
						}
					}
				});

		textTtype = (Button) layout_explain.findViewById(R.id.texttype);
		textTtype.setOnClickListener(mOnClickListener);

		TextSelectView txeSelectView = (TextSelectView) layout_explain.findViewById(R.id.explain);
		// The explanation view is built over the TextSelectView with mClickableSpan, which speaks
		// the current word when clicked.
		explain = new TextViewPaiban(txeSelectView,this, mClickableSpan);

		scLayout.addView(layout_explain);
		

	}

	
	
	private void iniAd() {
		
		// Reloads the banner into the page's ad container; this runs when the page is built and
		// after each shown entry.
		LinearLayout layout = (LinearLayout) layout_explain.findViewById(R.id.layout_ad);
		
		AdUtil.initBanner(this, layout);
	}

	ClickableSpan mClickableSpan = new ClickableSpan() {

		@Override
		public void onClick(View widget) {

			SpeakUtil.onSpeakWord(CidianListActivity.this,
					currentShowWord.keyword);

		}

	};

	/**
	 * The first row disables previous and the last row disables next. This is called from the
	 * previous/next buttons and from list clicks.
	 */
	private void updatePreNextStatus() {

		// With a single row, position 0 takes the first branch, so next stays enabled; pressing it
		// keeps currentPos at 0.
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

	/**
	 * Copied from MainLayoutManager when the activity is built; later changes there are not seen.
	 * It is passed to setData and stored with saved words.
	 */
	int currentDic = MainLayoutManager.currentDic;

	@Override
	public void onInit(int status) 
	{

	}

	private static final int SAVE_AUTHORITY = 0;

	@Override
	protected void onPause() {
		super.onPause();
	}

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			// When playback ends, the state returns to 0 and the current entry is redrawn.
			playingState = 0;
			showPartData(currentPos);

		}

	};

	CidianItem currentShowWord = null;

	/**
	 * Holds the pending volume between the seek bar and the confirm button; it is applied only on
	 * confirm.
	 */
	int mediaVolumnValue = 0;

	// 声音大小调整,设置媒体音量
	private void onVolumnSetting() {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		View view = View.inflate(this, R.layout.layout_volumnsetting, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("发音音量设置");
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.volumnsettins);

		// The seek bar spans 0 to the system media maximum and starts at the current volume. The
		// value is captured only when the user lifts a finger, not on each change.
		final int max = SystemMediaVolumnUtil.getSystemMediaMaxVolumn(CidianListActivity.this);
		int currentVolumn = SystemMediaVolumnUtil.getSystemMediaVolume(CidianListActivity.this);
		mediaVolumnValue = currentVolumn;

		seekBar.setMax(max);
		seekBar.setProgress(currentVolumn);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				mediaVolumnValue = seekBar.getProgress();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {


			}
		});

		Button confirm = (Button) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Confirm writes the captured value to the system media volume. Cancel closes the
				// dialog and leaves the volume unchanged.
				SystemMediaVolumnUtil.setSystemMediaVolumn(
						CidianListActivity.this, mediaVolumnValue);
				Toast.makeText(CidianListActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();
				dlg.cancel();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		dlg.show();
		// 在show之后设置内容视图
		dlg.getWindow().setContentView(view);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
