/*
 * Screen that asks for a suffix name and sends it, together with a list of sort categories of one
 * examination, to ExamOperator.copySort. startActivity passes in the check-school id and the sort
 * list, and initView finishes when either one is missing. saveSuffix validates the name, joins the
 * sort ids, sets saving and calls the operator with saveEvent. The success and fail overrides
 * clear the flag; success also posts updateScore and finishes. EventBus handlers close the screen
 * on close2task or close2modelmain, and hide the loading dialog on closeloading.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.campus.activity.ABaseEditActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.SortBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.view.TitleBar;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 添加分类后缀
 *
 */
public class AddSortSuffixActivity extends ABaseEditActivity {

    private EditText nameEdit;

    private List<SortBean> sortList;
    private String checkSchoolId = "";

    /**
     * Set when copySort is called and cleared in success or fail. Both the title action and
     * saveSuffix check it to refuse a second save.
     */
    private boolean saving = false;
    /**
     * Built with a loading message and a failure message. It is handed to every ExamOperator that
     * saveSuffix creates.
     */
    private OKGoEvent saveEvent = generateEvent("保存中...", "保存失败", null);

    private TitleBar titleBar;

    // -----------------------------------------------------------
    // 保存后缀
    // -----------------------------------------------------------
    private void saveSuffix() {
        if (saving) {
            Tools.toast(AddSortSuffixActivity.this, "正在保存，请稍等", "", 0);
            return;
        }
        String name = nameEdit.getText().toString();
        // The emoji check comes before the empty check, so a name containing an emoji gets the
        // emoji message.
        if (RegularTools.isEmoji(name)) {
            Tools.toast(AddSortSuffixActivity.this, "后缀名不能包含表情！", "", 0);
            return;
        }
        if (StringUtils.isEmpty(name)) {
            Tools.toast(AddSortSuffixActivity.this, "请输入后缀名", "", 0);
            return;
        }
        String ids = buildSortIds();
        // The flag is set only after validation passes, so invalid input never blocks a later
        // save.
        saving = true;
        ExamOperator operator = new ExamOperator(this, saveEvent);
        operator.copySort(checkSchoolId, ids, name);
    }

    private String buildSortIds() {
        // Joins the sort ids with commas; for example, ids 3, 7 and 9 give "3,7,9".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < sortList.size(); i++) {
            SortBean bean = sortList.get(i);
            String id = bean.getSortid();
            // The test is on the text built so far, not on the index. An empty first id therefore
            // adds no comma: ids "" and "7" give "7".
            if (TextUtils.isEmpty(ids.toString())) {
                ids.append(id);
            } else {
                ids.append(",").append(id);
            }
        }
        return ids.toString();
    }

    public static void startActivity(Context context, String checkSchoolId, List<SortBean> list) {
        Intent intent = new Intent(context, AddSortSuffixActivity.class);
        intent.putExtra("checkschoolid", checkSchoolId);
        // The cast to Serializable means the list passed in must implement it. Otherwise the cast
        // throws ClassCastException here.
        intent.putExtra("list", (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected void fail(int what, Object error) {
        // Only the flag is reset on failure, so the user stays on the screen and can save again.
        saving = false;
    }

    @Override
    protected void getInitData() {
        checkSchoolId = getIntent().getStringExtra("checkschoolid");
        // The list comes back from the intent through the same Serializable path that
        // startActivity used.
        sortList = (List<SortBean>) getIntent().getSerializableExtra("list");
    }

    @Override
    public void initView() {
        // An empty list or missing id closes the screen before any view is looked up, so
        // saveSuffix never runs without sorts.
        if (TextUtils.isEmpty(checkSchoolId) || ListUtils.isEmpty(sortList)) {
            finish();
            return;
        }
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar = (TitleBar) findView(R.id.title_bar);
        titleBar.setTitle("分类名后缀");
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setActionTextColor(getResources().getColor(R.color.color_blue));
        TitleBar.TextAction action = new TitleBar.TextAction("保存") {
            @Override
            public void performAction(View view) {
                if (saving) {
                    return;
                }
                AppUtils.hideInputMethod(view);
                saveSuffix();
            }
        };
        titleBar.addAction(action);

        nameEdit = (EditText) findView(R.id.et_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.hideInputMethod(titleBar);
    }

    @Override
    protected void success(Object result) {
        saving = false;
        Tools.toast(this, result, "保存成功", 0);
        // 通知更新分数
        EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.updateScore));
        finish();
    }

    // -----------------------------------------------------------
    // eventbus消息
    // -----------------------------------------------------------
    public void onEventMainThread(IExamEvent event) {
        // Either stop status closes this screen, including the close2task that TaskFinishHelp
        // posts from its dialog buttons.
        if (event.getStatus() == IExamEvent.IStatus.close2task || event.getStatus() == IExamEvent.IStatus.close2modelmain) {
            finish();
        }
    }

    public void onEventMainThread(IExamTaskEvent event) {
        // closeloading is posted by TaskFinishHelp when its prompt appears, which hides this
        // screen's loading dialog while a save may still be pending.
        if (event != null && event.getStatus() == IExamTaskEvent.IStatus.closeloading) {
            closeLoadingDialog();
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_add_sortsuffix;
    }
}
