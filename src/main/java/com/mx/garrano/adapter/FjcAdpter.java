package com.mx.garrano.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类: 保存数据列表, 子类只写getView
 */
public abstract class FjcAdpter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mList = new ArrayList<T>();

	public FjcAdpter(Context context) {
		this.context = context;
	}

	/**
	 * 替换数据(不通知刷新, 由调用者notifyDataSetChanged)
	 */
	public void setList(List<T> list) {
		// A null list becomes an empty one, so getCount and getItem never see null. A non-null
		// list is kept as given, so later changes by the caller show up after
		// notifyDataSetChanged.
		this.mList = list == null ? new ArrayList<T>() : list;
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change when items are inserted or removed.
		return position;
	}

	/**
	 * 行内控件
	 */
	public static class Holder {
		public TextView text1;
		public TextView text2;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
	}
}
