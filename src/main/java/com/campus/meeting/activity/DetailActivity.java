/*
 * Shows one meeting's details, looked up by the uuid passed in the intent, and runs the actions on
 * it: sign-in, QR binding, cancel, finish, copy, edit and summaries. initView reads the extras and
 * binds the views, and getData asks MeetingOperator for the details through loadEvent. The result
 * arrives in success or fail; success stores the DetailBean, rebuilds the DetailHelp and fills the
 * screen through showDetail. DetailHelp reports discovery events back through detailListener,
 * which may start doSign. Sign, bind, cancel and finish results change detailBean in place, redraw
 * parts of the screen and post RefreshEvents on EventBus, which this activity also receives.
 */
package com.campus.meeting.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.bluetooth.BluetoothConstant;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.face.FaceCollectActivity;
import com.campus.face.bean.FaceInfoBean;
import com.campus.face.bean.IFaceEvent;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.DetailHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.bean.SummaryBean;
import com.campus.meeting.view.SignView;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.popup.ListPopupMenu;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ShareTool;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会议详情
 */
public class DetailActivity extends ABaseActivity implements android.view.View.OnClickListener {

	private TitleBar titleBar;
	private ScrollView scrollView;
	private SignView signView;// 签到view

	private TextView meetingNameText;
	private ImageView stateImage;
	private TextView placeText;
	private TextView roomNameText;
	private TextView contentText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView memberText;
	private TextView hostText;

	private TextView creatorText;
	private ImageView myStatusImage;
	private TextView editText;
	private ConstraintLayout topLayout;
	private ListViewInScrollView summaryListView;
	private CommonAdapter<SummaryBean> summaryAdapter;
	private DetailHelp detailHelp;
	private DetailBean detailBean;

	private ImageView moreButton;
	private ImageView shareButton;
	private RelativeLayout errorLayout;
	private TextView retryDesText;

	private String meetingUuid;
	/**
	 * Stays true until the first detail response, whether it succeeds or fails. While true,
	 * getData shows the blank error layout as a placeholder and fail shows its message with a
	 * retry button; after that, a failed reload leaves the current content on screen.
	 */
	private boolean firstLoad = true;
	/**
	 * Read from the "from" extra. When it is 1, setupDetailHelp calls setScaned on each new
	 * helper; a successful bind also sets it to 1, so helpers rebuilt on later reloads keep the
	 * scanned state.
	 */
	private int entryFrom = 0;// 来源，1表示已扫码


	private ListPopupMenu popupMenu;
	/**
	 * Has no listener of its own; the detail load results are handled by this activity's success
	 * and fail overrides.
	 */
	private OKGoEvent loadEvent = generateEvent("加载中", "获取会议详情失败",
			null);

	@Override
	public int setLayoutId() {
		return R.layout.meeting_activity_detail;
	}

	private void updateOnScreenState() {
		// A missing "from" extra defaults to 0, which means not scanned.
		meetingUuid = getIntent().getStringExtra("uuid");
		entryFrom = getIntent().getIntExtra("from", 0);
	}

	/**
	 * On success the counts and sign state are changed locally first, so the screen updates at
	 * once before the getData reload replaces detailBean with the server copy.
	 */
	private OKGoEvent signEvent = generateEventNoEmpty("签到中",
			"签到失败", new EventListener() {

				public void success(Object obj) {
					Tools.toast(DetailActivity.this, obj, "签到成功", 0);

					//发送刷新事件
					EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.sign));

					// 刷新
					detailBean.setSigned_num(detailBean.getSigned_num() + 1);// 签到人数+1
					// When haveme is "0", the user was not on the attendee list, so signing adds
					// them to the total as well. For example, 3/10 becomes 4/11 instead of 4/10.
					if ("0".equals(detailBean.getHaveme())) {// 当前用户并不在会议人员名单中
						detailBean.setTotal_num(detailBean.getTotal_num() + 1);
					}
					detailBean.setSigned();// 设置当前用户签到状态
					updateSignedNum();// 更新会议人数
					updateSignStatus();// 更新签到状态
					updateSummary();// 更新小结
					refreshHelpShow();//刷新
					getData();// 重新刷新页面
				}

				public void fail(int code, Object obj) {
					String msg = "请检查您的网络";
					// A non-String obj makes the cast throw, and the message is then picked by
					// code, where 0 means a network problem. A null obj casts without error and is
					// caught by the empty check below.
					try {
						msg = (String) obj;
					} catch (Exception e) {
						if (code == 0) {
							msg = "请检查您的网络";
						} else {
							msg = "签到失败，请重试";
						}
					}
					if (StringUtils.isEmpty(msg)) {
						msg = "签到失败，请重试";
					}

					new AlertDialog(DetailActivity.this).builder()
							.setCancelable(false).setMsg(msg)
							.setPositiveButton("确定", null).show();

				}
			});

	/**
	 * 绑定会议室二维码
	 * 
	 * @param needConfirm
	 * @param code
	 * @param roomUuid
	 */
	private void bindMeeting(final boolean needConfirm, final String code,
			final String roomUuid) {
		// Type 1 is the first bind attempt; type 2 is sent only after the user has confirmed the
		// errtype 1 prompt.
		int type = needConfirm ? 2 : 1;
		new MeetingOperator(DetailActivity.this, generateEventNoEmpty("绑定中",
				"绑定失败", new EventListener() {

					public void success(Object obj) {
						try {
							String json = (String) obj;
							JSONObject jsonObj = new JSONObject(json);
							// A ret of false means the server refused. errtype 1 asks the user to
							// confirm and then retries with needConfirm true; any other errtype
							// shows the fail view.
							if (jsonObj.get("ret").equals(false)) {
								final String message = jsonObj.getString("msg");
								int errtype = jsonObj.getInt("errtype");
								if (errtype == 1) {
									new AlertDialog(DetailActivity.this)
											.builder()
											.setCancelable(false)
											.setMsg(message)
											.setNegativeButton("取消", null)
											.setPositiveButton(
													"确定",
													new View.OnClickListener() {

														public void onClick(
																View arg0) {
															bindMeeting(true,
																	code,
																	roomUuid);
														}
													}).show();
								} else {
									showFailView(message, "绑定失败");
								}
							} else {
								Tools.toast(DetailActivity.this, "绑定成功", "", 0);

								// The new code is stored locally, so a later bind scan of the same
								// code in onActivityResult is reported as already bound.
								detailBean.setMeeting_qrcode(code);
								// 刷新数据
								refreshHelpShow();

								entryFrom = 1;
								if(detailHelp != null){
									detailHelp.setScaned();
								}
								EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.set));

							}
						} catch (Exception e) {
							// A malformed response is only printed, and the user sees no message.
							e.printStackTrace();
						}

					}

					public void fail(int code, Object obj) {

					}
				})).setMeeting(roomUuid, type, code);
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findView(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
		titleBar.setTitle("会议详情");
		titleBar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sharing needs the loaded detailBean for the start time and room name, so it is refused
		// until the first load succeeds.
		TitleBar.ImageAction shareAction = new TitleBar.ImageAction(R.drawable.me_title_share) {

			public void performAction(View view) {
				if (detailBean != null) {
					share();
				} else {
					Tools.toast(DetailActivity.this, "尚未获取到会议详情，暂不能分享", "", 0);
				}
			}
		};
		shareButton = (ImageView) titleBar.addAction(shareAction);
		TitleBar.ImageAction topAction = new TitleBar.ImageAction(R.drawable.btn_title_more) {
			@Override
			public void performAction(View view) {
				showTopPop();
			}
		};
		moreButton = (ImageView) titleBar.addAction(topAction);
	}

	/**
	 * 获取详情成功后，刷新detailHelp
	 */
	private void setupDetailHelp() {
		// Runs after each successful load. The old helper is recycled before it is replaced, so
		// only one helper holds the current bean and signView at a time.
		if (detailHelp != null) {
			detailHelp.recycle();
			detailHelp = null;
		}
		detailHelp = new DetailHelp(this);
		detailHelp.setDetailBean(detailBean);
		detailHelp.setSignView(signView);
		// 来源页面
		if (entryFrom == 1) {
			detailHelp.setScaned();
		}
		detailHelp.setDetailListener(detailListener);
	}

	private void refreshHelpShow() {
		if (detailHelp != null)
			detailHelp.dealShow();
	}

	private DetailHelp.DetailListener detailListener = new DetailHelp.DetailListener() {

		@Override
		public void showLoading(String msg) {
			showLoadingDialog(msg);
		}

		@Override
		public void closeLoading() {
			closeLoadingDialog();
		}

		@Override
		public void found() {
			// Acts only when the helper reports discover type 1, which means sign-in is needed.
			// Methods "1" and "2" sign at once. Method "3" opens face collection, and signing then
			// happens when an IFaceEvent of type 1 arrives. Any other method, including "0" or
			// empty, does nothing.
			if (discoverType() == 1)// 需要签到
			{
				if ("1".equals(detailBean.getSign_method())) {// 普通签到直接做

				} else if ("2".equals(detailBean.getSign_method())) {// 定位直接签到

				} else if ("3".equals(detailBean.getSign_method())) {// 人脸识别才能做
					Intent intent = new Intent(DetailActivity.this,
							FaceCollectActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					return;
				} else {
					return;// 不支持该签到方式
				}
				doSign();

			}
		}// 需识别或签到

		@Override
		public void scanSign() {
			doSign();
		}

		public void meetingStarted() {
			updateStatusIcon();
			getData();// 重新刷新页面
		}// 会议已开始了

		@Override
		public void call2OpenBluetooth(int reqcode) {
			// reqcode is ignored; the request always uses code 9, which onActivityResult handles.
			requestBluetooth();
		}// 开蓝牙

		@Override
		public void update() {
			updateStatusIcon();
			getData();
		}
	};

	/**
	 * 刷新页面展示
	 */
	private void showDetail() {
		if (detailBean != null) {
			// 开始提醒前的时间间隔
			if(TextUtils.isEmpty(detailBean.getAdvance_time())){
				// Stored in a shared static. advance_time is given in minutes and turned into
				// milliseconds, so "15" becomes 900000; an empty value gives 0.
				MeetingConstant.EARLY_TIME = 0 ;
			}else{
				MeetingConstant.EARLY_TIME = Integer.parseInt(detailBean.getAdvance_time())*60*1000;
			}
			// 会议状态
			updateStatusIcon();

			// 会议名称
			meetingNameText.setText(detailBean.getMeeting_name());

			// 会议位置
			if (TextUtils.isEmpty(detailBean.getMeeting_place())) {
				// Each optional field hides its label together with its value, so no empty
				// labelled rows are left.
				findView(R.id.tv_place_des).setVisibility(View.GONE);
				placeText.setVisibility(View.GONE);
			} else {
				placeText.setText(detailBean.getMeeting_place());
				findView(R.id.tv_place_des).setVisibility(View.VISIBLE);
				placeText.setVisibility(View.VISIBLE);
			}

			// 会议室
			if (TextUtils.isEmpty(detailBean.getMeeting_room_name())) {
				findView(R.id.tv_room_name_des).setVisibility(View.GONE);
				roomNameText.setVisibility(View.GONE);
			} else {
				roomNameText.setText(detailBean.getMeeting_room_name());
				findView(R.id.tv_room_name_des).setVisibility(View.VISIBLE);
				roomNameText.setVisibility(View.VISIBLE);
			}

			// 会议描述
			if (TextUtils.isEmpty(detailBean.getMeeting_content())) {
				findView(R.id.tv_contentdes).setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setText(detailBean.getMeeting_content());
				findView(R.id.tv_contentdes).setVisibility(View.VISIBLE);
				contentText.setVisibility(View.VISIBLE);
			}

			// 开始时间
			startTimeText.setText(Utils.formatDate(
					detailBean.getStart_timelong(), "yyyy-MM-dd HH:mm"));
			// 结束时间
			endTimeText.setText(Utils.formatDate(detailBean.getEnd_timelong(),
					"yyyy-MM-dd HH:mm"));

			// 会议人数，签到人数
			updateSignedNum();

			// 主持人
			if (TextUtils.isEmpty(detailBean.getHost_usercode())) {
				// Whether the row shows depends on host_usercode, but the text shown is
				// host_username.
				findView(R.id.tv_hostdes).setVisibility(View.GONE);
				hostText.setVisibility(View.GONE);
			} else {
				hostText.setText(detailBean.getHost_username());
				findView(R.id.tv_hostdes).setVisibility(View.VISIBLE);
				hostText.setVisibility(View.VISIBLE);
			}

			// 创建人
			creatorText.setText(detailBean.getCreate_username());

			// 我的签到状态
			updateSignStatus();

			// 小结
			updateSummary();

			// 签到
			detailHelp.dealShow();

			// Only reached with a loaded bean; it swaps the placeholder error layout for the
			// content.
			errorLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新会议状态图标
	 */
	private void updateStatusIcon() {
		if (detailBean != null) {
			// Any status other than the four known ones gets the "soon" icon.
			if (MeetingConstant.STATUS_MEET_GOING.equals(detailBean.getMeeting_status())) {
				stateImage.setImageResource(R.drawable.meeting_ic_ongoing);
			} else if (MeetingConstant.STATUS_MEET_NOTSTART.equals(detailBean.getMeeting_status())) {
				stateImage.setImageResource(R.drawable.meeting_ic_notstarted);
			} else if (MeetingConstant.STATUS_MEET_FINISH.equals(detailBean.getMeeting_status())) {
				stateImage.setImageResource(R.drawable.meeting_ic_end);
			} else if (MeetingConstant.STATUS_MEET_CANCEL.equals(detailBean.getMeeting_status())) {
				stateImage.setImageResource(R.drawable.meeting_ic_canceled);
			} else {
				stateImage.setImageResource(R.drawable.meeting_ic_soon);
			}
			stateImage.setVisibility(View.VISIBLE);
		}
	}

	private void updateSignStatus() {
		if (detailBean != null) {
			if ("1".equals(detailBean.getSign_status())) {
				myStatusImage.setVisibility(View.VISIBLE);
			} else {
				myStatusImage.setVisibility(View.GONE);
			}
		}
	}

	private void updateSignedNum() {
		// An empty or "0" sign method means the meeting has no sign-in, so only the total shows,
		// such as "共10人". Otherwise the signed count is shown too, such as "4/10已签到". detailBean
		// must already be loaded.
		if ("".equals(detailBean.getSign_method())
				|| "0".equals(detailBean.getSign_method())) {
			memberText.setText("共" + detailBean.getTotal_num() + "人");
		} else {
			memberText.setText(detailBean.getSigned_num() + "/"
					+ detailBean.getTotal_num() + "已签到");
		}
	}

	private void updateSummary() {
		if (detailBean != null) {
			// When summaries exist, they are listed and the add-summary bar is hidden. When none
			// exist, the add bar replaces the sign view only if the user may add one.
			if (!ListUtils.isEmpty(detailBean.getMeeting_summary_list())) {// 存在小结
				summaryAdapter = new AdapterHelp(DetailActivity.this)
						.getSummaryAdapter(detailBean.getMeeting_summary_list());
				summaryListView.setAdapter(summaryAdapter);
				topLayout.setVisibility(View.VISIBLE);
				summaryListView.setVisibility(View.VISIBLE);

				findView(R.id.rl_bottom).setVisibility(View.GONE);// 把记录小结的布局隐藏

			} else {// 不存在小结
				summaryListView.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);

				if (detailBean.isCanAddOrEditSummary()) {// 可以记录小结
					signView.setVisibility(View.GONE);// 把签到布局隐藏
					findView(R.id.rl_bottom).setVisibility(View.VISIBLE);// 把记录小结的布局显示
				} else {// 暂时不能记录小结
					findView(R.id.rl_bottom).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 签到
	 */
	private void doSign() {
		// Needs both the bean and the helper. It sends the meeting's sign method, the stored
		// meeting QR code and the helper's location; the result goes to signEvent.
		if (detailBean != null && detailHelp != null) {
			MeetingOperator meetingOperator = new MeetingOperator(this,
					signEvent);
			meetingOperator.sign(meetingUuid, detailBean.getSign_method(),
					detailBean.getMeeting_qrcode(), detailHelp.getLocation());
		}
	}

	/**
	 * 发现类型
	 * 
	 * @return detailHelp为空时返回0，1：签到
	 */
	private int discoverType() {
		return detailHelp != null ? detailHelp.getDiscoverType() : 0;
	}

	private void requestBluetooth() {
		// Request code 9 is handled in onActivityResult.
		startActivityForResult(
				new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 9);
	}

	/**
	 * 分享
	 */
	private void share() {
		String shareUrl = MeetingConstant.getMeetingShareUrl();
		String desString = Utils.formatDate(detailBean.getStart_timelong(),
				"yyyy-MM-dd HH:mm") + " " + detailBean.getMeeting_room_name();
		String logoUrl = "";
		// The logo comes from the local business record sorted as "meeting". An absolute http or
		// https icon is used as it is, and a relative one is prefixed with BUSINESS_URL. Any
		// exception, such as a missing record, falls back to the logo URL stored in preferences.
		try {
			String icon = DBManager.Instance(this).getBusinessDb()
					.queryBusinessBySort("meeting").icon;
			if (icon.startsWith("http://") || icon.startsWith("https://")) {
				logoUrl = icon;
			} else {
				logoUrl = Constants.BUSINESS_URL + icon;
			}
		} catch (Exception e) {
			logoUrl = PreferencesUtils.getSharePreStr(this,
					CampusApplication.SHARE_LOGO_URL);
		}
		ShareTool.showShare(DetailActivity.this, "会议消息", "你有一条会议通知" + desString,
				shareUrl, logoUrl, 2);
	}

	/**
	 * 取消会议
	 */
	private void cancelMeeting2() {
		new AlertDialog(this).builder().setCancelable(false)
				.setMsg("确定要取消当前会议吗？").setPositiveButton("确定", new View.OnClickListener() {

					public void onClick(View arg0) {
						// 取消会议
						new MeetingOperator(DetailActivity.this, cancelEvent)
								.cancelMeeting(detailBean.getMeeting_uuid());
					}
				}).setNegativeButton("取消", null).show();
	}

	private OKGoEvent cancelEvent = generateEventNoEmpty("取消中",
			"会议取消失败", new EventListener() {

				@Override
				public void success(Object result) {
					Tools.toast(DetailActivity.this, "会议取消成功", "", 0);
					// Both the local bean and the shared meetingBean are marked cancelled. The
					// cancel RefreshEvent posted below also reaches this activity's own handler,
					// which closes this screen.
					detailBean.setMeeting_status(MeetingConstant.STATUS_MEET_CANCEL);
					if (MeetingConstant.meetingBean != null)
						MeetingConstant.meetingBean.setMeeting_status(MeetingConstant.STATUS_MEET_CANCEL);

					updateStatusIcon();

					// 发送刷新事件
					EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.cancel));
				}

				public void fail(int code, Object obj) {

				}
			});

	private void editMeeting() {
		// Mode 1 opens the create screen to edit this meeting; copyMeeting uses mode 2 to create a
		// copy.
		CreateMeetingActivity.startActivity(DetailActivity.this, detailBean, 1);
	}

	private void copyMeeting() {
		CreateMeetingActivity.startActivity(DetailActivity.this, detailBean, 2);
	}

	/**
	 * 结束会议
	 */
	private void finishMeeting() {
		new AlertDialog(this).builder().setCancelable(false)
				.setMsg("确定要结束当前会议吗？").setPositiveButton("确定", new View.OnClickListener() {

					public void onClick(View arg0) {
						// 结束会议
						new MeetingOperator(DetailActivity.this, finishEvent)
								.finishMeet(detailBean.getMeeting_uuid());
					}
				}).setNegativeButton("取消", null).show();
	}

	private OKGoEvent finishEvent = generateEventNoEmpty("结束中",
			"会议结束失败", new EventListener() {

				@Override
				public void success(Object result) {
					Tools.toast(DetailActivity.this, "会议结束成功", "", 0);
					// As with cancel, the end RefreshEvent posted below comes back to this
					// activity and closes it.
					detailBean.setMeeting_status(MeetingConstant.STATUS_MEET_FINISH);
					if (MeetingConstant.meetingBean != null)
						MeetingConstant.meetingBean.setMeeting_status(MeetingConstant.STATUS_MEET_FINISH);

					updateStatusIcon();

					// 发送刷新事件
					EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.end));
				}

				public void fail(int code, Object obj) {

				}
			});

	public void showTopPop() {
		try {
			// A single popup is reused; it is cleared each time it opens so that stale items don't
			// pile up.
			if (popupMenu == null)
				popupMenu = new ListPopupMenu(DetailActivity.this);
			popupMenu.clearMenu();
			int[] arrayOfInt = new int[2];
			moreButton.getLocationOnScreen(arrayOfInt);
			this.moreButton.measure(0, 0);
			// The vertical offset puts the menu at the bottom edge of the more button, raised by
			// 13dp.
			int j = arrayOfInt[1]
					+ this.moreButton.getHeight()
					- PreferencesUtils.dip2px(DetailActivity.this, 13.0F);
			int xoff = PreferencesUtils.dip2px(this, 2.0F);
			final List<String> menuItems = new ArrayList<String>();
			// Copy is always offered. Edit and cancel appear only when the user can edit, and
			// finish appears only when the meeting is also ongoing. Clicks are dispatched by label
			// text, so these labels must match the switch cases below.
			menuItems.add("复制会议");
			if (detailBean.isCanEdit())// 可以编辑的情况
			{
				menuItems.add("编辑会议");
				menuItems.add("取消会议");
				if (MeetingConstant.STATUS_MEET_GOING.equals(detailBean.getMeeting_status()))// 进行中
				{
					menuItems.add("结束会议");
				}
			}

			popupMenu.addMenuStrs(menuItems);
			popupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position) {
					String msg = menuItems.get(position);
					switch (msg) {
					case "编辑会议":
						editMeeting();
						break;
					case "取消会议":
						cancelMeeting2();
						break;
					case "复制会议":
						copyMeeting();
						break;
					case "结束会议":
						finishMeeting();
						break;
					}

				}
			});
			popupMenu.showAtLocation(this.findView(R.id.root), 53, xoff, j);
		} catch (Exception e) {
			// Any failure, such as detailBean not yet loaded, is only printed and the menu does
			// not open.
			e.printStackTrace();
		}

	}

	public static void startActivity(Context context, String uuid, int from) {
		// Callers open the details screen through this method, so the "uuid" and "from" extras
		// match what updateOnScreenState reads.
		Intent intent = new Intent(context, DetailActivity.class);
		// 直接用intent传递参数
		intent.putExtra("uuid", uuid);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	@Override
	public void fail(int flag, Object result) {
		// Only the first load replaces the screen with the error view. A later failed reload keeps
		// what is shown; firstLoad is cleared either way.
		if (firstLoad) {
			scrollView.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			String msg = "获取会议详情失败";
			try {
				if (result == null) {
					msg = "获取会议详情失败";
				} else {
					// A non-String result throws here, and the default message is kept.
					msg = (String) result;
				}
			} catch (Exception e) {
				
			}
			if (TextUtils.isEmpty(msg)) {
				msg = "获取会议详情失败";
			}
			retryDesText.setText(msg);
			findView(R.id.btn_retry).setVisibility(View.VISIBLE);// 显示重试按钮
		}
		firstLoad = false;
	}

	@Override
	public void success(Object obj) {
		detailBean = (DetailBean) obj;
		// A server time below 1 is treated as missing and replaced with device time, which makes
		// the gap 0.
		if(detailBean.getCurrenttimelong()<1){
			detailBean.setCurrenttimelong(System.currentTimeMillis());
		}
		// The gap is server time minus device time and is kept in a shared static. For example, a
		// server clock 2000 ms ahead gives 2000.
		MeetingConstant.TIME_GAP = detailBean.getCurrenttimelong()-System.currentTimeMillis();
		// The helper must be rebuilt before showDetail, because showDetail calls
		// detailHelp.dealShow without a null check.
		setupDetailHelp();

		// 刷新页面展示
		showDetail();

		// 同步会议状态
		if (MeetingConstant.meetingBean != null && !MeetingConstant.meetingBean.getMeeting_status().equals(detailBean.getMeeting_status())) {
			// Keeps the shared meetingBean status in step with the freshly loaded one.
			MeetingConstant.meetingBean.setMeeting_status(detailBean.getMeeting_status());
		}
		firstLoad = false;
	}

	@Override
	public void getData() {
		// Only before the first response is the content hidden and the retry button hidden;
		// reloads keep the current content visible while the request runs.
		if (firstLoad) {
			scrollView.setVisibility(View.GONE);
			signView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryDesText.setText("");
			findView(R.id.btn_retry).setVisibility(View.GONE);// 隐藏重试按钮
		}
		
		// 获取详情
		new MeetingOperator(this, loadEvent).getDetail(meetingUuid);
	}

	@Override
	public void initView() {
		// Needed for the three onEventMainThread handlers; it is undone in onDestroy.
		EventBus.getDefault().register(this);// 注册EventBus
	
		updateOnScreenState();

		// With no uuid there is nothing to load, so the screen closes before any views are bound.
		if (TextUtils.isEmpty(meetingUuid)) {
			Tools.toast(DetailActivity.this, "会议id为空", "", 0);
			finish();
		} else {
			initTitleBar();
			findView(R.id.tv_bigdivider).setVisibility(View.GONE);// 默认隐藏粗体分割线

			errorLayout = (RelativeLayout) findView(R.id.rl_error);
			retryDesText = (TextView) findView(R.id.tv_retry_des);
			findView(R.id.iv_retry).setVisibility(View.GONE);
			findView(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();
				}
			});

			scrollView = (ScrollView) findView(R.id.sv);
			signView = (SignView) findView(R.id.signView);
			summaryListView = (ListViewInScrollView) findView(R.id.lv_summary);

			// 初始化界面
			meetingNameText = (TextView) findViewById(R.id.tv_meetingname);

			stateImage = (ImageView) findViewById(R.id.iv_state);
			placeText = (TextView) findViewById(R.id.tv_place);
			roomNameText = (TextView) findViewById(R.id.tv_room_name);
			contentText = (TextView) findViewById(R.id.tv_content);
			startTimeText = (TextView) findViewById(R.id.tv_starttime);
			endTimeText = (TextView) findViewById(R.id.tv_endtime);
			memberText = (TextView) findViewById(R.id.tv_member);
			memberText.setOnClickListener(this);

			hostText = (TextView) findViewById(R.id.tv_host);

			creatorText = (TextView) findViewById(R.id.tv_creator);
			myStatusImage = (ImageView) findViewById(R.id.iv_mystatus);

			editText = (TextView) findViewById(R.id.tv_edit);
			editText.setOnClickListener(this);
			topLayout = (ConstraintLayout) findViewById(R.id.cl_top);
			summaryListView = (ListViewInScrollView) findViewById(R.id.lv_summary);

			findView(R.id.tv_addsummary).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handled except code 9 with result -1. So the code 9 branch below runs
		// only for the other results, and it tells the helper that bluetooth is still closed. Any
		// exception, such as missing result data, is dropped.
		if (requestCode != 9 || resultCode != -1) {
			try {
				// A scan for sign-in signs only when the code matches the meeting's stored QR
				// code.
				if (requestCode == 7 && resultCode == 7) {//扫码签到
					String qrCode = data.getStringExtra("code");
					// 判断二维码是否正确
					if (!qrCode.equals(detailBean.getMeeting_qrcode())) {//确认二维码是不是对应的
						new AlertDialog(DetailActivity.this).builder()
								.setCancelable(false).setMsg("不是该会议室对应的二维码")
								.setPositiveButton("确定", null).show();
					} else {
						doSign();
					}
				} else if (requestCode == 8 && resultCode == 8) {//扫码绑定
					String qrCode = data.getStringExtra("code");
					// Scanning the code that is already bound is refused; any other code starts a
					// bind for the meeting's room.
					if (qrCode.equals(detailBean.getMeeting_qrcode())) {
						new AlertDialog(DetailActivity.this)
								.builder()
								.setCancelable(false)
								.setMsg("该会议室已绑定当前二维码，无需重复绑定")
								.setPositiveButton("确定", null).show();
					} else {
						bindMeeting(false, qrCode,
								detailBean.getMeeting_room_uuid());
					}
				} else if (requestCode == 9) {
					detailHelp.setBluetooth(BluetoothConstant.BLUETOOTH_STATE_CLOSE);
				}
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			if (detailBean != null) {
				// Editing opens the first summary. When the user may not add or edit summaries, a
				// toast asks them to sign in first.
				if (detailBean.isCanAddOrEditSummary()) {// 可以编辑
					SummaryActivity.startActivity(this,
							detailBean.getMeeting_uuid(), detailBean
									.getMeeting_summary_list().get(0));
				} else {
					Tools.toast(DetailActivity.this, "请先进行签到！", "", 0);
				}
			}
			break;
		case R.id.tv_member:// 签到详情
			SignDetailActivity.startActivity(this, detailBean);
			break;
		case R.id.tv_addsummary:// 添加小结
			SummaryActivity.startActivity(this, detailBean.getMeeting_uuid(),
					null);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus, releases the helper and cancels OkGo requests tagged with
		// this activity.
		EventBus.getDefault().unregister(this);
		if (detailHelp != null)
			detailHelp.recycle();
		//取消请求
		OkGo.getInstance().cancelTag(this);
	}

	public void onEventMainThread(FaceInfoBean obj) {
		if (obj != null && detailBean != null) {
			// The face data is replaced only when its checktype changes, and only then is the
			// helper redrawn.
			if (obj.getChecktype() != detailBean.getFace_data().getChecktype()) {
				detailBean.setFace_data(obj);
				// 刷新显示
				refreshHelpShow();
			}
		}
	}

	public void onEventMainThread(IFaceEvent event) {
		// Type 0 reloads the details; type 1 signs, which finishes the face sign-in started in
		// found.
		if (event != null && event.getType() == 0) {
			getData();
		} else if (event != null && event.getType() == 1) {
			doSign();
		}
	}

	public void onEventMainThread(RefreshEvent event) {
		// Cancel, end and copy success close this screen; summary and create events reload it.
		// getnums takes the "totalnum" and "signednum" values from the event map; a wrong type or
		// missing bean throws and is only printed.
		if (event != null && event.getType() == RefreshEvent.RefreshType.cancel) {//取消
			finish();
		} else if (event != null && event.getType() == RefreshEvent.RefreshType.end) {//结束会议
			finish();
		} else if (event != null && event.getType() == RefreshEvent.RefreshType.summary) {//小结
			getData();
		} else if (event != null && event.getType() == RefreshEvent.RefreshType.creat) {//编辑
			getData();
		} else if (event != null && event.getType() == RefreshEvent.RefreshType.getnums) {//获取签到人数
			try {
				Map<String, Object> numberMap = (Map<String, Object>) event.getObject();
				detailBean.setTotal_num((Integer) numberMap.get("totalnum"));
				detailBean.setSigned_num((Integer) numberMap.get("signednum"));
				
				if(MeetingConstant.meetingBean!=null&&MeetingConstant.meetingBean.getTotal_num()!=detailBean.getTotal_num()){
					MeetingConstant.meetingBean.setTotal_num(detailBean.getTotal_num());
				}

				updateSignedNum();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event != null && event.getType() == RefreshEvent.RefreshType.copysucc) {//复制会议成功的通知
			finish();
		}
	}
}
