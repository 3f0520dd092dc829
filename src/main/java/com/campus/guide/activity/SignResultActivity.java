/*
 * Signs the user in at a scanned guard point and shows the result. initView needs both the code
 * extra and the group and point that ScanResultActivity put in GuideConstant, and closes the
 * screen otherwise. getData then sends the sign-in with the group id, code and point id. success
 * fills in the sign time, and for signstatus "1" it shows the state and the explain link, then
 * posts RefreshEvent sign. fail and handleSignResult choose an error state, and a set event closes
 * the screen.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.guide.GuideConstant;
import com.campus.guide.GuideEmptyHelp;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.bean.SignResultBean;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 安全护导 签到结果页面
 */
public class SignResultActivity extends ABaseActivity implements View.OnClickListener{
    private String guideCode = "";
    private RelativeLayout errorLayout;
    private LinearLayout detailLayout;
    private TextView protectNameView;
    private TextView pointNameView;
    private TextView timeView;
    private TextView stateView;
    private TextView explainView;
    private GuideEmptyHelp emptyHelp;
    private OKGoEvent event=generateEvent("签到中...","",null);
    /**
     * Copied from the static hand-off in initView, so they stay fixed for this screen's sign-in
     * and record requests.
     */
    private String protectId="";
    private String pointId="";

    /**
     * Null until sign-in succeeds; the explain and record clicks do nothing while it is null.
     */
    private SignResultBean signResult;

    public static void startActivity(Context context, String guideCode) {
        Intent intent = new Intent(context, SignResultActivity.class);
        intent.putExtra("GUIDE_CODE", guideCode);
        context.startActivity(intent);
    }

    /*** 更新参数 */
    private void updateOnScreenState() {
        guideCode = getIntent().getStringExtra("GUIDE_CODE");
    }
    @Override
    public int setLayoutId() {
        return R.layout.guide_activity_sign_result;
    }

    @Override
    public void initView() {
        updateOnScreenState();
        if (guideCode == null) {
            finish();
            return;
        }
        // Without the hand-off from ScanResultActivity there is no group or point to sign in to.
        if (GuideConstant.guideBean==null||GuideConstant.protectBean==null){
            finish();
            return;
        }
        protectId= GuideConstant.guideBean.getProtectid();
        pointId= GuideConstant.protectBean.getPointid();
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView)findView(R.id.content_info)).setText("签到结果");
        errorLayout= (RelativeLayout) findView(R.id.rl_error);
        detailLayout= (LinearLayout) findView(R.id.ll_detail);
        protectNameView= (TextView) findView(R.id.tv_protectname);
        // Builds the same start–end text as the scan page, for example "08:00—08:30".
        String timeStr=Utils.formatDate(GuideConstant.guideBean.getPstarttimelong(),"HH:mm")+"—"
                +Utils.formatDate(GuideConstant.guideBean.getPendtimelong(),"HH:mm");
        protectNameView.setText(GuideConstant.guideBean.getProtectname()+"  "+timeStr);
        pointNameView= (TextView) findView(R.id.tv_pointname);
        pointNameView.setText(GuideConstant.protectBean.getPointname());
        timeView= (TextView) findView(R.id.tv_time);
        stateView= (TextView) findView(R.id.tv_state);
        explainView= (TextView) findView(R.id.tv_explain);
        explainView.setOnClickListener(this);
        findView(R.id.tv_record).setOnClickListener(this);
        findView(R.id.btn_complete).setOnClickListener(this);

        emptyHelp= new GuideEmptyHelp(this, detailLayout, errorLayout);
        emptyHelp.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set state's button opens point binding for this code; a successful bind
                // posts a set event, and that closes this screen.
                SetGuidePointActivity.startActivity(SignResultActivity.this,guideCode);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void fail(int type, Object o) {
        // Type 0 is shown as a network error; other types go to handleSignResult with the server
        // reply.
        if (type==0){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.neterror,"");
        }else {
            handleSignResult(o);
        }
    }

    @Override
    public void success(Object o) {
        signResult= (SignResultBean) o;
        timeView.setText(Utils.formatDate(signResult.getSigntimelong(),"HH:mm"));//签到时间
        // For signstatus "1" the state text and the explain link are shown; for any other value
        // both are hidden.
        if ("1".equals(signResult.getSignstatus())){
            stateView.setVisibility(View.VISIBLE);
            explainView.setVisibility(View.VISIBLE);
        }else {
            stateView.setVisibility(View.GONE);
            explainView.setVisibility(View.GONE);
        }
        emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.content, "");
        // ScanResultActivity reacts only to set, so this sign event does not reload it.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.sign));
    }


    @Override
    public void getData() {
        // Skips the request when the hand-off is missing, since initView has already closed the
        // screen.
        if (GuideConstant.guideBean==null||GuideConstant.protectBean==null){
           return;
        }
        emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.loading,"");
        new GuideOperator(this,event).scanToSignIn(protectId,guideCode,pointId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back_layout:
            // Back and complete both just close the screen.
            case R.id.btn_complete:
                finish();
                break;
            case R.id.tv_explain://申请解释
                if (NoDoubleClickUtil.isFastDoubleClick(R.id.tv_explain)){
                    return;
                }
                if (signResult==null){
                    return;
                }
                // The explanation is tied to the uuid of this sign-in.
                AddExplainActivity.startActivity(this,signResult.getUuid());
                break;
            case R.id.tv_record://点击补充护导记录
                if (NoDoubleClickUtil.isFastDoubleClick(R.id.tv_record)){
                    return;
                }
                if (signResult==null){
                    return;
                }
                // The record uses the date from GuideConstant.getCurrentTime as "yyyy-MM-dd", for
                // example "2024-03-05".
                String dayStr = Utils.formatDate(GuideConstant.getCurrentTime(), "yyyy-MM-dd");
                AddRecordActivity.startActivity(this,protectId,pointId,dayStr);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event!=null){
            // A rebinding makes this sign-in's point stale, so the screen closes.
            if (event.getType()== RefreshEvent.RefreshType.set){
                finish();
            }
        }
    }

    /**
     * 处理签到结果，显示异常结果的界面
     */
    private void handleSignResult(Object o) {
        // A null reply shows the plain fail state with no message.
        if (o==null){
            emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, "");
        }else {
            try {
                BaseData baseData= (BaseData) o;
                // Id "1" is the unbound case, which shows the set state.
                if ("1".equals(baseData.getId())){
                    //二维码没有被绑定
                    emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.set, "");
                }else {
                    emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, baseData.getText());
                }
            } catch (Exception e) {
                // A reply that is not BaseData falls back to the plain fail state.
                e.printStackTrace();
                emptyHelp.setStatus(GuideEmptyHelp.LayoutStatus.fail, "");
            }
        }
    }
}
