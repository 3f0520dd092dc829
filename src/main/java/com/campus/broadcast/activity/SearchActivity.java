/*
 * Takes a search term and either returns it to the caller or opens a new ResListActivity search.
 * With SEAR_TYPE 1 the term is returned as result code 1 in a "content" extra. Otherwise it
 * broadcasts "com.reslist.close" so any open ResListActivity finishes, then starts ResListActivity
 * in search mode and carries the "from" source on. Tapping the surrounding layout closes the
 * screen without searching.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.mx.garrano.R;

/****************************************************************************************
 * 搜索
 ***************************************************************************************/
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    /**
     * 0 opens a new ResListActivity search and 1 returns the term to the caller; it is read from
     * SEAR_TYPE.
     */
    private int searchType = 0; // 默认搜索
    public static String SEAR_TYPE = "search_type"; // 0：广播列表搜索；1：外部直接启动搜索界面
    /**
     * The data source from the caller, passed unchanged to the ResListActivity that is started.
     */
    private int fromSource = 0;

    private void readIntentExtras() {
        try {
			/*
			 * *************************************** 外部参数接收 0：广播列表搜索；1：外部直接启动搜索界面
			 * *****************************************************/
            searchType = this.getIntent().getIntExtra(SEAR_TYPE, 0);
            fromSource = getIntent().getIntExtra("from", 0);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        try {
            findViewById(R.id.right_btn).setOnClickListener(this);
            searchEdit = (EditText) findViewById(R.id.search_edit);
            // The field gets focus and the soft keyboard is asked to show, so typing can start at
            // once.
            searchEdit.requestFocus();
            findViewById(R.id.all_layout).setOnClickListener(this);
            // 弹出软键盘
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
        }
    }

    private void submitSearch() {
        try {
            String searchStr = searchEdit.getText().toString();
            // An empty term only toasts and keeps the screen open; a term of only spaces passes
            // this check.
            if (searchStr.length() <= 0) {
                Toast.makeText(SearchActivity.this, DateUtil.getString(this, R.string.searcher_content), Toast.LENGTH_SHORT).show();
            } else {
                // 外部直接启动搜索界面
                if (searchType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("content", searchStr);
                    // The result code is 1 rather than RESULT_OK, so the caller must check for 1.
                    setResult(1, intent);
                } else {
                    // 通知关闭资源列表页面
                    Intent closeSelfIntent = new Intent("com.reslist.close");
                    sendBroadcast(closeSelfIntent);
                    // 搜索
                    Intent resListIntent = new Intent(this, ResListActivity.class);
                    resListIntent.putExtra(ResListActivity.RES_LIST_TYPE, 1);
                    resListIntent.putExtra(ResListActivity.RES_SEARCH_CONTEN, searchStr);
                    // The term doubles as the new list's title.
                    resListIntent.putExtra(ResListActivity.RES_TITLE, searchStr);// 设置资源列表页面标题
                    resListIntent.putExtra("from", fromSource);
                    startActivity(resListIntent);
                }
                // Both branches close this screen once a non-empty term has been handled.
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                submitSearch();
                break;
            // Tapping outside the input closes the screen without a result or a search.
            case R.id.all_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Extras are read before the layout is inflated; neither depends on the other.
        readIntentExtras();
        setContentView(R.layout.campus_search);
        initViews();
    }
}
