/*
 * Lets the user bind a scanned code to one guard point. getData fetches all points into a list
 * that the adapter shares. On success the point whose code matches is preselected, and the save
 * button becomes visible. Save sends the chosen point with type 1. If the server replies with ret
 * false and errtype 1, a confirm dialog resends it with type 2. On success a RefreshEvent of type
 * set is posted and the screen closes.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.GuidePointBean;
import com.campus.guide.bean.RefreshEvent;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全护导 设置护导点页面
 */
public class SetGuidePointActivity extends ABaseActivity implements View.OnClickListener{
    private String guideCode="";
    private TextView saveView;
    private ListView pointListView;
    private CommonAdapter pointAdapter;

    /**
     * Chosen point id, set on save and reused when the confirm dialog submits again.
     */
    private String pointId="";

    /**
     * The adapter is built on this same list, so success refills it in place instead of replacing
     * it.
     */
    List<GuidePointBean> points=new ArrayList<GuidePointBean>();
    /**
     * True while a save request is in flight; every outcome except a JSON parse error clears it,
     * and the save click checks it.
     */
    private boolean isSetPosting = false;
    private OKGoEvent event=generateEvent("加载中...","获取护导点失败",null);

    public static void startActivity(Context context, String guideCode) {
        Intent intent = new Intent(context, SetGuidePointActivity.class);
        intent.putExtra("GUIDE_CODE", guideCode);
        context.startActivity(intent);
    }

    /*** 更新参数 */
    private void updateOnScreenState() {
        guideCode = getIntent().getStringExtra("GUIDE_CODE");
    }

    @Override
    public int setLayoutId() {
        return R.layout.guide_activity_set_point;
    }

    @Override
    public void initView() {
        updateOnScreenState();
        // finish() does not return, so the views below are still set up.
        if (guideCode == null) {
            finish();
        }
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView)findView(R.id.content_info)).setText("设置护导牌对应");
        saveView= (TextView) findView(R.id.tv_save_modify);
        saveView.setText("保存");
        saveView.setTextColor(getResources().getColor(R.color.color_blue));
        saveView.setOnClickListener(this);

        pointListView= (ListView) findView(R.id.lv_point);
        pointAdapter=new AdapterHelp(this).getPointAdapter(points);
        pointListView.setAdapter(pointAdapter);
    }

    @Override
    public void fail(int type, Object o) {
        // With no point list loaded, the save button is hidden so nothing can be submitted.
        saveView.setVisibility(View.GONE);
    }

    @Override
    public void success(Object o) {
        List<GuidePointBean> tempPoints= (List<GuidePointBean>) o;
        // An empty or null result leaves the previous list and the button state as they were.
        if (!ListUtils.isEmpty(tempPoints)){
            points.clear();
            points.addAll(tempPoints);
            // The adapter tag holds the selected row index, here preset to the row whose code
            // matches, or -1 when none does.
            pointAdapter.setTag(findPointIndex());
            pointAdapter.notifyDataSetChanged();
            saveView.setVisibility(View.VISIBLE);
        }
    }


    //绑定护导牌和护导点
    private void submitPoints(boolean isConfirm) {
        // Set before the request so that a save click during it only shows a toast.
        isSetPosting = true;
        // Type 1 is a normal bind and type 2 is a bind confirmed through the dialog.
        int setType=1;
        if (isConfirm){
            setType=2;
        }
    new GuideOperator(this,new OKGoEvent() {
        @Override
        public void onFailure(Object o) {
            isSetPosting = false;
            showFailView(1, o, "设置对应失败", null);
        }

        @Override
        public void onNetError(Object o) {
            isSetPosting = false;
            showFailView(0, o, "请检查您的网络", null);
        }
        
        @Override
        public void onStart(Object o) {
            showLoadingDialog("保存中...");
        }
        
        @Override
        public void onSuccess(Object o) {
            try {
                // The flag is cleared first, so a JSON parse error below still allows a new save.
                isSetPosting = false;
                closeLoadingDialog();
                
                String json = (String) o;
                JSONObject obj = new JSONObject(json);
                // ret must be the boolean false; any other value takes the success branch.
                if (obj.get("ret").equals(false)) {
                    String msg = obj.getString("msg");
                    int errType = obj.getInt("errtype");
                    if (errType == 1) {//errtype 为1 时弹出框确认
                        final AlertDialog dialog = new AlertDialog(SetGuidePointActivity.this);
                        dialog.builder().setCancelable(false).setMsg(msg).
                                setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resends the same pointId with type 2.
                                submitPoints(true);
                            }
                        }).show();
                    } else {
                        // Any other error goes through onFailure, which shows the server's
                        // message.
                        onFailure(msg);
                    }
                } else {
                    // ScanResultActivity reloads and SignResultActivity closes on this set event.
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.set));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }).setProtectPoints(guideCode,setType,pointId);
    }

    @Override
    public void getData() {
        new GuideOperator(this,event).getProtectPoints();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.tv_save_modify://保存
                if (isSetPosting){
                    Tools.toast(this, "正在提交中，请稍等", "", 0);
                    break;
                }
                // A null or negative tag means no row is chosen, as when findPointIndex returned
                // -1.
                if (pointAdapter.getTag()==null||(Integer)pointAdapter.getTag()<0){
                    Tools.toast(this, "请选择护导点", "", 0);
                    break;
                }
                int index=(Integer) pointAdapter.getTag();
                pointId=points.get(index).getPointid();
                submitPoints(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 找到对应的点
     */
    private int findPointIndex() {
        // Returns the first row whose code equals the scanned one, for example codes [A, B, C]
        // with B give 1.
        for (int i=0;i<points.size();i++){
            if (guideCode.equals(points.get(i).getQrcode())){
                return i;
            }
        }
        return -1;
    }
}
