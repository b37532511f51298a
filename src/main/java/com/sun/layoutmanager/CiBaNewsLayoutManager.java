/*
 * Builds a tabbed reading screen: a horizontally scrollable bar of TextView tabs sits above a
 * ScrollLayout with one page per tab, paired by order. The first two labels get dedicated daily
 * layouts, and the rest get article lists built from mappingData. Tapping a tab logs an analytics
 * event for its label, highlights it and snaps to its screen. When the ScrollLayout reports a
 * screen index through mHandler, the highlight follows and the bar scrolls the tab into view.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.oxford.R;
import com.sun.util.ScrollLayout;
import com.sun.util.UmengEvent;
import com.sun.view.WordDailyLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CiBaNewsLayoutManager {
	ScrollLayout layoutContentVideoList;
	HorizontalScrollView scroll_bar;
    Context ctx;
    View mainLayout;
	LinearLayout channel_bar;
	/**
	 * msg.obj must be an Integer screen index. Scrolling to the tab's x offset within channel_bar
	 * keeps the selected tab visible when the bar is wider than the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int cur = (int) msg.obj;
			resetChannelStatus();
			setChannelSelected(cur);
			scroll_bar.smoothScrollTo((int)listChannelItem.get(cur).getX(),0);
		}
		
	};

    /**
     * Keys must match tab text. The pages for the first two labels are built without reading their
     * stored fields.
     */
    private HashMap<String, ChannelData> mappingData = new HashMap<>();
	/**
	 * TextView tabs in bar order; index i here is also screen i in layoutContentVideoList.
	 */
	ArrayList<TextView> listChannelItem = new ArrayList<>();
	View.OnClickListener onChannelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetChannelStatus();
			setChannelSelected(v);
			int position = getPosition(v);
			layoutContentVideoList.snapToScreen(position);
		}
	};

	public CiBaNewsLayoutManager(Context c) {
		ctx = c;
		initLayout();
	}

	public View getLayout() {
		return mainLayout;
	}
	private void initLayout() {
		// 获取主Layout
		mainLayout = View.inflate(ctx, R.layout.layout_news_ciba, null);
		layoutContentVideoList = (ScrollLayout) mainLayout.findViewById(R.id.layoutContentVideoList);
		scroll_bar = (HorizontalScrollView) mainLayout.findViewById(R.id.scroll_bar);
		layoutContentVideoList.setHandler(mHandler);
		channel_bar = (LinearLayout) mainLayout.findViewById(R.id.channel_bar);
		setTitle();
		// initMappingData must run before initBarLayout, which reads it while adding pages.
		initMappingData();
		initBarLayout();
	}
	private void initMappingData() {
		ChannelData data = new ChannelData(
				"每日一句",
				"" ,false);
		mappingData.put(data.channelName, data);
		 data = new ChannelData(
				"每日单词",
				"" ,false);
		mappingData.put(data.channelName, data);
		 data = new ChannelData(
				"英文点津",
				"http://news.iciba.com/study/dianjin/", false);
		mappingData.put(data.channelName, data);
		data = new ChannelData(
				"双语资讯",
				"http://news.iciba.com/study/syxw/" , false);
		mappingData.put(data.channelName, data);
		data = new ChannelData(
				"英语美文",
				"http://news.iciba.com/study/meiwen/" , false);
		mappingData.put(data.channelName, data);
		mappingData.put(data.channelName, data);
	}

	/**
	 * 初始化上面的条目
	 */
	private void initBarLayout() {
		// Only TextView children become tabs, and each adds its page in bar order. At least one is
		// required for the closing get(0).
		int count = channel_bar.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = channel_bar.getChildAt(i);
			if (v instanceof TextView) {
				listChannelItem.add((TextView) v);
				v.setOnClickListener(onChannelClickListener);
				addChannelItemContentLayout(((TextView) v).getText().toString());
			}
		}
		//默认选择第一个标签
		listChannelItem.get(0).performClick();
	}
	private void addChannelItemContentLayout(String key) {
		ChannelData data = mappingData.get(key);
		// Chosen by label: the two daily labels get their own layouts and ignore data. Any other
		// label needs a mappingData entry, or data is null and the constructor call throws.
		if ("每日一句".equals(key)) {
			EnglishDailyLayout dailyLayout = new EnglishDailyLayout(ctx);
			layoutContentVideoList.addView(dailyLayout.getLayout());
		} else if ("每日单词".equals(key)) {
			WordDailyLayout dailyLayout = new WordDailyLayout(ctx);
			layoutContentVideoList.addView(dailyLayout.getLayout());
		} else {
			EnglishChineseInfoLayout mEnglishChineseInfoLayout = new EnglishChineseInfoLayout(ctx, data.channelUrl, data.channelName, data.isVideoResource);
			layoutContentVideoList.addView(mEnglishChineseInfoLayout.getLayout());
		}
	}

	/**
	 * Compares label text; an unmatched or non-TextView view maps to screen 0.
	 */
	private int getPosition(View v) {
		if (v instanceof TextView) {
			for (int i = 0; i < listChannelItem.size(); i++) {
				if (listChannelItem.get(i).getText().toString()
						.equals(((TextView) v).getText().toString())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Tap path: logs the event for the tapped label, then highlights it. Labels other than the
	 * five listed log nothing.
	 */
	private void setChannelSelected(View v) {
		if (v instanceof TextView) {
			TextView mChannelItem = ((TextView) v);
			String key = mChannelItem.getText().toString();
			if (key.equals("每日一句")) {
				UmengEvent.event(ctx, UmengEvent.enlish_info_meiriyiju);
			}
			if (key.equals("每日单词")) {
				UmengEvent.event(ctx, UmengEvent.english_info_meiridanci);
			}
			if (key.equals("英文点津")) {
				UmengEvent.event(ctx, UmengEvent.english_info_yingwendianjin);
			}
			if (key.equals("双语资讯")) {
				UmengEvent.event(ctx, UmengEvent.english_info_shuangyuzixun);
			}
			if (key.equals("英语美文")) {
				UmengEvent.event(ctx, UmengEvent.english_info_yingyumeiwen);
			}
			mChannelItem.setTextColor(ContextCompat.getColor(ctx, R.color.c_title_selected));
		}
	}
	
	/**
	 * Handler path: highlights by index without logging, so on this screen analytics count only
	 * tab clicks, including the initial performClick.
	 */
	private void setChannelSelected(int indexTag) {
		TextView v = listChannelItem.get(indexTag);
		v.setTextColor(ContextCompat.getColor(ctx, R.color.c_title_selected));
	}
	/**
	 * Restores every tab to the normal title color before one is re-highlighted.
	 */
	private void resetChannelStatus() {
		for (TextView mChannelItem : listChannelItem) {
			mChannelItem.setTextColor(ContextCompat.getColor(ctx, R.color.c_title));
		}
	}

	/**
	 * isVideoResource is passed to EnglishChineseInfoLayout as its fourth argument, and every
	 * entry here sets it false.
	 */
	class ChannelData {
		String channelName;
		String channelUrl;
		boolean isVideoResource;

		public ChannelData(String name, String url , boolean isVideoResource) {
			this.channelName = name;
			this.channelUrl = url;
			this.isVideoResource = isVideoResource;
		}
	}
	
	/**
	 * Must run after mainLayout is inflated, as initLayout ensures.
	 */
	private void setTitle(){
		TextView mTitle = (TextView) findView(R.id.title);
		mTitle.setText("英文资讯");
	}
	private View findView(int id){
		return mainLayout.findViewById(id);
	}
}
