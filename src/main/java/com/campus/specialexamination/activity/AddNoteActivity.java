/*
 * Screen for adding a remark to an examination or editing an existing one, with four picture
 * views. getInitData reads the "from", "examId" and "noteBean" extras that the two static starters
 * put in. initView finishes early when the exam id is missing, or when edit mode has no note;
 * otherwise it fills the editor. submit loads the remark fields into SaveRecordUtil's map and
 * calls save. The util reports back through back(): what 0 carries the picture path string, -1
 * means success and -2 means failure. Leaving by the title bar or the back key asks before
 * discarding changes.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.campus.activity.ABaseEditActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.IUploadBack;
import com.campus.http.okgo.SaveRecordUtil;
import com.campus.specialexamination.bean.NoteBean;
import com.campus.specialexamination.interceptor.INoteEvent;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加备注
 *
 */
public class AddNoteActivity extends ABaseEditActivity implements IUploadBack {

    private TitleBar titleBar;
    private EditText contentEdit;

    // 所有图片
    private List<String> picPaths5 = new ArrayList<>();
    /**
     * Snapshot of the note's pictures taken at load time. hasChanges compares it with picPaths5 to
     * detect edits in edit mode.
     */
    private List<String> originPicPaths = new ArrayList<>();

    /**
     * These four views are passed with picPaths5 to setPics in initView.
     */
    private ImageView[] picViews5 = new ImageView[4];

    // 0添加，1编辑
    private int from = 0;
    private String examId = "";

    private NoteBean note;
    private SaveRecordUtil saveUtil;
    /**
     * Set just before saving starts and cleared only in back(), which blocks a second submit while
     * one is in flight.
     */
    private boolean submitting = false;

    private void loadPicPaths() {
        if (note == null || TextUtils.isEmpty(note.getPicpath())) {
            return;
        }
        // Picture paths are comma-separated. For example, "a.jpg,,b.jpg" gives [a.jpg, b.jpg] in
        // both lists, because empty entries are skipped.
        String[] images = note.getPicpath().split(",");
        for (int i = 0; i < images.length; i++) {
            if (!TextUtils.isEmpty(images[i])) {
                picPaths5.add(images[i]);
                originPicPaths.add(images[i]);
            }
        }
    }

    // -----------------------------------------------------------
    // 处理标题栏
    // -----------------------------------------------------------
    private void setupTitleBar() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar = (TitleBar) findView(R.id.title_bar);
        if (from == 0) {
            titleBar.setTitle("添加备注");
        } else {
            titleBar.setTitle("编辑备注");
        }
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        titleBar.setActionTextColor(getResources().getColor(R.color.color_blue));
        TitleBar.TextAction action = new TitleBar.TextAction("提交") {
            @Override
            public void performAction(View view) {
                // The action checks submitting silently before hiding the keyboard, and submit
                // checks it again and shows a toast.
                if (submitting) {
                    return;
                }
                AppUtils.hideInputMethod(view);
                submit();
            }
        };
        titleBar.addAction(action);
    }

    private void submit() {
        if (submitting) {
            Tools.toast(AddNoteActivity.this, "正在提交中，请稍等", "", 0);
            return;
        }
        String content = contentEdit.getText().toString();
        // The emoji check runs before the empty check, so text containing an emoji is rejected
        // with the emoji message.
        if (RegularTools.isEmoji(content)) {
            Tools.toast(this, "备注信息不能包含表情！", "", 0);
            return;
        }
        if (StringUtils.isEmpty(content)) {
            Tools.toast(AddNoteActivity.this, "请输入备注信息", "", 0);
            return;
        }

        saveUtil.setPics(picPaths5);
        // noteId stays empty when adding and holds the note's id when editing; both cases are sent
        // under remark.id.
        String noteId = "";
        if (note != null) {
            noteId = note.getId();
        }

        saveUtil.getMap().put("remark.id", noteId);
        saveUtil.getMap().put("remark.content", content);
        saveUtil.getMap().put("remark.checkschoolid", examId);

        // The flag is set only after validation passes, so a rejected input leaves the screen free
        // to submit again.
        submitting = true;
        saveUtil.save(Constants.BUSINESS_URL + "saveOrUpdateCheckRemark.action", this);
    }

    // 判断备注内容或者图片是否改变
    private boolean hasChanges() {
        String content = contentEdit.getText().toString();
        if (from == 0) {
            // In add mode, any typed text or any picture counts as a change. Empty text with no
            // pictures lets handleBack finish directly.
            return !TextUtils.isEmpty(content) || picPaths5.size() > 0;
        } else if (from == 1) {
            // In edit mode, note is non-null here because initView finishes when it is missing. A
            // changed text or a different picture list counts as a change.
            return !content.equals(note.getContent()) || !ListUtils.compare(picPaths5, originPicPaths);
        } else {
            // Any other from value reports no change, so back closes without asking.
            return false;
        }
    }

    private void handleBack() {
        if (hasChanges()) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    // 放弃对话框
    private void showDiscardDialog() {
        new AlertDialog(this).builder().setCancelable(false).setMsg("确定是否放弃？").setPositiveButton("确定放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    public static void startAddActivity(Context context, String examId) {
        Intent intent = new Intent(context, AddNoteActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("examId", examId);
        context.startActivity(intent);
    }

    public static void startEditActivity(Context context, String examId, NoteBean note) {
        Intent intent = new Intent(context, AddNoteActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("examId", examId);
        intent.putExtra("noteBean", note);
        context.startActivity(intent);
    }

    // -----------------------------------------------------------
    // 上传图片回调
    // -----------------------------------------------------------
    @Override
    public void back(int what, Object msg) {
        try {
            if (what == 0) {
                // 上传图片
                String pics = (String) msg;
                // The string returned for the uploaded pictures is stored under remark.picpath in
                // the same map as the other remark fields.
                saveUtil.getMap().put("remark.picpath", pics);
            } else if (what == -1) {// 成功
                submitting = false;
                Tools.toast(AddNoteActivity.this, msg, "提交成功", 0);
                // A non-null note means edit mode, so listeners get EDIT. Adding posts NUM_ADD
                // instead.
                if (note != null) {
                    EventBus.getDefault().post(new INoteEvent(INoteEvent.EDIT));
                } else {
                    EventBus.getDefault().post(new INoteEvent(INoteEvent.NUM_ADD));
                }
                finish();
            } else if (what == -2) {// 失败
                submitting = false;
            }
        } catch (Exception e) {
            // An exception, for example a msg that is not a String when what is 0, still clears
            // the flag so the user can retry.
            e.printStackTrace();
            submitting = false;
        }
    }

    @Override
    protected void getInitData() {
        // A missing extra defaults to 0, which is add mode.
        from = getIntent().getIntExtra("from", 0);
        examId = getIntent().getStringExtra("examId");
        if (from != 0) {
            note = (NoteBean) getIntent().getSerializableExtra("noteBean");
            loadPicPaths();
        }
    }

    @Override
    public void initView() {
        // The title bar is set up before the early finishes so that titleBar is assigned when
        // onDestroy hides the input method through it.
        setupTitleBar();
        if (TextUtils.isEmpty(examId)) {
            finish();
            return;
        }
        if (from != 0 && note == null) {
            finish();
            return;
        }
        setNeedShowPic(true);
        contentEdit = (EditText) findView(R.id.et_content);
        picViews5[0] = (ImageView) findViewById(R.id.pic1);
        picViews5[1] = (ImageView) findViewById(R.id.pic2);
        picViews5[2] = (ImageView) findViewById(R.id.pic3);
        picViews5[3] = (ImageView) findViewById(R.id.pic4);
        if (note != null) {
            contentEdit.setText(note.getContent());
            // Places the cursor after the existing text.
            contentEdit.setSelection(note.getContent().length());
        }
        setPics(picViews5, picPaths5);
        saveUtil = new SaveRecordUtil(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.hideInputMethod(titleBar);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回键时先确认是否放弃修改
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            // Returning without calling super.onKeyUp keeps the default back handling from closing
            // the screen, so handleBack alone decides.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_addnote;
    }
}
