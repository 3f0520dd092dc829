/*
 * Shows a list of HanHuaData entries as checkbox rows, each showing the entry's outputname and its
 * mBhanHua flag. Tapping a checkbox flips that flag in the list. Turning one off also unchecks the
 * mCheckBox of the hosting CallBroadActivity, and then the list redraws. Clicks work only when the
 * context passed in is a CallBroadActivity.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.campus.activity.CallBroadActivity;
import com.campus.conmon.HanHuaData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class ListHanHuaItem extends BaseAdapter
{
	private Context context;

	private ArrayList<HanHuaData> items;
	private LayoutInflater inflater;
	private String[] names;
	private int[] ids;
	public EditText mSaveContentEditText;

	// 构造函数
	public ListHanHuaItem(Context c, ArrayList<HanHuaData> list, int layoutId,
			String[] ns, int[] is)
	{
		// The list is kept by reference, so removeItem and checkbox clicks change the caller's
		// list too.
		items = list;
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The name and id arrays are copied, so later edits to the caller's arrays do not reach
		// the adapter. ids must hold at least one entry because getView reads ids[0].
		names = new String[ns.length];
		ids = new int[is.length];
		System.arraycopy(ns, 0, names, 0, ns.length);
		System.arraycopy(is, 0, ids, 0, is.length);
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void removeItem(int position)
	{
		items.remove(position);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView != null)
		{
			holder = (ItemHolder) convertView.getTag();
		} else
		{
			convertView = inflater.inflate(R.layout.campus_call_item, null);
			holder = new ItemHolder();

			holder.checkBox = (CheckBox) convertView.findViewById(ids[0]);
			convertView.setTag(holder);
		}

		HanHuaData data = items.get(position);
		if (data != null)
		{
			try
			{
				holder.checkBox.setChecked(data.mBhanHua);
				holder.checkBox.setText(data.outputname);
				// A new listener is bound on every call, so a recycled row acts on its current
				// position rather than the one it was first drawn for.
				holder.checkBox.setOnClickListener(new CheckClickListener(
						position, R.id.checkBox_hanhua));
			} catch (Exception e)
			{
			}
		}
		return convertView;
	}

	// 内部类，避免一遍遍的查找控件
	private class ItemHolder
	{
		CheckBox checkBox;
	}

	private ItemHolder holder;

	class CheckClickListener implements View.OnClickListener
	{
		private int position;
		int viewId;

		CheckClickListener(int pos, int viewId)
		{
			position = pos;
			this.viewId = viewId;
		}

		@Override
		public void onClick(View v)
		{
			switch (viewId)
			{
			case R.id.checkBox_hanhua:
				HanHuaData data = items.get(position);
				data.mBhanHua = !data.mBhanHua;
				if (!data.mBhanHua)
					((CallBroadActivity) context).mCheckBox.setChecked(false);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
