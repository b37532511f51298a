/*
 * Builds one paged list of items for a channel, fetches its pages on a background thread and
 * merges feed ads into the same list. getLayout lazily runs init, which creates the parser and ad
 * loader, wires the load-more listener and schedules the first fetch after 500 ms. Each fetch runs
 * on a worker thread, stores the parsed page in listDataTemp and posts a what-code to handler. The
 * handler appends the page and ends the list's loading state. isLoading makes loadData return
 * early while a fetch is pending.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.sun.config.TTAdManagerHolder;
import com.sun.layoutmanager.parser.VideoListParser;
import com.sun.model.DataInfo;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.BasePageParser;
import com.sun.util.DataClient;
import com.tool.VideoRewardManager;
import com.ralvotix.ILoadMoreListener;
import com.ralvotix.LoadMoreListView;
import com.jaldezo.activity.ChinaDailyPlayVideoNewsActivity;
import com.jaldezo.activity.applicatiopn.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *chinaDaily Movie 
 *
 */
public class ChinaDailyVideoListLayoutManager {

	View root_layout;

	LoadMoreListView listview;

	VideoListAdapter adapter;
	/**
	 * Raw list because it holds both DataInfo items and TTFeedAd objects inserted by loadListAd.
	 */
	private List mData;

	Context ctx;
	String channelUrl;
	String file;
	String title;
	/**
	 * Comes from the channel's flag and controls whether each row's play icon is visible.
	 */
	boolean isNeedShowPlayIcon = false;
	private TTAdNative mTTAdNative;
	private List<TTFeedAd> ads;
	/**
	 * Bound to the main looper, so the delayed first load in initListView runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ChinaDailyVideoListLayoutManager(Context c, String url, String title,
			boolean isNeedShowPlayIcon) {
		ctx = c;
		channelUrl = url;
		this.title = title;
		this.isNeedShowPlayIcon = isNeedShowPlayIcon;
		// Only inflates the layout; the list, parser and ad loader are set up later in init,
		// reached through getLayout.
		root_layout = View.inflate(ctx, R.layout.layout_video_list, null);

	}

	private void init() {
		parser = new VideoListParser();
		mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);
		initListView();
		VideoRewardManager.getInstance(ctx).loadVideo();
	}

	private void initListView() {
		listview = (LoadMoreListView) root_layout.findViewById(R.id.video_listview);
		mData = new ArrayList();
		adapter = new VideoListAdapter(ctx, mData);
		listview.setAdapter(adapter);
		// Each load-more request fetches the next page and, when AppParamsUtil's release flag is
		// set, another ad batch.
		listview.setLoadMoreListener(new ILoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData();
				if (AppParamsUtil.getReleaseFlag(ctx)) {
					loadListAd();
				}
			}
		});
		// The first page is fetched half a second after setup rather than immediately.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
	}

	private void loadListAd() {
		// Returns at once unless AdUtil reports a release build; otherwise it requests three feed
		// ads sized 640x320 with the account's feed ad id.
		if (!AdUtil.isRelease(ctx)) {
			return;
		}
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(BaseApplication.mAppAccountData.csj_FeedAdId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(640, 320)
				.setAdCount(3)
				.build();

		mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
			@Override
			public void onError(int code, String message) {
				// A failed ad request still ends the list's loading indicator.
				if (listview!=null) {
					listview.setLoadingFinish();
				}
			}

			@Override
			public void onFeedAdLoad(List<TTFeedAd> ad) {
				listview.setLoadingFinish();
				// Ads are placed only among existing items, so nothing is inserted before the
				// first page has arrived.
				if (mData == null || mData.size() <= 0) {
					return;
				}
				ads = ad;
				for (int i = 0; i < ads.size(); i++) {
					// Spreads ads evenly by overwriting items. With 20 items and 3 ads the indices
					// are 20*1/3-1=5, 40/3-1=12 and 60/3-1=19. With three or fewer items, the
					// first ad is appended instead and the loop stops.
					int index = mData.size() * (i + 1) / ads.size() - 1;
					if (mData.size() <= 3) {
						mData.add(ads.get(0));
						break;
					}
					mData.set(index, ads.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public View getLayout() {
		// init runs while listDataTemp is still null, that is, before any fetched page has been
		// stored.
		if (listDataTemp == null) {
			init();
		}
		return root_layout;
	}

	BasePageParser parser;
	int page = 1;
	/**
	 * Prefix for later page paths: page 3 is fetched from channelUrl, a separator and page_3.html.
	 */
	String basePage = "page_";
	List<DataInfo> listDataTemp;
	Thread thread;
	boolean isLoading = false;

	private void loadData() {

		// Drops the call while a fetch is pending. The flag is cleared by handler on success or
		// failure, or by the catch block.
		if (isLoading) {
			return;
		}

		isLoading = true;
		thread = new Thread() {
			public void run() {
				try {
					String url = null;
					// Page 1 is the channel URL itself, and page 2 becomes channelUrl/page_2.html,
					// with File.separator as the slash.
					if (page == 1) {
						url = channelUrl;
					} else {
						url = channelUrl + File.separator + basePage + page
								+ ".html";
					}
					Log.e("video url",url);
					// Per-page name such as Culture-2.html, passed to DataClient together with the
					// URL and the parser.
					file = title + "-" + page + ".html";
					listDataTemp = DataClient.requestPageData(ctx, url, parser, file);
					// The page counter advances only on a non-empty result, so after an empty or
					// null result the next call asks for the same page number again.
					if (listDataTemp != null && listDataTemp.size() > 0) {
						page++;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (IOException e) {
					e.printStackTrace();
					isLoading = false;
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
		// Besides the fetch, each call also asks for a fresh ad batch when the release flag is
		// set.
		if (AppParamsUtil.getReleaseFlag(ctx)) {
			loadListAd();
		}
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this manager. what 1 appends the page, -1 only ends loading, and 4 shows a network toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 添加更新成功
				isLoading = false;
				// Appends the page that the worker stored in listDataTemp before it posted 1.
				mData.addAll(listDataTemp);
				adapter.notifyDataSetChanged();
				listview.setLoadingFinish();
				break;
			case -1:// 更新失败

				isLoading = false;
				listview.setLoadingFinish();
				break;
			case 4:
				Toast.makeText(ctx, "网络未打开哦..", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Row adapter over mData; normal rows are bound from DataInfo items using the video item
	 * layout.
	 */
	class VideoListAdapter extends BaseFeedDataAdapter {

	    public VideoListAdapter(Context context, List<TTFeedAd> list) {
            super(context, list);
        }

        @Override
        public View getNormalView(View convertView, ViewGroup parent, int position) {
            NormalViewHolder holder;
            // Inflates a row and caches its views in a holder once, then reuses the holder from
            // the tag when a view is recycled.
            if (convertView == null) {
                holder = new NormalViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_video,
                        parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (NormalViewHolder) convertView.getTag();
            }
			// The play icon is looked up on every bind because the holder does not cache it.
			if (isNeedShowPlayIcon) {
				convertView.findViewById(R.id.icon_video_play).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.icon_video_play).setVisibility(View.GONE);
			}
            final DataInfo mDataInfo = (DataInfo)mData.get(position);
            holder.content.setText(mDataInfo.content);
            holder.img.setDrawingCacheEnabled(true);
            // The image loads only when imgUrl is set, and the URL is trimmed first.
            if (mDataInfo.imgUrl != null) {
                Glide.with(mContext).load(mDataInfo.imgUrl.trim()).into(holder.img);
            }
            holder.time.setText(mDataInfo.read);
            // The listener is replaced on every bind, so a recycled row opens its current item's
            // dataurl.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAccessDataPage(mDataInfo.dataurl);
                }
            });
            return convertView;
        }
    }



	/**
	 * Opens the player screen for the given item URL.
	 */
	public void onAccessDataPage(String url) {
		ChinaDailyPlayVideoNewsActivity.launche(ctx, url);
	}
}
