/*
 * Builds and drives a dictionary screen: a search box and result list on the first screen of a
 * two-screen ScrollLayout, and an explanation panel on the second. Typing schedules a debounced
 * search that runs AsyncCidianLoaderTask to fetch up to 30 rows into listCidian. Scrolling to the
 * list's end pages in 20 more rows on a background thread, which reports back through inithandler.
 * Tapping a row loads that row's raw data by id, decodes it according to currentDic, renders it
 * through TextViewPaiban and snaps to the explanation screen. Most button clicks become numbered
 * messages on handler, so their effects run on the thread that created the handlers. The day/night
 * mode is stored in SharePreferencesUtil2 and applied to the header, list adapter and explanation
 * panel.
 */
package com.sun.layoutmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.hanyingcidian.CidianItem;
import com.sun.hanyingdb.DBConnecter;
import com.sun.oxford.R;
import com.sun.paiban.TextPopupWindow;
import com.sun.paiban.TextSelectView;
import com.sun.paiban.TextViewPaiban;
import com.sun.searchhistorydb.SearchHisActionProvider;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.CommonUtil;
import com.sun.util.HtmlUtil;
import com.sun.util.ScrollLayout;
import com.sun.util.SharePreferencesUtil2;
import com.sun.util.SpeakUtil;
import com.sun.util.SystemMediaVolumnUtil;
import com.sun.util.UmengEvent;
import com.sun.view.CidianListAdapter;
import com.sun.worddb.WordActionProvider2;
import com.tool.DictionaryDataUtil;
import com.tool.DictonaryPictureUtil;
import com.jaldezo.activity.CloudSearchActivity;
import com.jaldezo.activity.OnlineSentenseActivity;
import com.jaldezo.activity.TestLoadAllActivity;
import com.jaldezo.activity.WordDetailActivity;
import com.jaldezo.activity.WordNoteActivity;
import com.jaldezo.activity.applicatiopn.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ocrreader.DetectMainActivity;

/**
 * Acts as the index list's OnScrollListener, so that reaching the bottom of the list can trigger
 * paging.
 */
public class MainLayoutManager implements AbsListView.OnScrollListener {
	ImageView viewmode;
	RelativeLayout mainLayout;
	RelativeLayout head;

	ScrollLayout scLayout;
	AutoCompleteTextView editSearch;
	Button searchBtn;
	ListView listViewIndex;
	Button btnClear;
	TextView title;
	Button back;
	LinearLayout layout_ad;
	// explain
	RelativeLayout layout_explain;
	/**
	 * Wraps the TextSelectView found in layout_explain. Every render, popup dismissal and
	 * copy-state change goes through explain.getTv().
	 */
	TextViewPaiban explain;
	ImageView picture;
	ImageView volumnBtn;
	ImageView select;
	ImageView save;
	ImageView new_bag;
	ImageView wordNote;
	// 每日一个消息
	WordNewsPromoteLayoutManager mWordNewsPromoteLayoutManager;
	// 在线例句
	OnlineSencenseLayoutManager mOnlineSencenseLayoutManager;
	// 每日一句
	LinearLayout layout_promote_news;
	// 在线例句
	LinearLayout layout_online_sencense;

	/**
	 * Background area inside the explanation panel, recoloured whenever the view mode changes.
	 */
	View content;

	CidianListAdapter mCidianListAdapter;
	/**
	 * Holds the trimmed, lower-cased query set by onSearch, or empty after a clear. The load task
	 * and the paging thread read it, and a loaded page is accepted only if its query still
	 * matches.
	 */
	public String searchArg;

	List<CidianItem> listSearch;
	/**
	 * 左侧详细释义页面
	 */

	RelativeLayout layoutMainLeft;
	SearchHisActionProvider mSearchHisActionProvider;
	// * 左侧中查询历史的变量

	public static int currentDic = 15;
	public static String MediaName = "caldmedia2.db";
	public static String MED_TABLE_NAME = "caldmedia";
	public static String MED_NAME = "cald_uk_media.med";
	/**
	 * Asset name that moveDb copies to DBConnecter.getDbPath().
	 */
	public static String cidianName = "cald-new.db";
	WordActionProvider2 mWordActionProvider2;
	private Context ctx;
	/**
	 * Flips the stored mode between 1 and -1, then reapplies it. For example, a stored 1 becomes
	 * -1, so initViewMode takes the night branch.
	 */
	View.OnClickListener mOnClickListenerMode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int curMode = SharePreferencesUtil2.getViewMode(ctx);
			// 1 为日间模式，-1 为夜间模式
			curMode = (1 == curMode) ? -1 : 1;
			SharePreferencesUtil2.putViewMode(ctx, curMode);
			initViewMode();
		}
	};
	/**
	 * Hides the ad container whenever a message arrives. The icon touch listener in iniAd posts it
	 * with a 1000 ms delay, so the banner goes about a second after the touch.
	 */
	Handler bannerAdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			layout_ad.setVisibility(View.GONE);
		}

	};

	/**
	 * ctx must be an Activity, because the view-mode setters cast it. initLayout builds every view
	 * at once and queues the first list load.
	 */
	public MainLayoutManager(Context ctx) {
		super();
		this.ctx = ctx;
		initLayout();
	}

	/**
	 * Setting the text fires mTextWatcher, which searches for the scanned text after 100 ms.
	 */
	public void onQRCodeResult(String result) {
		editSearch.setText(result);
	}

	/** 截图 */
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// The drawing cache has to be enabled and built before getDrawingCache can return a bitmap
		// of the whole decor view.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame gives the status bar height, used as the crop's y
		// offset. For example, a top of 50 on a 1920-pixel-high screen yields a 1870-pixel bitmap
		// starting at row 50.
		int statusBarHeight = frame.top;
		System.out.println(statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		// The drawing cache is destroyed only after the crop has been taken from it.
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * init must run before initViewMode, because the view-mode setters touch the adapter,
	 * explanation panel and content view that init creates. head and viewmode are looked up in
	 * between.
	 */
	private void initLayout() {
		mainLayout = (RelativeLayout) View.inflate(ctx, R.layout.main2, null);
		init();
		mSearchHisActionProvider = new SearchHisActionProvider(ctx);
		head = (RelativeLayout) mainLayout.findViewById(R.id.head);
		viewmode = (ImageView) mainLayout.findViewById(R.id.viewmode);
		initViewMode();
		// Message 1 starts AsyncCidianLoaderTask, which fills the list using searchArg as it
		// stands once the views exist.
		inithandler.sendEmptyMessage(1);
	}

	/**
	 * 根据保存的模式切换日间/夜间显示
	 */
	private void initViewMode() {
		// -1 means night. Any other stored value, including 1, is treated as day.
		if (-1 == SharePreferencesUtil2
				.getViewMode(ctx)) {
			viewmode.setImageResource(R.drawable.night);
			setViewNight();
		} else {
			viewmode.setImageResource(R.drawable.sun);
			setViewSun();
		}
		// The listener is set again on every call, and each set replaces the previous one, so
		// repeated toggles never stack listeners.
		viewmode.setOnClickListener(mOnClickListenerMode);
	}

	/**
	 * 日间模式
	 */
	private void setViewSun() {
		// Colours the header, list adapter, screen, explanation panel, its text view and the
		// content area white. setViewNight applies the night colour to the same views, so a newly
		// themed view must be added to both methods.
		head.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		mCidianListAdapter.setViewMode(1);
		CommonUtil.setScreenDay((Activity) ctx);
		layout_explain.setBackgroundColor(ctx.getResources().getColor(
				R.color.white));
		explain.getTv().setBackgroundColor(
				ctx.getResources().getColor(R.color.white));

		content.setBackgroundColor(ctx.getResources().getColor(R.color.white));
	}

	/**
	 * 夜间模式
	 */
	private void setViewNight() {
		head.setBackgroundColor(ctx.getResources().getColor(R.color.night));
		mCidianListAdapter.setViewMode(-1);
		CommonUtil.setScreenNight((Activity) ctx);
		layout_explain.setBackgroundColor(ctx.getResources().getColor(
				R.color.night));
		explain.getTv().setBackgroundColor(
				ctx.getResources().getColor(R.color.night));
		content.setBackgroundColor(ctx.getResources().getColor(R.color.night));
	}

	/**
	 * 初始化横幅广告
	 */
	private void iniAd() {
		// layout_ad is looked up on the first call and then kept. The banner helper runs on every
		// call, which means every time a word is shown.
		if (null == layout_ad) {
			layout_ad = (LinearLayout) layout_explain
					.findViewById(R.id.layout_ad);
		}
		if (null != layout_ad) {
			AdUtil.initBannerIfKilled(ctx, layout_ad);
		}
		// A touch on the icon schedules hiding the ad after 1000 ms. Returning false passes the
		// event on, so a click still reaches the icon.
		ImageView icon = (ImageView) layout_explain.findViewById(R.id.icon);
		icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bannerAdHandler.sendEmptyMessageDelayed(0, 1000);
				return false;
			}
		});
	}

	/**
	 * The root view for the host to attach, built in the constructor.
	 */
	public View getLayout() {
		return mainLayout;
	}

	/**
	 * 发音，复制，在线例句
	 */
	private void initOpImg() {
		// Sound speaks only once a word has been shown. Until then currentShowWord is null, and
		// the tap only passes the event key to UmengEvent.
		layout_explain.findViewById(R.id.img_sound).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UmengEvent.event(ctx, UmengEvent.main_click_sound);
						if (currentShowWord != null) {
							SpeakUtil.onSpeakWord(MainLayoutManager.this.ctx,
									currentShowWord.keyword);
						}
					}
				});
		layout_explain.findViewById(R.id.copy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UmengEvent.event(ctx, UmengEvent.main_copy);
						try {
							// Decodes the current word's raw data and strips HTML before copying.
							// A failure while decoding, including when no word has been shown yet,
							// is caught silently by the outer catch. A clipboard failure shows its
							// own toast.
							showData = DictionaryDataUtil
									.getString(currentShowWord.data);
							try {
								@SuppressWarnings("deprecation")
								ClipboardManager clipMgr = (ClipboardManager) ctx
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clipMgr.setText(HtmlUtil.filterHtml(showData));
								Toast.makeText(
										ctx,
										"单词解释已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来",
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Toast.makeText(ctx, "系统黏贴板错误，无法复制",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}
					}
				});
		layout_explain.findViewById(R.id.onlinesen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UmengEvent.event(ctx, UmengEvent.main_click_sencence);
						// Opens online sentences for the lower-cased keyword of the row at
						// currentPos in listCidian.
						OnlineSentenseActivity.launche(ctx,
								listCidian.get(currentPos).keyword
										.toLowerCase());
					}

				});
	}

	/**
	 * Builds both screens. The ScrollLayout from main2 holds the list screen, and layout_explain
	 * is inflated separately and added after it, so screen 0 is the list and screen 1 the
	 * explanation.
	 */
	private void init() {
		scLayout = (ScrollLayout) mainLayout
				.findViewById(R.id.layoutContentMain);
		// Swiping is off, so screens change only through snapToScreen in showWord, the back button
		// and the load task.
		scLayout.setScrollAble(false);
		layout_explain = (RelativeLayout) View.inflate(ctx,
				R.layout.layout_explain, null);
		layout_promote_news = (LinearLayout) layout_explain
				.findViewById(R.id.layout_promote_news);
		layout_online_sencense = (LinearLayout) layout_explain
				.findViewById(R.id.layout_online_sencense);
		mWordNewsPromoteLayoutManager = new WordNewsPromoteLayoutManager(ctx,
				layout_promote_news);
		mOnlineSencenseLayoutManager = new OnlineSencenseLayoutManager(ctx,
				layout_online_sencense);
		content = layout_explain.findViewById(R.id.content);
		picture = (ImageView) layout_explain.findViewById(R.id.picture);
		// 添加 发音，复制，在线例句等手动点击按钮
		initOpImg();
		iniBnner();
		initxt_showall();
		TextSelectView ts = (TextSelectView) layout_explain
				.findViewById(R.id.explain);
		ts.setOnMenusSelectListener(mOnMenusSelectListener);
		// 左侧压面上的控件
		volumnBtn = (ImageView) layout_explain.findViewById(R.id.volumn);
		volumnBtn.setOnClickListener(mOnClickListener);
		select = (ImageView) layout_explain.findViewById(R.id.select);
		select.setOnClickListener(mOnClickListener);
		save = (ImageView) layout_explain.findViewById(R.id.save);
		save.setOnClickListener(mOnClickListener);

		wordNote = (ImageView) layout_explain.findViewById(R.id.wordnote);
		wordNote.setOnClickListener(mOnClickListener);

		// explain must exist before any show or view-mode call. mClickableSpan is passed in so
		// that a tap on the span speaks the current word.
		explain = new TextViewPaiban(ts, ctx, mClickableSpan);
		scLayout.addView(layout_explain);
		searchBtn = (Button) mainLayout.findViewById(R.id.search);
		searchBtn.setOnClickListener(mOnClickListener);

		// The title text comes from application-wide account data.
		dicName = BaseApplication.mAppAccountData.appName;

		back = (Button) layout_explain.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title = (TextView) mainLayout.findViewById(R.id.title);
		title.setText(dicName);
		btnClear = (Button) mainLayout.findViewById(R.id.clear);
		btnClear.setOnClickListener(mOnClickListener);
		listViewIndex = (ListView) mainLayout.findViewById(R.id.list_index);
		listViewIndex.setOnItemClickListener(mItemClickListener);
		listViewIndex.setOnScrollListener(this);
		mCidianListAdapter = new CidianListAdapter(ctx);
		listViewIndex.setAdapter(mCidianListAdapter);
		editSearch = (AutoCompleteTextView) mainLayout
				.findViewById(R.id.search_content);
		// A threshold of 1 lets suggestions appear after a single typed character.
		editSearch.setThreshold(1);
		editSearch.addTextChangedListener(mTextWatcher);
		if (null != searchArg) {
			editSearch.setText(searchArg);
		}
		layoutMainLeft = (RelativeLayout) mainLayout
				.findViewById(R.id.main_left);
		TextView onlinesearch = (TextView) mainLayout
				.findViewById(R.id.onlinesearch);
		onlinesearch.setOnClickListener(mOnClickListener);

		mainLayout.findViewById(R.id.qrcode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UmengEvent.event(ctx, UmengEvent.main_qrcode);
						DetectMainActivity.launche(ctx);
					}
				});
	}

	/**
	 * 显示全部释义的按钮
	 */
	private void initxt_showall() {
		// Posts message 11, which opens the full entry for the row at currentPos.
		layout_explain.findViewById(R.id.moredata).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UmengEvent.event(ctx, UmengEvent.main_click_showAll);
						handler.sendEmptyMessage(11);
					}
				});
	}

	/**
	 * copy the dictionary database from assets to the database path
	 */
	private void moveDb() {
		// Copies the asset on a new thread in 8 KB chunks, then posts message 1 so the list loads
		// from the copied file. On an IOException the partly written file at the path is deleted.
		new Thread() {
			public void run() {
				// Gives the worker thread a looper, which code creating a Handler or Toast on this
				// thread needs.
				Looper.prepare();
				try {
					InputStream inputStream = ctx.getAssets().open(cidianName);
					String dbPath = DBConnecter.getDbPath();
					File outFile = new File(dbPath);
					outFile.createNewFile();
					FileOutputStream outputStream = new FileOutputStream(
							outFile);
					byte buffer[] = new byte[8 * 1024];
					while (true) {
						int n = inputStream.read(buffer);
						// read returns -1 at end of stream, and 0 is treated as the end as well.
						if (n <= 0)
							break;
						outputStream.write(buffer, 0, n);
						outputStream.flush();
					}
					outputStream.close();
					inputStream.close();
					inithandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					new File(DBConnecter.getDbPath()).delete();
				}

			};
		}.start();
	}

	/**
	 * Dismisses the dialog only while it is showing and then drops the reference, so a second call
	 * does nothing.
	 */
	public void dismissDlProgressBar() {
		if (downloadbar != null && downloadbar.isShowing()) {
			downloadbar.dismiss();
			downloadbar = null;
		}
	}

	ProgressDialog downloadbar;

	/**
	 * Handles paged rows (0), list reloads from startup and clearing (1), and the download
	 * outcome, where 2 dismisses the dialog with a success notice and 3 with a failure toast.
	 */
	private Handler inithandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 加载更多
				// morePage is filled by the paging thread before it sends message 0, with arg1 the row
				// count and obj the search it was loaded after. A null page, a page already
				// appended or one of an earlier search only refreshes the adapter.
				if (morePage != null && msg.arg1 == listCidian.size()
						&& TextUtils.equals((String) msg.obj, searchArg))
					listCidian.addAll(morePage);
				mCidianListAdapter.updateData(listCidian);
				break;
			case 1:
				// A new task is created for each message, because an AsyncTask instance can be
				// executed only once.
				AsyncCidianLoaderTask task = new AsyncCidianLoaderTask();
				task.execute();
				break;
			case 2:
				dismissDlProgressBar();
				// The confirm button's handler is empty, so pressing it only closes the dialog.
				new AlertDialog.Builder(ctx)
						.setTitle("温馨提示:")
						.setMessage("恭喜，词库下载成功！！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			case 3:
				dismissDlProgressBar();
				Toast.makeText(ctx, "单词库下载失败,请检查网络是否连通。。", Toast.LENGTH_LONG)
						.show();

				break;
			}
		}

	};

	// 数据
	private String showData;
	// 当前显示的
	List<CidianItem> listCidian = new ArrayList<CidianItem>();
	/**
	 * Built from the chosen row's keyword and keyvalue plus data fetched by id. It stays null
	 * until the first word is shown, and sound, copy, save and the span click all read it.
	 */
	CidianItem currentShowWord = null;
	/**
	 * Written by the paging thread and read on inithandler's thread. Each new page replaces the
	 * previous one.
	 */
	List<CidianItem> morePage;
	List searchResult;

	/**
	 * listView 的点击事件
	 * 
	 */

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showItem(position);
		}
	};

	/**
	 * Records the position and refreshes linecount from SpeakUtil before rendering, so the
	 * explanation uses the current value.
	 */
	private void showItem(int position) {
		currentPos = position;
		linecount=SpeakUtil.linecount;
		showPartData(currentPos);
		// The auto-add runs after showPartData, so the save reads the currentShowWord just built
		// for this row.
		addToDictionaryBook();
		handler.sendEmptyMessage(12);
	}

	/**
	 * 如果选择自动添加到单词簿，就在这里自动加入单词簿
	 */
	private void addToDictionaryBook() {
		// Posts message 9, the same path the save button takes, only when the stored auto-add
		// preference is true.
		if (true == SharePreferencesUtil2
				.getDANCIBEN_AUTOADD(ctx)) {
			handler.obtainMessage(9).sendToTarget();
		}
	}

	/**
	 * Hides the keyboard and leaves selection mode first. With an empty list it stops there, and
	 * the previous word stays on screen.
	 */
	private void showWord(int pos) {
		InputMethodManager imm = (InputMethodManager) editSearch.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

		resetSelectState();
		if (listCidian == null || listCidian.size() == 0)
			return;
		// A fresh item is built instead of reusing the list row, and its data is fetched from the
		// database by the row's id.
		currentShowWord = new CidianItem();
		currentShowWord.keyword = listCidian.get(pos).keyword;
		currentShowWord.keyvalue = listCidian.get(pos).keyvalue;
		currentShowWord.data = DBConnecter.getCidianDataById(currentDic,
				listCidian.get(pos).id);
		try {

			// Dictionaries 1, 2 and 10 to 15 are decoded with the platform default charset, and
			// all others as gb2312. For dictionary 6, each '?' produced by that decoding is then
			// replaced with a bullet.
			if (currentDic == 1
					|| currentDic == 15
					|| currentDic == 2
					|| currentDic == 10
					|| currentDic == 11
					|| currentDic == 12
					|| currentDic == 13
					|| currentDic == 14) {
				showData = new String(currentShowWord.data);
			} else {
				showData = new String(currentShowWord.data, "gb2312");

				if (currentDic == 6) {
					showData = showData.replaceAll("\\?", "•");
				}
			}

			// The adapter highlights pos before the text is rendered.
			mCidianListAdapter.updataSelectedPos(pos);
			explain.setData(showData, currentDic, playingState, true,
					this.linecount);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		explain.getTv().dismissPopupWindow();
		explain.getTv().scrollBy(0, 0);
		// Only when the list screen is showing does it snap to the explanation screen and reset
		// the text scroll to the top. If the explanation is already showing, the earlier scroll
		// position is kept.
		if (scLayout.getCurScreen() == 0) {
			scLayout.snapToScreen(1);
			explain.getTv().dismissPopupWindow();
			explain.getTv().scrollTo(0, 0);
		}

		// 加载图片
		DictonaryPictureUtil.showPicture(ctx, currentShowWord.keyword, picture);
		iniAd();
		mOnlineSencenseLayoutManager.loadData(currentShowWord.keyword);
		if (AppParamsUtil.getReleaseFlag(ctx)) {
			mWordNewsPromoteLayoutManager.loadData(currentShowWord.keyword);
		}

	}

	/**
	 * Row taps, message 3 and the end of playback all render through here.
	 */
	private void showPartData(int pos) {
		showWord(pos);
	}

	/**
	 * Opens TestLoadAllActivity with the database id of the row at pos.
	 */
	private void showAllData(int pos) {
		TestLoadAllActivity.launch(ctx, listCidian.get(pos).id);
	}

	/**
	 * 过滤listView的数据
	 * 
	 * @param str
	 */
	private void filterListData(String str) {
		// Keeps the listSearch entries whose keyword starts with str, case-sensitively. For
		// example, "ab" keeps "able" and "abc" but not "Able".
		List list = new ArrayList();
		for (int i = 0; i < listSearch.size(); i++) {
			if (listSearch.get(i).keyword.startsWith(str)) {
				list.add(listSearch.get(i));
			}
		}
		listCidian.clear();
		listCidian.addAll(list);
		// Resetting to 0 shows the first match. With no matches, showWord returns at its
		// empty-list check.
		currentPos = 0;
		mCidianListAdapter.notifyDataSetChanged();
		showPartData(currentPos);
	}

	/**
	 * Forces selection mode off and resets the select icon and the text view's copy state
	 * together, so that handler case 8 toggles from a known state.
	 */
	private void resetSelectState() {
		isSlectedMode = false;
		explain.getTv().dismissPopupWindow();
		select.setImageResource(R.drawable.smy_select);
		explain.getTv().setCopyState(isSlectedMode);
	}

	/**
	 * Scroll state changes are ignored, and paging is driven from onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging starts when the last row is visible and more than 10 rows are loaded. For
		// example, with 30 rows and rows 20 to 29 visible, 20 + 10 >= 30 holds.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)
				&& listCidian.size() > 10) {

			// Only one paging thread runs at a time, and scroll callbacks are ignored while it is
			// alive.
			if (mThread == null || (!mThread.isAlive())) {
				// The offset and query are captured on this thread. For example, with 30 rows, 20
				// rows are requested from offset 30.
				final int from = listCidian.size();
				final String arg = searchArg;
				mThread = new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						morePage = DBConnecter.loadCidianData(currentDic,
								MainLayoutManager.this.ctx, 20,
								from, arg);
						inithandler.obtainMessage(0, from, 0, arg).sendToTarget();
					}
				};
				mThread.start();
			}
		}
	}

	@SuppressWarnings("null")
	private void dismissProgressBar() {

	}

	/**
	 * Only afterTextChanged acts. It cancels any pending search and reposts it 100 ms later, so
	 * fast typing runs just one search for the final text.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null != delayRun) {
				searchHandler.removeCallbacks(delayRun);
			}
			searchHandler.postDelayed(delayRun, 100);
		}
	};

	private Handler searchHandler = new Handler();
	/**
	 * Empty or whitespace-only text triggers nothing, so clearing the box does not search.
	 * onSearch reads and validates the text again itself.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			Editable tempEditText = editSearch.getText();
			if (null != tempEditText && null != tempEditText.toString()
					&& !tempEditText.toString().trim().equals("")) {
				onSearch();
			}
		}
	};

	/**
	 * 加载更多数据的task
	 * 
	 */
	private Thread mThread;

	/**
	 * 按搜索词加载词条列表的task
	 * 
	 */

	class AsyncCidianLoaderTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Results go into the shared field searchResult and are read back in onPostExecute. 2
				// means rows were found, 3 none, and -1 an exception; 3 and -1 leave the list as
				// it was.
				searchResult = DBConnecter.loadCidianData(currentDic,
						MainLayoutManager.this.ctx, 30, 1, searchArg);

				// A null or empty result counts as none found.
				if (searchResult != null && searchResult.size() > 0) {
					return 2;
				} else {
					return 3;
				}
			} catch (Exception e) {
				return -1;
			}
		}

		/**
		 * Case 2 replaces listCidian with the new rows, moves back to the list screen if the
		 * explanation is showing, and scrolls to the first row.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 2:
				dismissProgressBar();
				if (searchResult != null && searchResult.size() > 0) {
					listCidian.clear();
					listCidian.addAll(searchResult);
					mCidianListAdapter.updateData(listCidian);
					if (scLayout.getCurScreen() != 0) {
						scLayout.snapToScreen(0);
					}
					listViewIndex.smoothScrollToPosition(0);

				}
				break;
			case 3:
				dismissProgressBar();
				break;
			}
		}
	}

	/**
	 * Index into listCidian of the row being shown. onSearch and filterListData reset it to 0.
	 */
	int currentPos = 0;

	boolean isSlectedMode = false;

	/**
	 * Dispatches button and playback actions by message number: 3 playback stopped, 4 reload, 5
	 * clear, 7 text size, 8 selection mode, 9 save, 10 and 11 entry actions, 13 save notice.
	 * Numbers without a case are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:// 停止播放 OK
				playingState = 0;
				showPartData(currentPos);
				break;
			case 4:// 重新加载词条列表
				AsyncCidianLoaderTask task = new AsyncCidianLoaderTask();
				task.execute();
				break;
			case 5: // 清空搜索框中内容 OK
				// Clears only when there is text. It empties searchArg and reloads through message
				// 1, and the watcher's delayed search skips the blank box.
				if (null != editSearch.getText()
						&& editSearch.getText().toString().length() > 0) {
					editSearch.setText("");
					searchArg = "";
					inithandler.sendEmptyMessage(1);
				}
				break;
			case 8:
				// The text view's copy state and isSlectedMode flip together, and resetSelectState
				// turns both off, which keeps them in step.
				explain.getTv().setCopyState(!explain.getTv().getCopyState());
				if (!explain.getTv().getCopyState()) {
					explain.getTv().dismissPopupWindow();
				}
				isSlectedMode = !isSlectedMode;
				if (isSlectedMode) {
					Toast.makeText(ctx, "进入选词模式", Toast.LENGTH_SHORT).show();
					select.setImageResource(R.drawable.myselect_on);
				} else {
					select.setImageResource(R.drawable.myselect);
				}

				break;
			case 7:// 切换字号
				// Text size cycles 0 to 1 to 2 and back to 0. A size outside 0 to 2 is left
				// unchanged.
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
			case 9:// 生词簿
				try {
					onSaveWord();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 10:// 去词条
				onQuCi();
				break;
			case 11:
				showAllData(currentPos);
				break;
			case 13:// 单词保存成功
				Toast.makeText(ctx, "单词保存成功", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Passed to explain.setData. It is reset to 0 when playback completes or message 3 arrives.
	 */
	int playingState = 0;

	private String dicName = "";

	/**
	 * Resets playingState and redraws the current word, so the renderer sees the stopped state.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playingState = 0;
			showPartData(currentPos);

		}
	};

	/**
	 * 生词簿点击事件
	 * 
	 * @throws UnsupportedEncodingException
	 * 
	 */
	private void onSaveWord() throws UnsupportedEncodingException {
		// Checks and inserts on a worker thread, then posts 13 when the word was added or 14 when
		// it was already there. Nothing happens while no word is shown.
		new Thread() {
			public void run() {
				// 包含了的话，就在这里直接先判断单词是不是已经被加入了生词簿，不需要做其他的事情

				if (mWordActionProvider2 == null)
					mWordActionProvider2 = new WordActionProvider2(ctx);
				if (currentShowWord != null) {
					String word = currentShowWord.keyword;
					// An existing keyword is not inserted again. The record stores the keyword,
					// keyvalue, raw data and the dictionary number as text.
					if (!mWordActionProvider2.isWordExists(word)) {
						mWordActionProvider2.insertToRecordeTable(word,
								currentShowWord.keyvalue, currentShowWord.data,
								"" + currentDic);
						handler.obtainMessage(13).sendToTarget();
					} else {
						handler.obtainMessage(14).sendToTarget();
					}
				}

			};
		}.start();

	}

	/**
	 * 左侧压面上的点击事件
	 * 
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// A single listener serves the panel and header buttons, branching on the view id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				explain.getTv().dismissPopupWindow();
				// Returns to the list screen after closing any selection popup.
				scLayout.snapToScreen(0);

				break;
			case R.id.search:// 搜索
				onSearch();
				break;
			case R.id.clear:
				handler.obtainMessage(5).sendToTarget();
				break;
			case R.id.onlinesearch:
				// Appends the typed text to urlYIsou and opens the result in CloudSearchActivity.
				String word = editSearch.getEditableText().toString();
				String url ;
				if(word==null){
					url=urlYIsou + "what";
				}
				else{
					url=urlYIsou + word;
				}
				CloudSearchActivity.launche(ctx, url);
				break;
			case R.id.volumn:
				UmengEvent.event(ctx, UmengEvent.main_voice_setting);
				onVolumnSetting();
				break;
			case R.id.select:
				UmengEvent.event(ctx, UmengEvent.main_select_word);
				handler.obtainMessage(8).sendToTarget();
				break;
			case R.id.texttype:
				handler.obtainMessage(7).sendToTarget();
				break;
			case R.id.save:
				UmengEvent.event(ctx, UmengEvent.main_add_to_dcb);
				handler.obtainMessage(9).sendToTarget();
				break;
			case R.id.wordnote:
				UmengEvent.event(ctx, UmengEvent.main_goto_dcb);

				// Opens the word-book activity with an explicit intent.
				Intent intent = new Intent();
				intent.setClass(ctx, WordNoteActivity.class);
				ctx.startActivity(intent);

				break;

			}
		}

	};

	/**
	 * Base address ending in the q parameter, to which the query is appended directly.
	 */
	String urlYIsou = "http://ad2.easou.com:8080/j10ad/ea2.jsp?channel=11&wver=t&cid=YOUR_CHANNEL_ID&q=";

	/**
	 * 调节音量 弹出对话框，里面有seekbar及其对应的标题，并有两个按钮，一个是取消，一个是确定
	 * 
	 */
	int mediaVolumnValue = 0;

	/**
	 * Shows a dialog with a seek bar running from 0 to the system media maximum, starting at the
	 * current volume. The value is taken when the finger lifts and applied only on confirm, so
	 * cancel leaves the volume unchanged.
	 */
	private void onVolumnSetting() {

		final AlertDialog dlg = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.layout_volumnsetting, null);

		((TextView) view.findViewById(R.id.title)).setText("发音音量设置");
		SeekBar volumnseeting = (SeekBar) view.findViewById(R.id.volumnsettins);

		int maxVolumn = SystemMediaVolumnUtil.getSystemMediaMaxVolumn(ctx);
		int currentVolmn = SystemMediaVolumnUtil.getSystemMediaVolume(ctx);
		// Seeding with the current volume means that confirming without dragging reapplies the
		// same level.
		mediaVolumnValue = currentVolmn;

		volumnseeting.setMax(maxVolumn);
		volumnseeting.setProgress(currentVolmn);

		volumnseeting
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						mediaVolumnValue = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		Button confirmBtn = (Button) view.findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemMediaVolumnUtil.setSystemMediaVolumn(ctx,
						mediaVolumnValue);
				Toast.makeText(ctx, "设置成功", Toast.LENGTH_SHORT).show();
				dlg.cancel();
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		dlg.show();
		// The custom view is set after show, once the dialog window exists. This replaces the
		// dialog's own content with the inflated layout.
		dlg.getWindow().setContentView(view);
	}

	/**
	 * 去词条
	 */
	private void onQuCi() {
	}

	/**
	 * 搜索
	 */
	private void onSearch() {
		// Clears the highlight, validates the input, stores the query and starts a new load task.
		// Any exception in these steps is swallowed.
		try {
			if (null == mCidianListAdapter) {
				return;
			}
			this.currentPos = 0;
			mCidianListAdapter.updataSelectedPos(-1);
			if (null == editSearch)
				editSearch = (AutoCompleteTextView) mainLayout
						.findViewById(R.id.search_content);
			String strSearch = editSearch.getEditableText().toString();

			if (null == strSearch || strSearch.trim().equals("")) {
				Toast.makeText(ctx, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}

			// Input containing ' or % is refused with a toast before it reaches the query.
			if (strSearch.contains("'") || strSearch.contains("%")) {
				Toast.makeText(ctx, "请不要输入' 或者 % 这种特殊字符",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// For example, "  Apple " becomes "apple".
			searchArg = strSearch.trim().toLowerCase();
			{
				// 加载数据库搜索目标数据源
				AsyncCidianLoaderTask task = new AsyncCidianLoaderTask();
				task.execute();
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Copy of SpeakUtil.linecount, refreshed in showItem before each render and passed to
	 * explain.setData.
	 */
	private int linecount = SpeakUtil.linecount;

	/**
	 * 选词弹出菜单的事件响应器
	 * 
	 */
	TextPopupWindow.OnMenusSelectListener mOnMenusSelectListener = new TextPopupWindow.OnMenusSelectListener() {

		// Each menu action reads the selection whichever way it was dragged, using the smaller
		// index as the start. For example, start 12 and end 5 reads characters 5 to 11.
		@Override
		public void btnfirstClicked() {
			// 播放发音
			explain.getTv().dismissPopupWindow();
			String ret = null;
			if (explain.getTv().getSelectionEnd() > explain.getTv()
					.getSelectionStart()) {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionStart(),
								explain.getTv().getSelectionEnd()).toString();
			} else {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionEnd(),
								explain.getTv().getSelectionStart()).toString();
			}
			// Only pop layout type 0 speaks, and it uses the text before the first space, so "take
			// off" speaks "take". Other types show a notice.
			if (explain.getTv().getPopLayoutType() == 0) {
				if (ret.trim().contains(" ")) {
					ret = ret.split(" ")[0].trim();
				}
				// 加工完了进行播放

				SpeakUtil.onSpeakWord(ctx, ret);
			} else {
				Toast.makeText(ctx, "功能开发中", Toast.LENGTH_SHORT).show();
			}
		}

		// Reads the selection the same way, then cuts at the first space and the first line break
		// before opening WordDetailActivity. For example, "run\nfast" opens "run".
		@Override
		public void btnsecondClicked() {
			explain.getTv().dismissPopupWindow();
			String ret = null;
			if (explain.getTv().getSelectionEnd() > explain.getTv()
					.getSelectionStart()) {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionStart(),
								explain.getTv().getSelectionEnd()).toString();
			} else {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionEnd(),
								explain.getTv().getSelectionStart()).toString();
			}
			if (explain.getTv().getPopLayoutType() == 0) {
				if (ret.trim().contains(" ")) {
					ret = ret.split(" ")[0].trim();
				}
				if (ret.trim().contains("\n")) {
					ret = ret.split("\n")[0].trim();
				}
				WordDetailActivity.launche(ctx, ret);
			} else {
				Toast.makeText(ctx, "功能开发中", Toast.LENGTH_SHORT).show();
			}
		}

		// Copies the raw selection to the clipboard without trimming or splitting it.
		@Override
		public void btnthridClicked() {
			explain.getTv().dismissPopupWindow();
			String ret = null;
			if (explain.getTv().getSelectionEnd() > explain.getTv()
					.getSelectionStart()) {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionStart(),
								explain.getTv().getSelectionEnd()).toString();
			} else {
				ret = explain.getTv().getEditableText()
						.subSequence(explain.getTv().getSelectionEnd(),
								explain.getTv().getSelectionStart()).toString();
			}
			@SuppressWarnings("deprecation")
			ClipboardManager clipBoardManager = (ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipBoardManager.setText(ret);
			Toast.makeText(ctx, "选词已经复制到系统黏贴板中", Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * 点击 播放按键
	 */

	ClickableSpan mClickableSpan = new ClickableSpan() {

		// Speaks the keyword of the word currently shown, which showWord sets before the span's
		// text is rendered.
		@Override
		public void onClick(View widget) {
			SpeakUtil.onSpeakWord(ctx, currentShowWord.keyword);
		}
	};

	private void iniBnner() {

	}

}
