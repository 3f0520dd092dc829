/*
 * Lets the user enter a title and pick poster pictures, then publishes a live broadcast through
 * SaveRecordUtil. The util answers through back(): flag 0 delivers the uploaded poster address, -1
 * the saved record, and -2 only clears the submitting flag. On success it posts a LiveStatusEvent
 * with an empty id, so LiveActivity reloads its list, then opens the publish screen with the new
 * channel. The submitting flag blocks a second submit until back() answers, and leaving with a
 * title or pictures entered asks for confirmation first.
 */
package com.campus.live.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseEditActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.IUploadBack;
import com.campus.http.okgo.SaveRecordUtil;
import com.campus.live.bean.LiveStatusEvent;
import com.campus.publishlive.PublishLiveActivity;
import com.campus.safetrain.model.LiveChannel;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateLiveActivity extends ABaseEditActivity implements View.OnClickListener, IUploadBack {

    private EditText titleEdit;
    private SaveRecordUtil recordUtil;
    /**
     * Picked picture paths, bound with picViews3 through setPics in initView and handed to the
     * util in submitLive.
     */
    private List<String> picPaths3 = new ArrayList<String>();
    /**
     * Only slot 0 is assigned here, to the add-picture view.
     */
    private ImageView[] picViews3 = new ImageView[4];
    /**
     * Set when a save starts and cleared on flag -1, flag -2 or an exception in back(), so taps in
     * between only show a wait message.
     */
    private boolean submitting = false;

    /**
     * Puts the pictures and the title into the util before saving; the poster address joins the
     * same map when back() reports flag 0.
     */
    private void submitLive() {
        String title = titleEdit.getText().toString();
        recordUtil.setPics(picPaths3);
        recordUtil.getMap().put("directbroadcast.name", title);
        submitting = true;
        recordUtil.save(Constants.BUSINESS_URL + "saveDirectBroadcastByPhone.action", this);
    }

    /**
     * Asks before leaving if either the title or the picture list is non-empty; with neither, it
     * closes at once.
     */
    private void handleBack() {
        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
            showDiscardDialog();
        } else if (!ListUtils.isEmpty(picPaths3)) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    private void showDiscardDialog() {
        new AlertDialog(this).builder().setCancelable(false).setMsg("是否放弃本次操作？")
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            // Cancel runs no code, so the screen and its input stay as they are.
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CreateLiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void back(int flag, Object result) {
        try {
            if (flag == 0) {
                // 图片上传完成，记录海报地址
                String msg = (String) result;
                recordUtil.getMap().put("directbroadcast.poster", msg);
            } else if (flag == -1) {
                submitting = false;
                JSONObject object = new JSONObject((String) result);
                LiveChannel channel = new LiveChannel();
                channel.setChannelid(object.getString("id"));
                channel.setRtmppath(object.getString("sourceurl"));
                Tools.toast(this, "发布成功", "", Toast.LENGTH_SHORT);
                // An empty id makes LiveActivity reload its whole list instead of updating one
                // item.
                EventBus.getDefault().post(new LiveStatusEvent("", ""));
                Intent intent = new Intent(this, PublishLiveActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("channel", channel);
                startActivity(intent);
                // Finishing removes this form, so going back from the publish screen does not
                // return to it.
                finish();
            } else if (flag == -2) {
                submitting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            submitting = false;
        }
    }

    @Override
    public void initView() {
        setNeedShowPic(true);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.left_back_layout).setOnClickListener(this);
        TextView titleText = (TextView) findView(R.id.content_info);
        titleText.setText("发布直播");
        TextView saveBtn = (TextView) findView(R.id.tv_save_modify);
        saveBtn.setText("发布");
        saveBtn.setTextColor(getResources().getColor(R.color.color_blue));
        // The title-bar publish button stays hidden, leaving btn_save as the visible trigger; both
        // ids share one branch in onClick.
        saveBtn.setVisibility(View.GONE);
        saveBtn.setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        picViews3[0] = (ImageView) findViewById(R.id.iv_picadd);
        setPics(picViews3, picPaths3);
        titleEdit = (EditText) findView(R.id.et_live_title);
        recordUtil = new SaveRecordUtil(this);
        recordUtil.setTipMsg("发布中...", "发布失败");

    }

    @Override
    public int setLayoutId() {
        return R.layout.live_activity_createlive;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                handleBack();
                break;
            case R.id.tv_save_modify:
            case R.id.btn_save:
                // Checks run in order: a pending submit, emoji in the title, then an empty title.
                // The first that fails shows a toast and stops.
                if (submitting) {
                    Tools.toast(this, "正在提交中，请稍等", "", Toast.LENGTH_SHORT);
                    return;
                }
                if (RegularTools.isEmoji(titleEdit.getText().toString())) {
                    Tools.toast(this, "直播标题不能包含表情！", "", Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(titleEdit.getText().toString())) {
                    Tools.toast(this, "请填写直播标题", "", Toast.LENGTH_SHORT);
                    return;
                }
                submitLive();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity and clears the util's pending messages
        // once the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
        if (recordUtil != null) {
            recordUtil.removeMsg();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handling back on key-up without calling super keeps the default back action from closing
        // the screen before the discard check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
