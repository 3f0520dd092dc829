/*
 * Builds the personal "mine" screen. onCreate binds each row to the shared click handler, then
 * shows or hides rows based on stored preferences: usertype, AGENTTYPE, the "circle" power, and
 * the local accounts that share the stored mobile number. initData fills the avatar, nickname and
 * account line from the local roster database, falling back to preferences when no record is
 * found; it runs on every resume and after roster updates. Most clicks open another screen, but
 * the change-identity row first fetches face info and the back-to-company row runs a request,
 * parse and login chain. EventBus events, registered in onCreate and unregistered in onDestroy,
 * rebuild the entries after an account switch and refresh the share label.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.agent.AgentActivity;
import com.campus.agent.AgentTool;
import com.campus.agent.AgentUtil;
import com.campus.agent.AgentView;
import com.campus.clazzcircle.ClazzAlbumActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.face.FaceInfoActivity;
import com.campus.face.FaceOperator;
import com.campus.face.bean.FaceInfoBean;
import com.campus.myinfo.MyCollectionActivity;
import com.campus.myinfo.MyPointActivity;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.Interceptor.IShareEvent;
import com.mx.garrano.Interceptor.PlatformChangeEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 */
public class FourthOwnerActivity extends BaseActivity implements View.OnClickListener {
	private ImageView userPhoto;
	private RelativeLayout userDataLayout;
	private RelativeLayout myFaceLayout;// 我的校园人脸
	private RelativeLayout myIntegralLayout;// 我的积分
	private RelativeLayout myAlbumLayout;// 我的相册
	private RelativeLayout myFavoriteLayout;

	private RelativeLayout myRecommendLayout;
	private TextView recommendText;
	private RelativeLayout myHelpLayout;
	private LinearLayout mySettingLayout;

	private ImageAsy boyHeadLoader;
	private ImageAsy girlHeadLoader;
	// 切换账户
	private RelativeLayout changeAccountLayout;
	// 我的关联
	private RelativeLayout myRelevanceLayout;
	// 切换身份
	private RelativeLayout changeIdentityLayout;
	// 返回公司
	private RelativeLayout backAgentLayout;

	private Loading loadingDialog;
	private AlertDialog alertDialog;

	/**
	 * Phone number read from the MOBILE_NUM preference in initAccountEntry and used as the key for
	 * finding other local accounts.
	 */
	private String mobileNum = "";
	/**
	 * Filled by the account table query in initAccountEntry. Its size decides both the
	 * change-account row and the border line.
	 */
	private List<StudyRouster> samePhoneAccounts = new ArrayList<StudyRouster>();

	/**
	 * Needs myAlbumLayout to be assigned first, so onCreate calls it only after the lookup. The
	 * listener is attached only when the row is shown.
	 */
	private void initCircleEntry() {
		String username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		boolean ishave = Utils.isHavePower(this, "circle");
		if (ishave) {
			myAlbumLayout.setVisibility(View.VISIBLE);
			myAlbumLayout.setOnClickListener(this);
		} else {
			myAlbumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks between opening AgentActivity and prompting the user. An empty faceimg asks for
	 * collection, status 0 says under review, status 1 opens AgentActivity, and any other status
	 * (for example 2) says review failed.
	 */
	private void handleFaceInfo(FaceInfoBean faceInfo) {
		int status = faceInfo.getChecktype();// 审核状态 0 待审核,1 通过,其他 未通过
		String faceimg = faceInfo.getFaceimg();// 人脸图片地址
		String infoMessage = "";
		boolean isFace = false;
		// The image check comes first, so with no face image the review status is never consulted.
		if (faceimg.length() == 0) {
			isFace = false;
			infoMessage = "您需要先采集人脸信息才能切换身份，是否前往人脸信息进行采集？";
		} else {
			if (status == 0) {
				isFace = false;
				infoMessage = "您的人脸信息正在审核中，无法切换身份。是否前往人脸信息进行查看？";
			} else if (status == 1) {
				isFace = true;
			} else {
				isFace = false;
				infoMessage = "您的人脸信息审核失败，无法切换身份。是否前往人脸信息重新采集？";
			}
		}
		if (isFace) {
			openAgentActivity();
		} else {
			showSwitchDialog(infoMessage);
		}
	}

	/**
	 * "是" opens FaceInfoActivity through faceInfoClickListener and "否" only closes. Because the
	 * dialog is not cancelable, the user must pick one of the two buttons.
	 */
	private void showSwitchDialog(String message) {
		alertDialog = new AlertDialog(this).builder().setTitle("提示").setMsg(message)
				.setPositiveButton("是", faceInfoClickListener).setNegativeButton("否", null);
		alertDialog.setCancelable(false).show();
	}

	private void openAgentActivity() {
		Intent intent = new Intent(this, AgentActivity.class);
		startActivity(intent);
	}

	// 打开人脸信息页面
	private View.OnClickListener faceInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(FourthOwnerActivity.this, FaceInfoActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 更新有无分割线
	 */
	private void updateBorderLine() {
		// Reads samePhoneAccounts, so it must run after initAccountEntry has filled the list. Any
		// one of the four conditions is enough to show the line.
		if (samePhoneAccounts.size() > 1 || "70".equals(PreferencesUtils.getSharePreStr(this, "REALUSERTYPE"))
				|| "1".equals(PreferencesUtils.getSharePreStr(this, "AGENTTYPE")) || Tools.isAgent(this)) {
			findViewById(R.id.linear_border_line).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.linear_border_line).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化切换账号入口
	 */
	private void initAccountEntry() {
		// Cleared first so that repeated calls, as after an account switch, do not append
		// duplicates to the earlier results.
		samePhoneAccounts.clear();
		mobileNum = PreferencesUtils.getSharePreStr(this, "MOBILE_NUM");
		DBManager.Instance(this).getAccountTable().querySamePhoneAccount(mobileNum, samePhoneAccounts);
		changeAccountLayout = (RelativeLayout) findViewById(R.id.rl_change_account);
		// A single matching account does not show the row; at least two are needed.
		if (samePhoneAccounts.size() > 1) {
			changeAccountLayout.setVisibility(View.VISIBLE);
			changeAccountLayout.setOnClickListener(this);
		} else {
			changeAccountLayout.setVisibility(View.GONE);
		}
	}

	private void initRelevanceEntry() {
		myRelevanceLayout = (RelativeLayout) findViewById(R.id.rl_my_relevance);
		String usertype = PreferencesUtils.getSharePreStr(this, "usertype");
		// Only the usertype value "70" shows the relevance row. For other values it stays hidden
		// and gets no click listener.
		if ("70".equals(usertype)) {
			myRelevanceLayout.setVisibility(View.VISIBLE);
			myRelevanceLayout.setOnClickListener(this);
		} else {
			myRelevanceLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化代理入口
	 */
	private void initAgentEntries() {
		backAgentLayout = (RelativeLayout) findViewById(R.id.rl_back_agent);
		String agentType = PreferencesUtils.getSharePreStr(this, "AGENTTYPE");
		// The back-to-company row depends on AGENTTYPE being "1". The change-identity row below
		// depends instead on Tools.isAgent, so the two rows can be shown independently.
		if ("1".equals(agentType)) {
			backAgentLayout.setVisibility(View.VISIBLE);
			backAgentLayout.setOnClickListener(this);
		} else {
			backAgentLayout.setVisibility(View.GONE);
		}

		changeIdentityLayout = (RelativeLayout) findViewById(R.id.rl_change_identity);
		if (Tools.isAgent(this)) {
			changeIdentityLayout.setVisibility(View.VISIBLE);
			changeIdentityLayout.setOnClickListener(this);
		} else {
			changeIdentityLayout.setVisibility(View.GONE);
		}

	}

	private void initIntegralEntry() {
		String usertype = PreferencesUtils.getSharePreStr(this, "usertype");
		// This entry is hidden for usertype "100" and shown for every other value, including an
		// empty one.
		if ("100".equals(usertype)) {
			myIntegralLayout.setVisibility(View.GONE);
		} else {
			myIntegralLayout.setVisibility(View.VISIBLE);
			myIntegralLayout.setOnClickListener(this);
		}
	}

	// 身份审核状态
	private AsyEvent faceInfoCallback = new AsyEvent() {
		// Shows the loading title only if the dialog is not already up, so a repeated start does
		// not show it a second time.
		public void onStart() {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle("获取人脸信息中");
			}
		}

		@Override
		public void onSuccess(Object obj) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			// The cast assumes FaceOperator delivers a FaceInfoBean on success.
			FaceInfoBean faceInfo = (FaceInfoBean) obj;
			handleFaceInfo(faceInfo);
		}

		@Override
		public void onFailure(Object errorMsg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			Tools.toast(FourthOwnerActivity.this, errorMsg, "获取人脸信息失败", 1);
		}
	};

	// 返回公司身份回调
	private AgentView agentCallback = new AgentView() {
		// This callback is passed to AgentTool and AgentUtil alike, so one object receives the
		// network results, the parse results and the login results of the back-to-company chain.
		public void onStart(Object obj) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle("返回公司身份中");
			}
		}

		@Override
		public void onFailure(Object errorMsg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			Tools.toast(FourthOwnerActivity.this, errorMsg, "返回公司身份失败", 1);
		}

		@Override
		public void onNetError(Object msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			Tools.toast(FourthOwnerActivity.this, msg, "返回公司身份失败", 1);
		}

		@Override
		public void onSuccess(Object obj) {
			// Hands the raw response string back to AgentUtil with this same callback, so parsing
			// ends in parseSuccess or parseError below.
			new AgentUtil(FourthOwnerActivity.this, agentCallback).parseCheckAgentUserback((String) obj);
		}

		@Override
		public void parseSuccess(Object obj) {
			int agentID = -1;
			// If the parsed object is not an Integer, the exception is swallowed, agentID stays
			// -1, and login is still called with that value.
			try {
				agentID = (Integer) obj;
			} catch (Exception e) {
			}
			AgentTool agentTool = new AgentTool(FourthOwnerActivity.this, agentCallback);
			agentTool.login(agentID);
		}

		@Override
		public void parseError(Object obj) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			Tools.toast(FourthOwnerActivity.this, obj, "返回公司身份失败", 1);
		}
	};

	@SuppressLint("NewApi")
	public void initData() {
		String username = PreferencesUtils.getSharePreStr(this, "account_username");
		StudyRouster router = null;
		try {
			// Looks up the current user's roster record by the constant 5 and the stored username.
			// Any exception leaves router null, which leads to the preference-based branch below.
			router = DBManager.Instance(this).getRousterDb().queryByPtotypeandJid(5, username);
		} catch (Exception e) {
		}
		if (router != null) {
			byte[] headimage = router.getHeadImage();
			Bitmap bitmap;
			// Assigning inside the condition means decoding runs only for non-empty bytes, and a
			// null decode result falls through to loading by URL.
			if (null != headimage && headimage.length > 0 && null != (bitmap = Utils.Bytes2Bimap(headimage))) {
				// Converts 29 dp to pixels for the rounding radius, truncating the float. At
				// density 2.0 this gives 58 and at 3.0 gives 87.
				int inScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
				bitmap = ImageTools.bitmap2Round(bitmap, inScale);
				userPhoto.setImageBitmap(bitmap);
			} else {
				String sex = router.getSex();
				// Sex "Y" uses the loader whose placeholder is the boy head; every other value,
				// null included, uses the girl head loader.
				if ("Y".equals(sex)) {
					boyHeadLoader.showImage(router.getHeadUrl(), userPhoto);
				} else {
					girlHeadLoader.showImage(router.getHeadUrl(), userPhoto);
				}
			}
			// Copies the fresh roster data into the account table, leaving the stored password as
			// it is.
			DBManager.Instance(this).getAccountTable().updateAccountExceptPwd(router);
			TextView userName = (TextView) findViewById(R.id.user_name);
			userName.setText(router.getNickName());
			TextView userSignature = (TextView) findViewById(R.id.usersignature);
			userSignature.setText("账号:" + username + "\t" + PreferencesUtils.getSharePreStr(FourthOwnerActivity.this, "ORGNAME"));
		} else {
			TextView userName = (TextView) findViewById(R.id.user_name);
			userName.setText(PreferencesUtils.getSharePreStr(this, "USERNAME"));
			TextView userid = (TextView) findViewById(R.id.usersignature);
			userid.setText("账号:" + username + "\t" + PreferencesUtils.getSharePreStr(FourthOwnerActivity.this, "ORGNAME"));
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.userdata:
			// Queries the roster again instead of caching it from initData, so the detail screen
			// gets the record as it is at click time. If the record is missing, a toast is shown
			// and nothing opens.
			String username = PreferencesUtils.getSharePreStr(this, "account_username");
			StudyRouster router = null;
			try {
				router = DBManager.Instance(this).getRousterDb().queryByPtotypeandJid(5, username);
			} catch (Exception e) {
			}
			if (router == null) {
				PreferencesUtils.showMsg(this, getResources().getString(R.string.failed_to_load_my_info));
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, PersonalInfoActivity.class);
			intent.putExtra("router", router);
			startActivity(intent);
			break;
		case R.id.rl_change_account:
			Intent changeAccountIntent = new Intent();
			changeAccountIntent.setClass(this, ChangeAccountActivity.class);
			startActivity(changeAccountIntent);
			break;
		case R.id.rl_change_identity:
			// Ignores a second tap within 500 ms so that only one face-info request and dialog are
			// started.
			if (NoDoubleClickUtil.isFastDoubleClick(R.id.rl_change_identity, 500L)) {
				return;
			}
			// The result arrives asynchronously in faceInfoCallback, which closes the loading
			// dialog and passes the bean to handleFaceInfo.
			new FaceOperator(this, faceInfoCallback).getFaceInfo();
			break;
		case R.id.rl_back_agent:
			if (NoDoubleClickUtil.isFastDoubleClick(R.id.rl_back_agent)) {
				return;
			}
			// Starts the chain handled by agentCallback: the request result, then AgentUtil
			// parsing, then AgentTool login with the parsed id.
			new AgentTool(this, agentCallback).backAgent();
			break;
		case R.id.rl_my_relevance:
			Intent relevanceIntent = new Intent();
			relevanceIntent.setClass(this, RelevanceParentActivity.class);
			startActivity(relevanceIntent);
			break;
		case R.id.rl_my_face:
			Intent intentFace = new Intent();
			intentFace.setClass(this, FaceInfoActivity.class);
			startActivity(intentFace);
			break;
		case R.id.rl_my_integral:
			Intent intentInte = new Intent();
			intentInte.setClass(this, MyPointActivity.class);
			startActivity(intentInte);
			break;
		case R.id.rl_my_album:
			Intent intentAlbum = new Intent(this, ClazzAlbumActivity.class);
			startActivity(intentAlbum);
			break;
		case R.id.rl_my_favorite:
			Intent intent1 = new Intent();
			intent1.setClass(this, MyCollectionActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_my_recommend:
			Intent intent2 = new Intent();
			intent2.setClass(this, ShareToFriendsActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_my_help:
			Intent intent4 = new Intent();
			String questionUrl = PreferencesUtils.getSharePreStr(FourthOwnerActivity.this, "questionUrl");
			// The help page URL is the stored questionUrl prefix plus a fixed path, with the
			// account username appended as the question.usercode parameter.
			String url = questionUrl + "web/toShowWebQuestion.action?platform=2&question.usercode="
					+ PreferencesUtils.getSharePreStr(FourthOwnerActivity.this, "account_username");
			intent4.setClass(FourthOwnerActivity.this, WebviewActivity.class);
			intent4.putExtra("title", DateUtil.getString(this, R.string.help_feedback));
			intent4.putExtra("url", url);
			startActivity(intent4);
			break;
		case R.id.ll_my_setting:
			Intent intent3 = new Intent();
			intent3.setClass(this, FourthSettingActivity.class);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds any
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fourth_owner_activity);
		// Created before any click can fire a callback; the callbacks still null-check it.
		loadingDialog = new Loading(this, R.style.alertdialog_theme_outnoclose);
		Utils.initSystemBar(this, false);
		// Runs before updateBorderLine so that samePhoneAccounts is already filled when the border
		// decision is made.
		initAccountEntry();

		// 男女默认头像加载器
		this.boyHeadLoader = new ImageAsy(this, R.drawable.head_boy_circle, 29);
		this.girlHeadLoader = new ImageAsy(this, R.drawable.head_girl_circle, 29);

		this.userPhoto = (ImageView) findViewById(R.id.user_photo);
		// The boy placeholder stays in place until initData runs from onResume.
		userPhoto.setImageResource(R.drawable.head_boy_circle);
		this.userDataLayout = (RelativeLayout) findViewById(R.id.userdata);
		userDataLayout.setOnClickListener(this);
		this.myFaceLayout = (RelativeLayout) findViewById(R.id.rl_my_face);
		myFaceLayout.setOnClickListener(this);
		this.myIntegralLayout = (RelativeLayout) findViewById(R.id.rl_my_integral);
		// Called right after the lookup because initIntegralEntry uses myIntegralLayout.
		initIntegralEntry();
		this.myAlbumLayout = (RelativeLayout) findViewById(R.id.rl_my_album);
		initCircleEntry();
		recommendText = (TextView) findViewById(R.id.tv_my_recommend);
		recommendText.setText("推荐『" + PlatFormUtils.getPhoneClientStr() + "』给好友");
		this.myFavoriteLayout = (RelativeLayout) findViewById(R.id.rl_my_favorite);
		myFavoriteLayout.setOnClickListener(this);
		this.myRecommendLayout = (RelativeLayout) findViewById(R.id.rl_my_recommend);
		myRecommendLayout.setOnClickListener(this);
		this.myHelpLayout = (RelativeLayout) findViewById(R.id.rl_my_help);
		myHelpLayout.setOnClickListener(this);
		this.mySettingLayout = (LinearLayout) findViewById(R.id.ll_my_setting);
		mySettingLayout.setOnClickListener(this);
		initAgentEntries();
		initRelevanceEntry();
		// Runs last, once the account list and the preferences it checks have been read.
		updateBorderLine();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 切换账户
	 * 
	 * @param event
	 */
	public void onEventMainThread(IChangeAccountEvent event) {
		// Only a successful switch is handled; other statuses leave the screen unchanged.
		if (event.getStatus() == IChangeAccountEvent.mStatus.success) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.close(null);
			}
			// Closes the database before every entry is rebuilt from the new account's
			// preferences. initAccountEntry still comes before updateBorderLine, and initData
			// refreshes the header.
			DBManager.Instance(this).closeDatabase();
			initCircleEntry();
			initRelevanceEntry();
			initAgentEntries();
			initAccountEntry();
			updateBorderLine();
			initData();
			// Posts a tab change event to other subscribers after this screen has been rebuilt.
			EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.CHANGE, 0));
			recommendText.setText("推荐『" + PlatFormUtils.getPhoneClientStr() + "』给好友");
		}
	}

	/**
	 * 刷新个人数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(IRosterEvent event) {
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend) {
			initData();
		}
	}

	/**
	 * 分享事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(IShareEvent event) {
		if (event != null) {
			if (event.getStatus() == IShareEvent.ShareStatus.error) {
				Toast.makeText(this, "分享出错", Toast.LENGTH_SHORT).show();
			} else if (event.getStatus() == IShareEvent.ShareStatus.sucess) {
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			} else if (event.getStatus() == IShareEvent.ShareStatus.cancel) {
				Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 平台切换事件响应
	 * 
	 * @param event
	 */
	public void onEventMainThread(PlatformChangeEvent event) {
		if (event != null) {
			// Only the status named Ture updates the label; other statuses are ignored.
			if (event.getStatus() == PlatformChangeEvent.ChangeStatus.Ture) {
				recommendText.setText("推荐『" + PlatFormUtils.getPhoneClientStr() + "』给好友");
			}
		}
	}

	/**
	 * 返回键回到桌面,菜单键直接消费,其他按键交给父类处理.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the home screen in a new task instead of finishing this activity, and
		// returns true. Menu is consumed with no action. All other keys go to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Reloads the header on every resume, so it reflects changes made while other screens were
		// on top.
		initData();
	}
}
