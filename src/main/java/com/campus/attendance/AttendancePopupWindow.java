package com.campus.attendance;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Drop-down list of names (classes, periods, statuses, months) for the attendance screens. A pick
 * sends what = mode with obj = the picked index; every dismiss then sends what = 99, which the
 * callers' default branch uses to restore the window alpha they dimmed when opening it.
 */
public class AttendancePopupWindow extends PopupWindow {

	private Context context;
	private View rootView;
	private ListView listView;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> codes = new ArrayList<String>();
	private Handler handler;
	private int mode;
	private String selectedCode;

	public AttendancePopupWindow(Context context, ArrayList<String> names,
			ArrayList<String> codes, Handler handler, int mode, String selectedCode) {
		super();
		this.context = context;
		// A null list keeps the empty default, so the adapter shows no rows instead of failing on
		// size().
		if (names != null)
			this.names = names;
		if (codes != null)
			this.codes = codes;
		this.handler = handler;
		this.mode = mode;
		this.selectedCode = selectedCode;
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.attendance_bottom_popupwindow, null);
		listView = (ListView) rootView.findViewById(R.id.poplistview);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(new NameAdapter());

		setContentView(rootView);
		// Some platform versions only dismiss on an outside touch or the back key when a
		// background is set. A transparent one keeps that behaviour without drawing anything.
		setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
		// The width is fixed at 137 dp, converted to pixels. The height follows the rows.
		setWidth(PreferencesUtils.dip2px(context, 137));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (handler != null) {
					Message message = new Message();
					message.what = mode;
					// obj is the row position boxed as an Integer, not the code. The receiver maps
					// it back to its own list.
					message.obj = position;
					handler.sendMessage(message);
				}
				// Dismissing here also fires the dismiss listener, so every pick is followed by a
				// second message with what = 99.
				dismiss();
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (handler != null) {
					Message message = new Message();
					// 99 must differ from every mode a caller passes, or a dismiss would be read
					// as a pick.
					message.what = 99;
					handler.sendMessage(message);
				}
			}
		});
	}

	class NameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.attendance_arrayadapter, null);
			TextView tv = (TextView) view.findViewById(R.id.arrayadapter_text);
			tv.setText(names.get(position));
			// The entry whose code is the current selection is shown highlighted.
			if (position < codes.size() && codes.get(position) != null
					&& codes.get(position).equals(selectedCode)) {
				// The bounds and null checks let codes be shorter than names. Such rows keep the
				// normal colour.
				tv.setTextColor(Color.parseColor("#1E90FF"));
			} else {
				tv.setTextColor(Color.parseColor("#333333"));
			}
			// The first row hides its divider, so dividers only appear between rows.
			if (position == 0) {
				view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
