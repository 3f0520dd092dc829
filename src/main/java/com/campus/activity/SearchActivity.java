/*
 * Takes a search phrase and either hands it back to the calling screen or opens a new result list
 * with it. With SEAR_TYPE 1, the text is returned as result code 1 under "content". Otherwise, a
 * "com.reslist.close" broadcast is sent and ResListActivity is started in search mode, carrying
 * the "from" extra on. Tapping the outer layout closes the screen without searching.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garrano.R;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public static String SEAR_TYPE = "search_type";

    /**
     * 0: 列名进入 1：选择进入
     */
    private int searchType = 0;

    /**
     * Passed on unchanged as the "from" extra of the started ResListActivity.
     */
    private int fromSource = 0;

    private EditText searchInput;

    /**
     * 读取传入参数
     */
    private void readIntentArgs() {
        try {
            searchType = getIntent().getIntExtra(SEAR_TYPE, 0);
            fromSource = getIntent().getIntExtra("from", 0);
        } catch (Exception e) {

        }
    }

    private void initViews() {
        try {
            findViewById(R.id.right_btn).setOnClickListener(this);
            searchInput = (EditText) findViewById(R.id.search_edit);
            // Focusing the field and requesting a visible soft input opens the keyboard as soon as
            // the screen appears.
            searchInput.requestFocus();
            findViewById(R.id.all_layout).setOnClickListener(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * 提交搜索内容
     */
    private void submitSerach() {
        try {
            String title = searchInput.getText().toString();
            // Only empty text is rejected. The text is not trimmed, so a run of spaces is
            // submitted as a search.
            if (title.length() <= 0) {
                Toast.makeText(SearchActivity.this, DateUtil.getString(SearchActivity.this, R.string.searcher_content), Toast.LENGTH_SHORT).show();
            } else {
                if (searchType == 1) {
                    Intent iApp = new Intent();
                    iApp.putExtra("content", title);
                    // The caller sees result code 1 with the text under "content". Both branches
                    // then finish this screen.
                    setResult(1, iApp);
                } else {
                    sendBroadcast(new Intent("com.reslist.close"));
                    Intent intent = new Intent(SearchActivity.this, ResListActivity.class);
                    // Type 1 puts the list in search mode, and the text serves as both the search
                    // content and the title.
                    intent.putExtra(ResListActivity.RES_LIST_TYPE, 1);
                    intent.putExtra(ResListActivity.RES_SEARCH_CONTEN, title);
                    intent.putExtra(ResListActivity.RES_TITLE, title);
                    intent.putExtra("from", fromSource);
                    startActivity(intent);
                }
                finish();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                submitSerach();
                break;

            case R.id.all_layout:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntentArgs();
        setContentView(R.layout.campus_search);
        initViews();
    }
}
