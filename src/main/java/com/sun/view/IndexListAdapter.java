/*
 * Binds rows from a database Cursor, each row showing the keyword column, with a highlighted row
 * and a day or night background. getView positions the cursor, inflates a fresh row, colours it,
 * and hands it to CursorAdapter.getView, which binds the keyword into it through bindView. The
 * cursor field mirrors the adapter's cursor so getView can move it, and changeCursor keeps the two
 * in step.
 */
package com.sun.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sun.db2.DBInfoProvider2;
import com.sun.oxford.R;

public class IndexListAdapter extends CursorAdapter {

	Cursor cursor;
	Context ctx;
	private String selectedWord = "";
	private int selectedPos = -1;
	private int viewMode = 1; // 白天 夜间

	public void updateSelectedItemPos(String keyword) {
		this.selectedWord = keyword;
		notifyDataSetChanged();
	}

	public IndexListAdapter(Context context, Cursor c) {
		super(context, c);
		this.ctx = context;
		cursor = c;
	}

	public void updataSelectedPos(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public void setViewMode(int mode) {
		this.viewMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Inflates a row with no parent if none is passed in, so the keyword can still be set.
		if (view == null) {
			view = newView(context, cursor, null);
		}
		String str = cursor.getString(cursor
				.getColumnIndex(DBInfoProvider2.YingHanColumns.keyword));
		TextView textView = (TextView) view.findViewById(R.id.kwyword);
		textView.setText(str);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.item_index, null);

		return view;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps the field pointing at the new cursor so getView moves the current one; the base
		// changeCursor closes the old cursor.
		this.cursor = cursor;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Moves the cursor to this row before the row view is built.
		cursor.moveToPosition(position);
		// Ignores the row passed in and inflates a new one each time. Passing it as convertView
		// makes the base class bind the keyword into this coloured row rather than create its own.
		convertView = newView(ctx, cursor, parent);
		if (selectedPos != -1 && position == selectedPos) {
			convertView.setBackgroundColor(0xff009ad6);
		} else
		{
			if (viewMode == 1) {
				convertView.setBackgroundColor(ctx.getResources().getColor(
						R.color.white));
			} else {
				convertView.setBackgroundColor(ctx.getResources().getColor(
						R.color.night));
			}
		}
		return super.getView(position, convertView, parent);
	}

	class Holder {
		TextView t;
	}
}
