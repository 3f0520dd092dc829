/*
 * Shows the members chosen so far, marks the people in charge, and returns a final member list to
 * whoever started it. The starting intent supplies the members ("addRousters"), the charge names
 * and a "fromSelect" flag. The add button opens SelectMeetMembersActivity with request code 10. A
 * result of 98 refreshes the list here, while a result of 99 is passed straight back to the
 * caller. Save returns the current list as "addMembers" with result code 99. A close event posted
 * on EventBus also finishes the screen.
 */
package com.campus.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.adapter.MemberSelectedAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditMemberActivity extends BaseActivity implements View.OnClickListener {

    private ListView memberListView;
    private MemberSelectedAdapter memberAdapter;
    /**
     * Members shown in the list. The whole list is replaced from the starting intent or from the
     * selection screen's result, and save returns it as it stands.
     */
    private List<StudyRouster> selectedRousters = new ArrayList<>();
    /**
     * Groups returned by the selection screen. When this is non-empty it takes precedence over the
     * individual members, both when the picker is reopened and when the list is rebuilt.
     */
    private List<StudyGroup> selectedGroups = new ArrayList<>();
    /**
     * Taken from the starting intent. A value of 1 hides the add button; any other value leaves it
     * visible.
     */
    private int fromSelect;
    /** 负责人昵称（逗号分隔），在列表中标记 */
    private String chargeNames = "";

    /**
     * Flattens the members of every group into one list, dropping repeats by jid and keeping the
     * first-seen order. For example, groups holding jids 1,2 and 2,3 give 1,2,3. A null or empty
     * group list gives an empty list.
     */
    private List<StudyRouster> getGroupRouster(List<StudyGroup> list){
        List<StudyRouster> groupMemberList=new ArrayList<>();
        if (list!=null&&list.size()>0){
            for (StudyGroup model:
                    list) {
                List<StudyRouster> members = model.getRousterList();
                for (StudyRouster member:
                        members) {
                    if (!containsRouster(groupMemberList, member)){
                        groupMemberList.add(member);
                    }
                }

            }
        }
        return groupMemberList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_edit_member);
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.content_info);
        title.setText("已选人员");

        RelativeLayout rl_add = (RelativeLayout) findViewById(R.id.campus_add);
        fromSelect = getIntent().getIntExtra("fromSelect", 0);
        rl_add.setVisibility(View.VISIBLE);
        rl_add.setOnClickListener(this);
        if (fromSelect == 1) {
            rl_add.setVisibility(View.GONE);
        }

        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);

        findViewById(R.id.btn_save).setOnClickListener(this);

        selectedRousters=(List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
        chargeNames  = getIntent().getStringExtra("chargeNames");
        memberListView = (ListView) findViewById(R.id.lv_member);
        memberAdapter = new MemberSelectedAdapter(this, selectedRousters);
        applyChargeNames();
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Linear search that matches on getJid() equality rather than object identity. A null or empty
     * list gives false.
     */
    private boolean containsRouster(List<StudyRouster> selectedRousters, StudyRouster rouster) {
        boolean isContains=false;
        if (selectedRousters==null||selectedRousters.size()==0) {
            return isContains;
        }

        for (int i=0;i<selectedRousters.size();i++) {
            if (selectedRousters.get(i).getJid().equals(rouster.getJid())) {
                return true;
            }
        }
        return isContains;
    }

    /**
     * Rebuilds the member list from the selected groups, with duplicates removed, only when there
     * are groups. Otherwise it keeps the members the caller has already set, then re-marks the
     * people in charge and redraws.
     */
    private void refreshMemberListView() {
        if (selectedGroups!=null&&selectedGroups.size()>0) {
            selectedRousters=new ArrayList<>();
            for (int i = 0; i < selectedGroups.size(); i++) {
                List<StudyRouster> rousterList = selectedGroups.get(i).getRousterList();
                for (int j=0;j<rousterList.size();j++){
                    StudyRouster rouster = rousterList.get(j);
                    if (!containsRouster(selectedRousters , rouster)) {
                        selectedRousters.add(rouster);
                    }
                }
            }
        }
        applyChargeNames();
        memberAdapter.setData(selectedRousters);
        memberAdapter.notifyDataSetChanged();
    }

    /** 根据 chargeNames 在已选成员列表中标记负责人 */
    private void applyChargeNames() {
        // Matching is by exact nickname against each comma-separated name. A matching nickname
        // gets a suffix, and the suffix depends on Constant.isGrouped. For example, "A,B" with
        // grouping on turns the member "A" into "A(带队领导)". The StudyRouster objects are changed in
        // place, so the suffix also travels in the list that save returns.
        if (!TextUtils.isEmpty(chargeNames)) {
            String[] charges = chargeNames.split(",");
            for (int i = 0; i < charges.length; i++) {
                for (int j = 0; j < selectedRousters.size(); j++) {
                    if (selectedRousters.get(j).getNickName().equals(charges[i])) {
                        if (Constant.isGrouped(this)) {
                            selectedRousters.get(j).setNickName(charges[i] + "(带队领导)");
                        } else {
                            selectedRousters.get(j).setNickName(charges[i] + "(总负责人)");
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 99 for request 10 enters this branch. It forwards the selection to the
        // caller without showing it here.
        if (requestCode == 10 && (resultCode == 99 || requestCode == 3)) {
            selectedGroups=(List<StudyGroup>) data.getSerializableExtra("addGroups");
            selectedRousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");

            Intent intent = new Intent();
            if (selectedGroups!=null&&selectedGroups.size()>0) {
                // Groups win over individual members. If both are empty, the result intent carries
                // no "addMembers" extra at all.
                intent.putExtra("addMembers", (Serializable) getGroupRouster(selectedGroups));
            }else {
                if (selectedRousters!=null&&selectedRousters.size()>0) {
                    intent.putExtra("addMembers", (Serializable) selectedRousters);
                }
            }
            setResult(99, intent);
            finish();
        }else{
            // Result 98 keeps this screen open and shows the new selection instead of forwarding
            // it.
            if (requestCode ==10&& resultCode == 98) {
                selectedGroups=(List<StudyGroup>) data.getSerializableExtra("addGroups");
                selectedRousters=(List<StudyRouster>) data.getSerializableExtra("addMembers");
                refreshMemberListView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.campus_add:
                intent = new Intent(this, SelectMeetMembersActivity.class);
                // Sends back either the groups or the members, never both, so the picker can
                // restore the previous choice. fromSelect 2 tells it which screen opened it.
                if (selectedGroups!=null&&selectedGroups.size()>0) {
                    intent.putExtra("addGroups", (Serializable) selectedGroups);
                }else{
                    if (selectedRousters!=null&&selectedRousters.size()>0) {
                        intent.putExtra("addRousters", (Serializable) (selectedRousters));
                    }
                }

                intent.putExtra("fromSelect", 2);
                this.startActivityForResult(intent, 10);
                break;
            case R.id.btn_save:
                intent = new Intent();
                // The list is returned as held, including any charge suffixes added to nicknames.
                intent.putExtra("addMembers", (Serializable) selectedRousters);
                setResult(99, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes on either of the two close statuses and ignores all others. The subscription is
     * made in onCreate and released in onDestroy.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.close2modelmain
                || event.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
        }
    }

}
