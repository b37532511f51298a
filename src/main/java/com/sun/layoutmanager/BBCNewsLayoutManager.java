/*
 * Builds a news screen with a horizontal bar of channel tabs above a ScrollLayout holding one
 * content page per tab, and keeps the highlighted tab and the shown page in step in both
 * directions. Tapping a tab recolors all tabs, highlights the tapped one and snaps the
 * ScrollLayout to the matching page. When the ScrollLayout posts a position to mHandler, the
 * handler highlights that tab, logs an analytics event for it and scrolls the bar to it. Tabs are
 * matched to channel data and to each other by their displayed text, and getLayout returns the
 * inflated root view after construction.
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

import java.util.ArrayList;
import java.util.HashMap;

public class BBCNewsLayoutManager {

    Context ctx;
    View mainLayout;

    LinearLayout channel_bar;
    HorizontalScrollView scroll_bar;
    ScrollLayout layoutContentVideoList;

    /**
     * Receives page changes from the ScrollLayout; msg.obj has to hold the page index as an
     * Integer, and that index also picks the tab from listChannelItem, so pages and tabs need the
     * same order.
     */
    Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position=(int)msg.obj;
            resetChannelStatus();
            setChannelSelected(position);
            // Scrolls the bar so the selected tab's left edge sits at the bar's start; for
            // example, a tab at x 300 scrolls the bar to 300.
            scroll_bar.smoothScrollTo((int)listChannelItem.get(position).getX(),0);

        }
    };

    /**
     * Channel data keyed by display name; the keys have to equal the tab texts in the layout for
     * addChannelItemContentLayout to find them, and a repeated name overwrites the earlier entry.
     */
    private HashMap<String, BBCNewData> mappingData = new HashMap<String, BBCNewData>();
    ArrayList<TextView> listChannelItem = new ArrayList<TextView>();


    public BBCNewsLayoutManager(Context ctx){
        this.ctx=ctx;
        initLayout();
    }

    public View getLayout() {
        return mainLayout;
    }

    /**
     * Order matters: the handler is set on the ScrollLayout before any page exists, and
     * initMappingData has to run before initBarLayout, whose per-tab page creation looks up that
     * map.
     */
    private void initLayout(){
        mainLayout = View.inflate(ctx, R.layout.layout_bbc_news, null);
        layoutContentVideoList = (ScrollLayout) mainLayout.findViewById(R.id.layoutContentVideoList);
        scroll_bar = (HorizontalScrollView) mainLayout.findViewById(R.id.scroll_bar);
        layoutContentVideoList.setHandler(mHandler);
        channel_bar = (LinearLayout) mainLayout.findViewById(R.id.channel_bar);
        setTitle();
        initMappingData();
        initBarLayout();

    }

    /**
     * Registers seven channels; the boolean is passed on as isVideoResource and is true only for
     * the first two.
     */
    private void initMappingData() {
        BBCNewData data = new BBCNewData("地道英语",
                "http://news.iciba.com/study/authentic_real_english/", true);
        mappingData.put(data.channelName, data);
        data = new BBCNewData("英语大破解",
                "http://news.iciba.com/study/story_of_the_week/", true);
        mappingData.put(data.channelName, data);
        data = new BBCNewData("媒体英语",
                "http://news.iciba.com/study/media_english/", false);
        mappingData.put(data.channelName, data);
        data = new BBCNewData("今日短语",
                "http://news.iciba.com/study/todays_phrase/", false);
        mappingData.put(data.channelName, data);

        data = new BBCNewData("随身英语",
                "http://news.iciba.com/study/take_away_english/", false);
        mappingData.put(data.channelName, data);
        data = new BBCNewData("你问我答",
                "http://news.iciba.com/study/q_and_a/", false);
        mappingData.put(data.channelName, data);
        data = new BBCNewData("英语小测验",
                "http://news.iciba.com/study/bbc_quiz/", false);
        mappingData.put(data.channelName, data);
    }

    class BBCNewData{
        String channelName;
        String channelUrl;
        boolean isVideoResource;

        public BBCNewData(String channelName, String channelUrl,boolean isVideoResource) {
            this.channelName = channelName;
            this.channelUrl = channelUrl;
            this.isVideoResource=isVideoResource;
        }

    }

    /**
     * Walks the bar's children in order, so each TextView's index in listChannelItem equals the
     * index of the page added for it, and children that are not TextViews get no tab or page.
     * Clicking the first tab at the end selects page 0, which needs at least one TextView child.
     */
    private  void initBarLayout(){
        int count=channel_bar.getChildCount();
        for(int i=0;i<count;i++){
            View view=channel_bar.getChildAt(i);
            if(view instanceof TextView){
                listChannelItem.add((TextView)view);
                view.setOnClickListener(onChannelClickListener);
                addChannelItemContentLayout(((TextView)view).getText().toString());
            }
        }
        listChannelItem.get(0).performClick();
    }

    private void addChannelItemContentLayout(String channelName) {
        BBCNewData data=mappingData.get(channelName);
        EnglishChineseInfoLayout infoLayout= new EnglishChineseInfoLayout(ctx,data.channelUrl,data.channelName,data.isVideoResource);
        layoutContentVideoList.addView(infoLayout.getLayout());

    }

    /**
     * Tap path: it calls the View overload of setChannelSelected, which only recolors the tab, so
     * no analytics event is logged from here.
     */
    View.OnClickListener onChannelClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetChannelStatus();
            setChannelSelected(v);
            int position=getPosition(v);
            layoutContentVideoList.snapToScreen(position);
        }
    };
    /**
     * Finds the tab by its text, so duplicate texts resolve to the first match, and a view that
     * matches nothing falls back to 0.
     */
    private int getPosition(View v) {
        if (v instanceof TextView) {
            for(int i=0;i<listChannelItem.size();i++){
                if(listChannelItem.get(i).getText().toString().equals(((TextView) v).getText().toString()))
                    return i;
            }
        }
        return 0;
    }

    private void setChannelSelected(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(ContextCompat.getColor(ctx, R.color.c_title_selected));
        }
    }

    /**
     * Logs one analytics event for each known position from 0 to 6; any other position logs
     * nothing but is still highlighted, provided it is a valid index into listChannelItem.
     */
    private void setChannelSelected(int position) {
        switch (position){
            case 0:
                UmengEvent.event(ctx,UmengEvent.bbc_didaoyingyu);
                break;
            case 1:
                UmengEvent.event(ctx,UmengEvent.bbc_yingyudapojie);
                break;
            case 2:
                UmengEvent.event(ctx,UmengEvent.bbc_meitiyingyu);
                break;
            case 3:
                UmengEvent.event(ctx,UmengEvent.bbc_suishenyingyu);
                break;
            case 4:
                UmengEvent.event(ctx,UmengEvent.bbc_jinriduanyu);
                break;
            case 5:
                UmengEvent.event(ctx,UmengEvent.bbc_niwenwoda);
                break;
            case 6:
                UmengEvent.event(ctx,UmengEvent.bbc_yingyuxiaoceyan);
                break;
            default:
                break;
        }
        listChannelItem.get(position).setTextColor(ContextCompat.getColor(ctx, R.color.c_title_selected));
    }

    /**
     * Resets every tab to the normal color so that only the tab selected next stays highlighted.
     */
    private void resetChannelStatus() {
        for (TextView channelItem : listChannelItem) {
            channelItem.setTextColor(ContextCompat.getColor(ctx, R.color.c_title));
        }
    }

    private void setTitle() {
        TextView tvTitle = (TextView) findView(R.id.title);
        tvTitle.setText("BBC频道");
    }

    private View findView(int i) {
        return mainLayout.findViewById(i);
    }
}
