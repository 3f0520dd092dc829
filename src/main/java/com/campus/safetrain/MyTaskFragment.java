/*
 * Shows training tasks in a pull-to-refresh list whose adapter is built on taskList, so the list
 * is changed in place and then notifyDataSetChanged is called. Pull-to-refresh and the retry
 * button post the same trainupdate event on EventBus. setListDatas replaces the whole list,
 * setValue patches one task matched by code, and dealEmpty picks the failure, empty or content
 * view and stops the refresh.
 */
package com.campus.safetrain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.empty.CommonEmptyHelper;
import com.campus.safetrain.adapter.MyTaskAdapter;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyTaskFragment extends Fragment {
	private ListView  listView;
	private View rootView;
	private ArrayList<SafeTrainTaskStruct> taskList;
	private MyTaskAdapter adapter;
	private RTPullListView pullListView;
	private CommonEmptyHelper emptyHelper;

	/**
	 * Starts with an empty list; a fragment recreated by the framework goes through this
	 * no-argument constructor.
	 */
	public MyTaskFragment() {
		this.taskList = new ArrayList<SafeTrainTaskStruct>();
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show in the adapter.
	 */
	public MyTaskFragment(ArrayList<SafeTrainTaskStruct> taskList) {
		this.taskList = taskList;
	}


	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			EventBus.getDefault().post(new ISafeTrainEvent(null, ISafeTrainEvent.mStatus.trainupdate));
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EventBus.getDefault().post(new ISafeTrainEvent(null, ISafeTrainEvent.mStatus.trainupdate));
		}
	};



	/**
	 * Flag 0 or 1 with no tasks shows the failure view for that flag; any other flag with no tasks
	 * shows the empty view; otherwise the content is shown. onCreateView passes 2, so an empty
	 * first list shows the empty view.
	 */
	public void dealEmpty(int flag){
		pullListView.finishRefresh();
		if ((flag == 0 || flag == 1) && ListUtils.isEmpty(taskList)) {
			emptyHelper.showFailView(flag,retryListener);
		} else if (ListUtils.isEmpty(taskList)) {
			emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "重新加载", retryListener);
		} else {
			adapter.notifyDataSetChanged();
			emptyHelper.showContentView();
		}
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,android.view.ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_traintask, container, false);
		rootView.findViewById(R.id.bottomline).setVisibility(View.GONE);
		rootView.findViewById(R.id.tv_broad).setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.lv_task);
		pullListView = (RTPullListView) rootView.findViewById(R.id.refresh_view);
		pullListView.setRefreshListener(refreshListener);
		adapter = new MyTaskAdapter(getActivity(),taskList);
		listView.setAdapter(adapter);
		emptyHelper = new CommonEmptyHelper(pullListView, listView);
		dealEmpty(2);
		return rootView;
	}

	/**
	 * The adapter gets the inverse of trainStoped; nothing happens before onCreateView has built
	 * the adapter.
	 */
	public void setBtnsEnabled(boolean trainStoped) {
		if(adapter!=null){
			if(trainStoped){
				adapter.setTranStoped(false);
			}else{
				adapter.setTranStoped(true);
			}
			adapter.notifyDataSetChanged();
		}
	}


	public void setListDatas(ArrayList<SafeTrainTaskStruct> alllists) {
		// When the same list object is passed, it is not cleared, since that would empty the
		// source too; null clears the tasks. The adapter must already exist.
		if (alllists != taskList) {
			taskList.clear();
			if (alllists != null) {
				taskList.addAll(alllists);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 按任务编码更新列表中的任务
	 * @param trianTask
	 */
	public void setValue(SafeTrainTaskStruct trianTask,int taskActionType) {
		// The last task with a matching code is used. Action 2 copies flag and receipt type, 3
		// copies the receipt URL, and any other action replaces the whole task.
		int  matchIndex = -1;
		for (int i = 0; i < taskList.size(); i++) {
			if (trianTask.getYagcCode().equals(taskList.get(i).getYagcCode())) {
				matchIndex = i;
			}
		}
		try {
			if (matchIndex != -1) {
				SafeTrainTaskStruct struct = taskList.get(matchIndex);
				if (taskActionType == 2) {
					struct.setYagcFlag(trianTask.getYagcFlag());
					struct.setYagcReceiptType(trianTask.getYagcReceiptType());
				} else if (taskActionType == 3) {
					struct.setYagcReceiptUrl(trianTask.getYagcReceiptUrl());
				} else {
					taskList.set(matchIndex, trianTask);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}
}
