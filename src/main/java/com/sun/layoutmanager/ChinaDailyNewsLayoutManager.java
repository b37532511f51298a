/*
 * Builds a tabbed screen: a bar of TextView tabs sits above a ScrollLayout that holds one
 * video-list page per tab. Tabs and pages are paired by order, so tab i owns screen i. A tap
 * highlights the tab and snaps the ScrollLayout to that screen. When the ScrollLayout reports a
 * screen index through mHandler, the highlight follows it and an analytics event is logged. The
 * constructor inflates and fills everything, so getLayout is ready as soon as it returns.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.oxford.R;
import com.sun.util.ScrollLayout;
import com.sun.util.UmengEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class ChinaDailyNewsLayoutManager {
	ScrollLayout layoutContentVideoList;
    Context ctx;
    View mainLayout;
	LinearLayout channel_bar;
	/**
	 * Receives the current screen index from the ScrollLayout as an Integer in msg.obj, and a
	 * non-Integer obj would fail the cast. Clearing every tab before highlighting keeps exactly
	 * one tab colored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int cur = (int) msg.obj;
			resetChannelStatus();
			setChannelSelected(cur);
		}
		
	};

    /**
     * Keyed by channel name, which must equal a tab's text exactly, because
     * addChannelItemContentLayout looks pages up by the tab label.
     */
    private HashMap<String, ChannelData> mappingData = new HashMap<>();
	/**
	 * Holds the bar's TextView tabs in bar order, so an index here is also a screen index in
	 * layoutContentVideoList.
	 */
	ArrayList<TextView> listChannelItem = new ArrayList<>();
	View.OnClickListener onChannelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tap path: clears all highlights, colors the tapped tab, then snaps to the screen
			// whose index matches the tab's position.
			resetChannelStatus();
			setChannelSelected(v);
			int position = getPosition(v);
			layoutContentVideoList.snapToScreen(position);
		}
	};

	public ChinaDailyNewsLayoutManager(Context c) {
		ctx = c;
		initLayout();
	}

	public View getLayout() {
		return mainLayout;
	}
	private void initLayout() {
		// 获取主Layout
		mainLayout = View.inflate(ctx, R.layout.layout_china_daily_news, null);
		layoutContentVideoList = (ScrollLayout) mainLayout.findViewById(R.id.layoutContentVideoList);
		layoutContentVideoList.setHandler(mHandler);
		channel_bar = (LinearLayout) mainLayout.findViewById(R.id.channel_bar);
		// initMappingData must run before initBarLayout, because building each tab's page reads
		// mappingData.
		setTitle();
		initMappingData();
		initBarLayout();
	}
	private void initMappingData() {
		ChannelData data = new ChannelData(
				"China",
				"http://www.chinadaily.com.cn/china/5bff7e9ea310eff30328bd28" ,true);
		mappingData.put(data.channelName, data);
		 data = new ChannelData(
				"Culture",
				"http://www.chinadaily.com.cn/culture/video" ,true);
		mappingData.put(data.channelName, data);
		 data = new ChannelData(
				"Life",
				"http://www.chinadaily.com.cn/life/video", false);
		mappingData.put(data.channelName, data);
		data = new ChannelData(
				"Travel",
				"http://www.chinadaily.com.cn/travel/video" , false);
		mappingData.put(data.channelName, data);
	}

	/**
	 * 初始化上面的条目
	 */
	private void initBarLayout() {
		// Only TextView children become tabs and get a page, so other children do not shift the
		// tab-to-screen pairing. The bar needs at least one TextView, or the closing
		// listChannelItem.get(0) throws.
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
		// A tab label with no entry gives null here and the next line throws. For example, a tab
		// reading "China" gets the first entry, whose true flag makes its list show play icons.
		ChannelData data = mappingData.get(key);
		ChinaDailyVideoListLayoutManager videoListLayoutManager = new ChinaDailyVideoListLayoutManager(ctx, data.channelUrl, data.channelName, data.isVideoResource);
		layoutContentVideoList.addView(videoListLayoutManager.getLayout());
	}

	/**
	 * Matches by label text rather than by identity, so two tabs with the same text both resolve
	 * to the first one. A non-TextView or unmatched view yields screen 0.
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

	private void setChannelSelected(View v) {
		if (v instanceof TextView) {
			TextView mChannelItem = ((TextView) v);
			mChannelItem.setTextColor(ContextCompat.getColor(ctx, R.color.c_title_selected));
		}
	}
	
	/**
	 * Handler path: indices 0 to 3 log one analytics event each, matching the four channels in tab
	 * order. Any other index logs nothing but still highlights, and an index past the list end
	 * throws.
	 */
	private void setChannelSelected(int indexTag) {
		switch (indexTag) {
			case 0:
				UmengEvent.event(ctx,UmengEvent.china_daily_china);
				break;
			case 1:
				UmengEvent.event(ctx,UmengEvent.china_daily_culture);
				break;
			case 2:
				UmengEvent.event(ctx,UmengEvent.china_daily_life);
				break;
			case 3:
				UmengEvent.event(ctx,UmengEvent.china_daily_travel);
				break;
		}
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
	 * Per-channel settings. isVideoResource is handed to the list page, where true shows the play
	 * icon on each row.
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
	 * Requires mainLayout to be inflated first, which initLayout does before calling it.
	 */
	private void setTitle(){
		TextView mTitle = (TextView) findView(R.id.title);
		mTitle.setText("China Daily");
	}
	private View findView(int id){
		return mainLayout.findViewById(id);
	}
}
