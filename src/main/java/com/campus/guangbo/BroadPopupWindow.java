/*
 * Shows a 100dp-wide popup list with one entry, "设备信息". A tap reaches onItemSelected through
 * PopupItemClickListener; position 0 opens the device control activity, and the popup is then
 * dismissed. A separate PopupDismissListener2 receives this window for dismiss handling.
 */
package com.campus.guangbo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.activity.DevicesContolActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class BroadPopupWindow extends PopupWindow {
	
	private Context context;
	private LayoutInflater inflater;
	private View contentView; 
	private ListView listView;
	private ArrayList<String> items = new ArrayList<String>();
	
	Handler handler;
	
	public BroadPopupWindow(Context ctx, Handler h) {
		// The context is used both to inflate views and to start the device control activity.
		// Items must be loaded before initViews, because the adapter reads them.
		this.context = ctx;
		handler = h;
		loadItems();
		initViews();
	}
	
	private void loadItems(){
		items.clear();
		items.add("设备信息");
	}
	
	private void initViews(){
		this.inflater = LayoutInflater.from(this.context);
		this.contentView = this.inflater.inflate(R.layout.train_top_popupwindow, null);
		this.listView = (ListView)this.contentView.findViewById(R.id.lv_select);
		this.listView.setVerticalScrollBarEnabled(false);
		ItemAdapter itemAdapter = new ItemAdapter();
		this.listView.setAdapter(itemAdapter);
		
		this.setContentView(this.contentView);
		// 0xFFFFFF has zero alpha, so the background is fully transparent. Having a background at
		// all, together with focusable and outside-touchable, lets taps outside the popup close
		// it.
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setWidth(PreferencesUtils.dip2px(this.context, 100.0F));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.listView.setOnItemClickListener(new PopupItemClickListener(this));
		this.setOnDismissListener(new PopupDismissListener2(this));
	}
	class ItemAdapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(context, R.layout.attendance_arrayadapter,
				null);
			TextView tv = (TextView) view.findViewById(R.id.arrayadapter_text);
			tv.setText(items.get(position));
			return view;
		}

	
	}
	/** 弹出框条目被点击时调用*/
	final void onItemSelected(int position){
		// Only position 0 does anything. Any exception thrown while starting the activity is
		// dropped, and the popup is dismissed in every case.
		if(position == 0){
			try{
				openDeviceControl();
			}catch(Exception ex){
						
			}
		}
		dismiss();
	}
	/** 调用-设备控制功能*/
	private void openDeviceControl(){
		Intent intent = new Intent(this.context, DevicesContolActivity.class);
		this.context.startActivity(intent);
	}

}
