package com.mx.garrano.imagefromlocal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.notify.NotifyPicsAdd;

import java.util.List;

/**
 * 选择相册的弹出列表: 每行显示相册名和图片数, 选中后切换图片页显示的相册
 */
public class LocalImagePopUp extends PopupWindow {
	private final NotifyPicsAdd activity;
	private final List<ImageBucket> buckets;
	private int selectedPosition;

	public LocalImagePopUp(NotifyPicsAdd activity, List<ImageBucket> buckets, int selectedPosition) {
		super(activity);
		this.activity = activity;
		this.buckets = buckets;
		this.selectedPosition = selectedPosition;

		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updated before the activity is told; the popup is dismissed right after.
				LocalImagePopUp.this.selectedPosition = position;
				LocalImagePopUp.this.activity.setPosition(position);
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Half the screen height, e.g. 960 px on a 1920 px screen.
		setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
		// Focusable, outside touchable and a non-null background together let a touch outside or
		// Back dismiss the popup. The transparent background keeps the list's white.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets == null ? 0 : buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// Only TextViews made by this adapter are reused, so padding and text size are set
			// once, at creation.
			if (convertView instanceof TextView) {
				textView = (TextView) convertView;
			} else {
				textView = new TextView(activity);
				// 14 dp in pixels, e.g. 28 px at a density of 2.0.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
						activity.getResources().getDisplayMetrics());
				textView.setPadding(pad, pad, pad, pad);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
			ImageBucket bucket = buckets.get(position);
			textView.setText(bucket.bucketName + " (" + bucket.count + ")");
			// The current album is drawn in blue and the others in dark grey; the color is reset
			// on every bind because views are reused.
			textView.setTextColor(position == selectedPosition ? 0xFF2E9AFE : 0xFF333333);
			return textView;
		}
	}
}
