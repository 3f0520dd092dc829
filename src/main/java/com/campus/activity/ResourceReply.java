/*
 * Shows the comment list for one resource and lets the user post a new comment. loadReplies
 * fetches one page of 20 comments for pageIndex and appends the parsed rows to items. It then
 * shows or collapses the load-more footer by comparing the row count with the server's total.
 * addReply posts the typed text and, on success, puts a locally built row for the current user at
 * the top without reloading. MyAdpter renders items, and tapping a row's message icon opens a
 * contact card for the comment's author.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.ResourceReplyItem;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源评论页
 */
public class ResourceReply extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The adapter reads items directly, so every change to items must be followed by
	 * notifyDataSetChanged before the list redraws.
	 */
	private MyAdpter adapter = new MyAdpter();
	/**
	 * 评论列表
	 */
	private List<ResourceReplyItem> items = new ArrayList<>();
	private ListView listView;
	/**
	 * 头像显示属性类
	 */
	public DisplayImageOptions options;
	private EditText replyText;
	/** 用户令牌 */
	private String token = "";
	/** 资源id */
	private String resId = "";
	/** 单位id(学校) */
	private String orgId = "";
	/** 用户编码 */
	private String userCode = "";
	/** 用户名 */
	private String userName = "";
	/**
	 * The page number is 1-based; page 1 swaps the whole list for a spinner, while later pages use
	 * only the footer spinner.
	 */
	private int pageIndex = 1;
	/**加载更多按钮*/
	private Button loadMoreButton;
	/** 评论总数*/
	private int totalCount = 0;
	/**
	 * Footer row holding the load-more button and its spinner; it is collapsed by a negative top
	 * padding equal to footerOffset rather than removed from the list.
	 */
	private View loadMoreView;
	/** 隐藏底部视图时的偏移高度*/
	private int footerOffset = 0;
	private ProgressBar replyProgress,firstPageProgress,loadMoreProgress;
	private Button replyButton;
	
	/**
	 * Each call appends the page's rows to items and never clears them, so pageIndex must advance
	 * between calls or the same rows are added twice.
	 */
	private void loadReplies(){
		// 获取评论列表
		((MyApplication) ResourceReply.this.getApplication()).getNetInterFace()
				.getResourceDescList(token, resId, (pageIndex+""), userCode,
						userName, "20", orgId, new HttpGetNetData.HttpGetInterFace() {
							@Override
							public void onStart() {
								// The same pageIndex test here and in onResult keeps spinner and
								// content toggled as a pair: page 1 hides the list, later pages
								// hide only the button.
								if(pageIndex == 1){
									firstPageProgress.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									loadMoreProgress.setVisibility(View.VISIBLE);
									loadMoreButton.setVisibility(View.GONE);
								}
							}

							@Override
							public void onResult(String result) {
								try {
									// Progress views are restored before parsing, so a malformed
									// response still leaves the list or the button visible.
									if (pageIndex == 1) {
										firstPageProgress.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									} else {
										loadMoreProgress.setVisibility(View.GONE);
										loadMoreButton.setVisibility(View.VISIBLE);
									}
									JSONObject json = new JSONObject(result);
									String resultCode = PreferencesUtils.isNull(
											json, "result");
									// A result of "0" means success; any other code on a later
									// page steps pageIndex back so that tapping load-more asks for
									// the same page again.
									if ("0".equals(resultCode)) {
										String allCount = PreferencesUtils.isNull(
												json, "allCount");
										if (!TextUtils.isEmpty(allCount)) {
											// A non-numeric count throws here and lands in the
											// catch, which also steps the page back.
											totalCount = Integer.valueOf(allCount);
										}
										String pjList = PreferencesUtils.isNull(
												json, "PingJia");
										ResourceReplyItem item = null;
										// PingJia holds the array as JSON text; if it is empty or
										// not an array, the constructor throws and no rows from
										// this page are added.
										JSONArray listArray = new JSONArray(
												pjList);
										for (int i = 0; i < listArray.length(); i++) {
											String pjId = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjId");
		
											String pjSchoolCode = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjSchoolCode");
		
											String pjUserCode = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjUserCode");
		
											String pjUserName = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjUserName");
		
											String pjUserPic = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjUserPic");
		
											String rmsCode = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"rmsCode");
		
											String pjType = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjType");
		
											String pjTitle = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjTitle");
		
											 String pjStrDate =
											 PreferencesUtils.isNull(
													 listArray.getJSONObject(i),
													 "pjStrDate");
		
											 String pjDate =
											 PreferencesUtils.isNull(
													 listArray.getJSONObject(i),
													 "pjDate");
		
											 String pjNumber =
											 PreferencesUtils.isNull(
													 listArray.getJSONObject(i),
													 "pjNumber");
		
											String pjDesc = PreferencesUtils.isNull(
													listArray.getJSONObject(i),
													"pjDesc");
		
											item = new ResourceReplyItem();
											item.setPjId(pjId);
											item.setPjSchoolCode(pjSchoolCode);
											item.setPjUserCode(pjUserCode);
											// Names and descriptions are percent-decoded twice
											// with UTF-8, for example "%2541" becomes "%41" and
											// then "A".
											item.setPjUserName(URLDecoder
													.decode(URLDecoder
															.decode(pjUserName,
																	"UTF-8"),
															"UTF-8"));
		
											item.setPjUserPic(pjUserPic);
		
											item.setRmsCode(rmsCode);
		
											item.setPjType(pjType);
		
											item.setPjTitle(pjTitle);
		
											item.setPjStrDate(pjStrDate);
		
											item.setPjDate(pjDate);
		
											item.setPjNumber(pjNumber);
		
											item.setPjDesc(URLDecoder.decode(URLDecoder
													.decode(pjDesc, "UTF-8"),
													"UTF-8"));
		
											items.add(item);
		
										}
										// The footer collapses once the local count reaches the
										// server total, e.g. totalCount 45 is reached after pages
										// of 20, 20 and 5 rows.
										if (items.size() == totalCount) {
											loadMoreView.setVisibility(View.GONE);
											loadMoreView.setPadding(0, -footerOffset, 0, 0);
										} else {
											loadMoreView.setVisibility(View.VISIBLE);
											loadMoreView.setPadding(0, 0, 0, 0);
										}
										// With no rows at all, the adapter is not refreshed and
										// the list stays as it was.
										if (items.size() > 0) {
											adapter.notifyDataSetChanged();
										}
		
									} else if (pageIndex > 1) {
										pageIndex--;
									}
								} catch (Exception e) {
									if (pageIndex > 1) {
										pageIndex--;
									}
								}
							}
						});
	}
	
	/**
	 * Sends content for resId with the same user fields as loadReplies; the reply counts as
	 * accepted only when the "Success" field holds JSON whose "type" is "0".
	 */
	private void addReply(String content){
		// 提交评论
				((MyApplication) ResourceReply.this.getApplication()).getNetInterFace()
						.getResourceAddDesc(token, resId, userCode,userName,orgId,content, new HttpGetNetData.HttpGetInterFace() {
									@Override
									public void onStart() {
										replyProgress.setVisibility(View.VISIBLE);
										replyButton.setVisibility(View.GONE);
									}
		
									@Override
									public void onResult(String result) {
										try {
											replyProgress.setVisibility(View.GONE);
											replyButton.setVisibility(View.VISIBLE);
											if(result != null && result.length() > 0){
												JSONObject json = new JSONObject(result);
												String Success = PreferencesUtils.isNull(json, "Success");
												if(!TextUtils.isEmpty(Success)){
													String type = PreferencesUtils.isNull(new JSONObject(Success), "type");
													if(!TextUtils.isEmpty(type) && "0".equals(type)){
														// The new row is built from the stored profile of
														// the current user, so the list updates without
														// another request; if no profile is found, nothing
														// is inserted but the toast still shows and the box
														// is cleared.
														StudyRouster myinfo = KernerHouse.instance().getMyInfo(ResourceReply.this);
														if (null != myinfo) {
															ResourceReplyItem item = new ResourceReplyItem();
															item.setPjUserName(myinfo.getNickName());
															item.setPjUserCode(myinfo.getJid());
															item.setPjUserPic(myinfo.getHeadUrl());
															// Takes the text box's current content rather than
															// the content argument, which is why the box is
															// cleared only after this row is built.
															item.setPjDesc(replyText.getText().toString());
															// Uses the same pattern the adapter parses when
															// showing dates, so the local row's date can be read
															// back there.
															SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															item.setPjDate(sdf.format(new Date()));
															items.add(0, item);
															adapter.notifyDataSetChanged();
														}
														Toast.makeText(ResourceReply.this, DateUtil.getString(ResourceReply.this, R.string.p_ok), Toast.LENGTH_SHORT).show();
														replyText.setText("");
													}
												}
												
											}
										} catch (Exception e) {
		
										}
									}
								});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:// 左侧返回
			finish();
			break;
		case R.id.reply_btn:
			// Only emoji are rejected here; any other text goes straight to addReply.
			if(RegularTools.isEmoji(replyText.getText().toString())){
				Toast.makeText(ResourceReply.this, "评论不能包含表情！", Toast.LENGTH_SHORT).show();
			}else{
				addReply(replyText.getText().toString());
			}
			break;

		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why it comes before
		// the try block that sets the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.initSystemBar(this,false);
		try {
			setContentView(R.layout.activity_resource_reply);

			TextView title = (TextView) findViewById(R.id.content_info);
			title.setText("评论");
			findViewById(R.id.left_back_layout).setOnClickListener(this);

			// Avatars show the same round head drawable while loading, for empty URLs and on
			// failure, and are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle)
					.showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();

			listView = (ListView) findViewById(R.id.list);
			// The footer is added before setAdapter, the order ListView requires on older Android
			// releases.
			loadMoreView = getLayoutInflater().inflate(R.layout.loadmore_resource, null);
			loadMoreProgress =(ProgressBar) loadMoreView.findViewById(R.id.progressbar);
			loadMoreView.setVisibility(View.GONE);
			// 50 dp converted to pixels; padding the footer by minus this value hides its height
			// while it is not needed.
			footerOffset = PreferencesUtils.dip2px(ResourceReply.this, 50);
			loadMoreView.setPadding(0, -footerOffset, 0, 0);
			listView.addFooterView(loadMoreView);
			listView.setAdapter(adapter);
			loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
			loadMoreButton.setBackgroundResource(R.drawable.notify_reply_loadmore);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The page number is bumped before the request and stepped back if the load
					// fails, so the next tap retries that page.
					pageIndex++;
					loadReplies();
				}
			});
			// The resource id comes from the "resid" extra, and the preferences supply the org,
			// token, user name and user code sent with every request.
			resId = getIntent().getExtras().getString("resid", "");
			orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
			token = PreferencesUtils.getSharePreStr(this, "TOKEN");
			userName = PreferencesUtils.getSharePreStr(this, "USERNAME");
			userCode = PreferencesUtils.getSharePreStr(this, "USER_CODE");
			
			replyText = (EditText) findViewById(R.id.reply_text); 
			firstPageProgress = (ProgressBar) findViewById(R.id.progress);
			replyProgress = (ProgressBar) findViewById(R.id.reply_progressbar);
			replyButton = (Button) findViewById(R.id.reply_btn);
			replyButton.setOnClickListener(this);
			
			// The first load runs only after every progress bar, button and the list are bound,
			// because its callbacks touch all of them.
			loadReplies();
		} catch (Exception e) {

		}

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder2 {
		public ImageView userImage;
		public ImageView toMessageIcon;
		public ImageView toPhoneIcon;
		public TextView nicknameText;
		public TextView dateText;
		public TextView contentText;
	}

	/**
	 * One row per entry in items, with the position used as the row id.
	 */
	public class MyAdpter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;

		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder2 holder = null;
			try {
				// A new row is inflated only when ListView offers no recycled view.
				if (null == view) {
					holder = new ViewHolder2();
					view = getLayoutInflater().inflate(R.layout.notify_reply_item,
							null);
					holder.userImage = (ImageView) view
							.findViewById(R.id.user_img);
					holder.toMessageIcon = (ImageView) view
							.findViewById(R.id.to_message);
					holder.toPhoneIcon = (ImageView) view
							.findViewById(R.id.to_phone);
					holder.dateText = (TextView) view.findViewById(R.id.replydate);
					holder.nicknameText = (TextView) view
							.findViewById(R.id.user_nickname);
					holder.contentText = (TextView) view
							.findViewById(R.id.reply_content);
					view.setTag(holder);
				} else {
					holder = (ViewHolder2) view.getTag();
				}
				final ResourceReplyItem item = items.get(position);
				holder.contentText.setText(item.getPjDesc());
				holder.nicknameText.setText(item.getPjUserName());
				// getPjDate must not be null here; the date is parsed and reformatted with the
				// same pattern, and a parse failure is caught, leaving the row's earlier fields
				// set but its avatar not loaded.
				if(item.getPjDate().length() > 0){
					holder.dateText.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(item.getPjDate());
					holder.dateText.setText(sdf.format(date));
				}else{
					holder.dateText.setVisibility(View.GONE);
				}
				
				// The phone icon is hidden on every row.
				holder.toPhoneIcon.setVisibility(View.GONE);
				holder.toMessageIcon
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(ResourceReply.this,
										RousterCardActivity.class);
								// If the author is not a known contact, a card is built from the
								// comment's own code, name and picture so the card screen always
								// gets a rouster.
								StudyRouster rouster = KernerHouse.instance()
										.findRousterByJid(item.getPjUserCode(),
												ResourceReply.this);
								if (null == rouster) {
									rouster = new StudyRouster();
									rouster.setJid(item.getPjUserCode());
									rouster.setNickName(item.getPjUserName());
									rouster.setHeadUrl(item.getPjUserPic());
								}
								intent.putExtra("rouster", rouster);
								startActivity(intent);
							}
						});
				ImageLoader.getInstance().displayImage(item.getPjUserPic(),
						holder.userImage, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard tied to the reply box when the screen goes away.
		AppUtils.hideInputMethod(replyText);
	}

}
