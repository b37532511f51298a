/*
 * Fetches example sentences for a word on a background thread, shows them as rows inside a given
 * LinearLayout, and plays a sentence's audio when its speaker icon is tapped. loadData runs the
 * page request and parser, then posts a message to the handler, which either fills the container
 * or hides it. Each row's icon calls onSpeak, which caches the MP3 in the sentence folder under a
 * name built from the word and row index, then posts a play message that playMedia handles with
 * one reused MediaPlayer. onSpeak reads listData by position, so it relies on a finished load.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.model.OnlineSentense;
import com.sun.oxford.R;
import com.sun.util.BasePageParser;
import com.sun.util.DataClient;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.NetWorkUtil;
import com.sun.util.OnlineSentenseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OnlineSencenseLayoutManager {

	Context ctx;
	
	LinearLayout container;
	
	String  url="http://newssearch.chinadaily.com.cn/en/search?query=";
	BasePageParser parser;
	List<OnlineSentense> listData=new ArrayList<OnlineSentense>();
	String word;
	String file;
	/**
	 * Guards against overlapping loads: set in loadData and cleared only by the handler on message
	 * 1 or -1, so a call made while a request is in flight is dropped.
	 */
	boolean isLoading=false;
	
	public OnlineSencenseLayoutManager(Context ctx,LinearLayout container){
		this.ctx=ctx;
		this.container=container;
		parser=new OnlineSentenseParser();
	}
	
	/**
	 * The page URL and cache file name are built from the word with page number 1, and the parsed
	 * result replaces listData wholesale. A null or empty result and an IOException both end as
	 * message -1.
	 */
	public void loadData(String word){
		if(isLoading){
			return;
		}
		this.word=word;
		isLoading=true;
		 thread=new Thread(){
			
			public void run(){
				try{
					String pageUrl="http://dj.iciba.com/"+OnlineSencenseLayoutManager.this.word+"-"+"1"+".html";
					 file="OnlineSentense"+OnlineSencenseLayoutManager.this.word+".html";
					listData=DataClient.requestPageData(ctx, pageUrl, parser, file);
					if(listData!=null&&listData.size()>0){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(-1);
					}
					
				}catch(IOException e){
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}
	Thread thread;
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the manager, and
	 * the worker threads post here so view changes run on that thread. Codes: 2 plays the cached
	 * MP3 for position arg1, 1 shows and fills the container, -1 hides it, and 4 shows a
	 * no-network toast.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 2:
				int pos=msg.arg1;
				// The path is rebuilt from word and position the same way mp3File builds it, so
				// the two must stay in step; msg.obj is not read here.
				File f=new File(IConts.APP_ONLINESETENSE_FOLDER+File.separator+(word+"-"+pos+".mp3"));
				playMedia(f.getAbsolutePath());
				break;
			case 1:
				isLoading=false;
				container.setVisibility(View.VISIBLE);
				addListToLayout();
				break;
			case -1:
				container.setVisibility(View.GONE);
				isLoading=false;
				break;
			case 4:
				Toast.makeText(ctx, "网络未打开哦..", Toast.LENGTH_LONG).show();
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * Each tap starts a new thread. If the MP3 for this position is already on disk it is played
	 * at once, so audio keeps working offline after the first download; otherwise the network is
	 * checked and message 4 is sent when it is down.
	 */
	public void onSpeak(final String ttsUrl,final int pos){
		
		Thread mp3Thread=new Thread(){
			public void run(){
				/**
				 * 本地缓存，每个ID只加载一次，以便离线情况下都能发音
				 */
				try {
					File file=new File(IConts.APP_ONLINESETENSE_FOLDER);
					if(!file.exists()||!file.isDirectory()){
						file.mkdirs();
					}
					// mp3File throws when the name would leave the folder, for example a word
					// holding "../", and that IOException ends in the outer catch.
					File f_mp3=mp3File(file, pos);
					if(!f_mp3.exists()){
						if(!NetWorkUtil.checkNetStatus(ctx)){
							Message msg=new Message();
							msg.what=4;
							msg.arg1=pos;
							handler.sendMessage(msg);
							return;
						}
						
						Message msg=new Message();
						msg.what=3;
						msg.arg1=pos;
						handler.sendMessage(msg);
						f_mp3.createNewFile();
						byte[] buffer=new byte[4096];
						// A failed download deletes the file, so the next tap downloads again.
						try(InputStream in = MyHttpClient.getRespInputStream(ttsUrl, null, 0).getInputStream();
								FileOutputStream fos=new FileOutputStream(f_mp3)){
							int len;
							// read returns -1 at end of stream, so copying stops on any count that
							// is not positive.
							while((len=in.read(buffer))>0){
								fos.write(buffer,0,len);
								fos.flush();
							}
						}catch(Exception e){
							f_mp3.delete();
							throw e;
						}
						msg=new Message();
						msg.obj=listData.get(pos).tts;
						msg.what=2;
						msg.arg1=pos;
						handler.sendMessage(msg);
					
					}else{
						
						Message msg=new Message();
						msg.obj=listData.get(pos).tts;
						msg.what=2;
						msg.arg1=pos;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			};
		};
		mp3Thread.start();
	}  
	
	/**
	 * Builds folder/word-pos.mp3 and compares canonical paths so separators or ".." in the word
	 * cannot place the file outside the folder. The separator is appended to the base first: with
	 * base "/a/b", a file at "/a/bc/x.mp3" would otherwise pass the prefix check.
	 */
	private File mp3File(File folder, int pos) throws IOException {
		File f=new File(folder, word+"-"+pos+".mp3");
		String base=folder.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base=base+File.separator;
		}
		if(!f.getCanonicalPath().startsWith(base)){
			throw new IOException("Invalid file name: "+f.getName());
		}
		return f;
	}
	
	/**
	 * Clears old rows so a repeated load does not stack them; the loop index becomes the position
	 * used later for the MP3 name and the listData lookup.
	 */
	private void addListToLayout(){
		container.removeAllViews();
		for(int i=0;i<listData.size();i++){
			addItem(listData.get(i),i);
		}
	}
	int imgSize=56;
	private void addItem(final OnlineSentense item,final int pos){

		StringBuilder sb=new StringBuilder();
		// Four trailing spaces are added; the last two carry both the speaker icon and the click
		// span, which use the range from length-2 to length.
		sb.append(item.stc_en_txt+"    ");
		
		View layout=View.inflate(ctx, R.layout.item_word_online_sencense, null);
		
		TextView english=(TextView) layout.findViewById(R.id.english);
		TextView chinese=(TextView) layout.findViewById(R.id.chinese);
		SpannableString spannableString=new SpannableString(sb.toString());
		String s=item.stc_en_txt.toLowerCase();
		String w=word.toLowerCase();
		// Only the first case-insensitive match is highlighted.
		if(s.contains(w)){
			// Indexes are found in the lower-cased text but applied to the original, which holds
			// while lower-casing keeps the length. For example, text "Go home" and word "go" give
			// a span from 0 to 2.
			int start=s.indexOf(w);
			int end=start+word.length();
			ForegroundColorSpan fcs=new ForegroundColorSpan(0xffff0000);
			spannableString.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Drawable d=ContextCompat.getDrawable(ctx, R.drawable.horn);
		d.setBounds(0, 0, imgSize, imgSize);
		ImageSpan span = new ImageSpan(d);
		spannableString.setSpan(span,
				sb.length() - 2,
				sb.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		// The ClickableSpan on the icon only receives taps when the TextView uses
		// LinkMovementMethod.
		english.setMovementMethod(LinkMovementMethod.getInstance());
		spannableString.setSpan(
				new ClickableSpan() {

					@Override
					public void onClick(@NonNull View widget) {
						onSpeak(item.tts, pos);

					}
				},
				sb.length() - 2,
				 sb.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 将加工后的内容显示出来
		
		english.append(spannableString);
		chinese.setText(item.stc_cn_txt);
				
		container.addView(layout);
	}
	
	
	MediaPlayer mMediaPlayer=null;
	/**
	 * One player is reused; reset returns it to idle so setDataSource is allowed again. Playback
	 * starts in the prepared callback because prepareAsync returns before loading ends. Errors are
	 * only printed.
	 */
	public void playMedia(String filePath){
		if(mMediaPlayer==null){
			mMediaPlayer=new MediaPlayer();
		}
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
