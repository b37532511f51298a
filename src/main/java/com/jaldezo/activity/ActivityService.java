/*
 * Lets the user type text, choose a translation direction, and open a Google Translate page for it
 * in another app. Tapping either direction label stores the choice in ttype and moves a check icon
 * onto that label. Tapping the search button has go() read ttype, URL-encode the text after the
 * matching base URL and fire a VIEW intent. onCreate must assign both labels and both drawables
 * before the first selectEngToCh() call, because initSelectState uses all four.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.oxford.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityService extends BaseActivity {

	EditText mEditText;
	String content;
	/**
	 * Only go() reads this, and it picks the base URL from it.
	 */
	int ttype = 0;//0：英转中，1：中转英
	Drawable mDrawableOk,mDrawableUnOk;
	TextView engtoch,chtoeng;
	ImageView btn_searchservice;
	/**
	 * The encoded input is appended after the trailing slash of the fragment, so "hello world"
	 * becomes ".../#en/zh-CN/hello+world", since URLEncoder turns spaces into '+'.
	 */
	String urlEngToCn = "http://translate.google.cn/?sl=en&tl=zh-CN#en/zh-CN/";
	String urlCnToEng = "http://translate.google.cn/#zh-CN/en/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_searchservice);
		
		mEditText = (EditText)findViewById(R.id.edcontent);
		mDrawableOk = getResources().getDrawable(R.drawable.check_ok);
		mDrawableUnOk = getResources().getDrawable(R.drawable.uncheck);
		
		btn_searchservice = (ImageView)findViewById(R.id.btn_searchservice);
		btn_searchservice.setOnClickListener(mOnClickListener);
		engtoch = (TextView)findViewById(R.id.engtoch);
		engtoch.setOnClickListener(mOnClickListener);
		chtoeng = (TextView)findViewById(R.id.chtoeng);
		chtoeng.setOnClickListener(mOnClickListener);
		
		// Makes English-to-Chinese the starting direction and marks its label checked.
		selectEngToCh();
		
		initAd();
	}
	
	private void initAd(){

	}
	
	/**
	 * Public with a single View parameter, so it can serve as a click handler; it closes this
	 * screen.
	 */
	public void onClick(View v){
		finish();
	}
	
	/**
	 * One listener serves all three views and dispatches on view id; any other id falls through
	 * and does nothing.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_searchservice:
				// Java requires every platform to support UTF-8, so the catch only prints the
				// stack trace.
				try {
					go();
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
				break;
			case R.id.engtoch:
				selectEngToCh();
				break;
			case R.id.chtoeng:
				selectCHToEng();
			break;

			}
		}};
		
		public static void launche(Context context){
			Intent intent = new Intent();
			intent.setClass(context, ActivityService.class);
			context.startActivity(intent);
		}
		
		private void selectEngToCh(){
			ttype = 0;
			initSelectState(engtoch);
		}
		
		private void selectCHToEng(){
			ttype = 1;
			initSelectState(chtoeng);
		}
		
		/**
		 * Reads the field's text again on each tap. Input that is empty or only whitespace gets
		 * the toast instead of a browser launch.
		 */
		private void go() throws UnsupportedEncodingException{
			String content = mEditText.getText().toString();
			String url = null;
			if(content!=null&&!content.trim().equals("")){
				if(ttype==0){
					url = urlEngToCn+URLEncoder.encode(content,"utf-8");
				}
				if(ttype==1){
					url = urlCnToEng+URLEncoder.encode(content,"utf-8");
				}
				
				// An implicit VIEW intent lets the system choose an app that can open the web URL.
				Intent web = new Intent();
				web.setAction(Intent.ACTION_VIEW);
				web.setData(Uri.parse(url));
				startActivity(web);
		}else{
			Toast.makeText(ActivityService.this, "请输入实际内容再查询。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the end-side check icon on both labels, then sets it on the given one, so one label
	 * shows as checked.
	 */
	private void initSelectState(TextView view){
		engtoch.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableUnOk, null);
		chtoeng.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableUnOk, null);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOk, null);
	}
}
