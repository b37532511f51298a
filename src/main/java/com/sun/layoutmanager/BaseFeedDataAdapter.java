/*
 * Backs a ListView whose list mixes data items with TTFeedAd objects. getItemViewType tells them
 * apart with instanceof. getView sends ad positions to getAdView, which builds and reuses its own
 * row layout, and sends every other position to the subclass. The list is held by reference, so
 * items a caller adds to it appear once the adapter is notified of the change.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

/**
 * Adapter for a list that holds data items and TTFeedAd entries side by side. Ad rows are drawn
 * here; every other row comes from the subclass's getNormalView.
 */
public abstract class BaseFeedDataAdapter extends BaseAdapter {

	/**
	 * These two values match getViewTypeCount's 2. ListView recycles rows only within a type, so
	 * an ad row is only ever handed a convertView that was built as an ad row.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_AD = 1;

	protected Context mContext;
	private List<?> mList;

	public BaseFeedDataAdapter(Context context, List<TTFeedAd> list) {
		mContext = context;
		mList = list;
	}

	/** Builds the row of a data item; it is never called for an ad position. */
	public abstract View getNormalView(View convertView, ViewGroup parent, int position);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the list order rather than the items.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position) instanceof TTFeedAd ? TYPE_AD : TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_AD) {
			return getAdView(convertView, (TTFeedAd) mList.get(position));
		}
		return getNormalView(convertView, parent, position);
	}

	/** The ad row: title, the ad's first picture and its description. */
	private View getAdView(View convertView, TTFeedAd ad) {
		AdViewHolder holder;
		if (convertView == null) {
			// 10dp in pixels; at a density of 3.0 this is 30px.
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			holder = new AdViewHolder();
			holder.title = new TextView(mContext);
			holder.img = new ImageView(mContext);
			holder.img.setAdjustViewBounds(true);
			holder.description = new TextView(mContext);
			layout.addView(holder.title);
			layout.addView(holder.img, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(holder.description);
			layout.setTag(holder);
			convertView = layout;
		} else {
			// The cast holds because of the per-type recycling described at TYPE_AD.
			holder = (AdViewHolder) convertView.getTag();
		}
		holder.title.setText(ad.getTitle());
		holder.description.setText(ad.getDescription());
		List<TTImage> images = ad.getImageList();
		if (images != null && images.size() > 0) {
			Glide.with(mContext).load(images.get(0).getImageUrl()).into(holder.img);
		} else {
			// Clearing the picture keeps a recycled row from showing the previous ad's image.
			holder.img.setImageDrawable(null);
		}
		// The SDK reports the impression and handles the click on the row.
		ad.registerViewForInteraction((ViewGroup) convertView, convertView, new TTNativeAd.AdInteractionListener() {
			@Override
			public void onAdClicked(View view, TTNativeAd ad) {
			}

			@Override
			public void onAdCreativeClick(View view, TTNativeAd ad) {
			}

			@Override
			public void onAdShow(TTNativeAd ad) {
			}
		});
		return convertView;
	}

	/**
	 * Public for subclasses to use in getNormalView; this class never fills one itself.
	 */
	public static class NormalViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
		public ImageView img;
	}

	static class AdViewHolder {
		TextView title;
		TextView description;
		ImageView img;
	}
}
