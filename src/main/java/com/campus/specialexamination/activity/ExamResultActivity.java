/*
 * Loads one exam's result by id through ExaminationOperator into a shared ExamResultBean, then
 * shows the type name and a score styled by pass or fail, a pass/fail icon and the item list from
 * ExamResultAdapter. A report link to a web page appears only while the score is below full marks.
 * When opened with from=1, leaving by the back icon or the back key posts a close2modelmain
 * IExamEvent before finishing, which also closes listeners such as ExamProblemActivity.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.adapter.ExamResultAdapter;
import com.campus.specialexamination.bean.ExamResultBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

public class ExamResultActivity extends BaseActivity implements View.OnClickListener{

    private ListView resultList;
    private TextView titleView,descView;
    private ImageView levelView;

    private Loading loading;
    private ExamResultAdapter adapter;

    private String title = "";
    private String examId = "";
    /**
     * getExamResult fills this object in place and the callbacks read it afterwards; a retry
     * reuses the same object.
     */
    private ExamResultBean result = new ExamResultBean();
    private CommonEmptyHelper emptyHelper;

    //当前页面来源
    private int fromSource = 0;

    private void initViews() {
        loading = new Loading(this, R.style.alertdialog_theme);
        fromSource = getIntent().getIntExtra("from",0);
        title = getIntent().getStringExtra("title");
        examId = getIntent().getStringExtra("id");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        descView = (TextView) findViewById(R.id.tv_des);
        levelView = (ImageView) findViewById(R.id.iv_level);
        findViewById(R.id.iv_back).setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.lv_result);
        emptyHelper = new CommonEmptyHelper(resultList);
        adapter = new ExamResultAdapter(this);
        resultList.setAdapter(adapter);
        // The request is started last, once every view the callback uses has been found.
        new ExaminationOperator(this,resultCallback).getExamResult(examId,result);
    }

    private AsyEvent resultCallback = new AsyEvent() {
        @Override
        public void onSuccess(Object obj) {
            if(loading != null) {
                loading.close(null);
            }
            // showResult reads the fields the operator has just written into result, so it must
            // run inside onSuccess.
            showResult();
            emptyHelper.showContentView();
            adapter.setData(result.getList());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStart() {
            if(loading != null) {
                loading.showTitle("加载中...");
            }
        }

        @Override
        public void onFailure(Object obj) {
            if(loading != null) {
                loading.close(null);
            }
            Toast.makeText(ExamResultActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
            // The fail view gets 1 when a network is available and 0 when not, so it can tell a
            // server failure from missing connectivity.
            int res = NetworkControl.getNetworkState(ExamResultActivity.this) ? 1 : 0;
            emptyHelper.showFailView(res,retryListener);
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new ExaminationOperator(ExamResultActivity.this,resultCallback).getExamResult(examId,result);
        }
    };

    private void showResult() {
        // Spans are cut from the two lengths, e.g. a two-character type name gives start_pos 3
        // (name plus tab). A score printed as "85" gives end_pos 5, so the score alone takes the
        // pass/fail style and "分" takes the plain style.
        String result_plain = this.result.getTypeName() + "\t";
        String result = result_plain + this.result.getScore() + "分";
        int start_pos = result_plain.length();
        int end_pos = result_plain.length() + ("" + this.result.getScore()).length();
        // A score equal to the pass score counts as qualified; only a strictly lower score uses
        // the unqualified style and icon.
        int stateColor = this.result.getScore() < this.result.getPassScore() ? R.style.ExamResultScoreUnqualified : R.style.ExamResultScoreQualified;
        SpannableString styledText = new SpannableString(result);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.ExamResultDes), 0, start_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, stateColor), start_pos, end_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.ExamResultDes), end_pos, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(styledText, TextView.BufferType.SPANNABLE);

        if(this.result.getScore() < this.result.getPassScore()) {
            levelView.setImageResource(R.drawable.ic_jiancha_unqualified);
        } else {
            levelView.setImageResource(R.drawable.ic_jiancha_qualified);
        }
        // A score at or above full marks hides both the report entry and its divider.
        if(this.result.getScore() < this.result.getFullMarks()) {//满分时不展示问题页入口
            findViewById(R.id.tv_bottomdivider).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_report).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_bottomdivider).setVisibility(View.GONE);
            findViewById(R.id.tv_report).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back :
                if(fromSource == 1) {
                    EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2modelmain));
                }
                finish();
                break;
            case R.id.tv_report:
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", title);
                // The exam id is sent as the checkschoolid query parameter of the report page.
                intent.putExtra("url", Constants.BUSINESS_URL + "/safety/phontCheckQuestionPage.action?checkschoolid=" + examId);
                intent.putExtra("canShare", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_result);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed (true) only when the close event is posted; otherwise the default
        // back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && fromSource == 1) {
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2modelmain));
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
