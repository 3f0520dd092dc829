/*
 * Single-field text editor whose mode comes from the intent extra "type": 0 edits a name (10
 * characters), 1 a signature (100), 2 a task title (30) and 3 broadcast content (500). onCreate
 * cuts the incoming text to that limit, hides the input layout that is not used, and fills the
 * used one; the watcher then keeps the counter current. Tapping save returns the text with a
 * mode-specific result code (101, 102, 104 or 103) and key ("name", "signature" or "content"). The
 * back control closes without setting a result.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.regex.Pattern;

/**
 * 修改名字、个性签名、任务标题或播报内容
 *
 */
public class ChangeTextViewContents extends BaseActivity implements View.OnClickListener {

    private EditText name_contents = null;
    private TextView words_counts = null;
    private TextView tv_title = null;
    private EditText sig_contents = null;// 个性签名输入框
    private TextView sig_counts = null;// 个性签名字数
    /**
     * Picks the input field, the character limit, the result code and the result key used in
     * onCreate, the watcher and onClick.
     */
    private int contentType = 0;// 0-修改名字，1-修改个性签名，2-修改任务标题，3-修改播报内容
    // 传入的待修改内容
    private String contents = "";

    private Loading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_textview_contents);
        ((TextView) findViewById(R.id.content_info)).setText("修改个性签名");
        name_contents = (EditText) findViewById(R.id.name_contents);
        words_counts = (TextView) findViewById(R.id.words_counts);
        tv_title = ((TextView) findViewById(R.id.content_info));
        sig_contents = (EditText) findViewById(R.id.sig_contents);
        sig_counts = (TextView) findViewById(R.id.sig_counts);
        sig_contents.addTextChangedListener(watcher);
        name_contents.addTextChangedListener(watcher);
        contentType = getIntent().getIntExtra("type", 0);
        // The "contents" extra must be present; its length is read without a null check.
        contents = getIntent().getStringExtra("contents");
        if (contentType == 0) {// 修改名字
            if (contents.length() > 10) {
                contents = contents.substring(0, 10);
            }
            name_contents.setSelectAllOnFocus(true);
            words_counts.setText(contents.length() + "/10");
            name_contents.setText(contents);
            tv_title.setText(getResources().getString(R.string.modify_name));

            findViewById(R.id.layout_sig).setVisibility(View.GONE);
            // The cursor goes to the trimmed length, so text with leading or trailing spaces does
            // not get its cursor at the very end; for example, "ab " places it at 2.
            int position = contents.trim().length();
            name_contents.setSelection(position);
        } else if (contentType == 1) {// 修改个性签名

            if (contents.length() > 100) {
                contents = contents.substring(0, 100);
            }
            sig_contents.setSelectAllOnFocus(true);
            sig_counts.setText(contents.length() + "/100");
            sig_contents.setText(contents);
            tv_title.setText(getResources().getString(R.string.modify_signature));
            int position = contents.trim().length();
            sig_contents.setSelection(position);
            sig_contents.setMaxHeight(300);
            findViewById(R.id.layout_name).setVisibility(View.GONE);
        } else if (contentType == 2) {// 修改任务标题
            if (contents.length() > 30) {
                contents = contents.substring(0, 30);
            }
            sig_contents.setSelectAllOnFocus(true);
            // The placeholder is overwritten at once, because the watcher is already attached and
            // the setText call below fires onTextChanged with the real length.
            sig_counts.setText("0/30");
            sig_contents.setTextSize(16);
            tv_title.setText("任务标题");
            int position = contents.trim().length();
            sig_contents.setText(contents);
            sig_contents.setSelection(position);
            sig_contents.setMaxHeight(300);
            // The LengthFilter blocks typing past 30; mode 3 applies 500 the same way.
            sig_contents.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
            loading = new Loading(this, R.style.alertdialog_theme);
            findViewById(R.id.layout_name).setVisibility(View.GONE);
        } else if (contentType == 3) {// 修改播报内容
            if (contents.length() > 500) {
                contents = contents.substring(0, 500);
            }
            sig_contents.setSelectAllOnFocus(true);
            sig_counts.setText(contents.length() + "/500");
            sig_contents.setText(contents);
            tv_title.setText("修改播报内容");
            int position = contents.trim().length();
            sig_contents.setSelection(position);
            sig_contents.setMaxHeight(300);
            sig_contents.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
            loading = new Loading(this, R.style.alertdialog_theme);
            findViewById(R.id.layout_name).setVisibility(View.GONE);
        }

        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.tv_save_modify).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_save_modify)).setText("确认");
        findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
    }

    /**
     * Only onTextChanged acts; it picks the counter for the current mode and recomputes it from
     * the full text on every edit.
     */
    public TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (contentType == 0) {
                // Below the limit the counter shows the real length in grey; at or above it, it
                // shows the limit in red, so 12 characters still read 10/10.
                if (s.toString().length() < 10) {
                    int size = s.toString().length();
                    words_counts.setText(size + "/10");
                    words_counts.setTextColor(0xff8e8e8e);
                } else {
                    words_counts.setTextColor(0xffff0000);
                    words_counts.setText("10/10");
                }
            } else if (contentType == 1) {
                if (s.toString().length() < 100) {
                    int size = s.toString().length();
                    sig_counts.setText(size + "/100");
                    sig_counts.setTextColor(0xff8e8e8e);
                } else {
                    sig_counts.setTextColor(0xffff0000);
                    sig_counts.setText("100/100");
                }
            } else if (contentType == 2) {
                if (s.toString().length() < 30) {
                    int size = s.toString().length();
                    sig_counts.setText(size + "/30");
                    sig_counts.setTextColor(0xff8e8e8e);
                } else {
                    sig_counts.setTextColor(0xffff0000);
                    sig_counts.setText("30/30");
                }
            } else if (contentType == 3) {// 播报内容500字限制
                if (s.toString().length() < 500) {
                    int size = s.toString().length();
                    sig_counts.setText(size + "/500");
                    sig_counts.setTextColor(0xff8e8e8e);
                } else {
                    sig_counts.setTextColor(0xffff0000);
                    sig_counts.setText("500/500");
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_modify:
                if (contentType == 0) {// 编辑名字
                    // The trimmed text without newlines is what is returned, but the pattern is
                    // tested on the raw field text, so a surrounding space or newline causes
                    // rejection.
                    String mName = name_contents.getText().toString().trim();
                    mName = mName.replace("\n", "");
                    if (Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", name_contents.getText().toString())) {
                        Intent it = new Intent();
                        it.putExtra("name", mName);
                        setResult(101, it);
                        finish();
                    } else {
                        Toast.makeText(this, "输入内容只允许由字母、数字、中文及下划线组成,请修改后保存。", Toast.LENGTH_SHORT).show();
                    }

                } else if (contentType == 1) {// 编辑个性签名
                    // Signatures are not validated; they are only trimmed and stripped of newlines
                    // before being returned with result code 102.
                    String mName = sig_contents.getText().toString().trim();
                    mName = mName.replace("\n", "");
                    Intent it = new Intent();
                    it.putExtra("signature", mName);
                    setResult(102, it);
                    finish();

                } else if (contentType == 2) {// 修改任务标题
                    // Titles are returned exactly as typed, with no trimming and no empty check.
                    String mName = sig_contents.getText().toString();
                    Intent it = new Intent();
                    it.putExtra("content", mName);
                    setResult(104, it);
                    finish();
                } else if (contentType == 3) {// 修改播报内容
                    // Content is trimmed and its newlines removed, so text made only of blanks or
                    // line breaks is refused as empty.
                    String mName = sig_contents.getText().toString().trim();
                    mName = mName.replace("\n", "");
                    if(mName.length()==0){
                        Toast.makeText(this, "播报内容不能为空", Toast.LENGTH_SHORT).show();
                    } else{

                        Intent it = new Intent();
                        it.putExtra("content", mName);
                        setResult(103, it);
                        finish();
                    }
                }
                break;
            // Closing without setResult leaves the caller with a canceled result, which the
            // caller's result-code checks ignore.
            case R.id.left_back_layout:
                finish();
                break;
            default:
                break;
        }

    }

}
