/*
 * Shows a paged feed of circle posts for the signed-in account, backed by a local database table
 * and refreshed from the server. Cached rows are shown first. Then loadCircles asks ClazzCircle
 * for newer or older pages, and circleListEvent writes each page into the table, moves the id
 * window held in newestRecordId and oldestRecordId, and re-reads that window into circleList,
 * which the adapter shares. Callbacks post codes to uiHandler, which switches load-more on or off
 * and ends pull-to-refresh. EventBus events from other screens patch or reload the list, switch
 * accounts or report video downloads, and a connectivity receiver resyncs the shown posts when the
 * network comes back.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.clazzcircle.CircleAdapter;
import com.campus.clazzcircle.ClazzAlbumActivity;
import com.campus.clazzcircle.FriendModel;
import com.campus.clazzcircle.IssueActivity;
import com.campus.clazzcircle.VideoRecoderActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

	private RTPullListView refreshView;
	private XListView friendsList;
	private List<FriendModel> circleList = new ArrayList<FriendModel>();
	private CircleAdapter circleAdapter;

	/**
	 * Sent as the list type with every ClazzCircle request this screen makes.
	 */
	private String listType = "class";
	/**
	 * Highest record id of the shown window and the anchor for pull-to-refresh; 0 means no server
	 * page has arrived yet, which the first-load branch in onSuccess tests.
	 */
	private int newestRecordId = 0;
	/**
	 * Lower bound of the shown window and the anchor for load-more; it is first set from the
	 * cached read in initViews.
	 */
	private int oldestRecordId = 0;
	/**
	 * Records asked for per page; a page shorter than this is taken as the end of older records.
	 */
	private int pageSize = 10;
	/**
	 * Starts true, so the first connectivity broadcast triggers no resync; only a change from
	 * disconnected back to connected does.
	 */
	private boolean networkAvailable = true;
	private NetworkChangeReceiver networkReceiver;

	private Loading loading;
	private Dialog popupDialog;
	private StudyRouster myRouster;
	/**
	 * Edge length in pixels for post thumbnails, passed with every request.
	 */
	private int imageSize;
	private ImageView scanButton;
	private String username;
	private ImageView headPhoto;
	
	/**
	 * Wires the views, shows cached posts at once, then requests the newest page and loads the
	 * user's own head photo.
	 */
	@SuppressLint("InflateParams")
	private void initViews() {

		scanButton = (ImageView) findViewById(R.id.iv_scan);
		scanButton.setVisibility(View.VISIBLE);
		scanButton.setBackgroundResource(R.drawable.cir_shotbtn_p);
		scanButton.setOnClickListener(this);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		// Pulling down starts a "new" load anchored at newestRecordId through refreshListener.
		refreshView.setRefreshListener(refreshListener);
		friendsList = (XListView) findViewById(R.id.friends_list);

		// The header row holds the head photo and is added before setAdapter.
		View headView = LayoutInflater.from(DiscoverActivity.this).inflate(R.layout.list_friendcircle_head, null);
		friendsList.addHeaderView(headView);
		
		headPhoto = (ImageView) headView.findViewById(R.id.iv_head_photo);
		headPhoto.setOnClickListener(this);

		// Only load-more is handled here, anchored at oldestRecordId; pull-down refresh comes from
		// refreshView instead.
		friendsList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				loadCircles("old", "" + oldestRecordId);
			}

		});
		circleAdapter = new CircleAdapter(this);
		friendsList.setAdapter(circleAdapter);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three thumbnails per row after 92dp of margins; on a 1080px screen where dip2px gives
        // 276px, each is (1080 - 276) / 3 = 268px.
        imageSize = (dm.widthPixels - Utils.dip2px(this, 92))/3;
		circleAdapter.setListViewWidth(dm.widthPixels);
		// The adapter keeps this same list, so later clear and addAll calls followed by
		// notifyDataSetChanged redraw without calling setList again.
		circleAdapter.setList(circleList);
		
		// This local list hides the XListView field of the same name; the return value of
		// queryFriendMsgs becomes the lower bound that the next load-more starts from.
		List<FriendModel> friendsList = new ArrayList<FriendModel>();
		String sharePre = PreferencesUtils.getSharePreStr(DiscoverActivity.this, "account_username");
		username = sharePre;
		oldestRecordId = DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
		.queryFriendMsgs(friendsList, 0, pageSize, -1, sharePre);
		if(friendsList != null && friendsList.size() > 0) {
			circleList.addAll(0, friendsList);
			circleAdapter.notifyDataSetChanged();
		}
		
		// An empty record id asks for the newest page; because newestRecordId is still 0,
		// onSuccess takes its first-load branch.
		loadCircles("new", "");
		
		int rounderCorner= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,39,getResources().getDisplayMetrics());//圆角
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(rounderCorner)).build();
		
		String jid = PreferencesUtils.getSharePreStr(this,"account_username").trim();
		// Looks up the account's own roster entry by its trimmed username; a null result only
		// shows a message and leaves the default head image.
		myRouster =  DBManager.Instance(this).getRousterDb().queryByPtotypeandJid(5, jid);
	   
		if (myRouster == null) {
			PreferencesUtils.showMsg(this,getResources().getString(R.string.failed_to_load_my_info));
		} else {
			if (myRouster.getHeadUrl()!=null&&!"".equals(myRouster.getHeadUrl())) {
				ImageLoader.getInstance().displayImage(myRouster.getHeadUrl(), headPhoto,options);
			}
		}
	}
	
	/**
	 * Builds a new ClazzCircle for each call; lookFlag is "new" or "old", and results arrive in
	 * circleListEvent.
	 */
	private void loadCircles(String lookFlag,String recordID) {
		new ClazzCircle(DiscoverActivity.this, circleListEvent,
				(MyApplication) getApplication()).loadCircleList(lookFlag,recordID,""+pageSize, listType,imageSize);
	}

	private AsyEvent circleListEvent = new AsyEvent() {
		
		@Override
		public void onSuccess(Object map) {
			friendsList.stopLoadMore();
			Map<String, Object> dataMap = (Map<String, Object>) map;
			String flushType = dataMap.get("flushType").toString();
			ArrayList<FriendModel> friendArrayList = (ArrayList<FriendModel>) dataMap.get("friendsList");
			// Ids fall back to 0 when they are not numeric, and the branches below treat 0 as "no
			// id".
			int maxRecordId = StringUtils.convert2Int(dataMap.get("maxRecordId").toString(), 0);
			int minRecordId = StringUtils.convert2Int(dataMap.get("minRecordId").toString(), 0);
			
			// Rows are merged into the table first, and the list is then rebuilt from the table
			// over the id window, so the screen shows what the database holds between the two ids,
			// not the raw page.
			if(friendArrayList != null && friendArrayList.size() > 0) {
				DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
				.updateFriendsInfo(friendArrayList,username);
				if("new".equals(flushType)) {
					if(maxRecordId != 0) {
						// First server page: a short page turns load-more off (3) and a full page
						// turns it on (31). oldestRecordId only moves down, so older cached rows
						// stay in the window. If the cache gave 40 and the page's minimum is 45,
						// it stays 40; if the minimum is 30, it becomes 30.
						if(newestRecordId == 0) {
							if(friendArrayList.size()<pageSize) {
								uiHandler.sendEmptyMessage(3);
							} else {
								uiHandler.sendEmptyMessage(31);
							}
							
							if(oldestRecordId == 0) {
								oldestRecordId = minRecordId;
							} else if(oldestRecordId > minRecordId) {
								oldestRecordId = minRecordId;
							}
						}
						// Later refreshes only raise the upper bound of the window.
						newestRecordId = maxRecordId;
					}
				} else if("old".equals(flushType)) {
					// An older page moves the lower bound to its minimum id; a short page, for
					// example 6 of 10, turns load-more off.
					if(minRecordId != 0) {
						oldestRecordId = minRecordId;
						if(friendArrayList.size()<pageSize) {
							uiHandler.sendEmptyMessage(3);
						}
					}
				}
				
				circleList.clear();
				DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
				.queryFriendMsgs2Show(circleList, newestRecordId, oldestRecordId,-1,username);
				// Message 1 redraws the rebuilt list and ends the refresh.
				uiHandler.sendEmptyMessage(1);
			} else {
				if ("new".equals(flushType)) {
					// An empty newest page before any server data, with less than one page cached,
					// turns load-more off and shows a toast; otherwise the refresh just ends (code
					// 0 reaches default).
					if (newestRecordId == 0 && circleList.size() < pageSize) {
						uiHandler.sendEmptyMessage(3);
						Toast.makeText(DiscoverActivity.this, "\u6ca1\u6709\u76f8\u5173\u4fe1\u606f\uff01",Toast.LENGTH_SHORT).show();
					} else {
						uiHandler.sendEmptyMessage(0);
					}
				} else if ("old".equals(flushType)) {
					// An empty older page means nothing further back, so load-more is turned off.
					Toast.makeText(DiscoverActivity.this, "\u65e0\u66f4\u591a\u4fe1\u606f\uff01",Toast.LENGTH_SHORT).show();
					uiHandler.sendEmptyMessage(3);
				}
			}
		}
		
		@Override
		public void onFailure(Object map) {
			friendsList.stopLoadMore();
			Map<String, Object> dataMap = (HashMap<String, Object>) map;
			if ("500".equals(dataMap.get("firstFailure"))
					&& circleList.size() < pageSize) {
				uiHandler.sendEmptyMessage(3);
			}
			
			if("old".equals(dataMap.get("flushType"))) {
				List<FriendModel> friendsList = new ArrayList<FriendModel>();
				oldestRecordId = DBManager
						.Instance(DiscoverActivity.this).getFriendCircleTable()
						.queryFriendMsgs(friendsList, oldestRecordId,
								pageSize, -1,username);
				if (friendsList.size() > 0) {
					circleList.addAll(friendsList);
			    	uiHandler.sendEmptyMessage(1);
			    	if(friendsList.size() < pageSize) {
			    		uiHandler.sendEmptyMessage(3);
					}
				} else {
					uiHandler.sendEmptyMessage(3);
				}
			} else {
				uiHandler.sendEmptyMessage(0);
			}
		}
		
		@Override
		public void onStart() {
			// Code 21 has no action in uiHandler.
			uiHandler.sendEmptyMessage(21);
		}
	};
	
	// 1: 刷新列表, 3: 没有更多, 21: 请求中, 31: 可加载更多, 其它: 结束刷新
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 1 redraws and then falls through to default to end the refresh. Case 3 also
			// ends it. Case 31 only turns load-more on, and the message 1 sent afterwards in
			// onSuccess ends the refresh.
			switch (msg.what) {
			case 21:
				break;
			case 31:
				friendsList.setPullLoadEnable(true);
				break;
			case 3:
				friendsList.setPullLoadEnable(false);
				refreshView.finishRefresh();
				break;
			case 1:
				circleAdapter.notifyDataSetChanged();
				
			default:
				refreshView.finishRefresh();
				break;
			}
		};
	};
	
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		

		@Override
		public void onRefresh(RTPullListView refreshView) {
			// Asks for posts newer than the highest id shown.
			loadCircles("new", "" + newestRecordId);
		}
		
	};
	
	
	@Override
	public void onClick(View v) {
		// One listener serves the scan button, the header photo and the publish dialog's buttons.
		// Each dialog button dismisses the dialog before acting.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_scan:
			showPopupDialog();
			break;
		case R.id.iv_head_photo:
			Intent headInt = new Intent(DiscoverActivity.this,ClazzAlbumActivity.class);
			startActivity(headInt);
			break;
		case R.id.btn_cancle:
			if(popupDialog!=null){
				popupDialog.dismiss();
			}
			break;
		case R.id.btn_text:
			if(popupDialog!=null){
				popupDialog.dismiss();
			}
			Intent textIntent = new Intent(DiscoverActivity.this, IssueActivity.class);
			textIntent.putExtra("resource_type", "1");
			// Request code 1 is a publish screen; onActivityResult reloads the feed when it
			// returns result code 1.
			startActivityForResult(textIntent, 1);
			break;
		case R.id.btn_photo:
			if(popupDialog!=null){
				popupDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.setClass(DiscoverActivity.this, CameraActivity.class);
			intent.putExtra("ID", "clazzcircle");
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_album:
			if(popupDialog!=null){
				popupDialog.dismiss();
			}
			Intent albumIntent = new Intent(DiscoverActivity.this,NotifyPicsAdd.class);
			// Opened without a result; the chosen pictures come back through the IPitcureSelEvent
			// handler.
			albumIntent.putExtra("count", 9);
			albumIntent.putExtra("album", 1);
			albumIntent.putExtra("type", 1);
			startActivity(albumIntent);
			break;
		case R.id.btn_video:
			if(popupDialog!=null){
				popupDialog.dismiss();
			}
			//社区录视频
			startActivityForResult(new Intent(DiscoverActivity.this, VideoRecoderActivity.class), 200);
		
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The captured photo is compressed by Tools and sent to IssueActivity as a one-image list
		// with resource_type "2", the same as the album route.
		if(requestCode==100 && resultCode==RESULT_OK){
			String folder = data.getStringExtra("path");
			String  filePath = Tools.saveCompressBitmp(DiscoverActivity.this, folder);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(filePath);
			Intent intent = new Intent(DiscoverActivity.this,IssueActivity.class);
			intent.putExtra("resource_type", "2");
			intent.putStringArrayListExtra("imagPaths", paths);
			startActivityForResult(intent, 1);
		} else if(requestCode==1 && resultCode==1) {
			// After a publish, the list scrolls to the top and fetches posts newer than
			// newestRecordId.
			friendsList.setSelection(0);
			loadCircles("new", "" + newestRecordId);
		} else if (requestCode == 200 && resultCode == 200) {//视频录制
			String videoPath = data.getStringExtra("videoPath");//视频地址
			String videoLong = data.getStringExtra("videoLong");//视频时长
			String videoImgUrl = data.getStringExtra("videoImgUrl");//视频缩略图地址
			Intent viedoissue = new Intent(DiscoverActivity.this, IssueActivity.class);
			viedoissue.putExtra("resource_type", "5");//视频类型
			viedoissue.putExtra("videoPath", videoPath);
			viedoissue.putExtra("videoLong", videoLong);
			viedoissue.putExtra("videoImgUrl", videoImgUrl);
			startActivityForResult(viedoissue, 1);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discover);
		
		Utils.initSystemBar(this, false);

		// Registered here and unregistered in onDestroy, so the onEventMainThread handlers run for
		// the whole life of the activity.
		EventBus.getDefault().register(this);
		
		initViews();
		// Created here but only registered for broadcasts in onResume.
		networkReceiver = new NetworkChangeReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
    
	/**
	 * Download notices drive the loading dialog. updateSuccess rebuilds circleList from the table
	 * over the current id window.
	 */
	public void onEventMainThread(FriendCircleNotice ev) {
		if (FriendCircleNotice.eFriendCircleStatus.downStart.equals(ev
				.getmType())) {
			if (loading == null) {
				loading = new Loading(this, R.style.dialog);
				loading.setCanceledOnTouchOutside(true);
			}
			// The loading dialog is created once and reused. The success and failure branches
			// below find loading still null if downStart did not arrive first.
			loading.showTitle("\u89c6\u9891\u4e0b\u8f7d\u4e2d\u2026\u2026");
		} else if (FriendCircleNotice.eFriendCircleStatus.downSuccess.equals(ev
				.getmType())) {
			if (loading != null) {
				loading.close(null);
			}
		} else if (FriendCircleNotice.eFriendCircleStatus.downFailure.equals(ev
				.getmType())) {
			if (loading != null) {
				loading.close("\u89c6\u9891\u4e0b\u8f7d\u5931\u8d25,\u5c06\u5728\u7ebf\u64ad\u653e");
			}
		} else if (FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet
				.equals(ev.getmType())) {
			if (loading != null) {
				loading.close("\u7f51\u7edc\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
			}
		} else if (FriendCircleNotice.eFriendCircleStatus.updateSuccess
				.equals(ev.getmType())) {
			// Other changes to the circle list are picked up by re-reading the same id window from
			// the database in place of the rows shown.
			circleList.clear();
			DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
					.queryFriendMsgs2Show(circleList, newestRecordId, oldestRecordId,-1,username);
			circleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * On a successful account change, closes the database, reads the new username, empties the
	 * list and turns load-more off, then repeats initViews' cached read, newest-page request and
	 * head photo load. Any exception is swallowed, leaving the list as far as those steps got.
	 */
	public void onEventMainThread(IChangeAccountEvent mEvent) {
		IChangeAccountEvent.mStatus status = mEvent.getStatus();
		if (status == IChangeAccountEvent.mStatus.success) {
			try {
				DBManager.Instance(DiscoverActivity.this).closeDatabase();
				List<FriendModel> cachedList = new ArrayList<FriendModel>();
				username = PreferencesUtils.getSharePreStr(DiscoverActivity.this, "account_username");
				circleList.clear();
				circleAdapter.notifyDataSetChanged();
				friendsList.setPullLoadEnable(false);
				// newestRecordId is reset here, so the first-load branch in onSuccess runs again
				// for the new account.
				newestRecordId = 0;
				oldestRecordId = DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
						.queryFriendMsgs(cachedList, 0, pageSize, -1, username);
				if(cachedList != null && cachedList.size() > 0) {
					circleList.addAll(0, cachedList);
					circleAdapter.notifyDataSetChanged();
				}
				loadCircles("new", "");
				int rounderCorner= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,39,getResources().getDisplayMetrics());//圆角
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.showImageOnLoading(R.drawable.head_boy_circle)
						.showImageForEmptyUri(R.drawable.head_boy_circle)
						.showImageOnFail(R.drawable.head_boy_circle)
						.cacheInMemory(true).cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(rounderCorner)).build();
				String jid = PreferencesUtils.getSharePreStr(this,"account_username").trim();
				myRouster =  DBManager.Instance(this).getRousterDb().queryByPtotypeandJid(5, jid);
			   
				if (myRouster == null) {
					PreferencesUtils.showMsg(this,getResources().getString(R.string.failed_to_load_my_info));
				} else {
					if (myRouster.getHeadUrl()!=null&&!"".equals(myRouster.getHeadUrl())) {
						ImageLoader.getInstance().displayImage(myRouster.getHeadUrl(), headPhoto,options);
					}
				}
			} catch(Exception e) {
				
			}
		}

	}
	
	/**
	 * 获取图片的回调事件
	 */
	public void onEventMainThread(IPitcureSelEvent get_all_pics) {
		// Only events with flag 1 and type 1 are handled. The path is split on ";", so
		// "a.jpg;b.jpg" gives two paths. A null or empty path still opens IssueActivity with an
		// empty list.
		if (get_all_pics != null && (get_all_pics.getmFlagShot() == 1)) {
			int type = get_all_pics.getType();
			if (type == 1) {
				ArrayList<String> paths = new ArrayList<String>();
				if (get_all_pics.getPath() != null&& get_all_pics.getPath().length() > 0) {
					String[] split = get_all_pics.getPath().split(";");
					for (int i = 0; i < split.length; i++) {
						paths.add(split[i]);
					}
				}
				Intent intent = new Intent(DiscoverActivity.this,IssueActivity.class);
				intent.putExtra("resource_type", "2");
				intent.putStringArrayListExtra("imagPaths", paths);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	/**
	 * 操作事件类型，通过EventBus传递数据
	 */
	public void onEventMainThread(OperateEventType type) {
		// On success, list delete and praise only show a toast, a detail delete removes the row
		// whose circle id matches, and a detail return replaces that row with the returned model.
		// The adapter is notified in every success case; a failure shows mFailureMsg.
		if (type.mFlagSuccess) {
			if (OperateEventType.OperateType.circle_list_del.equals(type.mOperateType)) {
				Toast.makeText(DiscoverActivity.this, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
			} else if (OperateEventType.OperateType.circle_list_praise.equals(type.mOperateType)) {
				Toast.makeText(DiscoverActivity.this, "\u5df2\u8d5e",Toast.LENGTH_SHORT).show();
			} else if (OperateEventType.OperateType.circle_info_del.equals(type.mOperateType)) {
				String circleId = ((FriendModel) type.mObject).getCircleId();
				// A post the list does not hold removes no row.
				int targetPosition = -1;
				for(int i=0; i<circleList.size(); i++) {
					if(circleId.equals(circleList.get(i).getCircleId())) {
						targetPosition = i;
						break;
					}
				}
				if (targetPosition >= 0) {
					circleList.remove(targetPosition);
				}
			} else if (OperateEventType.OperateType.circle_info_back.equals(type.mOperateType)) {
				FriendModel fm = (FriendModel) type.mObject;
				// A post the list does not hold (one further back, opened from the album) changes
				// no row.
				int targetPosition = -1;
				for(int i=0; i<circleList.size(); i++) {
					if(fm.getCircleId().equals(circleList.get(i).getCircleId())) {
						targetPosition = i;
						break;
					}
				}
				if (targetPosition >= 0) {
					circleList.set(targetPosition, fm);
				}
			}
			circleAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(DiscoverActivity.this, type.mFailureMsg, Toast.LENGTH_SHORT).show();
		}
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		PreferencesUtils.putSharePre(DiscoverActivity.this,
				PreferencesUtils.getSharePreStr(DiscoverActivity.this,
						"account_username").trim()
						+ "lastTime2GetMsg",
				System.currentTimeMillis() + "");
	}

	/**
	 * On a reconnect after a loss, with posts shown, finds the highest numeric circle id among
	 * them and asks for an "old" page anchored there, sized to the number shown. For example, 12
	 * posts topped by id 88 give anchor "88" and size "12". The local max hides the field of the
	 * same name, which stays unchanged.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				if (!networkAvailable && circleList != null && circleList.size() > 0) {
					try {
						int newestRecordId = 0;
						for(FriendModel item : circleList) {
							newestRecordId = StringUtils.convert2Int(item.getCircleId(), 0) > newestRecordId
							? StringUtils.convert2Int(item.getCircleId(), 0):newestRecordId;
						}
						// Results go to synchrodataEvent, which only updates the table and leaves
						// circleList as it is.
						new ClazzCircle(DiscoverActivity.this, synchrodataEvent, 
								(MyApplication) getApplication()).loadCircleList("old", ""+newestRecordId, ""+circleList.size(), listType,imageSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				networkAvailable = true;
			} else {
				networkAvailable = false;
			}
		}
	}
	
	
	/**
	 * Keeps showPopupDialog from stacking dialogs; the dismiss listener sets it back to false.
	 */
	private boolean dialogShowing = false;
	
	
	/**
	 * 弹出发布方式选择对话框
	 */

	private void showPopupDialog() {
		// The dialog is rebuilt on each open, anchored to the bottom, 50px up and 120px narrower
		// than the screen.
		if (!dialogShowing) {
			popupDialog = new Dialog(this, R.style.alertdialog_theme);
			View convertView = View.inflate(this,
					R.layout.friend_bottom_popupwindow, null);
			Button text = (Button) convertView.findViewById(R.id.btn_text);
			Button photo = (Button) convertView.findViewById(R.id.btn_photo);
			Button album = (Button) convertView.findViewById(R.id.btn_album);
			Button video = (Button) convertView.findViewById(R.id.btn_video);
			Button cancle = (Button) convertView.findViewById(R.id.btn_cancle);

			text.setOnClickListener(this);
			photo.setOnClickListener(this);
			album.setOnClickListener(this);
			video.setOnClickListener(this);
			cancle.setOnClickListener(this);

			popupDialog.setContentView(convertView);
			Window dialogWindow = popupDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = 50;
			lp.width = DeviceUtils.getScreenWidth(this) - 120;
			dialogWindow.setAttributes(lp);

			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogShowing = false;
						}
					});

			popupDialog.show();
			dialogShowing = true;
		}

	}
	
	/**
	 * Writes the rows from a resync into the table for the current username. Start and failure do
	 * nothing, and the shown list is not touched.
	 */
	public AsyEvent synchrodataEvent = new AsyEvent() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object map) {
			Map<String, Object> dataMap = (Map<String, Object>) map;
			ArrayList<FriendModel> friendArrayList = (ArrayList<FriendModel>) dataMap
					.get("friendsList");

			if (friendArrayList != null && friendArrayList.size() > 0) {

				DBManager.Instance(DiscoverActivity.this).getFriendCircleTable()
						.asynUpdateFriendsInfo(friendArrayList,username);
			}

		}

		@Override
		public void onFailure(Object map) {

		}

	};
}
