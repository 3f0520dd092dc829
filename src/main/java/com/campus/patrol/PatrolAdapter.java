/*
 * List adapter that renders one row per PatrolMessage from the caller's list, which it stores as
 * passed and indexes by position. Rows are recycled through a ViewHolder kept in each view's tag,
 * and every getView call rebinds all fields. setType chooses which period timestamp is shown. The
 * state flags pick the status icon and text. A hand-report marker appears only when the report
 * mode is 0 and the message's handreport is 2. Thumbnails load through Universal Image Loader, and
 * a listener shows a default picture when loading fails.
 */
package com.campus.patrol;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 巡检展示列表Adapter
 */
public class PatrolAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored by reference, so the caller must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<PatrolMessage> messages;
	private int listType = 1;// 1 日例行 2 周例行 3 月例行
	private int handMode = 0;// 为0时显示手动上报标记
	/**
	 * Rebuilt on every getView call: stub, empty-URL and failure images all use the same default
	 * drawable, cached in memory and on disk.
	 */
	public DisplayImageOptions options;

	@SuppressWarnings("unused")
	private class ViewHolder {
		private ImageView itemImage;
		private ImageView statusIcon;
		private ImageView handIcon;
		private TextView nameText;
		private TextView rateText;
		private TextView statusText;
		private TextView timeText;
		private TextView numText;
	}

	/**
	 * 设置列表类型 1 日例行 2 周例行 3 月例行
	 */
	public void setType(int type) {
		listType = type;
	}

	/**
	 * 设置上报模式
	 */
	public void setBtype(int btype) {
		handMode = btype;
	}

	public PatrolAdapter(Context context, ArrayList<PatrolMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (null == convertView) {
			vh = new ViewHolder();
			// Inflated without a parent, so the list supplies the row's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_patrol_detail_item, null);

			vh.itemImage = (ImageView) convertView
					.findViewById(R.id.iv_patrol_img);
			vh.nameText = (TextView) convertView.findViewById(R.id.tv_check_name);
			vh.rateText = (TextView) convertView
					.findViewById(R.id.tv_check_rate);
			vh.statusIcon = (ImageView) convertView
					.findViewById(R.id.iv_zhengchang);
			vh.statusText = (TextView) convertView
					.findViewById(R.id.tv_zhengchang);
			vh.timeText = (TextView) convertView.findViewById(R.id.tv_shijian);
			vh.numText = (TextView) convertView.findViewById(R.id.tv_check_num);

			vh.handIcon = (ImageView) convertView
					.findViewById(R.id.iv_allowhand);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PatrolMessage entity = messages.get(position);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.andr_newsdef_sma)
				.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
				.showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory()
				.cacheOnDisc().build();

		ImageView image = vh.itemImage;
		// A size suffix is appended to the stored URL; for example "pic" is requested as
		// "pic_160x120".
		ImageLoader.getInstance().displayImage(entity.getImgUrl() + "_160x120",
				vh.itemImage, options, new PatrolImageLoadListener(this,entity,image));
		vh.nameText.setText(entity.getName());
		vh.numText.setText(entity.getNocheckNum());
		vh.rateText.setText("负责人：" + entity.getPatrolName());

		if (listType == 1) {
			// The server sends missing times as the text "null", shown as "no record".
			if (entity.getLastTime().equals("null"))
				vh.timeText.setText("无记录");
			else
				vh.timeText.setText(entity.getLastTime());
		} else if (listType == 2) {
			if (entity.getWeekTime().equals("null"))
				vh.timeText.setText("无记录");
			else
				vh.timeText.setText(entity.getWeekTime());
		} else if (listType == 3) {
			if (entity.getMonthTime().equals("null"))
				vh.timeText.setText("无记录");
			else
				vh.timeText.setText(entity.getMonthTime());
		}

		// Precedence: a null state shows "no record" in grey; otherwise a not-OK state shows red
		// "hidden danger" if isDanger, else red "abnormal"; an OK state shows grey "normal".
		if (entity.isStateNull()) {
			vh.statusIcon.setImageResource(R.drawable.patrol_undo_small);
			vh.statusText.setText("无记录");
			vh.statusText.setTextColor(new Color().parseColor("#999999"));
		} else {
			if (!entity.isOK()) {
				vh.statusIcon.setImageResource(R.drawable.icon_yichang);
				if (entity.isDanger()) {
					vh.statusText.setText("隐患");
					vh.statusText.setTextColor(new Color().parseColor("#FF0000"));
				} else {
					vh.statusText.setText("异常");
					vh.statusText.setTextColor(new Color().parseColor("#FF0000"));
				}
			} else {
				vh.statusIcon.setImageResource(R.drawable.icon_zhengchang);
				vh.statusText.setText("正常");
				vh.statusText.setTextColor(new Color().parseColor("#999999"));
			}
		}
		ViewGroup.LayoutParams layoutParams = vh.handIcon.getLayoutParams();
		// The visible icon is 20dp square; otherwise it shrinks to 10dp and stays invisible, so
		// the row keeps a small gap.
		if ((handMode == 0) && (entity.getHandreport() == 2)) {
			layoutParams.height = layoutParams.width = PreferencesUtils.dip2px(
					context, 20.0F);
			vh.handIcon.setLayoutParams(layoutParams);
			vh.handIcon.setVisibility(View.VISIBLE);
		} else {
			layoutParams.height = layoutParams.width = PreferencesUtils.dip2px(
					context, 10.0F);
			vh.handIcon.setLayoutParams(layoutParams);
			vh.handIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 检查点图片加载失败时显示默认图
	 */
	private static class PatrolImageLoadListener extends SimpleImageLoadingListener {
		private final PatrolAdapter adapter;
		private final PatrolMessage entity;
		private final ImageView image;

		PatrolImageLoadListener(PatrolAdapter adapter, PatrolMessage entity, ImageView image) {
			this.adapter = adapter;
			this.entity = entity;
			this.image = image;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			image.setImageResource(R.drawable.andr_newsdef_sma);
		}
	}
}
