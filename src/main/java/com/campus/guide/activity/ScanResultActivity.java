/*
 * Shows the result of scanning a guard-point code and, when the scanning user has a duty there,
 * lets them start sign-in. getData sends the code to GuideOperator.getGuidePointInfo; success
 * stores the GuideData and binds it, while fail and isDataMissing choose an error or empty state
 * through GuideEmptyHelp. Only the first guard group and its first point are shown. Their sign
 * window drives a CountView whose updates reload the page. Tapping the CountView puts that group
 * and point in GuideConstant's static fields, opens SignResultActivity and closes this screen. A
 * RefreshEvent of type set, posted after a point is bound, reloads the data.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.GuideConstant;
import com.campus.guide.GuideEmptyHelp;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideData;
import com.campus.guide.bean.ProtectListBean;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.bean.UserlistBean;
import com.campus.guide.view.CountView;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MaxListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 安全护导 扫描结果页面 和 登录用户的签到主界面
 */
public class ScanResultActivity extends ABaseActivity implements View.OnClickListener{
    /**
     * Scanned code from the "GUIDE_CODE" extra; it is the key for loading, for binding a point and
     * for signing in.
     */
    private String guideCode = "";
    /**
     * Current user's code from preferences; getSignStatus uses it to pick this user's sign state
     * at the point.
     */
    private String userCode = "";
    private RelativeLayout errorLayout;
    private LinearLayout detailLayout;

    private TextView timeView;
    private TextView pointNameView;
    private MaxListView userListView;
    private CommonAdapter adapter;
    private CountView countView;
    private TextView desView;

    private GuideEmptyHelp emptyHelp;
    private OKGoEvent event=generateEvent("加载中...","",null);
    /**
     * Last loaded response; it stays null until the first success, and both click handlers read
     * it.
     */
    private GuideData guideData;

    public static void startActivity(Context context, String guideCode) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("GUIDE_CODE", guideCode);
        context.startActivity(intent);
    }

    /*** 更新参数 */
    private void updateOnScreenState() {
        // finish() only schedules the close, so the rest of initView still runs after it.
        guideCode = getIntent().getStringExtra("GUIDE_CODE");
        if (guideCode == null) {
            finish();
        }
    }
    @Override
    public int setLayoutId() {
        return R.layout.guide_activity_scan_result;
    }

    @Override
    public void initView() {
        updateOnScreenState();
        userCode = PreferencesUtils.getSharePreStr(this, "USER_CODE");

        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView)findView(R.id.content_info)).setText("安全护导");
        errorLayout= (RelativeLayout) findView(R.id.rl_error);
        detailLayout= (LinearLayout) findView(R.id.ll_detail);
        timeView= (TextView) findView(R.id.tv_time);
        pointNameView= (TextView) findView(R.id.tv_pointname);
        userListView= (MaxListView) findView(R.id.lv_user);
        // Caps the member list at a quarter of the screen height, for example 1920 px gives 480
        // px.
        userListView.setListViewHeight(ScreenUtils.getScreenHeight(ScanResultActivity.this)/4);
        countView= (CountView) findView(R.id.countview);
        desView= (TextView) findView(R.id.tv_des);

        // Takes both the detail and the error layout; every load step reports a LayoutStatus to
        // it.
        emptyHelp= new GuideEmptyHelp(this, detailLayout, errorLayout);
        // The state button opens SetGuidePointActivity for the same code; a save there posts
        // RefreshEvent set, and this page reloads on it.
        emptyHelp.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetGuidePointActivity.startActivity(ScanResultActivity.this,guideCode);
            }
        });
        // Needed for onEventMainThread to receive RefreshEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void fail(int type, Object o) {
        // Type 0 is shown as a network error; any other type carries a server reply that
        // handleSignResult reads.
        if (type==0){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.neterror,"");
        }else {
            handleSignResult(o);
        }
    }

    @Override
    public void success(Object o) {
        // The cast assumes this success callback only comes from getGuidePointInfo.
        guideData = (GuideData) o;
        bindGuideData();
    }

    @Override
    public void getData() {
        emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.loading,"");
        new GuideOperator(this,event).getGuidePointInfo(guideCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.ll_point://点击护导点
                // Uses the first group and its first point, as bindGuideData does; an empty list
                // throws, and the exception is printed and ignored.
                if (guideData!=null){
                    try {
                        String dayStr = Utils.formatDate(GuideConstant.getCurrentTime(), "yyyy-MM-dd");
                        GuideBean guideBean=guideData.getMyprotectlist().get(0);
                        String protectId = guideBean.getProtectid();
                        GuideDetialActivity.startActivity(this,dayStr, guideBean.getProtectlist().get(0).getPointid(),protectId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.countview://点击签到
                // A second tap within the double-click window is dropped, so sign-in is not opened
                // twice.
                if (NoDoubleClickUtil.isFastDoubleClick(R.id.countview)){
                    return;
                }
                // SignResultActivity reads these static fields in its initView and closes itself
                // if either is null.
                GuideConstant.guideBean=guideData.getMyprotectlist().get(0);
                GuideConstant.protectBean=GuideConstant.guideBean.getProtectlist().get(0);
                SignResultActivity.startActivity(this,guideCode);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels OkGo requests tagged with this activity and clears the static hand-off fields.
        OkGo.getInstance().cancelTag(this);
        GuideConstant.guideBean=null;
        GuideConstant.protectBean=null;
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event!=null){
            // Only a set event reloads the page; the sign event that SignResultActivity posts is
            // ignored.
            if (event.getType()== RefreshEvent.RefreshType.set){
                getData();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new scan and reloads with the new code; the intent is kept so
        // that a re-created screen reads the new code too.
        setIntent(intent);
        guideCode = intent.getStringExtra("GUIDE_CODE");
        if (guideCode == null) {
            finish();
        }
        getData();
    }

    /**
     * 处理扫描结果，显示异常结果的界面或者第二次这个界面
     */
    private void handleSignResult(Object o) {
        // A null reply shows the plain fail state with no message.
        if (o==null){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, "");
        }else {
            try {
                BaseData baseData= (BaseData) o;
                if ("1".equals(baseData.getId())){
                    //二维码没有被绑定
                    emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.set, "");
                }else {
                    // Any other id shows the fail state with the server's text.
                    emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, baseData.getText());
                }
            } catch (Exception e) {
                // A reply that is not BaseData falls back to the plain fail state.
                e.printStackTrace();
                emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, "");
            }
        }
    }

    /***
     * 护导信息绑定到界面
     */
    private void bindGuideData() {
        // isDataMissing has already set the empty state; return so that no empty list is indexed
        // below.
        if (isDataMissing()){
            return;
        }
        GuideBean guideBean=guideData.getMyprotectlist().get(0);
        ProtectListBean protectListBean=guideBean.getProtectlist().get(0);

        // Builds the window text from the group's start and end, for example "08:00—08:30".
        String timeStr=Utils.formatDate(guideBean.getPstarttimelong(),"HH:mm")+"—"
                +Utils.formatDate(guideBean.getPendtimelong(),"HH:mm");
        timeView.setText(guideBean.getProtectname()+"  "+timeStr);
        pointNameView.setText(protectListBean.getPointname());
        List<UserlistBean> userlistBeanList=protectListBean.getUserlist();
        adapter=new AdapterHelp(this).getMemberAdapter(1,userlistBeanList);
        userListView.setAdapter(adapter);
        // Stores server time minus device time, for example a server at 10,000 and a device at
        // 9,400 gives 600.
        GuideConstant.TIME_GAP=guideData.getCurrenttimelong()-System.currentTimeMillis();

        int status=protectListBean.getSignStatus(userCode);
        showSignStatus(status);
        // The point row only becomes clickable once data is bound, so its click never sees a
        // missing group.
        findView(R.id.ll_point).setOnClickListener(this);
        emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.content, "");
    }

    private void showSignStatus(int status) {
        // Maps this user's state: -1 and 2 mean no duty here, 1 means already signed, and 0 or any
        // other value sets up the countdown.
        switch (status){
        case -1:
        case 2:
            countView.setVisibility(View.GONE);
            desView.setText("该护导点当前没有你的签到任务");
            desView.setVisibility(View.VISIBLE);
            break;
        case 0://未签到
        default:
            setupCountView();
            break;
        case 1://已签到
            countView.setVisibility(View.GONE);
            desView.setText("这次护导任务你已经签到过了");
            desView.setVisibility(View.VISIBLE);
            break;
        }
    }

    private boolean isDataMissing() {
        // Checks run in order and stop at the first gap: no group, no point, no bound code, then
        // no members.
        if (ListUtils.isEmpty(guideData.getMyprotectlist())){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.notask, "");
            return true;
        }
        GuideBean guideBean=guideData.getMyprotectlist().get(0);
        if (ListUtils.isEmpty(guideBean.getProtectlist())){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.notask, "");
            return true;
        }
        ProtectListBean protectListBean=guideBean.getProtectlist().get(0);
        // The point has no code. A limitstatus of "1" shows the set state, and anything else shows
        // unbind.
        if (TextUtils.isEmpty(protectListBean.getQrcode())){
            if ("1".equals(guideData.getLimitstatus())) {
                emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.set, "");
            }else {
                emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.unbind, "");
            }
            return true;
        }
        if (ListUtils.isEmpty(protectListBean.getUserlist())){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.notask, "");
            return true;
        }
        return false;
    }
    /**
     * 配置计时控件
     */
    private void setupCountView() {
        // The sign window is the first group's earliest and latest times, not the pstart and pend
        // times shown in the title.
        long startTime=guideData.getMyprotectlist().get(0).getEarliesttimelong();
        long endTime=guideData.getMyprotectlist().get(0).getLatesttimelong();
        countView.setStartLong(startTime);
        countView.setEndLong(endTime);
        // Each state change switches the view, then reloads so that the sign status and window are
        // fetched again.
        countView.setDateUpDateListener(new CountView.DateUpDateListener() {
            @Override
            public void onUpDate(int state) {
                updateCountState(state);
                getData();//状态变化时刷新一次界面
            }
        });
        // Chooses the start state from the current time, for example a window of 08:00–08:30 at
        // 08:10 gives state 1 and starts counting, at 07:50 gives state 0, and at 08:40 gives
        // state 2.
        if (GuideConstant.getCurrentTime()<startTime){
            updateCountState(0);
        }else if (GuideConstant.getCurrentTime()>endTime){
            updateCountState(2);
        }else {
            updateCountState(1);
            countView.start();
        }
        countView.setOnClickListener(this);
    }
    //更新倒计时状态 0,未开始，1进行中，2已结束，
    private void updateCountState(int flag) {
        // Only state 1 shows the CountView. States 0 and 2 hide it and show a text instead; 0
        // still starts it and 2 stops it.
        if (flag==0){
            countView.setVisibility(View.GONE);
            desView.setText("该护导任务暂未开始");
            desView.setVisibility(View.VISIBLE);
            countView.start();
        }else if (flag==1){
            countView.setVisibility(View.VISIBLE);
            desView.setVisibility(View.GONE);
        }else {
            countView.setVisibility(View.GONE);
            desView.setText("该护导任务已结束");
            desView.setVisibility(View.VISIBLE);
            countView.stop();
        }
    }
}
