/*
 * Lists CameraData names as text rows. The row at selectedPos is colored blue and all others
 * white. setSelPos only records the new index; the highlight moves when the caller refreshes the
 * list and getView runs again.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.conmon.CameraData;
import com.mx.garrano.R;

import java.util.ArrayList;

/**
 * 视频列表
 */
public class VideoAdapter extends BaseAdapter {
	Context context;
	private ArrayList<CameraData> cameras;
	/**
	 * Starts at 0, so the first camera is highlighted before any selection is made.
	 */
	private int selectedPos = 0;
	
	public class Holder {
		TextView nameView;
	}
	
	public class OnClickEvent implements View.OnClickListener {
		private int position;

		public OnClickEvent(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
		}

	}

	public VideoAdapter(Context context, ArrayList<CameraData> list) {
		this.context = context;
		this.cameras = list;
	}

	@Override
	public int getCount() {
		return this.cameras.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.cameras.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v = convertView;

		// Only the name view is looked up, once per inflated row; recycled rows take it from the
		// tag.
		if (v == null) {
			v = View.inflate(this.context, R.layout.campus_video_camera_item, null);
			holder.nameView = (TextView) v.findViewById(R.id.camera_name);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		try{
			CameraData camera = cameras.get(position);
			
			holder.nameView.setText(camera.getName());

			// Both branches set a color, so a recycled row never keeps an earlier highlight.
			if (position == selectedPos) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.color_blue));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
			}
		}catch(Exception e){
			
		}
		return v;
	}

	/**
	 * Does not refresh the list itself; the caller must trigger a redraw to move the highlight.
	 */
	public void setSelPos(int position) {
		try {
			this.selectedPos = position;
		} catch (Exception ex) {
		}
	}

}
