/*
 * Lets the user pick one meeting room from a list and send it back to the caller. initView takes
 * the room list and the preselected room id from the launching Intent and binds that list to the
 * adapter. A pull-to-refresh calls getData, which hands the same rooms list to MeetingOperator.
 * success then reads that list rather than its argument to choose the empty or content view and
 * re-mark the preselected room, while fail hides the confirm area. A row tap keeps one room
 * selected, and the confirm button returns it through setResult.
 */
package com.campus.meeting.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.MeetRoomBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名称 :RoomListActivity.java
 * 文件描述 :选择会议室界面
 */

public class RoomListActivity extends ABaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView listView;//listView 控件
    /**
     * Shared by the adapter, the operator and the click handlers; initView replaces it with the
     * list passed in the Intent before the adapter is built, so every later read goes through that
     * object.
     */
    private List<MeetRoomBean> rooms = new ArrayList<>();//详情数据集合
    private CommonAdapter adapter;
    /**
     * Starts as the id passed in the Intent and follows each row tap; success uses it to re-mark
     * the matching room after a reload.
     */
    private String selectedRoomId = "";//被默认选择的会议室编号
    private RTPullListView refreshView;
    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView view) {
            getData();
        }
    };

    @Override
    public void fail(int requestCode, Object result) {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        // With nothing loaded to choose from, the confirm area is hidden.
        findViewById(R.id.rl_meeting_right).setVisibility(View.GONE);
        closeLoadingDialog();
    }

    @Override
    public void getData() {
        MeetingOperator operator = new MeetingOperator(this, requestEvent);
        // The second argument is null; success checks rooms, not its result argument, to decide
        // between the empty and content views.
        operator.getMeetRoom(rooms, null);
    }

    /**
     * 联网回调接口
     */
    private OKGoEvent requestEvent = generateEvent("会议室信息获取中", "会议室信息获取失败", new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getData();
        }
    });

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.content_info)).setText("选择会议室");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.rl_meeting_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_meeting_confirm).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_meeting_confirm)).setTextColor(getResources().getColor(R.color.color_blue));
        findViewById(R.id.tv_meeting_confirm).setOnClickListener(this);
        //接收传进来的会议室集合
        rooms = (List<MeetRoomBean>) getIntent().getSerializableExtra("meetRoomList");
        //接收传进来的被选择的会议室编号
        selectedRoomId = getIntent().getStringExtra("roomId");

        listView = (XListView) findViewById(R.id.lv_room_content);
        refreshView = (RTPullListView) findView(R.id.refresh_view);
        needSetEmptyView(refreshView, listView);
        refreshView.setRefreshListener(refreshListener);
        refreshView.setCanScroll(listView, true);
        adapter = new AdapterHelp(this).getRoomList(rooms, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_meeting_confirm://点击确定按钮
                // Returns the first selected room in list order, together with the whole list and
                // its selection flags; if no flag is set, only a toast is shown and the screen
                // stays open.
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).isSelect()) {
                        Intent intent = new Intent();
                        intent.putExtra("RoomName", rooms.get(i).getMeeting_room_name());
                        intent.putExtra("RoomUUid", rooms.get(i).getMeeting_room_uuid());
                        intent.putExtra("RoomList", (Serializable) rooms);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
                //没有选定任何会议室
                Tools.toast(this, null, "请选择会议室", Toast.LENGTH_SHORT);
                break;
            case R.id.left_back_layout://点击返回键
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every flag is cleared first so only the tapped room stays selected; position is used
        // directly as the index into rooms.
        for (int i = 0; i < rooms.size(); i++) {
            rooms.get(i).setSelect(false);
        }
        rooms.get(position).setSelect(true);
        selectedRoomId = rooms.get(position).getMeeting_room_uuid();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_select_room;
    }

    @Override
    public void success(Object result) {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        if (rooms.size() == 0) {
            showEmptyView("暂无相关数据");
            findViewById(R.id.rl_meeting_right).setVisibility(View.GONE);
        } else {
            showContentView();
            findViewById(R.id.rl_meeting_right).setVisibility(View.VISIBLE);
            for (int i = 0; i < rooms.size(); i++) {
                // Marks the room whose uuid equals the remembered id, leaving other flags as they
                // are: with selectedRoomId "A" and rooms [B, A] only the second row is flagged. A
                // null selectedRoomId matches nothing.
                if (rooms.get(i).getMeeting_room_uuid().equals(selectedRoomId)) {
                    rooms.get(i).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
