/*
 * Drop-down menu that lists options in a ListView and reports the choice to the caller's Handler
 * as a message code. The type passed in picks the options: 0 gives four labels, 1 gives the first
 * two, and any other value leaves the list empty. Tapping a row sends that row's code and then
 * dismisses the window. Every dismissal, from a tap or an outside touch, sends code 99, so a
 * selection arrives as its code followed by 99.
 */
package com.campus.guide.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class GuidePopupWindow extends PopupWindow {

	private LayoutInflater inflater;
	private ListView listView; // 显示内容
	private View contentView; // 窗口容器
	private Context context;
	private Handler handler;
	/**
	 * 0: 全部四个选项; 1: 只有两个排班选项
	 */
	private int type = 0;

	/**
	 * messageCodes runs parallel to labels, and the code at index i is sent when row i is tapped:
	 * row 0 "我的排班" sends 1 and row 1 sends 0.
	 */
	private ArrayList<Integer> messageCodes = new ArrayList<>();
	private ArrayList<String> labels = new ArrayList<>();

	public GuidePopupWindow(Context context, Handler handler, int type) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		initItems();
		initView();
	}

	/**
	 * 初始化蒙版选项，主要是对类型判断
	 */
	private void initItems() {
		// Cleared first so the lists only ever hold the options for the current type.
		this.labels.clear();
		this.messageCodes.clear();
		if (type == 0) {
			this.labels.add("我的排班");
			this.labels.add("全校排班");
			this.labels.add("设置对应");
			this.labels.add("批量取消任务");

			this.messageCodes.add(1);
			this.messageCodes.add(0);
			this.messageCodes.add(3);
			this.messageCodes.add(4);

		} else if (type == 1) {
			this.labels.add("我的排班");
			this.labels.add("全校排班");

			this.messageCodes.add(1);
			this.messageCodes.add(0);

		}

	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.train_top_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_select);
		listView.setVerticalScrollBarEnabled(false);
		OptionAdapter optionAdapter = new OptionAdapter();
		listView.setAdapter(optionAdapter);
		setContentView(contentView);
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside close the window.
		setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(PreferencesUtils.dip2px(context, 137));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击项处理方法
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// 隐藏时处理方法
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Message msg = new Message();
				msg.what = 99;
				handler.sendMessage(msg); // 关闭时通知
			}
		});
	}

	/**
	 * 下拉选择项
	 * 
	 * @param position
	 *            下拉项索引
	 */
	private void selectItem(int position) {
		try {
			// An index with no matching code throws and is only logged, and the window still
			// closes below.
			handler.sendEmptyMessage(this.messageCodes.get(position)); // 发消息反馈选择的项
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismiss();
	}

	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return labels.size();

		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(context, R.layout.attendance_arrayadapter, null);
			TextView textView = (TextView) convertView.findViewById(R.id.arrayadapter_text);
			textView.setText(labels.get(position));
			// The divider is hidden on the first row so lines appear only between options.
			if (position == 0) {
				convertView.findViewById(R.id.tv_divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

}
