/*
 * Lets the user pick schools from an organization tree, one level at a time, and returns the
 * chosen list to the caller. Each level is a ListView page in a pager that cannot be swiped.
 * pageviews, headerList and orgIdList grow and shrink together, and currentIndex points into all
 * three. getData requests the children of an org id, and the network callback hands the JSON to
 * getList, which fills the adapter of the page being shown. The selection lives in selectList,
 * which comes in and goes back out as the "schoolList" extra. EventBus events drive moving down a
 * level (replace2Next) and refreshing the count.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.specialexamination.AddSchoolHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.adapter.CustomPagerAdapter;
import com.campus.specialexamination.adapter.SelectSchoolAdapter;
import com.campus.specialexamination.bean.SchoolBean;
import com.campus.specialexamination.interceptor.ISelectSchoolEvent;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered on EventBus in onCreate and unregistered in onDestroy, so ISelectSchoolEvent posts
 * reach onEventMainThread only while this screen exists.
 */
public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener {
    private TextView content_info;
    private TextView tv_sure;
    private TextView tv_save_modify;
    private NoScrollViewPager viewpager;

    private CustomPagerAdapter pagerAdapter;
    private SelectSchoolAdapter adapter;
    /**
     * Depth of the level on screen: 0 is the root list. It is the index into pageviews, headerList
     * and orgIdList, so all three must keep the same length.
     */
    private int currentIndex = 0;

    /**
     * Schools chosen so far. It is handed to every list adapter through setSelectedList and
     * returned to the caller under "schoolList".
     */
    private ArrayList<SchoolData> selectList;
    private ArrayList<String> headerList;
    /**
     * One ListView per visited level. CustomPagerAdapter pages over this vector, so adding or
     * removing a view must be followed by notifyDataSetChanged.
     */
    private Vector<View> pageviews = new Vector<>();
    private ImageView iv_add;
    private RelativeLayout rl_top_search;

    /**
     * Org id whose children each level lists. Entry 0 is the "creatOrgId" extra when present,
     * otherwise the stored ORGID; deeper entries are the codes of the schools tapped.
     */
    private ArrayList<String> orgIdList;
    /**
     * Lookup of the current user's unit (type 5 for username). Creating a school from the root
     * level is refused while this is null.
     */
    private StudyRouster currentRouster;
    /**
     * "from" extra. The value 1 routes the R.id.tv_sure click through addSchoolHelper's dialog. It
     * is also forwarded to the search and selected-list screens.
     */
    private int fromType = 0;
    private AddSchoolHelp addSchoolHelper;
    private int fromSelect;//用于标识是列表进入，还是查看

    /**
     * Filled near the end of onCreate, so the first rouster query there runs after the initial
     * data request has been sent.
     */
    private String username = "";

    /**
     * Keeps the bottom bar and the count label in step with selectList. For example, 3 selected
     * schools show the bar with "查看已选(3)"; an empty selection hides the bar.
     */
    private void refresh(){
        if(selectList.size() == 0){
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        }
        tv_sure.setText("查看已选(" + selectList.size() + ")");
    }

    /**
     * Asks the server for the child list of org id and passes the raw JSON to getList. The second
     * request argument is always empty here, and a thrown exception is only printed, leaving the
     * list unchanged.
     */
    private void getData(String id) {
        try {
            MyApplication app = (MyApplication) getApplication();
            app.getNetInterFace().getCheckSchoolList(new HttpGetNetData.HttpGetInterFace() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String json) {
                    getList(json);
                }
            },id, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * At the root this closes the screen without setting a result. Deeper, it pops the top level
     * from all three lists so they stay the same length. It is used by both the back button and
     * the hardware back key.
     */
    private void back() {
        try {
            if (currentIndex == 0) {
                finish();
            } else {
                // Pop order matters: the page is removed and the pager notified before
                // currentIndex drops, so the pager never points past its last page. adapter is
                // then set back to the shown level's list adapter.
                pageviews.remove(currentIndex);
                pagerAdapter.notifyDataSetChanged();
                headerList.remove(currentIndex);
                orgIdList.remove(currentIndex);
                currentIndex = currentIndex - 1;
                adapter = (SelectSchoolAdapter) ((ListView) pageviews.get(currentIndex)).getAdapter();
                content_info.setText(headerList.get(currentIndex));
                viewpager.setCurrentItem(currentIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns a child-list response into SchoolData rows for the current adapter. An empty string
     * only shows the network-error toast. A JSON parse error or a missing "ret" key is caught,
     * leaving the list unchanged.
     */
    private void getList(String json) {
        ArrayList<SchoolData> sList = new ArrayList<>();
        try {
            if (json.length() <= 0) {
                Toast.makeText(SelectSchoolActivity.this,
                        DateUtil.getString(SelectSchoolActivity.this, R.string.net_work_erro),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    boolean bret = jsonObject.getBoolean("ret");
                    if (bret) {
                        // Each entry maps name to name, code to school id and type to mType. A
                        // missing "list" gives an empty result.
                        JSONArray mList = Utils.getJsonArray(jsonObject, "list");
                        if (mList != null) {
                            for (int i = 0; i < mList.length(); i++
                                    ) {
                                JSONObject item = mList.getJSONObject(i);
                                SchoolData data = new SchoolData();
                                data.setName(Utils.isNull(item, "name"));
                                data.setSchoolid(Utils.isNull(item, "code"));
                                data.setmType(Utils.isNull(item, "type"));
                                sList.add(data);
                            }
                        }
                        // Stable regroup: entries of type "3" first, all others after with their
                        // type rewritten to "1". For example, A(1), B(3), C(2), D(3) becomes B, D,
                        // A, C, with A and C now type "1".
                        if (sList.size() > 0) {
                            ArrayList<SchoolData> temp1 = new ArrayList<SchoolData>();
                            ArrayList<SchoolData> temp2 = new ArrayList<SchoolData>();
                            for (int i = 0; i < sList.size(); i++) {
                                SchoolData schoolData = sList.get(i);
                                if ("3".equals(schoolData.getmType())) {
                                    temp1.add(schoolData);
                                } else {
                                    schoolData.setmType("1");
                                    temp2.add(schoolData);
                                }
                            }
                            sList.clear();
                            sList.addAll(temp1);
                            sList.addAll(temp2);
                            temp1.clear();
                            temp2.clear();
                        }
                    } else {
                        // When ret is false, sList is still empty, so the steps below clear the
                        // current page after the server message is shown.
                        Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT
                        ).show();
                    }
                }
                adapter.setData(sList);
                adapter.setSelectedList(selectList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a single row from the stored ORGNAME and ORGID with type "1" and shows it without a
     * network call, so the user cannot browse beyond their own unit.
     */
    private void getNoside() {/* 只显示当前用户所在单位 */
        String orgName = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this, "ORGNAME");
        String orgCode = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this, "ORGID");
        SchoolData data = new SchoolData();
        data.setName(orgName);
        data.setSchoolid(orgCode);
        data.setmType("1");
        ArrayList<SchoolData> slist = new ArrayList<SchoolData>();
        slist.add(data);
        adapter.setData(slist);
        adapter.setSelectedList(selectList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Request codes: 1 is the selected-list screen, 2 the create-school screen, 3 the search
     * screen, and 105 is passed up from a screen opened here. The result code tells which outcome
     * came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected-list or search screen finished with a final list. The selection is
        // replaced, and this screen returns it with 105 and closes. The result and finish run even
        // when reading the extra fails, so the caller then gets the old selection.
        if ((requestCode == 1 && resultCode == 1)
                || (requestCode == 3 && resultCode == 3)) {
            try {
                ArrayList<SchoolData> temp = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
                selectList.clear();
                selectList.addAll(temp);
                tv_sure.setText("查看已选(" + selectList.size() + ")");
                adapter.setSelectedList(selectList);
                adapter.notifyDataSetChanged();
                refresh();
            } catch (Exception e) {
            }
            data = new Intent();
            data.putExtra("schoolList", selectList);
            setResult(105, data);
            finish();
        } else if (requestCode == 3 && resultCode == 4) {
            try {
                ArrayList<SchoolData> selectList1 = (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
                selectList.clear();
                selectList.addAll(selectList1);
                tv_sure.setText("查看已选(" + selectList.size() + ")");
                adapter.setSelectedList(selectList);
                adapter.notifyDataSetChanged();
                refresh();
                /* 获取数据列表 */
                String orgCode = orgIdList.get(currentIndex);
                // At the root, the "creatOrgId" extra is preferred over orgIdList, matching the
                // choice made in onCreate.
                if (currentIndex > 0 || TextUtils
                        .isEmpty(getIntent().getStringExtra("creatOrgId"))) {
                    getData(orgCode);
                } else {
                    getData(getIntent().getStringExtra("creatOrgId"));
                }
            } catch (Exception e) {
            }
        } else if (requestCode == 2 && resultCode == 2) {  // 新建学校返回
            try {
                if(data.getSerializableExtra("school") instanceof SchoolData){
                    String id = orgIdList.get(currentIndex);
                    getData(id);
                }else {
                    SchoolBean bean = (SchoolBean) data.getSerializableExtra("school");
                    SchoolData schoolData = new SchoolData();
                    if (bean.getId() != null && bean.getId().length() > 0) {

                        schoolData.setSchoolid(bean.getId());
                        schoolData.setName(bean.getName());
                        schoolData.setmType("1");
                        ArrayList<SchoolData> getDatas = adapter.getData();
                        getDatas.add(schoolData);
                        adapter.setData(getDatas);
                        adapter.setSelectedList(selectList);
                        adapter.notifyDataSetChanged();
                    } else {
                        String id = orgIdList.get(currentIndex);
                        getData(id);
                    }
                }
            } catch (Exception e) {
            }
        } else if (requestCode == 2 && resultCode == 3) {
            try {
                SchoolData scholl = (SchoolData) data.getSerializableExtra("school");
                selectList.add(scholl);
                tv_sure.setText("查看已选(" + selectList.size() + ")");
                adapter.setSelectedList(selectList);
                adapter.notifyDataSetChanged();
                refresh();
                String id = orgIdList.get(currentIndex);
                getData(id);
            } catch (Exception e) {
            }
        } else if (requestCode == 105 && resultCode == 105) {
            Intent get = new Intent();
            get.putExtra("schoolList", selectList);
            setResult(105, get);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent get = null;
        switch (v.getId()) {
            // The search screen gets the current selection and the same creatOrgId, so its results
            // can be merged back under request 3.
            case R.id.rl_top_search:
                get = new Intent(SelectSchoolActivity.this, SearchSchoolActivity.class);
                get.putExtra("schoolList", selectList);
                get.putExtra("from",fromType);
                get.putExtra("creatOrgId", getIntent().getStringExtra("creatOrgId"));
                startActivityForResult(get, 3);
                break;
            case R.id.left_back_layout:
                back();
                break;
            case R.id.tv_save_modify:
                finish();
                break;

            case R.id.iv_add:  //添加创建组织
                Intent i = new Intent(SelectSchoolActivity.this, CreateSchoolActivty.class);
                // At the root, the parent of the new school is the user's unit. currentRouster is
                // queried again if the lookup in onCreate produced nothing.
                if (currentIndex == 0) {
                    if (currentRouster == null) {
                        try {
                            currentRouster = DBManager.Instance(this)
                                    .getRousterDb()
                                    .queryByPtotypeandJid(
                                            5, username);
                        } catch (Exception e) {
                        }
                    }

                    if (currentRouster == null) {
                        Toast.makeText(SelectSchoolActivity.this, "无法获取当前用户单位,不能新建学校", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Without "creatOrgId" the stored ORGID/ORGNAME become the parent. Otherwise
                    // the parent is creatOrgId, named by the exam bean's department.
                    if (TextUtils.isEmpty(getIntent().getStringExtra(
                            "creatOrgId"))) {
                        String orgId = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this, "ORGID");
                        String orgName = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this, "ORGNAME");
                        i.putExtra("pid", orgId);
                        i.putExtra("pname", orgName);
                    } else {
                        i.putExtra("pid", getIntent().getStringExtra("creatOrgId"));
                        i.putExtra("pname", Constant.getExamBean(this).getDepartment());
                    }
                } else {
                    // At deeper levels the new school is created under the org whose children are
                    // shown, using the id and header pushed by replace2Next.
                    String pID = orgIdList.get(currentIndex);
                    String pName = headerList.get(currentIndex);
                    i.putExtra("pid", pID);
                    i.putExtra("pname", pName);
                }
                startActivityForResult(i, 2);
                break;
            // This view is the one bound to the tv_sure field. With fromSelect 2 the prepared
            // intent is discarded and the selection goes straight back with 106. Otherwise the
            // selected-list screen opens under request 1 with fromSelect 1.
            case R.id.tv_select:
                get = new Intent(SelectSchoolActivity.this, SchoolSelectedActivity.class);
                get.putExtra("schoolList", selectList);
                if(fromSelect == 2){
                    get = new Intent();
                    get.putExtra("schoolList", selectList);
                    setResult(106,get);
                    finish();
                }else {
                    get.putExtra("from",fromType);
                    get.putExtra("fromSelect",1);
                    startActivityForResult(get, 1);
                }
                break;
            // R.id.tv_sure is a different view from the tv_sure field. With fromType 1, a success
            // in addSchoolHelper's dialog triggers the listener set in onCreate, which returns
            // 105. Any other fromType returns 105 at once.
            case R.id.tv_sure:
                if(fromType == 1){  //查看或者修改，如果有添加则提交
                    addSchoolHelper.showDialog(selectList);
                }else {
                    get = new Intent();
                    get.putExtra("schoolList", selectList);
                    setResult(105,get);
                    finish();
                }

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_selectschool);
        // Registered before any page exists, so an early ISelectSchoolEvent would reach
        // replace2Next before headerList and orgIdList are set up.
        EventBus.getDefault().register(this);
        findViewById(R.id.lv_school).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
        fromType = getIntent().getIntExtra("from",0);
        fromSelect = getIntent().getIntExtra("fromSelect",0);
        addSchoolHelper = new AddSchoolHelp(this);
        addSchoolHelper.setListener(new AddSchoolHelp.AddSucessListener() {
            @Override
            public void addSucess() {
                Intent i = new Intent();
                i.putExtra("schoolList", selectList);
                setResult(105, i);
                finish();
            }
        });
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewpager.setNoScroll(true);
        viewpager.setVisibility(View.VISIBLE);

        // Root page: it takes index 0 in pageviews, and its adapter is the first value of the
        // adapter field.
        ListView lvSchool = new ListView(SelectSchoolActivity.this);
        lvSchool.setVerticalScrollBarEnabled(false);
        lvSchool.setDividerHeight(0);

        pageviews.add(lvSchool);


        pagerAdapter = new CustomPagerAdapter(SelectSchoolActivity.this,
                pageviews);
        viewpager.setAdapter(pagerAdapter);
        adapter = new SelectSchoolAdapter(this);

        lvSchool.setAdapter(adapter);


        // Copied into a fresh list, so a missing extra simply starts with no selection.
        @SuppressWarnings("unchecked")
        ArrayList<SchoolData> getList = (ArrayList<SchoolData>) getIntent().getSerializableExtra("schoolList");
        selectList = new ArrayList<SchoolData>();
        if (getList != null) {
            selectList.addAll(getList);
        }
        headerList = new ArrayList<String>();
        headerList.add("选择学校");

        orgIdList = new ArrayList<String>();
        String orgCode = PreferencesUtils.getSharePreStr(SelectSchoolActivity.this, "ORGID");

        if (TextUtils.isEmpty(getIntent().getStringExtra("creatOrgId"))) {

            orgIdList.add(orgCode);
        } else {
            orgIdList.add(getIntent().getStringExtra("creatOrgId"));
        }

        content_info = (TextView) findViewById(R.id.content_info);
        content_info.setText(headerList.get(currentIndex));


        // The tv_sure field holds the R.id.tv_select view, which shows the count and opens the
        // selected list.
        tv_sure = (TextView) findViewById(R.id.tv_select);

        tv_save_modify = (TextView) findViewById(R.id.tv_save_modify);
        tv_save_modify.setText("关闭");
        tv_save_modify.setVisibility(View.VISIBLE);
        tv_save_modify.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);


        tv_sure.setText("查看已选(" + selectList.size() + ")");

        refresh();

        tv_sure.setOnClickListener(this);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setOnClickListener(this);

        rl_top_search = (RelativeLayout) findViewById(R.id.rl_top_search);
        rl_top_search.setOnClickListener(this);    //搜索跳转

        // User types 40 and 60 see only their own unit, unless the exam bean's orgtype is "3".
        // Everyone else loads the tree from the root org id.
        int usertype = Integer.valueOf(PreferencesUtils.getSharePreStr(this, "usertype"));
        if((usertype == 40 || usertype == 60) && !"3".equals(Constant.getExamBean(this).getOrgtype())){
            getNoside();
        }else {
            if (TextUtils.isEmpty(getIntent().getStringExtra("creatOrgId"))) {

                getData(orgCode);
            } else {

                getData(getIntent().getStringExtra("creatOrgId"));
            }
        }


        username = PreferencesUtils.getSharePreStr(this, "account_username");
        /***********查询当前用户所在单位************/
        try {
            currentRouster = DBManager.Instance(this).getRousterDb()
                    .queryByPtotypeandJid(5, username);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers methods with this name on the main thread, so pager and list changes here
     * run on the UI thread. replaceFragment drills into the event's school, and updateView only
     * refreshes the count and bottom bar.
     */
    public void onEventMainThread(ISelectSchoolEvent event){
        if(event != null){
            if(event.getControl() == ISelectSchoolEvent.SelectControl.replaceFragment){
                replace2Next(event.getSchoolData());

            }else if(event.getControl() == ISelectSchoolEvent.SelectControl.updateView){
                refresh();
            }
        }
    }


    /**
     * The back key is always consumed so that it goes up one level. The screen closes only at the
     * root, through back().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Pushes one level. For example, at the root, tapping school X sets currentIndex to 1, makes
     * headerList [选择学校, X's name] and orgIdList [root id, X's code], adds a page, moves the pager
     * to it and loads X's children.
     */
    public void replace2Next(SchoolData schoolData) { // 跳转至下个页面，进入其下的组织列表
        currentIndex = currentIndex + 1;

        headerList.add(schoolData.getName());
        orgIdList.add(schoolData.getSchoolid());

        content_info.setText(headerList.get(currentIndex));

        ListView lvSchool = new ListView(SelectSchoolActivity.this);
        lvSchool.setVerticalScrollBarEnabled(false);
        lvSchool.setDividerHeight(0);
        // The adapter field is switched to the new page before getData, so the response fills this
        // page. It receives selectList only when getList runs.
        adapter = new SelectSchoolAdapter(this);
        lvSchool.setAdapter(adapter);
        pageviews.add(lvSchool);


        pagerAdapter
                .notifyDataSetChanged();
        viewpager.setCurrentItem(currentIndex);

        getData(schoolData.getSchoolid());
    }

}
