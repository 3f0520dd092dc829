/*
 * Shows the scoring items of one exam and saves them once local checks pass. On start it reads the
 * exam id, the title and the logged-in account and name. It then asks ExaminationOperator to fill
 * contentBeans, with ExamContentLoadEvent receiving the outcome; saving reports through
 * ExamContentSaveEvent. Item rows post IExamContentEvent messages on the default EventBus.
 * scoreSelect opens a SelectScoreDialog, update redraws the list, and record opens
 * AddExamProblemActivity. The tapped item is kept in currentBean so a returned problem id lands on
 * the right item.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.adapter.ExamContentAdapter;
import com.campus.specialexamination.bean.ExamContentBean;
import com.campus.specialexamination.interceptor.IExamContentEvent;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.view.SelectScoreDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExamContentActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView contentListView;
	/**
	 * Shared with the adapter and filled in place by the loader, so this list instance must be
	 * kept rather than replaced.
	 */
	private ArrayList<ExamContentBean> contentBeans = new ArrayList<ExamContentBean>();
	private String title = "";
	TextView titleView;
	ExamContentAdapter contentAdapter;
	ExamContentBean currentBean;
	Loading loading;
	private RelativeLayout addLayout;

	private String examId = "";
	private String schoolName = "";
	private AsyEvent contentLoadEvent = new ExamContentLoadEvent(this);
	private AsyEvent saveEvent = new ExamContentSaveEvent(this);

	/**
	 * Package-visible flag; while true, save taps only show a wait toast and start nothing.
	 */
	boolean saving = false;
	private boolean hasUnscored = false;
	private boolean hasMissingProblems = false;
	/**
	 * Starts true; checkScores recomputes these flags from contentBeans, so they describe the
	 * items only as of its last call.
	 */
	private boolean notChecked = true;
	String userAccount = "";
	String trueName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_content);
		EventBus.getDefault().register(this);
		userAccount = PreferencesUtils.getSharePreStr(this, "account_username");
		trueName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		initViews();
	}

	private void initViews() {
		loading = new Loading(this, R.style.alertdialog_theme);
		title = getIntent().getStringExtra("title");
		schoolName = getIntent().getStringExtra("schoolName");
		examId = getIntent().getStringExtra("id");
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(title == null ? "专项检查" : title);
		addLayout = (RelativeLayout) findViewById(R.id.campus_add);
		addLayout.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		contentListView = (ListView) findViewById(R.id.lv_content);
		contentAdapter = new ExamContentAdapter(this, contentBeans);
		contentListView.setAdapter(contentAdapter);
		new ExaminationOperator(ExamContentActivity.this, contentLoadEvent)
				.getExamContentList(examId, contentBeans);
		findViewById(R.id.tv_save).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_save:
			if (saving) {
				Toast.makeText(ExamContentActivity.this, "正在保存,请稍等",
						Toast.LENGTH_SHORT).show();
			} else {
				checkScores();
				if (notChecked) {
					Toast.makeText(ExamContentActivity.this, "您还未检查",
							Toast.LENGTH_SHORT).show();
				} else if (hasMissingProblems) {
					Toast.makeText(ExamContentActivity.this,
							"当前有非满分项未记录问题,请记录问题后保存", Toast.LENGTH_SHORT)
							.show();
				} else {
					new ExaminationOperator(ExamContentActivity.this, saveEvent)
							.saveExamContent(examId, contentBeans);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A score of -1 means unscored. Any scored item clears notChecked, and a scored item below
	 * full marks with an empty problem id sets hasMissingProblems. E.g. scores -1 and 8 of 10 with
	 * no problem give notChecked false and hasMissingProblems true, which blocks the save.
	 */
	private void checkScores() {
		hasUnscored = false;
		hasMissingProblems = false;
		notChecked = true;
		for (int i = 0; i < contentBeans.size(); i++) {
			ExamContentBean bean = contentBeans.get(i);
			if (bean.getScore() == -1)
				hasUnscored = true;
			else {
				notChecked = false;
				if (bean.getScore() < bean.getFullMarks()
						&& "".equals(bean.getProblemId()))
					hasMissingProblems = true;
			}
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(IExamContentEvent event) {
		if (event.getState() == IExamContentEvent.IState.scoreSelect) {
			currentBean = event.getBean();
			// An unscored item opens the dialog at full marks instead of at -1.
			int firstScore = currentBean.getScore();
			if (firstScore == -1)
				firstScore = currentBean.getFullMarks();
			SelectScoreDialog dialog = new SelectScoreDialog(this)
					.setFirstScoreAndFullMarks(firstScore,
							currentBean.getFullMarks());
			dialog.setOnSelectListener(new ScoreSelectListener(this));
			dialog.show();
		} else if (event.getState() == IExamContentEvent.IState.update) {
			contentAdapter.notifyDataSetChanged();
		} else if (event.getState() == IExamContentEvent.IState.record) {
			currentBean = event.getBean();
			Intent recordintent = new Intent(ExamContentActivity.this,
					AddExamProblemActivity.class);
			// An empty problem id means no problem is recorded yet. That case opens the add form
			// (from 0) with the exam and item ids; otherwise the existing problem opens by its id
			// (from 1).
			if ("".equals(currentBean.getProblemId())) {
				recordintent.putExtra("schoolid", examId);
				recordintent.putExtra("contentid", currentBean.getId());
				recordintent.putExtra("from", 0);
			} else {
				recordintent.putExtra("id", currentBean.getProblemId());
				recordintent.putExtra("from", 1);
			}
			startActivityForResult(recordintent, 1);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the problem form carries the saved problem id. It goes onto currentBean,
		// set when the record event opened the form, together with the current user's account and
		// name.
		if (requestCode == 1 && resultCode == 1) {
			String id = data.getStringExtra("id");
			currentBean.setProblemId(id);
			currentBean.setUserCode(userAccount);
			currentBean.setUserName(trueName);
			contentAdapter.notifyDataSetChanged();
		}
	}
}
