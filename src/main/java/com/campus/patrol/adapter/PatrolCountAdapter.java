/*
 * Renders patrol check records as rows with a thumbnail, check name, patrol member, problem state
 * and check time. The member name is styled by comparing the record's patrol code with the
 * logged-in account name read from preferences, and only other members' names get a click
 * listener. Which time is shown depends on displayType, set through setType; setType does not
 * refresh the list itself, so callers must notify the adapter afterwards.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.patrol.PatrolMessage;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

//巡更查询详情
public class PatrolCountAdapter extends BaseAdapter {
	Context context;
	private ArrayList<PatrolMessage> messages;
	public DisplayImageOptions options;
	/**
	 * 1 shows the last check time, 2 the week time and 3 the month time; any other value leaves
	 * the time view untouched, so a reused row keeps its previous text.
	 */
	private int displayType = 1;

	public PatrolCountAdapter(Context context, ArrayList<PatrolMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.andr_newsdef_sma) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.andr_newsdef_sma) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.andr_newsdef_sma) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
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
		CountItemHolder holder;
		if (convertView == null) {
			holder = new CountItemHolder();
			convertView = View.inflate(context, R.layout.list_patrol_task_item, null);
			holder.photoView = (ImageView) convertView.findViewById(R.id.iv_patrol_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_check_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_patrol_time);
			holder.warnIcon = (ImageView) convertView.findViewById(R.id.iv_questionopen);
			holder.patrolNameView = (TextView) convertView.findViewById(R.id.tv_patrol_member);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_question_detail);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.layout_state);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.layout_patroldetail);
			convertView.setTag(holder);
		} else {
			holder = (CountItemHolder) convertView.getTag();
		}

		PatrolMessage message = messages.get(position);
		if (message.getImgUrl() == null || message.getImgUrl().length() == 0) {
			holder.photoView.setImageResource(R.drawable.andr_newsdef_sma);
		} else {
			// A non-empty image address gets the "_160x120" suffix before loading; a null or empty
			// address shows the default drawable directly.
			ImageLoader.getInstance().displayImage(message.getImgUrl() + "_160x120",
					holder.photoView, this.options);
		}

		holder.nameView.setText(message.getName());
		String patrolName = message.getPatrolName();
		
		// getPatrolCode and getPatrolName must be non-null, since equals and length are called on
		// them; an empty patrol name falls back to the code.
		if (message.getPatrolCode().equals(PreferencesUtils.getSharePreStr(context, "account_username"))) {
			if (patrolName.length() != 0) {
				holder.patrolNameView.setText(patrolName);
			} else {
				holder.patrolNameView.setText(message.getPatrolCode());
			}
			// Clearing the listener and resetting the colour matter because a recycled row may
			// still carry the blue, clickable style of another member's record.
			holder.patrolNameView.setOnClickListener(null);
			holder.patrolNameView.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.patrolNameView.setTextColor(Color.parseColor("#22aefe"));
			if (patrolName.length() != 0) {
				holder.patrolNameView.setText(Html.fromHtml("<u>" + patrolName + "</u>"));
			} else {
				holder.patrolNameView.setText(Html.fromHtml("<u>" + message.getPatrolCode() + "</u>"));
			}
			holder.patrolNameView.setOnClickListener(new OpenPatrolListener(this, message));
		}

		// The state row is hidden for records that are fine or have no state; otherwise it reads
		// "隐患" (hazard) when isDanger is true and "问题" (problem) when it is false.
		if (message.isOK() || message.isStateNull()) {
			holder.stateLayout.setVisibility(View.GONE);
		} else {
			if (message.isDanger()) {
				holder.stateView.setText("隐患");
				holder.warnIcon.setVisibility(View.GONE);
			} else {
				holder.stateView.setText("问题");
				holder.warnIcon.setVisibility(View.GONE);
			}
			holder.stateLayout.setVisibility(View.VISIBLE);
		}
		
		if (displayType == 1) {
			if (message.getLastTime().length() != 0 && !message.getLastTime().equals("null")) {
				// substring(5) drops the first five characters of the stored time, so a non-empty
				// value shorter than five characters would throw; an empty value or "null" shows
				// "无记录" (no record) instead.
				holder.timeView.setText("检查时间:" + message.getLastTime().substring(5));
			} else {
				holder.timeView.setText("检查时间:无记录");
			}
		} else if (displayType == 2) {
			if (message.getWeekTime().length() != 0 && !message.getWeekTime().equals("null")) {
				holder.timeView.setText("检查时间:" + message.getWeekTime().substring(5));
			} else {
				holder.timeView.setText("检查时间:无记录");
			}
		} else if (displayType == 3) {
			if (message.getMonthTime().length() != 0 && !message.getMonthTime().equals("null")) {
				holder.timeView.setText("检查时间:" + message.getMonthTime().substring(5));
			} else {
				holder.timeView.setText("检查时间:无记录");
			}
		}
		
		return convertView;
	}

	public void setType(int displayType) {
		this.displayType = displayType;
	}

	private class CountItemHolder {
		private ImageView photoView;
		private ImageView warnIcon;
		private TextView nameView;
		private TextView timeView;
		private TextView patrolNameView;
		private TextView detailView;
		private TextView stateView;
		private RelativeLayout stateLayout;
		private LinearLayout detailLayout;
	}
}
