/*
 * Builds a paged list of article rows read from a channel's .shtml pages, with feed ads mixed into
 * the rows and a banner ad in its own container. The constructor inflates the view, sets up the
 * list and an ad client, and schedules the first page fetch; later fetches come from the list's
 * load-more callback. A worker thread downloads and parses one page into listDataTemp, then a
 * main-thread Handler appends those rows to mData and refreshes the adapter. Tapping a row opens
 * either a video player or a web view, as chosen at construction.
 */
package com.sun.layoutmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.sun.config.TTAdManagerHolder;
import com.sun.model.DataInfo;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.BasePageParser;
import com.sun.util.DataClient;
import com.sun.util.EnglishChineseInfoParser;
import com.sun.util.UmengEvent;
import com.ralvotix.ILoadMoreListener;
import com.ralvotix.LoadMoreListView;
import com.jaldezo.activity.BBCVideoNewsPLayerActivity;
import com.jaldezo.activity.WebviewActivity;
import com.jaldezo.activity.applicatiopn.BaseApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class EnglishChineseInfoLayout {
    private Context ctx;
    LoadMoreListView listview;
    MyAdapter adapter;

    View main;
    BasePageParser parser;
    Thread thread;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw list shown by the adapter; it holds DataInfo rows, and TTFeedAd objects once feed ads
     * have been placed into it.
     */
    private List mData;
    /**
     * Number of the next page to fetch; starts at 1 and is advanced only after a page returns at
     * least one row.
     */
    int page = 1;
    String basePage = "index";

    String channelUrl;
    String title;
    List<DataInfo> listDataTemp;
    String file;
    boolean isNeedShowVideo;

    /**
     * Keeps one fetch running at a time; set in loadData and cleared when the fetch reports back.
     */
    boolean isLoading = false;

    FinalBitmap mFinalBitmap;

    private TTAdNative mTTAdNative;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds this object, which
     * must have one. Message 1 means listDataTemp holds new rows, -1 means the page was empty or
     * failed, and 4 shows a no-network toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    isLoading = false;
                    mData.addAll(listDataTemp);
                    adapter.notifyDataSetChanged();
                    listview.setLoadingFinish();
                }
                break;
                case -1: {
                    isLoading = false;
                    listview.setLoadingFinish();

                }
                break;
                case 4: {
                    Toast.makeText(ctx, "网络未打开哦..", Toast.LENGTH_LONG)
                            .show();
                }
                default:
                    break;
            }
        }
    };
    private List<TTFeedAd> ads;

    /**
     * init must run before initAd, because initAd looks up the ad container inside the view that
     * init inflates.
     */
    public EnglishChineseInfoLayout(Context ctx, String channelUrl, String title, boolean isNeedShowVideo) {
        this.ctx = ctx;
        this.mFinalBitmap = FinalBitmap.create(ctx);
        this.title = title;
        this.channelUrl = channelUrl;
        this.isNeedShowVideo= isNeedShowVideo;
        init();
        initAd();
    }

    private void initAd() {
        LinearLayout layout = (LinearLayout) main.findViewById(R.id.layout_ad);
        // Returns false so the touch is not consumed and the banner still gets it; the listener
        // only records an analytics event.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UmengEvent.event(ctx, UmengEvent.bbc_list_click_banner);
                return false;
            }
        });
        AdUtil.initBanner(ctx, layout);
    }

    private void init() {
        main = View.inflate(ctx, R.layout.activity_main_app, null);
        parser = new EnglishChineseInfoParser();
        initListView();
        mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);

    }

    private void initListView() {
        listview = main.findViewById(R.id.listview);
        mData = new ArrayList<>();
        adapter = new MyAdapter(ctx, mData);
        listview.setAdapter(adapter);
        listview.setLoadMoreListener(new ILoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
                if (AppParamsUtil.getReleaseFlag(ctx)) {
                    loadListAd();
                }
            }
        });
        // The first page is fetched 500 ms after setup rather than at once.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 500);
    }

    private void loadListAd() {
        // Outside release mode no feed ads are requested.
        if (!AdUtil.isRelease(ctx)) {
            return;
        }
        //feed广告请求类型参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(BaseApplication.mAppAccountData.csj_FeedAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build();
        //调用feed广告异步请求接口
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed ad request still ends the list's loading indicator.
                if (listview != null) {
                    listview.setLoadingFinish();
                }
                Log.e("loadFeedAd", "code:" + code + " message:" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                listview.setLoadingFinish();
                // Ads are only placed when there are rows to place them among.
                if (mData == null || mData.size() <= 0) {
                    return;
                }
                EnglishChineseInfoLayout.this.ads = ads;
                // spread the ads evenly over the loaded items, replacing them
                for (int i = 0; i < EnglishChineseInfoLayout.this.ads.size(); i++) {
                    // Slots are evenly spaced and overwrite existing rows: with 10 rows and 3 ads,
                    // slot = 10*1/3-1 = 2, 10*2/3-1 = 5 and 10*3/3-1 = 9.
                    int slot = (mData.size() * (i + 1)) / EnglishChineseInfoLayout.this.ads.size() - 1;
                    // With three rows or fewer, only the first ad is appended after the rows and
                    // no rows are replaced.
                    if (mData.size() <= 3) {
                        mData.add(ads.get(0));
                        break;
                    }
                    mData.set(slot, ads.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        thread = new Thread() {
            public void run() {
                try {
                    String url;
                    // Page 1 uses the channel's index page, e.g. channelUrl + "index.shtml"; page
                    // 3 becomes channelUrl + "3.shtml".
                    if (page == 1) {
                        url = channelUrl + basePage + ".shtml";
                    } else {
                        url = channelUrl + page + ".shtml";
                    }
                    // For a title of "News" on page 2 this is "News-2.shtml", passed to DataClient
                    // with the URL and parser.
                    file = title + "-" + page + ".shtml";
                    // listDataTemp is written here on the worker thread and read by the handler
                    // only after message 1 is sent.
                    listDataTemp = DataClient.requestPageData(ctx, url, parser,
                            file);
                    if (listDataTemp != null && listDataTemp.size() > 0) {
                        // An empty result leaves page unchanged, so the next load-more asks for
                        // the same page again.
                        page++;
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleared here as well as in the handler's -1 case, so a failed fetch does not
                    // block later ones.
                    isLoading = false;
                    handler.sendEmptyMessage(-1);
                }
            }
        };
        thread.start();
        if (AppParamsUtil.getReleaseFlag(ctx)) {
            loadListAd();
        }
    }

    public View getLayout() {
        return main;
    }

    class MyAdapter extends BaseFeedDataAdapter {

        public MyAdapter(Context context, List<TTFeedAd> ads) {
            super(context, ads);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getNormalView(View convertView, ViewGroup viewGroup, int index) {
            BaseFeedDataAdapter.NormalViewHolder holder = null;
            View view = null;
            // A new row inflates its layout and stores the looked-up views in a holder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new NormalViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_ecinfo, viewGroup, false);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.img = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (NormalViewHolder) convertView.getTag();
                view = convertView;
            }
            final DataInfo mDataInfo = (DataInfo) mData.get(index);
            holder.title.setText(mDataInfo.title);
            holder.content.setText(mDataInfo.content);
            holder.img.setDrawingCacheEnabled(true);

            // Rows without an image URL skip Glide and show the layout's picture. The URL is
            // trimmed before loading.
            if (mDataInfo.imgUrl != null) {
                Glide.with(mContext)
                        .load(mDataInfo.imgUrl.trim())
                        .into(holder.img);
            } else {
                // Clearing cancels any Glide load still pending for a recycled view, so a previous
                // row's image cannot replace the placeholder.
                Glide.clear(holder.img);
                holder.img.setImageResource(R.drawable.r2_img);
            }

            // The time view is hidden when read is null or empty and shown again otherwise, since
            // recycled rows may carry either state.
            if (mDataInfo.read == null || mDataInfo.read.equals("")) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(mDataInfo.read);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's data URL and image URL are captured for the click, so the handler
                    // keeps the values of this row.
                    onAccessDataPage(mDataInfo.dataurl, mDataInfo.imgUrl);
                }
            });
            return view;
        }

    }

    private void onAccessDataPage(String url, String imgUrl) {
        // isNeedShowVideo, fixed at construction, chooses between the video player and the web
        // view for every row.
        if(isNeedShowVideo){
            BBCVideoNewsPLayerActivity.launche(ctx, url, imgUrl);
        }else{
            WebviewActivity.launche(url, ctx,imgUrl);
        }
    }

}
