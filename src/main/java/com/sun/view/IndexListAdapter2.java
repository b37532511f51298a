/*
 * Shows the keywords of an IndexData's wordList as rows, highlighting the row whose index was
 * given to setClickItem and painting every other row white. updateData swaps the whole IndexData
 * and redraws, and getData returns the current one.
 */
package com.sun.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.index.IndexData;
import com.sun.oxford.R;

public class IndexListAdapter2 extends BaseAdapter {

	IndexData data;
	Context ctx;
	/**
	 * -1 leaves every row white.
	 */
	private int clickItem = -1;
	
	public IndexListAdapter2(Context ctx,IndexData data) {
		this.data = data;
		this.ctx = ctx;
	}
	public void setClickItem(int selectPos){
		this.clickItem = selectPos;
		notifyDataSetChanged();
	}
	
	public void updateData(IndexData data){
		this.data = data;
		notifyDataSetChanged();
	}
	public IndexData getData() {
		return data;
	}

	@Override
	public int getCount() {
		// data itself must be non-null; only a null wordList yields an empty list.
		return data.wordList == null ? 0 : data.wordList.size();
	}

	@Override
	public Object getItem(int position) {
		return data.wordList == null ? null : data.wordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call; the cast requires the root view of item_index to be a
		// TextView.
		TextView view = (TextView) View.inflate(ctx, R.layout.item_index, null);
		view.setText(data.wordList.get(position).keyword);
		if (position == clickItem) {
			view.setBackgroundColor(0xff0daada);
		}else{
			view.setBackgroundColor(Color.WHITE);
		}

		return view;
	}

}
