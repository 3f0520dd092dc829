/*
 * Shows the deduction items for one check content of one school and keeps a running sum of their
 * scores against the total score passed in the intent. getData asks ExamOperator for optional
 * items and recorded questions; success merges them into records, the list the adapter also holds,
 * then refreshes the score row. Checking or unchecking an item saves or deletes a question record,
 * and both paths reload the list when they succeed. Tapping an item or the add button opens
 * AddExamProblemActivity with the score already used by the other items. Leaving the screen posts
 * an updateScore IExamEvent on EventBus, which is registered in initView and unregistered in
 * onDestroy.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.adapter.ExamDeductAdapter;
import com.campus.specialexamination.bean.RecordBean;
import com.campus.specialexamination.bean.SortAndProblemBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExamDeductScoreActivity extends ABaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterHelp.AddClickListener, ExamDeductAdapter.OnChecItem {

	private XListView listView;
	private ExamDeductAdapter adapter;
	private RTPullListView refreshView;
	private TextView subtitleView, acScoreView, totalScoreView;
	/**
	 * Maximum deduction for this content, read from the "totalscore" extra; defaults to 0 when the
	 * extra is absent.
	 */
	private double totalScore;
	private LinearLayout tipsLayout, emptyAddLayout;
	private boolean isSaving, isDeleting, isQuestionSaving;
	private AlertDialog dialog;
	/**
	 * The same list instance is handed to ExamDeductAdapter in initView, so it is refilled with
	 * clear and addAll rather than replaced, or the adapter would keep showing stale rows.
	 */
	private List<RecordBean> records = new ArrayList();
	private int currentIndex = 0;
	private String schoolId = "", sortId = "", contentId = "", schoolName = "",
			schoolCode = "", title = "", content = "";
	private int status = 1;

	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			ExamDeductScoreActivity.this.getData();
		}
	};
	/**
	 * Marks the saved item with its selection flipped, then refreshes the score row.
	 */
	private OKGoEvent saveEvent = new OKGoEvent() {

		@Override
		public void onStart(Object arg0) {
			showLoadingDialog("保存中...");
		}
		@Override
		public void onSuccess(Object arg0) {
			if (arg0 != null) {
				RecordBean item = (RecordBean) arg0;
				item.setSelected(!item.isSelected());
				adapter.notifyDataSetChanged();
			}
			isSaving = false;
			closeLoadingDialog();
			Tools.toast(ExamDeductScoreActivity.this, "保存成功", "", 0);
			updateScoreViews(true);
		}

		@Override
		public void onNetError(Object arg0) {
			isSaving = false;
			closeLoadingDialog();
			Tools.toast(ExamDeductScoreActivity.this, arg0, "保存失败，请检查网络",
					0);
		}

		@Override
		public void onFailure(Object arg0) {
			isSaving = false;
			closeLoadingDialog();
			Tools.toast(ExamDeductScoreActivity.this, arg0, "保存失败", 0);
		}
	};
	private OKGoEvent loadEvent = generateEvent("扣分列表获取中", "扣分列表获取失败",
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ExamDeductScoreActivity.this.getData();
				}
			});
	/**
	 * A successful delete reloads the whole list, so the scores come from the server again rather
	 * than being patched locally.
	 */
	private OKGoEvent deleteEvent = new OKGoEvent() {

		@Override
		public void onStart(Object arg0) {
			isDeleting = false;
			showLoadingDialog("删除中...");
		}
		@Override
		public void onSuccess(Object arg0) {

			closeLoadingDialog();
			isDeleting = false;
			Tools.toast(ExamDeductScoreActivity.this, "删除成功", "删除成功", 0);

			ExamDeductScoreActivity.this.getData();
		}

		@Override
		public void onNetError(Object arg0) {
			closeLoadingDialog();
			isDeleting = false;
			Tools.toast(ExamDeductScoreActivity.this, "请检查网络", "请检查网络", 0);
		}

		@Override
		public void onFailure(Object arg0) {
			closeLoadingDialog();
			isDeleting = false;
			Tools.toast(ExamDeductScoreActivity.this, "删除失败", "删除失败", 0);

		}
	};

	/**
	 * Like deleteEvent, a successful save triggers a full reload through getData.
	 */
	private OKGoEvent saveQuestionEvent = new OKGoEvent() {
		@Override
		public void onStart(Object arg0) {
			isQuestionSaving = false;
			showLoadingDialog("保存中...");
		}
		@Override
		public void onSuccess(Object arg0) {
			closeLoadingDialog();
			isQuestionSaving = false;
			Tools.toast(ExamDeductScoreActivity.this, "问题保存成功", "问题保存成功",
					0);
			ExamDeductScoreActivity.this.getData();
		}

		@Override
		public void onNetError(Object arg0) {
			closeLoadingDialog();
			isQuestionSaving = false;
			Tools.toast(ExamDeductScoreActivity.this, "请检查网络", "请检查网络", 0);
		}

		@Override
		public void onFailure(Object arg0) {
			closeLoadingDialog();
			isQuestionSaving = false;
			Tools.toast(ExamDeductScoreActivity.this, "问题保存失败", "问题保存失败",
					0);
		}
	};

	@Override
	public void add() {

		// Opens the add-problem screen with the same extras as the add button in the title bar.
		updateOnScreenState();
	}

	@Override
	public void fail(int errorType, Object object) {
		// Hides both the empty-state add area and the bottom bar, so a failed load leaves neither
		// action showing.
		refreshView.finishRefresh();
		findView(R.id.ll_emptyadd).setVisibility(View.GONE);
		findView(R.id.ll_bottom).setVisibility(View.GONE);

	}

	@Override
	public void getData() {
		// The reply is expected to be a SortAndProblemBean, which success casts and splits into
		// optional items and recorded questions.
		new ExamOperator(this, loadEvent).getOptionalAndRecordList(contentId,
				schoolId);
	}

	@Override
	public void initView() {
		EventBus.getDefault().register(ExamDeductScoreActivity.this);
		findViewById(R.id.iv_back).setOnClickListener(ExamDeductScoreActivity.this);
		findViewById(R.id.tv_submit).setOnClickListener(
				ExamDeductScoreActivity.this);
		findViewById(R.id.campus_add).setOnClickListener(
				ExamDeductScoreActivity.this);
		findViewById(R.id.campus_add).setVisibility(View.VISIBLE);
		subtitleView = (TextView) findViewById(R.id.tv_subtitle);
		acScoreView = (TextView) findViewById(R.id.tv_ac_score);
		totalScoreView = (TextView) findViewById(R.id.tv_totle_score);

		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		emptyAddLayout = (LinearLayout) findViewById(R.id.ll_emptyadd);
		title = getIntent().getStringExtra("title");
		// The status extra defaults to 1 and is passed unchanged to every save, delete and add
		// request.
		status = getIntent().getIntExtra("status", 1);
		totalScore = getIntent().getDoubleExtra("totalscore", 0);
		// An empty or missing title selects the content-choosing heading; any other title gives
		// the deduction heading.
		if (TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_title)).setText("选择检查内容");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("问题扣分");
		}
		schoolId = getIntent().getStringExtra("schoolid");
		sortId = getIntent().getStringExtra("sortid");
		contentId = getIntent().getStringExtra("contentid");
		content = getIntent().getStringExtra("content");
		schoolName = getIntent().getStringExtra("schoolName");
		schoolCode = getIntent().getStringExtra("schoolCode");
		subtitleView.setText(content);

		listView = (XListView) findViewById(R.id.lv_content);
		listView.setOnItemClickListener(this);
		adapter = new ExamDeductAdapter(this, records);
		adapter.setOnCheckClickListener(this);
		adapter.setAddClickListener(this);
		listView.setAdapter(adapter);
		// Both of XListView's own pull gestures are switched off; refreshing goes through the
		// surrounding RTPullListView and its refreshListener.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		needSetEmptyView(refreshView, listView);
	}

	@Override
	public void onCheck(RecordBean bean, boolean selected) {
		if (!selected) {
			saveQuestionRecord(bean);
		} else {
			deleteQuestion(bean);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iv_back :
				EventBus.getDefault().post(
						new IExamEvent(IExamEvent.IStatus.updateScore));
				finish();

				break;
			case R.id.campus_add :
				updateOnScreenState();
				break;
			case R.id.tv_submit :
				EventBus.getDefault().post(
						new IExamEvent(IExamEvent.IStatus.updateScore));

				finish();
				break;
		}

	}

	/**
	 * questionScore is the current sum from calculateTotalScore, so the next screen knows how much
	 * of totalScore is already used.
	 */
	private void updateOnScreenState() {
		Intent intent = new Intent();
		intent.putExtra("from", 0);
		intent.setClass(this, AddExamProblemActivity.class);
		intent.putExtra("totalscore", totalScore);
		intent.putExtra("checkSchoolId", schoolId);
		intent.putExtra("sortid", sortId);
		intent.putExtra("contentid", contentId);
		intent.putExtra("questionScore", calculateTotalScore());
		intent.putExtra("status", status);
		startActivity(intent);
	}

	@Override
	public void onDelete(final RecordBean bean) {
		// Skips the prompt while one is already showing, so repeated taps cannot stack
		// confirmation dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog(this).builder().setMsg("确定要删除已记录问题？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteQuestion(bean);
						}
					});
			dialog.show();
		}
	}

	private void deleteQuestion(RecordBean bean) {
		if (isDeleting) {
			Tools.toast(this, "问题删除中，请稍后再试", "问题删除中，请稍后再试", 0);
		} else {
			// sortScore is the room left under totalScore once this item is removed, and it stays
			// 0 when there is none. Example: totalScore 10, current sum 8, item score 3 gives
			// other 5, so sortScore is 5. With current sum 14 and item 3, other is 11, so
			// sortScore stays 0.
			double sortScore = 0;
			double other = Constant.sub(calculateTotalScore(), bean.getScore());
			if (other < totalScore) {
				sortScore = Constant.sub(Double.valueOf(totalScore),
						Double.valueOf(other)).doubleValue();
			}
			new ExamOperator(this, deleteEvent).deleteQuestionOfSelf(bean,
					sortScore, status);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(ExamDeductScoreActivity.this);
	}

	public void onEventMainThread(IExamTaskEvent event) {
		if (event != null) {
			if (event.getStatus() == IExamTaskEvent.IStatus.closeloading) {
				closeLoadingDialog();
			}
		}
	}

	/**
	 * Another screen reports a saved question through this event, and the list is reloaded to pick
	 * it up.
	 */
	public void onEventMainThread(ISaveQuestionEvent event) {
		if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
			getData();
		}
	}

	/**
	 * Both close statuses end this screen as well, so going back to the task or model level does
	 * not leave it on the stack.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain
				|| event.getStatus() == IExamEvent.IStatus.close2task) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view puts a header at position 0, so item positions are shifted down by one. A
		// tap on the header or footer falls outside records and is ignored.
		position -= 1;
		if (position < 0 || position >= records.size()) {
			return;
		}
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(records.get(position).getQuestionid())) {
			intent.putExtra("from", 1);
			intent.putExtra("problemid", records.get(position).getQuestionid());
		} else {
			intent.putExtra("from", 0);
		}
		intent.setClass(this, AddExamProblemActivity.class);
		if (!TextUtils.isEmpty(records.get(position).getUuid())) {
			intent.putExtra("id", records.get(position).getUuid());
			intent.putExtra("sortScore", records.get(position).getScore());
		}
		intent.putExtra("totalscore", totalScore);
		intent.putExtra("checkSchoolId", schoolId);
		intent.putExtra("sortid", sortId);
		intent.putExtra("contentid", contentId);
		intent.putExtra("status", status);
		intent.putExtra("uuid", records.get(position).getUuid());
		// questionScore is the sum used by every other item. An item without a uuid is always
		// counted in the sum, so its own score is subtracted. An item with a uuid is subtracted
		// only when checkstatus is 1, since otherwise it was never counted. Example: sum 7,
		// unchecked uuid item scoring 2 gives 7, and the same item checked gives 5.
		double questionScore = 0;
		if (TextUtils.isEmpty(records.get(position).getUuid())) {
			questionScore = Constant.sub(calculateTotalScore(),
					records.get(position).getScore());
		} else {
			questionScore = records.get(position).getCheckstatus() == 1
					? Constant.sub(Double.valueOf(calculateTotalScore()),
							Double.valueOf(records.get(position).getScore()))
							.doubleValue()
					: calculateTotalScore();
			intent.putExtra("content", records.get(position).getContent());
		}
		intent.putExtra("questionScore", questionScore);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back posts the same updateScore event as the back and submit buttons before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventBus.getDefault().post(
					new IExamEvent(IExamEvent.IStatus.updateScore));
			finish();
		}
		return false;
	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_exam_dedcut_list;
	}

	@Override
	public void success(Object object) {
		refreshView.finishRefresh();

		SortAndProblemBean lists = (SortAndProblemBean) object;
		// The null test comes first so getOptionallist is never called on a null reply; the empty
		// branch is taken only when both lists are empty.
		if (object == null|| (ListUtils.isEmpty(lists.getOptionallist())&& ListUtils.isEmpty(lists.getRecordlist())))
					{
			records.clear();
			adapter.notifyDataSetChanged();
			showEmptyView("暂无相关数据");
			findView(R.id.ll_emptyadd).setVisibility(View.VISIBLE);
			findView(R.id.ll_emptyadd).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							add();
						}
					});
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			updateScoreViews(false);
		} else {
			showContentView();
			findView(R.id.ll_emptyadd).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			// Optional items go first and recorded questions after them; this order is the order
			// of rows in the adapter.
			records.clear();
			records.addAll(lists.getOptionallist());
			records.addAll(lists.getRecordlist());
			// Records with checkstatus 1 start out selected, so onCheck will delete them when
			// tapped. The flag is only ever set to true here, because each record comes new from
			// the reply.
			for (int i = 0; i < records.size(); i++) {
				if (records.get(i).getCheckstatus() == 1) {
					records.get(i).setSelected(true);
				}
			}
			adapter.notifyDataSetChanged();
			updateScoreViews(true);
		}

	}

	public static void startActivity(Context context, String title,
			double totalScore, String schoolId, String schoolName,
			String schoolCode, String sortId, String contentid, String content,
			int status) {
		Intent intent = new Intent(context, ExamDeductScoreActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("totalscore", totalScore);
		intent.putExtra("schoolid", schoolId);
		intent.putExtra("schoolCode", schoolCode);
		intent.putExtra("schoolName", schoolName);
		intent.putExtra("sortid", sortId);
		intent.putExtra("contentid", contentid);
		intent.putExtra("content", content);
		intent.putExtra("status", status);
		context.startActivity(intent);
	}

	/**
	 * Does nothing when show is false, so the totals keep their last text while the empty view is
	 * up. The tips layout appears only when the sum is strictly above totalScore; a sum equal to
	 * it hides the tips.
	 */
	private void updateScoreViews(boolean show) {
		if (show) {
			totalScoreView.setText(totalScore + "");
			double other = calculateTotalScore();
			acScoreView.setText(other + "");
			if (other > totalScore) {
				tipsLayout.setVisibility(View.VISIBLE);
			} else {
				tipsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sums scores with Constant.add. Items without a uuid are always counted; items with a uuid
	 * are counted only when checkstatus is 1. Example: no-uuid item 2, checked item 3, unchecked
	 * item 4 gives 5. An empty list gives 0.
	 */
	private double calculateTotalScore() {
		double scoreAll = 0;
		for (int i = 0; i < records.size(); i++) {
			if (TextUtils.isEmpty(records.get(i).getUuid())) {// 选择项
				scoreAll = Constant.add(scoreAll, records.get(i).getScore());
			} else {
				if (records.get(i).getCheckstatus() == 1) {
					scoreAll = Constant.add(scoreAll, records.get(i).getScore());
				}
			}
		}
		return scoreAll;
	}

	private void saveQuestionRecord(RecordBean bean) {
		if (isQuestionSaving) {
			Tools.toast(this, "问题保存中，请稍后再试", "问题保存中，请稍后再试", 0);

		} else {
			// sortScore is the room still left under totalScore once this item is added, and it
			// stays 0 otherwise. Example: totalScore 10, current sum 6, item score 2 gives other
			// 8, so sortScore is 2. A sum of 10 or more leaves it 0.
			double sortScore = 0;
			double other = Constant.add(calculateTotalScore(), bean.getScore());
			if (other < totalScore) {
				sortScore = Constant.sub(Double.valueOf(totalScore),
						Double.valueOf(other)).doubleValue();
			}
			new ExamOperator(this, saveQuestionEvent).saveQuestion(bean,
					schoolId, contentId, sortScore, status);
		}
	}

}
