/*
 * Shows an action sheet for one examination entry and sends the chosen item to either the edit
 * screen or the detail screen. showDialog builds its items through buildSheetItems, which puts an
 * edit entry first only when canEditExam passes and always adds the detail entry. Because of that,
 * the click handler calls canEditExam again to work out what index 0 means. The dialog field keeps
 * the last sheet, so a repeated call dismisses one that is still visible before building a new
 * one. Both target screens receive the exam id under the "examId" extra.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.content.Intent;

import com.campus.specialexamination.activity.AddExaminationActivity;
import com.campus.specialexamination.activity.ExaminationDetailActivity;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class ShowControlHelp {

    /**
     * 检查明细控制中心
     *
     */
    private Context context;

    private ActionSheetDialog dialog;

    // 仅为0时允许编辑
    private int mode = 0;

    public ShowControlHelp(Context context, int mode) {
        super();
        this.context = context;
        this.mode = mode;
    }

    /**
     * 当前用户是否可以编辑检查
     */
    private boolean canEditExam(ExaminationBean bean) {
        // The user code and admin type come from shared preferences on every call, so the answer
        // follows whatever is stored at that moment.
        String usercode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
        String admintype = PreferencesUtils.getSharePreStr(context, "admintype");
        try {
            // Editing can only be granted in mode 0 and when the status is not 2; otherwise the
            // method falls through to false.
            if (mode == 0 && bean.getStatus() != 2) {
                // && binds tighter than ||, so this is true when the user is among the member
                // codes, or when admin type is "1" and the exam is self-created, or when the
                // creator code equals the user code.
                return Constant.containsCode(bean.getMemberCodes(), usercode) || "1".equals(admintype) && bean.isSelfcreate() || bean.getCreateusercode().equals(
                        usercode);
            }
        } catch (Exception e) {
            // Any exception from the checks above, such as a null creator code, ends in the false
            // return below.
            e.printStackTrace();
        }
        return false;
    }

    // -----------------------------------------------------------
    // 处理显示列表
    // -----------------------------------------------------------
    private ArrayList<SheetItem> buildSheetItems(final ExaminationBean bean) {
        ArrayList<SheetItem> list = new ArrayList<>();
        // When editing is allowed the list is [编辑检查, 查看详情]; when it is not, the list is only
        // [查看详情]. That is why index 0 is ambiguous in the click handler.
        if (canEditExam(bean)) {
            list.add(new SheetItem("编辑检查"));
        }
        list.add(new SheetItem("查看详情（检查标准、分组）"));
        return list;
    }

    private void openEditPage(ExaminationBean bean) {
        Intent intent = new Intent();
        intent.setClass(context, AddExaminationActivity.class);
        intent.putExtra("examId", bean.getId());
        context.startActivity(intent);
    }

    private void openDetailPage(ExaminationBean bean) {
        Intent intent = new Intent();
        intent.setClass(context, ExaminationDetailActivity.class);
        intent.putExtra("examId", bean.getId());
        context.startActivity(intent);
    }

    public void showDialog(final ExaminationBean bean) {
        if (bean == null) {
            return;
        }
        // Dismissing the old sheet first keeps two sheets from stacking when showDialog is called
        // again quickly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionSheetDialog(context, 1).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(bean.getTitle())
                .setSheetItems(buildSheetItems(bean),
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // This runs on every item click, before either screen is started.
                                Constant.initHomeBean(context, bean);
                                if (which == 0) {
                                    // Index 0 is the edit entry only when canEditExam was true
                                    // while the list was built. Re-checking here gives the same
                                    // answer unless the stored user data changed in between, in
                                    // which case index 0 opens the details.
                                    if (canEditExam(bean)) {
                                        openEditPage(bean);
                                    } else {
                                        openDetailPage(bean);
                                    }
                                } else {
                                    openDetailPage(bean);
                                }
                            }
                        });
        dialog.show();
    }
}
