/*
 * Shows the outcome of one exam. ExaminationOperator fills resultBean through ExamResultLoadEvent,
 * and showResult renders the type name and score with a pass or fail style and icon. When the
 * score is below full marks, a report link opens this exam's problem page in WebviewActivity. With
 * a from extra of 1, both the back button and the hardware back key post close2modelmain on the
 * default EventBus before finishing. That closes the other exam screens that finish on that event.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.specialexamination.adapter.ExamResultAdapter;
import com.campus.specialexamination.bean.ExamResultBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

public class ExamResultActivity extends BaseActivity implements View.OnClickListener {
    private ListView resultListView;
    ExamResultAdapter resultAdapter;
    Loading loading;
    private String title = "";
    private String examId = "";
    private AsyEvent resultEvent = new ExamResultLoadEvent(this);
    private TextView titleView;
    private TextView desView;
    private ImageView levelView;
    /**
     * Filled in place by the loader, so this must stay the instance passed to getExamResult.
     */
    ExamResultBean resultBean = new ExamResultBean();
    /**
     * 1 makes leaving this screen close the whole exam flow; any other value only finishes this
     * screen.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_result);
        initViews();
    }

    private void initViews() {
        loading = new Loading(this, R.style.alertdialog_theme);
        from = getIntent().getIntExtra("from", 0);
        title = getIntent().getStringExtra("title");
        examId = getIntent().getStringExtra("id");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);


        findViewById(R.id.iv_back).setOnClickListener(this);
        desView = (TextView) findViewById(R.id.tv_des);
        levelView = (ImageView) findViewById(R.id.iv_level);
        findViewById(R.id.iv_back).setOnClickListener(this);
        resultListView = (ListView) findViewById(R.id.lv_result);
        resultAdapter = new ExamResultAdapter(this);
        resultListView.setAdapter(resultAdapter);
        new ExaminationOperator(ExamResultActivity.this, resultEvent).getExamResult(examId, resultBean);
    }

    /**
     * Builds "type, tab, score, unit" and styles three ranges: the type plus tab, the score
     * digits, and the trailing unit. E.g. type "Fire" with score 85 gives first = 5, middle = 7,
     * third = 8. Only characters 5 to 7 get the pass or fail style, chosen by comparing the score
     * with passScore.
     */
    final void showResult() {
        String type = resultBean.getTypeName() + "\t";
        String score = resultBean.getScore() + "分";
        int first = type.length();
        int middle = first + ("" + resultBean.getScore()).length();
        int third = type.concat(score).length();
        int color = resultBean.getScore() < resultBean.getPassScore() ?
                R.style.ExamResultScoreUnqualified : R.style.ExamResultScoreQualified;
        SpannableString desString = new SpannableString(type.concat(score));
        desString.setSpan(new TextAppearanceSpan(ExamResultActivity.this, R.style.ExamResultDes), 0, first, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desString.setSpan(new TextAppearanceSpan(ExamResultActivity.this, color), first, middle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desString.setSpan(new TextAppearanceSpan(ExamResultActivity.this, R.style.ExamResultDes), middle, third, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desView.setText(desString, TextView.BufferType.SPANNABLE);
        if (resultBean.getScore() < resultBean.getPassScore())
            levelView.setImageResource(R.drawable.ic_jiancha_unqualified);
        else
            levelView.setImageResource(R.drawable.ic_jiancha_qualified);
        // The report link and its divider appear only below full marks, and the click listener is
        // attached only in that branch.
        if (resultBean.getScore() < resultBean.getFullMarks()) {
            findViewById(R.id.tv_bottomdivider).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_report).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_bottomdivider).setVisibility(View.GONE);
            findViewById(R.id.tv_report).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (from == 1) {
                    EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2modelmain));
                }
                finish();
                break;
            case R.id.tv_report:
                Intent bgmintent = new Intent(this, WebviewActivity.class);
                bgmintent.putExtra("title", title);
                bgmintent.putExtra("url", Constants.BUSINESS_URL + "/safety/phontCheckQuestionPage.action?checkschoolid=" + examId);
                startActivity(bgmintent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Returning true consumes the key. With from 1 the default back handling is skipped in
        // favour of the close broadcast and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && from == 1) {
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2modelmain));
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
