/*
 * Lets the user search schools or, when the isMember extra is set, people by keyword, pick results
 * and hand the picks back to the calling screen. search sets page 1 and loadNextPage advances it;
 * requestSearch sends the page to ExaminationOperator or ExamOperator, and the callbacks feed
 * showResult, which replaces the list on page 1 and appends otherwise. Picks live in
 * selectedSchools or selectedMembers and are matched by schoolid or jid, so they survive new
 * searches. The searching and saving flags block overlapping requests. Confirming passes the picks
 * back with setResult, first saving them through editCheckMember when a task is active.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.SchoolData;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AddSchoolHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.SelectMemberHelp;
import com.campus.specialexamination.adapter.SearchSchoolAdapter;
import com.campus.specialexamination.adapter.SearchSchoolAdapter.OnClickItemListener;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamEvent.IStatus;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.xlistview.XListView;
import com.mx.garrano.view.xlistview.XListView.IXListViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Only one mode is active per instance: isMember is read once in onCreate and picks which pair of
 * lists, which request and which result key are used.
 */
public class SearchSchoolActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout topLayout;
	private TextView curSelectView;
	private TextView selectAllView;
	private TextView topDivider;
	private TextView selectedCountView;
	private TextView searchButton;
	private EditText searchEdit;
	private XListView listView;
	private SearchSchoolAdapter adapter;

	/**
	 * Current results in school mode; cleared when a page 1 reply arrives and extended by later
	 * pages.
	 */
	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	/**
	 * Picks in school mode, seeded from the schoolList extra and kept across searches, so they may
	 * hold schools not in the current results or one just created in CreateSchoolActivty.
	 */
	private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	/**
	 * Member-mode counterparts of the two school lists, with the same rules, seeded from the
	 * memberList extra.
	 */
	private ArrayList<StudyRouster> members = new ArrayList<StudyRouster>();
	private ArrayList<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();

	private Loading loading;
	private String keyword;
	private CommonEmptyHelper emptyHelper;
	/**
	 * True from a callback's onStart until its success or failure handler; search and loadNextPage
	 * refuse to send while it is set.
	 */
	private boolean searching = false;

	private int from = 0;// 为1时通过对话框添加所选项

	private boolean isMember = false; // 是否是人员搜索
	private boolean other = false; // 是否其他人员
	/**
	 * One-based page for the current keyword; search sets it to 1, loadNextPage raises it before
	 * sending and rollbackPage lowers it when that request fails.
	 */
	private int page = 1;
	/**
	 * Also the threshold for more pages: a reply shorter than this turns pull-to-load off.
	 */
	private int pageSize = 10;
	/**
	 * Set while editCheckMember runs so a second tap on confirm does not send another save.
	 */
	private boolean saving;
	private String searchHint;

	private void initViews() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		searchButton = (TextView) findViewById(R.id.tv_save);
		searchButton.setText("搜索");
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		if (TextUtils.isEmpty(searchHint)) {
			searchEdit.setHint("搜索");
		} else {
			searchEdit.setHint(searchHint);
		}
		searchButton.setTextColor(getResources().getColor(R.color.color_title));

		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		curSelectView = (TextView) findViewById(R.id.tv_cur_select);
		selectAllView = (TextView) findViewById(R.id.tv_all);
		selectAllView.setOnClickListener(this);
		topDivider = (TextView) findViewById(R.id.tv_topdivider);
		selectedCountView = (TextView) findViewById(R.id.tv_select);
		// Written for school mode here; updateSelectedCount then rewrites it with the active
		// mode's count.
		selectedCountView.setText("查看已选(" + selectedSchools.size() + ")");
		updateSelectedCount();
		// Runs before the adapter is created, which works only because both result lists are still
		// empty, so the branch that reads adapter.getSelectNum is not reached.
		updateSelectAllState();
		selectedCountView.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);

		listView = (XListView) findViewById(R.id.lv_school);
		adapter = new SearchSchoolAdapter(this);
		emptyHelper = new CommonEmptyHelper(listView);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		// Pull-to-refresh stays off and pull-to-load starts off; showResult turns loading on once
		// a full page arrives.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// loadNextPage advances the page number only when it sends the request. The
				// result handler appends whenever page is not 1.
				loadNextPage();
			}
		});
		adapter.setOnItemClickListener(new OnClickItemListener() {

			@Override
			public void onClickItem(int position) {
				SchoolData data;
				StudyRouster member;
				// A tap toggles the row: the item at that position in the active result list is
				// added if no pick has the same id, otherwise the matching pick is removed, then
				// the adapter and both bars are refreshed.
				if (isMember) {
					member = members.get(position);
					int index = indexOfSelected(member);
					if (index == -1) {
						selectedMembers.add(member);
					} else {
						selectedMembers.remove(index);
					}
				} else {
					data = schools.get(position);
					int index = indexOfSelected(data);
					if (index == -1) {
						selectedSchools.add(data);
					} else {
						selectedSchools.remove(index);
					}
				}
				adapter.notifyDataSetChanged();
				updateSelectedCount();
				updateSelectAllState();
			}
		});

	}

	/**
	 * Closes the loading dialog and passes msg with the fallback text to Tools.toast; status is
	 * not read.
	 */
	private void showFailure(int status, Object msg, String defaultMsg) {
		if (loading != null) {
			loading.close(null);
		}
		Tools.toast(SearchSchoolActivity.this, msg, defaultMsg,
				Toast.LENGTH_SHORT);
	}

	/**
	 * Expects msg to be an ArrayList of the active mode's type. With pageSize 10, a first page of
	 * 10 rows replaces the list and enables pull-to-load; a next page of 4 is appended, giving 14
	 * rows, and disables it. An empty first page shows the empty view; an empty later page leaves
	 * the list as it is and only disables loading.
	 */
	private void showResult(Object msg) {
		try {
			if (isMember) {
				ArrayList<StudyRouster> ms = (ArrayList<StudyRouster>) msg;
				if (ms != null && ms.size() > 0) {
					emptyHelper.showContentView();
				} else {
					// 无搜索结果
					if (page == 1) {
						emptyHelper.showEmptyView("未搜到数据");
					}
				}
				if (ms.size()==0||ms.size()<pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				
				if (page == 1) {
					members.clear();
				}
				members.addAll(ms);
				adapter.setData(members);
				adapter.setSelectedList(selectedMembers);
			} else {
				ArrayList<SchoolData> datas = (ArrayList<SchoolData>) msg;
				if (datas != null && datas.size() > 0) {
					emptyHelper.showContentView();
				} else {
					// 无搜索结果
					if (page == 1) {
						// In school mode the empty view also offers a retry and creating a new
						// school through createListener.
						emptyHelper.showEmptyView("未搜到数据",
								R.drawable.img_nolist, "重新刷新", retryListener,
								"新建检查对象", createListener);
					}
				}
				if (datas.size()==0||datas.size()<pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				
				if (page == 1) {
					schools.clear();
				}
				schools.addAll(datas);
				adapter.setData(schools);
				adapter.setSelectedList(selectedSchools);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		updateSelectAllState();
	}

	/**
	 * Finds a pick by id rather than by object identity, because result rows are new objects on
	 * every search; obj must match the active mode's type. Returns -1 when absent.
	 */
	private int indexOfSelected(Object obj) {
		SchoolData data;
		StudyRouster member;
		if (isMember) {
			member = (StudyRouster) obj;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (member.getJid().equals(selectedMembers.get(i).getJid())) {
					return i;
				}
			}
		} else {
			data = (SchoolData) obj;
			for (int i = 0; i < selectedSchools.size(); i++) {
				if (data.getSchoolid()
						.equals(selectedSchools.get(i).getSchoolid())) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Shows the ll_bottom bar only when the active mode has at least one pick, and writes that
	 * count into the view-picks label.
	 */
	private void updateSelectedCount() {
		if (isMember) {
			if (selectedMembers.size() == 0) {
				findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			}
			selectedCountView.setText("查看已选(" + selectedMembers.size() + ")");
		} else {
			if (selectedSchools.size() == 0) {
				findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			}
			selectedCountView.setText("查看已选(" + selectedSchools.size() + ")");
		}

	}

	private void updateSelectAllState() {
		// 只看当前模式下的结果列表
		if (isMember ? members.size() == 0 : schools.size() == 0) {
			topLayout.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			topDivider.setVisibility(View.VISIBLE);
			// The label doubles as state, since onClick reads it to choose between select and
			// clear. With 10 rows and a select count of 10 it reads 全不选; with 9 it reads 全选.
			int num = adapter.getSelectNum();
			if (isMember) {
				if (num < members.size()) {
					selectAllView.setText("全选");
				} else {
					selectAllView.setText("全不选");
				}
				curSelectView.setText("已选择" + num + "人");
			} else {
				if (num < schools.size()) {
					selectAllView.setText("全选");
				} else {
					selectAllView.setText("全不选");
				}
				curSelectView.setText("已选择" + num + "所学校");
			}
		}
	}

	/**
	 * Same id match as indexOfSelected; selectAll uses it so a row already picked is not added
	 * twice.
	 */
	private boolean isSelected(Object obj) {
		SchoolData data;
		StudyRouster member;
		if (isMember) {
			member = (StudyRouster) obj;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (member.getJid().equals(selectedMembers.get(i).getJid())) {
					return true;
				}
			}
		} else {
			data = (SchoolData) obj;
			for (int i = 0; i < selectedSchools.size(); i++) {
				if (data.getSchoolid()
						.equals(selectedSchools.get(i).getSchoolid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 提交所选人员
	 */
	private void submitSelection() {
		// Without a task bean the picks are returned at once with result 3; with one they are
		// saved first and returned only after the save succeeds.
		if (Constant.getTaskBean(this) == null) {
			Intent intent = new Intent();
			intent.putExtra("memberList", selectedMembers);
			setResult(3, intent);
			finish();
		} else {
			// 已有任务时立即提交
			if (saving) {
				Toast.makeText(this, "正在保存", Toast.LENGTH_SHORT).show();
				return;
			}
			saving = true;
			ExamTaskBean bean = new ExamTaskBean();
			bean.setMemberCodes(new SelectMemberHelp().getSelectMemberCode(
					selectedMembers, null));
			// In group assignment the group id is sent instead of the task id, and the same flag
			// goes to editCheckMember.
			boolean group = Constant.isAssignByGroup(this);
			if (group) {
				bean.setId(Constant.getGroupId(this));
			} else {
				bean.setId(Constant.getTaskBean(this).getId());
			}
			// On failure saving is cleared so confirm can be tapped again, and the reply text is
			// shown when it is non-empty.
			new ExaminationOperator(this, new AsyEvent() {

				@Override
				public void onStart() {
					if (loading != null) {
						loading.showTitle("保存中...");
					}
				}

				@Override
				public void onSuccess(Object msg) {
					saving = false;
					if (loading != null) {
						loading.close(null);
					}
					finishWithResult();
				}

				@Override
				public void onFailure(Object msg) {
					saving = false;
					if (loading != null) {
						loading.close(null);
					}
					if (msg != null && !"".equals((String) msg)) {
						Toast.makeText(SearchSchoolActivity.this,
								(String) msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SearchSchoolActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}).editCheckMember(bean, group);
		}
	}

	/**
	 * Reruns search, which rereads the text box and restarts from page 1.
	 */
	private View.OnClickListener retryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			SearchSchoolActivity.this.search();
		}
	};

	/**
	 * Opens the school-creation screen with request 2; the parent org is the creatOrgId extra with
	 * the exam bean's department, or the stored ORGID and ORGNAME when that extra is empty.
	 * onActivityResult handles its reply.
	 */
	private OnClickListener createListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchSchoolActivity.this,
					CreateSchoolActivty.class);
			if (TextUtils.isEmpty(getIntent().getStringExtra("creatOrgId"))) {
				String orgid = PreferencesUtils.getSharePreStr(
						SearchSchoolActivity.this, "ORGID");
				String orgname = PreferencesUtils.getSharePreStr(
						SearchSchoolActivity.this, "ORGNAME");
				intent.putExtra("pid", orgid);
				intent.putExtra("pname", orgname);
			} else {
				intent.putExtra("pid",
						getIntent().getStringExtra("creatOrgId"));
				intent.putExtra("pname",
						Constant.getExamBean(SearchSchoolActivity.this)
								.getDepartment());
			}

			intent.putExtra("fromSearch", true);
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * Posts an update IExamEvent on the default EventBus, then returns the member picks with
	 * result 3.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("memberList", selectedMembers);
		EventBus.getDefault().post(new IExamEvent(IStatus.update));
		setResult(3, intent);
		finish();
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	/**
	 * Empty text only shows a toast and keeps the previous keyword, page and results.
	 */
	private void search() {
		if (searching) {
			Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
			return;
		}
		String keyword = searchEdit.getText().toString();
		if (keyword.length() == 0) {
			Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
		} else {
			this.keyword = keyword;
			page = 1;
			requestSearch();
		}
	}

	/**
	 * When a search is running the page number stays unchanged, so nothing needs rolling back.
	 */
	private void loadNextPage() {
		if (searching) {
			Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
		} else {
			page += 1;
			requestSearch();
		}
	}

	/**
	 * Undoes loadNextPage's increment after a failed request, so the next load-more asks for the
	 * same page again; page never drops below 1.
	 */
	private void rollbackPage() {
		if (page > 1) {
			page -= 1;
		}
	}

	/**
	 * Reads the keyword and page fields, so callers must set them before calling.
	 */
	private void requestSearch() {
		if (isMember) {
			// orgId stays empty when other is set and the searchHit extra is not the own-unit
			// text; otherwise the stored ORGID scopes the search.
			String orgId = "";

			// 判断是否监考本单位人员
			// 不是其他人员
			// (或)其他人员但本次搜索的是本单位人员
			if (other == false
					|| "搜索本单位人员".equals(getIntent().getStringExtra("searchHit"))) {
				orgId = PreferencesUtils.getSharePreStr(
						MyApplication.getInstance(), "ORGID");
			}

			// 机构类型为3时传部门编码
			String departmentCode = null;
			if ("3".equals(getIntent().getStringExtra("orgType"))) {
				// The exam bean's department code is preferred; the stored ORGID is used when
				// there is no exam bean.
				departmentCode = null == Constant
						.getExamBean(SearchSchoolActivity.this) ? PreferencesUtils
						.getSharePreStr(SearchSchoolActivity.this, "ORGID")
						: Constant.getExamBean(SearchSchoolActivity.this)
								.getDepartmentcode();
			}

			new ExamOperator(this, memberCallback).searchMemberWithPage(keyword,
					page, pageSize, orgId, departmentCode);
		} else {
			// School search passes the creatOrgId extra as it is, which may be null.
			new ExaminationOperator(this, schoolCallback).searchSchoolWithPage(
					keyword, page, pageSize,
					getIntent().getStringExtra("creatOrgId"));
		}
	}

	/**
	 * Serves school searches; onStart also hides ll_bottom_add. On failure the fail view gets 0
	 * without a network connection and 1 otherwise, and a msg that is not a String falls back to
	 * the generic toast.
	 */
	private AsyEvent schoolCallback = new AsyEvent() {

		@Override
		public void onStart() {
			searching = true;
			if (loading != null && !loading.isShowing()) {
				loading.showTitle("搜索中...");
			}
			findViewById(R.id.ll_bottom_add).setVisibility(View.GONE);

		}

		@Override
		public void onSuccess(Object msg) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			stopLoadMore();
			showResult(msg);
		}

		@Override
		public void onFailure(Object msg) {
			searching = false;
			rollbackPage();
			if (loading != null) {
				loading.close(null);
			}
			stopLoadMore();
			if (!NetworkControl.getNetworkState(SearchSchoolActivity.this)) {
				emptyHelper.showFailView(0, retryListener);
			} else {
				emptyHelper.showFailView(1, retryListener);
			}

			String m = null;
			try {
				m = (String) msg;
			} catch (Exception e) {
			}
			if (m == null || "".equals(m)) {
				Toast.makeText(SearchSchoolActivity.this, "搜索失败",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchSchoolActivity.this, m, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Serves member searches through OKGoEvent, which reports network errors on their own:
	 * onNetError shows fail view 0 with a network hint, onFailure shows 1 with a generic message.
	 */
	private OKGoEvent memberCallback = new OKGoEvent() {
		@Override
		public void onSuccess(Object msg) {
			searching = false;
			if (loading != null) {
				loading.close(null);
			}
			stopLoadMore();
			showResult(msg);
		}

		@Override
		public void onStart(Object msg) {
			searching = true;
			if (loading != null && loading.isShowing() == false) {
				loading.showTitle(null);
			}
		}

		@Override
		public void onFailure(Object msg) {
			searching = false;
			rollbackPage();
			showFailure(0, msg, "搜索失败");
			emptyHelper.showFailView(1, retryListener);
			stopLoadMore();
		}

		@Override
		public void onNetError(Object msg) {
			searching = false;
			rollbackPage();
			showFailure(0, msg, "请检查您的网络");
			emptyHelper.showFailView(0, retryListener);
			stopLoadMore();
		}
	};

	/**
	 * Adds each row of the current result list that is not yet picked; picks from earlier searches
	 * stay.
	 */
	private void selectAll() {
		if (isMember) {
			StudyRouster member;
			for (int i = 0; i < members.size(); i++) {
				member = members.get(i);
				if (isSelected(member) == false) {
					selectedMembers.add(member);
				}
			}
		} else {
			SchoolData data;
			for (int i = 0; i < schools.size(); i++) {
				data = schools.get(i);
				if (isSelected(data) == false) {
					selectedSchools.add(data);
				}
			}
		}
	}

	/**
	 * Removes only picks that match rows in the current result list, looked up one by one by id,
	 * so picks made in earlier searches survive.
	 */
	private void deselectAll() {
		if (isMember) {
			StudyRouster member;
			for (int i = 0; i < members.size(); i++) {
				member = members.get(i);
				int index = indexOfSelected(member);
				if (index != -1) {
					selectedMembers.remove(index);
				}
			}
		} else {
			SchoolData data;
			for (int i = 0; i < schools.size(); i++) {
				data = schools.get(i);
				int index = indexOfSelected(data);
				if (index != -1) {
					selectedSchools.remove(index);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1 && resultCode == 1)
				|| (requestCode == 3 && resultCode == 3)) {
			// Replaces the picks with the list edited on the picks screen; any exception is
			// swallowed and the result below is still built from whatever the pick list then
			// holds.
			try {
				if (isMember) {
					ArrayList<StudyRouster> selecteds = (ArrayList<StudyRouster>) data
							.getSerializableExtra("memberList");
					selectedMembers.clear();
					selectedMembers.addAll(selecteds);
					selectedCountView.setText("查看已选("
							+ selectedMembers.size() + ")");
					adapter.setSelectedList(selectedMembers);
					adapter.notifyDataSetChanged();
					updateSelectedCount();
					updateSelectAllState();
				} else {
					ArrayList<SchoolData> selecteds = (ArrayList<SchoolData>) data
							.getSerializableExtra("schoolList");
					selectedSchools.clear();
					selectedSchools.addAll(selecteds);
					selectedCountView.setText("查看已选("
							+ selectedSchools.size() + ")");
					adapter.setSelectedList(selectedSchools);
					adapter.notifyDataSetChanged();
					updateSelectedCount();
					updateSelectAllState();
				}
			} catch (Exception e) {
			}

			Intent intent = new Intent();
			if (isMember) {
				intent.putExtra("memberList", selectedMembers);
			} else {
				intent.putExtra("schoolList", selectedSchools);
			}
			setResult(3, intent);
			finish();
		} else if (requestCode == 1 && resultCode == 99) {
			Intent intent = new Intent();
			intent.putExtra("memberList",
					data.getSerializableExtra("addMembers"));
			setResult(99, intent);
			finish();
		} else if (requestCode == 2 && resultCode == 2) {
			Intent intent = new Intent();
			if (data == null) {
				intent.putExtra("schoolList", selectedSchools);
				setResult(4, intent);
				finish();
			} else {
				if ((SchoolData) data.getSerializableExtra("school") != null) {
					// 创建成功的数据
					selectedSchools
							.add((SchoolData) data.getSerializableExtra("school"));
				}
				// 返回上上个页面
				intent.putExtra("schoolList", selectedSchools);
				setResult(3, intent);
				finish();

			}
		} else if (requestCode == 2 && resultCode == 3) {
			if (data != null) {
				if ((SchoolData) data.getSerializableExtra("school") != null) {
					Intent intent = new Intent();
					// 创建成功的数据
					selectedSchools
							.add((SchoolData) data.getSerializableExtra("school"));
					intent.putExtra("schoolList", selectedSchools);
					setResult(4, intent);
					finish();
				}
			}
		} else if (requestCode == 1 && resultCode == 105) {
			// 在选择页面的创建学校的，就直接关掉
			ArrayList<SchoolData> selecteds = (ArrayList<SchoolData>) data
					.getSerializableExtra("schoolList");
			// Without a list in the reply the screen stays open.
			if (selecteds != null) {
				Intent intent = new Intent();
				intent.putExtra("schoolList", selecteds);
				setResult(3, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:// 搜索
			search();
			break;
		case R.id.tv_all:
			// The action follows the label text, so it must stay in step with
			// updateSelectAllState, which sets the same two strings.
			if ("全选".equals(selectAllView.getText().toString())) {
				selectAll();
				adapter.notifyDataSetChanged();
				selectAllView.setText("全不选");
			} else {
				deselectAll();
				adapter.notifyDataSetChanged();
				selectAllView.setText("全选");
			}
			updateSelectAllState();
			updateSelectedCount();
			break;

		case R.id.tv_sure:// 确定
			// With from 1 the picks go to the AddSchoolHelp dialog, whose success listener returns
			// them; otherwise member mode saves through submitSelection and school mode returns at
			// once with result 3.
			if (from == 1) {
				if (isMember) {
					addSchoolHelper.showDialog(selectedMembers);
				} else {
					addSchoolHelper.showDialog(selectedSchools);
				}
			} else {
				Intent intent = new Intent();
				if (isMember) {
					submitSelection();
				} else {
					intent.putExtra("schoolList", selectedSchools);
					setResult(3, intent);
					finish();
				}
			}

			break;
		case R.id.tv_select:// 已选
			Intent intent2;
			// Opens the picks screen with request 1, passing the picks and from; its reply is
			// handled in onActivityResult.
			if (isMember) {
				intent2 = new Intent(this, EditMemberActivity.class);
				intent2.putExtra("addRousters", selectedMembers);
				intent2.putExtra("orgType", getIntent().getStringExtra("orgType"));
			} else {
				intent2 = new Intent(this, SchoolSelectedActivity.class);
				intent2.putExtra("schoolList", selectedSchools);
			}
			intent2.putExtra("from", from);
			startActivityForResult(intent2, 1);
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private AddSchoolHelp addSchoolHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_searchshcool);
		loading = new Loading(this, R.style.alertdialog_theme);

		// Registered here and unregistered in onDestroy; onEventMainThread receives the events.
		EventBus.getDefault().register(this);

		// Extras are read before initViews, which depends on searchHint and on the seeded picks.
		from = getIntent().getIntExtra("from", 0);
		isMember = getIntent().getBooleanExtra("isMember", false);
		other = getIntent().getBooleanExtra("other", false);
		searchHint = getIntent().getStringExtra("searchHit");
		addSchoolHelper = new AddSchoolHelp(this);

		addSchoolHelper.setListener(new AddSchoolHelp.AddSucessListener() {

			@Override
			public void addSucess() {
				Intent intent = new Intent();

				if (isMember) {
					intent.putExtra("memberList", selectedMembers);
				} else {
					intent.putExtra("schoolList", selectedSchools);
				}

				setResult(3, intent);
				finish();
			}
		});
		// A missing list extra makes addAll throw, which is caught here, leaving the picks empty.
		try {
			if (isMember) {
				@SuppressWarnings("unchecked")
				ArrayList<StudyRouster> selecteds = (ArrayList<StudyRouster>) getIntent()
						.getSerializableExtra("memberList");
				selectedMembers.addAll(selecteds);
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<SchoolData> selecteds = (ArrayList<SchoolData>) getIntent()
						.getSerializableExtra("schoolList");

				selectedSchools.addAll(selecteds);

			}
		} catch (Exception e) {
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus on the main thread; close2modelmain or close2task closes this screen,
	 * other statuses are ignored.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IStatus.close2modelmain
				|| event.getStatus() == IStatus.close2task) {
			finish();
		}
	}
}
