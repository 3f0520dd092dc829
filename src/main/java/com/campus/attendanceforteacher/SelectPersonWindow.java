/*
 * Full-screen popup that loads study groups from the server and shows groups in one list and
 * people in another. Its title names either a leave applicant or an auditor, depending on
 * selectType. The two inner adapters highlight the rows that match the current classId and
 * memberId. While drawing those rows they record the matching className and memberName. Saving
 * sends memberId, memberName and classId to the given Handler as a message with what 0, then
 * closes the window.
 */
package com.campus.attendanceforteacher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonWindow extends PopupWindow implements View.OnClickListener {

    Context context;
    private View contentView;
    private LayoutInflater inflater;

    ListView classListView;
    ListView personListView;

    ClassAdapter classAdapter;
    PersonAdapter personAdapter;

    StudyGroup group;

    private String username = "";
    private String token = "";

    /**
     * Selection state read by the adapters and by save; an empty string means nothing is chosen.
     */
    String classId = "";
    String className = "";
    String memberId = "";
    String memberName = "";
    /**
     * Filled by the exam-member request started from initViews; ClassAdapter draws from it
     * directly.
     */
    ArrayList<StudyGroup> groups = new ArrayList<StudyGroup>();

    private int extra;

    private int selectType;// 0：请假人，1审核人

    private Handler handler;

    public SelectPersonWindow(Context context, Handler handler, int extra,
                              int selectType) {
        this.context = context;
        this.handler = handler;
        this.extra = extra;
        this.selectType = selectType;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.activity_patrol_place, null);

        token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
        username = PreferencesUtils.getSharePreStr(context, "account_username");
        initViews();

    }

    private void initViews() {
        TextView title = (TextView) contentView.findViewById(R.id.content_info);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);
        contentView.findViewById(R.id.left_back_layout).setOnClickListener(this);
        contentView.findViewById(R.id.tv_save_place).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_save_place).setOnClickListener(this);

        classListView = (ListView) contentView
                .findViewById(R.id.lv_classification);
        personListView = (ListView) contentView.findViewById(R.id.lv_concrete);
        classListView.setVerticalScrollBarEnabled(false);
        personListView.setVerticalScrollBarEnabled(false);
        // selectType 0 gives the leave-person title; any other value gives the auditor title.
        if (selectType == 0)
            title.setText("请假人员选择");
        else
            title.setText("审核人员选择");
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.AnimTop2);
        this.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // Focusable lets the popup take key input while it is shown.
        this.setFocusable(true);

        // Loading starts before the item listeners are attached, and the reply arrives through
        // callback.
        loadExamMembers();
        classListView.setOnItemClickListener(new ClassItemClickListener(this));
        personListView.setOnItemClickListener(new PersonItemClickListener(this));
    }

    private void loadExamMembers() {
        new AttendanceOperator(context, callback).getExamMember(groups);
    }

    /**
     * Instance field initializers run before the constructor body, so this callback is already set
     * when the constructor reaches loadExamMembers.
     */
    private AsyEvent callback = new SelectPersonWindowEvent(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.content_info:
            case R.id.left_back_layout:
                this.dismiss();
                break;
            case R.id.tv_save_place:
                Message message = new Message();
                Bundle bundle = new Bundle();
                message.what = 0;
                // memberName is filled only when PersonAdapter draws the row whose jid equals
                // memberId, so a selection that was never drawn still counts as empty here.
                if (memberName.equals("")) {
                    // A toast duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, "请选择具体人员", 0).show();
                    break;
                } else {
                    // Only memberid, memberName and classid go into the bundle; className is not
                    // sent.
                    bundle.putString("memberid", memberId);
                    bundle.putString("memberName", memberName);
                    bundle.putString("classid", classId);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int arg0) {
            return groups.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // colours are set from scratch.
            convertView = View.inflate(context, R.layout.activity_point_item, null);
            TextView class_name = (TextView) convertView
                    .findViewById(R.id.class_name);
            // The selected group's row is drawn dark on grey and its name is copied into
            // className; all other rows get the plain colours.
            if (classId.equals(groups.get(position).getGroupId())) {
                class_name.setTextColor(Color.parseColor("#222222"));
                convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
                className = groups.get(position).getName();
            } else {
                class_name.setTextColor(Color.parseColor("#5b5b5b"));
                convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }

            class_name.setText(groups.get(position).getName());
            return convertView;
        }

    }

    class PersonAdapter extends BaseAdapter {
        private List<StudyRouster> rosters = new ArrayList<StudyRouster>();

        public PersonAdapter(List<StudyRouster> rs) {
            // The adapter keeps the given list itself, replacing the empty default.
            this.rosters = rs;
        }

        @Override
        public int getCount() {
            return rosters.size();
        }

        @Override
        public Object getItem(int arg0) {
            return rosters.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            convertView = View.inflate(context, R.layout.activity_point_item, null);
            TextView class_name = (TextView) convertView
                    .findViewById(R.id.class_name);
            // A person matches when their jid equals memberId, and drawing that row is what stores
            // memberName for save.
            if (memberId.equals(rosters.get(position).getJid())) {
                class_name.setTextColor(Color.parseColor("#222222"));
                convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
                memberName = rosters.get(position).getName();
            } else {
                class_name.setTextColor(Color.parseColor("#5b5b5b"));
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            class_name.setText(rosters.get(position).getName());
            return convertView;
        }

    }

}
