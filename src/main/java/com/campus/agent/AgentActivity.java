/*
 * Lets the user walk down a hierarchy of units and switch the account's organisation to a chosen
 * one after a face capture. Each level is a ListView page in a pager that cannot be swiped. The
 * level's title, page and org id sit at the same index of three parallel lists, and currentLevel
 * points at the visible one. Unit lists are fetched through AgentUtil with the inner callback. The
 * switch runs through AgentTool with this activity as its AgentView, so the two request flows
 * report to separate handlers. Selection, face-capture and account-change results arrive as
 * EventBus events.
 */
package com.campus.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SchoolData;
import com.campus.face.FaceCollectActivity;
import com.campus.face.bean.IFaceEvent;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

public class AgentActivity extends BaseActivity implements View.OnClickListener, AgentView {
    /**
     * Index of the visible level and the last valid index into titles, pages and orgIds, which
     * grow and shrink together.
     */
    private int currentLevel = 0;
    private ArrayList<String> titles = new ArrayList<String>();
    private Vector<View> pages = new Vector<View>();
    private ArrayList<String> orgIds = new ArrayList<String>();
    private CustomPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private TextView titleText;
    private TextView closeButton;
    private Loading loading;
    /**
     * Passed to every SelectUnitAdapter created here, at level 0 and at each pushed level.
     */
    private int unitType = 1;
    /**
     * Adapter of the most recently pushed page; the list callback writes fetched data into
     * whichever adapter this field holds when the response arrives.
     */
    private SelectUnitAdapter unitAdapter;
    /**
     * Set when a switch is offered and read when the face image comes back, so the chosen unit
     * survives the trip to FaceCollectActivity.
     */
    private String selectedSchoolId = "";

    private void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        viewPager.setVisibility(View.VISIBLE);
        // Level 0 page; replace2Next adds one more such page for each deeper level.
        ListView select = new ListView(this);
        select.setVerticalScrollBarEnabled(false);
        select.setDividerHeight(0);
        pages.add(select);

        pagerAdapter = new CustomPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);

        unitAdapter = new SelectUnitAdapter(this);
        unitAdapter.setType(unitType);
        select.setAdapter(unitAdapter);

        titles.add("身份切换");
        // The stored org id is the root of the hierarchy and occupies orgIds index 0.
        String orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
        orgIds.add(orgId);
        titleText = (TextView) findViewById(R.id.content_info);
        titleText.setText(titles.get(currentLevel));
        closeButton = (TextView) findViewById(R.id.tv_save_modify);
        closeButton.setText("关闭");
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.rl_top_search).setOnClickListener(this);
        // The fetch starts after the adapter is attached, so the list callback has a target for
        // the result.
        loadUnitList(orgId);
    }

    /**
     * Only the top level sends the stored account username; deeper levels pass an empty one, which
     * getUnitList leaves out of the request.
     */
    private void loadUnitList(String orgId) {
        String username = "";
        if (currentLevel == 0) {
            username = PreferencesUtils.getSharePreStr(this, "account_username");
        }
        // The inner callback, not this activity, receives this request's responses.
        AgentUtil mAgentUtil = new AgentUtil(this, callback);
        mAgentUtil.getUnitList(orgId, username);
    }

    /**
     * At level 0 the activity closes; otherwise the current entry is dropped from all three lists
     * and the previous page is shown. For example, at level 2 with three pages, index 2 is removed
     * and level 1's title and page return. Any exception is printed and ignored.
     */
    private void goBack() {
        try {
            if (currentLevel == 0) {
                finish();
            } else {
                // The page is removed and the adapter notified before the pager moves back, so the
                // pager's count matches the lists when setCurrentItem runs.
                pages.remove(currentLevel);
                pagerAdapter.notifyDataSetChanged();
                titles.remove(currentLevel);
                orgIds.remove(currentLevel);
                currentLevel--;
                titleText.setText(titles.get(currentLevel));
                viewPager.setCurrentItem(currentLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_save_modify:
                // A second click on the same view within 500 ms is ignored.
                if (!NoDoubleClickUtil.isFastDoubleClick(id, 500L)) {
                    finish();
                }
                break;
            case R.id.left_back_layout:
                goBack();
                break;
            case R.id.rl_top_search:
                if (!NoDoubleClickUtil.isFastDoubleClick(id, 500L)) {
                    startActivity(new Intent(this, SearchUnitActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agent);
        loading = new Loading(this, R.style.alertdialog_theme_outnoclose);
        Utils.initSystemBar(this, false);
        // Paired with the unregister in onDestroy so EventBus drops its reference to this activity
        // when it is destroyed.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ISelectUnitEvent event) {
        // EventBus calls this on the main thread. replaceFragment pushes the chosen unit as a new
        // level. changeUnit with type 0 remembers the unit and, after confirmation, opens face
        // capture tagged "agent_tag". changeUnit with any other type does nothing here.
        if (event != null) {
            if (event.getControl() == ISelectUnitEvent.SelectControl.replaceFragment) {
                replace2Next(event.getSchoolData());
            } else if (event.getControl() == ISelectUnitEvent.SelectControl.changeUnit) {
                if (event.getType() == 0) {
                    selectedSchoolId = event.getSchoolData().getSchoolid();
                    new AlertDialog(this).builder()
                            .setTitle("提示")
                            .setMsg("是否进行身份切换？")
                            .setPositiveButton("是", new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(AgentActivity.this, FaceCollectActivity.class);
                                    intent.putExtra("from", 1);
                                    intent.putExtra("tag", "agent_tag");
                                    startActivity(intent);
                                }
                            }).setNegativeButton("否", null).setCancelable(false)
                            .show();
                }
            }
        }
    }

    /**
     * 接收拍照图片信息
     *
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(IFaceEvent event) {
        // Only type 1 events carrying the "agent_tag" tag that this activity set start the switch;
        // the upload uses selectedSchoolId and reports progress back to this activity.
        if (event != null) {
            if (event.getType() == 1) {
                String tag = event.getTag();
                if ("agent_tag".equals(tag)) {
                    byte[] imgData = event.getImgData();
                    AgentTool mAgentTool = new AgentTool(this, this);
                    mAgentTool.changeOrg(selectedSchoolId, imgData);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IChangeAccountEvent event) {
        if (event != null) {
            // On success it closes the loading dialog, posts an ITabEvent with CHANGE and 0, and
            // closes this screen.
            if (event.getStatus() == IChangeAccountEvent.mStatus.success) {
                Toast.makeText(AgentActivity.this, "切换成功", Toast.LENGTH_SHORT).show();
                // 切换成功，退出当前页面
                if (loading != null && loading.isShowing()) {
                    loading.close(null);
                }
                EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.CHANGE, 0));
                finish();
            }
        }
    }

    @Override
    public void onFailure(Object obj) {
        if (loading != null && loading.isShowing()) {
            loading.close(null);
        }
        Tools.toast(this, obj, "切换失败", Toast.LENGTH_LONG);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key moves up one level instead of leaving directly, and closes the activity
        // only from level 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetError(Object obj) {
        if (loading != null && loading.isShowing()) {
            loading.close(null);
        }
        Tools.toast(this, obj, "切换失败", Toast.LENGTH_LONG);
    }

    @Override
    public void onStart(Object obj) {
        // Guarded so a repeated onStart does not show the dialog a second time.
        if (loading != null && !loading.isShowing()) {
            loading.showTitle("切换中");
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // The switch response goes to parseChangeAgentUserOrg, which calls parseSuccess or
        // parseError on this activity.
        AgentUtil mAgentUtil = new AgentUtil(this, this);
        mAgentUtil.parseChangeAgentUserOrg((String) obj);
    }

    @Override
    public void parseError(Object obj) {
        if (loading != null && loading.isShowing()) {
            loading.close(null);
        }
        Tools.toast(this, obj, "切换失败", Toast.LENGTH_LONG);
    }

    @Override
    public void parseSuccess(Object obj) {
        // mode stays -1 if obj is not an Integer, and login treats that like any non-zero value by
        // fetching the account again; 0 from saveServerUrls logs in again with the stored
        // username.
        int mode = -1;
        try {
            mode = (int) obj;
        } catch (Exception e) {
        }
        // A null view is enough here because login reports nothing through AgentView.
        AgentTool mAgentTool = new AgentTool(this, null);
        mAgentTool.login(mode);
    }

    /**
     * Pushes a level for sd. It increments currentLevel, appends sd's name and school id, adds a
     * fresh ListView page with its own adapter, shows it, then loads its children using sd's id.
     */
    public void replace2Next(SchoolData sd) {
        currentLevel++;
        findViewById(R.id.left_back_layout).setVisibility(View.VISIBLE);
        titles.add(sd.getName());
        orgIds.add(sd.getSchoolid());
        titleText.setText(titles.get(currentLevel));
        ListView select = new ListView(this);
        select.setVerticalScrollBarEnabled(false);
        select.setDividerHeight(0);
        unitAdapter = new SelectUnitAdapter(this);
        unitAdapter.setType(unitType);
        select.setAdapter(unitAdapter);

        pages.add(select);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentLevel);
        loadUnitList(sd.getSchoolid());
    }

    /**
     * 获取区域列表的回调
     */
    private AgentView callback = new AgentView() {

        @Override
        public void onStart(Object obj) {
            if (loading != null && !loading.isShowing()) {
                loading.showTitle("获取区域中");
            }
        }

        @Override
        public void onSuccess(Object obj) {
            // Parsing uses a new AgentUtil bound to this callback, so parseUnitList reports back
            // to parseSuccess or parseError below.
            AgentUtil mAgentUtil = new AgentUtil(AgentActivity.this, callback);
            mAgentUtil.parseUnitList((String) obj);

        }

        @Override
        public void onFailure(Object obj) {
            if (loading != null && loading.isShowing()) {
                loading.close(null);
            }
            Tools.toast(AgentActivity.this, obj, "获取区域失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNetError(Object obj) {
            if (loading != null && loading.isShowing()) {
                loading.close(null);
            }
            Tools.toast(AgentActivity.this, obj, "获取区域失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void parseSuccess(Object obj) {
            if (loading != null && loading.isShowing()) {
                loading.close(null);
            }
            // parseUnitList delivers an ArrayList of SchoolData with type "3" entries first, and
            // it becomes the data of the current level's adapter.
            ArrayList<SchoolData> datas = (ArrayList<SchoolData>) obj;
            unitAdapter.setData(datas);
            unitAdapter.notifyDataSetChanged();
        }

        @Override
        public void parseError(Object obj) {
            if (loading != null && loading.isShowing()) {
                loading.close(null);
            }
            Tools.toast(AgentActivity.this, obj, "获取区域失败", Toast.LENGTH_SHORT);
        }
    };
}
