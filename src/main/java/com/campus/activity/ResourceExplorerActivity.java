/*
 * Shows a paged list of resources fetched from a remote servlet, in four views chosen by a mode
 * number: recommended or per-category resources, a category picker, the user's collection, and
 * keyword search. getListData builds one JSON request for every mode. Its callback either refills
 * resItems for the list adapter or rebuilds the category grids inside sortLayout. The mode flags,
 * page, totalCount, hasMore and currentKey are shared by the request callback, the load-more
 * footer, the scroll listener and the category grids. For that reason the collection, search and
 * category-click paths reset paging before asking for a fresh first page. Back navigation returns
 * to the recommended list until the title again matches the one the screen opened with.
 */
package com.campus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.campus.res.ResUtils;
import com.campus.res.bean.ResEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.ResourceItem;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title-bar buttons, and as the list's scroll listener,
 * which detects when every result is on screen.
 */
public class ResourceExplorerActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ListView listView;
	/**
	 * Index of the last visible row, updated on every scroll; only onScrollStateChanged reads it.
	 */
	private int lastVisibleIndex = 0;
	private MyAdapter adapter;

	/**
	 * Backs MyAdapter; each first-page response of the list modes clears it, and later pages
	 * append to it.
	 */
	private List<ResourceItem> resItems = new ArrayList<ResourceItem>();
	private LinearLayout sortLayout;
	private View loadMoreView;
	private DisplayImageOptions imageOptions;
	private List<ResourceItem> favorityItems = new ArrayList<ResourceItem>();
	/**
	 * Last page requested; the load-more button increments it before asking, and getListData then
	 * overwrites it with the page actually sent.
	 */
	private int page = 2;
	/**
	 * Cleared once the scroll listener has shown the end-of-data toast, so the toast appears once
	 * per list; resetPaging sets it again.
	 */
	private boolean hasMore = true;
	private Button loadMoreButton;
	/**
	 * classifyMode is set by a category-grid click and cleared by handleBack; collectionMode and
	 * searchMode are assigned only in getListData and are never both true.
	 */
	private boolean classifyMode, collectionMode, searchMode;
	/**
	 * The screen's opening title; handleBack treats any other title text as a sub-view to leave.
	 */
	private String title = "";
	/**
	 * Footer height in pixels (50 dp); each time the footer is hidden, a top padding of minus this
	 * value is applied together with GONE.
	 */
	private int footerHeight = 0;
	/**
	 * The server's allCount from the last first page; 0 means unknown, which disables the
	 * end-of-data check in onScroll.
	 */
	private int totalCount;

	/**
	 * If a category, collection or search view changed the title, restores it and reloads the
	 * recommended first page; otherwise closes the activity.
	 */
	private void handleBack() {
		if (!titleView.getText().equals(title)) {
			titleView.setText(title);
			classifyMode = false;
			// Mode 0 with empty ids sends resRecommendation.
			getListData(0, 1, "", "");
			adapter.notifyDataSetChanged();
		} else {
			this.finish();
		}
	}

	/**
	 * Prepares for a new first page: clears totalCount, hides the footer if it shows, and sets
	 * page to p.
	 */
	private void resetPaging(int p) {
		totalCount = 0;
		// 0 and 8 are the values of View.VISIBLE and View.GONE.
		if (loadMoreView.getVisibility() == 0) {
			loadMoreView.setPadding(0, 0, 0, 0);
			loadMoreView.setVisibility(8);
		}
		page = p;
		hasMore = true;
	}

	// mode: 0 resources, 1 classifications, 2 collection, otherwise search
	public void getListData(final int mode, final int pageIndex,
			String classifyId, String subId) {

		// All modes share this object: the mode branch adds serviceCode and its own fields, then
		// the common auth, paging and user fields follow.
		JSONObject jsonObject = new JSONObject();
		try {
			if (mode == 0) {
				collectionMode = false;
				searchMode = false;
				sortLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// Category resources need both ids; if either is empty the request falls back to
				// recommendations, and currentKey is cleared so no grid cell stays highlighted.
				if (classifyId.length() > 0 && subId.length() > 0) {
					this.classifyId = classifyId;
					this.subId = subId;
					jsonObject.put("classifyId", classifyId);
					jsonObject.put("subId", subId);
					jsonObject.put("serviceCode", "resObtain");
					// The concatenation matches MyGridAdapter's highlight test; for example
					// classifyId "3" and subId "12" give "312".
					currentKey = classifyId + subId;
				} else {
					jsonObject.put("serviceCode", "resRecommendation");
					currentKey = "";
				}

			} else if (mode == 1) {
				// The category request only swaps panels and leaves the mode flags and currentKey
				// as they were, so load-more still follows the list shown before.
				sortLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				jsonObject.put("serviceCode", "resClassify");
			} else if (mode == 2) {
				collectionMode = true;
				searchMode = false;
				sortLayout.setVisibility(View.GONE);
				currentKey = "";
				listView.setVisibility(View.VISIBLE);
				jsonObject.put("serviceCode", "resCollection");
			} else {
				collectionMode = false;
				searchMode = true;
				sortLayout.setVisibility(View.GONE);
				currentKey = "";
				listView.setVisibility(View.VISIBLE);
				jsonObject.put("serviceCode", "resSearch");
				// The keyword is URL-encoded twice, so a space becomes "+" after the first pass
				// and "%2B" after the second; keyword must be set before this call.
				jsonObject
						.put("resName", URLEncoder.encode(URLEncoder.encode(
								keyword, "UTF-8"), "UTF-8"));
			}

			jsonObject.put("token", PreferencesUtils.getSharePreStr(
					ResourceExplorerActivity.this, "TOKEN"));
			// Pages are numbered from 1, with 10 items each.
			jsonObject.put("page", pageIndex);
			jsonObject.put("pageCount", 10);
			jsonObject.put("userCode", PreferencesUtils
					.getSharePreStr(ResourceExplorerActivity.this, "USER_CODE"));
			// The user name is encoded twice, like the search keyword.
			jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(
					PreferencesUtils.getSharePreStr(
							ResourceExplorerActivity.this, "USERNAME"),
					"UTF-8"), "UTF-8"));

			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(
					ResourceExplorerActivity.this, "ORGID"));
			jsonObject.put("basetoken", Tools.getBasetoken());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// The capacity of 1 is only an initial size; the list grows to hold the three pairs added
		// below.
		List<NameValuePair> parameter = new ArrayList<NameValuePair>(1);
		parameter.add(new BasicNameValuePair("data", jsonObject.toString()));
		parameter.add(new BasicNameValuePair("token", PreferencesUtils
				.getSharePreStr(ResourceExplorerActivity.this, "TOKEN")));
		parameter.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));

		// The page is recorded when the request is sent and stepped back if a load-more fails, so
		// the next tap retries that page.
		page = pageIndex;
		((MyApplication) getApplication())
				.getNetInterFace()
				.getResListForData(
						Constants.RES_HOST + "iphoneInterface/iphoneServlet.do",
						parameter, new HttpGetNetData.HttpGetInterFace() {

							// A first page shows the title-bar spinner and hides the search,
							// collection and menu buttons; later pages swap the footer button for
							// its spinner. The first-page branch touches only layout views, so it
							// does not depend on loadMoreButton, which onCreate assigns after
							// sending its first request.
							@Override
							public void onStart() {
								if (pageIndex < 2) {
									findViewById(R.id.progressbar)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.search).setVisibility(
											View.GONE);
									findViewById(R.id.favority).setVisibility(
											View.GONE);
									findViewById(R.id.menu_btn).setVisibility(
											View.GONE);
								} else {
									loadMoreView.findViewById(R.id.progressbar)
											.setVisibility(View.VISIBLE);
									loadMoreButton.setVisibility(View.GONE);
								}
							}

							// Restores whatever onStart hid before parsing, so the controls come
							// back even when the response is an error.
							@Override
							public void onResult(String result) {
								if (pageIndex < 2) {
									findViewById(R.id.progressbar)
											.setVisibility(View.GONE);
									findViewById(R.id.search).setVisibility(
											View.VISIBLE);
									findViewById(R.id.favority).setVisibility(
											View.VISIBLE);
									findViewById(R.id.menu_btn).setVisibility(
											View.VISIBLE);
								} else {
									loadMoreView.findViewById(R.id.progressbar)
											.setVisibility(View.GONE);
									loadMoreButton.setVisibility(View.VISIBLE);
								}
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String code = PreferencesUtils.isNull(
											jsonObject, "result");
									// Only a result of "0" counts as success; any other code
									// leaves the list untouched.
									if (code != null && "0".equals(code)) {
										if (mode == 0 || mode == 2
												|| mode == 3) {
											// A first page replaces the list and records allCount;
											// later pages append.
											if (pageIndex == 1) {
												resItems.clear();
												totalCount = Integer
														.valueOf(PreferencesUtils
																.isNull(jsonObject,
																		"allCount"));
											}
											JSONArray jsonArray = jsonObject
													.getJSONArray("resources");
											// An empty later page while the footer shows means
											// nothing more is coming, so the footer is collapsed.
											if (jsonArray.length() == 0
													&& loadMoreView
															.getVisibility() == View.VISIBLE) {
												loadMoreView
														.setVisibility(View.GONE);
												loadMoreView
														.setPadding(
																0,
																-footerHeight,
																0, 0);
											}

											for (int i = 0; i < jsonArray
													.length(); i++) {
												ResourceItem item = new ResourceItem();
												// The loop reuses jsonObject for each resource, and
												// that resource's text is what resource2ShareJson
												// receives.
												jsonObject = jsonArray
														.getJSONObject(i);
												String name = PreferencesUtils
														.isNull(jsonObject,
																"resName");
												String desc = PreferencesUtils
														.isNull(jsonObject,
																"resDesc");
												String url = PreferencesUtils
														.isNull(jsonObject,
																"resUrl");
												String imageUrl = PreferencesUtils
														.isNull(
																jsonObject,
																"resCompleteImg");
												String favorityCount = PreferencesUtils
														.isNull(jsonObject,
																"resCollection");
												String shareCount = PreferencesUtils
														.isNull(jsonObject,
																"resRelay");
												String supportCount = PreferencesUtils
														.isNull(jsonObject,
																"resPraise");

												String retypename = PreferencesUtils
														.isNull(jsonObject,
																"typeName");

												String reclassifyId = PreferencesUtils
														.isNull(jsonObject,
																"classifyId");
												String resubId = PreferencesUtils
														.isNull(jsonObject,
																"subId");
												String resId = PreferencesUtils
														.isNull(jsonObject,
																"resId");
												item.setTitle(name);
												item.setResDesc(desc);
												// resUrl is stored with RES_HOST prefixed, while the
												// image URL is stored as given.
												item.setUrl(Constants.RES_HOST
														+ url);
												item.setImageUrl(imageUrl);
												item.setFavority(Integer
														.valueOf(favorityCount));
												item.setShareCount(Integer
														.valueOf(shareCount));
												item.setSupportCount(Integer
														.valueOf(supportCount));
												item.setTypeName(retypename);
												item.setClassifyId(reclassifyId);
												item.setSubId(resubId);
												item.setResId(resId);
												item.setDataJson(ShareOperator
														.resource2ShareJson(jsonObject
																.toString()));
												resItems.add(item);
											}
											// The toast appears only when the whole list is empty,
											// such as a first page with no resources.
											if (resItems.size() == 0) {
												Toast.makeText(
														ResourceExplorerActivity.this,
														DateUtil.getString(
																ResourceExplorerActivity.this,
																R.string.no_res),
														Toast.LENGTH_SHORT)
														.show();
												loadMoreView
														.setVisibility(View.GONE);
												loadMoreView
														.setPadding(
																0,
																-footerHeight,
																0, 0);
											}

											// The footer stays while fewer items than allCount are
											// held: with allCount 25 and pages of 10, it is
											// visible at 10 and 20 items and hidden at 25.
											if (resItems.size() != totalCount) {

												loadMoreView
														.setVisibility(View.VISIBLE);
												loadMoreView
														.setPadding(0, 0, 0, 0);
											} else {
												loadMoreView.setVisibility(View.GONE);
													loadMoreView.setPadding(0, 
															-footerHeight, 0, 0);
											}
											adapter.notifyDataSetChanged();
											// Scrolls to the top after a new first page; the 100
											// ms delay lets this run after the adapter change has
											// been posted.
											if(pageIndex==1){
												listView.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																listView.smoothScrollToPosition(0);
															}
														}, 100);
											}
										} else {
											// The classification response (mode 1) lands here, and
											// the category panel is rebuilt from scratch, one
											// inflated title-and-grid view per category.
											JSONArray jsonArray = jsonObject
													.getJSONArray("classifys");
											sortLayout.removeAllViews();
											for (int i = 0; i < jsonArray
													.length(); i++) {
												// Holds one map per sub-category with its name under
												// "title"; it pairs by index with subIds built
												// below.
												final List<Map<String, String>> titles = new ArrayList<Map<String, String>>();
												JSONObject object = jsonArray
														.getJSONObject(i);
												String reclassifyName = PreferencesUtils
														.isNull(object,
																"classifyName");
												String reclassifyId = PreferencesUtils
														.isNull(object,
																"classifyId");

												JSONArray array = object
														.getJSONArray("subClassifys");
												// each entry maps classifyId to subId
												final List<Map<String, String>> subIds = new ArrayList<Map<String, String>>();
												;
												for (int j = 0; j < array
														.length(); j++) {
													Map<String, String> m = new HashMap<String, String>();
													// A fresh one-entry map per sub-category, so
													// iterator().next() later yields exactly this
													// classifyId and subId pair.
													Map<String, String> subIdMap = new HashMap<String, String>();
													m.put("title",
															PreferencesUtils
																	.isNull(array
																			.getJSONObject(j),
																			"subName"));

													subIdMap.put(
															reclassifyId,
															PreferencesUtils
																	.isNull(array
																			.getJSONObject(j),
																			"subId"));
													subIds.add(subIdMap);
													titles.add(m);
												}

												View sortView = LayoutInflater
														.from(ResourceExplorerActivity.this)
														.inflate(
																R.layout.resource_sort_gridview,
																null);
												final GridView gridView = (GridView) sortView
														.findViewById(R.id.gridview);
												// This local title hides the activity's title field
												// inside the loop.
												TextView title = (TextView) sortView
														.findViewById(R.id.title);
												title.setText(reclassifyName);
												gridView.setAdapter(new MyGridAdapter(
														titles, subIds));
												gridView.setVerticalScrollBarEnabled(false);
												sortLayout.addView(sortView);
												gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> arg0,
															View arg1,
															int position,
															long arg3) {
														// position indexes both per-category lists built
														// above.
														String s = titles.get(
																position).get(
																"title");

														// The new title differs from the opening one, so a
														// later back press returns to recommendations.
														titleView.setText(s
																+ "-"
																+ DateUtil
																		.getString(
																				ResourceExplorerActivity.this,
																				R.string.res));
														Map<String, String> m = subIds
																.get(position);
														String reclassifyId = m
																.entrySet()
																.iterator()
																.next()
																.getKey();
														String resubId = m
																.entrySet()
																.iterator()
																.next()
																.getValue();
														// classifyMode makes load-more repeat this category;
														// resetPaging(1) restarts paging before the first
														// page is requested.
														classifyMode = true;
														resetPaging(1);
														getListData(
																0,
																1,
																reclassifyId,
																resubId);
													}
												});
											}

										}
									} else if (pageIndex > 1) {
										page = pageIndex - 1;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (pageIndex > 1) {
										page = pageIndex - 1;
									}
								}
							}

						});

	}

	/**
	 * The content_info view, assigned at the end of onCreate and compared against title by
	 * handleBack.
	 */
	private TextView titleView;
	private String classifyId, subId;
	/**
	 * classifyId plus subId of the category being listed, or empty; MyGridAdapter highlights the
	 * cell whose pair concatenates to it.
	 */
	String currentKey = "";

	/**
	 * Clicks are matched by comparing v with the looked-up views, not by id.
	 */
	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.left_back_layout)) {
			handleBack();
		} else if (v == findViewById(R.id.search)) {
			ResourcePopUpWindow resourcePopUpWindow = new ResourcePopUpWindow(
					this);
			// The negative y-offset shifts the popup up by the button's height plus 5 px, so it
			// opens over the button rather than below it.
			resourcePopUpWindow.showAsDropDown(v, 0,
					-(v.getHeight() + 5));
			resourcePopUpWindow.setSearchResListener(searchListener);
		} else if (v == findViewById(R.id.menu_btn)) {

			// The menu button toggles the category panel: opening it requests the categories
			// afresh each time, and closing it only swaps visibility back.
			if (sortLayout.getVisibility() == View.GONE) {
				sortLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				getListData(1, 1, "", "");

			} else {

				sortLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
		} else if (v == findViewById(R.id.favority)) {
			// The collection view gets its own title, so a back press later leaves it through
			// handleBack.
			titleView.setText(DateUtil.getString(this, R.string.c_res));
			for (int i = 0; i < resItems.size(); i++) {
				favorityItems.add(resItems.get(i));
			}
			resetPaging(1);
			getListData(2, 1, "", "");
		}

	}

	/**
	 * Sets up the views, sends the first recommendations request, then configures images, the
	 * adapter and the listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_explorer);
		EventBus.getDefault().register(this);
		findViewById(R.id.layout_resource_explorer).setVisibility(View.VISIBLE);
		title = this.getIntent().getStringExtra("title");
		// A missing or empty title extra falls back to a fixed default, which handleBack then
		// treats as the home title.
		if (title == null || "".equals(title)) {
			title = "推荐资源";
		}
		((TextView) findViewById(R.id.content_info)).setText(title);
		((TextView) findViewById(R.id.content_info))
				.setMaxWidth(PreferencesUtils.dip2px(this, 120));
		listView = (ListView) findViewById(R.id.list);
		sortLayout = (LinearLayout) findViewById(R.id.resource_sort);
		// The footer is inflated once and stays attached to the list; it starts hidden with both
		// GONE and a negative top padding.
		loadMoreView = this.getLayoutInflater().inflate(
				R.layout.loadmore_resource, null);
		footerHeight = PreferencesUtils.dip2px(this, 50);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -footerHeight, 0, 0);
		// This first request is sent before the footer, adapter and load-more button are set up
		// below.
		getListData(0, 1, "", "");
		listView.addFooterView(loadMoreView);

		// The resource drawable stands in while an image loads, for an empty URL and after a
		// failure; images are cached in memory and on disk and shown with 8 px rounded corners.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource)
				.showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
		// The shared ImageLoader is configured with default settings each time this screen is
		// created.
		ImageLoader
				.getInstance()
				.init(ImageLoaderConfiguration
						.createDefault(ResourceExplorerActivity.this));

		listView.setOnScrollListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is bumped here and then sent; the checks run search first, then
				// collection, then category versus recommendations, matching the flags getListData
				// left behind.
				page = page + 1;
				if (searchMode) {
					getListData(3, page, "", "");
				} else if (collectionMode) {
					getListData(2, page, "", "");
				} else {
					if (classifyMode)
						getListData(0, page, classifyId, subId);
					else {
						getListData(0, page, "", "");
					}
				}

			}
		});

		titleView = (TextView) findViewById(R.id.content_info);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.favority).setOnClickListener(this);
		findViewById(R.id.menu_btn).setOnClickListener(this);

	};

	/**
	 * Removes the EventBus subscription made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted ResEvent, and the list is redrawn
	 * only when modifyResNum returns true. The adapter check covers events that arrive between
	 * registration and the adapter's creation in onCreate.
	 */
	public void onEventMainThread(ResEvent resEvent) {

		if (ResUtils.modifyResNum(resItems, resEvent)) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adapts resItems to resource_item rows and reuses recycled rows through a ViewHolder stored
	 * as the view's tag.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resItems.size();
		}

		@Override
		public Object getItem(int position) {
			return resItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new holder is made on every call, but the stored one replaces it when a row is
			// recycled.
			ViewHolder holder = new ViewHolder();
			ResourceItem item = resItems.get(position);

			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.resource_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.message = (TextView) convertView
						.findViewById(R.id.content);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.count1 = (TextView) convertView
						.findViewById(R.id.favority_count);
				holder.count2 = (TextView) convertView
						.findViewById(R.id.share_count);
				holder.count3 = (TextView) convertView
						.findViewById(R.id.support_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.getTitle());

			// Shows the type label, the type name, then the description label and text, with the
			// no_info string in place of an empty description.
			holder.message.setText(DateUtil.getString(
					ResourceExplorerActivity.this, R.string.type)
					+ "："
					+ item.getTypeName()
					+ "   "
					+ DateUtil.getString(ResourceExplorerActivity.this,
							R.string.desc)
					+ "："
					+ ((item.getResDesc().length() > 0) ? item.getResDesc()
							: DateUtil.getString(
									ResourceExplorerActivity.this,
									R.string.no_info)));
			// Requests a sized thumbnail by appending "_160x120" to the stored image URL.
			ImageLoader.getInstance().displayImage(
					item.getImageUrl() + "_160x120", holder.headPhoto,
					imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure the placeholder drawable is decoded and shown with 8 px
							// corners, while a successful load uses 4 px.
							final Bitmap bitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.resource);
							((ImageView) arg1).setImageBitmap(ImageTools
									.toRoundCorner(bitmap, 8, 1));
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage) {
							// A null bitmap on completion falls back to the same rounded
							// placeholder.
							if (loadedImage != null) {
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(loadedImage, 4, 1));
							} else {
								final Bitmap bitmap = BitmapFactory
										.decodeResource(getResources(),
												R.drawable.resource);
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(bitmap, 8, 1));
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			holder.count1.setText(item.getSupportCount() + "");
			holder.count2.setText(item.getShareCount() + "");
			holder.count3.setText(item.getFavorityCount() + "");

			return convertView;
		}

	}

	/**
	 * The back key is always consumed and routed through handleBack, so a sub-view returns to
	 * recommendations instead of closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row views cached per list item and filled in getView.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView count1, count2, count3;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = listView.getCount() + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (lastVisibleIndex == itemsLastIndex)) {
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The adapter position of the bottom visible row; for example, a first row of 5 with 8
		// rows visible gives 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer, so totalCount + 1 means every item is loaded; with
		// allCount 25 it fires at 26. The toast and hiding then happen once until resetPaging sets
		// hasMore again.
		if (hasMore && totalCount != 0 && totalItemCount == totalCount + 1) {
			loadMoreView.setVisibility(View.GONE);
			loadMoreView.setPadding(0, -footerHeight, 0, 0);
			Toast.makeText(ResourceExplorerActivity.this,
					DateUtil.getString(this, R.string.data_load_over),
					Toast.LENGTH_SHORT).show();
			hasMore = false;
		}
		
	}

	/**
	 * Grid of sub-category names for one category; titles and subIds must have equal length and
	 * the same order.
	 */
	public class MyGridAdapter extends BaseAdapter {
		List<Map<String, String>> titles = new ArrayList<Map<String, String>>();
		List<Map<String, String>> subIds = new ArrayList<Map<String, String>>();

		public MyGridAdapter(final List<Map<String, String>> titles,
				final List<Map<String, String>> subIds) {
			super();
			this.titles = titles;
			this.subIds = subIds;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int arg0) {
			return titles.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every cell reports id 0, and clicks use position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			String titleType = titles.get(position).get("title");

			// This TextView is replaced by the inflated or tagged one in either branch.
			TextView title1 = new TextView(ResourceExplorerActivity.this);
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.resource_gridview_item, null);
				title1 = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(title1);
			} else {

				title1 = (TextView) convertView.getTag();
			}
			Map<String, String> m = subIds.get(position);
			// The cell's category is read into a local value while cells are drawn.
			String reclassifyId = m.entrySet().iterator().next().getKey();
			String resubId = m.entrySet().iterator().next().getValue();
			// The cell whose classifyId plus subId equals currentKey is drawn selected, with white
			// text on the selected background; all others are black on the normal background.
			if (currentKey.equals(reclassifyId + resubId)) {
				title1.setBackgroundResource(R.drawable.andr_sort_btn2n);
				title1.setTextColor(Color.WHITE);
			} else {
				title1.setBackgroundResource(R.drawable.resouce_sort_bg);
				title1.setTextColor(Color.BLACK);
			}
			title1.setText(titleType);
			return convertView;
		}

	}

	/**
	 * Opens WebviewActivity to preview the tapped resource, passing its URL, image, id, title,
	 * share JSON and a complaint flag.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// position indexes resItems directly, which lines up because the list has no header
			// rows.
			ResourceItem item = resItems.get(position);
			if (null != item) {
				String url = item.getUrl();
				Intent intent = new Intent(ResourceExplorerActivity.this,
						WebviewActivity.class);
				intent.putExtra("title",
						DateUtil.getString(ResourceExplorerActivity.this,
								R.string.res_preview));

				intent.putExtra("url", url);
				intent.putExtra("pic", item.getImageUrl());
				intent.putExtra("resid", item.getResIdl());
				intent.putExtra("restitle", item.getTitle());
				intent.putExtra("canComplaint", true);
				intent.putExtra("dataJson", item.getDataJson());

				startActivity(intent);
			}
		}
	};

	/**
	 * Last search text; getListData reads it for mode 3, so load-more repeats the same search.
	 */
	private String keyword = "";
	private ResourcePopUpWindow.SearchResListener searchListener = new ResourcePopUpWindow.SearchResListener() {

		// Stores the keyword before requesting and shows it as the title, so back returns to
		// recommendations; paging restarts at page 1.
		@Override
		public void search(String key) {
			keyword = key;
			titleView.setText(keyword);
			resetPaging(1);
			getListData(3, 1, "", "");
		}
	};

}
