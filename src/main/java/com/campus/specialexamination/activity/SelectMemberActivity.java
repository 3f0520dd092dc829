/*
 * Lets the user pick examiners, either as whole groups or as single members, from groups loaded
 * through DBManager, and returns the choice to the calling screen. onCreate reads any earlier
 * selection from the intent extras. loadData then loads the groups, marks the earlier choices as
 * selected and hands the groups to the FastSelExpandable adapter. onFresh, called with a member
 * whose selection changed, updates selectedRousters, the group flags, the summary text and whether
 * the confirm button shows. Confirming puts the chosen groups or members into a result intent with
 * code 99, and a close event posted on EventBus also finishes the screen.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView memberListView;
    private FastSelExpandable adapter;
    /**
     * Scratch list used while building the name summary, so that a member whose jid is already
     * listed is not named twice; it is cleared before each rebuild.
     */
    private List<StudyRouster> displayedRousters = new ArrayList<StudyRouster>();
    /**
     * Members currently chosen. loadData points this at the same list object as allRousters, and
     * setSelct, onFresh and the save handler all work on it.
     */
    private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
    /**
     * Earlier selection passed in by the caller under the extra "addRousters"; null when the extra
     * is absent, and likewise for initialGroups with "addGroups".
     */
    private List<StudyRouster> initialRousters = new ArrayList<StudyRouster>();
    private List<StudyRouster> allRousters = new ArrayList<StudyRouster>();
    private List<StudyGroup> initialGroups = new ArrayList<StudyGroup>();
    /**
     * Groups found to have no members in loadGroups. Because this is a field, entries collect
     * across calls, and all of them are removed from the list being loaded.
     */
    private List<StudyGroup> emptyGroups=new ArrayList<>();
    private TextView titleView;
    private TextView saveButton;
    private TextView selectNameView;
    private String selectedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_select_member);
        // Registering lets onEventMainThread receive close events; onDestroy unregisters so the
        // bus stops holding this activity.
        EventBus.getDefault().register(this);
        initTitleBar("选择检查人员");

        try {
            initialRousters = (List<StudyRouster>) getIntent()
                    .getSerializableExtra("addRousters");
            initialGroups = (List<StudyGroup>) getIntent().getSerializableExtra(
                    "addGroups");
        } catch (Exception e) {
        }

        // Runs after the extras are read, because loadData, which it reaches, uses initialGroups
        // and initialRousters.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so finish can be called
     * directly; only the two close statuses end this screen and other statuses are ignored.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.close2modelmain
                || event.getStatus() == IExamEvent.IStatus.close2task) {
            this.finish();
        }
    }

    private void initTitleBar(String title) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.content_info);
        titleView.setText(title);
        saveButton = (TextView) findViewById(R.id.tv_save_modify);
        saveButton.setText("确定");
        saveButton.setOnClickListener(this);
    }

    private void initViews() {
        memberListView = (ExpandableListView) findViewById(R.id.expand_listview);
        adapter = new FastSelExpandable(this);
        memberListView.setAdapter(adapter);
        memberListView.setGroupIndicator(null);
        selectNameView = (TextView) findViewById(R.id.tv_selectname);
        loadData();
    }
    private void loadGroups(List<StudyGroup> groups, int type) {

        // The list starts empty and relies on this query to fill it; each group's member list is
        // then filled per groupId, and loadData passes type 1.
        DBManager.Instance(this).getRousterDb()
                .queryAddressBookGroup(groups, type, 0);
        for (int index = 0; index < groups.size(); index++) {
            DBManager
                    .Instance(this)
                    .getRousterDb()
                    .queryRousterByGroupId(
                            groups.get(index).getGroupId(),
                            groups.get(index).getRousterList(), 0);
            // A group whose member list is null or empty is only collected here and not removed
            // yet, so the loop indexes stay valid.
            if (groups.get(index).getRousterList() == null||
                    groups.get(index).getRousterList().size() == 0)
                emptyGroups.add(groups.get(index));
        }

        // groups without members are not shown
        groups.removeAll(emptyGroups);
    }

    /**
     * Each group in addedGroups whose groupId matches one in groups is flagged selected, and
     * setSelct gets that group's own member list, so every member is selected and added to
     * selectedRousters. The summary joins the names from groups, not addedGroups; for example
     * groups named A and B give "A,B".
     */
    private void markSelectedGroups(List<StudyGroup> addedGroups,
                                    List<StudyGroup> groups) {
        StringBuilder sb = new StringBuilder();
        for (int jIndex = 0; jIndex < groups.size(); jIndex++) {
            for (int kIndex = 0; kIndex < addedGroups.size(); kIndex++) {
                if (groups.get(jIndex).getGroupId()
                        .equals(addedGroups.get(kIndex).getGroupId())) {
                    addedGroups.get(kIndex).setSel(true);
                    setSelct(addedGroups.get(kIndex), addedGroups.get(kIndex)
                            .getRousterList());
                }
            }
            if (jIndex == 0)
                sb.append(groups.get(jIndex).getName());
            else
                sb.append(",").append(groups.get(jIndex).getName());
        }
        selectedText = sb.toString();
        selectNameView.setText(selectedText);
    }

    /**
     * At loadData's call, groups holds the caller's earlier groups and addedGroups the groups just
     * loaded. With no earlier groups, members of every loaded group are matched by jid against
     * rousters and selected, and the summary lists the rousters' nicknames. Otherwise
     * markSelectedGroups matches by groupId.
     */
    private void applyInitialSelection(List<StudyGroup> groups,
                                       List<StudyGroup> addedGroups, List<StudyRouster> rousters) {
        if (groups == null || groups.size() == 0) {
            selectGroups(addedGroups, rousters);
            displayedRousters.clear();
            StringBuilder sb = new StringBuilder();
            for (int rIndex = 0; rIndex < rousters.size(); rIndex++) {
                // Only the first entry is recorded in displayedRousters, so a later entry is left
                // out only when its jid equals the first one's. For example, jids x, y, x give two
                // names.
                if (rIndex == 0) {
                    displayedRousters.add(rousters.get(0));
                    sb.append(rousters.get(0).getNickName());
                } else {
                    if (!containsRouster(displayedRousters, rousters.get(rIndex)))
                        sb.append(",").append(rousters.get(rIndex).getNickName());
                }
            }
            selectedText = sb.toString();
            selectNameView.setText(selectedText);
        } else {

            markSelectedGroups(addedGroups, groups);
        }
    }

    // main examiner marking is currently disabled
    private boolean isMainExaminer(StudyRouster rouster) {
        return false;
    }

    /**
     * Matches by jid rather than by object identity, so entries in different lists that stand for
     * the same member still match; null or empty data gives false.
     */
    private boolean containsRouster(List<StudyRouster> data,
                                    StudyRouster rouster) {
        boolean isContain = false;
        if (data == null || data.size() == 0)
            return isContain;
        for (int index = 0; index < data.size(); index++) {
            if (data.get(index).getJid().equals(rouster.getJid())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        List<StudyGroup> groups= new ArrayList<StudyGroup>();
        List<StudyGroup> addedGroups = null;
        List<StudyRouster> rousters = null;
        // Fresh empty lists replace the extras only when both are absent. If just one is null, it
        // is passed on as null.
        if (initialGroups == null && initialRousters == null) {
            addedGroups = new ArrayList<StudyGroup>();
            rousters = new ArrayList<StudyRouster>();
        } else {
            addedGroups = initialGroups;
            rousters = initialRousters;
            showSelectedNames();
        }

        // The confirm button shows only when something was preselected; onFresh later switches it
        // by the size of selectedRousters.
        if ((addedGroups == null || addedGroups.size() == 0)
                && (rousters == null || rousters.size() == 0)) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }

        // From here on selectedRousters and allRousters are one list object, so adding to one adds
        // to the other.
        selectedRousters = allRousters;

        groups.clear();
        loadGroups(groups, 1);

        selectedText = "";
        // Must follow loadGroups, since the selection flags are set on the loaded group and member
        // objects that the adapter receives next.
        applyInitialSelection(addedGroups, groups, rousters);
        adapter.SetType(0);
        adapter.setGroups(groups);
    }

    private void selectGroups(List<StudyGroup> addedGroups,
                              List<StudyRouster> rousters) {
        for (int i = 0; i < addedGroups.size(); i++) {
            setSelct(addedGroups.get(i), rousters);
        }
    }





    /**
     * Group names take priority: when initialGroups has entries only they are listed, otherwise
     * the nicknames of initialRousters; with neither, the summary is empty. loadData's later call
     * to applyInitialSelection replaces this text.
     */
    private void showSelectedNames() {
        selectedText = "";
        int jIndex = 0;
        int kIndex = 0;
        StringBuilder sb = new StringBuilder();
        if (initialGroups != null && initialGroups.size() > 0) {
            for (jIndex = 0; jIndex < initialGroups.size(); jIndex++) {
                if (jIndex == 0) {
                    sb.append(initialGroups.get(0).getName());
                } else
                    sb.append(",").append(initialGroups.get(jIndex).getName());

            }
        } else {
            selectedText = "";
            if (initialRousters != null && initialRousters.size() > 0) {
                for (kIndex = 0; kIndex < initialRousters.size(); kIndex++) {
                    if (kIndex == 0)
                        sb.append(initialRousters.get(0).getNickName());
                    else
                        sb.append(",").append(
                                initialRousters.get(kIndex).getNickName());
                }
            }
        }
        selectedText = sb.toString();
        selectNameView.setText(selectedText);
    }

    /**
     * A group counts as selected when every member has its sel flag set, so a group with no
     * members counts as selected; loadGroups drops such groups before display.
     */
    public boolean isGroupSelect(StudyGroup group) {
        boolean isSelect = true;
        for (int index = 0; index < group.getRousterList().size(); index++) {
            if (!group.getRousterList().get(index).getSel()) {
                isSelect = false;
                break;
            }
        }

        return isSelect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                this.finish();
                break;

            case R.id.tv_save_modify:
                // Head images are cleared on every selected member before the list goes into the
                // intent, so they are not carried in the result.
                for (int index = 0; index < selectedRousters.size(); index++) {
                    selectedRousters.get(index).setHeadImage(null);
                }
                Intent data = new Intent();
                // In whole-group mode, as reported by the adapter, only groups flagged selected
                // are returned under "addGroups"; otherwise the selected members go under
                // "addMembers".
                if (adapter.isAllGroup()) {
                    List<StudyGroup> addGroups = new ArrayList<StudyGroup>();
                    for (int i = 0; i < adapter.getGroups().size(); i++) {
                        if (adapter.getGroups().get(i).getSel())
                            addGroups.add(adapter.getGroups().get(i));
                    }
                    data.putExtra("addGroups", (Serializable) addGroups);
                } else {
                    data.putExtra("addMembers",
                            (Serializable) selectedRousters);
                }

                data.setClass(SelectMemberActivity.this,
                        AddExaminationActivity.class);
                // The caller receives code 99 together with these extras as this activity's
                // result.
                setResult(99, data);
                finish();
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public void onFresh(StudyRouster studyRouster) {
        // A newly selected member is added once, checked by jid. Then each group with the member's
        // groupId becomes selected if all of its members now are.
        if (studyRouster.getSel()
                && !containsRouster(selectedRousters, studyRouster)) {
            selectedRousters.add(studyRouster);
            for (int sonIndex = 0; sonIndex < adapter.getGroups().size(); sonIndex++) {
                if (adapter.getGroups()
                        .get(sonIndex)
                        .getGroupId()
                        .equals(studyRouster.getGroupId())
                        && isGroupSelect(adapter.getGroups().get(sonIndex))) {
                    adapter.getGroups().get(sonIndex).setSel(true);
                }
            }
        } else if (!studyRouster.getSel()) {

            // If the same jid appears more than once, only the last matching entry is removed.
            int removeIndex = -1;
            for (int index = 0; index < selectedRousters.size(); index++) {
                if (selectedRousters.get(index).getJid()
                        .equals(studyRouster.getJid()))
                    removeIndex = index;
            }
            if (removeIndex != -1) {
                selectedRousters.remove(removeIndex);
            }

        }
        adapter.notifyDataSetChanged();

        // The button visibility follows the current member count, so unselecting the last member
        // hides it.
        if (selectedRousters.size() > 0)
            saveButton.setVisibility(View.VISIBLE);
        else
            saveButton.setVisibility(View.GONE);
        selectedText = "";
        StringBuilder sb = new StringBuilder();
        // The summary follows the adapter's mode: selected group names in group mode, otherwise
        // nicknames from selectedRousters with repeated jids shown once.
        if (adapter.isAllGroup()) {
            for (int index = 0; index < adapter.getGroups().size(); index++) {
                if (adapter.getGroups().get(index).getSel()) {
                    if ("".equals(sb.toString())) {
                        sb.append(adapter.getGroups().get(index).getName());
                    } else
                        sb.append(",").append(
                                adapter.getGroups().get(index).getName());
                }
            }

        } else {

            displayedRousters.clear();
            for (int kIndex = 0; kIndex < selectedRousters.size(); kIndex++) {

                if (kIndex == 0) {
                    sb.append(selectedRousters.get(0).getNickName());
                    displayedRousters.add(selectedRousters.get(0));
                } else {
                    if (!containsRouster(displayedRousters,
                            selectedRousters.get(kIndex))) {
                        displayedRousters.add(selectedRousters.get(kIndex));
                        // isMainExaminer always returns false, so the suffix is empty.
                        String main = isMainExaminer(selectedRousters
                                .get(kIndex)) ? getString(R.string.main_examer)
                                : "";
                        sb.append(",")
                                .append(selectedRousters.get(kIndex)
                                        .getNickName()).append(main);
                    }
                }
            }
        }

        selectedText = sb.toString();
        selectNameView.setText(selectedText);
    }

    /**
     * Selects the members of studyGroup whose jid is in studyRousters and adds them to
     * selectedRousters unless already there. The group becomes selected only if every member then
     * is. Passing the group's own list selects all of it, which markSelectedGroups relies on.
     */
    public void setSelct(StudyGroup studyGroup, List<StudyRouster> studyRousters) {
        List<StudyRouster> rousters = studyGroup.getRousterList();
        for (int index = 0; index < rousters.size(); index++) {
            StudyRouster rouster = rousters.get(index);
            if (this.containsRouster(studyRousters, rouster)) {
                rouster.setSel(true);
                if (!this.containsRouster(selectedRousters, rouster)) {
                    selectedRousters.add(rouster);
                }
            }
        }
        if (this.isGroupSelect(studyGroup)) {

            studyGroup.setSel(true);
        }
    }
}
