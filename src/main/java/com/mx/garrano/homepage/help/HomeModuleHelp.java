/*
 * Shows the home page's grid of business menu items, which are read from the local database.
 * initView must run first: it binds the grid and attaches an adapter over an empty list.
 * initMenuData queries the items and posts them as message 12 through the handler. handleMessage
 * then hands the list to initBusiness, which appends an "all" entry and refreshes the adapter.
 * recycle drops any update still queued.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.adapter.BusinessGridViewAdapter;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeModuleHelp extends CommonHelp {

	private MyGridView gridView;
	private BusinessGridViewAdapter adapter;
	private List<BusinessItem> businessList = new ArrayList<BusinessItem>();
	private int type = 0;//当前角色身份

	public HomeModuleHelp(Context context, View rootView) {
		super(context, rootView);
	}

	public void initView(int type) {
		this.type = type;
		gridView = (MyGridView) findView(R.id.gv_business);
		adapter = new BusinessGridViewAdapter(context, businessList);
		gridView.setAdapter(adapter);
	}

	/**
	 * 初始化显示界面
	 * 
	 * @param tempBusinessList
	 */
	public void initBusiness(List<BusinessItem> tempBusinessList) {
		if (tempBusinessList != null) {
			// The caller's list is changed in place, and the "all" entry always lands last, so a
			// query of up to 11 rows gives at most 12 cells.
			tempBusinessList.add(new BusinessItem("全部", "all"));
			if (adapter != null) {
				adapter.setList(tempBusinessList);
				adapter.notifyDataSetChanged();
			} else {
				// This branch runs only when no adapter exists yet, and it builds one directly on
				// the given list.
				adapter = new BusinessGridViewAdapter(context, tempBusinessList);
				gridView.setAdapter(adapter);
			}
		}
	}

	public void initMenuData(){
		List<BusinessItem> tempList = new ArrayList<BusinessItem>();
		// A failed query is swallowed, so whatever rows were added are still posted, and the grid
		// then shows at least the "all" entry.
		try {
			DBManager db = DBManager.Instance(context);
			db.getBusinessDb()
					.queryMyBusinessList(tempList,
							"limit 0,11");
		} catch (Exception e) {
		}
		// The list goes through the handler rather than straight to initBusiness, so the grid is
		// updated on the thread whose Looper the handler was created on.
		Message msg = handler.obtainMessage();
		msg.what = 12;
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (Serializable)tempList);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				List<BusinessItem> tempList = (List<BusinessItem>) msg.getData()
						.getSerializable("list");
				initBusiness(tempList);
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void setType(int type) {
		this.type = type;
	}

	public void recycle(){
		if (handler!=null){
			// This drops a queued list so that it cannot reach the grid after recycling.
			handler.removeMessages(12);
		}
	}
}
