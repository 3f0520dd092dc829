/*
 * Shows the task list of one plan, with pull-to-refresh and an empty or failure page. A broadcast
 * button appears only for plan type "1". Pull-to-refresh and the retry button only post a
 * trainupdate event on EventBus, and new data arrives through setListDatas or setValue. dealEmpty
 * then picks which page to show. setBtnsEnabled switches the stopped state, which is kept in
 * tranStoped so that adapters built later by setListDatas keep it.
 */
package com.campus.safetrain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.broadcast.bottom.BroadMainDialog;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.empty.CommonEmptyHelper;
import com.campus.safetrain.adapter.TrainTaskAdapter;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/*
 * 功能：预案的任务列表
 */
public class TrainTaskFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private TextView bottomLine;
    private TextView broadButton;
    private RTPullListView refreshView;
    private ListView listView;
    private TrainTaskAdapter taskAdapter;
    private CommonEmptyHelper emptyHelper;

    /**
     * Only the exact value "1" shows the broadcast controls, and the empty default hides them.
     */
    private String planType = "";
    private ArrayList<SafeTrainTaskStruct> taskList;
    private SafeTrainStruct planStruct;

    private BroadMainDialog broadDialog;
    /**
     * Remembered so that the fresh adapter built in setListDatas gets the same stopped flag as the
     * old one.
     */
    private boolean tranStoped;

    public TrainTaskFragment() {
        // Leaves planType empty and planStruct null, so the broadcast button stays hidden.
        this.taskList = new ArrayList<SafeTrainTaskStruct>();
    }

    /**
     * The caller's list is kept by reference, so setValue edits that same list in place.
     */
    public TrainTaskFragment(String planType, ArrayList<SafeTrainTaskStruct> taskList, SafeTrainStruct planStruct) {
        this.planType = planType;
        this.taskList = taskList;
        this.planStruct = planStruct;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_broad:
                showBroadDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // listView, refreshView and emptyHelper are set only here. setListDatas and dealEmpty use
        // them without null checks, while setBtnsEnabled guards on rootView instead.
        rootView = inflater.inflate(R.layout.fragment_traintask, container, false);
        bottomLine = (TextView) rootView.findViewById(R.id.bottomline);
        broadButton = (TextView) rootView.findViewById(R.id.tv_broad);
        if (!"1".equals(planType)) {
            bottomLine.setVisibility(View.GONE);
            broadButton.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            broadButton.setVisibility(View.VISIBLE);
            broadButton.setOnClickListener(this);
        }

        refreshView = (RTPullListView) rootView.findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);

        listView = (ListView) rootView.findViewById(R.id.lv_task);
        taskAdapter = new TrainTaskAdapter(getActivity(), taskList, planType);
        listView.setAdapter(taskAdapter);

        emptyHelper = new CommonEmptyHelper(refreshView, listView);
        // Status 2 is neither 0 nor 1, so this first call shows either the empty page or the
        // content and never the failure page.
        dealEmpty(2);
        return rootView;
    }

    private void showBroadDialog() {
        // A new dialog is created on every click. The field holds only the latest one, which is
        // what closeBroadDialog dismisses.
        broadDialog = new BroadMainDialog();
        broadDialog.setPlanData(planStruct);
        broadDialog.show(getFragmentManager());
    }

    public void closeBroadDialog() {
        if (broadDialog != null) {
            broadDialog.dismiss();
        }
    }

    /**
     * Replaces the list and builds a new adapter on it, so the shown rows and this fragment's
     * own lookups, such as setValue and dealEmpty, use the same list.
     */
    public void setListDatas(ArrayList<SafeTrainTaskStruct> taskList) {
        this.taskList = taskList;
        taskAdapter = new TrainTaskAdapter(getActivity(), taskList, planType);
        // Carries the stopped state over, because a fresh adapter would otherwise start with its
        // own default.
        taskAdapter.setTranStoped(tranStoped);
        listView.setAdapter(taskAdapter);
    }

    /**
     * 禁用时隐藏广播按钮，并将任务列表设为已停止
     * @param enabled
     */
    public void setBtnsEnabled(boolean enabled) {
        if (rootView != null) {
            if (enabled && "1".equals(planType)) {
                broadButton.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                broadButton.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
            }
            // The flag is updated only inside the rootView check, so calls made before the view
            // exists change nothing.
            tranStoped = !enabled;
            if (taskAdapter != null) {
                if (enabled) {
                    taskAdapter.setTranStoped(false);
                } else {
                    taskAdapter.setTranStoped(true);
                }
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setValue(SafeTrainTaskStruct struct, int pos) {
        int position = -1;
        // The loop does not break, so if codes repeat, the last matching row is the one updated.
        for (int i = 0; i < taskList.size(); i++) {
            SafeTrainTaskStruct item = taskList.get(i);
            if (struct.getYagcCode().equals(item.getYagcCode())) {
                position = i;
            }
        }
        try {
            if (position != -1) {
                SafeTrainTaskStruct taskStruct = taskList.get(position);
                // pos chooses what to merge. 2 copies the flag and receipt type, and 3 copies
                // receipt content, URL and count. Any other value replaces the row with the
                // caller's object. With no match nothing changes, and exceptions here are dropped.
                if (pos == 2) {
                    taskStruct.setYagcFlag(struct.getYagcFlag());
                    taskStruct.setYagcReceiptType(struct.getYagcReceiptType());
                } else if (pos == 3) {
                    taskStruct.setYaGcReceiptContent(struct.getYaGcReceiptContent());
                    taskStruct.setYagcReceiptUrl(struct.getYagcReceiptUrl());
                    taskStruct.setYagcReceiptCount(struct.getYagcReceiptCount());
                } else {
                    taskList.set(position, struct);
                }
                taskAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    public void dealEmpty(int status) {
        // Runs first, so the pull indicator always stops whatever page is chosen next.
        refreshView.finishRefresh();
        // 状态为 0 或 1 且列表为空时显示失败页
        if (status != 0 && status != 1
                || !ListUtils.isEmpty(taskList)) {
            if (ListUtils.isEmpty(taskList)) {//数据为空
                emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "重新加载", retryListener);
            } else {
                taskAdapter.notifyDataSetChanged();
                emptyHelper.showContentView();
            }
        } else {
            emptyHelper.showFailView(status, retryListener);
        }
    }

    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView refreshView) {
            // The fragment loads nothing itself and only posts trainupdate with a null payload.
            EventBus.getDefault().post(new ISafeTrainEvent(null, ISafeTrainEvent.mStatus.trainupdate));
        }

    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry sends the same event as a pull-to-refresh.
            EventBus.getDefault().post(new ISafeTrainEvent(null, ISafeTrainEvent.mStatus.trainupdate));
        }
    };

}
