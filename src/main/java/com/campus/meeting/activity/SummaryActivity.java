/*
 * Lets the user write a meeting summary with four picture slots, either as a new summary or by
 * editing one passed in. getInitData reads the meeting uuid and an optional SummaryBean from the
 * launching intent, and whether the bean is present selects edit mode. initView wires the views,
 * fills in the existing text and picture paths when editing, and creates the SaveRecordUtil that
 * sends the form. Submitting fills that helper's parameter map and starts the save, and back()
 * receives the results. Leaving compares the current text and pictures with the starting state and
 * asks before discarding changes.
 */
package com.campus.meeting.activity;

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
import com.campus.http.okgo.IUploadBack;
import com.campus.http.okgo.SaveRecordUtil;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.bean.SummaryBean;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加修改会议纪要页
 */
public class SummaryActivity extends ABaseEditActivity implements View.OnClickListener, IUploadBack {
    /**
     * Shown in the four slots and handed to SaveRecordUtil on submit; in edit mode it starts as a
     * copy of the bean's paths, and hasPicsChanged measures edits against originalPicPaths.
     */
    private List<String> picPaths4 = new ArrayList<>(); // 选择的图片路径
    // 原始图片地址
    private List<String> originalPicPaths = new ArrayList<>();
    /**
     * Slots pic1 to pic4 in that order, filled in initView and passed with picPaths4 to setPics.
     */
    private ImageView[] picViews4 = new ImageView[4];
    private EditText contentEdit;
    /**
     * getStringExtra returns null when the extra is missing, which replaces this default; initView
     * closes the screen in that case.
     */
    private String meetingUuid = "";
    private SummaryBean summaryBean;// 修改会议纪要需要
    /**
     * Set only in getInitData, and only from whether a bean arrived.
     */
    private int mode = 0;// 0 添加会议纪要，1 编辑会议纪要
    private SaveRecordUtil saveRecordUtil;
    /**
     * True from the start of a submit until back() reports success or failure or throws; while it
     * is true, submit taps only show a wait message.
     */
    private boolean submitting = false;// 正在提交

    @Override
    public int setLayoutId() {
        return R.layout.meeting_activity_summary;
    }

    @Override
    protected void getInitData() {
        meetingUuid = getIntent().getStringExtra("uuid");
        summaryBean = (SummaryBean) getIntent().getSerializableExtra(
                "bean");
        // Any bean, even one with empty content, switches to edit mode.
        if (summaryBean != null) {
            mode = 1;
        }
    }

    @Override
    public void initView() {
        // With no uuid the screen closes before any views are bound or saveRecordUtil is created,
        // which is why onDestroy checks saveRecordUtil for null.
        if (meetingUuid == null) {
            finish();
        } else {
            setNeedShowPic(true);
            View left_back_layout = findView(R.id.left_back_layout);
            left_back_layout.setOnClickListener(this);
            TextView centerInfo = (TextView) findView(R.id.content_info);
            if (mode == 0)
                centerInfo.setText("添加会议纪要");
            else
                centerInfo.setText("编辑会议纪要");

            TextView tv_save_modify = (TextView) findView(R.id.tv_save_modify);
            tv_save_modify.setText("提交");
            tv_save_modify.setTextColor(getResources().getColor(R.color.color_blue));
            tv_save_modify.setVisibility(View.VISIBLE);
            tv_save_modify.setOnClickListener(this);
            picViews4[0] = (ImageView) findViewById(R.id.pic1);
            picViews4[1] = (ImageView) findViewById(R.id.pic2);
            picViews4[2] = (ImageView) findViewById(R.id.pic3);
            picViews4[3] = (ImageView) findViewById(R.id.pic4);
            contentEdit = (EditText) findView(R.id.et_des);
            // Must run before setPics so the paths loaded from an edited summary appear in the
            // slots.
            bindPicClickListeners();
            setPics(picViews4, picPaths4);

            saveRecordUtil = new SaveRecordUtil(this);
        }
    }

    /**
     * 编辑模式下用已有纪要填充内容和图片。
     */
    private void bindPicClickListeners() {
        if (mode==1) {
            contentEdit.setText(summaryBean.getContent());
            // Moves the cursor to the end of the loaded text; a null content makes length() throw,
            // which is caught so the picture paths are still loaded.
            try {
                contentEdit
                        .setSelection(summaryBean.getContent().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String imgPaths = summaryBean.getImgpath();
            // Splitting on commas and skipping empty pieces turns "a.jpg,,b.jpg" into the two
            // paths a.jpg and b.jpg.
            String[] paths = imgPaths.split(",");
            // Both lists receive the same paths, so originalPicPaths is the baseline that the exit
            // check compares against.
            picPaths4.clear();
            originalPicPaths.clear();
            for (int i = 0; i < paths.length; i++) {
                if (!TextUtils.isEmpty(paths[i])) {
                    picPaths4.add(paths[i]);
                    originalPicPaths.add(paths[i]);
                }
            }
        }
    }

    /**
     * 提交会议纪要。
     */
    private void showPicSourceDialog() {
        String content = contentEdit.getText().toString();
        // back() later adds an imgpath entry to this same map when it receives msgId 0.
        saveRecordUtil.setPics(picPaths4);
        saveRecordUtil.getMap().put("meeting_uuid", meetingUuid);
        saveRecordUtil.getMap().put("content", content);
        // Set before the request starts, so a second tap during the save is rejected in onClick.
        submitting = true;
        // The outcome arrives through this activity's back() as the IUploadBack callback.
        saveRecordUtil.save(MeetingOperator.url + "meetingInterface/savemeetingsummary.action", this);
    }

    /**
     * Passing a null bean leaves the extra out, so getInitData stays in add mode.
     */
    public static void startActivity(Context context, String uuid,
                                     SummaryBean bean) {
        Intent intent = new Intent(context, SummaryActivity.class);
        intent.putExtra("uuid", uuid);
        if (bean != null)
            intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                confirmExit();
                break;
            case R.id.tv_save_modify:
                // The busy check comes first, so a tap during a save never reaches validation;
                // only the text is required, and the picture list may be empty.
                if (submitting) {
                    Tools.toast(SummaryActivity.this, "正在提交中，请稍等", "", Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                    Tools.toast(SummaryActivity.this, "请输入会议纪要", "", Toast.LENGTH_SHORT);
                    return;
                }
                showPicSourceDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same discard check as the top-bar back button and
        // returns false without calling the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void confirmExit() {
        // Text is checked first, and pictures are checked only when the text is unchanged; either
        // change brings up the discard dialog.
        boolean hasChanged = false;
        if (hasContentChanged()) {
            hasChanged = true;
        } else if (hasPicsChanged()) {
            hasChanged = true;
        }
        if (hasChanged) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * 判断内容是否已经改变
     */
    private boolean hasContentChanged() {
        // In add mode any typed text counts as a change; in edit mode the text must exactly equal
        // the original, so editing "abc" to "abcd" and back to "abc" counts as unchanged.
        if (!TextUtils.isEmpty(contentEdit.getText().toString()) && mode == 0) {
            return true;
        }
        if (mode == 1 && !contentEdit.getText().toString().equals(summaryBean.getContent())) {
            return true;
        }
        return false;
    }

    /**
     * 判断图片是否已经改变
     */
    private boolean hasPicsChanged() {
        // In add mode any picture counts as a change; in edit mode the current list is compared
        // with the paths loaded at start.
        if (picPaths4 != null && picPaths4.size() > 0 && mode == 0) {
            return true;
        }
        if (mode == 1 && !ListUtils.isEquals(originalPicPaths, picPaths4)) {// 只要不完全相等就显示
            return true;
        }
        return false;
    }

    /**
     * 显示废弃所编辑内容的对话框。
     */
    private void showDiscardDialog() {
        // Not cancelable, so the user must pick a button: the positive one closes the screen, and
        // the negative handler does nothing itself, leaving the edits in place.
        AlertDialog dialog = new AlertDialog(this).builder()
                .setCancelable(false)
                .setMsg("当前有内容未提交\n确定要放弃吗？")
                .setPositiveButton("确定放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.show();
    }

    @Override
    public void back(int msgId, Object msg) {
        try {
            // The message is cast to String; any other type throws and is caught below, which also
            // clears submitting.
            if (msgId == 0) {//上传图片成功，返回图片地址
                String imgs = (String) msg;
                saveRecordUtil.getMap().put("imgpath", imgs);
            } else if (msgId == -1) {//提交成功
                submitting = false;
                Tools.toast(this, msg, "提交成功", Toast.LENGTH_SHORT);
                // Tells EventBus subscribers to reload summaries before this screen closes.
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.summary));
                finish();
            } else if (msgId == -2) {//提交失败
                // Failure only clears the flag; the screen keeps its input so the user can submit
                // again.
                submitting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            submitting = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity so no result is handled after the screen
        // is gone.
        OkGo.getInstance().cancelTag(this);
        if (saveRecordUtil != null)
            saveRecordUtil.removeMsg();
    }
}
