/*
 * Lets the user tick contacts, grouped by address-book group, from inside the FastSelectTab host,
 * then acts on that selection. loadData reads the groups and their members from the database into
 * FastSelExpandable. onFresh keeps selectedRousters in step with each member's sel flag and
 * relabels the button. When from is 1, members whose jid is in the addRousters extra start ticked,
 * and the button returns the deduplicated selection to the host. Otherwise one pick opens
 * ChatActivity, several start CreateCluster, and the EventBus reply opens
 * NotificationChatActivity.
 */
package com.mx.garrano.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.asynctask.CreateCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FastSelectListExActivity extends BaseActivity {
    @ViewInject(R.id.listview)
    ListView listView;
    @ViewInject(R.id.expand_listview)
    ExpandableListView expandListView;
    @ViewInject(R.id.tv_cancle)
    TextView cancelText;
    private FastSelExpandable expandAdapter;
    private String userName;// 用户名
    private StudyCluster cluster;
    /**
     * Button labels picked by index: 0 with nothing selected, 1 with one member, 3 with several,
     * and 2 whenever from is 1.
     */
    private String[] buttonTexts = { "取消", "发送消息", "确定", "创建临时群组" };
    /**
     * Current selection, matched by jid; it is never reassigned, only added to, removed from or
     * cleared.
     */
    private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
    /**
     * Members to preselect; onCreate replaces this list with the addRousters extra, which may be
     * null.
     */
    private List<StudyRouster> addedRousters = new ArrayList<StudyRouster>();
    /**
     * Memberless groups found by loadData; its entries are removed from the list before it is
     * shown.
     */
    private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
    /**
     * 1 means the selection is returned to the caller instead of opening a chat or creating a
     * cluster.
     */
    private int fromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fast_list);
        ViewUtils.inject(this);
        // Registration lets onEventMainThread receive the CreateCluster outcome; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        fromType = getIntent().getIntExtra("from", 0);
        if (fromType == 1) {
            cancelText.setText(buttonTexts[2]);
        }
        addedRousters = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
        // Only the expandable list is used here, so the flat list is hidden.
        listView.setVisibility(View.GONE);
        expandListView.setVisibility(View.VISIBLE);
        userName = PreferencesUtils.getSharePreStr(this, "account_username").trim();
        expandAdapter = new FastSelExpandable(this);
        expandListView.setAdapter(expandAdapter);
        expandListView.setGroupIndicator(null);
        loadData();
    }

    /**
     * Called only when from is 1, after empty groups have been dropped.
     */
    private void selectGroups(List<StudyGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            setSelct(groups.get(i));
        }
    }

    /**
     * Linear jid match against the preselect list; returns false for a null or empty list.
     */
    private boolean isInAdded(StudyRouster tmpRouster) {
        if (addedRousters == null || addedRousters.size() == 0)
            return false;
        for (int i = 0; i < addedRousters.size(); i++) {
            if (addedRousters.get(i).getJid().equals(tmpRouster.getJid()))
                return true;
        }
        return false;
    }

    /**
     * Matches by jid, so a rouster object from another query still counts as present.
     */
    private boolean containsRouster(List<StudyRouster> selectedRousters, StudyRouster rouster) {
        if (selectedRousters == null || selectedRousters.size() == 0)
            return false;
        for (int i = 0; i < selectedRousters.size(); i++) {
            if (selectedRousters.get(i).getJid().equals(rouster.getJid()))
                return true;
        }
        return false;
    }

    /**
     * Jid lookup in the current selection; no null check is needed because selectedRousters is
     * created with the field and never replaced.
     */
    public boolean bIsSel(StudyRouster rouster) {
        boolean isSelected = false;
        for (int i = 0; i < selectedRousters.size(); i++) {
            if (rouster.getJid().equals(selectedRousters.get(i).getJid())) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    @OnClick({ R.id.tv_cancle })
    public void close(View v) {
        // Dedup runs first, so every branch below sees each jid once.
        sort();
        FastSelectTab tabActivity = (FastSelectTab) getParent();
        if (fromType == 1) {
            for (int i = 0; i < selectedRousters.size(); i++) {
                // Head images are cleared on the selected objects so that field is not carried in
                // the serialized extra.
                selectedRousters.get(i).setHeadImage(null);
            }
            Intent intent = new Intent();
            intent.putExtra("addRousters", (Serializable) selectedRousters);
            intent.putExtra("mType", 2);
            // The result goes on the host tab activity, because that activity's caller is the one
            // that receives it.
            tabActivity.setResult(99, intent);
            getParent().finish();
        } else {
            if (selectedRousters.size() > 1) {
                cluster = new StudyCluster();
                cluster.setManager(userName);
                StringBuilder tempName = new StringBuilder();
                for (int i = 0; i < selectedRousters.size(); i++) {
                    // Each nickname is inserted at the front, so A, B, C gives "C,B,A," with a
                    // trailing comma.
                    tempName.insert(0, ",");
                    tempName.insert(0, selectedRousters.get(i).getNickName());
                }
                String mName = tempName.toString();
                // Names over 10 chars keep their first 10 plus "...": "Carol,Bob,Alice," becomes
                // "Carol,Bob,...".
                if (mName.length() > 10) {
                    mName = mName.substring(0, 10) + "...";
                }
                cluster.setName(mName);
                // The cluster field keeps this object so onEventMainThread can read its id and
                // name when the result arrives.
                new CreateCluster(this, IClusterEvent.eClusterStatus.create, cluster, selectedRousters).execute("2");
            } else if (selectedRousters.size() == 1) {
                Intent intent = new Intent();
                intent.putExtra("ID", selectedRousters.get(0).getJid());
                intent.putExtra("NICK", selectedRousters.get(0).getNickName());
                intent.setClass(this, ChatActivity.class);
                startActivity(intent);
                getParent().finish();
            } else {
                // With nothing selected, the button only closes the host.
                getParent().finish();
            }
        }
    }

    public void loadData() {
        List<StudyGroup> groups = new ArrayList<StudyGroup>();
        // Fills groups in place; the per-group query then fills each group's own member list.
        DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groups, 0, 0);
        for (int i = 0; i < groups.size(); i++) {
            DBManager.Instance(this).getRousterDb().queryRousterByGroupId(groups.get(i).getGroupId(), groups.get(i).getRousterList(), 0);
            if (groups.get(i).getRousterList() == null || groups.get(i).getRousterList().size() == 0) {
                emptyGroups.add(groups.get(i));
            }
        }
        // The same objects were collected above, so each memberless group is dropped before the
        // adapter sees it.
        groups.removeAll(emptyGroups);
        if (fromType == 1) {
            selectGroups(groups);
        }
        expandAdapter.setGroups(groups);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 群组接口回调
    public void onEventMainThread(IClusterEvent msg) {
        // Handles only create results, and relies on the cluster field that close() set before
        // starting the task.
        IClusterEvent.eClusterStatus status = msg.getType();
        // 创建群组
        if (status == IClusterEvent.eClusterStatus.create) {
            if (msg.getResult()) {
                Intent intent = new Intent();
                intent.putExtra("ID", cluster.getId());
                intent.putExtra("NAME", cluster.getName());
                intent.putExtra("cluster", cluster);
                // On success the cluster object is passed along with its id and name, and the
                // whole tab host closes.
                intent.setClass(this, NotificationChatActivity.class);
                startActivity(intent);
                getParent().finish();
            } else if (!msg.getResult()) {
                // On failure the screen stays open, so the user can try again.
                Toast.makeText(this, "创建群组失败,请稍后再试！", 0).show();
            }
        }
    }

    /**
     * Expects a member whose sel flag already holds its new state: true adds it once, and false
     * removes the last entry with its jid.
     */
    public void onFresh(StudyRouster sRouster) {
        if (sRouster.getSel() && !containsRouster(selectedRousters, sRouster)) {
            selectedRousters.add(sRouster);
        } else if (!sRouster.getSel()) {
            int index = -1;
            for (int i = 0; i < selectedRousters.size(); i++) {
                if (selectedRousters.get(i).getJid().equals(sRouster.getJid()))
                    index = i;
            }
            if (index >= 0)
                selectedRousters.remove(index);
        }
        // Redraws the tick marks, then sets the button label for the new count.
        expandAdapter.notifyDataSetChanged();
        if (fromType == 1) {
            cancelText.setText(buttonTexts[2]);
        } else {
            if (selectedRousters.size() == 1) {
                cancelText.setText(buttonTexts[1]);
            } else if (selectedRousters.size() == 0) {
                cancelText.setText(buttonTexts[0]);
            } else if (selectedRousters.size() > 1) {
                cancelText.setText(buttonTexts[3]);
            }
        }
    }

    /**
     * Ticks and selects each member whose jid is in the preselect list; other members are left as
     * they are.
     */
    public void setSelct(StudyGroup group) {
        List<StudyRouster> rousters = group.getRousterList();
        for (int i = 0; i < rousters.size(); i++) {
            StudyRouster rouster = rousters.get(i);
            if (isInAdded(rouster)) {
                rouster.setSel(true);
                if (!containsRouster(selectedRousters, rouster)) {
                    selectedRousters.add(rouster);
                }
            }
        }
    }

    /**
     * Rebuilds the selection with one entry per jid, keeping the first object seen for each. The
     * new order follows HashSet iteration, not the order in which members were picked. An empty
     * selection returns at once.
     */
    public void sort() {
        if (selectedRousters.size() == 0)
            return;
        List<StudyRouster> rousters = new ArrayList<StudyRouster>();
        rousters.addAll(selectedRousters);
        Set<String> rJids = new HashSet<String>();
        for (int i = 0; i < rousters.size(); i++) {
            rJids.add(rousters.get(i).getJid());
        }
        selectedRousters.clear();
        for (String jid : rJids) {
            for (int j = 0; j < rousters.size(); j++) {
                if (jid.equals(rousters.get(j).getJid())) {
                    selectedRousters.add(rousters.get(j));
                    break;
                }
            }
        }
    }
}
