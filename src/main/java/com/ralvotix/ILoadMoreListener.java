package com.ralvotix;

/**
 * Called by LoadMoreListView when the list has been scrolled to its last item.
 */
public interface ILoadMoreListener {
	void onLoadMore();
}
