/*
 * Shows the full dictionary entry for one word, found either by row id or by keyword taken from
 * the launching intent; the id wins when both are present. Each showWord overload fetches the raw
 * entry bytes for the dictionary selected in MainLayoutManager.currentDic. It decodes them with a
 * charset chosen by that dictionary's number, turns the HTML into plain lines through HtmlUtil,
 * and puts the text into the content view. If no entry is found, a toast is shown.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.MainLayoutManager;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.HtmlUtil;

public class TestLoadAllActivity extends BaseActivity {
	/**
	 * These are the intent extra keys read back in onCreate.
	 */
	public final static String KEYWORD = "keyword";
	public final static String ID = "dataId";

	public static void launch(Context ctx, int id) {
		Intent i = new Intent();
		i.setClass(ctx, TestLoadAllActivity.class);
		i.putExtra(ID, id);
		ctx.startActivity(i);
	}

	public static void launch(Context ctx, String word) {
		Intent i = new Intent();
		i.setClass(ctx, TestLoadAllActivity.class);
		i.putExtra(KEYWORD, word);
		ctx.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_full_explain);
		((TextView) findViewById(R.id.title)).setText("单词全注释");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// -1 marks a missing id, so an entry whose id is -1 cannot be opened through
		// launch(Context, int).
		int id = getIntent().getIntExtra(ID, -1);
		String word = getIntent().getStringExtra(KEYWORD);
		AdUtil.initBanner_600_300(this,(LinearLayout)findViewById(R.id.banner_600_300));
		// With neither extra present, the screen shows only its title and banner.
		if (id != -1) {
			showWord(id);
		} else if (word != null) {
			showWord(word);
		} else {
			return;
		}
	}
	private void initAd(){
		LinearLayout layout_ad;
		layout_ad=(LinearLayout)findViewById(R.id.layout_ad);
		AdUtil.initBanner(this,layout_ad);
		AdUtil.loadInteractionAd(this);
	}
	private void showWord(String word) {
		// A null item or null data both lead to the "not found" toast.
		com.sun.hanyingcidian.CidianItem item = DBConnecter.getCidianItem(word);
		byte b[] = item == null ? null : item.data;
		if (b == null) {
			Toast.makeText(this, "找不到单词", Toast.LENGTH_LONG).show();
			return;
		}
		int type=MainLayoutManager.currentDic;
		String des = "";
		
		try {
			// 这些词典的数据按默认编码解码，其余按gb2312解码
			switch (type) {
			case 1:
			case 15:
			case 2:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				des = new String(b);
				break;
				
			default:
				// An exception thrown here is caught below, and des keeps its initial empty value.
				des = new String(b, "gb2312");
			}
			if(type==6){
				
				try {
					// For dictionary 6, every literal '?' becomes a bullet; "\\?" escapes the
					// regex quantifier.
					des=des.replaceAll("\\?", "•");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

		}
		if (des == null) {
			Toast.makeText(this, "查不到此单词", Toast.LENGTH_LONG).show();
			return;
		}
		des.replaceAll("</div>", "");
		TextView tv = ((TextView) findViewById(R.id.content));
		// Leading and trailing whitespace is trimmed here; the id-based overload below does not
		// trim.
		tv.setText(HtmlUtil.filterHtmlToLines(des).trim());

	}

	private void showWord(int id) {
		// Looks the entry up by dictionary number and row id, and returns null when nothing is
		// found.
		byte b[] = DBConnecter.getCidianDataById(MainLayoutManager.currentDic, id);
		if (b == null) {
			Toast.makeText(this, "找不到单词", Toast.LENGTH_LONG).show();
			return;
		}

		String des = "";
		int type=MainLayoutManager.currentDic;
		
		try {
			switch (type) {
			case 1:
			case 15:
			case 2:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				des = new String(b);
				break;
				
			default:
				des = new String(b, "gb2312");
			}
			
			if(type==6){
					
				try {
					des=des.replaceAll("\\?", "•");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

		}
		if (des == null) {
			Toast.makeText(this, "查不到此单词", Toast.LENGTH_LONG).show();
			return;
		}
		des.replaceAll("</div>", "");
		TextView tv = ((TextView) findViewById(R.id.content));
		tv.setText(HtmlUtil.filterHtmlToLines(des));

	}
}
