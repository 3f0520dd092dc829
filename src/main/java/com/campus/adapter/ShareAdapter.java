/*
 * Backs a grid of share targets: each cell shows a ShareDialog.Plat's name and icon resource.
 * getItem returns the Plat itself, so callers need no cast.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.view.ShareDialog;
import com.mx.garrano.R;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The empty list is replaced by the constructor argument.
	 */
	private ArrayList<ShareDialog.Plat> platforms = new ArrayList<>();

	public class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}
	public ShareAdapter(Context context, ArrayList<ShareDialog.Plat> _list) {
		this.context = context;
		this.platforms = _list;

	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public ShareDialog.Plat getItem(int position) {
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;

		View v = convertView;


		if (v == null) {
			v = View.inflate(this.context, R.layout.share_grid_item, null);
			// A holder is created only on inflation; recycled cells reuse the one stored in their
			// tag.
			holder = new ViewHolder();

			holder.iconView = (ImageView) v.findViewById(R.id.iv_share);
			holder.nameView = (TextView) v.findViewById(R.id.tv_share);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ShareDialog.Plat plat=platforms.get(position);
		holder.nameView.setText(plat.getName());
		// getImgId is used directly as a drawable resource id.
		holder.iconView.setImageResource(plat.getImgId());
		return v;
	}

}
