/*
 * Shows which recipients of a notice have confirmed it and which have not, as two collapsible
 * avatar grids. onCreate reads the account, token and message id, then initViews binds the views,
 * builds one adapter per grid over the parallel lists below and sends the request. The server
 * reply goes to parseJson, which refills the lists, refreshes the adapters and sizes each grid
 * through setListViewHeightBasedOnChildren. Tapping a member opens their contact card unless it is
 * the current user, and tapping a section header shows or hides that section's grid.
 */
package com.mx.garrano.notify.adjust;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.adapter.MyGridViewAdapter;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知确认详情页
 */
public class ConfirmMemberActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout topLayout1;
	private RelativeLayout topLayout2;
	private ImageView unconfirmArrow;
	private ImageView confirmArrow;
	private TextView unconfirmTitle;
	private TextView confirmTitle;
	private TextView noUnconfirmHint;
	private TextView noConfirmHint;
	private MyGridView unconfirmGrid;
	private MyGridView confirmGrid;
	private int screenWidth;
	private int screenHeight;
	private MyGridViewAdapter unconfirmAdapter;
	private MyGridViewAdapter confirmAdapter;
	private DisplayImageOptions imageOptions;
	/**
	 * The three unconfirm lists, and likewise the three confirm lists, are parallel: index i in
	 * the URL, name and code lists describes the same member. The adapters are built with these
	 * list instances, and parseJson clears and refills them in place rather than replacing them.
	 */
	private List<String> unconfirmHeadUrls = new ArrayList<String>();
	private List<String> unconfirmNames = new ArrayList<String>();
	private List<String> unconfirmCodes = new ArrayList<String>();
	private List<String> confirmHeadUrls = new ArrayList<String>();
	private List<String> confirmNames = new ArrayList<String>();
	private List<String> confirmCodes = new ArrayList<String>();
	/**
	 * Filled in onCreate before initViews runs. myAccount is compared with member codes so the
	 * current user's own avatar opens nothing, and token and messageId are the request arguments.
	 */
	private String myAccount = "";
	private String token = "";
	private String messageId = "";

	
	private void initViews() {
		topLayout1 = (RelativeLayout) findViewById(R.id.layout_top1);
		topLayout2 = (RelativeLayout) findViewById(R.id.layout_top2);
		unconfirmArrow = (ImageView) findViewById(R.id.iv_unconfirm);
		confirmArrow = (ImageView) findViewById(R.id.iv_confirm);
		unconfirmTitle = (TextView) findViewById(R.id.tv_unconfirm);
		confirmTitle = (TextView) findViewById(R.id.tv_confirm);
		noUnconfirmHint = (TextView) findViewById(R.id.tv_nounconfirm);
		noConfirmHint = (TextView) findViewById(R.id.tv_noconfirm);
		unconfirmGrid = (MyGridView) findViewById(R.id.gv_unconfirm);
		confirmGrid = (MyGridView) findViewById(R.id.gv_confirm);
		screenWidth = DeviceUtils.getScreenWidth(ConfirmMemberActivity.this);
		screenHeight = DeviceUtils.getScreenHeight(ConfirmMemberActivity.this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.layout_top1).setOnClickListener(this);
		findViewById(R.id.layout_top2).setOnClickListener(this);
		imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
		showImageOnLoading(R.drawable.head_boy_circle).
		showImageForEmptyUri(R.drawable.head_boy_circle).
		showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true).
		cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
		.build();
		// Item width is the screen width minus 60dp, split across 5 columns. For example, a 1080px
		// screen at density 3 gives 60dp = 180px, so (1080 - 180) / 5 = 180px per item.
		unconfirmAdapter = new MyGridViewAdapter(this, unconfirmHeadUrls, unconfirmNames, (screenWidth-PreferencesUtils.dip2px(ConfirmMemberActivity.this, 60))/5, 2, imageOptions);
		unconfirmGrid.setAdapter(unconfirmAdapter);
		// A transparent selector removes the highlight drawn on pressed grid items.
		unconfirmGrid.setSelector(new ColorDrawable(0));
		confirmAdapter = new MyGridViewAdapter(this, confirmHeadUrls, confirmNames, (screenWidth-PreferencesUtils.dip2px(ConfirmMemberActivity.this, 60))/5, 2, imageOptions);
		confirmGrid.setAdapter(confirmAdapter);
		confirmGrid.setSelector(new ColorDrawable(0));
		// The grids start out empty. They are filled only when the response reaches parseJson.
		requestMembers();
		unconfirmGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//未确认的成员可以点击查看
				if (!unconfirmCodes.get(position).equals(myAccount)) {
				     // Looks the member up in the local contact table by code. When there is no
				     // match, a bare StudyRouster holding only the code as jid is sent, together
				     // with the extra type = 2.
				     StudyRouster mbr = DBManager.Instance(ConfirmMemberActivity.this).getRousterDb().queryByJid("", unconfirmCodes.get(position));
				     Intent intent = new Intent();
				     if (mbr == null) {
						mbr = new StudyRouster();
						mbr.setJid(unconfirmCodes.get(position));
						intent.putExtra("type", 2);
					 }
					intent.setClass(ConfirmMemberActivity.this, RousterCardActivity.class);
					intent.putExtra("rouster", mbr);
					startActivity(intent);
				}
			}
		});
		confirmGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//已确认的成员可以点击查看
				    if (!confirmCodes.get(position).equals(myAccount)) {
				     // Same lookup as in the unconfirmed grid, using the confirmed members' codes.
				     StudyRouster mbr = DBManager.Instance(ConfirmMemberActivity.this).getRousterDb().queryByJid("", confirmCodes.get(position));
				     Intent intent = new Intent();
				     if (mbr == null) {
						mbr = new StudyRouster();
						mbr.setJid(confirmCodes.get(position));
						intent.putExtra("type", 2);
					 }
					intent.setClass(ConfirmMemberActivity.this, RousterCardActivity.class);
					intent.putExtra("rouster", mbr);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 获取接收人员列表
	 */
	private void requestMembers() {
		// Any exception thrown while starting the request is caught and dropped, so the page keeps
		// its initial empty layout.
		try {
			((MyApplication)getApplication()).getNetInterFace().
			getNoticeSureUser(messageId, token, new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onResult(String result) {
					// The raw response string is handed on unchanged. parseJson treats an empty
					// string as a network error.
					parseJson(result);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.layout_top1:
			// A header toggles its grid only when the section has members, so an empty section
			// keeps showing its hint. The arrow shows arrow_down while the grid is expanded and
			// arrow while it is collapsed.
			if (unconfirmHeadUrls.size() > 0 && unconfirmGrid.getVisibility() == View.VISIBLE) {
				unconfirmGrid.setVisibility(View.GONE);
				unconfirmArrow.setImageResource(R.drawable.arrow);
			} else if (unconfirmHeadUrls.size() > 0 && unconfirmGrid.getVisibility() == View.GONE) {
				unconfirmGrid.setVisibility(View.VISIBLE);
				unconfirmArrow.setImageResource(R.drawable.arrow_down);
			}
			break;
		case R.id.layout_top2:
			// Same toggle as the unconfirmed header, applied to the confirmed grid.
			if (confirmHeadUrls.size() > 0 && confirmGrid.getVisibility() == View.VISIBLE) {
				confirmGrid.setVisibility(View.GONE);
				confirmArrow.setImageResource(R.drawable.arrow);
			} else if (confirmHeadUrls.size() > 0 && confirmGrid.getVisibility() == View.GONE) {
				confirmGrid.setVisibility(View.VISIBLE);
				confirmArrow.setImageResource(R.drawable.arrow_down);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_confirm_member);
		TextView tvTitle = (TextView) this.findViewById(R.id.content_info);
		tvTitle.setText("通知确认详情");
		myAccount = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
				"account_username");
		token = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
				"TOKEN");
		// The id of the notice whose recipients are listed, passed by the starting Intent.
		messageId = getIntent().getStringExtra("messageid");
		initViews();
	}
	
	/**
	 * 数据解析
	 * @param result
	 */
	protected void parseJson(String result) {
		try {
			// An empty body shows the network-error toast. A null body would throw here and be
			// swallowed by the catch at the end.
			if (result.length() <= 0) {
				Toast.makeText(ConfirmMemberActivity.this, DateUtil.getString(this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(result);
				// The error branch runs only when "ret" is the JSON boolean false, because a
				// Boolean false equals the boxed false. A string "false" would not match.
				if (obj.get("ret").equals(false)) {// 错误代码
					Toast.makeText(ConfirmMemberActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					// All six lists are cleared before refilling, so a second response replaces
					// the members instead of appending duplicates.
					unconfirmHeadUrls.clear();
					unconfirmNames.clear();
					unconfirmCodes.clear();
					confirmHeadUrls.clear();
					confirmNames.clear();
					confirmCodes.clear();
					JSONArray jsonarry = obj.getJSONArray("userList");
					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject json = jsonarry.getJSONObject(i);
						// A type of 1 means confirmed. Any other result from isInt puts the member
						// in the unconfirmed section.
						if (PreferencesUtils.isInt(json, "type") == 1) {
							confirmHeadUrls.add(json.getString("headphoto"));
							confirmNames.add(json.getString("name"));
							confirmCodes.add(json.getString("code"));
						} else {
							unconfirmHeadUrls.add(json.getString("headphoto"));
							unconfirmNames.add(json.getString("name"));
							unconfirmCodes.add(json.getString("code"));
						}
					}
					// The title shows the count, so 7 unconfirmed members give 未确认人员(7). The
					// height is recalculated after the lists change, because the grid's height is
					// set by hand.
					if (unconfirmHeadUrls.size() > 0) {
						unconfirmAdapter.notifyDataSetChanged();
						unconfirmGrid.setVisibility(View.VISIBLE);
						noUnconfirmHint.setVisibility(View.GONE);
						unconfirmTitle.setText("未确认人员(" + unconfirmHeadUrls.size() + ")");
						setListViewHeightBasedOnChildren(0, unconfirmGrid);
					} else {
						unconfirmGrid.setVisibility(View.GONE);
						noUnconfirmHint.setVisibility(View.VISIBLE);
						unconfirmTitle.setText("未确认人员(0)");
					}
					
					// Mirrors the unconfirmed branch for the confirmed section, using index 1 for
					// the height calculation.
					if (confirmHeadUrls.size() > 0) {
						confirmAdapter.notifyDataSetChanged();
						confirmGrid.setVisibility(View.VISIBLE);
						noConfirmHint.setVisibility(View.GONE);
						confirmTitle.setText("确认人员(" + confirmHeadUrls.size() + ")");
						setListViewHeightBasedOnChildren(1, confirmGrid);
					} else {
						confirmGrid.setVisibility(View.GONE);
						noConfirmHint.setVisibility(View.VISIBLE);
						confirmTitle.setText("确认人员(0)");
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Sets a fixed height on the grid so that every row is shown. Index 0 selects the unconfirmed
	 * data and any other value selects the confirmed data. Rows are ceil(n / 5). For example, 12
	 * members give 12 % 5 = 2, so 3 rows, and a height of 3 * itemHeigh plus dip2px(40).
	 */
	public void setListViewHeightBasedOnChildren(int index, GridView gridView) {
		// Returns without changes if the adapter for the chosen section has not been built yet.
		if ((index == 0 && unconfirmAdapter == null) || (index == 1 && confirmAdapter == null)) {
			return;
		}
		int totalHeight = 0;
		int column = 5;
		List<String> headurls = new ArrayList<String>();
		if (index == 0) {
			headurls = unconfirmHeadUrls;
		} else {
			headurls = confirmHeadUrls;
		}
		int count = 0;
		if (headurls.size() % column == 0) {
			count = headurls.size() / column;
		} else {
			count = headurls.size() / column + 1;
		}
		// Equivalent to rows times MyGridViewAdapter.itemHeigh.
		for (int i = 0; i < count; i++) {
			totalHeight += MyGridViewAdapter.itemHeigh;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Adds 10dp per row plus one more 10dp, converted to pixels, as vertical spacing.
		params.height = totalHeight + PreferencesUtils.dip2px(this, (count+1) * 10);
		gridView.setLayoutParams(params);
	}
	
}
