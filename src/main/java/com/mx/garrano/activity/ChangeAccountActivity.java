/*
 * Lists the accounts stored for the saved mobile number, lets the user pick one, and carries out
 * an account switch. The list is first read from the local account table, refreshed after a remote
 * fetch, and rebuilt by initListView; taps move selectedPosition, and the confirm button hands the
 * chosen row to switchAccount. The switch then finishes through IChangeAccountEvent messages
 * received on EventBus: pwdok and smsverified both lead to a success event, and success saves the
 * new credentials, updates the stored account row and closes the screen. The bus registration in
 * onCreate must be paired with unregister in onDestroy.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.patrol.PatrolOperator;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.service.StudyService;
import com.mx.garrano.utils.AccountChangeUtil;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.xlistview.XListView;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.welvelix.connection.MyService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    private AccountAdapter accountAdapter;
    private XListView listView;
    private AccountChangeUtil accountChangeUtil;
    /**
     * Index into rousterList of the highlighted row; -1 means no row is selected, and the confirm
     * button then does nothing.
     */
    private int selectedPosition = -1;
    /**
     * Account that was logged in when the screen opened; selectedUsername starts as a copy of it.
     */
    private String currentUsername = "";
    private String selectedUsername = "";
    private String selectedPassword = "";
    private String mobileNum = "";
    /**
     * Shared by the adapter, the click handlers and initListView, which clears and refills it, so
     * it must only be changed on the main thread.
     */
    private List<StudyRouster> rousterList = new ArrayList();
    private ImageAsy maleImageAsy;
    private ImageAsy femaleImageAsy;
    private Loading loadingView;

    /**
     * Shows one row per rousterList entry, with the check mark visible only on the row at
     * selectedPosition.
     */
    public class AccountAdapter extends BaseAdapter {

        class ViewHolder {

            ImageView avatar;
            TextView nameView;
            TextView idView;
            TextView roleView;
            ImageView selectView;
        }

        public int getCount() {

            return rousterList.size();
        }

        public Object getItem(int position) {

            return rousterList.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Row views are recycled, so each view's children are looked up once and cached in a
            // ViewHolder set as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ChangeAccountActivity.this, R.layout.account_select_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
                holder.idView = (TextView) convertView.findViewById(R.id.user_id);
                holder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_sel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StudyRouster rouster = rousterList.get(position);
            // Every bound field is reset on each call, because a recycled view still shows the
            // previous row's text and visibility.
            if (rouster.getNickName() != null) {
                holder.nameView.setText(rouster.getNickName());
            } else {
                holder.nameView.setText("");
            }
            holder.idView.setText("账号:\t" + rouster.getJid() + "\t" + rouster.getORGNAME());
            if (selectedPosition == position) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.INVISIBLE);
            }

            // Only the first comma-separated role is shown; for example, a role of "A,B" shows
            // "A", and an empty role hides the label.
            if ("".equals(rouster.getROLE())) {
                holder.roleView.setVisibility(View.GONE);
            } else {
                holder.roleView.setText(rouster.getROLE().split(",")[0]);
                holder.roleView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Fetches the accounts for mobileNum (mode 2) and shows a loading dialog while it runs.
     * initListView is only called on success, so the list gets its adapter and click handler only
     * after a successful load.
     */
    private void loadAccounts() {

        AccountChangeUtil util = new AccountChangeUtil(this, mobileNum, 2);
        util.setEvent(new AsyEvent() {

            public void onStart() {

                if (loadingView != null) {
                    loadingView.showTitle("正在加载...");
                }
            }

            public void onSuccess(Object object) {

                if (loadingView != null) {
                    loadingView.close(null);
                }
                initListView();
            }

            public void onFailure(Object strMsg) {

                if (loadingView != null) {
                    loadingView.close(null);
                }
            }
        });
        util.getAccount();
    }

    /**
     * An account with no stored password cannot be switched here. Instead the app quits, the
     * chosen username is stored in both preference keys, and the screen closes. Otherwise a
     * loading screen is shown unless one already exists, the push alias for the current USER_CODE
     * is removed, and an AccountChangeUtil is built with the new credentials. The switch then
     * finishes in onEventMainThread.
     */
    private void switchAccount(StudyRouster rouster) {

        selectedUsername = rouster.getJid();
        selectedPassword = rouster.getNote();
        if (selectedPassword == null || selectedPassword.length() == 0) {
            accountChangeUtil = null;
            Utils.quitApk(this);
            PreferencesUtils.putSharePre(this, "account_username", selectedUsername);
            PreferencesUtils.putSharePre(this, "account_login", selectedUsername);
            finish();
            return;
        }
        if (LoadingActivity.getInstance() == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoadingActivity.class);
            intent.putExtra("title", "正在切换账号");
            startActivity(intent);
        }
        PushAgent.getInstance(this).deleteAlias(
                PreferencesUtils.getSharePreStr(this, "USER_CODE"), "usercode", new UTrack.ICallBack() {

                    @Override
                    public void onMessage(boolean arg0, String arg1) {

                    }
                });
        accountChangeUtil = new AccountChangeUtil(this, selectedUsername, selectedPassword);
    }

    /**
     * The last row whose Jid matches selectedUsername wins; if none matches, selectedPosition
     * keeps its old value.
     */
    private void updateSelectedPosition() {

        for (int i = 0; i < rousterList.size(); i++) {
            if (selectedUsername.equals(rousterList.get(i).getJid())) {
                selectedPosition = i;
            }
        }
    }

    private void initListView() {

        listView = (XListView) findViewById(R.id.common_list);
        // Clears the list before re-querying, so the rows loaded in onCreate are not added twice.
        rousterList.clear();
        DBManager.Instance(this).getAccountTable().querySamePhoneAccount(mobileNum, rousterList);
        updateSelectedPosition();
        accountAdapter = new AccountAdapter();
        listView.setAdapter(accountAdapter);
        // A transparent selector, so only the check mark shows which row is selected.
        listView.setSelector(new ColorDrawable(0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

                // the list header occupies position 0
                if (selectedPosition != position - 1) {
                    // For example, tapping list position 3 selects rousterList index 2, and the
                    // adapter redraws so the check mark moves.
                    selectedPosition = position - 1;
                    accountAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initTitleBar() {

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_textview)).setText("账号切换");
        TextView ok = (TextView) findViewById(R.id.textview_firt);
        ok.setTextColor(getResources().getColor(R.color.color_title));
        ok.setText("确定");
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(this);
    }

    /**
     * Starts the background services with the selected credentials and then asks LoginHelp (mode
     * 2) to check the password. A failure to start the services is ignored, so the password check
     * always runs. The boolean result decides whether success is posted.
     */
    private boolean loginAfterSwitch() {

        try {
            startService(new Intent(this, StudyService.class));
            Intent intent = new Intent(this, MyService.class);
            intent.putExtra("login", selectedUsername);
            intent.putExtra("password", selectedPassword);
            startService(intent);
        } catch (Exception e) {
        }
        return new LoginHelp(this, 2).dealPWD();
    }

    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back_btn:
        case R.id.back:
            finish();
            break;

        case R.id.textview_firt:
            // Acts only when the selected index is inside the list. Because selectedUsername
            // starts as the current account, confirming the current account just closes the
            // screen.
            if (!ListUtils.isEmpty(rousterList) && selectedPosition >= 0 && selectedPosition < rousterList.size()) {
                StudyRouster rouster = rousterList.get(selectedPosition);
                if (selectedUsername.equals(rouster.getJid())) {
                    finish();
                    break;
                } else if (!NetworkControl.getNetworkState(this)) {
                    Toast.makeText(this, "当前网络不可用，请稍后再试", 0).show();
                    break;
                }
                switchAccount(rouster);
                break;
            }
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_list_view);
        currentUsername = PreferencesUtils.getSharePreStr(this, "account_username");
        selectedUsername = currentUsername;
        selectedPassword = PreferencesUtils.getSharePreStr(this, "account_password");
        mobileNum = PreferencesUtils.getSharePreStr(this, "MOBILE_NUM");
        // Fills the list from the local table at once, before the remote load in loadAccounts
        // replaces it through initListView.
        DBManager.Instance(this).getAccountTable().querySamePhoneAccount(mobileNum, rousterList);
        initTitleBar();
        this.loadingView = new Loading(this, R.style.alertdialog_theme);
        loadAccounts();
        // Registered after loadAccounts is started. Switch events are only received once this call
        // has run and until onDestroy unregisters.
        EventBus.getDefault().register(this);
        maleImageAsy = new ImageAsy(this, R.drawable.head_boy_circle, 23);
        femaleImageAsy = new ImageAsy(this, R.drawable.head_girl_circle, 23);
    }

    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus. pwdok posts success straight away, and smsverified
     * posts success only when loginAfterSwitch returns false. Because this activity is registered,
     * those posts come back into this handler as success. xmpp_login_out refetches the accounts
     * only while a switch is in progress, that is while accountChangeUtil is non-null.
     */
    public void onEventMainThread(IChangeAccountEvent type) {

        if (type.getStatus() == IChangeAccountEvent.mStatus.success) {
            DBManager.Instance(this).closeDatabase();
            // Clearing the util ends the in-progress switch, so a later xmpp_login_out event no
            // longer triggers a fetch.
            accountChangeUtil = null;
            PreferencesUtils.putSharePre(this, "account_username", selectedUsername);
            PreferencesUtils.putSharePre(this, "account_password", selectedPassword);
            if (LoadingActivity.getInstance() != null) {
                LoadingActivity.getInstance().finish();
            }
            if (Utils.isHavePower(this, "inspect_daily")) {
                new PatrolOperator(this).getPatrolTask();
            }
            // Stores the new account's credentials, display name and phone in the account table,
            // so it appears with its password the next time this list is built.
            StudyRouster st = new StudyRouster();
            st.setJid(this.selectedUsername);
            st.setNote(this.selectedPassword);
            st.setNickName(PreferencesUtils.getSharePreStr(this, "USERNAME"));
            st.setPhone(PreferencesUtils.getSharePreStr(this, "MOBILE_NUM"));
            DBManager.Instance(this).getAccountTable().updateAccount(st);
            Toast.makeText(this, "账号切换成功", 0).show();
            // The changing flag is cleared before the tab CHANGE event is posted and the screen
            // closes.
            StudyApplication.mIsChangingAccount = false;
            EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.CHANGE, 0));
            finish();
        } else if (type.getStatus() == IChangeAccountEvent.mStatus.smsverified) {
            if (!loginAfterSwitch()) {
                EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.success));
            }
        } else if (type.getStatus() == IChangeAccountEvent.mStatus.pwdok) {
            EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.success));
        } else if (type.getStatus() == IChangeAccountEvent.mStatus.xmpp_login_out && accountChangeUtil != null) {
            accountChangeUtil.getAccount();
        }
    }
}
