/*
 * Shows the details of one teacher leave request, fetched by the "leaveId" intent extra, and
 * offers the actions allowed for the viewer. The "from" extra chooses the role: 0 shows the
 * owner's revoke, edit and resumption buttons, and 1 shows the approver's reject and confirm
 * buttons. detailCallback stores the server record in leaveArticle and fills the views; it may
 * also adopt a newer status, rebuild the buttons and post a RefreshEvent. Every action button
 * first calls requestUpdate to re-check the leave's current status. The confirmed or editing flag
 * set in the same click is read later in updateCallback to choose what happens next.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.adapter.LeaveApproStatuAdapter;
import com.campus.teacherattendance.bean.Approveuser;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.bean.VisitorMachine;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.AttendanceOperator;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One onClick switch handles every button and picture tap, and taps on approval list rows open
 * that approver's contact card.
 */
public class LeaveDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Built on the approveUsers instance created in initViews; fillArticle clears and refills that
	 * same list and then notifies, so the list must not be replaced after the adapter is set.
	 */
	private LeaveApproStatuAdapter approvalAdapter;
	private HomeworkAudioPlayer audioPlayer;
	private TextView tvLeaveType, tvStartTime, tvEndTime, tvVoiceTime,
			tvReason;
	private TextView tvRevoke, tvEdit, tvReject, tvConfirm, tvResumption,tvRealDays;
	private LinearLayout llVoice, llPics, llDes,llRealDay;
	private ImageView ivAuditIcon;
	private ListViewInScrollView listAuditDetail;
	private Loading loading;
	private TextView tvLeaveDays;
	private LinearLayout llPlayVoice;
	// 当前请假
	private LeaveArticle leaveArticle;
	private List<Approveuser> approveUsers = new ArrayList<Approveuser>();
	/**
	 * Filled only by visitorCallback, and only when the server time is before the leave's end
	 * time; the resumption button passes it on to TerminateLeaveActivity.
	 */
	private ArrayList<VisitorMachine> machines;
	/**
	 * Both start from intent extras so the buttons can be laid out before the reply arrives;
	 * detailCallback later replaces them with the server's values.
	 */
	private int sureType, approvType;
	// 是否是编辑操作
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_detail);
		initViews();
		// Registered after the views exist, because onEventMainThread reloads the detail and
		// writes into those views.
		EventBus.getDefault().register(this);
	}

	/**
	 * 用于更新列表
	 * @param event
     */
	public void onEventMainThread(RefreshEvent event) {
		// Flags 2 and 3 reload with refreshOnSuccess false, so the reload cannot post another
		// RefreshEvent(2), which this activity would receive again.
		if (event != null && event.getFlag() == 2) {
			loadDetail(false);
		}
		if (event != null && event.getFlag() == 3) {
			loadDetail(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		audioPlayer.stop();
		// Cancels pending OkGo requests tagged with this activity, so no callback touches views
		// after destroy.
		OkGo.getInstance().cancelTag(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Four fixed slots for pic1 to pic4, bound in initPicViews; showPitcure fills them in the
	 * order of picUrls.
	 */
	private ImageView[] picViews = new ImageView[4];

	private void initViews() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.rl_leave_detail_right).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_leave_detail_right).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("请假记录");
		listAuditDetail = (ListViewInScrollView) findViewById(R.id.list_audit_detail);
		ivAuditIcon = (ImageView) findViewById(R.id.iv_audit_icon);
		tvLeaveType = (TextView) findViewById(R.id.tv_leave_type);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvLeaveDays = (TextView) findViewById(R.id.tv_leave_days);
		tvRealDays=(TextView) findViewById(R.id.tv_leave_real_days);
		tvReason = (TextView) findViewById(R.id.textcontent);
		tvReject = (TextView) findViewById(R.id.tv_leave_reject);
		tvConfirm = (TextView) findViewById(R.id.tv_leave_confirm);
		tvRevoke = (TextView) findViewById(R.id.tv_leave_revoke);
		tvEdit = (TextView) findViewById(R.id.tv_leave_edit);
		tvResumption = (TextView) findViewById(R.id.tv_leave_resumption);
		tvVoiceTime = (TextView) findViewById(R.id.leave_voicetime);
		llVoice = (LinearLayout) findViewById(R.id.ll_leave_voice);
		llDes = (LinearLayout) findViewById(R.id.ll_leave_des);
		llPlayVoice = (LinearLayout) findViewById(R.id.leave_play_voice);
		llPics = (LinearLayout) findViewById(R.id.ll_pics);
		llRealDay=(LinearLayout) findViewById(R.id.ll_leave_real_day);
		llPlayVoice.setOnClickListener(this);
		tvReject.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		tvRevoke.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvResumption.setOnClickListener(this);
		listAuditDetail.setOnItemClickListener(this);

		approveUsers = new ArrayList<Approveuser>();
		approvalAdapter = new LeaveApproStatuAdapter(this, approveUsers);
		listAuditDetail.setAdapter(approvalAdapter);
		loading = new Loading(LeaveDetailActivity.this,
				R.style.alertdialog_theme);

		audioPlayer = new HomeworkAudioPlayer(this, null, 3, false);
		sureType = getIntent().getIntExtra("sureType", 0);
		approvType = getIntent().getIntExtra("approvType", 0);
		// The first load passes true, so an approver status change found here also posts
		// RefreshEvent(2).
		loadDetail(true);
		updateButtons();
	}

	/**
	 * Kept in a field because detailCallback gets no argument from loadDetail; only the approver
	 * branch of that callback reads it.
	 */
	private boolean refreshOnSuccess;

	/**
	 * Reads leaveId from the intent on every call and uses a new operator each time; the reply
	 * arrives in detailCallback.
	 */
	private void loadDetail(boolean refreshOnSuccess) {
		this.refreshOnSuccess = refreshOnSuccess;
		String leaveID = getIntent().getStringExtra("leaveId");
		TeacherAttendanceOperator dao = new TeacherAttendanceOperator(this,
				detailCallback);
		dao.getAskLeaveInfoTeacher(leaveID);
	}

	/**
	 * 获取持续时间的文本形式
	 * 
	 * @param day
	 *            天数 0 ~ ?
	 * @param hour
	 *            小时数0 ~ ?，包含小数
	 * @return 持续时间的文本形式 例如"2 天 3.5 小时"，或者"3 天 "或者"4.5 小时"
	 */
	private String formatDuration(int day, double hour) {
		// For example, day 2 and hour 3.5 give "2 天 3.5 小时"; day 0 and hour 3.0 give "3 小时",
		// because "#.#" drops a zero fraction.
		String strDays = null;
		String strHours = null;
		DecimalFormat df = new DecimalFormat("#.#");
		if (day == 0) {
			strDays = "";
		} else {
			strDays = day + " 天 ";// 注意后面一个空格
		}

		if (hour == 0) {
			strHours = "";
		} else {
			strHours = df.format(hour) + " 小时";
		}
		// Without this step both parts would be empty and the view would show nothing, so zero is
		// spelled out as "0 天 0 小时".
		if (day == 0 && hour == 0) {
			strDays = "0 天 ";
			strHours = "0 小时";
		}
		return strDays + strHours;
	}

	/**
	 * Fills every section from the server record and hides the sections whose source field is
	 * empty.
	 */
	private void fillArticle(LeaveArticle article) {
		if (loading != null) {
			loading.close(null);
		}
		tvLeaveType.setText(article.getStatusname());
		tvStartTime.setText(Utils.formatDate(article.getStarttime(),"yyyy-MM-dd HH:mm"));
		tvEndTime.setText(Utils.formatDate(article.getEndtime(),"yyyy-MM-dd HH:mm"));
		tvLeaveDays.setText(formatDuration(article.getDaylength(),
				article.getHourlength()));

		if (!TextUtils.isEmpty(article.getReason())) {
			tvReason.setText(article.getReason());
			llDes.setVisibility(View.VISIBLE);
		} else {
			llDes.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(article.getFilepath())) {
			llVoice.setVisibility(View.VISIBLE);
			// Whenever filepath is set, datalength must be integer text, or parseInt throws.
			tvVoiceTime.setText(Utils.formatSecond(Integer.parseInt(article
					.getDatalength())));
		} else {
			llVoice.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(article.getPicurl())) {
			// Cleared first so that a reload does not add to the list. containsPic then drops
			// repeats, so "a,b,a" gives [a, b].
			picUrls.clear();
			llPics.setVisibility(View.VISIBLE);
			String[] pic = article.getPicurl().split(",");
			for (int i = 0; i < pic.length; i++) {
				if (!containsPic(pic[i])) {
					picUrls.add(pic[i]);
				}
			}
			showPitcure();
		} else {
			llPics.setVisibility(View.GONE);
		}
		// The actual duration row appears only for status 6, the status that updateStatusIcon
		// shows with the canceled drawable.
		if(article.getSuretype() == 6){
			llRealDay.setVisibility(View.VISIBLE);
			String realDay=formatDuration(article.getRealdaylength(), article.getRealhourlength());
			tvRealDays.setText(realDay);
		}else{
			llRealDay.setVisibility(View.GONE);
		}
		updateStatusIcon(article.getSuretype());
		approveUsers.clear();
		if (article.getApproveuserlist() != null) {
			approveUsers.addAll(article.getApproveuserlist());
		}
		approvalAdapter.notifyDataSetChanged();
	}

	/**
	 * Scans the whole list without stopping early; a null url never matches.
	 */
	private boolean containsPic(String url) {
		boolean isHavePic = false;
		for (int i = 0; i < picUrls.size(); i++) {
			if (url != null && url.equals(picUrls.get(i))) {
				isHavePic = true;
			}
		}
		return isHavePic;
	}

	/**
	 * Re-binds the picture slots on each call, then sets button visibility from sureType or
	 * approvType. Any "from" value other than 0 or 1 leaves the layout's defaults as they are.
	 */
	private void updateButtons() {
		initPicViews();
		int from = getIntent().getIntExtra("from", 0);
		switch (from) {
			case 0: {
				// The owner's bar appears only for status 1 or 4; in both cases revoke is shown
				// and resumption is hidden.
				if (sureType == 1
						|| sureType == 4) {
					findViewById(R.id.ll_leave_bottom_self).setVisibility(View.VISIBLE);
					tvRevoke.setVisibility(View.VISIBLE);
					tvResumption.setVisibility(View.GONE);
					// 已在审核中
					if (sureType == 4) {
						tvEdit.setVisibility(View.GONE);
					} else {
						tvEdit.setVisibility(View.VISIBLE);
					}
					findViewById(R.id.ll_leave_bottom).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_leave_bottom_self).setVisibility(View.GONE);
				}
				// On the owner's own leave, the phone button in the title bar is always hidden.
				findViewById(R.id.rl_leave_detail_right).setVisibility(View.GONE);
				((TextView) findViewById(R.id.content_info)).setText("我的请假");
			}
			break;
			case 1: {
				// The approver bar appears only when approvType is 1. For example, after
				// detailCallback sets approvType to 3, a second call hides the bar.
				if (approvType == 1) {
					findViewById(R.id.ll_leave_bottom_self).setVisibility(View.GONE);
					findViewById(R.id.ll_leave_bottom).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ll_leave_bottom_self).setVisibility(View.GONE);
					findViewById(R.id.ll_leave_bottom).setVisibility(View.GONE);
				}
				if (approvType == -1) {
					findViewById(R.id.ll_leave_bottom).setVisibility(View.GONE);
				}
				String name = PreferencesUtils.getSharePreStr(this,
								"USERNAME");
				String leaveName = getIntent().getStringExtra("leaveName");
				// The phone button is also hidden when the leave belongs to the logged-in user.
				if (name.equals(leaveName)) {
					findViewById(R.id.rl_leave_detail_right).setVisibility(View.GONE);
				}
				((TextView) findViewById(R.id.content_info)).setText(leaveName + "的请假");
			}
			break;
		}
	}

	/**
	 * Receives the server time and the attendance machine list. It decides whether an approved
	 * leave shows the resumption button or the edit and revoke buttons.
	 */
	private AsyEvent visitorCallback = new AsyEvent() {
		@Override
		public void onFailure(Object data) {
			if (loading != null) {
				loading.close(null);
			}
		}

		@Override
		public void onStart() {
			if (loading != null && !loading.isShowing())
				loading.showTitle("加载中...");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object o) {
			if (loading != null) {
				loading.close(null);
			}
			Map<String, Object> result = (Map<String, Object>) o;
			// The "time" value arrives as a string and is compared with leaveArticle's end time.
			// leaveArticle is always set here, because loadVisitors runs only after detailCallback
			// has stored it.
			long currentDate = Long.valueOf((String) result.get("time"));
			if (currentDate < leaveArticle.getEndtime()) {
				machines = (ArrayList<VisitorMachine>) result.get("ids");
				findViewById(R.id.ll_leave_bottom_self).setVisibility(View.VISIBLE);
				tvResumption.setVisibility(View.VISIBLE);
				tvEdit.setVisibility(View.GONE);
				tvRevoke.setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_leave_bottom_self).setVisibility(View.GONE);
				tvResumption.setVisibility(View.GONE);
				tvEdit.setVisibility(View.VISIBLE);
				tvRevoke.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Handles detail replies from both the first load and later reloads.
	 */
	private OKGoEvent detailCallback = new OKGoEvent() {
		@Override
		public void onFailure(Object data) {
			showError(1, data, "请假详情获取失败");
		}

		@Override
		public void onNetError(Object data) {
			showError(0, data, "请检查您的网络");
		}

		@Override
		public void onStart(Object data) {
			if (loading != null && !loading.isShowing())
				loading.showTitle("加载中...");
		}

		@Override
		public void onSuccess(Object data) {
			if (loading != null) {
				loading.close(null);
			}
			leaveArticle=(LeaveArticle) data;
			int type = getIntent().getIntExtra("from", 0);
			// Fills the views before the role branches, which compare the new record with the
			// sureType and approvType fields.
			fillArticle((LeaveArticle) data);
			switch (type) {
				case 0: {
					// If the server status differs, it is adopted, the buttons are rebuilt and
					// RefreshEvent(1) is posted. Machines load only when the status is already 3
					// and unchanged, so a status that has just become 3 loads them on a later
					// reload.
					if (sureType != leaveArticle.getSuretype()) {
						sureType = leaveArticle.getSuretype();
						updateButtons();
						EventBus.getDefault().post(new RefreshEvent(1));
					}
					else {
						if(leaveArticle.getSuretype() == 3){
							loadVisitors();
						}
					}
				}
				break;
				case 1: {
					if (leaveArticle.getApproveuserlist() != null) {
						List<Approveuser> mApproveuser = leaveArticle.getApproveuserlist();
						String tuser = PreferencesUtils.getSharePreStr(
								LeaveDetailActivity.this, "account_username");
						// Starts at index 1, so the first approver entry is never matched. The
						// matched entry's status is adopted unless it equals approvType or is 5.
						for (int i = 1; i < mApproveuser.size(); i++) {
							if (tuser
									.equals(mApproveuser.get(i).getUsercode())) {
								if (mApproveuser.get(i).getSuretype() != approvType&&
										mApproveuser.get(i).getSuretype() !=5) {
									approvType = mApproveuser.get(i).getSuretype();
									updateButtons();
									if (refreshOnSuccess) {
										EventBus.getDefault().post(
												new RefreshEvent(2));
									}
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Statuses 1 and 4 hide the icon but keep its space. Any status not listed leaves the icon as
	 * the last call set it.
	 */
	private void updateStatusIcon(int suretype) {
		switch (suretype) {
			case 1: {
				ivAuditIcon.setVisibility(View.INVISIBLE);
			}
			break;
			case 2: {
				ivAuditIcon.setVisibility(View.VISIBLE);
				ivAuditIcon.setImageResource(R.drawable.ic_qingjia_refused);
			}
			break;
			case 3: {
				ivAuditIcon.setVisibility(View.VISIBLE);
				ivAuditIcon.setImageResource(R.drawable.ic_qingjia_passed);
			}
			break;
			case 4: {
				ivAuditIcon.setVisibility(View.INVISIBLE);
			}
			break;
			case 5: {
				ivAuditIcon.setVisibility(View.VISIBLE);
				ivAuditIcon.setImageResource(R.drawable.ic_qingjia_rescinded);
			}
			break;
			case 6: {
				ivAuditIcon.setVisibility(View.VISIBLE);
				ivAuditIcon.setImageResource(R.drawable.ic_qingjia_canceled);
			}
			break;
		}
	}

	private void showError(int mCode, Object mObj, String mMsg) {
		if (loading != null)
			loading.close(null);
		// The object is cast to String, and a non-empty server message takes precedence over the
		// default text.
		if (TextUtils.isEmpty((String) mObj)) {
			Toast.makeText(this, mMsg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, (String) mObj, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leave_play_voice:
				ImageView playAnimeViw = (ImageView) findViewById(R.id.leave_audio_bg_imge);
				audioPlayer.startPlayTaskAduio(leaveArticle.getFilepath(),
						playAnimeViw, "teacherLeaveDetail");
				break;
			case R.id.left_back_layout:
				finish();
				break;
			// The request is sent first and the flag is set afterwards; openApprovalSuggest reads
			// confirmed only once updateCallback succeeds.
			case R.id.tv_leave_reject:
				requestUpdate();
				confirmed = false;
				break;
			case R.id.tv_leave_confirm:
				requestUpdate();
				confirmed = true;
				break;
			case R.id.tv_leave_resumption: {
				// An empty machine list shows a toast instead of opening the resumption screen.
				if (machines.size() < 1) {
					Tools.toast(getBaseContext(), "暂无考勤机信息，请联系管理员添加", "",
							Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this, TerminateLeaveActivity.class);
					intent.putExtra("ASK_LEAVE", leaveArticle);
					intent.putExtra("MACHINE_LIST", machines);
					startActivity(intent);
				}
			}
			break;
			case R.id.tv_leave_revoke: {
				new AlertDialog(this).builder().setTitle("提示").setMsg("是否撤回本次请假？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The revoke runs only after a fresh status check; editing false
								// sends handleApprovalResult down the revoke path.
								requestUpdate();
								editing = false;
							}
						}).setCancelable(false).show();
			}
			break;
			case R.id.tv_leave_edit: {
				requestUpdate();
				editing = true;
			}
			break;
			case R.id.rl_leave_detail_right:
				callPhone();
				break;
			// Each picture slot opens the pager at its own index in picUrls.
			case R.id.pic1:
				openImagePager(0);
				break;
			case R.id.pic2:
				openImagePager(1);
				break;
			case R.id.pic3:
				openImagePager(2);
				break;
			case R.id.pic4:
				openImagePager(3);
				break;
		}
	}

	private void initPicViews() {
		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[0].setOnClickListener(this);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[1].setOnClickListener(this);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		picViews[2].setOnClickListener(this);
		picViews[3] = (ImageView) findViewById(R.id.pic4);
		picViews[3].setOnClickListener(this);
	}

	/**
	 * After a successful revoke it tells the lists to refresh and reloads without
	 * refreshOnSuccess.
	 */
	private OKGoEvent revokeCallback = new OKGoEvent() {

		@Override
		public void onSuccess(Object mObj) {
			if (loading != null)
				loading.close(null);
			Tools.toast(LeaveDetailActivity.this, mObj, "撤回请假成功",
					Toast.LENGTH_SHORT);
			EventBus.getDefault().post(new RefreshEvent(1));
			loadDetail(false);
		}

		@Override
		public void onStart(Object mObj) {
			if (loading != null && !loading.isShowing())
				loading.showTitle("加载中...");
		}

		@Override
		public void onFailure(Object mObj) {
			showError(1, mObj, "撤回请假失败");
		}

		@Override
		public void onNetError(Object mObj) {
			showError(0, mObj, "请检查您的网络");
		}
	};

	/**
	 * Statuses with no case, including 1, keep the default "can no longer be changed" message.
	 * Status -1 closes the screen on confirm; the other statuses reload and then close.
	 */
	private void showStatusDialog(int newStatus) {
		String msg = "请假已经不能更改";
		switch (newStatus) {
			case -1:
				msg = "请假已经被删除！";
				break;
			case 1:
				break;
			case 2:
				msg = "请假已经被拒绝！";
				break;
			case 3:
				msg = "请假已经通过！";
				break;
			case 4:
				msg = "请假已经开始审核！";
				break;
		}
		if (newStatus == -1) {
			new AlertDialog(this).builder().setTitle("提示").setMsg(msg)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).setCancelable(false).show();
		} else {
			new AlertDialog(this).builder().setTitle("提示").setMsg(msg)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDetail(true);
							finish();
						}
					}).setCancelable(false).show();
		}
	}

	private boolean confirmed;

	/**
	 * While editing, only status 1 opens LeaveCreatActivity with the record. Revoking goes ahead
	 * for status 1 or 4. For example, a reply of 2 shows "请假已经被拒绝！" instead.
	 */
	private void handleApprovalResult(int newStatus) {
		if (editing) {
			if (newStatus == 1) {
				Intent intent = new Intent(this, LeaveCreatActivity.class);
				intent.putExtra("AUSER_SURETYPE", 3);
				intent.putExtra("ASK_LEAVE_INFO", leaveArticle);
				startActivity(intent);
			} else {
				showStatusDialog(newStatus);
			}
		} else {
			if (newStatus == 1
					|| newStatus == 4) {
				TeacherAttendanceOperator dao = new TeacherAttendanceOperator(
						this, revokeCallback);
				String leaveID = getIntent().getStringExtra("leaveId");
				dao.recallAskLeaveTeacher(leaveID);
			} else {
				showStatusDialog(newStatus);
			}
		}
	}

	/**
	 * mObj is the status returned by the server's check and is cast to Integer.
	 */
	private OKGoEvent updateCallback = new OKGoEvent() {

		@Override
		public void onSuccess(Object mObj) {
			if (loading != null)
				loading.close(null);
			int from = getIntent().getIntExtra("from", 0);
			if (from == 1) {
				// Per its dialog text, -2 means the leave's content or approvers changed. It posts
				// RefreshEvent(2) and closes on confirm; any other value opens the approval
				// suggestion screen.
				if ((Integer) mObj == -2) {
					EventBus.getDefault().post(new RefreshEvent(2));
					new AlertDialog(LeaveDetailActivity.this).builder()
							.setTitle("提示").setMsg("该请假条内容或审批人已变化，请重新确认")
							.setNegativeButton("取消", null)
							.setPositiveButton("好的", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}).setCancelable(false).show();
				} else {
					openApprovalSuggest();
				}
			} else {
				int newStatus = (Integer) mObj;
				// A changed status is announced to the lists before handleApprovalResult acts on
				// it.
				if (newStatus != leaveArticle
						.getSuretype()) {
					EventBus.getDefault().post(new RefreshEvent(1));
				}
				handleApprovalResult(newStatus);
			}
		}

		@Override
		public void onStart(Object mObj) {
			if (loading != null && !loading.isShowing())
				loading.showTitle("加载中...");
		}

		@Override
		public void onFailure(Object mObj) {
			showError(1, mObj, "核对请假失败");
		}

		@Override
		public void onNetError(Object mObj) {
			showError(0, mObj, "请检查您的网络");
		}
	};

	/**
	 * Passes 3 for confirm and 2 for reject. These are the values that updateStatusIcon shows as
	 * passed and refused.
	 */
	private void openApprovalSuggest() {
		Intent intent = new Intent(this, ApprovalSuggestActivity.class);
		intent.putExtra("ASK_LEAVE_ID", leaveArticle.getUuid());
		if (confirmed) {
			intent.putExtra("AUSER_SURETYPE", 3);
		} else {
			intent.putExtra("AUSER_SURETYPE", 2);
		}
		startActivity(intent);
	}

	/**
	 * Shared by fillArticle, showPitcure and openImagePager. It is created as an ArrayList, which
	 * the cast in openImagePager relies on.
	 */
	private List<String> picUrls = new ArrayList<String>();

	/**
	 * Passes the whole URL list and the tapped index, so the pager can page through all the
	 * pictures.
	 */
	private void openImagePager(int index) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", index);
		bundle.putStringArrayList("imgs", (ArrayList<String>) picUrls);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}

	/**
	 * Sends leaveId and processid from the intent; the result comes back as an Integer status in
	 * updateCallback.
	 */
	private void requestUpdate() {
		TeacherAttendanceOperator dao = new TeacherAttendanceOperator(this,
				updateCallback);
		String leaveID = getIntent().getStringExtra("leaveId");
		String processId = getIntent().getStringExtra("processid");
		dao.getUpdateAskLeaveTeacher(leaveID, processId);
	}

	/**
	 * Shows the leave's phone number and places the call directly with ACTION_CALL. Before the
	 * detail loads, leaveArticle is null; the resulting exception is caught and nothing is shown.
	 */
	private void callPhone() {
		try {
			AlertDialog dialog = new AlertDialog(LeaveDetailActivity.this)
					.builder().setMsg(leaveArticle.getPhone())
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"
											+ leaveArticle.getPhone()));
							startActivity(intent);
						}
					});
			dialog.setCancelable(true).show();
		} catch (Exception e) {

		}
	}

	// 请假考勤相关

	private void loadVisitors() {
		// Requests the current date and the visitor list with an empty first argument; the reply
		// goes to visitorCallback.
		AttendanceOperator dao = new AttendanceOperator(this, visitorCallback);
		dao.getData("","currentdate,visitorlist");
	}

	/**
	 * The row position indexes approveUsers directly. The card opens with a StudyRouster whose jid
	 * is that approver's usercode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RousterCardActivity.class);
		StudyRouster studyRouster = new StudyRouster();
		studyRouster.setJid(approveUsers.get(position).getUsercode());
		intent.putExtra("rouster", studyRouster);
		startActivity(intent);
	}

	/**
	 * Stops playback when the screen leaves the foreground; onDestroy stops it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Loads each URL into its slot at 100x100 and hides the rest. For example, two URLs leave pic1
	 * and pic2 visible and pic3 and pic4 gone.
	 */
	public void showPitcure() {
		int temp = picUrls.size();
		for (int i = 0; i < temp; i++) {
			picViews[i].setVisibility(View.VISIBLE);
			Glide.with(getBaseContext()).load(picUrls.get(i)).override(100, 100)
					.into(picViews[i]);
		}
		for (int i = temp; i < 4; i++) {
			picViews[i].setVisibility(View.GONE);
		}
	}
}
