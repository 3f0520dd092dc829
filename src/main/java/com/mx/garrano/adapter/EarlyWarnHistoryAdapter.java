/*
 * Shows a history of warnings as list rows, each with a thumbnail, title, time, colour-coded
 * status and, once acted on, the name and time of whoever did it. Rows are grouped by day: a date
 * header appears on the first row and wherever a row's alarm date differs from the row before it,
 * so the list is expected to arrive ordered by day. Data comes in through setmDataList. Tapping a
 * row opens the detail screen with the info id, position and status, and tapping the handler's
 * name opens a contact card unless it is the signed-in account.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.activity.EarlyWarnHistoryInfoActivity;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.EarlyWarnHistoryInfo;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class EarlyWarnHistoryAdapter extends BaseAdapter {
	/**
	 * Starts empty so the count is zero until setmDataList replaces it.
	 */
	private ArrayList<EarlyWarnHistoryInfo> historyList;
	private Context context;
	private DisplayImageOptions imageOptions;

	public EarlyWarnHistoryAdapter(Context context) {
		super();
		historyList = new ArrayList<EarlyWarnHistoryInfo>();
		this.context = context;
		// One placeholder image serves for an empty URI, a failed load and a load in progress;
		// memory and disk caching keep thumbnails from reloading as rows scroll.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.warn_default)
				.showImageOnFail(R.drawable.warn_default)
				.showImageOnLoading(R.drawable.warn_default).build();
		// The shared loader is set up here with its default configuration before getView uses
		// getInstance().
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.warn_history_data_item,
					null);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.tv_alarm_title = (TextView) convertView
					.findViewById(R.id.tv_alarm_title);
			viewHolder.tv_alarm_time = (TextView) convertView
					.findViewById(R.id.tv_alarm_time);
			viewHolder.tv_status_set = (TextView) convertView
					.findViewById(R.id.tv_status_set);
			viewHolder.tv_handler = (TextView) convertView
					.findViewById(R.id.tv_handler);
			viewHolder.tv_handler_name = (TextView) convertView
					.findViewById(R.id.tv_handler_name);
			viewHolder.tv_handler_time = (TextView) convertView
					.findViewById(R.id.tv_handler_time);
			viewHolder.dividerLayout = (RelativeLayout) convertView
					.findViewById(R.id.relative);
			viewHolder.dividerTime = (TextView) convertView
					.findViewById(R.id.divider_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final EarlyWarnHistoryInfo info = historyList.get(position);
		final String alarmInfoId = info.getInfo_id();
		// The listener is set on every bind, so a recycled row opens the item it now shows and not
		// the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						EarlyWarnHistoryInfoActivity.class);
				intent.putExtra("alarminfoid", alarmInfoId);
				intent.putExtra("position", position);
				intent.putExtra("status", info.getStatus());
				context.startActivity(intent);
			}
		});
		// -------------------divider-----------------
		if (position == 0) {
			viewHolder.dividerLayout.setVisibility(View.VISIBLE);
			viewHolder.dividerTime.setText(Utils.formatDate(
					info.getAlarm_time(), "yyyy-MM-dd"));
		} else {
			if (Utils.formatDate(info.getAlarm_time(), "yyyy-MM-dd").equals(
					Utils.formatDate(historyList.get(position - 1)
							.getAlarm_time(), "yyyy-MM-dd"))) {
				viewHolder.dividerLayout.setVisibility(View.GONE);
			} else {
				viewHolder.dividerLayout.setVisibility(View.VISIBLE);
				viewHolder.dividerTime.setText(Utils.formatDate(
						info.getAlarm_time(), "yyyy-MM-dd"));
			}
		}
		try {
			// alarm_img may hold several URLs separated by commas, and only the first is shown:
			// for "a,b" the row loads a, and a value with no comma loads whole. If the split
			// throws, the raw value is passed on instead.
			String[] img = info.getAlarm_img().split(",");
			ImageLoader.getInstance().displayImage(img[0], viewHolder.iv_img,
					imageOptions);
		} catch (Exception e) {
			ImageLoader.getInstance().displayImage(info.getAlarm_img(),
					viewHolder.iv_img, imageOptions);
		}
		viewHolder.tv_alarm_title.setText(info.getInfo_title());
		viewHolder.tv_alarm_time.setText("预警时间:"
				+ Utils.formatDate(info.getAlarm_time(), "HH:mm"));
		// Status "1" is shown as ignored, "2" as viewed and "3" as handled; any other value,
		// including "0" or null, is shown as not acted on.
		String status = "";
		if ("1".equals(info.getStatus())) {
			status = "已忽略";
			viewHolder.tv_status_set.setTextColor(Color.parseColor("#DBA961"));
		} else if ("2".equals(info.getStatus())) {
			status = "已查看";
			viewHolder.tv_status_set.setTextColor(Color.parseColor("#666666"));
		} else if ("3".equals(info.getStatus())) {
			status = "已处理";
			viewHolder.tv_status_set.setTextColor(Color.parseColor("#32AB1E"));
		} else {
			status = "未操作";
			viewHolder.tv_status_set.setTextColor(Color.parseColor("#F3332C"));
		}
		viewHolder.tv_status_set.setText(status);
		final String handler_status = info.getStatus();
		// Only an empty or "0" status hides the handler fields; any other value, null included,
		// shows them.
		if ("".equals(handler_status) || "0".equals(handler_status)) {
			viewHolder.tv_handler.setVisibility(View.GONE);
			viewHolder.tv_handler_name.setVisibility(View.GONE);
			viewHolder.tv_handler_time.setVisibility(View.GONE);
		} else {
			viewHolder.tv_handler.setVisibility(View.VISIBLE);
			viewHolder.tv_handler_name.setVisibility(View.VISIBLE);
			viewHolder.tv_handler_time.setVisibility(View.VISIBLE);
			String name = "";
			String time = "";
			String jid = "";
			// Status "3" shows who recorded the result and when; every other shown status uses the
			// handle user and handle time.
			if ("3".equals(handler_status)) {
				name = info.getResult_user_name();
				time = Utils.formatDate(info.getResult_time(), "MM-dd HH:mm");
				jid = info.getResult_user_account();
			} else {
				name = info.getHandle_user_name();
				time = Utils.formatDate(info.getHandle_time(), "MM-dd HH:mm");
				jid = info.getHandle_user_account();
			}
			// When no display name is stored, the account of the same role is shown in its place.
			if (StringUtils.isNullOrEmpty(name)) {
				if ("3".equals(handler_status)) {
					name = info.getResult_user_account();
				} else {
					name = info.getHandle_user_account();
				}
			}
			// The underline marks the name as tappable.
			viewHolder.tv_handler_name.setText(Html.fromHtml("<u>" + name
					+ "</u>"));
			viewHolder.tv_handler_time.setText(time);
			// Copied into a final local so that the anonymous listener can capture it.
			final String handler_jid = jid;
			viewHolder.tv_handler_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own name does nothing; the stored account name is compared with
					// surrounding whitespace trimmed, and a null jid still goes on to the lookup.
					String current_username = PreferencesUtils.getSharePreStr(
							context, "account_username").trim();
					if (handler_jid == null
							|| !handler_jid.equals(current_username)) {
						StudyRouster friend = KernerHouse.instance()
								.findRousterByJid(handler_jid, context);
						Intent intent = null;
						// An unknown contact opens the card with type 2 and a new roster that
						// holds only the jid; a known contact passes its stored roster with type
						// 0.
						if (friend == null) {
							StudyRouster rouster = new StudyRouster();
							rouster.setJid(handler_jid);
							intent = new Intent(context,
									RousterCardActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("rouster", rouster);
						} else {
							intent = new Intent(context,
									RousterCardActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("rouster", friend);
						}
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Replaces the list reference without redrawing, so callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setmDataList(ArrayList<EarlyWarnHistoryInfo> mDataList) {
		this.historyList = mDataList;

	}

	public class ViewHolder {
		public ImageView iv_img;
		public TextView tv_alarm_title;
		public TextView tv_alarm_time;
		public TextView tv_status_set;
		public TextView tv_handler;
		public TextView tv_handler_name;
		public TextView tv_handler_time;
		private RelativeLayout dividerLayout;
		public TextView dividerTime;
	}
}
