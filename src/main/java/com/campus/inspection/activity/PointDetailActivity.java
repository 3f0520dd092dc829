/*
 * Shows one inspection point and its check items, and drives the flow of scanning a point's code,
 * unlocking the items, and saving or binding a record. getData requests the point by code, type
 * and inType; success fills the state view, a "mine"/"all" tab list and the helper, and fail shows
 * the error panel. Scan results (request codes 1 and 2) and new intents end in handleCode, which
 * compares the scanned code with the current one and then unlocks editing, reloads, or asks before
 * switching points. Every change to code, type or inType is copied into PointDetailHelp so that
 * both stay in step. ISubmitEvent messages on EventBus finish the screen, reload it or offer to
 * continue to the next point.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.PointDetailHelp;
import com.campus.inspection.SaveRecordHelp;
import com.campus.inspection.adapter.PointContentAdapter;
import com.campus.inspection.bean.PointContentBean;
import com.campus.inspection.bean.PointDetailBean;
import com.campus.inspection.view.PointStateView;
import com.campus.scan.ScanActivity;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailActivity extends ABaseActivity implements OnClickListener {
	/**
	 * Taken from the intent, and replaced by the loaded point's id before a binding is submitted.
	 */
	private String pointId = "";
	/**
	 * Kept as "" rather than null so the isEmpty and equals checks in handleCode and
	 * onActivityResult can rely on it.
	 */
	private String code = "";
	/**
	 * Defaults to 1. handleCode sets it to its first argument: 1 for a scan result, 2 for a new
	 * intent.
	 */
	private int type = 1;
	/**
	 * Defaults to 0 and becomes 1 once a scanned code matches or a binding succeeds. With
	 * handReport it decides whether editing opens without a scan.
	 */
	private int inType = 0;
	/**
	 * When 2, records are saved with type 2 and editing opens without a scan even while inType is
	 * 0.
	 */
	private int handReport = 1;
	/**
	 * The adapter and the helper were both given this list, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<PointContentBean> allContents = new ArrayList<PointContentBean>();
	/**
	 * The subset of allContents whose shouldusercode contains userCode. It is rebuilt on each
	 * successful load.
	 */
	private ArrayList<PointContentBean> myContents = new ArrayList<PointContentBean>();
	private LinearLayout locationLayout;
	private PointStateView pointStateView;
	private RelativeLayout errorLayout;
	private ListViewInScrollView contentListView;
	private PointContentAdapter contentAdapter;
	/**
	 * The item last tapped. onActivityResult and enableEditing write into it, so they assume a tap
	 * came first.
	 */
	private PointContentBean currentContent;
	private ScrollView detailScrollView;
	private RelativeLayout bottomLayout;
	private ImageView retryIcon;
	private TextView retryDescText;
	private Button retryButton;
	/**
	 * Reset on every load. It is set by setpower == 1 or by a failure with id "3", and passed to
	 * the top popup.
	 */
	private boolean hasSetPower = false;
	private TextView saveText;
	/**
	 * 0 when a scan was started to record the whole point, 1 when it came from the item sheet.
	 * When 1, a matching code only enables the tapped item.
	 */
	private int scanMode = 0;
	private OKGoEvent loadEvent;
	private PointContentAdapter.ClickActionListener clickActionListener;
	private TitleBar titleBar;
	private ImageView titleMoreIcon;
	private PointDetailHelp pointDetailHelper;
	private SaveRecordHelp saveRecordHelper;
	private PointDetailBean pointDetail;
	private LinearLayout contentEmptyView;
	/**
	 * Mirrors the type given to SaveRecordHelp so AddPicActivity gets the same value.
	 */
	private int saveType = 0;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Index 0 is the "mine" tab and index 1 the "all" tab, matching the positions tested in the
	 * tab listener.
	 */
	private final String[] tabTitles = {"我的","全部"};
	/**
	 * Set after the continue dialog starts a scan. It makes handleCode reload for the scanned code
	 * instead of unlocking the current point or asking first.
	 */
	private boolean continueScan = false;
	/**
	 * Matched as a substring against checkusercode and shouldusercode.
	 */
	private String userCode = "";

	public PointDetailActivity() {
		super();
		// Built once and reused by every getData call.
		loadEvent = generateEvent("加载中...", "获取详情失败", null);
		clickActionListener = new PointContentAdapter.ClickActionListener() {
			@Override
			public void dealClick(final PointContentBean content,
					final int clickType) {
				// The item is stored here and in the helper first, so the dialogs and screens
				// opened below act on the same item.
				currentContent = content;
				try {
					pointDetailHelper.setContent(currentContent);
					if (clickType == InspectionConstant.CONTENT_CLICK_STATE) {
						// A state tap opens the add-question screen only when the status is 1 and
						// no problem is linked yet. Otherwise it does nothing.
						if (currentContent.getCurrentstatus() == 1
								&& TextUtils.isEmpty(currentContent
										.getProblemid())) {
							startAddQuestion();
						}

					} else if (clickType == InspectionConstant.CONTENT_CLICK_OPERATE) {
						pointDetailHelper.showBottomDialog(content);
					} else if (clickType == InspectionConstant.CONTENT_CLICK_PROBLEM) {
						if (TextUtils.isEmpty(currentContent.getProblemid())) {
							startAddQuestion();
						} else {
							// An item that already has a problem id opens that problem for editing
							// instead of creating a new one.
							AddQuestionActivity.startEditActivity(PointDetailActivity.this,
									pointDetail.getPointid(),
									currentContent.getNormid(),
									currentContent.getProblemid(),
                                    currentContent.getNormname());
						}
					} else if (clickType == InspectionConstant.CONTENT_CLICK_LOCATION) {
						pointDetailHelper.intent2Map();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 获得intent传值
	 */
	private void readIntentExtras(Intent intent) {
	    // pointId is not normalized and can be null. code is turned into "" when missing.
	    pointId = intent.getStringExtra("pointid");

		code = intent.getStringExtra("code");
		if(TextUtils.isEmpty(code)){
			code = "";
		}
		type = intent.getIntExtra("type", 1);
		inType = intent.getIntExtra("intype", 0);
		handReport = intent.getIntExtra("handreport", 1);

		userCode = PreferencesUtils.getSharePreStr(this,"USER_CODE");
	}

	/**
	 * 页面跳转
	 */
	public static void startActivity(Context from, String pkey, String code,
			int type, int inType, int handReport) {
		// The extra keys must match the ones read in readIntentExtras and handleNewIntent.
		Intent target = new Intent(from, PointDetailActivity.class);
		target.putExtra("pointid", pkey);
		target.putExtra("code", code);
		target.putExtra("type", type);
		target.putExtra("intype", inType);
		target.putExtra("handreport", handReport);
		from.startActivity(target);
	}

	@Override
	public void fail(int failType, Object response) {
		// failType 0 is treated as a network error and shows a generic message with no action
		// button. Other types show the server's response through showEmptyState.
		titleMoreIcon.setVisibility(View.GONE);
		if (failType == 0) {
			retryDescText.setText("网络似乎有点问题");
			retryButton.setVisibility(View.GONE);
			findView(R.id.rl_empty).setVisibility(View.VISIBLE);
			return;
		}
		showEmptyState(response);
	}

	@Override
	public void getData() {
		// Content stays hidden and the error layout acts as a placeholder until success swaps
		// them.
		detailScrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		findView(R.id.rl_empty).setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// The scroll to the top is delayed 100 ms so it runs after the layout has been redrawn.
		detailScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				detailScrollView.smoothScrollTo(0, 0);
			}
		}, 100);
		// Cleared so a permission from the previous point does not carry over to the new response.
		hasSetPower = false;
		new InspectionOperator(this, loadEvent).getSafetyPoint(code, type, inType);
	}

	@Override
	public void initView() {
		// Must run before updateOnScreenState, which copies inType, code and type into the helper.
		readIntentExtras(getIntent());
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		titleBar = (TitleBar) findView(R.id.title_bar);
		initTitleBar();
		locationLayout = (LinearLayout) findView(R.id.ll_location);
		pointStateView = (PointStateView) findView(R.id.pointStateView);
		errorLayout = (RelativeLayout) findView(R.id.rl_error);
		detailScrollView = (ScrollView) findView(R.id.sv_detail);
		bottomLayout = (RelativeLayout) findView(R.id.rl_bottom);
		errorLayout.setVisibility(View.VISIBLE);
		findView(R.id.rl_empty).setVisibility(View.GONE);
		retryIcon = (ImageView) findView(R.id.iv_retry);
		retryIcon.setVisibility(View.GONE);
		retryDescText = (TextView) findView(R.id.tv_retry_des);
		retryButton = (Button) findView(R.id.btn_retry);
		retryButton.setText("设置对应");
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With inType 0 the button scans a card to bind (request 1 with from 4). A
				// resultCode of 2 then goes to the binding branch of onActivityResult.
				if (inType == 0) {
					Intent intent = new Intent(PointDetailActivity.this, ScanActivity.class);
					intent.putExtra("from", 4);
					startActivityForResult(intent, 1);
				} else {
					if (pointDetailHelper != null) {
						pointDetailHelper.showPlaceWindow();
					}
				}
			}
		});
		detailScrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		contentListView = (ListViewInScrollView) findView(R.id.lv_content);
		contentAdapter = new PointContentAdapter(
				this,R.layout.inspection_list_point_content_item,
				allContents);

		contentListView.setAdapter(contentAdapter);
		contentAdapter.setClickActionListener(clickActionListener);
		saveText = (TextView) findView(R.id.tv_save);
		saveText.setOnClickListener(this);
		// Called after the adapter exists, because the helper is given the adapter here.
		updateOnScreenState();
		tabStrip = (PagerSlidingTabStrip)findView(R.id.id_indicator);
		contentEmptyView = (LinearLayout)findView(R.id.ll_content_empty);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 serves two screens: the add-question result (resultCode 1, carries the problem
		// id) and the binding scan (resultCode 2, carries the code).
		if (requestCode == 1 && resultCode == 1) {
			String guid = data.getStringExtra("id");
			currentContent.setProblemid(guid);
			contentAdapter.notifyDataSetChanged();
		} else if (requestCode == 2 && resultCode == 2) {
			String stringExtra = data.getStringExtra("code");
			// A scan started for recording is always handled as type 1.
			handleCode(1, stringExtra);
		} else if (requestCode == 1 && resultCode == 2) {
			String bindingCode = data.getStringExtra("code");
			if(pointDetail != null) {
			    pointId = pointDetail.getPointid();
			}
			// Scanning the code already bound to this point only shows a notice and submits
			// nothing.
			if (bindingCode.equals(code)) {
				new AlertDialog(this).builder().setCancelable(false)
						.setMsg("该巡检牌已绑定当前巡检点，无需重复绑定")
						.setPositiveButton("确定", null)
						.show();
				return;
			} else {
				// 提交数据
				submitSafetyPoint(false, bindingCode, pointId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_save:
				onSaveClick();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Wrapped so a failing cleanup cannot skip the EventBus unregister below.
			pointDetailHelper.removeMessage();
			pointDetailHelper.destroyLocation();
		}catch(Exception e){
			e.printStackTrace();
		}

		EventBus.getDefault().unregister(this);
		try {
			// saveRecordHelper exists only after a save has been prepared, and the catch covers
			// the case where none was.
			saveRecordHelper.removeMsg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventMainThread(ISubmitEvent event) {
		// Both the content string and the type must match. success/1 closes the screen, refresh/2
		// reloads, dialog/3 offers the next point.
		if ("success".equals(event.getContent()) && event.getType() == 1) {
			finish();
		}else if("refresh".equals(event.getContent()) && event.getType() == 2){
			getData();
		}else if("dialog".equals(event.getContent()) && event.getType() == 3){
			showContinueDialog();
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		// While a helper exists, the back key and the title back arrow both go through
		// helper.finish(type).
		if (i == KeyEvent.KEYCODE_BACK && pointDetailHelper != null) {
			pointDetailHelper.finish(type);
			return true;
		} else {
			return super.onKeyDown(i, keyEvent);
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		try {
			handleNewIntent(newIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int setLayoutId() {
		return R.layout.inspection_activity_pointdetail;
	}

	/**
	 * Expects a BaseData response. Id "3" shows the bind button and sets hasSetPower, and any
	 * other id hides it. A failed cast falls back to the generic message.
	 */
	private void showEmptyState(Object o) {
	    findView(R.id.rl_empty).setVisibility(View.VISIBLE);
		if (o == null) {
			retryDescText.setText("数据加载时出了些问题");
			retryButton.setVisibility(View.GONE);
			return;
		}
		try {
			BaseData baseData = (BaseData) o;
			retryDescText.setText(baseData.getText());
			if ("3".equals(baseData.getId())) {
				hasSetPower = true;
				retryButton.setVisibility(View.VISIBLE);
			} else {
				retryButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retryDescText.setText("数据加载时出了些问题");
			retryButton.setVisibility(View.GONE);
			findView(R.id.rl_empty).setVisibility(View.VISIBLE);
		}
	}

	private void updateOnScreenState() {
		LinearLayout layout = (LinearLayout)findView(R.id.root);
		// A new helper is built on the shared allContents list and adapter, so later refills of
		// that list are visible to it.
		pointDetailHelper = new PointDetailHelp(this);
		pointDetailHelper.setView(layout);
		pointDetailHelper.setDataAndAdapter(allContents,contentAdapter);
		pointDetailHelper.setStartListener(sheetClickListener);
		pointDetailHelper.setIntype(inType);
		pointDetailHelper.setCode(code);
		pointDetailHelper.setType(type);
	}

	/**
	 * Example with current code "A" and continueScan false: a scan of "B" opens the refresh
	 * dialog, and a scan of "A" with scanMode 0 turns on the switches and sets the save label. A
	 * scan into an empty code adopts the scanned code and loads it.
	 */
	private void handleCode(int type, String code1) {
		if (code1.equals(code)) {
			// A code arriving by new intent always counts as a whole-point scan.
			if(type==2){
				scanMode = 0;
			}
			if (scanMode == 0) {
				if(continueScan){
					inType = 1;
					this.type = type;
					if (pointDetailHelper != null) {
						pointDetailHelper.setIntype(inType);
						pointDetailHelper.setType(this.type);
					}
					// During a continued scan, a matching code reloads the point and clears the
					// flag. The early return skips the unlock steps below.
					getData();
					continueScan = false;
					return;
				}else{
					if(pointDetailHelper!=null){
						pointDetailHelper.changeSwitch();
					}
					// mustphoto 2 labels the button "save", which onSaveClick routes through
					// AddPicActivity. Other values label it "submit".
					if(pointDetail.getMustphoto()==2){
						saveText.setText("保存");
					}else{
						saveText.setText("提交");
					}
					if (locationLayout.getVisibility() == View.GONE && pointDetailHelper!=null) {
						pointDetailHelper.startLocation();
					}
				}
			} else {
				enableEditing();
			}
			// Any matching scan marks the point as scanned, so later save taps unlock editing
			// without scanning again.
			inType = 1;
			this.type = type;
			if (pointDetailHelper != null) {
				pointDetailHelper.setIntype(inType);
				pointDetailHelper.setType(this.type);
			}
		} else {
			if (TextUtils.isEmpty(this.code)) {
				this.code = code1;
				inType = 1;
				this.type = type;
				if (pointDetailHelper != null) {
					pointDetailHelper.setIntype(inType);
					pointDetailHelper.setCode(this.code);
					pointDetailHelper.setType(this.type);
				}
				getData();
			}else{
				if(continueScan){
					this.type = type;
					inType = 1;
					this.code = code1;
					if(pointDetailHelper!=null){
						pointDetailHelper.setIntype(inType);
						pointDetailHelper.setCode(this.code);
						pointDetailHelper.setType(this.type);
					}
					getData();
				}else{
					showRefreshDialog(this.type, code1);
				}
			}
		}
	}

	/**
	 * showRefresh
	 */
	private void showRefreshDialog(final int type,final String code1){
		new AlertDialog(this).builder()
				.setMsg("扫描巡检点与当前巡检点不一致，是否刷新?")
				.setCancelable(false).setNegativeButton("取消", null)
				.setPositiveButton("刷新", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keeps the type captured when the dialog was built. handleCode passes the
						// current type, not the scan's.
						PointDetailActivity.this.type = type;
						inType = 1;
						PointDetailActivity.this.code = code1;
						if (pointDetailHelper != null) {
							pointDetailHelper.setIntype(inType);
							pointDetailHelper.setCode(PointDetailActivity.this.code);
							pointDetailHelper.setType(PointDetailActivity.this.type);
						}
						getData();
					}
				})
				.show();
	}

	private void handleNewIntent(Intent newIntent) {
		String newCode = newIntent.getStringExtra("code");
		// Every field is overwritten before the code is checked. A null code finishes the screen,
		// and an empty code changes state without running handleCode.
		pointId = newIntent.getStringExtra("pointid");
		type = newIntent.getIntExtra("type", 1);
		inType = newIntent.getIntExtra("intype", 0);
		handReport = newIntent.getIntExtra("handreport", 1);
		if (newCode == null) {
			finish();
			return;
		}
		if (newCode.length() > 0) {
			handleCode(2, newCode);
		}
	}

	private void initTitleBar () {
		titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
		titleBar.setTitle("巡检点详情");
		titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pointDetailHelper!=null){
					pointDetailHelper.finish(type);
				}else{
					finish();
				}
			}
		});
		titleMoreIcon=(ImageView)titleBar.addAction(new TitleBar.ImageAction(R.drawable.btn_title_more) {
			@Override
			public void performAction(View view) {
				if(pointDetailHelper!=null){
					// The popup gets hasSetPower so it can offer the permission-dependent actions.
					pointDetailHelper.showTopPop(hasSetPower,titleMoreIcon);
				}
			}
		});
		titleMoreIcon.setContentDescription("更多");
	}

	@Override
	public void success(Object response) {
		pointDetail = (PointDetailBean) response;
		// setpower only ever sets the flag here, and getData is what clears it.
		if(pointDetail.getSetpower()==1){
			hasSetPower = true;
		}
		pointStateView.setData(pointDetail);
		allContents.clear();
		allContents.addAll(pointDetail.getNormlist());
		sortAndSplitContents();
		int selected;
		// The "mine" tab opens first when checkusercode contains userCode. Otherwise the "all" tab
		// opens first.
		if(pointDetail.getCheckusercode().contains(userCode)){
			selected=0;
		}else {
			selected=1;
		}
		tabStrip.setTabs(tabTitles,selected, new PagerSlidingTabStrip.onTabClickListener() {
			@Override
			public void onTabClick(int position) {
				//我的
				if(position==0 && ListUtils.isEmpty(myContents)){
					contentListView.setVisibility(View.GONE);
					contentEmptyView.setVisibility(View.VISIBLE);
				}else if(position==1 && ListUtils.isEmpty(allContents)){
					contentListView.setVisibility(View.GONE);
					contentEmptyView.setVisibility(View.VISIBLE);
				}else{
					contentEmptyView.setVisibility(View.GONE);
					contentListView.setVisibility(View.VISIBLE);
				}

				if(position==0){
					contentAdapter.setData(myContents);
				}else{
					contentAdapter.setData(allContents);
				}
				contentAdapter.notifyDataSetChanged();
			}
		});
		errorLayout.setVisibility(View.GONE);
		detailScrollView.setVisibility(View.VISIBLE);
		// The helper is given the new point only after the lists are refilled.
		pointDetailHelper.initBottomView();
		pointDetailHelper.setPoint(pointDetail);
		pointDetailHelper.deepCopy();
		titleMoreIcon.setVisibility(View.VISIBLE);
	}

	private void sortAndSplitContents() {
		myContents.clear();
		//先按类型排序
		Collections.sort(allContents, new Comparator<PointContentBean>() {
			@Override
			public int compare(PointContentBean first, PointContentBean second) {
				return first.getCompletestatus()-second.getCompletestatus();
			}
		});

		for (PointContentBean temp:allContents) {
			// The current status is reset to the last checked status, dropping any unsaved change.
			if(temp.getCurrentstatus()!=temp.getLastcheckstatus()){
				temp.setCurrentstatus(temp.getLastcheckstatus());
			}
			// The last question id is restored only when the status is 1 and problemid is exactly
			// "".
			if(temp.getCurrentstatus()==1 && "".equals(temp.getProblemid())){
				temp.setProblemid(temp.getLastquestionid());
			}
			// Each item's mine flag is set again on every load, and matching items are collected
			// into myContents in sorted order.
			if(temp.getShouldusercode().contains(userCode)){
				temp.setMine(true);
				myContents.add(temp);
			}else{
				temp.setMine(false);
			}
		}
	}

	/**
	 * 跳转到添加问题
	 */
	private void startAddQuestion() {
		Intent intent = new Intent(PointDetailActivity.this,
				AddQuestionActivity.class);
		intent.putExtra("from", 0);
		intent.putExtra("pointid", pointDetail.getPointid());
		intent.putExtra("normid", currentContent.getNormid());
        intent.putExtra("normname", currentContent.getNormname());
		// Request code 1. A resultCode of 1 returns the new problem id, which is written into
		// currentContent.
		startActivityForResult(intent, 1);
	}

	private void prepareSaveRecord() {
		// A new helper is made for each save and given the current location and point.
		saveRecordHelper = new SaveRecordHelp(PointDetailActivity.this);
		if(pointDetailHelper!=null){
			saveRecordHelper.setLocation(pointDetailHelper.getLocation());
		}
		saveRecordHelper.setPoint(pointDetail);
		// handReport 2 selects save type 2. Any other value selects 0.
		if (handReport == 2) {
			saveRecordHelper.setType(2);
			saveType = 2;
		} else {
			saveRecordHelper.setType(0);
			saveType = 0;
		}
	}

	private void onSaveClick() {
		// The button label doubles as the mode. Only the "submit" or "save" labels save, and any
		// other label unlocks editing or starts a scan.
		if ("提交".equals(saveText.getText().toString())
				|| "保存".equals(saveText.getText().toString())) {
			prepareSaveRecord();
			String json = saveRecordHelper.initParam(pointDetail.getNormlist());
			// An empty JSON from initParam stops the save.
			if(!TextUtils.isEmpty(json)) {
				// mustphoto 2 sends the JSON on to the photo screen. Otherwise the record is saved
				// directly with no picture.
				if (pointDetail.getMustphoto() == 2) {
					AddPicActivity.startActivity(this, json, saveType);
				} else {
					saveRecordHelper.saveRecords(json, null, "");
				}
			}
		} else {
			// Example: inType 0 and handReport 1 starts a scan with continueScan cleared, so the
			// scanned code unlocks the point through handleCode.
			if (inType == 1 || (inType == 0 && handReport == 2)) {
				if(pointDetailHelper!=null){
					pointDetailHelper.changeSwitch();
				}
				if(pointDetail.getMustphoto()==2){
					saveText.setText("保存");
				}else{
					saveText.setText("提交");
				}
				if (locationLayout.getVisibility() == View.GONE && pointDetailHelper!=null) {
					pointDetailHelper.startLocation();
				}
			} else {
				continueScan = false;
				startScanForRecord();
			}
		}
	}

	private void startScanForRecord() {
		// scanMode 0 makes a matching scan unlock the whole point.
		scanMode = 0;
		Intent intent = new Intent(PointDetailActivity.this, ScanActivity.class);
		intent.putExtra("from", 2);
		startActivityForResult(intent, 2);
	}

	private void submitSafetyPoint(final boolean isForce, final String temp, final String pkey) {
		// The first attempt sends 1. After the user confirms an errtype 1 warning, the call
		// repeats with 2.
		int force = isForce ? 2 : 1;
		new InspectionOperator(this, new OKGoEvent() {
			@Override
			public void onFailure(Object response) {
				showFailView(1, response, "设置对应失败", null);
			}

			@Override
			public void onNetError(Object response) {
				showFailView(0, response, "请检查您的网络", null);
			}

			@Override
			public void onStart(Object response) {
				showLoadingDialog("保存中...");
			}

			@Override
			public void onSuccess(Object response) {
				try {
					closeLoadingDialog();
					String resp = (String) response;
					JSONObject jb = new JSONObject(resp);
					// Any ret value other than false counts as success.
					boolean success = !jb.get("ret").equals(false);
					if (!success) {
						String msg = jb.getString("msg");
						int errtype = jb.getInt("errtype");
						// errtype 1 asks for confirmation and resubmits with force. Any other
						// errtype goes to onFailure with the message.
						if (errtype == 1) {
							new AlertDialog(PointDetailActivity.this).builder()
									.setCancelable(false).setMsg(msg)
									.setNegativeButton("取消", null)
									.setPositiveButton("确定", new OnClickListener() {
										@Override
										public void onClick(View v) {
											submitSafetyPoint(true, temp, pkey);
										}
									})
									.show();
						} else {
							onFailure(msg);
						}
					} else {
						// A successful binding adopts the new code with inType 1 and type 1. The
						// refresh event then reloads the point through onEventMainThread.
						inType = 1;
						type = 1;
						code = temp;
						if (pointDetailHelper != null) {
							pointDetailHelper.setIntype(inType);
							pointDetailHelper.setCode(code);
							pointDetailHelper.setType(type);
						}
						EventBus.getDefault().post(new ISubmitEvent("refresh", 2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).setSafetyPoint(temp, type, force, pkey, inType, 1, "", 0.0, 0.0);
	}

	/**
	 * 提交成功后，弹框继续检查下一个巡检点
	 */
	private void showContinueDialog(){
		new AlertDialog(this).builder()
				.setCancelable(false)
				.setMsg("提交成功，是否继续检查下一个巡检点？")
				.setPositiveButton("继续", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both buttons post refresh and reload the current point. "Continue" also
						// starts a record scan.
						EventBus.getDefault().post(new ISubmitEvent("refresh", 2));
						if(pointDetailHelper!=null){
							pointDetailHelper.deepCopy();
						}
						startScanForRecord();
						// Set after the scanner is launched, but it is read only when the result
						// comes back to handleCode.
						continueScan = true;
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View view) {
						EventBus.getDefault().post(new ISubmitEvent("refresh", 2));
					}
				})
				.show();
	}

	private void scanOrEnableEditing() {
		// If editing is already allowed, only the tapped item is enabled. Otherwise a scan with
		// scanMode 1 enables it once the scan matches.
		if (inType == 1 || (inType == 0 && handReport == 2)) {
			enableEditing();
		} else {
			scanMode = 1;
			Intent intent = new Intent(PointDetailActivity.this, ScanActivity.class);
			intent.putExtra("from", 2);
			startActivityForResult(intent, 2);
		}
	}

	private void enableEditing() {
		// Shows the tapped item's switch and clears its problem id, then sets the label and shows
		// the bottom bar.
		currentContent.setShowSwitch(true);
		currentContent.setProblemid("");
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		if(pointDetail.getMustphoto()==2){
			saveText.setText("保存");
		}else{
			saveText.setText("提交");
		}
		findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
		// Location starts only while the location row is hidden.
		if (locationLayout.getVisibility() == View.GONE && pointDetailHelper!=null) {
			pointDetailHelper.startLocation();
		}
	}

	private OnSheetItemClickListener sheetClickListener = new OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			// Every sheet entry does the same thing, whatever its index.
			scanOrEnableEditing();
		}
	};
}
