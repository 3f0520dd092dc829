/*
 * Lets the user rename the school (institution) of an ExamTaskBean that arrives under the "bean"
 * extra. getInitData reads the bean before initView runs; initView closes the screen when the bean
 * is missing and otherwise fills the input with the current name. The title bar's save action and
 * the prompt's save button both call bindPicClickListeners, which validates the name and sends it
 * through ExamOperator using saveEvent. success and fail are the two outcomes of that request and
 * both clear the saving flag. Back from the title bar or the hardware key first goes through
 * dealBack, which asks whether to save unsaved edits.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.campus.activity.ABaseEditActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class EditSchoolActivity extends ABaseEditActivity {

    private TitleBar titleBar;
    private EditText nameInput;

    /**
     * True while a save request is in flight; set just before the request and cleared in success
     * and fail, so taps in between only show a wait message.
     */
    private boolean saving = false;

    private ExamTaskBean examTask;

    private AlertDialog dialog;

    /**
     * Every save request uses this event, built from a progress message and a failure message.
     */
    private OKGoEvent saveEvent = generateEvent("保存中...", "保存失败", null);

    /**
     * Checks run in order: request in flight, name unchanged, empty, then character pattern. A
     * request is sent only if all of them pass.
     */
    private void bindPicClickListeners() {
        if (saving) {
            Tools.toast(this, "正在保存，请稍等", "", 0);
            return;
        }
        String name = nameInput.getText().toString();
        if (name.equals(examTask.getSchoolName())) {
            Tools.toast(this, "名称未做修改", "", 0);
            return;
        }
        if (StringUtils.isEmpty(name)) {
            Tools.toast(this, "请输入学校(机构)名称", "", 0);
            return;
        }
        // One or more characters, each from the CJK range, underscore, ASCII letters or digits;
        // e.g. "School_01" passes, while "School 01" is rejected because of the space.
        if (!Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", name)) {
            Tools.toast(this, "学校(机构)名称只允许由字母、数字、中文及下划线组成", "", 0);
            return;
        }
        saving = true;
        AppUtils.hideInputMethod(nameInput);
        new ExamOperator(this, saveEvent)
                .editSchoolName(examTask.getSchoolCode(), name);
    }

    /**
     * The bean goes under "bean", the key getInitData reads back with getSerializableExtra.
     */
    public static void startActivity(Context ctx, ExamTaskBean editInfo) {
        Intent ation = new Intent(ctx, EditSchoolActivity.class);
        ation.putExtra("bean", editInfo);
        ctx.startActivity(ation);
    }

    /**
     * Returns true when it has taken over the back action, that is when the text is non-empty and
     * differs from the stored name and the save prompt is shown. Otherwise it returns false and
     * the caller leaves normally. A cleared field therefore counts as no edit and exits without a
     * prompt.
     */
    public boolean dealBack() {
        boolean flag = false;
        AppUtils.hideInputMethod(nameInput);
        String isLike = nameInput.getText().toString();
        if (!TextUtils.isEmpty(isLike) && !isLike.equals(examTask.getSchoolName())) {
            // Avoids stacking a second prompt when back is pressed while one is already showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog(EditSchoolActivity.this).builder().setCancelable(false)
                        .setMsg("是否保存本次编辑？")
                        .setNegativeButton("不保存", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setPositiveButton("保存", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                bindPicClickListeners();
                            }
                        });
                dialog.show();
            }
            flag = true;
        }

        return flag;
    }

    @Override
    protected void fail(int flag, Object value) {
        // Clearing the flag lets the user press save again to retry.
        saving = false;
    }

    @Override
    protected void getInitData() {
        examTask = (ExamTaskBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void initView() {
        // Without a bean the screen closes before any view is set up or any listener is attached.
        if (examTask == null) {
            finish();
        } else {
            findView(R.id.tv_bigdivider).setVisibility(View.GONE);
            titleBar = (TitleBar) findView(R.id.title_bar);
            titleBar.setTitle("修改名称");
            titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
            titleBar.setLeftClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!dealBack()) {
                        finish();
                    }
                }
            });
            titleBar.setActionTextColor(getResources().getColor(R.color.color_blue));
            titleBar.addAction(new TitleBar.TextAction("保存") {
                @Override
                public void performAction(View view) {
                    bindPicClickListeners();
                }
            });
            nameInput = (EditText) findView(R.id.et_name);
            nameInput.setText(examTask.getSchoolName());
            // Puts the cursor at the end of the name, capped at 50; e.g. a 60-character name puts
            // the cursor at 50.
            int position = examTask.getSchoolName().length();
            if (position > 50) {
                position = 50;
            }
            nameInput.setSelection(position);
            AppUtils.showInputDelay(nameInput, 200L);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the key when dealBack has shown the prompt. Otherwise the default back
            // handling runs.
            if (dealBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_editschool;
    }

    @Override
    protected void success(Object value) {
        saving = false;
        Tools.toast(this, value, "保存成功", 0);
        // Subscribers receive an update status with no payload, so they can refresh their task
        // data after the rename.
        EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.update, null));
        finish();
    }
}
