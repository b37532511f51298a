/*
 * Supplies list rows for a list of CidianItem entries, showing each item's keyword and tinting the
 * row background by selection and colour mode. Callers push a new list with updateData, a
 * highlighted index with updataSelectedPos and a colour mode with setViewMode. Each setter calls
 * notifyDataSetChanged, so getView redraws with the new state. A null list gives an empty adapter.
 */
package com.sun.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.hanyingcidian.CidianItem;
import com.sun.oxford.R;

import java.util.List;

public class CidianListAdapter extends BaseAdapter
{

	private List<CidianItem> listCidian;

	private Context ctx;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPos = -1;
	/**
	 * Mode 1 picks the white background; any other value picks the night colour.
	 */
	private int viewMode = 1; // 白天 夜间
	public CidianListAdapter(Context ctx)
	{
		this.ctx = ctx;
	}

	public void setViewMode(int mode)
	{
		this.viewMode = mode;
		notifyDataSetChanged();
	}

	
	public void updataSelectedPos(int pos)
	{  
		selectedPos = pos;
		notifyDataSetChanged();
	}
	public void updateData(List<CidianItem> data)
	{
		this.listCidian = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return listCidian == null ? 0 : listCidian.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listCidian == null ? null : listCidian.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Reports the item's own id field as the row id, not its position.
		return listCidian == null ? 0 : listCidian.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = View.inflate(ctx, R.layout.item_index, null);
			holder.word = (TextView) convertView.findViewById(R.id.kwyword);
			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// The highlight colour wins over the day or night background.
		if (selectedPos != -1 &&( position == selectedPos))
		{
			convertView.setBackgroundColor(0xff009ad6);
		} else
		{
			if (viewMode == 1)
			{
				convertView.setBackgroundColor( ctx.getResources().getColor(R.color.white));
			} else
			{
				convertView.setBackgroundColor( ctx.getResources().getColor(R.color.night));
			}
		}
		

		// When the position is past the end, the text is not set and a recycled row keeps whatever
		// text it had.
		if (listCidian != null && listCidian.size() > position)
		{
			holder.word.setText(listCidian.get(position).keyword);
		} 
		return convertView;
	}

	class Holder
	{
		public TextView word;

	}

}
