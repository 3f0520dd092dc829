/*
 * Shows the contact roster as an expandable list of groups. onResume and roster events call
 * loadData, which reads the groups and their members from the local database on a one-off
 * background thread. It then posts the result to messageHandler, which fills the adapter on the
 * main thread and reveals the list. Network roster updates are requested through updateContanct
 * from both onResume and pull-to-refresh, at most once per 5000 ms, gated by lastUpdateTime. The
 * stopped flag, set in onStop and cleared in onResume, decides which events trigger a reload while
 * the screen is in the background.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.adapter.MyExpandableAdapter;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.MyPopUpWindow;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** 通讯录 **/
public class ThirdActivity extends BaseActivity implements OnClickListener {
    /**
     * Time in milliseconds of the last network update request; 0 means none yet, so the next check
     * always sends one. Example: last request at 10000, pull at 14000 gives a difference of 4000,
     * which is not above 5000, so the request is skipped.
     */
    private long lastUpdateTime;
    /**
     * Makes the automatic expansion in messageHandler happen at most once, on the first load that
     * has exactly one real group.
     */
    private boolean firstExpand = true;
    private ImageView addButton;
    private ImageView searchButton;
    private IphoneTreeView treeView;
    private MyExpandableAdapter adapter;
    private RelativeLayout titleLayout;
    private LayoutInflater inflater;
    /**
     * Starts true, so events that arrive before the first onResume are filtered like background
     * events.
     */
    private boolean stopped = true;
    private RTPullListView refreshList;
    private MyPopUpWindow popUpWindow;

    /**
     * Builds a fresh single-thread executor on every call. shutdown still lets the already
     * submitted task finish. Calls are not merged, so several quick events start several loads,
     * and each one posts its own message.
     */
    public void loadData() {
        ScheduledExecutorService mScheduledExecutorService = new ScheduledThreadPoolExecutor(
                1);
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                loadRousterFromDb();
            }
        });
        mScheduledExecutorService.shutdown();
    }

    /**
     * Runs off the main thread, so it only builds data and leaves every view change to
     * messageHandler.
     */
    public void loadRousterFromDb() {
        List<StudyGroup> list = new ArrayList<StudyGroup>();
        // A synthetic "HEAD" group always sits at position 0, ahead of the groups that
        // queryAddressBookGroup appends. A list of size 2 therefore means exactly one real group.
        StudyGroup head = new StudyGroup();
        head.setGroupId("HEAD");
        list.add(head);
        DBManager.Instance(this).getRousterDb().queryAddressBookGroup(list, 5, 0);
        // Fills each group's own roster list in place, the HEAD entry included, using its group
        // id.
        for (int i = 0; i < list.size(); i++) {
            DBManager.Instance(this).getRousterDb().queryRousterByGroupId(list.get(i).getGroupId(), list.get(i).getRousterList(), 2);
        }

        // The list reaches the main thread as a Serializable in the message bundle. The cast holds
        // because the list is an ArrayList.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) list);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView view) {
            // Message 2 does nothing in the switch, but the shared tail of handleMessage ends the
            // pull animation. The indicator therefore stops after 2 seconds even when no request
            // is sent or no data arrives.
            messageHandler.sendEmptyMessageDelayed(2, 2000);
            // Requests an update only when online and outside the 5-second window; otherwise the
            // pull just reloads nothing from the network.
            if (StudyApplication.mIsNetConnect
                    && (lastUpdateTime == 0 || ((System.currentTimeMillis() - lastUpdateTime) > 5000))) {
                StudyConnectionAdapter.instance().getRosterAbility()
                        .updateContanct(2, false);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    List<StudyGroup> list = (List<StudyGroup>) bundle.getSerializable("list");
                    adapter.setGroup(list);
                    // Expands position 1, the single real group after HEAD, only the first time
                    // this layout appears.
                    if (list != null && list.size() == 2 && firstExpand) {
                        treeView.expandGroup(1);
                        firstExpand = false;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    break;
                default:
                    break;
            }
            // Runs for every message, so both data loads and the delayed message 2 end the refresh
            // and show the list.
            refreshList.finishRefresh();
            findViewById(R.id.ll_progress).setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_third);
        // EventBus delivers onEventMainThread on the main thread. Registration lasts from onCreate
        // to onDestroy, so events still arrive while the screen is stopped.
        EventBus.getDefault().register(this);
        refreshList = (RTPullListView) findViewById(R.id.refresh_contact);
        refreshList.setRefreshListener(refreshListener);

        treeView = (IphoneTreeView) findViewById(R.id.expand_listview);
        treeView.setHeaderView(inflater.inflate(
                R.layout.list_chat_group_director, treeView, false));
        adapter = new MyExpandableAdapter(this, treeView, true);
        treeView.setAdapter(adapter);
        treeView.setOnChildClickListener(new RosterChildClickListener());
        treeView.setOnGroupClickListener(new RosterGroupClickListener());
        treeView.setOnGroupExpandListener(new RosterGroupExpandListener());
        treeView.setOnGroupCollapseListener(new RosterGroupCollapseListener());
        treeView.setOnItemLongClickListener(new RosterLongClickListener());
        treeView.setGroupIndicator(null);
        addButton = (ImageView) findViewById(R.id.button_add);
        findViewById(R.id.button_update).setOnClickListener(this);
        addButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.title);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWindow = new MyPopUpWindow(ThirdActivity.this, 1);
                popUpWindow.showAsDropDown(
                        titleLayout, 0, -titleLayout.getHeight());
            }
        });
        // The list stays hidden behind the progress view until the first message reaches
        // messageHandler.
        findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
        treeView.setVisibility(View.GONE);
        lastUpdateTime = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls loadData, which only reloads from the local database; no network request is made here.
     */
    public void onEventMainThread(IRosterEvent event) {
        // 前台时任何联系人事件都刷新，后台时只处理好友增删改
        if (!stopped
                || event.getRousterOperate() == IRosterEvent.RousterOperate.addFriend
                || event.getRousterOperate() == IRosterEvent.RousterOperate.delFriend
                || event.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend) {
            loadData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        switch (keyCode) {
            // Back opens the home screen in a new task instead of finishing this activity, and
            // returning true stops the default back handling.
            case KeyEvent.KEYCODE_BACK:
                Intent toHome = new Intent(Intent.ACTION_MAIN);
                toHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toHome.addCategory(Intent.CATEGORY_HOME);
                startActivity(toHome);
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    /**
     * 标题栏按钮单击事件
     **/
    @Override
    public void onClick(View v) {
        if (v == addButton) {
            Intent searchIntent = new Intent();
            searchIntent.setClass(ThirdActivity.this, SearchRousterActivity.class);
            startActivity(searchIntent);
        } else if (v.getId() == R.id.button_update) {

        }
    }

    private class RosterChildClickListener implements OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // Positions index straight into the adapter's current group list, which messageHandler
            // replaces on each load.
            StudyGroup group = adapter.getGroup().get(groupPosition);
            StudyRouster rt = group.getRousterList().get(childPosition);

            Intent intent = new Intent();
            intent.setClass(ThirdActivity.this, RousterCardActivity.class);
            intent.putExtra("rouster", rt);
            startActivity(intent);
            return false;
        }

    }

    private class RosterGroupClickListener implements OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            return false;
        }
    }

    private class RosterGroupExpandListener implements OnGroupExpandListener {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Tells the adapter the new state of the group: 1 for expanded, 0 for collapsed.
            adapter.onHeadViewClick(groupPosition, 1);
        }
    }

    private class RosterGroupCollapseListener implements OnGroupCollapseListener {
        @Override
        public void onGroupCollapse(int groupPosition) {
            adapter.onHeadViewClick(groupPosition, 0);
        }
    }

    private class RosterLongClickListener implements OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // Group and child positions are read from tags that the row view stores under
            // R.id.nick and R.id.signature. A child value of -1 marks a group row, which shows no
            // dialog but still consumes the long press by returning true.
            int p = (Integer) view.getTag(R.id.nick);
            int ch = (Integer) view.getTag(R.id.signature);
            if (ch != -1) {
                StudyRouster rouster = adapter.getGroup().get(p).getRousterList().get(ch);
                // The logged-in account's own entry returns false, so the press is not consumed
                // and it cannot be offered for deletion.
                String account = PreferencesUtils.getSharePreStr(ThirdActivity.this, "account_username").trim();
                if (rouster.getJid().equals(account)) {

                    return false;
                }
                showDialog(rouster);
            }
            return true;
        }
    }

    /**
     * 删除联系人弹出框
     *
     * @param rouster
     */
    public void showDialog(final StudyRouster rouster) {
        // 设置删除联系人对话框
        final View dialogView = inflater.inflate(R.layout.item_long_click,
                null);
        // Built anew on every long press; the Cancel view and a touch outside both just dismiss
        // it.
        final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView yesTextView = (TextView) dialogView
                .findViewById(R.id.textView1);
        final TextView noTextView = (TextView) dialogView
                .findViewById(R.id.textView2);
        title.setText(rouster.getNickName());
        yesTextView.setText(getResources().getString(
                R.string.delete_rouster));
        noTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actual deletion step is handed to Tools.showDeleteFriendDialog with the
                // chosen contact, and this menu closes right away.
                Tools.showDeleteFriendDialog(
                        ThirdActivity.this,
                        rouster);
                dialog.dismiss();
            }
        });
        // Width is set before show so the dialog spans the full screen width.
        dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From now on only add, delete and update friend events reload the list.
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // Every resume reloads from the local database. The network request uses the same 5-second
        // window as pull-to-refresh, but unlike the pull it does not check mIsNetConnect.
        loadData();
        if (lastUpdateTime == 0
                || ((System.currentTimeMillis() - lastUpdateTime) > 5000)) {
            StudyConnectionAdapter.instance().getRosterAbility()
                    .updateContanct(2, false);
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
