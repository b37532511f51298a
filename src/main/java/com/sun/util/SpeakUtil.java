/*
 * Plays the pronunciation of an English word and shows a dialog that asks the user to download an
 * app. The speak entry points first check that the media library exists. They then treat a local
 * sound archive as usable only above a fixed size, and play the word's byte range from that file.
 * With no usable archive they fall through to online playback, which can be held back by a reward
 * counter, and which downloads the word's MP3 to external storage before playing it. A failed
 * download retries the second-accent address once, then falls back to GoogleTTSUtil.
 */
package com.sun.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.sun.layoutmanager.SettingLayoutManager;
import com.sun.media.CaldSoundFile;
import com.sun.media.MediaProvider;
import com.sun.media.MediaUtil;
import com.tool.GoogleTTSUtil;
import com.tool.VideoRewardManager;
import com.ralvotix.RewardUpdateListener;

import java.io.File;
import java.io.RandomAccessFile;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SpeakUtil {
	public static int linecount = 20;
	/**
	 * Builds a dialog that can only be closed by its two buttons; the positive button opens the
	 * URL from SharePreferencesUtil2.getFileUrl, the negative one only lets the dialog close.
	 */
	public static void showDownloadAppDialog(final Context ctx){
		AlertDialog.Builder build = new AlertDialog.Builder(ctx);
		build.setTitle("应用解锁提示：")
		.setMessage("最近开发者遭遇了重大经济危机，麻烦各位帮帮忙下载一下应用，应用安装之后试玩2分钟发音功能将可以解锁使用，广告应用第二天就可以卸载不影响发音功能！！感谢大家！")
		.setPositiveButton("支持，去下载！", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// 优先用系统浏览器打开，失败时交给系统选择
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse(SharePreferencesUtil2.getFileUrl(ctx));
					intent.setData(content_url);
					// Pinning this class name means startActivity throws when that browser
					// activity is not installed, which is what routes control into the catch
					// block.
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					ctx.startActivity(intent);
				} catch (Exception e) {
					// Same VIEW intent with no target class, so any installed app that handles the
					// URL may open it.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse(SharePreferencesUtil2.getFileUrl(ctx));
					intent.setData(content_url);
					ctx.startActivity(intent);
					arg0.dismiss();
				}
			}
		}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		// With this off, the back key and outside touches cannot dismiss the dialog.
		build.setCancelable(false);
		AlertDialog dialog = build.create();
		dialog.show();
	}
	/**
	 * Reads the preferred accent from SharePreferencesUtil2 and hands the word to the offline
	 * player or, when neither archive qualifies, to onSpeakOnlineWord.
	 */
	public static void onSpeakWord(final Context context,String word){
		if(!MediaUtil.isMediaExists()){
			Toast.makeText(context, "发现媒体库已经被删除，请重新启动将会自动对媒体库进行初始化。",
					Toast.LENGTH_LONG).show();
			return;
		}
		boolean isUkExist = false;
		boolean isUsExist = false;
		File ukFile = new File(SettingLayoutManager.FILE_SOUND_UK);
		File usFile = new File(SettingLayoutManager.FILE_SOUND_US);
		// An archive counts only when strictly larger than this many bytes, so a UK file of
		// exactly 216006656 bytes is treated as absent.
		if(ukFile.exists() && ukFile.length() > 216006656L){
			isUkExist = true;
		}
		if(usFile.exists() && usFile.length() > 202375168L){
			isUsExist = true;
		}
		String speakLanguage = SharePreferencesUtil2.getSpeakLanguage(context);
		// Only the exact value "us" prefers the US archive; any other value, null included,
		// prefers UK. For example, "uk" with only the US archive present still plays offline from
		// the US file.
		if ("us".equals(speakLanguage)) {
			if (isUsExist == true) {
				onSpeakOfflineWord(context, word,
						SettingLayoutManager.FILE_SOUND_US, "OFFLINE_SOUND_US");
			} else {
				if (isUkExist == true) {
					onSpeakOfflineWord(context, word,
							SettingLayoutManager.FILE_SOUND_UK,
							"OFFLINE_SOUND_UK");
				} else {
					onSpeakOnlineWord(context, word, speakLanguage);
				}
			}
		} else {
			if (isUkExist == true) {
				onSpeakOfflineWord(context, word,
						SettingLayoutManager.FILE_SOUND_UK, "OFFLINE_SOUND_UK");
			} else {
				if (isUsExist == true) {
					onSpeakOfflineWord(context, word,
							SettingLayoutManager.FILE_SOUND_US,
							"OFFLINE_SOUND_US");
				} else {
					onSpeakOnlineWord(context, word, speakLanguage);
				}
			}
		}
	}
	/**
	 * Same routing as onSpeakWord but with the accent passed in rather than read from preferences;
	 * the two bodies are copies, so a change to one must be repeated in the other.
	 */
	public static void onSpeakWordByLanguage(final Context context,String word,String language) {
		if(!MediaUtil.isMediaExists()){
			Toast.makeText(context, "发现媒体库已经被删除，请重新启动将会自动对媒体库进行初始化。",
					Toast.LENGTH_LONG).show();
			return;
		}
		boolean isUkExist = false;
		boolean isUsExist = false;
		File ukFile = new File(SettingLayoutManager.FILE_SOUND_UK);
		File usFile = new File(SettingLayoutManager.FILE_SOUND_US);
		if(ukFile.exists() && ukFile.length() > 216006656L){
			isUkExist = true;
		}
		if(usFile.exists() && usFile.length() > 202375168L){
			isUsExist = true;
		}
		if ("us".equals(language)) {
			if (isUsExist == true) {
				onSpeakOfflineWord(context, word,
						SettingLayoutManager.FILE_SOUND_US, "OFFLINE_SOUND_US");
			} else {
				if (isUkExist == true) {
					onSpeakOfflineWord(context, word,
							SettingLayoutManager.FILE_SOUND_UK,
									"OFFLINE_SOUND_UK");
				} else {
					onSpeakOnlineWord(context, word, language);
				}
			}
		} else {
			if (isUkExist == true) {
				onSpeakOfflineWord(context, word,
						SettingLayoutManager.FILE_SOUND_UK, "OFFLINE_SOUND_UK");
			} else {
				if (isUsExist == true) {
					onSpeakOfflineWord(context, word,
							SettingLayoutManager.FILE_SOUND_US,
							"OFFLINE_SOUND_US");
				} else {
					onSpeakOnlineWord(context, word, language);
				}
			}
		}
	}
	/**
	 * path must point to the archive that matches audioType, because the offset and length used
	 * come from the item's fields for that accent; an audioType matching neither constant leaves
	 * the player with no source, so prepare fails into the catch.
	 */
	public static void onSpeakOfflineWord(Context context,String word,String path,String audioType){
		CaldSoundFile item = MediaProvider.getMediaItem(word);
		if(item==null){
			Toast.makeText(context, "音频库中找不到单词", Toast.LENGTH_LONG).show();
			return;
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		// The player is released once it has played, whichever source it played.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			// The player keeps its own copy of the descriptor, so the file is closed once it is set.
			if(audioType != null && audioType.equals("OFFLINE_SOUND_UK")){
				try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
					// Plays only the slice of the shared archive that holds this word, starting at
					// ukoffset and ukoffset bytes long... rather, uklength bytes long.
					mediaPlayer.setDataSource(file.getFD(), item.ukoffset, item.uklength);
				}
			}else if(audioType != null && audioType.equals("OFFLINE_SOUND_US")){
				try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
					mediaPlayer.setDataSource(file.getFD(), item.usoffset, item.uslength);
				}
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			try {
				// The fallback always streams the word's US recording from the media host,
				// whichever archive failed.
				String media_source = SharePreferencesUtil2.getMediaHost(context) + item.usFile + ".mp3";
				// Reset returns the player to its idle state, which it needs before it can accept
				// a new data source after the failed attempt.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context,Uri.parse(media_source));
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e2) {
				// If streaming fails too, the player is freed and the user gets no message.
				mediaPlayer.release();
			}
		}
	}
	/**
	 * Needs a network connection, and when rewards are enabled, a positive reward count. At zero,
	 * it starts a reward video and returns without speaking; the listener adds 600 to the count
	 * once the video reports an update.
	 */
	public static void onSpeakOnlineWord(final Context ctx,String word,String language){
		if(!NetWorkUtil.checkNetStatus(ctx)){
			Toast.makeText(ctx, "网络未连接，无法发音", Toast.LENGTH_LONG).show();
			return;
		}
		boolean isReward = AppParamsUtil.isNeedReward(ctx);
		if(isReward){
			int count = AppParamsUtil.getRewardCount(ctx);
			if(count <= 0){
				Toast.makeText(ctx, "发音次数已用完，观看一次视频即可满血复活", Toast.LENGTH_LONG).show();
				RewardUpdateListener rew = new RewardUpdateListener(){
					@Override
					public void onUpdate() {
						AppParamsUtil.plusReward(ctx, 600);
						Toast.makeText(ctx, "已添加600次啦，加油啦", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onAdClosed() {
						
					}
				};
				VideoRewardManager.getInstance(ctx).setUpdateListener(rew);
				VideoRewardManager.getInstance(ctx).showVideo();
				return;
			}
		}
		CaldSoundFile item = MediaProvider.getMediaItem(word);
		if(item==null){
			// Words missing from the media library are spoken by TTS instead of a recording.
			GoogleTTSUtil.speak(word);
			return;
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		// A URL is the media host followed by the item's file name and ".mp3"; both accents are
		// built so the second can serve as the backup.
		String usMediaSource = SharePreferencesUtil2.getMediaHost(ctx) + item.usFile
				+ ".mp3";
		String ukMediaSource = SharePreferencesUtil2.getMediaHost(ctx) + item.ukFile + ".mp3";
		// "us" tries US then UK; anything else tries UK then US.
		if ("us".equals(language)) {
			playMedia(ctx,mediaPlayer,usMediaSource,ukMediaSource,word);
		} else {
			playMedia(ctx,mediaPlayer,ukMediaSource,usMediaSource,word);
		}
	}
	/**
	 * Registers the player's listeners first, then starts the download; playback only begins after
	 * the download succeeds and prepareAsync reports ready.
	 */
	private static void playMedia(final Context ctx,final MediaPlayer mediaPlayer,String mediaSource,
			final String backupMediaSource,final String word){
		try {
			// A null primary source skips downloading and speaks the word through TTS.
			if(mediaSource ==null){
				GoogleTTSUtil.speak(word);
				return;
			}
			mediaPlayer.reset();
			final File file = generateMediaSourceFile(mediaSource);
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					Log.e("onBufferingUpdate", "value:"+percent);
				}
			});
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The reward count drops by one only once the audio is prepared, and only when
					// AdUtil.isRelease is true, so failed downloads cost nothing.
					mp.start();
					if(AdUtil.isRelease(ctx))
					AppParamsUtil.subOneReward(ctx);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The downloaded file is only marked for removal when the VM exits, not
					// deleted now.
					file.deleteOnExit();
					mp.release();
				}
			});
			downloadMediaFile(ctx,mediaPlayer,mediaSource,backupMediaSource,file,word);
		} catch (Exception e2) {
			Log.e("playMedia","Exception:"+e2.getMessage());
		}
	}
	/**
	 * Names the local file after the text following the source's last '/', under a cidian folder
	 * in external storage; a source ending in /apple.mp3 gives cidian/apple.mp3. Any exception, a
	 * null source included, yields null.
	 */
	private static File generateMediaSourceFile(String media_source){
		try {
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "cidian" + File.separator +
					media_source.substring(media_source.lastIndexOf("/")+1));
			if(!file.exists()){
				file.createNewFile();
			}else{
				file.deleteOnExit();
				file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Downloads asynchronously through FinalHttp into file; the shared player is reused for the
	 * backup attempt, so the listeners set in playMedia still apply.
	 */
	private static void downloadMediaFile(final Context ctx,final MediaPlayer mediaPlayer,
			final String media_source,final String backupMediaSource,final File file,final String word){
		if(media_source == null){
			GoogleTTSUtil.speak(word);
			return;
		}
		FinalHttp fnhttp = new FinalHttp();
		fnhttp.download(media_source, file.getAbsolutePath(),
				new AjaxCallBack<File>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							// 主地址下载失败时改用备用地址
							file.deleteOnExit();
							// With a null backup, generateMediaSourceFile
							// returns null and the call below reaches the null-URL branch.
							File backupFile = generateMediaSourceFile(backupMediaSource);
							// Passing null as the next backup caps the chain at two downloads; if
							// this one fails too, the following call speaks the word by TTS.
							downloadMediaFile(ctx,mediaPlayer,backupMediaSource,null,backupFile,word);
						} catch (Exception e) {
							
						}
					}
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						try {
							mediaPlayer.setDataSource(ctx,
									Uri.parse(t.getAbsolutePath()));
							// prepareAsync returns at once; the onPrepared listener set in
							// playMedia starts playback when ready.
							mediaPlayer.prepareAsync();
						} catch (Exception e) {

						}
					}
				});
	}
}
