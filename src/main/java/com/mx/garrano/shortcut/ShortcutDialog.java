/*
 * Shows a popup dialog listing the shortcut items stored under one parent code and runs the chosen
 * item. The constructor builds everything at once: it loads rows through the shared DBManager's
 * ShortcutDb into items, binds them to a ShortcutAdapter and wires clicks to selectItem, which
 * hands the item to MenuItemControl and dismisses the dialog. The dialog appears only when
 * setLocation is called, which also places and sizes its window.
 */
package com.mx.garrano.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class ShortcutDialog {

	private Context context;
	private Dialog dialog;
	private View contentView;
	private ListView listView;
	private LayoutInflater inflater;
	private String parentCode = "";
	private int columns = 0;
	/**
	 * Shared with the adapter; click positions index straight into it.
	 */
	private ArrayList<BusinessItem> items = new ArrayList<BusinessItem>();
	
	public ShortcutDialog(Context context,String code,int columns) {
		this.context = context;
		this.parentCode = code;
		this.columns = columns;
		setupView();
	}

	private void setupView(){
		dialog = new Dialog(context, R.style.alertdialog_theme);
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.train_top_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_select);
		listView.setVerticalScrollBarEnabled(false);
		// Cleared first because qureyShortcutList appends.
		items.clear();
		DBManager.Instance(context).getShortcutDb().qureyShortcutList(items, parentCode, "");
		ShortcutAdapter adapter = new ShortcutAdapter(context, items, columns);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				selectItem(arg2);
			}
		});
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void selectItem(int position){
		BusinessItem item = items.get(position);
		// Sort is set to the item's code before dispatch, as ShortcutMenu also does.
		item.sort = item.code;
		new MenuItemControl(context).menuItemOnClick(item);
		dialog.dismiss();
	}

	/**
	 * Gravity and x, y offsets go into the window's layout params and the width is fixed at 120 dp
	 * in pixels; nothing is shown until this is called, and nothing happens when dialog is null.
	 */
	public void setLocation(int gravity,int x, int y) {
		if (dialog != null) {
			Window win = dialog.getWindow();
			win.setGravity(gravity);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.y = y;
			lp.x = x;
			lp.width = PreferencesUtils.dip2px(context, 120);
			win.setAttributes(lp);
			dialog.show();
		}
	}
	
	
	
	
}
