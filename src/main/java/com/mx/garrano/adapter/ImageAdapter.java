/*
 * Feeds a grid of ItemData entries whose bitmaps are loaded lazily. getView submits a load for any
 * entry that has no bitmap yet. The load runs on a static three-thread pool and posts back through
 * a Handler to the thread that created the adapter. That post drops entries whose bitmap came back
 * null and refreshes the grid, so the next bind shows the loaded image. Each cell also shows a
 * checked background and a date label parsed from the image file name.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.Utils;
import com.campus.hscroll.ItemData;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ItemData> items;
	/** 加载图片的线程池，3个线程 */
	private static ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(3);
	/** 在主线程中使用的Handler */
	private Handler handler = new Handler();

	public ImageAdapter(Context context, ArrayList<ItemData> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ItemHolder {
		public ImageView photo;
		public LinearLayout selectLayout;
		public TextView nameText;
	}

	/**
	 * 提交加载图片请求
	 */
	private void loadBitmap(final int position) {
		// The entry is captured at submit time. A later removal that shifts positions therefore
		// does not change which entry this task fills.
		final ItemData entity = items.get(position);
		// 提交到线程池等待执行
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread on the item looked up at submit time.
					entity.setBitmap(Utils.getImage(entity.getImgPath(), 360, 360));

					handler.post(new Runnable() {
						@Override
						public void run() {
							// An entry whose load produced no bitmap is removed so it stops
							// triggering loads. The refresh that follows rebinds the cells, and
							// entries with bitmaps now take the display branch in getView.
							if (entity.getBitmap() == null) {
								items.remove(entity);
							}
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.campus_grid_view_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.sel_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.photo_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Any failure while binding, such as a name that is not numeric, is swallowed, and the
		// cell is returned with whatever it already showed.
		try {
			ItemData data = items.get(position);
			// Each bind of an entry that still lacks a bitmap submits another load; the check
			// below then shows the image only once one has arrived.
			if (data.getBitmap() == null) {
				loadBitmap(position);
			}
			if (data.getBitmap() != null) {
				holder.photo.setImageBitmap(data.getBitmap());
				// The image height is set to the view's measured width, making the picture area
				// square.
				holder.photo.getLayoutParams().height = holder.photo.getMeasuredWidth();
			}
			if (data.isCheck()) {
				holder.selectLayout.setBackgroundResource(R.drawable.campus_photo_sel_bg);
			} else {
				holder.selectLayout.setBackgroundColor(Color.WHITE);
			}

			// 拍摄日期，从文件名中获取时间（文件名为长整形时间）
			String imgName = data.getImgPath();
			// The text between the last "/" and the final four characters is taken as the id. For
			// example, "/dir/1400000000000.jpg" yields "1400000000000", which Date reads as epoch
			// milliseconds. A non-numeric id throws and is caught below.
			String imgId = imgName.substring(imgName.lastIndexOf("/") + 1, imgName.length() - 4);
			Date date = new Date(Long.valueOf(imgId));
			holder.nameText.setText(Utils.getDataTime(date));
		} catch (Exception e) {
		}
		return convertView;
	}
}
