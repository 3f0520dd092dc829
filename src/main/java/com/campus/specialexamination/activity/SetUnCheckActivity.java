/*
 * Lets the user mark each task category of one task as checked or not checked, then saves only the
 * categories whose setting changed. The task id comes from the intent extra "id" and is used for
 * both the load request and the save request. When the load succeeds, success() fills sortList and
 * keeps a deep copy in savedSortList as the baseline. List clicks toggle entries in sortList.
 * Saving, the title back button and the hardware back key all compare sortList with that baseline.
 * A successful save posts an IExamEvent update and closes the screen.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.TaskSortBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设置不检查分类
 */
public class SetUnCheckActivity extends ABaseActivity
{

	private RTPullListView refreshView;
	private ListView sortListView;
	private CommonAdapter adapter;
	private TitleBar titleBar;
	/**
	 * Set by updateOnScreenState from the "id" extra before any view setup; an empty value
	 * finishes the activity.
	 */
	private String taskId = "";
	private AlertDialog dialog;
	// 是否正在保存
	private boolean isSaving = false;
	// 当前分类列表
	private List<TaskSortBean> sortList = new ArrayList<>();
	// 已保存的分类列表
	private List<TaskSortBean> savedSortList = new ArrayList<>();

	/**
	 * The click listener on this event's failure state re-runs getData(), so the same task's
	 * categories are requested again.
	 */
	private OKGoEvent loadEvent = generateEvent("加载中", "加载失败", new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getData();
		}
	});

	/**
	 * Both callbacks clear isSaving so the user can try again after a failure. On success the
	 * update event is posted before finish(), which lets screens listening for IStatus.update
	 * reload their lists.
	 */
	private OKGoEvent saveEvent = generateEventNoEmpty("保存中", "保存失败", new EventListener() {
		@Override
		public void fail(int code, Object t) {
			isSaving = false;
		}

		@Override
		public void success(Object t) {
			isSaving = false;
			EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
			finish();
		}
	});

	@Override
	public int setLayoutId() {
		return R.layout.exam_activity_setuncheck;
	}

	@Override
	public void initView() {
		// Must run first so that taskId is set before any request can be made. finish() does not
		// return from initView, so the remaining view setup still runs on an empty id.
		updateOnScreenState();
		refreshView = (RTPullListView) findView(R.id.refresh_view);
		refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
			@Override
			public void onRefresh(RTPullListView view) {
				getData();
			}
		});
		sortListView = (ListView) findView(R.id.lv_sort);
		// Toggles sortnocheck: 0 becomes 1, and any other value becomes 0. The bean is modified in
		// place inside sortList, so the baseline copy is unaffected and the change shows up in
		// later comparisons.
		adapter = (new AdapterHelp(this)).getUncheckAdapter(sortList, new AdapterHelp.ItemClickListener() {
			@Override
			public void click(int position) {
				TaskSortBean bean = sortList.get(position);
				if (bean.getSortnocheck() == 0) {
					bean.setSortnocheck(1); // 可设置为不检查
				} else {
					bean.setSortnocheck(0);
				}
				// Attaches a user list to the toggled bean before the adapter redraws.
				updateUserList(position, bean);
				adapter.notifyDataSetChanged();
			}
		});
		sortListView.setAdapter(adapter);
		needSetEmptyView(refreshView, sortListView);
		// The refresh listener above is registered, but pull-to-refresh is switched off. Data is
		// loaded through getData(), and retried from the load failure view.
		refreshView.setRefreshEnabled(false);
		findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		// 数据加载成功后显示
		findView(R.id.btn_save).setVisibility(View.GONE);
	}

	private void updateOnScreenState() {
		// TextUtils.isEmpty treats both a missing extra (null) and "" as empty.
		taskId = this.getIntent().getStringExtra("id");
		if (TextUtils.isEmpty(taskId))
		{
			finish();
		} else
		{
			findView(R.id.tv_bigdivider).setVisibility(View.GONE);
			findView(R.id.tv_titledivider).setVisibility(View.GONE);
			titleBar = (TitleBar) findView(R.id.title_bar);
			titleBar.setTitle("设置不检查");
			titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
			titleBar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dealBack() returns false only when nothing has changed, so in that case the
					// screen closes directly; otherwise dealBack has already shown the save
					// prompt.
					if (!dealBack())
					{
						finish();
					}
				}
			});
		}
	}

	@Override
	public void success(Object t) {
		refreshView.finishRefresh();
		sortList.clear();
		List<TaskSortBean> list = (List<TaskSortBean>) t;
		resetCheckedState(list);
		// 根据是否选中排序，默认未选中排在前面
		Collections.sort(list, new Comparator<TaskSortBean>() {
			@Override
			public int compare(TaskSortBean lhs, TaskSortBean rhs) {
				return lhs.getIschecked() - rhs.getIschecked();
			}
		});
		sortList.addAll(list);
		adapter.notifyDataSetChanged();
		try
		{
			// The deep copy keeps the baseline apart from the beans that clicks modify. If the
			// copy throws, savedSortList keeps its previous value, which is the empty list on the
			// first load, and saveChanges then reports that no categories were loaded.
			savedSortList = ListUtils
					.deepCopy(sortList);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The save button is shown only when there is at least one category to edit.
		if (sortList.size() == 0) {
			showEmptyView("暂无相关数据");
			findView(R.id.btn_save).setVisibility(View.GONE);
		} else {
			showContentView();
			findView(R.id.btn_save).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void fail(int code, Object t) {
		refreshView.finishRefresh();
		findView(R.id.btn_save).setVisibility(View.GONE);
	}

	@Override
	public void getData() {
		new ExamOperator(this, loadEvent).getAssignTaskSortList(taskId, false);
	}

	/**
	 * Gives the bean a one-element user list built from the stored USER_CODE and USERNAME. If the
	 * bean at the same position in the baseline has the same sortid and the same sortnocheck, the
	 * saved user list is restored instead, so toggling an entry twice leaves it as loaded. If the
	 * position lookup throws, the exception is swallowed and the current-user list stays.
	 */
	private void updateUserList(int position, TaskSortBean bean) {
		ArrayList<StudyRouster> rosters = new ArrayList<>();
		StudyRouster roster = new StudyRouster();
		roster.setJid(PreferencesUtils.getSharePreStr(this, "USER_CODE"));
		roster.setNickName(PreferencesUtils.getSharePreStr(this, "USERNAME"));
		rosters.add(roster);
		bean.setUserlist(rosters);
		try {
			TaskSortBean savedBean = savedSortList.get(position);
			//如果不改变则取之前的人员
			if (bean.getSortid().equals(savedBean.getSortid())
					&& bean.getSortnocheck() == savedBean.getSortnocheck())
			{
				bean.setUserlist(savedBean.getUserlist());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only entries with sortnocheck == 1 are changed; every other entry keeps its ischecked value.
	 */
	private void resetCheckedState(List<TaskSortBean> list) {
		for (int i = 0; i < list.size(); i++) {
			TaskSortBean bean = list.get(i);
			if (bean.getSortnocheck() == 1) {
				bean.setIschecked(0); // “不检查分类”只有未选中
			}
		}
	}

	/**
	 * Compares by position. This holds because savedSortList is copied from sortList right after
	 * sortList is filled, so both lists share the same order and length.
	 */
	private boolean isSortChanged(int i) {
		return sortList.get(i).getSortnocheck() != savedSortList.get(i).getSortnocheck();
	}

	/**
	 * 只有全部检查才不需要保存
	 */
	private boolean isAllChecked() {
		// Returns true only if no saved entry has ischecked == 0. An empty list also returns true,
		// but saveChanges rejects an empty list before calling this.
		for (int i = 0; i < savedSortList.size(); i++) {
			TaskSortBean bean = savedSortList.get(i);
			if (bean.getIschecked() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存有改动的不检查设置
	 */
	private void saveChanges() {
		// The guards run in order: baseline not loaded, nothing settable, save already running,
		// nothing changed. isSaving is set before the request is sent, so a second tap while the
		// save is running is refused.
		if (ListUtils.isEmpty(savedSortList)) {
			Tools.toast(this, "未获取到任务分类", "", Toast.LENGTH_SHORT);
			return;
		}
		if (isAllChecked()) {
			Tools.toast(this, "暂无可设置的任务分类", "", Toast.LENGTH_SHORT);
			return;
		}
		if (isSaving) {
			Tools.toast(this, "正在保存，请稍等", "", Toast.LENGTH_SHORT);
			return;
		}
		if (ListUtils.compare(savedSortList, sortList)) {
			Tools.toast(this, "未做修改", "", Toast.LENGTH_SHORT);
			return;
		}
		isSaving = true;
		new ExamOperator(this, saveEvent).saveOrUpdateNoCheckAssign(taskId, buildCheckedIds(), buildUncheckedIds());
	}

	/**
	 * Collects, comma-separated, the ids of changed categories that are now 0. Example: baseline
	 * A:1, B:0, C:1 and current A:0, B:1, C:0 give "A,C" here and "B" from buildUncheckedIds. The
	 * result is "" when no category qualifies.
	 */
	private String buildCheckedIds() {
		StringBuilder checkedBuilder = new StringBuilder();
		for (int i = 0; i < sortList.size(); i++) {
			TaskSortBean bean = sortList.get(i);
			if (isSortChanged(i)) {
				if (bean.getSortnocheck() == 0)
				{
					if (checkedBuilder.toString().length() == 0)
					{
						checkedBuilder.append(bean.getSortid());
					} else
					{
						checkedBuilder.append(",").append(bean.getSortid());
					}
				}
			}
		}
		return checkedBuilder.toString();
	}

	/**
	 * Mirror of buildCheckedIds for changed categories whose sortnocheck is now 1.
	 */
	private String buildUncheckedIds() {
		StringBuilder uncheckedBuilder = new StringBuilder();
		for (int i = 0; i < sortList.size(); i++) {
			TaskSortBean bean = sortList.get(i);
			if (isSortChanged(i)) {
				if (bean.getSortnocheck() == 1)
				{
					if (uncheckedBuilder.toString().length() == 0)
					{
						uncheckedBuilder.append(bean.getSortid());
					} else
					{
						uncheckedBuilder.append(",").append(bean.getSortid());
					}
				}
			}
		}
		return uncheckedBuilder.toString();
	}

	public static void startActivity(Context context, String taskId)
	{
		Intent intent = new Intent(context, SetUnCheckActivity.class);
		// "id" is the key updateOnScreenState reads back.
		intent.putExtra("id", taskId);
		context.startActivity(intent);
	}

	/**
	 * 处理返回按钮
	 *
	 * @return true 处理，false表示未处理
	 */
	public boolean dealBack() {
		// While the lists differ it returns true even if the dialog is already open, so back never
		// closes an edited screen without asking. The dialog is rebuilt only when none is showing.
		// Choosing "保存" calls saveChanges, which finishes the screen only after a successful save.
		if (!ListUtils.compare(savedSortList, sortList)) {
			if (dialog == null || !dialog.isShowing()) {
				dialog = new AlertDialog(this).builder()
						.setCancelable(false)
						.setMsg("是否保存本次编辑？")
						.setNegativeButton("不保存", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						})
						.setPositiveButton("保存", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveChanges();
							}
						});
				dialog.show();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Consumes the back key only when dealBack handled it; otherwise the default back
			// behaviour runs.
			if (dealBack())
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
