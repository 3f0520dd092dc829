/*
 * Lets the user pick how to share a single file received from another app or passed in by this
 * app, and forwards it to the notice-sending screen. onCreate first checks for a stored login and
 * otherwise sends the user to log in; it then calls initViews, which builds a ShareFile from the
 * "shareFile" extra or from a VIEW/SEND Uri, fills the header and the one-entry mode list, and
 * records the outcome in shareStatus. The size check runs only when shareStatus is 0, in both
 * onCreate and onNewIntent. An EventBus subscription, registered in onCreate and released in
 * onDestroy, closes the screen once a notice has been shared.
 */
package com.campus.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.IShareEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.notify.adjust.SendNotifyActivity;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectModeActivity extends BaseActivity {

	/**
	 * Upper bound in bytes: 20 * 1024 * 1024 = 20,971,520. A file of 20,971,521 bytes or more
	 * triggers the blocking dialog.
	 */
	private final long maxFileSize = 20 * 1024 * 1024l;
	private TitleBar titleBar;
	private ListView modeList;
	private TextView fileSizeView;
	private TextView fileNameView;
	private ShareFile shareFile;
	private List<ShareMode> shareModes = new ArrayList<>();
	private String userType = "";
	/**
	 * Set to -1 by initViews when no usable file was found, 0 when the views were filled; callers
	 * test it before touching shareFile, which stays null in the -1 cases.
	 */
	private int shareStatus = 0;

	private void initViews() {
		findView(R.id.tv_bigdivider).setVisibility(View.GONE);
		titleBar = (TitleBar) findView(R.id.title_bar);
		titleBar.setLeftText("取消");
		titleBar.setLeftTextColor(getResources().getColor(R.color.color_blue));
		titleBar.setTitle(PlatFormUtils.getPhoneClientStr());
		titleBar.setLeftClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		fileSizeView = (TextView) findView(R.id.tv_filesize);
		fileNameView = (TextView) findView(R.id.tv_filename);
		modeList = (ListView) findView(R.id.lv_mode);
		// An in-app caller can pass a ready ShareFile; only when it is absent is the intent's Uri
		// resolved below.
		shareFile = (ShareFile) getIntent().getSerializableExtra("shareFile");
		if (shareFile == null) {
			Uri uri = null;
			// VIEW carries the Uri in getData, SEND carries it in EXTRA_STREAM; any other action
			// leaves uri null and ends in the unsupported-type dialog.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				uri = getIntent().getData();
			} else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
				uri = (Uri) getIntent()
						.getParcelableExtra(Intent.EXTRA_STREAM);
			}
			if (uri != null) {
				String shareFilePath = FileUtil.getFilePathByUri(this, uri);
				// A Uri that FileUtil cannot map to a path is treated as an error, and the dialog
				// closes the activity when confirmed.
				if (TextUtils.isEmpty(shareFilePath)) {
					showMessageDialog("找不到文件路径");
					shareStatus = -1;
					return;
				}
				String fileName = FileUtil.getFileName(shareFilePath);
				// Size is stored as a display string, so the byte check later re-reads File.length
				// from the path instead.
				String fileSize = FileUtil.FormetFileSize(new File(
						shareFilePath).length());
				shareFile = new ShareFile();
				shareFile.setPath(shareFilePath);
				shareFile.setName(fileName);
				shareFile.setSize(fileSize);
			} else {
				showMessageDialog("不支持非文件类型的分享");
				shareStatus = -1;
				return;
			}
		}
		fileNameView.setText(shareFile.getName());
		fileSizeView.setText(shareFile.getSize());
		modeList.setAdapter(createModeAdapter());
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only type 0 rows do anything when tapped; rows of any other type are ignored.
				if (shareModes.get(position).getType() == 0) {// 发送到通知
					// User types "70" and "80" are refused with a toast and the screen stays open;
					// userType is read at tap time, so the value loaded in onCreate after
					// initViews is the one used.
					if ("70".equals(userType) || "80".equals(userType)) {
						Toast.makeText(SelectModeActivity.this, "你没有发布通知权限", 0)
								.show();
						return;
					}
					Intent intent = new Intent(SelectModeActivity.this,
							SendNotifyActivity.class);
					// The receiver gets from = 3 plus the ShareFile, and this screen finishes so
					// Back does not return to it.
					intent.putExtra("from", 3);
					intent.putExtra("shareFile", shareFile);
					startActivity(intent);
					finish();
				}
			}
		});
		// Reached only after the views were filled, which is what lets the size checks safely
		// dereference shareFile.
		shareStatus = 0;
	}

	private void showMessageDialog(String tipMessage) {
		// The dialog cannot be cancelled and its only button finishes the activity, so every
		// message shown here ends the share flow.
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setMsg(tipMessage).setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}).show();
	}

	private CommonAdapter createModeAdapter() {
		// Cleared first because initViews runs again on each onNewIntent; without it the single
		// notice row would be appended again every time.
		shareModes.clear();
		ShareMode shareMode = new ShareMode(0, "通过通知公告发送",
				R.drawable.main_ic_notice);
		shareModes.add(shareMode);
		return new CommonAdapter(this, R.layout.share_list_mode_item,
				shareModes) {

			protected void bindMode(ViewHolder helper, ShareMode t, int position) {
				ImageView imageView = (ImageView) helper.getView(R.id.iv_mode);
				// A resource id of 0 or below falls back to the default image.
				if (t.getImgRes() > 0) {
					imageView.setImageResource(t.getImgRes());
				} else {
					imageView.setImageResource(R.drawable.campus_default);
				}
				helper.setText(R.id.tv_name, t.getName());
			}

			@Override
			protected void convert(ViewHolder helper, Object item, int position) {
				bindMode(helper, (ShareMode) item, position);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_activity_selectmode);
		EventBus.getDefault().register(this);
		String user = PreferencesUtils.getSharePreStr(this, "account_password");
		// An empty stored "account_password" means no login: LoginActivity is opened with FROM = 2
		// and this screen finishes without building any views.
		if (TextUtils.isEmpty(user)) {// 如果为空去登录
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("FROM", 2);
			startActivity(intent);
			finish();
		} else {
			initViews();
			userType = PreferencesUtils.getSharePreStr(this, "usertype");
			// Skipped when initViews failed, since shareFile is then null and a dialog is already
			// showing.
			if (shareStatus == 0) {
				if (new File(shareFile.getPath()).length() > maxFileSize) {
					showMessageDialog("文件大小不得超过20M");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus does not keep a reference to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread by EventBus for each posted IShareEvent; only the
	 * sharenotifysucess status closes the screen.
	 */
	public void onEventMainThread(IShareEvent event) {
		if (event != null) {
			if (event.getStatus() == IShareEvent.ShareStatus.sharenotifysucess) {
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initViews reads getIntent(), so the new intent must replace the old one before it runs.
		setIntent(intent);
		initViews();
		if (shareStatus == 0) {
			if (new File(shareFile.getPath()).length() > maxFileSize) {
				showMessageDialog("文件大小不得超过20M");
			}
		}
	}
}
