/*
 * Shows a news feed with category tabs, a list of news and an auto-scrolling banner of recommended
 * items, and can switch to a school picked from a popup. loadCategories fetches the categories and
 * schools, builds one tab per category, then calls loadNewsList twice: type 0 for the list and
 * type 1 for the banner. parseNewsList puts each response into allNewsList or allRecommendList,
 * and also into newsList or recommendList when it belongs to the selected category. Switching tabs
 * refills the shown lists from those caches and fetches only when nothing is cached. A background
 * loop sends message 1 every three seconds, and the main handler turns it into a banner page step.
 */
package com.mx.garrano.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.NewsData;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.xlistview.XListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class News extends BaseActivity implements OnClickListener {
	/**
	 * newsList and recommendList hold only what is shown for the selected category. recommendList
	 * is kept to at most five items, one per indicator dot.
	 */
	private List<NewsData> newsList = new ArrayList<NewsData>();
	private List<NewsData> recommendList = new ArrayList<NewsData>();
	private List<NewsCategory> categories = new ArrayList<NewsCategory>();
	private List<NewsCategory> schools = new ArrayList<NewsCategory>();

	/**
	 * Caches items of every category that has been loaded. Tab clicks filter them, and
	 * button_update removes the selected category's entries before it refetches.
	 */
	private List<NewsData> allRecommendList = new ArrayList<NewsData>();
	private List<NewsData> allNewsList = new ArrayList<NewsData>();

	/**
	 * Used by setListViewHeightBasedOnChildren; itemHeight is the measured height of one news_item
	 * row, set in onCreate.
	 */
	private int totalHeight = 0;
	private int itemHeight = 0;

	private LayoutInflater inflater;
	public DisplayImageOptions options;
	private XListView listView;
	private ViewPager viewPager;
	private View headView;
	/**
	 * There are five dots because recommendList never holds more than five items; updateDots and
	 * onPageSelected index into this array by item position.
	 */
	ImageView[] dots = new ImageView[5];
	NewsPagerAdapter pagerAdapter;
	NewsListAdapter listAdapter;
	private LinearLayout categoryLayout;
	private TextView contentTitleText;
	/**
	 * Index into categories, and also into pageIndexes and totalCounts, which loadCategories
	 * appends in step with categories so that all three share indices.
	 */
	private int selectedCategory = 0;
	private String account = "";
	private String token = "";
	private String schoolCode = "";
	private ImageView schoolOpenView;
	private HorizontalScrollView picScrollView;
	private TextView schoolTitleText;
	SchoolListPopUpWindow schoolPopup;
	
	/**
	 * pageIndexes holds the next list page for each category and is raised by onLoadMore.
	 * totalCounts holds the server "total" for each category and decides whether more can be
	 * loaded.
	 */
	private List<Integer> pageIndexes = new ArrayList<Integer>();
	private List<Integer> totalCounts = new ArrayList<Integer>();

	private int screenWidth = 0;
	private int bannerHeight = 0;
	/**
	 * Taken from the "itemData" intent extra, passed to the category request and merged into every
	 * news request by NewsUtil.addData2ValuePair.
	 */
	private String itemData = "";
	private String defaultTitle = "";
	/**
	 * Created only the first time a non-empty banner is parsed, so only one auto-scroll loop is
	 * started per activity.
	 */
	private ScheduledExecutorService scheduler;

	// 图片滚动任务
	Handler handler = new Handler() {
		// Banner pages are laid out as [copy of last, items..., copy of first]. On reaching the
		// copy of the first at size+1, it jumps without animation to position 1; otherwise it
		// animates one page forward. With 3 items, positions run 0..4: from 2 it moves to 3, and
		// from 4 it jumps to 1.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (viewPager.getCurrentItem() == recommendList.size() + 1) {
					viewPager.setCurrentItem(1, false);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
				}
				System.out.println("receive....");
				break;
			}
		};
	};

	/**
	 * Moves the banner to position 1, the first real item, instead of position 0, which holds the
	 * copy of the last item.
	 */
	private Runnable selectPageTask = new Runnable() {

		@Override
		public void run() {
			if (recommendList.size() > 0) {
				viewPager.setCurrentItem(1, false);
			}

		}
	};

	/**
	 * Hides the dots past the item count and shows the rest. With 3 items, dots 3 and 4 are hidden
	 * and dots 0 to 2 are shown. It expects at most five items.
	 */
	private void updateDots() {

		for (int i = recommendList.size(); i < 5; i++) {
			dots[i].setVisibility(View.GONE);
		}
		for (int i = 0; i < recommendList.size(); i++) {
			dots[i].setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Type 0 asks for a list page of 10 items and type 1 asks for a banner page of 5. Both send
	 * the selected category's id, the school code and the page number. Any exception while adding
	 * pairs is caught, and the request is still sent with the pairs added so far.
	 */
	private void loadNewsList(final int type, final int pageIndex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		String userCode = PreferencesUtils.getSharePreStr(this,
				"USER_CODE");
		try {
			list.add(new BasicNameValuePair("token", PreferencesUtils
					.getSharePreStr(this, "TOKEN")));
			list.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			list.add(new BasicNameValuePair("usercode", userCode));
			list.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
			list.add(new BasicNameValuePair("categoryid",
					categories.get(selectedCategory).id));
			list.add(new BasicNameValuePair("schoolcode", schoolCode));
			NewsUtil.addData2ValuePair(list, this.itemData);

			if (type == 0) {
				list.add(new BasicNameValuePair("count", "10"));
				list.add(new BasicNameValuePair("recommend", type + ""));
			} else if (type == 1) {
				list.add(new BasicNameValuePair("recommend", type + ""));
				list.add(new BasicNameValuePair("count", "5"));
			}

		} catch (Exception e) {
		}

		((MyApplication) getApplication()).getNetInterFace()
				.getNewsListForData(
						Constants.BUSINESS_URL + "get_sendnews.action", list,
						new HttpGetNetData.HttpGetInterFace() {

							@Override
							public void onStart() {
								// Pull-to-load stays off while a request is in flight. The
								// progress spinner replaces the update button only for the first
								// list page.
								listView.setPullLoadEnable(false);
								if (type == 0 && pageIndex < 2) {
									findViewById(R.id.refreash_progress)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.button_update)
											.setVisibility(View.GONE);
								}
							}

							@Override
							public void onResult(String result) {
								// Restores the update button after any first-page response, banner
								// or list.
								if (pageIndex < 2) {
									findViewById(R.id.refreash_progress)
											.setVisibility(View.GONE);
									findViewById(R.id.button_update)
											.setVisibility(View.VISIBLE);
								}
								listView.stopLoadMore();

								// Passes selectedCategory as read when the response arrives, not
								// when the request was made.
								parseNewsList(type, result, pageIndex,
										selectedCategory);

							}
						});
	}

	/**
	 * Handles only responses whose "ret" is "true". Any exception, such as a JSONException or a
	 * non-numeric "total", is printed, and the rest of that response is dropped.
	 */
	private void parseNewsList(int type, String result, int pageIndex,
			int oldCategory) {
		try {
			JSONObject json = new JSONObject(result);
			String status = PreferencesUtils.isNull(json, "ret");
			if (status != null && "true".equals(status)) {
				// Stores the server total for the category selected when the response is parsed.
				// Pull-to-load later compares this against newsList.size().
				totalCounts.set(selectedCategory, Integer.valueOf(PreferencesUtils.isNull(json,
						"total")));
				JSONArray array = json.getJSONArray("list");
				// An empty banner response hides the banner title area.
				if (array.length() == 0 && type == 1) {
					headView.findViewById(R.id.title_layout).setVisibility(
							View.GONE);
				}
				// Page 1 replaces the shown list instead of appending to it. The list is cleared
				// only when the first item's category matches the selected tab, so a late response
				// for another tab leaves the current view alone. An empty array makes
				// getJSONObject(0) throw here, which ends parsing.
				if (pageIndex == 1) {
					String category = PreferencesUtils.isNull(
							array.getJSONObject(0), "category");
					if (category.equals(categories.get(selectedCategory).id)) {
						if (type == 0) {
							newsList.clear();
							listAdapter.notifyDataSetChanged();

						} else if (type == 1) {
							recommendList.clear();
							pagerAdapter.notifyDataSetChanged();

						}
					}

				}
				for (int i = 0; i < array.length(); i++) {
					NewsData newsData = new NewsData();
					JSONObject object = array.getJSONObject(i);
					String id = PreferencesUtils.isNull(object, "id");
					String title = PreferencesUtils.isNull(object, "title");
					String pic = PreferencesUtils.isNull(object, "picturePath");
					String contents = PreferencesUtils.isNull(object, "contents");
					String summary = PreferencesUtils.isNull(object, "summary");
					String recommended = PreferencesUtils.isNull(object,
							"recommended");
					String url = PreferencesUtils.isNull(object, "url");
					String sendUsercode = PreferencesUtils.isNull(object,
							"sendUsercode");
					String username = PreferencesUtils.isNull(object,
							"sendusername");
					String sendheadphoto = PreferencesUtils.isNull(object,
							"sendheadphoto");
					String sendtype = PreferencesUtils.isNull(object, "sendtype");
					String sendOrgid = PreferencesUtils.isNull(object,
							"sendOrgid");
					String sendorgname = PreferencesUtils.isNull(object,
							"sendorgname");
					String areaid = PreferencesUtils.isNull(object, "areaid");
					String areaname = PreferencesUtils
							.isNull(object, "areaname");
					String sendtime = PreferencesUtils.isNull(object, "sendtime");
					String differencetime = PreferencesUtils.isNull(object,
							"differencetime");
					String category = PreferencesUtils.isNull(object, "category");
					String categoryname = PreferencesUtils.isNull(object,
							"categoryname");
					
					newsData.setId(id);
					newsData.setTitle(title);
					newsData.setPicturePath(pic);
					newsData.setContents(contents);
					newsData.setSummary(summary);
					// The "recommended" field is optional. When it is an empty string, it is left
					// unset instead of being parsed.
					if (recommended.length() > 0) {
						newsData.setRecommended(Integer.valueOf(recommended));
					}
					newsData.setNewsUrl(url);
					newsData.setSendusername(username);
					newsData.setSendUsercode(sendUsercode);
					newsData.setSendheadphoto(sendheadphoto);
					newsData.setSendtype(sendtype);
					newsData.setSendOrgid(sendOrgid);
					newsData.setSendorgname(sendorgname);
					newsData.setAreaid(areaid);
					newsData.setAreaname(areaname);
					newsData.setSendtime(sendtime);
					newsData.setDifferencetime(differencetime);
					newsData.setCategory(category);
					newsData.setCategoryname(categoryname);
					// Builds the share payload from the raw item JSON. Both adapters forward it to
					// WebviewActivity as "dataJson".
					newsData.setDataJson(ShareOperator.news2ShareJson(object
							.toString()));

					if (type == 0) {
						// An item is shown when its category matches the selected tab. While the
						// first tab is selected, items of other categories are also shown and are
						// relabelled to the first category's id, so later tab filtering treats
						// them as first-tab items.
						if (category.equals(categories.get(selectedCategory).id)) {
							newsList.add(newsData);
						} else if (oldCategory == 0 && selectedCategory == 0) {
							// No Category Classification Case
							newsData.setCategory(categories.get(0).id);
							newsList.add(newsData);
						}
						// Every parsed list item is cached, matching or not, so another tab can
						// show it later without a fetch.
						allNewsList.add(newsData);

					} else if (type == 1) {
						if (category.equals(categories.get(selectedCategory).id)) {
							// The cap of five matches the dots array. Items past the cap still go
							// into allRecommendList.
							if (recommendList.size() < 5) {
								recommendList.add(newsData);
							}
						} else if (oldCategory == 0 && selectedCategory == 0) {
							// No Category Classification Case
							if (recommendList.size() < 5) {
								newsData.setCategory(categories.get(0).id);
								recommendList.add(newsData);
							}
						}
						allRecommendList.add(newsData);

					}
				}
				if (type == 0) {
					// No matching items means nothing to load further: a toast is shown and
					// pull-to-load is turned off.
					if (newsList.size() == 0) {
						Toast.makeText(this, R.string.no_more_news, Toast.LENGTH_SHORT)
								.show();
						listView.setPullLoadEnable(false);
					}

					if (newsList.size() > 0) {
						// Loading more stays on while fewer items are shown than the server total.
						// With a total of 23, it is on after page 1 (10 items) and page 2 (20),
						// and off once 23 are shown.
						if (newsList.size() != totalCounts.get(selectedCategory)) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listAdapter.notifyDataSetChanged();
					}
					// A page index of -1 turns off loading more, whatever the counts above set.
					if (pageIndex != 1 && pageIndex == -1) {
						listView.setPullLoadEnable(false);
					}

				} else {
					// Banner path: refresh the dots and pages, then move to the first real page.
					updateDots();
					if (recommendList.size() > 0) {

						headView.findViewById(R.id.title_layout).setVisibility(
								View.VISIBLE);
						pagerAdapter.notifyDataSetChanged();
						// Posting queues the jump behind the adapter update so the new pages exist
						// when position 1 is selected.
						new Handler().post(selectPageTask);
						// 启动自动滚动
						if (scheduler == null) {
							// One worker thread runs the endless AutoScrollTask. shutdown()
							// accepts no further tasks but lets the running one continue. The
							// field stays non-null, so this block runs at most once.
							scheduler = new ScheduledThreadPoolExecutor(1);
							scheduler.execute(new AutoScrollTask());
							scheduler.shutdown();

						}
					} else {
						headView.findViewById(R.id.title_layout).setVisibility(
								View.GONE);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the category and school lists. For each category it appends a NewsCategory, a page
	 * index of 1 and a total of 0, keeping the three lists aligned. It then selects the first tab,
	 * builds the tabs and loads page 1 of the list and the banner.
	 */
	private void loadCategories() {

		((MyApplication) getApplication()).getNetInterFace().getNewsCategory(
				account, token, schoolCode, itemData,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
						findViewById(R.id.refreash_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.button_update).setVisibility(
								View.GONE);
					}

					@Override
					public void onResult(String result) {
						try {
							findViewById(R.id.refreash_progress).setVisibility(
									View.GONE);
							findViewById(R.id.button_update).setVisibility(
									View.VISIBLE);
							JSONObject json = new JSONObject(result);
							String status = PreferencesUtils.isNull(json, "ret");
							if (status != null && "true".equals(status)) {
								JSONArray array = json.getJSONArray("categorylist");
								// With no categories, the banner title is hidden and the method
								// returns before schools are read, so schoolOpenView keeps its
								// previous visibility.
								if (array.length() == 0) {
									headView.findViewById(R.id.title_layout)
											.setVisibility(View.GONE);
									return;
								}

								for (int i = 0; i < array.length(); i++) {
									String categoryid = PreferencesUtils.isNull(
											array.getJSONObject(i), "categoryid");
									String name = PreferencesUtils.isNull(
											array.getJSONObject(i), "name");
									NewsCategory category = new NewsCategory();
									category.id = categoryid;
									category.name = name;
									categories.add(category);

									pageIndexes.add(1);
									totalCounts.add(0);
								}
								if (categories.size() > 0) {
									selectedCategory = 0;
									buildCategoryTabs();
									loadNewsList(0, 1);
									loadNewsList(1, 1);
								}
								JSONArray schoolArray = json.getJSONArray("schoollist");
								if (schoolArray.length() == 0) {
									return;
								}
								// Schools are read only while the list is empty, so reloads after
								// switching school keep the first school list.
								if (schools.size() > 0) {
									return;
								}
								for (int k = 0; k < schoolArray.length(); k++) {
									String code = PreferencesUtils.isNull(
											schoolArray.getJSONObject(k), "code");
									String schoolname = PreferencesUtils.isNull(
											schoolArray.getJSONObject(k), "name");
									NewsCategory school = new NewsCategory();
									school.id = code;
									school.name = schoolname;
									schools.add(school);
								}
							}
							// This visibility check also runs when "ret" is not "true": the school
							// toggle is shown only if schools were loaded at some point.
							if (schools.size() == 0) {
								schoolOpenView.setVisibility(View.GONE);
							} else {
								schoolOpenView.setVisibility(View.VISIBLE);

							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure hides the banner title area.
							headView.findViewById(R.id.title_layout).setVisibility(
									View.GONE);
						}

					}
				});

	}

	/**
	 * Adds one tab per category, each screenWidth / count wide, for example 1080 / 4 = 270 px. The
	 * selected tab gets the top section colour on its text and underline; the others get grey text
	 * and a white line. It must run only after categoryLayout is empty, because tab clicks find
	 * the old tab by child index.
	 */
	private void buildCategoryTabs() {
		int color = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < categories.size(); i++) {
			final int categoryIndex = i;
			View item = getLayoutInflater().inflate(R.layout.news_category_item,
					null);
			final TextView nameView = (TextView) item.findViewById(R.id.name);
			final TextView lineView = (TextView) item.findViewById(R.id.line);
			nameView.setWidth(screenWidth / categories.size());
			lineView.setWidth(screenWidth / categories.size());
			if (i == selectedCategory) {
				nameView.setTextColor(color);
				lineView.setBackgroundColor(color);

			} else {
				nameView.setTextColor(Color.parseColor("#999999"));
				lineView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the tab already selected does nothing.
					try {
						if (categories.get(categoryIndex).id.equals(categories
								.get(selectedCategory).id)) {
							return;
						}
						try {
							listView.smoothScrollToPosition(0);
						} catch (Exception e) {
						}

						// Un-highlights the previous tab by its child index, which matches its
						// categories index because tabs are added in order.
						View oldItem = categoryLayout.getChildAt(selectedCategory);
						TextView oldNameView = (TextView) oldItem
								.findViewById(R.id.name);
						TextView oldLineView = (TextView) oldItem
								.findViewById(R.id.line);
						oldNameView.setTextColor(Color.parseColor("#999999"));
						oldLineView
								.setBackgroundColor(Color.parseColor("#ffffff"));

						selectedCategory = categoryIndex;
						nameView.setTextColor(color);
						lineView.setBackgroundColor(color);

						// Refills the shown lists from the caches: up to five banner items and all
						// list items of the new category.
						recommendList.clear();
						newsList.clear();
						listAdapter.notifyDataSetChanged();
						pagerAdapter.notifyDataSetChanged();
						for (int i = 0; i < allRecommendList.size(); i++) {
							NewsData recommendData = allRecommendList.get(i);
							if (recommendData.getCategory().equals(
									categories.get(selectedCategory).id)
									&& recommendList.size() < 5) {
								recommendList.add(recommendData);
							}
						}
						for (int i = 0; i < allNewsList.size(); i++) {
							NewsData newsData = allNewsList.get(i);
							if (newsData.getCategory().equals(
									categories.get(selectedCategory).id)) {
								newsList.add(newsData);
							}
						}

						if (recommendList.size() == 0) {
							headView.findViewById(R.id.title_layout).setVisibility(
									View.GONE);
						} else {
							headView.findViewById(R.id.title_layout).setVisibility(
									View.VISIBLE);
						}
						updateDots();
						listAdapter.notifyDataSetChanged();
						pagerAdapter.notifyDataSetChanged();
						// Re-evaluates loading more for the new tab, using its cached count
						// against its stored total.
						if (newsList.size() != totalCounts.get(selectedCategory)) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}

						// If nothing was cached for this tab, page 1 of both the list and the
						// banner is fetched.
						if (recommendList.size() == 0 && newsList.size() == 0) {
							loadNewsList(0, 1);
							loadNewsList(1, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			nameView.setText(categories.get(i).name);
			categoryLayout.addView(item, categoryLayout.getChildCount());
		}

	}

	/**
	 * Switches to a school: clears every list, the per-category counters and the tabs, then
	 * reloads categories for the new school code. choosePosition indexes schools; a negative value
	 * restores the default title. It must be called after onCreate, because it uses both adapters
	 * and the views.
	 */
	public void initList(String schoolCode, int choosePosition) {
		this.schoolCode = schoolCode;

		recommendList.clear();
		pagerAdapter.notifyDataSetChanged();
		newsList.clear();
		listAdapter.notifyDataSetChanged();
		totalCounts.clear();
		pageIndexes.clear();
		allNewsList.clear();
		allRecommendList.clear();
		categories.clear();
		categoryLayout.removeAllViews();
		selectedCategory = 0;
		if (choosePosition >= 0) {
			contentTitleText.setText(this.schools.get(choosePosition).name + "-"
					+ getString(R.string.news));
		} else {
			contentTitleText.setText(defaultTitle);

		}
		loadCategories();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the activity while the default title is shown. Otherwise it returns to the
		// default school ("" and -1) and tells the popup the code changed.
		case R.id.left_back_layout:
			if (contentTitleText.getText().equals(defaultTitle)) {
				finish();
			} else {
				initList("", -1);
				schoolPopup.setSchoolCode(schoolCode);
				schoolPopup.setChangNotify();

			}
			break;
		case R.id.schoolopen:
			// The school title's visibility is the open/closed state of the popup: opening shows
			// the title, hides the picture strip and swaps the icon to close.
			if (schoolTitleText.getVisibility() == View.GONE) {
				schoolTitleText.setVisibility(View.VISIBLE);
				picScrollView.setVisibility(View.GONE);
				schoolPopup.showAsDropDown(v);
				schoolPopup.setChangNotify();
				schoolOpenView.setImageResource(R.drawable.close);
			} else {
				schoolPopup.dismiss();
				picScrollView.setVisibility(View.VISIBLE);
				schoolTitleText.setVisibility(View.GONE);

				schoolOpenView.setImageResource(R.drawable.open);

			}
			break;
		case R.id.button_update:
			// Refresh resets the selected category to page 1, guarded in case categories are not
			// loaded yet.
			if (pageIndexes.size() > selectedCategory) {
				pageIndexes.set(selectedCategory, 1);
			}
			// Matching cached items are collected first and removed afterwards, so the index loop
			// does not run over a list that is shrinking.
			List<NewsData> removeList = new ArrayList<NewsData>();
			for (int i = 0; i < allNewsList.size(); i++) {
				if (allNewsList.get(i).getCategory()
						.equals(categories.get(selectedCategory).id)) {
					removeList.add(allNewsList.get(i));
				}
			}
			for (int i = 0; i < removeList.size(); i++) {
				allNewsList.remove(removeList.get(i));
			}
			List<NewsData> removePicList = new ArrayList<NewsData>();

			for (int i = 0; i < allRecommendList.size(); i++) {
				if (allRecommendList.get(i).getCategory()
						.equals(categories.get(selectedCategory).id)) {
					removePicList.add(allRecommendList.get(i));
				}
			}
			for (int i = 0; i < removePicList.size(); i++) {
				allRecommendList.remove(removePicList.get(i));
			}
			// Clears what is shown and refetches page 1 of both the list and the banner for the
			// current tab.
			newsList.clear();
			recommendList.clear();
			pagerAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
			loadNewsList(0, 1);
			loadNewsList(1, 1);
			break;

		}

	}

	/**
	 * Used both for categories, where id is the category id, and for schools, where id is the
	 * school code.
	 */
	public class NewsCategory {
		String name = "";
		String id = "";
		String extra = "";
	}

	/**
	 * requestWindowFeature has to come before setContentView. The intent must carry extras, since
	 * getExtras() is read directly. The "title", "schoolcode" and "itemData" extras set the
	 * default title and the request parameters.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		super.onCreate(savedInstanceState);
		inflater = this.getLayoutInflater();
		headView = inflater.inflate(R.layout.news_listview_head, null);
		defaultTitle = this.getIntent().getExtras().getString("title", "新闻");
		schoolCode = this.getIntent().getExtras().getString("schoolcode", "");
		itemData = this.getIntent().getExtras().getString("itemData", "");
		account = PreferencesUtils.getSharePreStr(this,
				"account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.button_update).setOnClickListener(this);
		contentTitleText = (TextView) findViewById(R.id.content_info);
		contentTitleText.setText(defaultTitle);
		pagerAdapter = new NewsPagerAdapter();
		listAdapter = new NewsListAdapter();
		viewPager = (ViewPager) headView.findViewById(R.id.pager);
		listView = (XListView) findViewById(R.id.list);
		picScrollView = (HorizontalScrollView) findViewById(R.id.pic_horizontal);
		schoolTitleText = (TextView) findViewById(R.id.school_list_title);
		schoolOpenView = (ImageView) findViewById(R.id.schoolopen);
		schoolOpenView.setOnClickListener(this);
		screenWidth = DeviceUtils.getScreenWidth(this);
		// The banner keeps a 1200:700 aspect ratio of the screen width; for example, a 1080 px
		// screen gives 630 px.
		bannerHeight = (int) (screenWidth * (700.0 / 1200.0));
		listView.addHeaderView(headView);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Loading more advances the selected category's page number and fetches that list
				// page.
				pageIndexes.set(selectedCategory,
						pageIndexes.get(selectedCategory) + 1);
				loadNewsList(0, pageIndexes.get(selectedCategory));
			}
		});
		View itemLayout = inflater.inflate(R.layout.news_item, null);
		// Measuring with 0 specs (unspecified) gives the row's natural height, which
		// setListViewHeightBasedOnChildren multiplies by the item count.
		itemLayout.measure(0, 0);

		itemHeight = itemLayout.getMeasuredHeight();
		listView.setAdapter(listAdapter);

		viewPager.setAdapter(pagerAdapter);
		dots[0] = (ImageView) headView.findViewById(R.id.image0);
		dots[1] = (ImageView) headView.findViewById(R.id.image1);
		dots[2] = (ImageView) headView.findViewById(R.id.image2);
		dots[3] = (ImageView) headView.findViewById(R.id.image3);
		dots[4] = (ImageView) headView.findViewById(R.id.image4);
		// The first dot starts highlighted to match the first real page.
		dots[0].setImageResource(R.drawable.andr_news_picdotn);
		pageChangeListener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(pageChangeListener);

		// Categories are requested before schoolPopup is built. The popup gets the same schools
		// list object that the response later fills.
		loadCategories();
		schoolPopup = new SchoolListPopUpWindow(this, schools, schoolCode);
		schoolPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				schoolPopup.dismiss();
				picScrollView.setVisibility(View.VISIBLE);
				schoolTitleText.setVisibility(View.GONE);

				schoolOpenView.setImageResource(R.drawable.open);

			}
		});

		// Initialize image loader
		ImageLoaderConfiguration config1;
		// Configures the shared image loader: a 2 MB LRU memory cache, up to 50 MB or 100 files on
		// disk named by MD5, three threads and newest-first loading.
		config1 = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).threadPoolSize(3).writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				config1);

	}

	/**
	 * Set in onDestroy to end the AutoScrollTask loop on its worker thread.
	 */
	private boolean destroyed = false;
	MyPageChangeListener pageChangeListener;

	@Override
	protected void onDestroy() {
		// Drops queued scroll messages and nulls the handler, so lifecycle callbacks stop using it
		// after destruction.
		destroyed = true;
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// On resume, the banner advances once right away.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Queued scroll messages are dropped on stop. The background loop keeps sending new ones
		// until the activity is destroyed.
		if (handler != null) {
			handler.removeMessages(1);

		}
	}

	public class ViewHolder {
		public ImageView headPhoto;
		public TextView title;
		public TextView message;
		public TextView time;
		public View urlView;
	}

	/**
	 * Every 3000 ms, sends message 1 to the handler until destroyed is set. Exceptions are printed
	 * and the loop carries on.
	 */
	class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			while (!destroyed) {
				try {
					Thread.sleep(3000);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					System.out.println("send...");

				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("thread error...");

				}
			}
		}
	}

	/**
	 * Wraparound banner adapter. With more than one item, it adds a copy of the last item before
	 * the first and a copy of the first after the last; with 0 or 1 item, there are no extra
	 * pages.
	 */
	class NewsPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// For example, 3 items give 5 pages, and 1 item gives exactly 1 page.
			return recommendList.size() > 1 ? recommendList.size() + 2
					: recommendList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view.equals(arg1);
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so cleared or refilled
			// recommendList contents show up.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a page to an item: page 0 shows the last item, page size+1 shows the first, and
			// the rest shift down by one. With 3 items, pages 0..4 show items 2, 0, 1, 2, 0.
			int index = 0;
			if (position == 0) {
				index = recommendList.size() - 1;
			} else if (position == recommendList.size() + 1) {
				index = 0;
			} else {
				index = position - 1;

			}

			View page = inflater.inflate(R.layout.news_recommended, container,
					false);
			assert page != null;
			TextView recommendedText = (TextView) page
					.findViewById(R.id.recommended_text);
			TextView titleName = (TextView) page.findViewById(R.id.title_name);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.andr_newsdef_big)
					.showImageForEmptyUri(R.drawable.andr_newsdef_big)
					.showImageOnFail(R.drawable.andr_newsdef_big)
					.cacheInMemory(true).cacheOnDisc(true).build();
			final NewsData data = recommendList.get(index);
			titleName.setText(data.getTitle());
			// Requests the "_720x420" picture variant and falls back to the plain picture path if
			// that fails.
			ImageLoader.getInstance().displayImage(
					(data.getPicturePath() + "_720x420"), image, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							ImageLoader.getInstance().displayImage(
									data.getPicturePath(), image, options);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							image.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// Building the first item's page sets the pager height to bannerHeight.
			if (index == 0) {
				viewPager.getLayoutParams().height = bannerHeight;
			}
			// Tapping the picture opens the article in WebviewActivity, passing its url, id and
			// share JSON.
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(News.this, WebviewActivity.class);
					intent.putExtra("title",
							getResources().getString(R.string.news_details));
					intent.putExtra("url", data.getNewsUrl());
					intent.putExtra("FromFlag", "News");
					intent.putExtra("newsid", data.getId());
					intent.putExtra("dataJson", data.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			});
			// Pages are inserted at child index 0; ViewPager positions them by their own order.
			container.addView(page, 0);

			return page;
		}
	}

	/**
	 * List adapter over newsList. It reuses rows through a ViewHolder stored as the row's tag.
	 */
	class NewsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is allocated on every call but replaced by the tag when a row is recycled.
			ViewHolder item = new ViewHolder();
			final NewsData newsData = newsList.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_item, null);
				item.headPhoto = (ImageView) convertView
						.findViewById(R.id.photo_image);
				item.title = (TextView) convertView.findViewById(R.id.title);
				item.message = (TextView) convertView
						.findViewById(R.id.text_content);
				item.urlView = convertView.findViewById(R.id.news_url);
				item.time = (TextView) convertView.findViewById(R.id.news_time);

				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			// Reassigns the shared options field with the small placeholder; the pager adapter
			// sets the large one on its own calls.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.andr_newsdef_sma)
					.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
					.showImageOnFail(R.drawable.andr_newsdef_sma)
					.cacheInMemory(true).cacheOnDisc(true).build();
			item.title.setText(newsData.getTitle());
			item.message.setText(newsData.getSummary());
			final ImageView headImage = item.headPhoto;
			// Requests the "_160x120" thumbnail and falls back to the "_120" variant on failure.
			ImageLoader.getInstance().displayImage(
					newsData.getPicturePath() + "_160x120", item.headPhoto,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							ImageLoader.getInstance().displayImage(
									newsData.getPicturePath() + "_120", headImage,
									options);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							headImage.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			item.urlView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(News.this, WebviewActivity.class);
					intent.putExtra("title",
							getResources().getString(R.string.news_details));
					intent.putExtra("url", newsData.getNewsUrl());
					intent.putExtra("FromFlag", "News");
					intent.putExtra("newsid", newsData.getId());
					intent.putExtra("dataJson", newsData.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			});
			// Send times are parsed as "yyyy-MM-dd HH:mm:ss". Dates in the current year show as
			// "MM-dd" and older ones as "yyyy-MM-dd". If parsing fails, a recycled row keeps its
			// previous time text.
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat month = new SimpleDateFormat("yyyy");
			SimpleDateFormat time = new SimpleDateFormat("MM-dd");
			SimpleDateFormat current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date sendTime = current.parse(newsData.getSendtime());
				if (month.format(new java.util.Date()).equals(
						month.format(sendTime))) {
					item.time.setText(time.format(sendTime));
				} else {
					item.time.setText(date.format(sendTime));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Sets the list height to rows times itemHeight, plus the footer when bottomHeight is 0, plus
	 * dividers between rows. For example, 10 rows of 200 px, an 80 px footer and 2 px dividers
	 * give 2000 + 80 + 18 = 2098 px.
	 */
	public void setListViewHeightBasedOnChildren(int bottomHeight) {
		if (listAdapter != null) {
			totalHeight = 0;
			totalHeight += (newsList.size() * itemHeight);
			if (bottomHeight == 0) {
				listView.getFootView().measure(0, 0);
				totalHeight += listView.getFootView().getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView
					.getLayoutParams();
			layoutParams.height = totalHeight
					+ (listView.getDividerHeight() * (newsList.size() - 1));
			listView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Keeps the banner wrapping around and keeps the dots in step with the visible item.
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean flag = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is idle. When a swipe settles on a copy page, it jumps without animation to
			// the real one. With 3 items, page 4 goes to 1 and page 0 goes to 3.
			switch (arg0) {
			case 0:
				if (viewPager.getCurrentItem() == recommendList.size() + 1) {
					viewPager.setCurrentItem(1, false);
				} else if (viewPager.getCurrentItem() == 0) {
					viewPager
							.setCurrentItem(recommendList.size(), false);
				}

				break;

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Uses the same page-to-item mapping as instantiateItem, then highlights only that
			// item's dot.
			int index = 0;
			if (arg0 == 0) {
				index = recommendList.size() - 1;
			} else if (arg0 == recommendList.size() + 1) {
				index = 0;
			} else {
				index = arg0 - 1;
			}
			for (int i = 0; i < recommendList.size(); i++) {
				if (i == index) {
					dots[i].setImageResource(R.drawable.andr_news_picdotn);
				} else {
					dots[i].setImageResource(R.drawable.andr_news_picdots);
				}
			}
		}

	}

}
