/*
 * Hosts the app's main screen inside a left-side drawer menu. Each menu entry either opens another
 * activity or swaps this activity's content view to a layout manager that is built the first time
 * it is needed. onCreate wires up the menu and starts analytics and crash reporting. Depending on
 * the release flag, it then either hides the news and ad entries or shows them and starts
 * background services and ad loading. Meanwhile, after checking storage permission, a worker
 * thread copies the bundled dictionary and media databases out of the assets; when that check
 * ends, a main-thread handler clicks the search entry so the word-lookup screen opens.
 */
package com.jaldezo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.locker.service.LockerService;
import com.locker.service.TraceService;
import com.locker.task.ExecuteTaskManager;
import com.sun.config.TTAdManagerHolder;
import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.BBCNewsLayoutManager;
import com.sun.layoutmanager.ChinaDailyNewsLayoutManager;
import com.sun.layoutmanager.CiBaNewsLayoutManager;
import com.sun.layoutmanager.EnglishDailyLayout;
import com.sun.layoutmanager.KillAdLayoutManager;
import com.sun.layoutmanager.MainLayoutManager;
import com.sun.layoutmanager.SettingLayoutManager;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.ShareSdkUtil;
import com.sun.util.UmengEvent;
import com.tencent.bugly.Bugly;
import com.tool.GoogleTTSUtil;
import com.tool.RewardManager;
import com.tool.SplashAd;
import com.tool.VideoRewardManager;
import com.tool.YSSMUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.jaldezo.activity.applicatiopn.BaseApplication;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import ocrreader.DetectMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message code posted to initCidianHandler when the database copy check ends, whether the copy
	 * was done, skipped or failed.
	 */
	public static final int CidianFileCheckedComplete = 0;

	private MenuDrawer mMenuDrawer;
	/**
	 * Read from the saved bundle in onCreate and written back in onSaveInstanceState.
	 */
	private int mActiveViewId;

	/**
	 * Bundle keys for the drawer state and the active view id; the save and restore paths must use
	 * the same keys.
	 */
	private static final String STATE_MENUDRAWER = "com.jaldezo.yinghan.DetectMainActivity.menuDrawer";
	private static final String STATE_ACTIVE_VIEW_ID = "com.jaldezo.yinghan.DetectMainActivity.activeViewId";

	public static void launche(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Layout managers for the screens shown inside this activity; onClick builds each one on its
	 * first click and then reuses the same object on later clicks.
	 */
	MainLayoutManager mLayoutManager;
	KillAdLayoutManager killAdLayoutManager;
	EnglishDailyLayout mEnglishDailyLayout;
	SettingLayoutManager mSettingLayoutManager;
	BBCNewsLayoutManager mBBCNewsLayoutManager;
	CiBaNewsLayoutManager mCiBaNewsLayoutManager;
	ChinaDailyNewsLayoutManager videoNewsLayoutManager;

	/**
	 * Worker thread that copies the databases; moveDb checks it so that a call made while a copy
	 * is still running does nothing.
	 */
	Thread thread;

	/**
	 * Shimmer container, looked up and started only once because onCreate checks it for null
	 * first.
	 */
	ShimmerFrameLayout container;
	// 查词
	TextView search;
	// 在线句库
	TextView onlinefolder;
	// 单词本
	TextView wordnote;
	// 我的词典
	TextView cidianlist;
	// 在线服务
	TextView searchservice;
	// 设置
	TextView setting;
	// 每日英文
	TextView everyday;
	// 中国日报
	TextView china_daily_news;

	/**
	 * Entry for the ad-removal screen; both release-flag branches in onCreate hide it.
	 */
	TextView layout_kill_ad;
	// bbc英语频道
	TextView bbc_channel;

	/**
	 * Entry that opens the web ad page; it has its own click listener instead of onClick, so it
	 * never goes through resetBtnState.
	 */
	TextView every_ad;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Built on the main thread with the no-argument constructor, so it is bound to the main
	 * looper; the copy thread posts here so that clickSearchButton and its view changes run on the
	 * UI thread.
	 */
	Handler initCidianHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CidianFileCheckedComplete) {
				clickSearchButton();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the active view id is read here; the drawer's own state is restored later, in
		// onRestoreInstanceState.
		if (savedInstanceState != null) {
			mActiveViewId = savedInstanceState
					.getInt(STATE_ACTIVE_VIEW_ID);
		}
		// drag mode 1
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setMenuView(R.layout.menu_scrollview);

		TextView txtTitle = (TextView) findViewById(R.id.title);
		// The title comes from the application's account data, which must already be loaded when
		// this activity is created.
		txtTitle.setText(BaseApplication.mAppAccountData.appName);

		// Container that mLoadSplashHandler later passes to SplashAd.showSplash.
		mSplashContainer = (FrameLayout) findViewById(R.id.frame);

		layout_kill_ad = (TextView) this.findViewById(R.id.layout_kill_ad);
		layout_kill_ad.setOnClickListener(this);

		bbc_channel = (TextView) this.findViewById(R.id.bbc_channel);
		bbc_channel.setOnClickListener(this);

		search = (TextView) this.findViewById(R.id.search);
		search.setOnClickListener(this);

		onlinefolder = (TextView) this.findViewById(R.id.onlinefolder);
		onlinefolder.setOnClickListener(this);

		wordnote = (TextView) this.findViewById(R.id.wordnote);
		wordnote.setOnClickListener(this);

		cidianlist = (TextView) this.findViewById(R.id.cidianlist);
		cidianlist.setOnClickListener(this);

		setting = (TextView) this.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		china_daily_news = (TextView) this.findViewById(R.id.china_daily_news);
		china_daily_news.setOnClickListener(this);

		everyday = (TextView) this.findViewById(R.id.everyday);
		everyday.setOnClickListener(this);

		searchservice = (TextView) this.findViewById(R.id.searchservice);
		searchservice.setOnClickListener(this);

		every_ad = (TextView) findViewById(R.id.every_ad);
		every_ad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengEvent.event(MainActivity.this, UmengEvent.menu_red);
				WebViewAdActivity.launch(MainActivity.this);
			}
		});

		// The drawer starts open, so the menu shows first; the search screen replaces the content
		// once the database check posts its message.
		mMenuDrawer.openMenu();

		everyday.setVisibility(View.VISIBLE);

		// On API 23 and up this may show a dialog or request permissions; if storage is already
		// granted it calls checkCidianDb, which moveDb skips while an earlier copy thread is still
		// alive.
		checkSdcardPermission();

		if (container == null) {
			container = (ShimmerFrameLayout) this
					.findViewById(R.id.shimmer_view_container);
			container.startShimmerAnimation();
		}
		final ImageView icon = (ImageView) this.findViewById(R.id.appicon);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewAdActivity.launch(MainActivity.this);
			}
		});

		// Analytics and crash reporting start here with IDs from the account data; onPause and
		// onResume report to the same analytics agent.
		UMConfigure.init(this, BaseApplication.mAppAccountData.umengID,
				BaseApplication.mAppAccountData.umengChannel, UMConfigure.DEVICE_TYPE_PHONE,
				null);

		Bugly.init(getApplicationContext(), BaseApplication.mAppAccountData.buglyID, false);

		AppParamsUtil.checkUpdate(this);

		// With the release flag off, the news entries, the web ad entry and the icon are hidden
		// and no services or ads start. With it on, services start, ads preload and those entries
		// show. The ad-removal entry and the icon are hidden in both cases.
		if (!AppParamsUtil.getReleaseFlag(this)) {
			layout_kill_ad.setVisibility(View.GONE);
			hideBbcChinaDaily();
			icon.setVisibility(View.GONE);
			every_ad.setVisibility(View.GONE);
		} else {
			layout_kill_ad.setVisibility(View.GONE);
			TTAdManagerHolder.get().requestPermissionIfNecessary(this);
			initService();
			if (AppParamsUtil.isShowMainCp(this)) {
				AdUtil.loadInteractionAdImediatly(this);
			}
			AdUtil.loadFullScreenAd(this);
			icon.setVisibility(View.GONE);
			showBbcChinaDaily();
			VideoRewardManager.getInstance(this).loadVideo();
			every_ad.setVisibility(View.VISIBLE);
		}

		// Runs without waiting for the permission result; onRequestPermissionsResult calls it
		// again after a grant.
		checkCidianDb();

		// The returned instance is discarded; the call creates the singleton with this activity.
		RewardManager.getInstance(this);

		YSSMUtil.checkYSSMAccepted(this);

	}

	/**
	 * Both news entries are always shown or hidden together by the release-flag branches in
	 * onCreate.
	 */
	private void showBbcChinaDaily() {
		china_daily_news.setVisibility(View.VISIBLE);
		bbc_channel.setVisibility(View.VISIBLE);
	}

	private void hideBbcChinaDaily() {
		china_daily_news.setVisibility(View.GONE);
		bbc_channel.setVisibility(View.GONE);
	}

	/*
	 * 初始化service，开启不死service
	 */
	private void initService() {
		// Starts the locker service and the task manager, then sets up the daemon helper with
		// TraceService. Its stop flag is cleared before startServiceMayBind, so the started
		// service reads it as false.
		LockerService.startService(this);
		ExecuteTaskManager.getInstance().init();

		DaemonEnv.initialize(this, TraceService.class,
				360000);
		TraceService.sShouldStopService = false;
		DaemonEnv.startServiceMayBind(TraceService.class);
	}

	/**
	 * Makes sure the database directory exists, then starts the copy. Any exception is swallowed,
	 * so the activity continues even if the directory cannot be made; mkdir creates only the last
	 * path segment.
	 */
	public void checkCidianDb() {
		try {
			File baseDir = new File(DBConnecter.DB_BASE_PATH);
			if (!baseDir.exists() || !baseDir.isDirectory()) {
				baseDir.mkdir();
			}
			moveDb();
		} catch (Exception e) {
		}
	}

	private void moveDb() {
		// A copy already in progress is left to finish, and its message will still arrive.
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread() {
			public void run() {
				Looper.prepare();
				// Step one copies the dictionary asset to DBConnecter.getDbPath() only when that
				// file is missing; an existing file is never checked or replaced.
				try (InputStream ins = getAssets()
						.open(MainLayoutManager.cidianName)) {
					String filePath = DBConnecter.getDbPath();
					File dbFile = new File(filePath);
					if (!dbFile.exists()) {
						dbFile.createNewFile();
						try (FileOutputStream ous = new FileOutputStream(dbFile)) {
							byte[] by = new byte[1024 * 8];
							int len = -1;
							// Copies in chunks of 1024 * 8 = 8192 bytes until read returns -1,
							// flushing after each chunk.
							while ((len = ins.read(by)) > 0) {
								ous.write(by, 0, len);
								ous.flush();
							}
						} catch (IOException e) {
							// A failed write deletes the half-written file, so the next launch
							// finds it missing and copies again. The exception is then rethrown to
							// the outer catch, which only logs it.
							dbFile.delete();
							throw e;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Step two handles the media file. An existing file of 2.8 * 1024 * 1024 =
				// 2936012.8 bytes or more counts as complete, and the handler is told at once. A
				// smaller one is deleted and copied again from the asset.
				try {
					String filePath = DBConnecter.YINGHAN_MEDIA_PATH;
					File dbFile = new File(filePath);
					if (dbFile.exists()) {
						if (dbFile.length() < 2.8 * 1024 * 1024) {
							dbFile.delete();
							dbFile.createNewFile();
						} else {
							initCidianHandler
									.sendEmptyMessage(CidianFileCheckedComplete);
							return;
						}
					} else {
						// If creating the file fails, the base directory is created with all its
						// parents and creation is tried once more; a second failure lands in the
						// IOException catch below.
						try {
							dbFile.createNewFile();
						} catch (Exception e) {
							File dirFile = new File(DBConnecter.DB_BASE_PATH);
							if (!dirFile.isDirectory()) {
								dirFile.mkdirs();
							}
							dbFile.createNewFile();
						}
					}
					InputStream ins = getAssets().open(
							MainLayoutManager.MediaName);
					FileOutputStream ous = new FileOutputStream(dbFile);
					int len = -1;
					byte[] by = new byte[1024 * 8];
					while ((len = ins.read(by)) > 0) {
						ous.write(by, 0, len);
					}
					ous.flush();
					ous.close();
					ins.close();
					// Both the success path and the IOException path post
					// CidianFileCheckedComplete, so the search screen opens even when the copy
					// fails.
					initCidianHandler
							.sendEmptyMessage(CidianFileCheckedComplete);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy deletes the media file, so the next run starts from a missing
					// file rather than a partial one.
					new File(DBConnecter.YINGHAN_MEDIA_PATH).delete();
					initCidianHandler
							.sendEmptyMessage(CidianFileCheckedComplete);
				}
			}
		};
		thread.start();
	}

	/**
	 * Simulates a tap on the search entry, which runs onClick and swaps in the main lookup layout.
	 */
	private void clickSearchButton() {
		search.performClick();
	}

	private void quit() {
		this.finish();
	}

	/**
	 * Sets each menu entry listed here to the normal background, then marks the given one active.
	 */
	private void resetBtnState(TextView textView) {
		search.setBackgroundResource(R.drawable.menu_normal);
		onlinefolder.setBackgroundResource(R.drawable.menu_normal);
		wordnote.setBackgroundResource(R.drawable.menu_normal);
		cidianlist.setBackgroundResource(R.drawable.menu_normal);
		setting.setBackgroundResource(R.drawable.menu_normal);
		everyday.setBackgroundResource(R.drawable.menu_normal);
		searchservice.setBackgroundResource(R.drawable.menu_normal);
		china_daily_news.setBackgroundResource(R.drawable.menu_normal);
		layout_kill_ad.setBackgroundResource(R.drawable.menu_normal);
		bbc_channel.setBackgroundResource(R.drawable.menu_normal);

		textView.setBackgroundResource(R.drawable.side_menu_background_active);
	}

	/**
	 * Fetches a JSON document whose Data array lists apps. Each entry whose app field matches this
	 * package and whose versioncode is above the installed version shows its own update dialog, so
	 * several matches show several dialogs. Parse errors are ignored.
	 */
	private void checkUpdate() {
		FinalHttp fhttp = new FinalHttp();
		fhttp.addHeader("Cache-Control", "max-age");
		fhttp.get("http://updates.example/checkupdate.rtf",
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							JSONArray array = jsonObject.getJSONArray("Data");
							if (array != null && array.length() > 0) {
								String packageName = AppParamsUtil
										.getCUrrentPkgName(MainActivity.this);
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									if (packageName != null
											&& packageName.equals(object
													.getString("app"))
											&& AppParamsUtil
													.getVersion(MainActivity.this) < object
													.getInt("versioncode")) {
										showUpdateDialog(
												object.getString("updatemsg"),
												object.getString("updatefile"),
												object.getString("size"));
									}
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * The positive button opens the update file URL in whatever app handles ACTION_VIEW; the
	 * negative button only closes the dialog. The size argument is not shown.
	 */
	private void showUpdateDialog(final String message, final String url,
			final String size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("版本更新");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 显示对话框
		builder.show();
	}

	/**
	 * Request code shared by both requestPermissions calls and matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1234;

	private void checkSdcardPermission() {
		// Below API 23, permissions are granted at install time, so nothing is asked; onCreate
		// still runs the database check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		} else {
			checkPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE as the first entry of
		// PERMISSIONS. An empty result array, as when the request is cancelled, takes the denied
		// branch, which shows a toast and the quit dialog.
		case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkCidianDb();
			} else {// Permission Denied
				Toast.makeText(this, "您未分配存储卡读写权限，无法正常使用app", Toast.LENGTH_LONG)
						.show();
				this.ExitApp();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Requested together in a single call; their order decides which grantResults index belongs to
	 * each permission.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE };

	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermission() {
		// Only WRITE_EXTERNAL_STORAGE decides whether to ask; when it is granted, the database
		// check runs even if the others are not.
		if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The system request is made at once only when the rationale flag is true for all six
			// permissions. In every other case an explanation dialog comes first, and its agree
			// button makes the same request.
			if (this
					.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
					&& this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
					&& this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
					&& this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
					&& this.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
				requestPermissions(PERMISSIONS, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("温馨提示：");
				builder.setMessage("请为应用分配所需应用权限，否则无法使用词库！");
				builder.setPositiveButton("同意",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								requestPermissions(PERMISSIONS, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
							}
						});
				builder.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) { // 按钮事件
								ExitApp();
							}
						});
				// 显示对话框
				builder.show();
			}
		} else {
			checkCidianDb();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from the OCR detection screen: the recognised text in the result extra goes to
		// the lookup layout, and is dropped if that layout was never built.
		if (requestCode == DetectMainActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			if (mLayoutManager != null) {
				String keyword = data.getStringExtra("result");
				mLayoutManager.onQRCodeResult(keyword);
			}
		}
	}

	private FrameLayout mSplashContainer;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, before the release-flag and splash checks below.
		AppParamsUtil.updateAppParams(this);

		MobclickAgent.onResume(this);

		if (mEnglishDailyLayout != null) {
			mEnglishDailyLayout.onResume();
		}

		GoogleTTSUtil.initContext(this);

		if (AppParamsUtil.getReleaseFlag(this)) {
			if (AppParamsUtil.isShowMenuSplash(this)) {
				// Every resume, not only the first, posts the splash with a one-second delay while
				// both the release and menu-splash flags are set.
				mLoadSplashHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * Ignores the message contents and shows the splash ad in mSplashContainer.
	 */
	Handler mLoadSplashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SplashAd.showSplash(MainActivity.this, mSplashContainer);
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Runs after onCreate has attached the drawer, so the drawer exists when its saved state
		// is applied.
		mMenuDrawer.restoreState(inState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
		outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
	}

	@Override
	public void onBackPressed() {
		final int drawerState = mMenuDrawer.getDrawerState();

		// A closed or closing drawer is reopened; any other state makes Back ask whether to quit.
		if (drawerState == MenuDrawer.STATE_CLOSED
				|| drawerState == MenuDrawer.STATE_CLOSING) {
			mMenuDrawer.openMenu();
		} else {
			ExitApp();
		}
	}

	public void ExitApp() {
		// The dialog's view is inflated from layout_dlg with no parent. Confirming finishes this
		// activity; cancelling only closes the dialog.
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View view = factory.inflate(R.layout.layout_dlg, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle("是否退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quit();
						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Public and takes a View, so a layout can bind it as an onClick handler; it toggles the
	 * drawer.
	 */
	public void back(View v) {
		mMenuDrawer.toggleMenu();
	}

	@Override
	public void onClick(View v) {
		// Every click is highlighted first, so each view using this listener must be a TextView;
		// entries that open another activity get highlighted too.
		resetBtnState((TextView) v);
		switch (v.getId()) {
		case R.id.share:
			ShareSdkUtil.shareApp(this);
			break;
		case R.id.wordnote:
			UmengEvent.event(this, UmengEvent.menu_danciben);

			WordNoteActivity.launche(this);
			break;
		case R.id.cidianlist:
			UmengEvent.event(this, UmengEvent.menu_cidainlist);

			CidianListActivity.launche(this);
			break;
		case R.id.setting:
			UmengEvent.event(this, UmengEvent.menu_setting);

			// Screens shown inside this activity replace the content view with their manager's
			// layout and close the drawer. Entries that open another activity leave the drawer as
			// it is.
			if (mSettingLayoutManager == null) {
				mSettingLayoutManager = new SettingLayoutManager(this);
			}
			setContentView(mSettingLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;
		case R.id.search:
			UmengEvent.event(this, UmengEvent.menu_search_word);

			// Built once and kept, so onActivityResult can still hand OCR results to it after the
			// user has moved to other screens.
			if (mLayoutManager == null) {
				mLayoutManager = new MainLayoutManager(this);
			}
			setContentView(mLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;

		case R.id.searchservice:
			UmengEvent.event(this, UmengEvent.menu_online_sencence);
			ActivityService.launche(this);
			break;
		case R.id.layout_kill_ad:
			UmengEvent.event(this, UmengEvent.menu_kill_ad);

			if (killAdLayoutManager == null) {
				killAdLayoutManager = new KillAdLayoutManager(this);
			}
			setContentView(killAdLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;
		case R.id.everyday:
			UmengEvent.event(this, UmengEvent.menu_english_info);
			if (mCiBaNewsLayoutManager == null) {
				mCiBaNewsLayoutManager = new CiBaNewsLayoutManager(this);
			}
			setContentView(mCiBaNewsLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;
		case R.id.china_daily_news:
			UmengEvent.event(this, UmengEvent.menu_china_daily);

			if (videoNewsLayoutManager == null) {
				videoNewsLayoutManager = new ChinaDailyNewsLayoutManager(this);
			}
			setContentView(videoNewsLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;
		case R.id.bbc_channel:
			UmengEvent.event(this, UmengEvent.menu_BBC);

			if (mBBCNewsLayoutManager == null) {
				mBBCNewsLayoutManager = new BBCNewsLayoutManager(this);
			}
			setContentView(mBBCNewsLayoutManager.getLayout());
			mMenuDrawer.closeMenu();
			break;
		case R.id.onlinefolder:
			UmengEvent.event(this, UmengEvent.menu_sencence_folder);
			OnlineSentenseFolderActivity.launche(this);
			break;
		default:
			break;
		}
	}
}
