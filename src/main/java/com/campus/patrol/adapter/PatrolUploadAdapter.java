/*
 * Lists patrol points, each row showing the point's name and last check time, plus a label mapped
 * from its upload status code.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.patrol.model.PatrolPoint;
import com.mx.garrano.R;

import java.util.ArrayList;

public class PatrolUploadAdapter extends BaseAdapter {
	private ArrayList<PatrolPoint> points = new ArrayList<PatrolPoint>();
	private Context context;

	public PatrolUploadAdapter(Context context, ArrayList<PatrolPoint> points) {
		super();
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadItemHolder holder;
		if (convertView == null) {
			// The three text views are looked up once per inflated row and cached in its tag, so
			// reused rows skip findViewById.
			holder = new UploadItemHolder();
			convertView = View.inflate(this.context, R.layout.patrol_upload_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pointname);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_checktime);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_uploadstatus);
			convertView.setTag(holder);
		} else {
			holder = (UploadItemHolder) convertView.getTag();
		}
		
		PatrolPoint point = points.get(position);
		holder.nameView.setText(point.getName());
		// The time is shown exactly as stored, with no formatting.
		holder.timeView.setText(point.getLasttime());
		int uploadStatus = point.getUploadStatus();
		// Status codes map to labels: 0 "上报中" (uploading), 1 "未上报" (not uploaded), 2 "已取消"
		// (cancelled), 3 "上报失败" (upload failed), and any other value "等待上报" (waiting to upload).
		if (uploadStatus == 0) {
			holder.statusView.setText("上报中");
		} else if (uploadStatus == 2) {
			holder.statusView.setText("已取消");
		} else if (uploadStatus == 3) {
			holder.statusView.setText("上报失败");
		} else if (uploadStatus == 1) {
			holder.statusView.setText("未上报");
		} else {
			holder.statusView.setText("等待上报");
		}
		
		return convertView;
	}
	
	class UploadItemHolder {
		TextView nameView;
		TextView timeView;
		TextView statusView;
	}
}
