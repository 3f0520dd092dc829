/*
 * Drop-down menu whose entries depend on the type given to the constructor, reporting choices to
 * the caller's Handler as message codes. initItems fills the parallel lists labels and
 * messageCodes, which MenuAdapter reads to draw rows. A tap sends the code at that row's index and
 * dismisses the popup. Every dismissal, whether by tap or outside touch, also sends message 99, so
 * after a tap the handler gets the selection code first and then 99.
 */
package com.campus.inspection.view;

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

public class InspectionPopupWindow extends PopupWindow {

	private Context context;
	private View rootView;
	private ListView listView;
	private int menuType = 0;

	private LayoutInflater inflater;

	/**
	 * Parallel to labels: the code at index i is sent when row i is tapped.
	 */
	private ArrayList<Integer> messageCodes = new ArrayList<>();
	private ArrayList<String> labels = new ArrayList<>();

	private Handler handler;

	public InspectionPopupWindow(Context context, Handler handler, int type) {
		super();
		this.context = context;
		this.handler = handler;
		this.menuType = type;
		//根据按钮类型添加相应选项
		initItems();
		initView();
	}

	/**
	 * Types 0, 1 and 2 get codes 0 to n-1 in label order; any other type leaves both lists empty
	 * and the menu shows no rows.
	 */
	private void initItems() {
		labels.clear();
		messageCodes.clear();
		if (menuType == 0) {
			labels.add("查看排班");
			labels.add("巡检统计");
			labels.add("问题报表");

			messageCodes.add(0);
			messageCodes.add(1);
			messageCodes.add(2);
		} else if (menuType == 1) {
			labels.add("排班");
			labels.add("检查历史");

			messageCodes.add(0);
			messageCodes.add(1);
		} else if (menuType == 2) {
			labels.add("排班");
			labels.add("检查历史");
			labels.add("设置对应");

			messageCodes.add(0);
			messageCodes.add(1);
			messageCodes.add(2);

		}
	}

	/**
	 * A failed lookup or send is only logged, and the popup is still dismissed.
	 */
	private void selectItem(int position) {
		try {
			handler.sendEmptyMessage(messageCodes.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		dismiss();
	}

	/**
	 * 初始化界面属性
	 */
	private void initView() {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.train_top_popupwindow, null);
		listView = (ListView) rootView.findViewById(R.id.lv_select);
		listView.setVerticalScrollBarEnabled(false);
		MenuAdapter mAdapter = new MenuAdapter();
		listView.setAdapter(mAdapter);

		setContentView(rootView);
		// A transparent but non-null background with outside-touchable set lets a touch outside
		// the menu close it.
		setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
		// Fixed 137 dp width converted to pixels for the current screen density.
		setWidth(PreferencesUtils.dip2px(context, 137));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				selectItem(position);
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
                // Sent on every dismissal, including after a selection, so the caller can react to
                // the menu closing.
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
			}
		});
	}

	/**
	 * Renders one text row per label, reading labels directly so rows always match initItems.
	 */
	class MenuAdapter extends BaseAdapter {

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
			// A new row is inflated on each call and convertView is not reused.
			View view = View.inflate(context, R.layout.attendance_arrayadapter,
					null);
			TextView tv = (TextView) view.findViewById(R.id.arrayadapter_text);
			tv.setText(labels.get(position));
			// The divider is hidden on the first row so dividers appear only between items.
			if (position == 0) {
				view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
}
