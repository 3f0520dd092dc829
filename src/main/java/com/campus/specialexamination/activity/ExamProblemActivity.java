/*
 * Shows the problems recorded for one exam content item in a pull-to-refresh list, loaded through
 * ExamOperator into listCallback, and lets the user add a problem, open one for editing or
 * long-press one for a delete menu. The add button and row taps both start AddExamProblemActivity
 * with request code 3. When that screen returns result code 1, the list is reloaded and the
 * deleted flag is set. That flag decides, in finishWithResult, whether the caller gets result code
 * 1 with the comma-joined ids of the current problems. finishWithResult runs on the back button,
 * the back key and close events received from EventBus.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SheetItem;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExamProblemActivity extends BaseActivity implements View.OnClickListener{

    private RTPullListView refreshView;
    private XListView listView;
    private LinearLayout tipsLayout;
    private ImageView addButton;

    private CommonEmptyHelper emptyHelper;
    private Loading loading;
    private ActionSheetDialog actionSheet;

    /**
     * These values come from intent extras in onCreate and are passed on to ExamOperator and the
     * add screen; only contentId is replaced by "" when the extra is absent.
     */
    private String schoolId = "";
    private String contentId = "";//内容Id
    private double totalScore;//总分
    private String sortId = "";

    /**
     * The adapter is built over this same list instance, so it is cleared and refilled in place
     * rather than reassigned, otherwise the adapter would keep showing the old list.
     */
    private ArrayList<SampleProblemBean> problems = new ArrayList<>();
    private CommonAdapter adapter;
    private SampleProblemBean selectedProblem;
    private String userCode = "";
    /**
     * Set to true after an edit screen returns result code 1 and never reset, so one change
     * anywhere in the screen's life makes finishWithResult return the id list.
     */
    private boolean deleted = false;//问题个数是否有变化
    /** 问题列表回调*/
    private OKGoEvent listCallback = new OKGoEvent() {
        @Override
        public void onSuccess(Object obj) {
            // The dialog and the pull-refresh header are both stopped first, whether the load came
            // from the initial call, a pull, a retry or a return from the edit screen.
            if (loading != null) {
                loading.close(null);
            }
            refreshView.finishRefresh();
            //加载问题列表成功
            List<SampleProblemBean> beans = (List<SampleProblemBean>) obj;
            problems.clear();
            problems.addAll(beans);
            adapter.notifyDataSetChanged();
            // An empty list shows the empty view; otherwise the count picks the header state, e.g.
            // 4 problems keep the add button, 5 or more hide it and show the tips layout.
            if (problems.size() == 0) {
                emptyHelper.showEmptyView("暂无问题记录");
            } else {//最多允许五个问题
                if(problems.size() >= 5) {
                    setTipsVisible(false);
                } else {
                    setTipsVisible(true);
                }
                emptyHelper.showContentView();
            }
        }

        @Override
        public void onStart(Object obj) {
            if (loading != null && !loading.isShowing()) {
                loading.showTitle("加载中...");
            }
        }

        @Override
        public void onFailure(Object obj) {
            showFailure(1,obj,"问题列表获取失败",false);
        }

        @Override
        public void onNetError(Object obj) {
            showFailure(0,obj,"请检查您的网络",false);
        }
    };

    /**
     * res is handed to the fail view: 1 for a server-side failure, 0 for a network error. With
     * isToast true only the toast appears and the current list stays on screen; otherwise
     * refreshing stops and the fail view offers a retry that reloads the list.
     */
    private void showFailure(int res, Object obj, String error, boolean isToast) {
        if(loading != null) {
            loading.close(null);
        }
        Tools.toast(this,obj,error,0);
        if(!isToast) {
            refreshView.finishRefresh();
            emptyHelper.showFailView(res,retryListener);
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadProblems();
        }
    };

    private void initViews() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.tv_divider).setVisibility(View.VISIBLE);
        addButton = (ImageView) findViewById(R.id.pwd_set);
        addButton.setImageResource(R.drawable.btn_title_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.content_info);
        textView.setText("已记录");
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setBackgroundColor(Color.WHITE);
        refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
            @Override
            public void onRefresh(RTPullListView refreshView) {
                loadProblems();
            }
        });

        listView = (XListView) findViewById(R.id.lv_data);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_group_tips);
        emptyHelper = new CommonEmptyHelper(refreshView,listView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // AdapterHelp builds the row adapter over problems, which is why that list must stay the
        // same object.
        adapter = new AdapterHelp(this).getProblemAdapter(problems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //打开问题编辑界面
                if(position >= 1) {
                    selectedProblem = problems.get(position - 1);
                    openEditProblem();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Returning true consumes the long press so the item click does not also fire;
                // position 0 returns false and leaves the event unhandled.
                if(position >= 1) {
                    selectedProblem = problems.get(position - 1);
                    //打开删除菜单
                    showActionSheet();
                    return true;
                }
                return false;
            }
        });
        // Starts with the add button shown and the tips hidden until the first load reports how
        // many problems exist.
        setTipsVisible(true);
    }

    /**
     * true hides the tips and shows the add button; false does the reverse.
     */
    private void setTipsVisible(boolean isVisible) {
        if(isVisible) {
            tipsLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    private void loadProblems() {
        // Each load uses a fresh ExamOperator bound to listCallback, so all reload paths share the
        // same success and failure handling.
        new ExamOperator(this,listCallback).getSafetyProblemList(schoolId,contentId);
    }

    private void openEditProblem() {
        Intent intent = new Intent(this,AddExamProblemActivity.class);
        // from=1 asks the shared edit screen to open the existing problem by its id; the add
        // button sends from=0 together with the school, content, score and sort values instead.
        intent.putExtra("from",1);
        intent.putExtra("problemid",selectedProblem.getQuestionid());
        startActivityForResult(intent,3);
    }

    private void showActionSheet() {
        // A new sheet is built only when none is showing, so a second long press while the menu is
        // open does not stack dialogs.
        if(actionSheet == null || !actionSheet.isShowing()) {
            actionSheet = new ActionSheetDialog(this, 1).builder().setCancelable(true);
            actionSheet.addSheetItem("删除", SheetItem.SheetItemColor.Red, new OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    checkCanDelete();
                }
            });
            actionSheet.show();
        }
    }

    /** 只能删除自己的上传的问题*/
    private void checkCanDelete() {
        // userCode is read from preferences in onCreate; a problem recorded by another user only
        // produces this toast.
        if(!userCode.equals(selectedProblem.getUsercode())) {
            Toast.makeText(this,"不是您记录的问题不可删除",Toast.LENGTH_SHORT).show();
        }
    }

    private OKGoEvent deleteCallback = new OKGoEvent() {
        @Override
        public void onSuccess(Object obj) {
            if(loading != null) {
                loading.close(null);
            }
            deleted = true;
            Tools.toast(ExamProblemActivity.this,"删除成功","删除成功",0);
            loadProblems();
        }

        @Override
        public void onStart(Object obj) {
            if(loading != null && !loading.isShowing()) {
                loading.showTitle("删除中...");
            }
        }

        @Override
        public void onFailure(Object obj) {
            showFailure(0,obj,"删除失败",true);
        }

        @Override
        public void onNetError(Object obj) {
            showFailure(0,obj,"请检查您的网络",true);
        }
    };

    /**
     * Only the result is set here; callers call finish() themselves. When nothing changed, no
     * result is set and the caller receives the default one.
     */
    private void finishWithResult() {
        if(deleted) {
            Intent data = new Intent();
            data.putExtra("ids",collectProblemIds());
            setResult(1,data);
        }
    }

    /**
     * Joins ids with commas and no trailing separator, e.g. ids a, b, c give "a,b,c"; an empty
     * list gives "".
     */
    private String collectProblemIds() {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<problems.size(); i++) {
            if(i == 0) {
                sb.append(problems.get(i).getQuestionid());
            } else {
                sb.append(",").append(problems.get(i).getQuestionid());
            }
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 covers both the add and the edit launches; result code 1 means the
        // problem set changed, so the list is refetched.
        if(requestCode == 3 && resultCode == 1) {
            deleted = true;
            loadProblems();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pwd_set :
                Intent intent = new Intent(this, AddExamProblemActivity.class);
                intent.putExtra("schoolid", schoolId);
                intent.putExtra("contentid", contentId);
                intent.putExtra("from",0);
                intent.putExtra("totalscore",this.totalScore);
                intent.putExtra("sortid",sortId);
                startActivityForResult(intent,3);
                break;
            case R.id.left_back_layout :
                // The result must be set before finish(), or the caller would not receive it.
                finishWithResult();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_refresh_listview);
        loading = new Loading(this, R.style.alertdialog_theme);
        // getStringExtra returns null for a missing extra; schoolId and sortId keep that null
        // while contentId is normalised just below.
        schoolId = getIntent().getStringExtra("schoolid");
        contentId = getIntent().getStringExtra("contentid");
        totalScore = getIntent().getDoubleExtra("totalscore",0);
        sortId = getIntent().getStringExtra("sortid");
        if(contentId == null) {
            contentId = "";
        }
        userCode = PreferencesUtils.getSharePreStr(this,"USER_CODE");
        // Views must exist before the first load, since listCallback touches refreshView, adapter
        // and emptyHelper.
        initViews();
        loadProblems();
        // Registering lets onEventMainThread receive IExamEvent posts; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels OkGo requests tagged with this activity so their callbacks do not reach a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    public void onEventMainThread(IExamEvent event) {
        // Only these two close statuses end this screen, and they return the changed ids first;
        // other statuses are ignored.
        if(event.getStatus() == IExamEvent.IStatus.close2modelmain ||
                event.getStatus() == IExamEvent.IStatus.close2task) {
            finishWithResult();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set here and the key is still passed to super, which carries out the
            // normal back behaviour.
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
