/*
 * Shows the signed-in user's collected resources as a paged list loaded from the resource server,
 * with pull-to-refresh on an outer view and load-more on the inner list. onCreate reads stored
 * credentials, builds the title bar and views, and initViews starts the first request for page 1.
 * loadCollections sends the request, and its callback fills the shared resources list that
 * CollectionAdapter reads. selectedItem records the last row tapped, so a later delete response or
 * activity result removes that row. The views must be found before loadCollections runs, because
 * its callback touches listView, adapter and refreshView.
 */
package com.campus.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.model.ResourceItem;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private String username = "";
	private String token = "";
	/**
	 * Single backing list for the adapter: a load of page 1 replaces it, later pages append to it,
	 * and deletes remove from it.
	 */
	private ArrayList<ResourceItem> resources = new ArrayList();
	private TextView deleteAllText;
	private XListView listView;
	private CollectionAdapter adapter;
	/**
	 * Set by a row tap or a delete tap, and removed again by onActivityResult or a successful
	 * deleteResource; it holds only the most recent tap.
	 */
	private ResourceItem selectedItem;
	/**
	 * Page of the next request, starting at 1; pull-to-refresh resets it and load-more increments
	 * it before calling loadCollections.
	 */
	private int page = 1;
	private int pageSize = 10;
	private RelativeLayout emptyLayout;
	private DisplayImageOptions imageOptions;
	private RTPullListView refreshView;

	
	/**
	 * Pull-to-refresh restarts at page 1, so the response clears the list instead of appending to
	 * it.
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView view) {
			page = 1;
			loadCollections(page, pageSize);
		}
		
	};

	private void initViews() {
		
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		listView = (XListView) findViewById(R.id.lv_collection);
		
		deleteAllText = (TextView) findViewById(R.id.tv_save_modify);
		deleteAllText.setText("全部删除");
		deleteAllText.setOnClickListener(this);
		// The delete-all text starts hidden, so its click handler in onClick runs only if the view
		// is made visible elsewhere.
		deleteAllText.setVisibility(View.GONE);

		refreshView = (RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		
		// The list's own pull-to-refresh is off because the outer RTPullListView handles refresh;
		// load-more stays off until a full page arrives.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The field is advanced before the call, and the callback compares against the
				// page value passed in, not against this field.
				page = page + 1;
				loadCollections(page, pageSize);
			}
		});

		adapter = new CollectionAdapter();
		listView.setAdapter(adapter);
		
		loadCollections(page, pageSize);
	}

	/**
	 * The page parameter shadows the field, and the response callback captures this value, so each
	 * response is judged by the page it asked for even if the field changes meanwhile.
	 */
	private void loadCollections(final int page, int pageSize) {

		JSONObject jsonObject = new JSONObject();
		// If building the JSON fails, the exception is ignored and the request still goes out with
		// the fields put so far.
		try {
			jsonObject.put("serviceCode", "resCollection");
			jsonObject.put("page", page);
			// The page size is fixed at 10 here, and the load-more check below also multiplies by
			// 10.
			jsonObject.put("pageCount", 10);
			jsonObject.put("basetoken", Tools.getBasetoken());
			jsonObject.put("token", PreferencesUtils.getSharePreStr(
					MyCollectionActivity.this, "TOKEN"));
			jsonObject.put("userCode", PreferencesUtils.getSharePreStr(
					MyCollectionActivity.this, "USER_CODE"));
			// The user name is percent-encoded twice; for example a space becomes "+" after the
			// first pass and "%2B" after the second.
			jsonObject.put("userName", URLEncoder.encode(
					URLEncoder.encode(PreferencesUtils.getSharePreStr(
							MyCollectionActivity.this,
							"USERNAME"), "UTF-8"), "UTF-8"));
			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(
					MyCollectionActivity.this, "ORGID"));
		} catch (Exception e) {
		}

		List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);

		pairs.add(new BasicNameValuePair("data", jsonObject.toString()));

		// The token and basetoken are sent as separate form fields as well as inside the data
		// JSON.
		pairs.add(new BasicNameValuePair("token",
				PreferencesUtils.getSharePreStr(MyCollectionActivity.this,
						"TOKEN")));
		pairs.add(new BasicNameValuePair("basetoken", Tools
				.getBasetoken()));

		MyApplication application = (MyApplication) getApplication();
		application.getNetInterFace().getResListForData(
				Constants.RES_HOST + "/iphoneInterface/iphoneServlet.do",
				pairs, new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {

						if (page > 1) {
						}
					}

					@Override
					public void onResult(String result) {

						if (page > 1) {

						}
						// Load-more is stopped before parsing, so the footer resets even if the
						// response fails to parse.
						listView.stopLoadMore();
						try {
							JSONObject jsonObject = new JSONObject(result);
							PreferencesUtils.isNull(jsonObject, "result");

							// Only a first-page response clears the list, so a refresh replaces
							// the old entries and later pages append.
							if (page == 1) {
								resources.clear();
							}

							JSONArray jsonArray = jsonObject
									.getJSONArray("resources");

							for (int i = 0; i < jsonArray.length(); i++) {

								ResourceItem resourceItem = new ResourceItem();

								JSONObject object = jsonArray.getJSONObject(i);
								String resName = PreferencesUtils.isNull(object,
										"resName");
								String resDesc = PreferencesUtils.isNull(object,
										"resDesc");
								String resUrl = PreferencesUtils.isNull(object,
										"resUrl");
								String resCompleteImg = PreferencesUtils
										.isNull(object, "resCompleteImg");
								String resCollection = PreferencesUtils
										.isNull(object, "resCollection");
								String resRelay = PreferencesUtils.isNull(
										object, "resRelay");
								String resPraise = PreferencesUtils.isNull(
										object, "resPraise");
								String typeName = PreferencesUtils.isNull(
										object, "typeName");
								String classifyId = PreferencesUtils.isNull(
										object, "classifyId");
								String subId = PreferencesUtils.isNull(object,
										"subId");
								String resId = PreferencesUtils.isNull(object,
										"resId");
								String scId = PreferencesUtils.isNull(object,
										"scId");

								resourceItem.setTitle(resName);
								resourceItem.setResDesc(resDesc);
								// The relative resource URL is prefixed with the resource host
								// here, so the stored URL is absolute when the web view opens it.
								resourceItem.setUrl((Constants.RES_HOST) + resUrl);
								resourceItem.setImageUrl(resCompleteImg);
								// Integer.valueOf throws on a value that is not a number. The
								// outer catch then shows the failure toast, and items already
								// added from this response stay in the list and are notified.
								resourceItem.setFavority(Integer
										.valueOf(resCollection));
								resourceItem.setShareCount(Integer
										.valueOf(resRelay));
								resourceItem.setSupportCount(Integer
										.valueOf(resPraise));
								resourceItem.setTypeName(typeName);
								resourceItem.setClassifyId(classifyId);
								resourceItem.setSubId(subId);
								resourceItem.setResId(resId);
								resourceItem.setScId(scId);
								resources.add(resourceItem);
							}

							// Load-more stays on only while the list holds at least page times 10
							// items. For example, page 1 with 10 items gives 10, which is not
							// below 10, so it is enabled; page 2 with 14 items is below 20, so it
							// is disabled.
							if (resources.size() == 0 || resources.size() < page * 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							
							adapter.notifyDataSetChanged();
							updateEmptyState();
							
							// Ends the pull-to-refresh animation on success, and the catch below
							// does the same on failure, so the header never stays stuck.
							refreshView.finishRefresh();

						} catch (Exception e) {

							// The catch notifies the adapter without calling updateEmptyState, so
							// the list and empty views keep their earlier visibility.
							adapter.notifyDataSetChanged();
							refreshView.finishRefresh();
							
							Toast.makeText(MyCollectionActivity.this, "获取收藏列表失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});



	}

	/**
	 * The delete request uses the token read in onCreate rather than a fresh read from
	 * preferences.
	 */
	private void deleteResource(final String scId) {
		MyApplication application = (MyApplication) getApplication();
		application.getNetInterFace().getDeletRestoreRes(this.token, scId,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {

					}

					@Override
					public void onResult(String result) {
						try {
							// A null or empty response, or any parse error, ends silently with no
							// toast.
							if ((result != null) && (result.length() > 0)) {
								JSONObject jsonItem = new JSONObject(result);

								String success = PreferencesUtils.isNull(
										jsonItem, "Success");

								if ((success != null) && (success.length() > 0)) {
									// The "Success" field itself holds a JSON string that is
									// parsed again; only a nested type of "0" counts as success.
									JSONObject jsonItem2 = new JSONObject(
											success);
									String type = PreferencesUtils.isNull(
											jsonItem2, "type");
									if ("0".equals(type)) {
										Toast.makeText(MyCollectionActivity.this, "删除收藏成功", Toast.LENGTH_SHORT).show();
										
										// Removes selectedItem rather than the item whose scId was
										// sent, so this relies on no other row being tapped before
										// the response arrives.
										resources.remove(selectedItem);
										adapter.notifyDataSetChanged();
										updateEmptyState();
									}else{
										Toast.makeText(MyCollectionActivity.this, "删除收藏失败", Toast.LENGTH_SHORT).show();
									}
								}
								
							}
						} catch (Exception e) {

						}
					}
				});
	}

	private void updateEmptyState(){
		// Switches between the list and the empty-state layout, so the two are never shown at the
		// same time.
		if ((resources == null) || (resources.size() == 0)) {
			listView.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTitleBar() {
		
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		
		TextView contentTextView = (TextView) findViewById(R.id.content_info);
		contentTextView.setText("我的收藏");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; a code of 2 from the web view removes the row that was
		// last opened.
		switch (resultCode) {
		case 2:
			resources.remove(selectedItem);
			adapter.notifyDataSetChanged();
			updateEmptyState();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.tv_save_modify:

			// Clears only the local list and the adapter; no request is sent to the server.
			resources.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		// The token read here is used later by deleteResource.
		this.username = PreferencesUtils.getSharePreStr(this, "account_username");
		this.token = PreferencesUtils.getSharePreStr(this, "TOKEN");

		initTitleBar();
		initViews();
	}

	public class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public Object getItem(int position) {
			return resources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is created on each call but is replaced by the tagged one when a
			// recycled row is reused.
			ViewHolder2 holder2 = new ViewHolder2();
			final ResourceItem item = resources.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_mycollecton_item, null);
				holder2.titleView = (TextView) convertView.findViewById(R.id.title);
				holder2.imageView = (ImageView) convertView.findViewById(R.id.user_img);
				holder2.typeView = (TextView) convertView.findViewById(R.id.type);
				holder2.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);

				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}

			// One placeholder drawable is used for loading, an empty URI and failure, and the
			// loaded images are cached in memory and on disc.
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.andr_newsdef_sma)
					.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
					.showImageOnFail(R.drawable.andr_newsdef_sma)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();

			holder2.titleView.setText(item.getTitle());
			holder2.typeView.setText(item.getTypeName());

			// The "_160x120" suffix is appended to the stored image URL before loading.
			ImageLoader.getInstance().displayImage(
					item.getImageUrl() + "_160x120", holder2.imageView, imageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure the placeholder is replaced by a bundled drawable with
							// rounded corners.
							Bitmap defaultBM = BitmapFactory.decodeResource(
									getResources(), R.drawable.resource);
							defaultBM = ImageTools.toRoundCorner(defaultBM, 8, 1);
							((ImageView) arg1).setImageBitmap(defaultBM);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap arg2) {
							if (arg2 != null) {
								arg2 = ImageTools.toRoundCorner(arg2, 4, 1);// 圆角

								((ImageView) view).setImageBitmap(arg2);
							} else {
								Bitmap mask = BitmapFactory.decodeResource(
										getResources(), R.drawable.resource);
								mask = ImageTools.toRoundCorner(mask, 8, 1);// 圆角
								((ImageView) view).setImageBitmap(mask);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			// Listeners are set again on every bind so a recycled row opens its current item and
			// not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Recorded so that onActivityResult can remove this row if the web view
					// returns result code 2.
					selectedItem = item;
					String url = item.getUrl();
					Intent intent = new Intent(MyCollectionActivity.this,
							WebviewActivity.class);

					intent.putExtra(
							"title",
							DateUtil.getString(MyCollectionActivity.this,
									R.string.res_preview));

					intent.putExtra("url", url);

					intent.putExtra("from", 0);
					intent.putExtra("pic", item.getImageUrl());

					intent.putExtra("resid", item.getResIdl());
					intent.putExtra("restitle", item.getTitle());
					intent.putExtra("shouCangType", "2");
					intent.putExtra("subId", item.getSubId());
					intent.putExtra("canComplaint", true);
					// Request code 2 is passed, but onActivityResult checks only the result code.
					startActivityForResult(intent,
							2);
				}
			});

			// The delete button is hidden on every bind, so the confirm dialog below is reachable
			// only if the button is shown elsewhere.
			holder2.deleteButton.setVisibility(View.GONE);
			holder2.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedItem = item;
					new AlertDialog.Builder(
							MyCollectionActivity.this)
							.setTitle("提示")
							.setMessage("确定删除\t" + item.getTitle())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The dialog captures this row's item, so the scId
											// sent matches the row confirmed; the removal
											// afterwards uses selectedItem.
											deleteResource(item.getScId());
										}
									}).setNegativeButton("取消", null).show();

				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views in the view tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder2 {
			ImageView imageView;
			TextView titleView;
			TextView typeView;
			Button deleteButton;
		}

	}
}
