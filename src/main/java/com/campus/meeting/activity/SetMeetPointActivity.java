/*
 * Lets the user bind a meeting-room QR code, passed in through the intent, to one room picked from
 * a list. initView reads the code and builds the list adapter over roomList. getData fills
 * roomList through MeetingOperator, and success preselects the room that already carries this code
 * and reveals the save button. Saving sends the chosen room's uuid along with the code. If the
 * server answers that the code is already bound (errtype 1), the user can confirm and resend it as
 * a forced rebind. A successful bind posts a refresh event and closes the screen.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.MeetRoomBean;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [设置会议室对应]
 */
public class SetMeetPointActivity extends ABaseActivity implements View.OnClickListener {

    /**
     * Read in initView from the "roomQcrCode" extra. It is compared against each room's
     * meeting_qrcode to find the preselected row, and it is sent with every bind request.
     */
    private String roomQrCode = "";// 要设置的对应的生成的会议室二维码

    private CommonAdapter roomAdapter;// 会议室列表的适配器
    private ListView pointListView;// 对应点
    /**
     * Filled in place by getMeetRoomForSet, so the adapter built over this same list in initView
     * shows the loaded rooms once success calls notifyDataSetChanged.
     */
    List<MeetRoomBean> roomList = new ArrayList<>();// 全部会议室

    private TextView saveText;// 保存

    /**
     * Set when a bind request starts and cleared on the network-error, failure and success paths,
     * so a second tap on save while a request is pending only shows a wait toast.
     */
    private boolean submitting = false;
    /**
     * Taken from the row selected at save time. The forced rebind started from the confirm dialog
     * reuses it unchanged.
     */
    private String selectedRoomUuid = "";// 选择的会议室的uuid


    /**
     * Handed to the room-list request in getData, carrying its loading and failure messages.
     */
    private OKGoEvent roomLoadEvent = generateEvent("加载中...", "获取会议室失败", null);

    /**
     * 初始化数据
     */
    private void getTypeStatus() {
        roomQrCode = this.getIntent().getStringExtra("roomQcrCode");
    }


    /**
     * 提交绑定
     */
    private void submitBinding(boolean rebind) {
        submitting = true;
        // isforced is 1 on a first attempt and 2 after the user has confirmed overwriting an
        // existing binding.
        int isforced = rebind ? 2 : 1;

        new MeetingOperator(SetMeetPointActivity.this, new OKGoEvent() {
            @Override
            public void onNetError(Object obj) {
                submitting = false;
                showFailView(0, obj, "请检查您的网络", null);
            }

            @Override
            public void onFailure(Object obj) {
                submitting = false;
                showFailView(1, obj, "设置对应失败", null);
            }

            @Override
            public void onStart(Object obj) {
                showLoadingDialog("保存中...");
            }

            @Override
            public void onSuccess(Object obj) {
                try {
                    submitting = false;
                    closeLoadingDialog();
                    // The body arrives as a JSON string. A ret of false marks a refusal, and its
                    // errtype decides between offering a rebind and a plain failure.
                    JSONObject json = new JSONObject((String) obj);
                    if (json.get("ret").equals(false)) {
                        String msg = json.getString("msg");
                        if (json.getInt("errtype") == 1) {
                            // 已设置过，确认后强制重新绑定
                            new AlertDialog(SetMeetPointActivity.this).builder().setCancelable(false).setMsg(msg)
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Resends with the same room and code, but with
                                            // isforced 2.
                                            submitBinding(true);
                                        }
                                    }).show();
                        } else {
                            // Any other refusal goes through the failure path, which clears
                            // submitting and shows the server's message.
                            onFailure(msg);
                        }
                    } else {
                        // Tells EventBus subscribers that the bindings changed, before this screen
                        // closes.
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.set));
                        Tools.toast(SetMeetPointActivity.this, "绑定成功", "", 0);
                        SetMeetPointActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).setMeeting(selectedRoomUuid, isforced, roomQrCode);
    }

    /**
     * 找到选中的索引
     *
     * @return 与二维码对应的会议室索引，没有则为-1
     */
    private int findSelectedRoomIndex() {
        // Linear scan that returns the first match. An empty list or no match gives -1, which the
        // save handler treats as nothing selected.
        for (int i = 0; i < roomList.size(); i++) {
            if (roomQrCode.equals(roomList.get(i).getMeeting_qrcode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * [页面跳转]
     *
     * @param context
     * @param qrCode  要设置的二维码
     */
    public static void startActivity(Context context, String qrCode) {
        Intent intent = new Intent(context, SetMeetPointActivity.class);
        intent.putExtra("roomQcrCode", qrCode);
        context.startActivity(intent);
    }


    @Override
    public void fail(int reqCode, Object obj) {
        // When loading the rooms fails, the save button stays hidden, so nothing can be submitted
        // without a list.
        saveText.setVisibility(View.GONE);
    }

    @Override
    public void getData() {
        // 加载全部会议室
        MeetingOperator operator = new MeetingOperator(this, roomLoadEvent);
        operator.getMeetRoomForSet(roomList);
    }

    @Override
    public void initView() {
        getTypeStatus();
        if (roomQrCode == null) {
            finish();
        }
        findView(R.id.left_back_layout).setOnClickListener(this);

        TextView title = (TextView) findView(R.id.content_info);
        title.setText("设置会议室对应");

        saveText = (TextView) findView(R.id.tv_save_modify);
        saveText.setText("保存");
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        saveText.setTextColor(getResources().getColor(R.color.color_blue));
        saveText.setOnClickListener(this);

        // listview加载
        pointListView = (ListView) findView(R.id.lv_point);
        // The adapter's tag holds the selected row index: success sets it, and the save handler
        // reads it.
        roomAdapter = new AdapterHelp(this).getRoomSetAdapter(roomList);
        pointListView.setAdapter(roomAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                this.finish();
                break;
            case R.id.tv_save_modify:
                if (submitting) {
                    Tools.toast(this, "正在提交中，请稍等", "", 0);
                    return;
                }
                // 获取选择的对应的信息
                if (roomAdapter.getTag() == null || (Integer) roomAdapter.getTag() < 0) {
                    Tools.toast(SetMeetPointActivity.this, "请选择一个会议室", "", 0);
                    return;
                }

                int index = (Integer) roomAdapter.getTag();
                selectedRoomUuid = roomList.get(index).getMeeting_room_uuid();
                submitBinding(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo requests still tagged with this activity once it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_set;
    }

    @Override
    public void success(Object obj) {
        // With an empty list the save button stays hidden. Example: rooms with codes A, B and C
        // and an intent code of B preselect index 1.
        if (!ListUtils.isEmpty(roomList)) {
            // 设置会议室的默认选中
            roomAdapter.setTag(findSelectedRoomIndex());
            roomAdapter.notifyDataSetChanged();
            saveText.setVisibility(View.VISIBLE);
        }
    }
}
