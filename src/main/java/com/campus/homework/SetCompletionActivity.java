/*
 * Builds the screen where a teacher marks students for one homework category (excellent, unsigned
 * or not submitted), attaches up to three photos per student, sets a 0–5 score and a share flag,
 * and saves it all to the server. onCreate reads the account from preferences and the homework
 * settings from the launching Intent. initViews then either opens the member picker straight away
 * or loads the current list from the server. Rows live in rousterList, which SetAdapter shares by
 * reference, and each StudyRouster's signature holds its photo URLs joined by ";". Picked photos
 * arrive as an IPitcureSelEvent, are uploaded on a worker thread, and the list is redrawn through
 * the Handler; saving posts an IHomeworkEvent and closes the screen.
 */
package com.campus.homework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.IHomeworkEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置 优秀作业、未签字作业或未交作业的人员
 */
public class SetCompletionActivity extends BaseActivity implements View.OnClickListener {
	private ListView list;
	private SetAdapter adapter;
	private String title = "";
	/**
	 * Read from preferences in onCreate and sent with both the list request and the save request.
	 */
	private String userCode = "";
	private String token = "";
	private TextView memberTitle;
	private TextView photoTitle;
	/**
	 * Sent to the server as mWorkType + 1, so 0, 1 and 2 become type ids 1, 2 and 3.
	 */
	private int mWorkType = 0; // 0.优秀作业 1.未签字 2.未交作业
	/**
	 * 列表中的人数
	 */
	private int count = 0;
	private int roleType = 1; // 角色类型，1 时可编辑
	private Dialog optionDialog;
	/**
	 * Row whose add-photo button or thumbnail was tapped last; null until then, and read when
	 * photos come back from the pager (request 2) or through IPitcureSelEvent.
	 */
	private StudyRouster currentRouster = null;
	/**
	 * Created in onCreate after initViews; lets the upload thread ask the main thread to refresh
	 * the list or show an upload-failure toast.
	 */
	private Handler handler;
	private RelativeLayout addLayout;
	/**
	 * Counts taps on the share text; an even count means sharing is on, so the first tap turns it
	 * off.
	 */
	private int shareClick = 0;
	/**
	 * Index (0–4) of the highest lit flower, or -1 when none is lit; updateRewardStars uses it to
	 * make a second tap on the same flower clear the score.
	 */
	private int rewardFlag = -1;
	private ImageView[] ivreward = new ImageView[5];
	private ImageView ivshareclass;

	/**
	 * Becomes sharetype 1 when true and 0 when false in submitSettings.
	 */
	private boolean shareFlag = true;

	/**
	 * Same list instance the adapter draws from, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
	private List<StudyRouster> selectedList = new ArrayList<StudyRouster>();

	private TextView shareClass;
	private Button save;

	/**
	 * Scratch photo count, written by getView, the add-photo click and the upload thread; it
	 * reflects whichever row was examined last.
	 */
	private int count1 = 0;// 点击后获得照片数
	/**
	 * 0 means no score; 1–5 is set by the flower buttons or by the value loaded from the server,
	 * and the same value is sent for every student.
	 */
	private int score = 0;
	/**
	 * Taken from the Intent and echoed back in IHomeworkEvent so the receiver knows which item
	 * changed.
	 */
	private int position = 0;
	/**
	 * Photo string being built by the upload thread: the row's existing URLs plus newly uploaded
	 * ones.
	 */
	private String totalimgpath = "";
	private String sendto = "";
	/**
	 * Homework id from the "homeworkId" extra; passed to the member picker and sent with every
	 * request.
	 */
	private String messageID = "";

	/**
	 * Relies on onCreate having read mWorkType, roleType, count and messageID first, because the
	 * titles, the editing controls and the choice between picker and server load all depend on
	 * them.
	 */
	private void initViews() {
		// Paired with the unregister in onDestroy; IPitcureSelEvent reaches onEventMainThread only
		// while registered.
		EventBus.getDefault().register(this);
		list = (ListView) findViewById(R.id.set_list);
		adapter = new SetAdapter(this,rousterList);
		list.setAdapter(adapter);

		memberTitle = (TextView) findViewById(R.id.set_top1);

		photoTitle = (TextView) findViewById(R.id.set_top2);

		// The heading shows the row count, e.g. "优秀作业人员列表(4)"; type 0 labels the score as a reward
		// and types 1 and 2 as a penalty.
		if(mWorkType == 0){
			memberTitle.setText("优秀作业人员列表("+ count +")");
			photoTitle.setText("优秀作业照片");
			((TextView)findViewById(R.id.reward_des)).setText("奖励：");
		}else if(mWorkType == 1){
			memberTitle.setText("未签字作业人员列表("+ count +")");
			photoTitle.setText("未签字作业照片");
			((TextView)findViewById(R.id.reward_des)).setText("惩罚：");
		}else if(mWorkType == 2){
			memberTitle.setText("未交作业人员列表("+ count +")");
			photoTitle.setText("未交作业照片");
			((TextView)findViewById(R.id.reward_des)).setText("惩罚：");
		}
		// Only role type 1 gets the add button, long-click delete, the score flowers, the share
		// toggle and the save button; for other roles these views are never looked up.
		if(roleType == 1){
			addLayout = (RelativeLayout) findViewById(R.id.campus_add);
			addLayout.setOnClickListener(this);
			addLayout.setVisibility(View.VISIBLE);
			list.setOnItemLongClickListener(itemLongListener);
			findViewById(R.id.set_bottom).setVisibility(View.VISIBLE);
			ivreward[0] = (ImageView) findViewById(R.id.iv_reward1);
			ivreward[1] = (ImageView) findViewById(R.id.iv_reward2);
			ivreward[2] = (ImageView) findViewById(R.id.iv_reward3);
			ivreward[3] = (ImageView) findViewById(R.id.iv_reward4);
			ivreward[4] = (ImageView) findViewById(R.id.iv_reward5);
			for (ImageView iv : ivreward) {
				iv.setOnClickListener(this);
			}

			ivshareclass = (ImageView) findViewById(R.id.iv_shareclass);
			ivshareclass.setOnClickListener(this);

			shareClass = (TextView) findViewById(R.id.tv_share);
			shareClass.setOnClickListener(this);

			save = (Button) findViewById(R.id.btn_save);
			save.setOnClickListener(this);
		}
		// An editor with no students yet goes straight to the member picker (request 9); if that
		// picker returns 100 while the list is still empty, onActivityResult closes this screen.
		// With a non-empty count the list is fetched instead, and a viewer with count 0 gets an
		// empty list.
		if (roleType == 1 && count == 0) {
			Intent intent = new Intent();
			intent.setClass(SetCompletionActivity.this,
					SetMemberAddActivity.class);
			intent.putExtra("homeworkid", messageID);
			startActivityForResult(intent, 9);
		} else if(count != 0){
			if(roleType == 0 ){
				findViewById(R.id.set_bottom).setVisibility(View.GONE);
			}
			loadMembers();
		}
	}

	private void initHeader(String _title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.content_info);
		textView.setText(_title);
	}

	/**
	 * Role type 1 opens the pager for a result (request 2) with type 1, and the pager's remaining
	 * paths replace currentRouster's photos; other roles open it view-only.
	 */
	private void openImagePager(ArrayList<String> _imgList, int _position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < _imgList.size(); i++) {

			String imgName = _imgList.get(i);
			// Drops a trailing "_120" from each name, so "a/b_120" becomes "a/b" before it is
			// shown in the pager.
			if (imgName.endsWith("_120")) {
				imgName = imgName.substring(0, imgName.length() - 4);

			}
			list.add(imgName);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", _position);
		bundle.putStringArrayList("imgs", list);
		if (roleType == 1) {
			bundle.putInt("type", 1);
		}
		intent.putExtras(bundle);
		if (roleType == 1) {
			startActivityForResult(intent, 2); // 可以删除
		} else {
			startActivity(intent);
		}

	}

	/**
	 * 加载人员列表
	 */
	private void loadMembers() {

		// Fetches the saved students for this homework and category; any exception, including a
		// malformed response inside the callback, is swallowed with no message.
		try {
			MyApplication app = (MyApplication) getApplication();
			app.getNetInterFace().getSetHomeworkList(userCode, token,
					messageID, mWorkType + 1,new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {

						}

						@Override
						public void onResult(String result) {
							JSONObject jresult;
							try {
								if (result.length() > 0) {

									jresult = new JSONObject(result);
									// A false "ret" shows the server's "msg"; otherwise the list
									// is replaced, not merged.
									if (jresult.get("ret").equals(false)) {
										Toast.makeText(
												SetCompletionActivity.this,
												jresult.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} else {
										rousterList.clear();
										JSONObject jstudyfile = jresult
												.getJSONObject("homework");
										JSONArray jmessage = jstudyfile
												.getJSONArray("boxlist");
										for (int i = 0; i < jmessage.length(); i++) {
											JSONObject object1 = jmessage
													.getJSONObject(i);
											StudyRouster rouster = new StudyRouster();

											rouster.setJid(object1
													.getString("usercode"));
											rouster.setNickName(object1
													.getString("username"));
											rouster.setHeadUrl(object1
													.getString("userphoto"));
											// The student's photo string ("goodimgpath") is kept
											// in the signature field, the same place that the
											// adapter and the upload code read and write.
											rouster.setSignature(object1
													.getString("goodimgpath"));
											// Overwritten for each row, so the score shown is the
											// absolute value of the last row's score; e.g. -3
											// becomes 3.
											score = Math.abs( object1
													.getInt("score"));
											rousterList.add(rouster);

										}
										count = rousterList.size();
										updateTitleCount();
										adapter.notifyDataSetChanged();

										// A stored score of 3 calls updateRewardStars(2), which
										// lights flowers 0–2 and shows "3分"; rewardFlag is still
										// -1 here, so this cannot clear it.
										if (score > 0) 
											updateRewardStars(score - 1);
									}
								} else {
									Toast.makeText(
											SetCompletionActivity.this,
											DateUtil.getString(
													SetCompletionActivity.this,
													R.string.net_work_erro),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}

						}
					});
		} catch (Exception e) {
		}

	}

	// 设置，首先是分享的问题和奖励的问题
	private void submitSettings() {
		int sendtype = 0;

		try {
			// Sharing on sends 1 and off sends 0, both in each row and as a top-level field.
			if (shareFlag) {
				sendtype = 1;
			} else {
				sendtype = 0;
			}

			// One JSON object per student, each with the same score and sharetype; an empty list
			// sends "[]".
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < rousterList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("messageid", messageID);
				jsonObject.put("username", rousterList.get(i).getJid());
				jsonObject.put("typeid", mWorkType + 1);
				jsonObject.put("score", score);
				jsonObject.put("imgpath",  rousterList.get(i).getSignature());	// 多张图片以分号拼接
				jsonObject.put("sharetype", sendtype);

				jsonArray.put(jsonObject);

			}

			List data = new ArrayList(1);
			data.add(new BasicNameValuePair("user.usercode", userCode));
			data.add(new BasicNameValuePair("token", token));
			data.add(new BasicNameValuePair("sharetype", sendtype + ""));

			data.add(new BasicNameValuePair("data", jsonArray.toString()));
			data.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			MyApplication app = (MyApplication) getApplication();
			app.getNetInterFace().setHomeworkType(data, new HttpGetNetData.HttpGetInterFace() {
				@Override
				public void onStart() {

				}

				@Override
				public void onResult(String result) {

					JSONObject jresult;

					try {
						if (result.length() > 0) {

							jresult = new JSONObject(result);
							if (jresult.get("ret").equals(false)) {
								Toast.makeText(SetCompletionActivity.this,
										jresult.getString("msg"),
										Toast.LENGTH_SHORT).show();

							} else {

								// Only after the server accepts the save are listeners told the
								// new count for this item position, and then the screen closes.
								EventBus.getDefault().post(
										new IHomeworkEvent(position, mWorkType,
												count)); // 发布事件

								Toast.makeText(SetCompletionActivity.this,
										"设置成功", Toast.LENGTH_SHORT).show();
								finish();
							}

						} else {
							Toast.makeText(
									SetCompletionActivity.this,
									DateUtil.getString(
											SetCompletionActivity.this,
											R.string.net_work_erro),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}

				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Keeps the heading's number in step with count after the list grows or shrinks.
	 */
	private void updateTitleCount() {
		
		if (mWorkType == 0) {
			memberTitle.setText( "优秀作业人员列表(" + count + ")");
		} else if (mWorkType == 1) {
			memberTitle.setText("未签字作业人员列表("+ count +")");
		} else if (mWorkType == 2) {
			memberTitle.setText("未交作业人员列表(" +  count + ")");
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Students returned by the member picker are appended with empty photo strings, so a new
		// row starts with no thumbnails and an add button.
		if (requestCode == 9 && resultCode == 99) {
			@SuppressWarnings({ "unchecked" })
			List<StudyRouster> newRouster = (List<StudyRouster>) data
					.getSerializableExtra("rouster_list");
			for(int a=0;a<newRouster.size();a++){
				newRouster.get(a).setSignature("");
			}
			rousterList.addAll(newRouster);
			count = rousterList.size();
			updateTitleCount();
			adapter.notifyDataSetChanged();
		} else if (requestCode == 9 && resultCode == 100) {
			if (count == 0) {
				finish();
			}

		} else if (requestCode == 1 && resultCode == 1) {
			// After the picture picker returns result 1, the flow continues in
			// SendPitcureActivity; the chosen paths come back here later as an IPitcureSelEvent,
			// not as an activity result.
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("ID", "homeworkimg");
			intent.putExtra("messageType", 0);
			intent.putExtra("methods", "add");
			intent.putExtra("title", "");
			intent.setClass(this, SendPitcureActivity.class);
			startActivity(intent);
		}else if(requestCode == 2 && resultCode == 2){
			List<String> imgs = data.getStringArrayListExtra("path");
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<imgs.size();i++){
				if(i==0){
					builder.append(imgs.get(0));
				}else{
					builder.append(";").append(imgs.get(i));
				}
			}
			String res = builder.toString();
			currentRouster.setSignature(res);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
		case R.id.iv_share:
			// First tap: shareClick becomes 1 (odd), so the icon turns unselected and sharing is
			// off; a second tap turns it back on.
			shareClick++;
			if(shareClick%2 ==0){
				ivshareclass.setImageResource(R.drawable.icon_selected);
				shareFlag = true;
			}else{
				ivshareclass.setImageResource(R.drawable.icon_unselect);
				shareFlag = false;
			}
			break;
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		// Passes the current rows so the picker can see who is already chosen; the result is
		// handled as request 9.
		case R.id.campus_add:
			Intent intent = new Intent();
			intent.setClass(SetCompletionActivity.this,
					SetMemberAddActivity.class);
			intent.putExtra("homeworkid", messageID);
			intent.putExtra("rouster_list", (Serializable)rousterList);
			startActivityForResult(intent, 9);
			break;
		case R.id.btn_save:
			submitSettings();
			break;
		// Each flower sets score to its number and lights flowers up to its index; tapping the
		// same flower again clears the score to 0 through updateRewardStars.
		case R.id.iv_reward1:

			score = 1;
			updateRewardStars(0);
			break;
		case R.id.iv_reward2:

			score = 2;
			updateRewardStars(1);
			break;
		case R.id.iv_reward3:

			score = 3;
			updateRewardStars(2);
			break;
		case R.id.iv_reward4:
			score = 4;
			updateRewardStars(3);
			break;
		case R.id.iv_reward5:
			score = 5;
			updateRewardStars(4);
			break;

		default:
			break;
		}

	}

	/**
	 * Greys all five flowers first. If _number equals the lit index, it clears to "0分" and score
	 * 0; otherwise it lights flowers 0 to _number and shows _number + 1, e.g. _number 3 shows
	 * "4分".
	 */
	private void updateRewardStars(int _number) {
		for (ImageView iv : ivreward) {
			iv.setImageResource(R.drawable.icon_grayflower);
		}
		if (rewardFlag == _number) {
			rewardFlag = -1;
			((TextView) findViewById(R.id.tv_rewardscore)).setText("0分");
			score = 0;
			return;
		}
		for (int i = 0; i <= _number; i++) {
			ivreward[i].setImageResource(R.drawable.icon_redflower);
		}
		rewardFlag = _number;
		((TextView) findViewById(R.id.tv_rewardscore))
				.setText((_number + 1) + "分");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homework_set);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		// Any failure reading preferences or extras is ignored, leaving the field defaults, such
		// as role type 1 and count 0.
		try {
			userCode = PreferencesUtils.getSharePreStr(this,
					"account_username");
			token = PreferencesUtils.getSharePreStr(this,
					"TOKEN");
			title = getIntent().getStringExtra("title");
			messageID = getIntent().getStringExtra("homeworkId");
			mWorkType = getIntent().getIntExtra("type", 0);
			roleType = getIntent().getIntExtra("roletype", 1);
			// The count the caller already knows; it decides in initViews whether the server list
			// is loaded at all.
			count = getIntent().getIntExtra("num", 0);
			position = getIntent().getIntExtra("position", 0);
			sendto = getIntent().getStringExtra("sendto");
		} catch (Exception e) {

		}
		// initViews may start the member picker or a network request, so the header and views are
		// set up before the Handler is created.
		initHeader(title);
		initViews();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1: //上传完成后刷新ui
					adapter.notifyDataSetChanged();
					break;
				case 2:
					// The literal 0 is Toast.LENGTH_SHORT; message 2 is sent once for each image
					// that fails to upload.
					Toast.makeText(SetCompletionActivity.this, "有图片上传失败", 0).show();
				}
				
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, EventBus would keep a reference to the finished activity and keep
		// delivering events to it.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Uploads the selected local paths one by one on a single-thread executor and appends each
	 * returned URL to the current row's photo string.
	 */
	@SuppressLint("NewApi")
	public void onEventMainThread(IPitcureSelEvent event) {
		String strimgs[] = event.getPath().split(";");
		final String[] paths = strimgs;
		totalimgpath = currentRouster.getSignature();
		// The row is captured now, so a later tap on another row does not redirect where this
		// upload's URLs are stored.
		final StudyRouster target = currentRouster;
		ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// 先上传图片
				StringBuilder paths1 = new StringBuilder(totalimgpath);
				// Empty path pieces, such as the one from an empty event path, are skipped.
				for (int i = 0; i < paths.length; i++) {

						if (paths[i].length() > 0) {
							String imgss = uploadImage(paths[i]);
							if (imgss != null) {
								// With existing photos "u1" and two successful uploads r1 and r2,
								// the string becomes "u1;r1;r2"; a failed upload adds nothing and
								// posts message 2 instead.
								if (paths1.toString().length() > 0)
									paths1.append(";").append(imgss);
								else
									paths1 = new StringBuilder(imgss);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
				}
				totalimgpath = paths1.toString();
				target.setSignature(totalimgpath);
				if ("".equals(totalimgpath)) {
					count1 = 0;
				} else {
					// In the example above this sets count1 to 3.
					count1 = totalimgpath.split(";").length;
				}
				// The signature is already set on this thread; message 1 refreshes the list on the
				// main thread.
				handler.sendEmptyMessage(1);
			}
		});
		// shutdown still lets the one queued task run to completion and then frees the thread; no
		// further tasks are accepted.
		executor.shutdown();

	}

	// 上传图片功能，失败时返回 null
	public String uploadImage(String imgurl) {
		JSONObject result_file = null;
		String imgpath = null;
		// An empty path yields "" instead of null, so it is never reported as a failure.
		if(imgurl.length() == 0){
			imgpath = "";
		}else{
			String result = null;
			HttpBase httpBase = new HttpBase(SetCompletionActivity.this);
			result = httpBase.uploadFile(imgurl, StudyApplication.UPLOAD_FILE_STRING);
			// A null response, a "ret" other than "true" or a JSON parse error leaves imgpath null,
			// which the caller treats as failure.
			if(result != null){
				try {
					result_file = new JSONObject(result);
					String ret = PreferencesUtils.isNull(result_file,
							"ret");
					if (ret != null) {
						if ("true".equals(ret)) {
							imgpath = PreferencesUtils.isNull(result_file,
									"url");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					imgpath = null;
				}
			}
			
		}
		return imgpath;
	}


	/**
	 * Draws one row per student with a round avatar, the name, up to three photo thumbnails and an
	 * add-photo button.
	 */
	public class SetAdapter extends BaseAdapter {
		private Context context;
		private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
		private DisplayImageOptions headOptions;
		private DisplayImageOptions pictureOptions;
		public SetAdapter(Context context, List<StudyRouster> rousters) {
			this.context = context;
			// Keeps the activity's own list rather than a copy, so changes to rousterList show
			// after notifyDataSetChanged.
			this.rousters = rousters;
			// Avatar options: a rounded head placeholder while loading, for an empty URL and on
			// failure, cached in memory and on disk.
			headOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			// Thumbnail options use the add placeholder with smaller corner rounding.
			pictureOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnLoading(R.drawable.add_format_down)
			.showImageForEmptyUri(R.drawable.add_format_down)
			.showImageOnFail(R.drawable.add_format_down)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(8)).build();
		}

		@Override
		public int getCount() {
			return rousters.size();
		}

		@Override
		public Object getItem(int position) {
			return rousters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder = null;
			// Reuses recycled row views through ViewHolder2 so the views are looked up only once
			// per inflated row.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.list_homework_set_item, null);
				viewHolder = new ViewHolder2();
				viewHolder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.ivPictures[0] = (ImageView) convertView .findViewById(R.id.pic1);
				viewHolder.ivPictures[1] = (ImageView) convertView.findViewById(R.id.pic2);
				viewHolder.ivPictures[2] = (ImageView) convertView.findViewById(R.id.pic3);
				viewHolder.ivPics = (ImageView) convertView.findViewById(R.id.iv_picadd);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}

			final StudyRouster rouster = rousters.get(position);
			viewHolder.tv_name.setText(rouster.getNickName());

			ImageLoader.getInstance().displayImage(rouster.getHeadUrl(),
						viewHolder.iv_avatar, headOptions); // 设置头像
			//首先全部隐藏3个imageview
			for(int a = 0;a<3;a++){
				// A recycled row may still show thumbnails from another student, so all three are
				// hidden before this row's photos are drawn.
				viewHolder.ivPictures[a].setVisibility(View.GONE);
			}
		
			viewHolder.ivPics.setOnClickListener(new View.OnClickListener() {	//这个是添加照片的方法
				@Override
				public void onClick(View v) {
					currentRouster = rouster;
					
					// Splitting "" gives one empty piece, so the empty case is reset to 0; e.g.
					// "a;b" gives 2 and the picker is then allowed 3 - 2 = 1 more image.
					String imgs = rouster.getSignature();
					String strs[] = imgs.split(";");
					if(strs.length >= 3){
						count1 = 3;
					}else{
						count1 = strs.length;	
						if (imgs.equals("")) {
							count1 = 0 ;
						} 
					}
					Intent intent1 = new Intent(SetCompletionActivity.this,
							NotifyPicsAdd.class);
					int concount = 3 - count1;
					intent1.putExtra("count", concount);
					startActivityForResult(intent1, 1);
				}
			});                           
			
			// Visibility is decided twice; the later check on role type and photo count is the one
			// that takes effect.
			String imgs = rouster.getSignature();
			String strs[] = imgs.split(";");
			if(strs.length >= 3){
				count1 = 3;
				viewHolder.ivPics.setVisibility(View.GONE);
			}else{
				count1 = strs.length;
				viewHolder.ivPics.setVisibility(View.VISIBLE);
			}
			// The add button shows only for editors with fewer than three photos; an empty string
			// counts as 1 here, which still shows it.
			if(roleType ==1 && count1 < 3){
				viewHolder.ivPics.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivPics.setVisibility(View.GONE);
			}
			// The full URL list is handed to the pager so a tap on any thumbnail can page through
			// all of that row's photos.
			final ArrayList<String> list = new ArrayList<String>();
			for (int a = 0; a < strs.length; a++) {
				list.add(strs[a]);
			}
			// An empty photo string leaves all thumbnails hidden.
			if ("".equals(imgs)) {
				count1 = 0;
			} else {
				for (int a = 0; a < strs.length; a++) {
					// Thumbnails are filled only when there are at most three entries, one per
					// slot; with four or more, none are shown.
					if(strs.length<4){
						// Copies the loop index into a final variable so each click listener opens
						// the pager at its own photo.
						final int m = a;
						ImageLoader.getInstance().displayImage(strs[a],
								viewHolder.ivPictures[a], pictureOptions);
					viewHolder.ivPictures[a].setVisibility(View.VISIBLE);
					viewHolder.ivPictures[a].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							currentRouster = rouster;
							openImagePager(list, m);
						}
					});
				}
			  }
			}
			return convertView;
		}

		/**
		 * Holds the views of one row layout so they are looked up only once per inflated row.
		 */
		class ViewHolder2 {
			ImageView iv_avatar;
			TextView tv_name;
			ImageView[] ivPictures = new ImageView[3];
			ImageView ivPics;
		}
	}

	/**
	 * Only registered for role type 1; the long-clicked student can be removed locally, and the
	 * removal reaches the server only when Save is pressed.
	 */
	private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int itemPosition, long id) {
			final StudyRouster rouster = rousterList.get(itemPosition);
			// Dismisses any dialog that is still open so only one options dialog exists at a time.
			if (optionDialog != null && optionDialog.isShowing()) {
				optionDialog.dismiss();
			}
			final View optionView = LayoutInflater.from(
					SetCompletionActivity.this).inflate(
					R.layout.item_long_click, null);
			optionDialog = new Dialog(SetCompletionActivity.this,
					R.style.alertdialog_theme);
			optionDialog.setContentView(optionView);
			optionDialog.setCancelable(true);
			optionDialog.setCanceledOnTouchOutside(true);
			TextView del = (TextView) optionView.findViewById(R.id.textView1);
			TextView cancle = (TextView) optionView
					.findViewById(R.id.textView2);
			TextView title = (TextView) optionView.findViewById(R.id.title);
			title.setText(rouster.getNickName());

			del.setText(getResources().getString(R.string.del_btn));
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionDialog.dismiss();
				}
			});

			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the row, then updates count, the heading and the list, so the count
					// sent with the save event matches what is shown.
					rousterList.remove(rouster);
					count = rousterList.size();
					updateTitleCount();
					adapter.notifyDataSetChanged();
					optionDialog.dismiss();
				}
			});
			WindowManager.LayoutParams param = optionDialog.getWindow()
					.getAttributes();
			// Asks for the dialog to span the full screen width.
			param.width = WindowManager.LayoutParams.MATCH_PARENT;
			optionDialog.show();
			return true;
		}
	};

}
