/*
 * Shows the inspection items of one check record, lets the user score each item from an action
 * sheet, and saves either one item or the whole list through ExaminationOperator. The `from`
 * intent extra sets `flag`, which picks one of three loaders: getExamContentList for 0,
 * getSafetyCheckInfo for 1, getSpotModifyList for 2. It also picks which bars and buttons are
 * shown. A load hands `list` and `selectItems` to the loader and finishes in listCallback or
 * examCallback. Both callbacks then run updateGroupTips, applyFilter and refreshButtons, which
 * rebuild `filterList`, the adapter's data, from `list` and `selectedGroups`. Every save ends by
 * reloading through listClick, and EventBus events from other screens open the score sheet,
 * reload, retitle or finish the screen.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseFragmentActivity;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.adapter.ExamContentAdapter;
import com.campus.specialexamination.bean.ExamContentBean;
import com.campus.specialexamination.bean.SortBean;
import com.campus.specialexamination.bean.SortSelectBean;
import com.campus.specialexamination.bean.SortlistBean;
import com.campus.specialexamination.interceptor.IExamContentEvent;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamEvent.IStatus;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.specialexamination.interceptor.INoteEvent;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.specialexamination.view.ContentPopupWindow;
import com.campus.specialexamination.view.SelectScoreDialog;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.ActionSheetDialog.OnItemClickListener;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.BottomSelectDialog;
import com.campus.view.dialog.SelectBean;
import com.campus.view.dialog.SheetItem;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.RTPullListView.RefreshListener;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles every click itself through the single onClick switch, and receives EventBus events
 * through the onEventMainThread overloads registered in onCreate.
 */
public class ExamContentActivity extends BaseFragmentActivity implements
		OnClickListener {

	/** 请求到的内容列表副本，用于比较是否有修改 */
	private ArrayList<ExamContentBean> listAll = new ArrayList<ExamContentBean>();

	/** 专项检查日常检查内容列表 */
	private ArrayList<ExamContentBean> list = new ArrayList<ExamContentBean>();

	/** 按分类筛选后展示的列表 */
	private ArrayList<ExamContentBean> filterList = new ArrayList<ExamContentBean>();

	/** 标题 */
	private String title = "";

	/** 专项检查id */
	private String id = "";

	/** 学校名称 */
	private String schoolName = "";

	/** 学校代码 */
	private String schoolCode = "";

	/** 分类id */
	private String sortId = "";

	/** 分类bean */
	private SortBean mSortBean;

	/** 列表刷新 */
	private RTPullListView refreshView;

	/** 列表 */
	private XListView listView;

	/**
	 * Swaps between the list, an empty view and a failure view; it wraps both refreshView and
	 * listView, so every load outcome must call one of its show methods.
	 */
	private CommonEmptyHelper emptyHelper;

	/** 加载中弹窗 */
	private Loading waitDialog;

	/**
	 * Bound to filterList rather than list, so edits made to beans in list show up only after
	 * applyFilter or notifyDataSetChanged.
	 */
	private ExamContentAdapter adapter;

	/** 更多操作按钮 */
	private TextView tvSaveModify;

	/** 是否正在保存 */
	private boolean isSaving = false;

	/** 是否存在修改未保存的情况 */
	private boolean isModify = false;

	/** 是否有非满分项未记录问题 */
	private boolean hasRecord = false;

	/** 内容列表与请求时的副本是否一致 */
	private boolean contentChange = true;

	/**
	 * Read from preferences in onCreate and stamped onto every item the user scores, resets, marks
	 * unchecked or links to a problem.
	 */
	private String usercode = "";
	/**
	 * Stamped next to usercode on every item the user changes.
	 */
	private String username = "";

	/** 校长版（专项检查、日常检查）:0 ; 领导版（专项检查）:1;校长版（专项变更）:2 **/
	private int flag = 0;

	/** 当前正在设置分数的条目 **/
	private ExamContentBean itemBean;

	/** 评分选项弹窗 **/
	private ActionSheetDialog mActionSheetDialog;

	/** 检查分类弹窗 **/
	private BottomSelectDialog selectClassDialog;

	/**
	 * Must run after setContentView, because it looks up views. It reads the intent extras, fixes
	 * flag and status, wires the views and starts the first load, so every later callback relies
	 * on the fields set here.
	 */
	private void initView() {
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		findView(R.id.tv_divider).setVisibility(View.VISIBLE);
		// flag is read first because almost every later step branches on it; it defaults to 0 when
		// the extra is missing.
		flag = getIntent().getIntExtra("from", 0);
		tvSaveModify = (TextView) findView(R.id.tv_save_modify);
		tvSaveModify.setText("更多");
		tvSaveModify.setVisibility(View.VISIBLE);
		tvSaveModify.setOnClickListener(this);
		// Flag 1 gets a visible filter icon at once; the other flags only rewire the More button,
		// whose final visibility is decided further down.
		if (flag == 1) {
			ImageView img_rightbtn = (ImageView) findViewById(R.id.pwd_set);
			img_rightbtn.setVisibility(View.VISIBLE);
			img_rightbtn.setImageResource(R.drawable.btn_filter);
			img_rightbtn.setOnClickListener(this);
		} else {
			tvSaveModify.setVisibility(View.VISIBLE);
			tvSaveModify.setOnClickListener(this);
		}
		// status is passed to every save and to the deduct and add-problem screens. Flag 2 starts
		// at 2 and the others at 1, and saveClick later raises it to 2.
		if (flag == 2) {
			status = 2;
		} else {
			status = 1;
		}
		waitDialog = new Loading(this, R.style.alertdialog_theme);
		// These extras may be null when the caller leaves them out; only title gets a fallback, at
		// the setText below.
		title = getIntent().getStringExtra("title");
		schoolName = getIntent().getStringExtra("schoolName");
		id = getIntent().getStringExtra("id");
		schoolCode = getIntent().getStringExtra("schoolCode");
		sortId = getIntent().getStringExtra("sortid");
		mSortBean = (SortBean) getIntent().getSerializableExtra("sortBean");

		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(title == null ? "专项检查" : title);

		// The filter icon and its listener are set up for every flag; the load callbacks and
		// refreshButtons decide later whether it is visible.
		ImageView img_rightbtn = (ImageView) findViewById(R.id.pwd_set);
		img_rightbtn.setImageResource(R.drawable.btn_filter);
		img_rightbtn.setOnClickListener(this);

		findViewById(R.id.left_back_layout).setOnClickListener(this);

		listView = (XListView) findViewById(R.id.lv_content);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		// Flag 1 cannot pull to refresh; it reloads only through the empty or failure views and
		// through events.
		if (flag == 1) {
			refreshView.setRefreshEnabled(false);
		}
		emptyHelper = new CommonEmptyHelper(refreshView, listView);

		// The adapter keeps this same filterList instance, which applyFilter clears and refills in
		// place.
		adapter = new ExamContentAdapter(this, filterList);
		adapter.setType(flag);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);

		// The loader receives list and selectItems along with the ids, and the callback then reads
		// them to decide between the empty view and the content view.
		if (flag == 0) {
			new ExaminationOperator(ExamContentActivity.this, listCallback)
					.getExamContentList(id, list, selectItems, sortId);
		} else if (flag == 1) {
			// Flags 1 and 2 never use the bottom save bar, so it is hidden before the load starts.
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			new ExamOperator(ExamContentActivity.this, examCallback)
					.getSafetyCheckInfo(id, list, selectItems, sortId);
		} else {
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			// Flag 2 always shows the tip row, which updateGroupTips fills with the editable-items
			// text.
			findViewById(R.id.ll_group_tips).setVisibility(View.VISIBLE);
			new ExamOperator(ExamContentActivity.this, examCallback)
					.getSpotModifyList(id, list, selectItems, sortId);
		}
		// tv_verify is missing here; refreshButtons attaches its listener only when the verify
		// button becomes visible.
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_finish).setOnClickListener(this);
		findViewById(R.id.tv_alluncheck).setOnClickListener(this);

		// This final check overrides the earlier VISIBLE calls. The More button stays only when
		// the category grants edit or delete power, and never for flag 1.
		if (mSortBean != null
				&& (mSortBean.getEditpower() == 1 || mSortBean.getDelpower() == 1)) {
			if (flag != 1) {
				tvSaveModify.setVisibility(View.VISIBLE);
			} else {
				tvSaveModify.setVisibility(View.GONE);
			}
		} else {
			tvSaveModify.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置分数
	 * 
	 * @param score
	 *            -1：该项不检查;-2：重置;其他为分数
	 */
	private void applyScore(double score) {
		// -1 is the not-checked marker, stored as checkscoretype 1; every other value, including
		// the -2 reset marker, gives type 0. Any linked problem id is cleared. For example, a
		// full-marks tap on a 5-point item gives type 0, score 5 and problem id "".
		if (score == -1) {
			itemBean.setCheckscoretype(1);
		} else {
			itemBean.setCheckscoretype(0);
		}
		itemBean.setScore(score);
		itemBean.setProblemId("");
	}

	/**
	 * Only dismissTopDialog reads this dialog, when back is pressed.
	 */
	private SelectScoreDialog scoreDialog;
	/** 审核确认弹窗 **/
	private AlertDialog verifyDialog;

	/**
	 * 展示审核确认框
	 * 
	 * @param action
	 *            0：取消时仅关闭;其他：取消时重新获取列表
	 */
	private void showVerifyDialog(int action) {
		// A new dialog is built only when none is showing, so repeated taps cannot stack dialogs.
		if (verifyDialog == null || !verifyDialog.isShowing()) {
			verifyDialog = new AlertDialog(this).builder()
					.setMsg("当前检查项已检查完毕，是否审核？")
					.setPositiveButton("确定", saveClick).setCancelable(false);
			// With action 0, Cancel just closes the dialog. With any other action, auto-dismiss is
			// turned off, so refetchListener must reload the list and dismiss the dialog itself.
			if (action == 0) {
				verifyDialog.setDimissWhenClickBtn(true).setNegativeButton(
						"取消", null);
			} else {
				verifyDialog.setDimissWhenClickBtn(false).setNegativeButton(
						"取消", refetchListener);
			}
			verifyDialog.show();
		}
	}

	/**
	 * Always reloads through the flag 0 loader, whatever the current flag is, and then closes the
	 * verify dialog, which does not close on its own in this mode.
	 */
	private View.OnClickListener refetchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new ExaminationOperator(ExamContentActivity.this, listCallback)
					.getExamContentList(id, list, selectItems, sortId);
			verifyDialog.dismiss();
		}
	};

	private View.OnClickListener saveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Raising status to 2 lasts beyond this save, so later single-item and full saves also
			// send 2.
			status = 2;
			new ExaminationOperator(ExamContentActivity.this, saveCallback)
					.saveExamContent(status, id, list);
		}
	};

	/**
	 * 单项保存内容
	 * 
	 * @param bean
	 */
	private void saveSingleContent(ExamContentBean bean) {
		// isSaving is set in saveCallback.onStart and cleared on success or failure; a tap during
		// a save is dropped with a toast, not queued.
		if (isSaving) {
			Toast.makeText(ExamContentActivity.this, "正在保存,请稍等",
					Toast.LENGTH_SHORT).show();
		} else {
			// Wrapping the bean in a one-item list lets single and full saves share
			// saveExamContent and saveCallback, so both reload the list afterwards.
			ArrayList<ExamContentBean> mBeans = new ArrayList<>();
			mBeans.add(bean);
			new ExaminationOperator(ExamContentActivity.this, saveCallback)
					.saveExamContent(status, id, mBeans);
		}
	}

	/**
	 * Either 1 or 2; set in initView and raised to 2 by saveClick.
	 */
	private int status = 1;

	/**
	 * 展示评分选项
	 * 
	 * @param event
	 */
	private void showScoreSheet(IExamContentEvent event) {
		// Only one score sheet exists at a time. itemBean becomes the tapped item, and the sheet
		// handlers, onActivityResult and applyProblemId all work on it later.
		if (mActionSheetDialog != null && mActionSheetDialog.isShowing()) {
			mActionSheetDialog.dismiss();
		}
		itemBean = event.getBean();
		ArrayList<SheetItem> sheetItems = new ArrayList<SheetItem>();
		sheetItems.add(new SheetItem("打满分", SheetItem.SheetItemColor.Green));
		sheetItems.add(new SheetItem("扣分", SheetItem.SheetItemColor.Red));
		sheetItems.add(new SheetItem("该项不检查"));
		// The reset entry is left out when the item is already reset (-2) or when flag is 2. The
		// sheet then has three entries, so index 3 can only be reached when reset is listed.
		if (!(itemBean.getScore() == -2 || flag == 2))
			sheetItems.add(new SheetItem("重置"));

		mActionSheetDialog = new ActionSheetDialog(ExamContentActivity.this,
				1).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).setTitle(itemBean.getContent())
				.setSheetItems(sheetItems, new OnItemClickListener() {

					@Override
					public void onClick(int which) {
						// which is the index of the tapped entry, in the order the entries were
						// added above.
						switch (which) {
						case 0:
							// Full marks comes from the item itself, and the change is saved at
							// once as a single item.
							applyScore(itemBean.getFullMarks());
							itemBean.setUserCode(usercode);
							itemBean.setUserName(username);
							adapter.notifyDataSetChanged();
							saveSingleContent(itemBean);
							break;
						// 扣分
						case 1:
							// Items with optional deductions, or with a problem already linked, go
							// to the deduct screen. Otherwise the user is sent to record a new
							// problem, with questionScore 0 and the item's full marks as the
							// total.
							if (itemBean.getOptionallistnum() > 0
									|| !"".equals(itemBean.getProblemId())) {
								ExamDeductScoreActivity.startActivity(
										ExamContentActivity.this,
										itemBean.getTypeName(),
										itemBean.getFullMarks(), id,
										schoolName, schoolCode, sortId,
										itemBean.getId(),
										itemBean.getContent(), status);
							} else {
								Intent intent = new Intent();
								intent.putExtra("from", 0);
								intent.setClass(ExamContentActivity.this,
										AddExamProblemActivity.class);
								intent.putExtra("totalscore",
										itemBean.getFullMarks());
								intent.putExtra("checkSchoolId", id);
								intent.putExtra("sortid", sortId);
								intent.putExtra("contentid", itemBean.getId());
								intent.putExtra("questionScore", 0);
								intent.putExtra("status", status);
								startActivity(intent);
							}
							break;
						case 2:
							// -1 marks the item as not checked and clears its problem link before
							// the single save.
							applyScore(-1);
							itemBean.setUserCode(usercode);
							itemBean.setUserName(username);
							adapter.notifyDataSetChanged();
							saveSingleContent(itemBean);
							break;
						// confirmDialog is shared with the delete and uncheck-all confirmations,
						// so a showing one blocks this one.
						case 3:
							if (confirmDialog != null
									&& confirmDialog.isShowing()) {
								return;
							}
							confirmDialog = new AlertDialog(
									ExamContentActivity.this)
									.builder()
									.setMsg("是否重置分数并清除已记录问题")
									.setNegativeButton("取消", null)
									.setPositiveButton(
											"确定",
											new OnClickListener() {

												@Override
												public void onClick(
														View arg0) {
													// -2 resets the score and applyScore clears the
													// linked problem, which matches the message the
													// dialog shows.
													applyScore(-2);
													itemBean.setUserCode(usercode);
													itemBean.setUserName(username);
													adapter.notifyDataSetChanged();
													saveSingleContent(itemBean);
												}
											});
							confirmDialog.show();
						default:
							break;
						}

					}
				});
		mActionSheetDialog.show();
	}

	/** 日常检查保存回调 **/
	private AsyEvent saveCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			// Clearing isSaving first lets the next save go through; the reload that follows
			// replaces list and the listAll snapshot with the server's state.
			isSaving = false;
			if (waitDialog != null)
				waitDialog.close(null);
			listClick.onClick(null);
		}

		@Override
		public void onStart() {
			// From this point on, saveSingleContent and saveAll refuse new saves.
			isSaving = true;
			if (waitDialog != null)
				waitDialog.showTitle("正在保存...");
		}

		@Override
		public void onFailure(Object err) {
			isSaving = false;
			if (waitDialog != null)
				waitDialog.close(null);
			// err is expected to be a String message; null or empty falls back to the generic
			// failure toast.
			if (err != null && !"".equals((String) err)) {
				Toast.makeText(ExamContentActivity.this, (String) err,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ExamContentActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 刷新用户的操作
	 */
	private View.OnClickListener listClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same three loaders as initView, chosen by flag. The refresh gesture, the empty
			// and failure views, every successful save, and the score-update and question-saved
			// events all come through here.
			if (flag == 0) {
				new ExaminationOperator(ExamContentActivity.this, listCallback)
						.getExamContentList(id, list, selectItems, sortId);
			} else if (flag == 1) {
				new ExamOperator(ExamContentActivity.this, examCallback)
						.getSafetyCheckInfo(id, list, selectItems, sortId);
			} else {
				new ExamOperator(ExamContentActivity.this, examCallback)
						.getSpotModifyList(id, list, selectItems, sortId);
			}
		}
	};

	/**
	 * 领导版获取详情回调
	 */
	private OKGoEvent examCallback = new OKGoEvent() {

		// Serves flags 1 and 2, the two flags that load through ExamOperator.
		@Override
		public void onStart(Object s) {
			if (waitDialog != null) {
				waitDialog.showTitle("加载中...");
			}
		}

		@Override
		public void onSuccess(Object s) {
			refreshView.finishRefresh();
			if (waitDialog != null)
				waitDialog.close(null);
			// A non-empty server title replaces the header only for flag 1.
			if (s != null && !"".equals((String) s)
					&& flag == 1) {
				titleView.setText((String) s);
			}

			// An empty result hides the tips, both bottom bars and the filter icon, and offers a
			// refresh button wired to listClick.
			if (ListUtils.isEmpty(list)) {
				findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
				emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "刷新",
						listClick);

				findViewById(R.id.ll_bottom).setVisibility(View.GONE);
				findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
				findViewById(R.id.pwd_set).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_finish_bottom).setVisibility(
						View.VISIBLE);
				// Flag 2 keeps its tip row and never shows the save bar; flag 1 brings the filter
				// icon back.
				if (flag == 2) {
					findViewById(R.id.ll_group_tips).setVisibility(
							View.VISIBLE);
					findViewById(R.id.ll_bottom).setVisibility(View.GONE);
				}
				if (flag == 1) {
					findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
				}
				emptyHelper.showContentView();
			}

			if (flag == 0) {
				selectedGroups = "";
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < selectItems.size(); i++) {
					if (selectItems.get(i).checked) {
						if (buf.length() == 0) {
							buf.append(""
									+ selectItems.get(i).id);
						} else {
							buf.append(",").append(
									"" + selectItems.get(i).id);
						}
					}
				}
				selectedGroups = buf.toString();
				if (!TextUtils.isEmpty(selectedGroups)
						&& (selectedGroups.split(",").length < selectItems
								.size())) {
					findViewById(R.id.ll_group_tips).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.tv_group_tips)).setText("以下是已选择的检查分类");
				} else {
					findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
				}
			}

			// The order matters: the tips depend on selectedGroups, applyFilter refills filterList
			// from list, and refreshButtons reads list and isLeaderVerify last.
			updateGroupTips();
			applyFilter();
			refreshButtons();
		}

		@Override
		public void onFailure(Object s) {
			refreshView.finishRefresh();
			if (waitDialog != null)
				waitDialog.close(null);
			Tools.toast(ExamContentActivity.this, s, "检查内容获取失败", 0);
			emptyHelper.showFailView(1, listClick);
			findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
		}

		@Override
		public void onNetError(Object s) {
			refreshView.finishRefresh();
			if (waitDialog != null)
				waitDialog.close(null);
			Tools.toast(ExamContentActivity.this, s, "请检查您的网络", 0);
			emptyHelper.showFailView(0, listClick);
			findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
		}
	};

	/**
	 * Pull-to-refresh reloads through listClick; every callback outcome calls finishRefresh, so
	 * the spinner always stops.
	 */
	private RefreshListener refreshListener = new RefreshListener() {

		@Override
		public void onRefresh(RTPullListView refreshView) {
			listClick.onClick(null);
		}
	};

	/**
	 * 获取日常检查内容列表回调
	 */
	private AsyEvent listCallback = new AsyEvent() {

		@Override
		public void onFailure(Object err) {
			// AsyEvent has no separate network-error callback, so the failure type is worked out
			// from the current network state below.
			refreshView.finishRefresh();
			if (waitDialog != null) {
				waitDialog.close(null);
			}
			Toast.makeText(ExamContentActivity.this, "获取失败", Toast.LENGTH_SHORT)
					.show();

			// failType is 1 when the network is available and 0 when it is not.
			int failType = NetworkControl.getNetworkState(ExamContentActivity.this) ? 1 : 0;
			findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
			emptyHelper.showFailView(failType, listClick);
		}

		@Override
		public void onSuccess(Object obj) {
			refreshView.finishRefresh();
			if (waitDialog != null) {
				waitDialog.close(null);
			}

			// This local title hides the field of the same name. The map holds the strings under
			// title, verify and remarknum; a cast failure is caught and printed, and any field not
			// yet assigned keeps its previous value.
			String title = "";
			try {
				Map map = (Map) obj;
				title = (String) map.get("title");
				// convert2Int is given 0 as its fallback, so a verify value of "1" turns the
				// verify button on and any other value leaves it off.
				isLeaderVerify = StringUtils.convert2Int((String) map.get("verify"), 0);
				remarkCount = StringUtils.convert2Int((String) map.get("remarknum"), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (flag == 1 && title != null
					&& !"".equals(title)) {
				titleView.setText(title);
			}

			// After each successful load, this snapshot of the edited list is what checkSaveState
			// compares against. If the copy throws, the previous snapshot stays.
			try {
				listAll = (ArrayList<ExamContentBean>) ListUtils
						.deepCopy(list);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty list shows the empty view with a refresh button and hides the finish bar.
			if (ListUtils.isEmpty(list)) {
				emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "刷新",
						listClick);
				findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_finish_bottom).setVisibility(
						View.VISIBLE);
				emptyHelper.showContentView();
			}

			// Joins the ids of the checked categories with commas. For example, with three
			// categories where A and B are checked, the result is "A,B". Its two parts are fewer
			// than three, so the tip is shown; if all or none are checked, the tip is hidden.
			// updateGroupTips runs right after and sets these views again.
			if (flag == 0) {
				selectedGroups = "";
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < selectItems.size(); i++) {
					if (selectItems.get(i).checked) {
						if (buf.length() == 0) {
							buf.append(""
									+ selectItems.get(i).id);
						} else {
							buf.append(",").append(
									"" + selectItems.get(i).id);
						}
					}
				}
				selectedGroups = buf.toString();
				if (!TextUtils.isEmpty(selectedGroups)
						&& (selectedGroups.split(",").length < selectItems
								.size())) {
					findViewById(R.id.ll_group_tips).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.tv_group_tips)).setText("以下是已选择的检查分类");
				} else {
					findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
				}
			}

			updateGroupTips();
			applyFilter();
			refreshButtons();
		}

		@Override
		public void onStart() {
			// The filter icon and save bar stay hidden while loading; refreshButtons decides again
			// after the result arrives.
			if (waitDialog != null) {
				waitDialog.showTitle("加载中...");
			}
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		}
	};

	private void showMoreMenu() {
		// Reads mSortBean's powers again. The popup gets mHandler and sends its menu choices back
		// through it.
		if (1 == mSortBean.getEditpower() || 1 == mSortBean.getDelpower()) {
			ContentPopupWindow mContentPopupWindow = new ContentPopupWindow(
					this, mHandler, mSortBean);
			int[] location = new int[2];
			tvSaveModify.getLocationOnScreen(location);
			// The popup sits 42dp below the top of the More button on screen and 4dp from the
			// right edge, because the gravity is TOP|RIGHT.
			int y = location[1] + PreferencesUtils.dip2px(this, 42);
			int x = PreferencesUtils.dip2px(this, 4);
			mContentPopupWindow.showAtLocation((View) findViewById(R.id.root),
					Gravity.TOP | Gravity.RIGHT, x, y);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Dims the whole window to half opacity; mHandler's case 99 sets it back to 1.
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
		} else {
			// The only way to close this dialog is its own confirm button, which dismisses it
			// through the field.
			noPermissionDialog = new AlertDialog(this).builder()
					.setMsg("没有权限进行更多操作")
					.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							noPermissionDialog.dismiss();
						}
					});
			noPermissionDialog.show();
		}

	}

	private AlertDialog noPermissionDialog;

	/**
	 * Receives the menu choices from ContentPopupWindow: 1 renames, 2 deletes the category, 3
	 * opens notes, and 99 undoes the dimming. Any exception is caught and printed, so a bad
	 * message cannot crash the screen.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					openRenameSort(); // 重命名
					break;
				case 2:
					confirmDeleteSort(); // 删除分类
					break;
				case 3:
					// remarkCount comes from the load result and from INoteEvent. With at least
					// one note the note list opens; with none, the add screen opens directly.
					if (remarkCount > 0) {
						ExamNoteActivity.startActivity(ExamContentActivity.this, id);
					} else {
						AddNoteActivity.startAddActivity(ExamContentActivity.this, id);
					}
					break;
				case 99:
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 重命名分类 **/
	private void openRenameSort() {
		// The rename screen gets the category and check ids; the new title comes back through the
		// IExamEvent rename case.
		Intent intent = new Intent(this, ExamSortRenameActivity.class);
		intent.putExtra("sortid", sortId);
		intent.putExtra("checkSchoolId", id);
		startActivity(intent);
	}

	private boolean isDeleteSort = false;

	/**
	 * Shared by the reset, delete-category and uncheck-all confirmations. Each one checks
	 * isShowing before building, so at most one is on screen.
	 */
	private AlertDialog confirmDialog;

	private void confirmDeleteSort() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		confirmDialog = new AlertDialog(this).builder()
				.setMsg("确定要删除当前分类吗？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						isDeleteSort = true;
						// Only the category id is sent; deleteSortCallback handles the outcome.
						new ExamOperator(ExamContentActivity.this,
								deleteSortCallback).deleteSortSelect(sortId);
					}
				});
		confirmDialog.show();

	}

	/**
	 * 删除分类回调
	 */
	private OKGoEvent deleteSortCallback = new OKGoEvent() {

		@Override
		public void onStart(Object arg0) {
			if (waitDialog != null) {
				waitDialog.showTitle("正在删除分类...");
			}

		}

		@Override
		public void onSuccess(Object arg0) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			isDeleteSort = false;
			// Posts an update so other screens refresh, then closes this one, because the category
			// it shows no longer exists.
			EventBus.getDefault().post(new IExamEvent(IStatus.update));
			Tools.toast(ExamContentActivity.this, "分类已经删除", "", 0);
			finish();
		}

		@Override
		public void onNetError(Object arg0) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			isDeleteSort = false;
			// A failed delete keeps the screen open with its current data.
			Tools.toast(ExamContentActivity.this, "当前无网络,删除分类失败", "", 0);

		}

		@Override
		public void onFailure(Object arg0) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			isDeleteSort = false;
			Tools.toast(ExamContentActivity.this, "分类删除失败", "", 0);
		}
	};

	/** 保存问题后关联检查项的回调 **/
	private OKGoEvent questionCallback = new OKGoEvent() {

		@Override
		public void onStart(Object arg0) {

		}

		@Override
		public void onSuccess(Object arg0) {
			// The result map holds the content id under id and the problem id under questionid;
			// applyProblemId ignores an empty content id or a missing problem id.
			try {
				Map map = (Map) arg0;
				String contentid = (String) map.get("id");
				String questionId = (String) map.get("questionid");
				applyProblemId(contentid, questionId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNetError(Object arg0) {

		}

		@Override
		public void onFailure(Object arg0) {

		}
	};

	/** 问题选取的回调 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns one problem id under id, and request 2 returns ids under ids.
		// resultCode 1 is the success code that both screens use. The item is only updated in
		// memory here; it reaches the server on the next save.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			String problemId = data.getStringExtra("id");
			itemBean.setProblemId(problemId);
			itemBean.setUserCode(usercode);
			itemBean.setUserName(username);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2 && resultCode == 1) {
			String problemId = data.getStringExtra("ids");
			itemBean.setProblemId(problemId);
			itemBean.setUserCode(usercode);
			itemBean.setUserName(username);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The header text, set from the intent in initView and changed later by flag 1 loads and by
	 * rename events.
	 */
	private TextView titleView;
	/**
	 * Number of notes for this check; it decides whether menu choice 3 lists notes or adds one.
	 */
	private int remarkCount = 0;

	/**
	 * 设置记录问题的contentid
	 * 
	 * @param contentid
	 * @param questionId
	 */
	private void applyProblemId(String contentid, String questionId) {
		// An empty question id is accepted, because only null is rejected.
		if (TextUtils.isEmpty(contentid) || questionId == null) {
			return;
		}
		// 优先匹配当前操作的条目
		if (contentid.equals(itemBean.getId())) {
			itemBean.setProblemId(questionId);
			adapter.notifyDataSetChanged();
		} else {
			int pos = indexOfId(contentid);
			if (pos != -1) {
				list.get(pos).setProblemId(questionId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back and finish behave the same: they post an update so the caller refreshes, then
		// close.
		switch (v.getId()) {
		case R.id.left_back_layout:
			EventBus.getDefault().post(new IExamEvent(IStatus.update));
			finish();
			break;
		// 更多操作
		case R.id.tv_save_modify:
			showMoreMenu();
			break;
		// 保存
		case R.id.tv_save:
			saveAll();
			break;
		// This case is reached only after refreshButtons has attached the listener, that is, when
		// the verify button is visible.
		case R.id.tv_verify:
			showVerifyDialog(0);
			break;
		// 设置全部不检查
		case R.id.tv_alluncheck:
			confirmUncheckAll();
			break;
		// 日常检查完毕
		case R.id.tv_finish:
			EventBus.getDefault().post(new IExamEvent(IStatus.update));
			finish();
			break;
		// 所有检查分类
		case R.id.pwd_set:
			showGroupFilter();
			break;
		}
	}

	/**
	 * 全部设置为不检查
	 */
	private void confirmUncheckAll() {
		// The dialog cannot be cancelled by touching outside. Confirming marks every item
		// unchecked and saves the whole list.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		confirmDialog = new AlertDialog(this).builder()
				.setMsg("确定将全部检查项设置为不检查？").setCancelable(false)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						markAllUnchecked();
					}
				});
		confirmDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView. The user codes are read before
		// initView so that anything scored during the first load is stamped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_content);
		// Registers before initView starts loading, so events posted during the first load are
		// received.
		EventBus.getDefault().register(this);
		usercode = PreferencesUtils.getSharePreStr(this, "account_username");
		username = PreferencesUtils.getSharePreStr(this, "USERNAME");

		initView();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops events from reaching a finished screen, and cancelTag(this) drops
		// OkGo requests tagged with this activity.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * 声明接收event的方法
	 * 
	 * @param event
	 */
	public void onEventMainThread(IExamContentEvent event) {
		// scoreSelect opens the score sheet, update only redraws, and record opens the deduct
		// screen for the event's item after making it itemBean.
		if (event.getState() == IExamContentEvent.IState.scoreSelect) {
			showScoreSheet(event);
		} else if (event.getState() == IExamContentEvent.IState.update) {
			adapter.notifyDataSetChanged();
		} else if (event.getState() == IExamContentEvent.IState.record) {
			itemBean = event.getBean();
			ExamDeductScoreActivity.startActivity(ExamContentActivity.this,
					itemBean.getTypeName(), itemBean.getFullMarks(), id,
					schoolName, schoolCode, sortId, itemBean.getId(),
					itemBean.getContent(), status);
		}
	}

	/** 检查事件：关闭、刷新分数、重命名 **/
	public void onEventMainThread(IExamEvent event) {
		// Two close states finish this screen, and updateScore reloads the list. The update state
		// that this screen posts itself has no case here.
		if (event.getStatus() == IStatus.close2modelmain
				|| event.getStatus() == IStatus.close2task) {
			finish();
		} else if (event.getStatus() == IStatus.updateScore) {
			listClick.onClick(null);
		} else if (event.getStatus() == IStatus.rename) {
			titleView.setText(event.getBean().getTitle());
		}
	}

	/**
	 * 专项检查的加载状态事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(IExamTaskEvent event) {
		// A null event is ignored; otherwise the loading dialog is closed only when it is showing.
		if (event == null) {
			return;
		}
		if (event.getStatus() == IExamTaskEvent.IStatus.closeloading
				&& waitDialog != null && waitDialog.isShowing()) {
			waitDialog.close(null);
		}
	}

	public void onEventMainThread(INoteEvent event) {
		// NUM_ADD adds one note, while REFRESH_NUM replaces the count with the event's number.
		if (event.getType() == INoteEvent.NUM_ADD) {
			remarkCount++;
		} else if (event.getType() == INoteEvent.REFRESH_NUM){
			remarkCount = event.getNum();
		}
	}


	/** 提交问题成功 **/
	public void onEventMainThread(ISaveQuestionEvent event) {
		// A saved problem changes item state on the server, so the list is reloaded to show it.
		if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
			listClick.onClick(null);
		}
	}

	/**
	 * The category options. The loaders fill them, and buildSelectItems rebuilds them from list
	 * when the filter opens.
	 */
	private List<SelectBean> selectItems = new ArrayList<SelectBean>();

	/**
	 * Comma-joined type codes of the chosen categories; the empty string means no filter, so all
	 * items are shown.
	 */
	private String selectedGroups = "";

	/**
	 * 刷新底部按钮状态
	 */
	private void refreshButtons() {
		// The verify button shows when the user may audit and no item is in the reset state.
		if (isLeaderVerify == 1 && noneReset()) {
			findViewById(R.id.tv_verify).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_verify).setOnClickListener(this);
		} else {
			findViewById(R.id.tv_verify).setVisibility(View.GONE);
		}

		// Per-flag overrides follow the verify decision. Flags 1 and 2 always hide verify, so flag
		// 2 with isLeaderVerify 1 still shows no verify button.
		if (flag == 0) {
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		}
		if (flag == 2) {
			findViewById(R.id.tv_verify).setVisibility(View.GONE);
			findViewById(R.id.pwd_set).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		} else if (flag == 1) {
			findViewById(R.id.tv_verify).setVisibility(View.GONE);
			findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_finish_bottom).setVisibility(View.GONE);
		}
		// The uncheck-all button disappears once every item is already type 1, and also when list
		// is empty.
		if (isAllUnchecked()) {
			findViewById(R.id.tv_alluncheck).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_alluncheck).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty list counts as all unchecked, because the loop finds nothing that returns false.
	 */
	private boolean isAllUnchecked() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCheckscoretype() != 1) {
				return false;
			}
		}
		return true;
	}

	// 显示选项筛选提示
	private void updateGroupTips() {
		// There are three cases: no choice, some categories, or all categories. For example, "A,B"
		// with three categories gives a two-of-three count in the select tip. Flag 2 always keeps
		// the editable-items text and hides the count.
		if (TextUtils.isEmpty(selectedGroups)) {
			if (flag == 2) {
				findViewById(R.id.ll_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_select_tips).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_group_tips))
						.setText("以下检查项可修改分数");
			} else {
				findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
			}

		} else if (selectedGroups.split(",").length < selectItems.size()) {
			if (flag == 2) {
				findViewById(R.id.ll_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_select_tips).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_group_tips))
						.setText("以下检查项可修改分数,");
				((TextView) findViewById(R.id.tv_select_tips))
						.setText("已选择的" + selectedGroups.split(",").length
								+ "个检查分类(共" + selectItems.size() + "个)");
			} else {
				findViewById(R.id.ll_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_group_tips).setVisibility(View.GONE);
				findViewById(R.id.tv_select_tips).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_select_tips))
						.setText("以下是已选择的" + selectedGroups.split(",").length
								+ "个检查分类(共" + selectItems.size() + "个)");
			}
		} else {
			if (flag == 2) {
				findViewById(R.id.ll_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_group_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_select_tips).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_group_tips))
						.setText("以下检查项可修改分数");
			} else {
				findViewById(R.id.ll_group_tips).setVisibility(View.GONE);
			}
		}
	}

	/** 列表非空且没有处于重置状态的检查项 **/
	private boolean noneReset() {
		// An empty list returns false, so verify cannot appear when there are no items. Any item
		// at -2, the reset marker, also blocks it.
		if (list.size() == 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getScore() == -2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示筛选
	 */
	private void showGroupFilter() {
		// The options are rebuilt from the current list right before showing, so they follow the
		// loaded items and the current selectedGroups.
		buildSelectItems();
		selectClassDialog = new BottomSelectDialog();
		selectClassDialog.setAutoHight(true);
		selectClassDialog.setSelectMore(true).setTitle("选择分类")
				.setSelectEmptyTip("请至少选择一个分类").setSelectData(selectItems);
		selectClassDialog
				.setSelectedListener(new BottomSelectDialog.SelectedListener() {

					@Override
					public void selected(String result) {
						// The dialog's result string becomes the filter as it is; only flag 0
						// sends the choice to the server.
						selectedGroups = result;
						updateGroupTips();
						applyFilter();
						if (flag == 0) {
							saveSortSelection();
						}
					}
				});
		selectClassDialog.show(getSupportFragmentManager());
	}

	/**
	 * A linear scan that returns the first item with the given id, or -1.
	 */
	private int indexOfId(String contentid) {
		for (int i = 0; i < list.size(); i++) {
			if (contentid.equals(list.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * filterList is the adapter's own list, so it is cleared and refilled instead of replaced.
	 */
	private void applyFilter() {
		filterList.clear();
		if ("".equals(selectedGroups)) {
			filterList.addAll(list);
			adapter.setData(filterList);
			adapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < list.size(); i++) {
				ExamContentBean bean = list.get(i);
				// Membership is tested with String.contains on the joined string, not with an
				// exact match on each code.
				if (selectedGroups.contains(bean.getTypeCode())) {
					filterList.add(bean);
				}
			}
			adapter.setData(filterList);
			adapter.notifyDataSetChanged();
			// Only the filtered branch refreshes the buttons; the unfiltered branch leaves them as
			// they are.
			refreshButtons();
		}
	}

	/** 构造分类选项 **/
	private void buildSelectItems() {
		// Builds one option per distinct type code, in first-seen order, and names it from the
		// first item with that code. With no filter every option is checked; otherwise an option
		// is checked when selectedGroups contains its code.
		selectItems.clear();
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ExamContentBean bean = list.get(i);
			String typeCode = bean.getTypeCode();
			if (!items.contains(typeCode)) {
				SelectBean item = new SelectBean();
				item.id = typeCode;
				item.name = bean.getTypeName();
				if ("".equals(selectedGroups)) {
					item.checked = true;
				} else {
					if (selectedGroups.contains(typeCode)) {
						item.checked = true;
					}
				}
				items.add(typeCode);
				selectItems.add(item);
			}
		}
	}

	/**
	 * 提交保存全部内容
	 */
	private void saveAll() {
		// A save already running is refused. Otherwise checkSaveState decides whether any non-full
		// item still lacks a recorded problem, and if so the save is refused.
		if (isSaving) {
			Toast.makeText(ExamContentActivity.this, "正在保存,请稍等",
					Toast.LENGTH_SHORT).show();
		} else {
			checkSaveState();
			if (hasRecord) {
				Toast.makeText(ExamContentActivity.this,
						"当前有非满分项未记录问题,请记录问题后保存", Toast.LENGTH_SHORT).show();
			} else {
				new ExaminationOperator(ExamContentActivity.this, saveCallback)
						.saveExamContent(status, id, list);
			}
		}
	}

	/**
	 * 检查保存状态
	 */
	private void checkSaveState() {
		// All three flags are reset on every call, so a result from an earlier call never carries
		// over.
		isModify = false;
		hasRecord = false;
		contentChange = true;
		// contentChange turns false when the edited list differs from the last loaded snapshot,
		// for flags 0 and 2 only.
		if (!ListUtils.compare(listAll, list)
				&& (flag == 0 || flag == 2)) {
			contentChange = false;
		}

		for (int i = 0; i < list.size(); i++) {
			ExamContentBean bean = list.get(i);
			// 检查未记录问题
			if (bean.getCheckscoretype() != 1
					&& (bean.getScore() != -2)
					&& bean.getScore() < bean.getFullMarks()
					&& "".equals(bean.getProblemId())) {
				hasRecord = true;
				break;
			}
		}
	}

	private int isLeaderVerify = 0;

	/**
	 * 设置所有检查项为没有检查
	 */
	private void markAllUnchecked() {
		// An empty list leaves nothing to mark or save.
		if (ListUtils.isEmpty(list)) {
			return;
		}
		for (ExamContentBean bean : list) {
			bean.setCheckscoretype(1);
			bean.setScore(-1);
			bean.setProblemId("");
			bean.setUserCode(usercode);
			bean.setUserName(username);
		}
		adapter.notifyDataSetChanged();
		// Every item is now type 1, so checkSaveState finds nothing unrecorded and the full save
		// goes ahead unless another save is running.
		saveAll();
	}

	/**
	 * 尝试关闭顶部弹窗
	 * 
	 * @return true:返回时关闭了顶部弹框
	 */
	private boolean dismissTopDialog() {
		// Checks the category dialog first, then the score dialog, then the shared confirm dialog.
		// A showing confirm dialog consumes the back press without being dismissed.
		if (selectClassDialog != null && selectClassDialog.getDialog() != null
				&& selectClassDialog.getDialog().isShowing()) {
			selectClassDialog.dismiss();
			return true;
		} else if (scoreDialog != null && scoreDialog.isShowing()) {
			scoreDialog.dismiss();
			return true;
		} else if (confirmDialog != null && confirmDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 返回键：先关闭顶部弹窗，否则通知刷新后返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭顶部弹窗
			if (flag == 0 && dismissTopDialog()) {
				return true;
			}
			EventBus.getDefault().post(new IExamEvent(IStatus.update));
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The request carries the user code from preferences, the exam id from Constant, and the check
	 * and school ids, with one entry per option marked "1" or "0".
	 */
	private void saveSortSelection() {
		SortSelectBean bean = new SortSelectBean();
		bean.setUsercode(PreferencesUtils.getSharePreStr(this, "USER_CODE"));
		bean.setManageid(Constant.getExamBean(this).getId());
		bean.setCheckschoolid(id);
		bean.setSchoolcode(schoolCode);
		for (SelectBean item : selectItems) {
			SortlistBean slBean = new SortlistBean();
			slBean.setSortid(item.id);
			slBean.setCheckstatus(item.checked ? "1" : "0");
			// The sort list is created when the first option is added, so with no options it stays
			// unset.
			if (bean.getSortlist() == null) {
				bean.setSortlist(new ArrayList<SortlistBean>());
			}
			bean.getSortlist().add(slBean);
		}
		// The bean is sent as JSON; the result only shows a toast and does not reload the list.
		new ExamOperator(this, saveSortCallback).saveSortSelect((JsonUtils.toJson(bean)));
	}

	private OKGoEvent saveSortCallback = new OKGoEvent() {

		@Override
		public void onFailure(Object arg0) {
			// Each outcome closes the loading dialog that onStart opened.
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			Tools.toast(ExamContentActivity.this,
					"保存选择分类失败", "", 0);
		}

		@Override
		public void onNetError(Object arg0) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			Tools.toast(ExamContentActivity.this,
					"当前无网络,保存选择分类失败", "", 0);
		}

		@Override
		public void onStart(Object arg0) {
			if (waitDialog != null) {
				waitDialog.showTitle("正在保存...");
			}
		}

		@Override
		public void onSuccess(Object arg0) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			Tools.toast(ExamContentActivity.this, "选择分类已保存",
					"", 0);
		}

	};
}
