/*
 * Fills one page of an emoticon grid from a shared array of drawable resource ids, where pageIndex
 * and pageSize choose the slice of the array this adapter shows. getCount gives the size of that
 * slice, and getView maps each grid position back to its index in the whole array.
 */
package com.mx.garrano.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mx.garrano.R;

/**
 * 表情GridView适配器
 * 
 */
public class ExpressionGvAdapter extends BaseAdapter {
	
	private int pageIndex;
	private int pageSize;
	private int emoticons[];
	private LayoutInflater inflater;

	public ExpressionGvAdapter(int pageIndex, int pageSize, int[] emoticons, LayoutInflater inflater) {
		super();
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.emoticons = emoticons;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Counts from the page's first index until the array ends or a page is full, so the result
		// is pageSize or whatever remains; with 25 ids and page size 10, page 2 starts at 20 and
		// gives 5.
		int start = pageIndex * pageSize;
		while (start < emoticons.length && count != pageSize) {
			count = count + 1;
			start = start + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return emoticons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.express_item, null);
			holder = new ExpressionViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv_expre_item);
			convertView.setTag(holder);
		}else{
			holder = (ExpressionViewHolder)convertView.getTag();
		}
		// Adds the page start to the grid position: with page size 10, position 3 on page 2 uses
		// index 23.
		int index = pageIndex * pageSize + position;
		holder.imageView.setImageResource(emoticons[index]);
		return convertView;
	}
	
	private final class ExpressionViewHolder{
		ImageView imageView;
	}

}
