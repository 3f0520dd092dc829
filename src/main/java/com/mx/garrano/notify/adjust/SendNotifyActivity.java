/*
 * Composes and sends a notification that can carry text, up to four images, one voice recording or
 * a shared file. The integer "from" extra read in getInitData picks the mode: 0 normal, 1 fixed
 * group, 3 file share, any other value a fixed publish account. initSourceView depends on fromType
 * and shareFile from getInitData, so getInitData must run before initView. Receivers come back
 * from SelectNotifyMemberActivity through onActivityResult. Signatures are fetched per receiver
 * and picked in a bottom popup. sendMessage checks the input, fills notifyMessage and hands it to
 * SendNewNotifyAsyn, while the sending flag blocks repeat taps until a failure or success event
 * clears it.
 */
package com.mx.garrano.notify.adjust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseEditActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.campus.share.ShareFile;
import com.campus.specialexamination.view.AddRecordDialog;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.IShareEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.Interceptor.NotifySendEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.asynctask.SendNewNotifyAsyn;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布通知
 *
 */
public class SendNotifyActivity extends ABaseEditActivity implements OnClickListener {

	/*** ui **/
	private TitleBar titleBar;
	/*** 接收人选择器 **/
	private TextView limitSelectText;
	/*** 署名选择器 **/
	private TextView typeSelectText;
	/*** 署名弹窗　**/
	private PopupWindow signPopup;

	/*** 文件名　**/
	private TextView fileNameText;
	/*** 文件大小 **/
	private TextView fileSizeText;

	/*** 语音 **/
	protected int audioLong;
	/**
	 * Shows the recorded length with a backtick appended; add_voice is hidden while a recording
	 * exists and shown again after it is deleted.
	 */
	private TextView voiceTimeText;
	private Button addVoiceButton;
	/*** 输入框 **/
	private EditText contentText;
	/*** 语音播放控制 **/
	private HomeworkAudioPlayer audioPlayer;
	/*** 录音Dialog **/
	private AddRecordDialog recordDialog;

	/**
	 * Set only when fromType is 1, from the "cluster" extra; its id is the receiver and it also
	 * serves as the signature source in sendMessage.
	 */
	private StudyCluster cluster;
	/**
	 * Set only in publish-account mode, from the "pubRouster" extra; it supplies the receiver jid
	 * and, in sendMessage, the message level.
	 */
	private StudyRouster pubRouster;
	/**
	 * Read only when fromType is 3 and otherwise null; it is passed to SendNewNotifyAsyn through
	 * setFile.
	 */
	private ShareFile shareFile;
	/**** 图片路径 ****/
	private List<String> imagePaths = new ArrayList<String>();
	/*** 图片控件 ***/
	private ImageView[] picViews6 = new ImageView[4];

	/** 语音路径 ***/
	protected String audioPath = "";

	/**** 来源类型 0-普通 1-群组 3-文件分享 其他-发布号 ***/
	private int fromType = 0;
	/*** 限制发送人的名称 ***/
	private String receiverNames = "";
	/*** 特定发布号 ***/
	private StudyRouster addedPubRouster;
	/*** 特定成员发布 ***/
	private List<StudyRouster> addedMembers = new ArrayList<StudyRouster>();
	/*** 特定群组发布 ***/
	private List<StudyGroup> addedGroups = new ArrayList<StudyGroup>();
	/*** 接收人类型 ***/
	private int receiverType = 0;
	/*** 限制发送范围 ***/
	private String receiverIds = "";
	/*** 用户名 ***/
	private String username = "";
	/*** 登录令牌 ***/
	private String token = "";
	/*** 消息 **/
	private StudyMessage notifyMessage;
	/**** 发送中**/
	private boolean sending = false;
	/*** 署名列表 **/
	private List<SignData> signList = new ArrayList<SignData>();
	/*** 当前选择的署名 ***/
	private SignData selectedSign;

	/**** 数据 **/
	private String data = "";

	/*** 初始化标题栏 ***/
	private void bindPicClickListeners() {
		// Hides the large divider and sets up the title bar: a back button and a text action that
		// starts sendMessage.
		findView(R.id.tv_bigdivider).setVisibility(View.GONE);
		titleBar = (TitleBar) findView(R.id.title_bar);
		titleBar.setTitle("发布通知");
		titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
		titleBar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps on the same view id within the utility's interval are ignored.
				if (NoDoubleClickUtil.isFastDoubleClick(v.getId())) {
					return;
				}
				// Only the file-share flow asks for confirmation before closing; the other modes
				// close at once.
				if (fromType == 3) {
					new AlertDialog(SendNotifyActivity.this).builder()
							.setMsg("是否确定取消发布？")
							.setPositiveButton("确定", new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}).setNegativeButton("取消", null).show();
				} else {
					finish();
				}
			}
		});

		titleBar.setActionTextColor(getResources().getColor(R.color.color_blue));
		titleBar.addAction(new TitleBar.TextAction("发送") {
			@Override
			public void performAction(View v) {
				// The flag is set before sendMessage runs. Every early return there clears it, and
				// so does the fail or success event, so a second tap during a pending send does
				// nothing.
				if (!sending) {
					sending = true;
					AppUtils.hideInputMethod(v);
					sendMessage();
				}
			}
		});
	}

	/**
	 * 取消除指定位置外所有署名的选中状态
	 *
	 * @param position
	 */
	private void openPicPreview(int position) {
		// Clears every entry except the one at position and leaves that one for the caller to
		// toggle, so at most one entry stays checked. Example: A is checked and B is tapped, so A
		// is cleared and B is toggled on.
		for (int index = 0; index < signList.size(); index++) {
			if (index != position) {
				final SignData data = signList.get(index);
				data.setChecked(false);
			}
		}
	}

	/**
	 * 将图片路径拼接后写入消息
	 */
	private void showPicSourceDialog() {
		// An empty list stores "", which sendMessage treats as having no images. Otherwise the
		// paths are joined with ';', so ["a.jpg","b.jpg"] gives "a.jpg;b.jpg".
		if (ListUtils.isEmpty(imagePaths)) {
			notifyMessage.setImgContent("");
		} else {
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < imagePaths.size(); index++) {
				if (index == 0) {
					sb.append(imagePaths.get(index));
				} else {// 多选图片
					sb.append(";").append(imagePaths.get(index));
				}
			}
			notifyMessage.setImgContent(sb.toString());
		}
	}

	/**
	 * 按来源初始化界面
	 */
	private void initSourceView() {
		// Normal mode: both pickers are active and no receiver is preset.
		if (fromType == 0) {
			limitSelectText.setText("");
			limitSelectText.setOnClickListener(this);
			typeSelectText.setOnClickListener(this);
		} else if (fromType == 1) {// 群组
			// Group mode: the arrow drawables are removed and the signature row is hidden. The
			// cluster is preset as both receiver and signature, so neither picker is used.
			limitSelectText.setCompoundDrawables(null, null, null, null);
			typeSelectText.setCompoundDrawables(null, null, null, null);
			cluster = (StudyCluster) getIntent()
					.getSerializableExtra("cluster");
			limitSelectText.setText(cluster.getName());
			findViewById(R.id.ll_sign).setVisibility(View.GONE);
			selectedSign = new SignData();
			selectedSign.setUuid(cluster.getId());
			selectedSign.setContent(cluster.getName());
			selectedSign.setTotype(cluster.getToType() + "");
			typeSelectText.setText(cluster.getName());
			receiverIds = cluster.getId();
		} else if (fromType == 3) {// 文件分享
			// File-share mode works like normal mode but shows the file row in place of the image
			// and voice rows. Without a shareFile the screen closes.
			limitSelectText.setText("");
			limitSelectText.setOnClickListener(this);
			typeSelectText.setOnClickListener(this);
			if (shareFile == null) {
				finish();
			} else {
				findView(R.id.ll_pics).setVisibility(View.GONE);
				findView(R.id.rl_voice).setVisibility(View.GONE);
				findView(R.id.rl_file).setVisibility(View.VISIBLE);

				fileNameText.setText(shareFile.getName());
				fileSizeText.setText(shareFile.getSize());
			}
		} else {// 发布号
			// Publish-account mode: the receiver is fixed to the account's jid with receiverType
			// 4, and only the signature picker stays clickable.
			pubRouster = (StudyRouster) getIntent().getSerializableExtra(
					"pubRouster");
			limitSelectText.setCompoundDrawables(null, null, null, null);
			limitSelectText.setText(pubRouster.getNickName());
			receiverIds = pubRouster.getJid();
			receiverType = 4;
			typeSelectText.setOnClickListener(this);
		}
	}

	/**
	 * 获取署名
	 */
	private void requestSignList() {
		try {
			// Picks the receiver kind sent to getMySign. With groups selected it is receiverType.
			// With no groups, 4 is kept only when receiverType is 4 and becomes 2 otherwise.
			// Example: receiverType 3 with members only gives 2.
			int memberMessage = 4;
			// 判断发送消息类型
			if (addedGroups != null && addedGroups.size() > 0) {
				memberMessage = receiverType;
			} else if (receiverType != 4) {
				memberMessage = 2;
			}
			MyApplication app = (MyApplication) getApplication();
			GetInterFace httpGetNetData = app.getNetInterFace();
			httpGetNetData.getMySign(username, token, memberMessage,
					receiverIds, new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {
						}

						@Override
						public void onResult(String arg0) {
							try {
								// An empty response is treated as a network error.
								if (arg0.length() <= 0) {
									Toast.makeText(
											SendNotifyActivity.this,
											DateUtil.getString(
													SendNotifyActivity.this,
													R.string.net_work_erro),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONObject json_return = new JSONObject(
											arg0);
									// A Boolean false in "ret" means the server refused the
									// request.
									if (json_return.get("ret").equals(false)) {
										Toast.makeText(
												SendNotifyActivity.this,
												"获取署名失败",
												Toast.LENGTH_SHORT).show();
									} else {
										// The old entries are replaced by new SignData objects, so
										// all checked flags restart unchecked until
										// markSelectedSign runs.
										signList.clear();
										JSONArray jarray = json_return
												.getJSONArray("signaturelist");
										for (int i = 0; i < jarray.length(); i++) {
											JSONObject json = jarray
													.getJSONObject(i);
											SignData data = new SignData();
											data.setUuid(json.getString("uuid"));
											data.setTotype(json
													.getString("totype"));
											data.setContent(json
													.getString("content"));
											signList.add(data);
										}
										// 如果没有数据，不进入选择界面
										boolean flag = signList.size() < 1 ? false
												: true;
										if (signPopup != null
												&& signPopup.isShowing()) {
											flag = false;
										}
										if (flag) {
											showPopupWindow();
										} else {
											if (signList.size() == 0) {
												Toast.makeText(
														SendNotifyActivity.this,
														"暂无署名",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 创建署名适配器
	 *
	 * @return
	 */
	private CommonAdapter createSignAdapter() {
		// Each row binds one SignData from signList using the homework_type_item layout.
		return new CommonAdapter(SendNotifyActivity.this,
				R.layout.homework_type_item, signList) {
			protected void bindItem(final ViewHolder holder,
					final SignData signData, final int position) {
				// The totype code picks a label prefix: "1", "2", "3", and "8" or "9" each get
				// their own bracketed tag. Any other code shows the content without a prefix.
				String name = signData.getContent();
				String type = signData.getTotype();
				if ("1".equals(type)) {
					name = "[部门]" + name;
				} else if ("2".equals(type)) {
					name = "[个人]" + name;
				} else if ("3".equals(type)) {
					name = "[班级]" + name;
				} else if ("8".equals(type) || "9".equals(type)) {
					name = "[单位]" + name;
				}

				holder.setText(R.id.type_name, name);
				holder.setChecked(R.id.type_radio_sel, signData.isChecked());
				holder.getConvertView().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(final View v) {
								// Clearing the other rows before the toggle makes the list
								// single-select, and tapping the checked row again unchecks it.
								// notifyDataSetChanged then redraws the radio buttons.
								openPicPreview(position);

								signData.setChecked(!signData.isChecked());

								notifyDataSetChanged();
							}
						});
			}

			@Override
			protected void convert(ViewHolder viewHolder, Object item,
					int position) {
				// Items arrive untyped and are cast to SignData before binding.
				bindItem(viewHolder, (SignData) item, position);
			}
		};
	}

	/**
	 * 标记选择
	 */
	private void markSelectedSign() {
		// A refreshed list holds new objects, so the earlier choice is matched again by uuid. With
		// no confirmed choice nothing is checked.
		if (selectedSign != null) {
			for (SignData sign : signList) {
				if (sign.getUuid().equals(selectedSign.getUuid())) {
					sign.setChecked(true);
				}
			}
		}
	}

	/**
	 * 查找选择的署名
	 *
	 * @return
	 */
	private SignData findCheckedSign() {
		// Returns the first checked entry, or null when the list is empty or nothing is checked.
		if (!ListUtils.isEmpty(signList)) {
			for (SignData sign : signList) {
				if (sign.isChecked()) {
					return sign;
				}
			}
		}
		return null;
	}

	/**
	 * 重置发送人
	 */
	private void resetReceivers() {
		// Clears both strings before rebuilding, so a selection that matches no branch in
		// updateReceiverText leaves the receiver empty.
		receiverIds = "";
		receiverNames = "";
		updateReceiverText();
	}

	/**
	 * 修改文案
	 */
	private void updateReceiverText() {// 获取提醒人的身份ID
		// Sources are tried in priority order: a publish account when receiverType is 4, then
		// groups, then members. Example: two groups g1 "A" and g2 "B" give ids "g1,g2" and names
		// "A,B".
		if (receiverType == 4) {
			receiverIds = addedPubRouster.getJid();
			receiverNames = addedPubRouster.getNickName();
		} else if (addedGroups != null && addedGroups.size() > 0) {// 当群组不为空
			StringBuilder sbIds = new StringBuilder();
			StringBuilder sbNames = new StringBuilder();
			for (int i = 0; i < addedGroups.size(); i++) {
				if (i == 0) {
					// The first entry is appended without a leading comma.
					sbIds.append(addedGroups.get(0).getGroupId());
					sbNames.append(addedGroups.get(0).getName());
				} else {// 多选提醒人
					sbIds.append(",").append(addedGroups.get(i).getGroupId());
					sbNames.append(",").append(addedGroups.get(i).getName());
				}
			}
			receiverIds = sbIds.toString();
			receiverNames = sbNames.toString();
		} else if (addedMembers != null && addedMembers.size() > 0) {// 当人员不为空
			receiverNames = "";
			StringBuilder sbIds = new StringBuilder();
			StringBuilder sbNames = new StringBuilder();
			for (int i = 0; i < addedMembers.size(); i++) {
				if (i == 0) {
					sbIds.append(addedMembers.get(0).getJid());
					sbNames.append(addedMembers.get(0).getNickName());
				} else {// 多选提醒人
					// Duplicates are filtered by whole id on the id string built so far, so an id
					// that is contained in an earlier one is kept.
					if (!("," + sbIds + ",").contains("," + addedMembers.get(i).getJid() + ",")) {
						sbIds.append(",").append(addedMembers.get(i).getJid());
						sbNames.append(",").append(
								addedMembers.get(i).getNickName());
					}
				}
			}
			receiverIds = sbIds.toString();
			receiverNames = sbNames.toString();
		}
		// 显示名称
		if (receiverNames != null && !"".equals(receiverNames)) {
			// The label shows the comma-joined names, or blank when there are none.
			limitSelectText.setText(receiverNames);
		} else {
			limitSelectText.setText("");
		}
	}

	@Override
	protected void getInitData() {
		// 初始化数据源
		username = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		// 来源类型
		fromType = getIntent().getIntExtra("from", 0);
		if (fromType == 3) {
			shareFile = (ShareFile) getIntent().getSerializableExtra(
					"shareFile");
		}
		// A missing "data" extra becomes "" before it is passed to setData in sendMessage.
		data = getIntent().getStringExtra("data");
		if (TextUtils.isEmpty(data)) {
			data = "";
		}
	}

	@Override
	public void initView() {
		bindPicClickListeners();
		setNeedShowPic(true);
		// Four image slots are bound to the shared imagePaths list through setPics.
		picViews6[0] = (ImageView) findViewById(R.id.pic1);
		picViews6[1] = (ImageView) findViewById(R.id.pic2);
		picViews6[2] = (ImageView) findViewById(R.id.pic3);
		picViews6[3] = (ImageView) findViewById(R.id.pic4);
		setPics(picViews6, imagePaths);
		limitSelectText = (TextView) findView(R.id.tv_limit_select);
		typeSelectText = (TextView) findView(R.id.tv_type_select);
		fileNameText = (TextView) findView(R.id.tv_filename);
		fileSizeText = (TextView) findView(R.id.tv_filesize);
		voiceTimeText = (TextView) findView(R.id.voicetime);
		addVoiceButton = (Button) findView(R.id.add_voice);
		addVoiceButton.setOnClickListener(this);
		contentText = (EditText) findView(R.id.textcontent);
		findView(R.id.delet_voice).setOnClickListener(this);
		// 初始化播放器
		audioPlayer = new HomeworkAudioPlayer(this, null,
				3, false);
		// 创建待发送的消息
		notifyMessage = new StudyMessage();
		// 按来源初始化界面
		initSourceView();
		// 监听软键盘的弹起和关闭
		AppUtils.controlKeyboardLayout(SendNotifyActivity.this,
				(LinearLayout) findView(R.id.root),
				(ScrollView) findView(R.id.sv));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 99 marks a receiver selection; other results are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// 选人结果回调
		if (resultCode == 99) {
			if (receiverType != data.getIntExtra("mType", -1)) {
			}
			// Signatures depend on the receivers, so a new selection drops the chosen signature.
			selectedSign = null;
			typeSelectText.setText("");
			// Falls back to -1 when the picker returns no "mType".
			receiverType = data.getIntExtra("mType", -1);
			addedGroups = (List<StudyGroup>) data
					.getSerializableExtra("addGroups");
			addedMembers = (List<StudyRouster>) data
					.getSerializableExtra("addMembers");
			addedPubRouster = (StudyRouster) data.getSerializableExtra("addPub");
			// 获取限制发送人的名称
			if (receiverType != 0) {
				// With type 4 but no publish account, the reset is skipped, because
				// updateReceiverText reads addedPubRouster for type 4.
				if (receiverType == 4 && addedPubRouster == null) {
				} else {
					resetReceivers();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the receiver picker, signature picker, add voice and delete voice
		// views.
		switch (v.getId()) {
		case R.id.tv_limit_select: {// 接收人选择器
			AppUtils.hideInputMethod(v);
			Intent intent = new Intent();
			intent.setClass(SendNotifyActivity.this,
					SelectNotifyMemberActivity.class);
			// The current selection and its count go to the picker as "num" so it can prefill.
			intent.putExtra("type", receiverType);
			intent.putExtra("from", 1);
			if (receiverType == 4) {
				intent.putExtra("addPub", addedPubRouster);
				intent.putExtra("num", 1);
			} else {
				if (addedGroups != null && addedGroups.size() > 0) {
					// For types 5 and 7 with groups selected, the member list is emptied and sent
					// with num 0, and the groups are not passed.
					if (receiverType == 5 || receiverType == 7) {
						addedMembers.clear();
						intent.putExtra("addRousters", (Serializable) addedMembers);
						intent.putExtra("num", addedMembers.size());
					} else {
						intent.putExtra("addGroups",
								(Serializable) addedGroups);
						// num is the total number of members across the selected groups. Example:
						// groups of 3 and 5 give 8.
						int memberCount = 0;
						for (int i = 0; i < addedGroups.size(); i++) {
							memberCount += addedGroups.get(i).getRousterList().size();
						}
						intent.putExtra("num", memberCount);
					}

				} else if (addedMembers != null && addedMembers.size() > 0) {
					intent.putExtra("addRousters", (Serializable) addedMembers);
					intent.putExtra("num", addedMembers.size());
				}
			}
			// Request code 10; onActivityResult acts on resultCode 99 only.
			startActivityForResult(intent, 10);
			break;
		}
		case R.id.tv_type_select: {// 署名选择器
			AppUtils.hideInputMethod(v);
			// getMySign needs receiverIds, so a receiver must be chosen before signatures are
			// requested.
			if (receiverType == 0 || "".equals(receiverIds)) {
				Toast.makeText(SendNotifyActivity.this, "请先选择接收人",
						Toast.LENGTH_SHORT).show();
			} else {
				requestSignList();
			}
			break;
		}
		case R.id.add_voice: {// 创建语音
			AppUtils.hideInputMethod(v);
			// A finished recording comes back through recordFinishListener.
			recordDialog = new AddRecordDialog(this);
			recordDialog.setRecordFinishListener(recordFinishListener);
			recordDialog.setCanceledOnTouchOutside(false);
			recordDialog.show();
			break;
		}
		case R.id.delet_voice: {// 删除语音
			AppUtils.hideInputMethod(v);
			// Deletes the recording file and resets audioPath and audioLong, so sendMessage treats
			// the message as having no audio.
			findViewById(R.id.play_voice).setVisibility(View.GONE);
			findViewById(R.id.delet_voice).setVisibility(View.GONE);
			addVoiceButton.setVisibility(View.VISIBLE);
			Tools.deleteFile(audioPath);// 删除录音文件
			audioPath = "";
			audioLong = 0;
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard and stops any playback when the screen is destroyed.
		AppUtils.hideInputMethod(titleBar);
		if (audioPlayer != null) {
			audioPlayer.stopPlayer();
		}
	}

	public void onEventMainThread(final ISubmitEvent eventMsg) {
		// Only type 1 submit events open the loading dialog, using the event's text.
		if (eventMsg.getType() == 1) {
			showLoadingDialog(eventMsg.getContent());
		}
	}

	public void onEventMainThread(final NotifySendEvent eventMsg) {
		NotifySendEvent.eMsgType type = eventMsg.getType();
		// On failure the sending flag is cleared so the user can retry. The toast appears only
		// when the event requests it.
		if (type.equals(NotifySendEvent.eMsgType.on_send_fail)) {
			closeLoadingDialog();
			sending = false;
			if (eventMsg.isNeedShow()) {
				Toast.makeText(this, "通知发送失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else if (type.equals(NotifySendEvent.eMsgType.on_send_succeful)) {
			closeLoadingDialog();
			Toast.makeText(this, "通知发送成功", Toast.LENGTH_SHORT).show();
			// After a successful file share, a share-success event is posted and the main tab
			// screen opens at position 0.
			if (fromType == 3) {
				EventBus.getDefault().post(
						new IShareEvent(null,
								IShareEvent.ShareStatus.sharenotifysucess));
				Intent intent = new Intent(this, MainTabActivity.class);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			// Result code 2 tells the caller that a notification was sent.
			setResult(2);
			finish();
			sending = false;
		} else if (type.equals(NotifySendEvent.eMsgType.on_send_start)) {
			// Shows the loading dialog when sending starts.
			showLoadingDialog("正在提交...");
		}
	}

	public void sendMessage() {
		// The sender jid is the stored account name, trimmed.
		String fromJID = PreferencesUtils.getSharePreStr(this,
				"account_username").trim();
		// Checks run in a fixed order: network, receivers, a non-empty audio file, content, then
		// emoji. Each failure clears sending so the action can be tapped again.
		if (!StudyApplication.mIsNetConnect) {
			Tools.toast(this, getResources().getString(R.string.net_connect_failed),"", 0);
			sending = false;
			return;
		}
		if ("".equals(receiverIds)) {
			Tools.toast(this,"请选择接收人","", 0);
			sending = false;
			return;
		}
		notifyMessage.setToJid(receiverIds);
		// A recording path whose file has zero length stops the send with the recorder prompt.
		if (audioPath.length() > 0) {
			File audioFile = new File(audioPath);
			long filesize = audioFile.length();
			if (filesize == 0) {
				Tools.toast(this,getResources().getString(R.string.open_recoder),"", 0);
				sending = false;
				return;
			}
			notifyMessage.setAudioContent(audioPath);
			notifyMessage.setAudioLong(audioLong);
		} else {
			notifyMessage.setAudioContent("");
			notifyMessage.setAudioLong(0);
		}
		// Image content must be filled in before the empty-content check below reads it.
		showPicSourceDialog();
		// 署名，未选择时使用用户名
		String sign = "";
		String signid = "";
		String tosign = "";
		// Without a signature, the title is the stored USERNAME followed by "通知" and the signature
		// is empty. With one, signature content "Class 3" gives the title "Class 3通知" and carries
		// its uuid and type.
		if (selectedSign == null) {
			notifyMessage.setSignature("");
			sign = PreferencesUtils.getSharePreStr(this,
					"USERNAME")
					+ "通知";
		} else {
			notifyMessage.setSignature(selectedSign.getContent());
			sign = selectedSign.getContent() + "通知";
			signid = selectedSign.getUuid();
			tosign = selectedSign.getTotype();
		}
		notifyMessage.setNotifyClassify("001");
		// 检查内容是否为空或包含表情
		String editContent = contentText.getText().toString().trim();
		// At least one of images, audio or trimmed text is required.
		if ("".equals(notifyMessage.getImgContent()) && notifyMessage.getAudioContent().length() == 0
				&& editContent.length() <= 0) {
			Tools.toast(this,getResources().getString(R.string.input_content),"", 0);
			sending = false;
			return;
		}
		if (RegularTools.isEmoji(editContent)) {
			Tools.toast(this,"发送内容不能包含表情","", 0);
			sending = false;
			return;
		}
		notifyMessage.setMessageType(8);
		// Maps the receiver kind to account type and level. 7 gives 3/6 and 5 gives 2/2. 4 gives 4
		// with level 1 or 4 from the account. 3 and 1 use 3/6 and 1/5 when groups are selected and
		// 2/2 otherwise. Other kinds set nothing here.
		if (receiverType == 7) {
			notifyMessage.setAccountType(3);
			notifyMessage.setLevel(6);
		} else if (receiverType == 5) {
			notifyMessage.setAccountType(2);
			notifyMessage.setLevel(2);
		} else if (receiverType == 4 && (fromType == 0 || fromType == 3)) {
			// 特定发布号，按其级别设置
			if (addedPubRouster.getLevel() == 1) {
				notifyMessage.setLevel(1);
			} else {
				notifyMessage.setLevel(4);
			}
			notifyMessage.setAccountType(4);
		} else if (receiverType == 3) {
			if (addedGroups != null && addedGroups.size() > 0) {
				notifyMessage.setAccountType(3);
				notifyMessage.setLevel(6);
			} else {
				notifyMessage.setAccountType(2);
				notifyMessage.setLevel(2);
			}
		} else if (receiverType == 1) {
			if (addedGroups != null && addedGroups.size() > 0) {
				notifyMessage.setAccountType(1);
				notifyMessage.setLevel(5);
			} else {
				notifyMessage.setAccountType(2);
				notifyMessage.setLevel(2);
			}
		}
		notifyMessage.setFromJID(fromJID);
		// 设置署名ID
		if (fromType == 0 || fromType == 3) {
			notifyMessage.setSignatureid(signid);
			notifyMessage.setSignaturetype(tosign);
		} else if (fromType == 1) {// 群组
			notifyMessage.setSignatureid(cluster.getId());
			notifyMessage.setSignaturetype(cluster.getToType() + "");
			notifyMessage.setAccountType(cluster.getToType());
			notifyMessage.setSignature(cluster.getName());
			notifyMessage.setLevel(4);
		} else {
			notifyMessage.setSignatureid(signid);
			notifyMessage.setSignaturetype(tosign);
			notifyMessage.setAccountType(4);
			notifyMessage.setLevel(pubRouster.getLevel());
		}
		notifyMessage.setMessageTitle(sign);
		notifyMessage.setTextContent(editContent);
		// Sender avatar and name are added only when the local profile is available.
		StudyRouster myInfo = KernerHouse.instance().getMyInfo(this);
		if (myInfo != null) {
			notifyMessage.setFromImageURL(myInfo.getHeadUrl());
			notifyMessage.setFromName(myInfo.getNickName());
		}
		// 开始发送
		new SendNewNotifyAsyn(this, notifyMessage).setFile(shareFile)
				.setData(data).execute("");
	}

	@Override
	public int setLayoutId() {
		return R.layout.notify_activity_send;
	}
	/**** 录音完毕回调 ****/
	private AddRecordDialog.RecordFinishListener recordFinishListener = new AddRecordDialog.RecordFinishListener() {
		@Override
		public void recordFinish(String audioPathParams, int audioLongParams) {
			// Stores the recording. An empty path leaves the views untouched, and the views are
			// toggled only when play is hidden, so a new recording just updates the time and
			// listener.
			audioPath = audioPathParams;
			audioLong = audioLongParams;
			if (!"".equals(audioPath)) {
				if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
					findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
					findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
					addVoiceButton.setVisibility(View.GONE);
				}
				voiceTimeText.setText(audioLong + "`");
				final ImageView audio_bg_imge = (ImageView) findViewById(R.id.audio_bg_imge);
				findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Plays whatever audioPath holds at the time of the tap.
						audioPlayer.startPlayTaskAduio(audioPath,audio_bg_imge, "notice");
					}
				});
			}
		}
	};
	public void showPopupWindow() {
		// Builds the signature popup from homework_type_select with a back control, a title, the
		// list and a confirm button.
		LayoutInflater mLayoutInflater = (LayoutInflater) SendNotifyActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow = mLayoutInflater.inflate(
				R.layout.homework_type_select, null);
		TextView contentText = (TextView) popupWindow
				.findViewById(R.id.content_info);
		TextView done = (TextView) popupWindow.findViewById(R.id.tv_save_modify);
		done.setText("选择");
		done.setTextSize(18);
		// The confirm handler set further down replaces this listener.
		done.setOnClickListener(this);
		done.setVisibility(View.VISIBLE);
		// 没选择先退出
		popupWindow.findViewById(R.id.left_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes the popup without changing selectedSign.
						if (signPopup != null) {
							signPopup.dismiss();
						}
					}
				});
		contentText.setText("选择署名");
		// 标记选择
		markSelectedSign();
		// 设置列表
		ListView listView = (ListView) popupWindow.findViewById(R.id.list_users);
		// The list shows signList with the confirmed choice checked again by markSelectedSign.
		CommonAdapter adapter = createSignAdapter();
		listView.setAdapter(adapter);
		// 创建弹出框
		signPopup = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		signPopup.setFocusable(true);
		// 背景
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		signPopup.setBackgroundDrawable(dw);
		// 动画效果
		signPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 刷新状态
		signPopup.update();
		// 从底部弹出
		signPopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

		// 点击确定
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked entry becomes the signature. With none checked the selection and
				// label are cleared, and sendMessage then falls back to the account-name title.
				selectedSign = findCheckedSign();
				if (selectedSign == null) {// 如果没有选择
					typeSelectText.setText("");
				} else {// 显示选择署名
					typeSelectText.setText(selectedSign.getContent());
				}
				if (signPopup != null) {
					signPopup.dismiss();
				}
			}
		});
	}
}
