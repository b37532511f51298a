/*
 * Builds the settings screen from a layout resource and wires its toggles and links; getLayout
 * returns the inflated view for a host to place. All setup runs in the constructor through
 * initLayout, which finds views, attaches one shared click listener that branches on view id, and
 * draws each toggle from values in SharePreferencesUtil2. The static sound-pack URLs are filled
 * from the stored media host during construction, so they stay null until an instance has been
 * created. When AdUtil.isRelease is true, the reward row is shown and a rewarded video is
 * preloaded; its listener adds 500 to the reward count.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.hanyingdb.DBConnecter;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.SharePreferencesUtil2;
import com.tool.VideoRewardManager;
import com.tool.YSSMUtil;
import com.ralvotix.RewardUpdateListener;

import java.io.File;

public class SettingLayoutManager {
	private Context ctx;
	LinearLayout mainLayout;

	/**
	 * Stays null until initLayout sets it from the stored media host; the same holds for the US
	 * URL below.
	 */
	public static String URL_cald_uk_media = null;
	/**
	 * Local path of the UK sound pack under the database base folder; being static, it is computed
	 * once when the class loads.
	 */
	public static String FILE_SOUND_UK = DBConnecter.DB_BASE_PATH
			+ File.separator + "t" + File.separator + "a" + File.separator
			+ "cald_uk_media.med";
	public static String URL_cald_us_media = null;
	public static String FILE_SOUND_US = DBConnecter.DB_BASE_PATH
			+ File.separator + "t" + File.separator + "a" + File.separator
			+ "cald_us_media.med";

	public SettingLayoutManager(Context ctx) {
		this.ctx = ctx;

		initLayout();

	}

	ImageView img_uk;
	ImageView img_us;
	ImageView img_dcbsw;
	ImageView img_dcbsw_testswitcher;
	ImageView img_banner1;
	String	appid="";
	
	TextView reward_value;
	Button button_reward;
	/***
	 * 系统音效文件显示层
	 */
	RelativeLayout layout_viewsoundfile;
	RelativeLayout layout_reward;
	
	/**
	 * Order matters here: each ImageView field must be assigned before the helper that draws it
	 * runs, e.g. both img_uk and img_us are found before showSoundStatus sets their images.
	 */
	private void initLayout() {

			mainLayout = (LinearLayout) View.inflate(ctx,
					R.layout.layout_setting, null);
			RelativeLayout layout_yssm=(RelativeLayout)mainLayout.findViewById(R.id.layout_yssm);
			layout_yssm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					YSSMUtil.showYSSMDialog(ctx);
				}
			});

			RelativeLayout layout_help = (RelativeLayout) mainLayout.findViewById(R.id.layout_help);
			layout_help.setVisibility(View.VISIBLE);
			layout_help.setOnClickListener(mOnClickListener);

			RelativeLayout layout_app_promote = (RelativeLayout) mainLayout
					.findViewById(R.id.layout_app_promote);
			// The promote row is hidden but still gets the shared listener, so showing it again is
			// enough to enable the store link.
			layout_app_promote.setVisibility(View.GONE);
			layout_app_promote.setOnClickListener(mOnClickListener);
			
			layout_viewsoundfile=(RelativeLayout)mainLayout.findViewById(R.id.layout_viewsoundfile);
			
			layout_reward=(RelativeLayout)mainLayout.findViewById(R.id.layout_reward);
			button_reward=(Button)mainLayout.findViewById(R.id.button_reward);
			button_reward.setOnClickListener(mOnClickListener);
			// Hidden at first; the release check at the end of this method sets its final
			// visibility.
			layout_reward.setVisibility(View.GONE);
			
			img_uk = (ImageView) mainLayout.findViewById(R.id.img_uk);
			img_uk.setOnClickListener(mOnClickListener);

			reward_value=(TextView)mainLayout.findViewById(R.id.reward_value);
			updateRewardValue();
			
			img_dcbsw = (ImageView) mainLayout.findViewById(R.id.img_dcbsw);
			img_dcbsw.setOnClickListener(mOnClickListener);
			displayimg_dcbsw();
			img_us = (ImageView) mainLayout.findViewById(R.id.img_us);
			img_us.setOnClickListener(mOnClickListener);

			showSoundStatus();

			
			img_dcbsw_testswitcher = (ImageView) mainLayout.findViewById(R.id.img_dcbsw_testswitcher);
			img_dcbsw_testswitcher.setOnClickListener(mOnClickListener);
			showimg_dcbsw_testswitcher();
			
			RelativeLayout layout_app_ad=(RelativeLayout)mainLayout.findViewById(R.id.layout_app_ad);
			layout_app_ad.setOnClickListener(mOnClickListener);
			
			RelativeLayout layout_app_jifen=(RelativeLayout)mainLayout.findViewById(R.id.layout_app_jifen);
			layout_app_jifen.setVisibility(View.GONE);

			// Each pack URL is the media host plus a file name, so the stored host must end with a
			// separator for the result to be a valid path.
			URL_cald_uk_media = ((SharePreferencesUtil2.getMediaHost(ctx))+"1a_cald_uk_media.med");
			URL_cald_us_media = ((SharePreferencesUtil2.getMediaHost(ctx))+"1a_cald_us_media.med");
			
			
			initViewSoundApk();
			
			
			if(!AdUtil.isRelease(ctx)){
				layout_reward.setVisibility(View.GONE);
				layout_viewsoundfile.setVisibility(View.GONE);
			}else{
				layout_reward.setVisibility(View.VISIBLE);
				VideoRewardManager.getInstance(ctx).setUpdateListener(mRewardUpdateListener);
				VideoRewardManager.getInstance(ctx).loadVideo();
				layout_viewsoundfile.setVisibility(View.VISIBLE);
			}
			

	}
	private void updateRewardValue(){
		reward_value.setText("词典可用发音次数："+AppParamsUtil.getRewardCount(ctx));
	}
	/**
	 * One listener serves every wired view; the branch is chosen by view id, and ids not listed
	 * fall to default and do nothing.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.layout_app_ad:
				AppParamsUtil.checkUpdate(ctx);
				break;
			case R.id.img_uk:
				// Choosing UK also asks the reward manager to show a video, while choosing US does
				// not.
				SharePreferencesUtil2.setSpeakLanguage(ctx, "uk");
				showSoundStatus();
				Toast.makeText(ctx, "单词发音设置成功", Toast.LENGTH_LONG)
						.show();
				VideoRewardManager.getInstance(ctx).showVideo();
				break;
			case R.id.img_us:
				SharePreferencesUtil2.setSpeakLanguage(ctx, "us");
				showSoundStatus();
				Toast.makeText(ctx, "单词发音设置成功", Toast.LENGTH_LONG)
						.show();
				break;
			case R.id.img_dcbsw:

				// The flag is read, flipped, stored, then redrawn from the stored value, so the
				// image reflects what preferences hold.
				boolean on = SharePreferencesUtil2.getDANCIBEN_AUTOADD(ctx);
				on = !on;
				SharePreferencesUtil2.putDANCIBEN_AUTOADD(ctx, on);
				displayimg_dcbsw();
				break;
			case R.id.img_dcbsw_testswitcher:
				
				// on was declared in the previous case. Switch cases share one scope, so it is
				// reused here without a new declaration.
				on = SharePreferencesUtil2.getDCBStatus(ctx);
				on = !on;
				SharePreferencesUtil2.setDCBStatus(ctx,on);
				showimg_dcbsw_testswitcher();
				break;
			case R.id.button_reward:
				VideoRewardManager.getInstance(ctx).showVideo();
				break;
				
			case R.id.layout_app_promote:
				// Opens the store listing for this package; any failure, such as no app handling
				// market links, is swallowed.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ ctx.getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					ctx.startActivity(it);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The on image means getDCBStatus is true; the same pattern drives displayimg_dcbsw.
	 */
	private void showimg_dcbsw_testswitcher() {
		if(!SharePreferencesUtil2.getDCBStatus(ctx)){
			img_dcbsw_testswitcher.setImageResource(R.drawable.user_setting_push_off);
		}else{
			img_dcbsw_testswitcher.setImageResource(R.drawable.user_setting_push_on);
		}
	}
	private void initViewSoundApk() {
		View usicon=mainLayout.findViewById(R.id.usicon);
		usicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBrowserDownloadApk();
			}
		});
		
		View ukicon=mainLayout.findViewById(R.id.ukicon);
		ukicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBrowserDownloadApk();
			}
		});
		
	}
	/**
	 * Tries a chain of specific browser activities in turn, each catch handling the failure of the
	 * one before, such as that browser not being installed, and finally sends a plain VIEW intent
	 * for the system to resolve. Every attempt opens the same payplugin.apk address under the
	 * media host. Only the last attempt has no catch, so its failure reaches the caller.
	 */
	public void openBrowserDownloadApk() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			
			intent.setData(Uri.parse(SharePreferencesUtil2.getMediaHost(ctx)+"payplugin.apk"));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			ctx.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				
				intent.setData(Uri.parse(SharePreferencesUtil2.getMediaHost(ctx)+"payplugin.apk"));
				intent.setClassName("com.tencent.mtt", "com.tencent.mtt.DetectMainActivity");
				ctx.startActivity(intent);
			} catch (Exception e2) {
				
				
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					
					intent.setData(Uri.parse(SharePreferencesUtil2.getMediaHost(ctx)+"payplugin.apk"));
					intent.setClassName("com.UCMobile", "com.uc.browser.InnerUCMobile");
					ctx.startActivity(intent);
				} catch (Exception e3) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					
					intent.setData(Uri.parse(SharePreferencesUtil2.getMediaHost(ctx)+"payplugin.apk"));
					ctx.startActivity(intent);
				}
			}
		}
		
	}
	/**
	 * onUpdate runs after a rewarded video is watched: the count grows by 500, a new video is
	 * preloaded for the next tap, and the label is redrawn.
	 */
	RewardUpdateListener mRewardUpdateListener=new RewardUpdateListener() {
		@Override
		public void onUpdate() {
			// 观看了广告，增加500
			AppParamsUtil.plusReward(ctx, 500);
			VideoRewardManager.getInstance(ctx).loadVideo();
			updateRewardValue();
		}

		@Override
		public void onAdClosed() {

		}
	};
	private void displayimg_dcbsw() {

		if (!SharePreferencesUtil2.getDANCIBEN_AUTOADD(ctx)) {

			img_dcbsw.setImageResource(R.drawable.user_setting_push_off);
		} else {

			img_dcbsw.setImageResource(R.drawable.user_setting_push_on);

		}

	}

	/**
	 * Any stored value other than "uk" shows US as selected.
	 */
	private void showSoundStatus() {
		if (SharePreferencesUtil2.getSpeakLanguage(ctx).equals("uk")) {
			img_uk.setImageResource(R.drawable.user_setting_push_on);
			img_us.setImageResource(R.drawable.user_setting_push_off);
		} else {
			img_uk.setImageResource(R.drawable.user_setting_push_off);
			img_us.setImageResource(R.drawable.user_setting_push_on);
		}
	}

	/**
	 * Returns the view built in the constructor, the same instance on every call.
	 */
	public View getLayout() {

		return mainLayout;
	}

}
