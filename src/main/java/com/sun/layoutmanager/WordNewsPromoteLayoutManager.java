/*
 * Searches a remote news service for a word and fills a LinearLayout with one card per matching
 * article. loadData builds the request URL and starts an asynchronous GET through FinalHttp. The
 * shared callback clears the container, parses the JSON "content" array into NewsSearchItem
 * objects and passes each qualifying item to addLayoutItem. An item qualifies only when it has a
 * thumbnail and its highlighted summary contains the search word, ignoring case. A malformed
 * response or a failed request leaves the container empty. The searchWord field, written by
 * loadData, is what the callback later filters against.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.layoutmanager.data.NewsSearchItem;
import com.sun.oxford.R;
import com.sun.util.BasePageParser;
import com.sun.util.GlideUtil;
import com.sun.util.UmengEvent;
import com.jaldezo.activity.chinadaily.ChinaDailyNewsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordNewsPromoteLayoutManager {

	/**
	 * Context used to inflate cards, load thumbnails and open the detail screen.
	 */
	Context ctx;
	/**
	 * Receives the inflated cards. The callback empties it on every response and on failure.
	 */
	LinearLayout container;

	public WordNewsPromoteLayoutManager(Context ctx, LinearLayout container) {
		this.ctx = ctx;
		this.container = container;
	}
	
	
	String word;
	BasePageParser parser;
	public void loadData(String searchWord) {
		// The word is encoded before filling the keyword placeholder, so "look up" becomes
		// keywords=look%20up and "&", "#", "%" or "?" stay part of the word.
		String requestUrl = searchApi.replace("<-key->", Uri.encode(searchWord));
		// Stored before the request starts because the callback reads this field, not the
		// argument, when filtering summaries.
		this.searchWord = searchWord;
		try {
			// The request is asynchronous, so results arrive later in mAjaxCallBack. An exception
			// while starting it is swallowed and nothing is shown.
			mFinalHttp.get(requestUrl, mAjaxCallBack);
		} catch (Exception e) {
		}
	}

	String url = "http://newssearch.chinadaily.com.cn/en/search?query=";
	/**
	 * Search template. The <-key-> placeholder is replaced by the encoded word, and the other
	 * query parameters are sent as written.
	 */
	String searchApi = "https://newssearch.chinadaily.com.cn/rest/en/search?keywords=<-key->&sort=dp&page=0&curType=story&type=&channel=&source=";
	FinalHttp mFinalHttp = new FinalHttp();

	/**
	 * Runs on the response to each loadData request and rebuilds the container from the returned
	 * JSON.
	 */
	AjaxCallBack mAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String jsonStr) {
			super.onSuccess(jsonStr);
			try {
				// Old cards are removed first, so each response replaces the previous results
				// instead of appending to them.
				container.removeAllViews();
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObj.optJSONArray("content");
				// A missing or empty content array leaves the container empty.
				if (null != jsonArray && jsonArray.length() > 0) {
					listNewsSearchItem = new ArrayList<NewsSearchItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsSearchItem newsSearchItem = new NewsSearchItem();
						JSONObject json = jsonArray.getJSONObject(i);
						newsSearchItem.url = json.optString("url");
						newsSearchItem.title = json.optString("title");
						newsSearchItem.plainText = json.optString("plainText");
						newsSearchItem.summary = json.optString("highlightContent");
						newsSearchItem.pubDateStr = json.optString("pubDateStr");
						// Only the first image field present is used, in the order attIds, images,
						// img, thumbnails. An item with none of them keeps thumbnails null.
						if (json.optJSONArray("attIds") != null) {
							newsSearchItem.thumbnails = parseAttIds(json.optJSONArray("attIds"));
						} else if (json.optJSONArray("images") != null) {
							newsSearchItem.thumbnails = parseImages(json.optJSONArray("images"));
						} else if (json.optJSONArray("img") != null) {
							newsSearchItem.thumbnails = parseImg(json.optJSONArray("img"));
						} else if (json.optJSONArray("thumbnails") != null) {
							newsSearchItem.thumbnails = parseThumbnails(json.optJSONArray("thumbnails"));
						}
						// The two ifs nest. A card is added only when the item has a thumbnail and
						// its summary contains the word in any case. For example, the word "Run"
						// matches a summary containing "<em>run</em>ning".
						if(null != newsSearchItem.thumbnails && newsSearchItem.thumbnails.size()>0)
						if (null != newsSearchItem.summary && newsSearchItem.summary.toLowerCase().contains(searchWord.toLowerCase())) {
							addLayoutItem(newsSearchItem);
						}
					}
				}
			} catch (Exception e) {
				// An exception while parsing or building a card also discards every card already
				// added for this response.
				container.removeAllViews();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A failed request clears the earlier results too, rather than keeping them on screen.
			container.removeAllViews();
		}
	};

	/**
	 * Treats array elements as image URL strings. It returns a list holding only the first element
	 * that reads without throwing, skipping any that throw. A null or empty array gives null, and
	 * an array where every read fails gives an empty list.
	 */
	public List<String> parseImg(JSONArray jsonArray) {
		if (null != jsonArray && jsonArray.length() > 0) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String imageUrl = jsonArray.getString(i);
					images.add(imageUrl);
					break;
				} catch (Exception e) {
				}
			}
			return images;
		}
		return null;
	}

	/**
	 * attIds entries are read in the same plain string form as img.
	 */
	public List<String> parseAttIds(JSONArray jsonArray) {
		return parseImg(jsonArray);
	}

	/**
	 * Returns a list holding the url field of the first element that is an object with that field.
	 * A null or empty array gives null.
	 */
	public List<String> parseImages(JSONArray jsonArray) {
		if (null != jsonArray && jsonArray.length() > 0) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					images.add(json.getString("url"));
					break;
				} catch (Exception e) {
				}
			}
			return images;
		}
		return null;
	}

	/**
	 * Same shape as parseImages, applied to the thumbnails array: at most one URL, taken from the
	 * first readable element.
	 */
	public List<String> parseThumbnails(JSONArray jsonArray) {
		if (null != jsonArray && jsonArray.length() > 0) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					images.add(json.getString("url"));
					break;
				} catch (Exception e) {
				}
			}
			return images;
		}
		return null;
	}

	List<NewsSearchItem> listNewsSearchItem;
	String searchWord;

	/**
	 * Inflates one card for the item, fills its image, title, date and highlighted summary, and
	 * appends it to the container.
	 */
	private void addLayoutItem(final NewsSearchItem item) {

		View itemView = View.inflate(ctx, R.layout.layout_word_news_item, null);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ImageView img = (ImageView) itemView.findViewById(R.id.img);

		// Cards without a thumbnail hide the image view. Only the first URL is ever loaded.
		if (null != item.thumbnails && item.thumbnails.size() > 0) {
			img.setVisibility(View.VISIBLE);
			GlideUtil.showImage(ctx, img, item.thumbnails.get(0));
		} else {
			img.setVisibility(View.GONE);
		}

		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(item.title);

		TextView time = (TextView) itemView.findViewById(R.id.time);
		time.setText(item.pubDateStr);

		TextView summary = (TextView) itemView.findViewById(R.id.summary);
		// The service marks matches with <em>. Wrapping them in <strong> and a #FF0000 font makes
		// each match render bold and red once Html.fromHtml parses the summary.
		summary.setText(Html.fromHtml(item.summary.replace("<em>", "<strong><font color=\"#FF0000\"><em>").replace("</em>", "</font></em></strong>")));

		// This listener replaces the empty one set above. A tap records an analytics event and
		// opens the article detail screen with the whole item.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				UmengEvent.event(ctx, UmengEvent.word_news_item);
				ChinaDailyNewsDetailActivity.launch(ctx, item);
			}
		});
		// Cards are appended in the order the response lists them.
		container.addView(itemView);

	}

}
