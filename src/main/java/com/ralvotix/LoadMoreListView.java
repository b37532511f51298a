package com.ralvotix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its ILoadMoreListener for more rows once the last row comes into view.
 * It asks again only after the owner calls setLoadingFinish().
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private ILoadMoreListener mLoadMoreListener;
	private boolean mLoading = false;

	public LoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadMoreListener(ILoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setLoadingFinish() {
		mLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list has no end to reach; the owner loads its first page itself.
		if (mLoading || mLoadMoreListener == null || totalItemCount == 0) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mLoadMoreListener.onLoadMore();
		}
	}
}
