/*
 * Shows one subject's books and pages through the resources of the chosen book, with section tabs
 * and two filter grids above a resource list. Startup runs in a chain: loadFilters fetches the
 * section, resource-type and format dictionaries, builds the tabs and grids, then calls
 * loadUserBooks. loadUserBooks keeps the books of the selected section, picks the first one and
 * calls loadResources, which fills resourceItems for MyAdapter. Every loadResources call reads the
 * shared bookCode, chapterId, collectType, typeCode, formatCode and pageNumber, and each click
 * changes one of them and starts again at page 1. onPause saves the selection, which the next
 * loadUserBooks response reads once and removes; LessonChangeActivity hands back a chosen book and
 * chapter through onActivityResult.
 */
package com.mx.garrano.books;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.Utils;
import com.campus.myinfo.ShareOperator;
import com.campus.res.ResUtils;
import com.campus.res.bean.ResEvent;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.BooksData;
import com.mx.garrano.model.ResourceItem;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChineseActivity extends BaseActivity implements OnClickListener {
	private LinearLayout leftSelectLayout;
	private LinearLayout rightSelectLayout;
	private Button lessonResButton;
	private Button teachResButton;
	private Button changeLessonButton;
	private MyGridView typeGrid;
	private MyGridView formatGrid;
	/**
	 * Eight buttons each. Index 0 is the "all" button and index i matches entry i of typeCodes
	 * (classButtons) or formatCodes (typeButtons), so the array order must follow the ids bound in
	 * initViews.
	 */
	final private Button[] classButtons = new Button[8];
	final private Button[] typeButtons = new Button[8];
	private TextView lessonText;
	private TextView selectBookText;
	private ListView resourceList;
	private MyAdapter resourceAdapter;
	private MyGridViewAdapter typeGridAdapter;
	private MyGridViewAdapter formatGridAdapter;
	private LayoutInflater inflater;
	private View loadMoreLayout;
	private Button loadMoreButton;
	private RelativeLayout booksListLayout;
	private RelativeLayout layoutChange;
	private ImageView openImage;
	private ImageView closeImage;
	private LinearLayout categoryLayout;

	/**
	 * Static, so it is shared by every instance of this activity. Each matching book from a
	 * loadUserBooks response is appended to it.
	 */
	public static List<BooksData> allBooksList = new ArrayList<BooksData>();
	private String subject;

	private String bookName = "";
	private String bookCode = "";
	private String chapterName = "";
	private String chapterId = "";
	public DisplayImageOptions options;
	private String typeCode = "";
	private String formatCode = "";
	/**
	 * Sent as shouCangType with every resource request. btn_lesson_res sets it to "9" (the default
	 * here) and btn_teach_res sets it to "2"; onPause saves it and loadUserBooks reads it back.
	 */
	private String collectType = "9";
	private ArrayList<String> booksCodeList = new ArrayList<String>();
	private ArrayList<String> booksNameList = new ArrayList<String>();
	/**
	 * sectionNames, sectionIds and sectionCodes are parallel lists in dictionary order;
	 * selectedCategory indexes all three and also the child views of categoryLayout.
	 */
	private List<String> sectionNames = new ArrayList<String>();
	private List<String> sectionIds = new ArrayList<String>();
	private List<String> sectionCodes = new ArrayList<String>();
	/**
	 * typeNames and typeCodes get a leading "全部"/"" pair before the dictionary entries, but
	 * typeIds does not, so typeIds.get(i) matches typeCodes.get(i + 1). The format lists follow
	 * the same pattern.
	 */
	private List<String> typeNames = new ArrayList<String>();
	private List<String> typeIds = new ArrayList<String>();
	private List<String> typeCodes = new ArrayList<String>();
	private List<String> formatNames = new ArrayList<String>();
	private List<String> formatIds = new ArrayList<String>();
	private List<String> formatCodes = new ArrayList<String>();
	private List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
	private List<BooksData> booksItems = new ArrayList<BooksData>();
	private List<BooksData> loadedBooks = new ArrayList<BooksData>();

	private List<BooksCategory> booksCategories = new ArrayList<BooksCategory>();
	private List<BooksCategory> unusedCategories = new ArrayList<BooksCategory>();

	private List<BooksData> cachedBooks = new ArrayList<BooksData>();
	private List<BooksData> recentBooks = new ArrayList<BooksData>();
	/**
	 * Page last requested from the resource service. Filter and book changes reset it to 1, and
	 * the load-more button increments it before requesting.
	 */
	private int pageNumber = 1;
	private int listHeight = 0;
	private int itemHeight = 0;
	/**
	 * Restored from the "Chinese" preferences in onCreate. It must stay below sectionCodes.size(),
	 * or the lookups in loadUserBooks and the tab handler throw and are caught there.
	 */
	private int selectedCategory = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private String username = "";
	private String token = "";
	private String extraToken = "";
	private String extraCode = "";
	private List<Integer> updateFlags = new ArrayList<Integer>();
	private List<Integer> extraIds = new ArrayList<Integer>();
	private int screenWidth = 0;
	/**
	 * Replaced in onCreate by 50 dp converted to pixels. A top padding of minus this value, with
	 * GONE visibility, collapses the load-more footer.
	 */
	private int footerOffset = 100;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			default:
				break;
			}
		}
	};

	private Runnable checkRunnable = new Runnable() {

		@Override
		public void run() {
			if (loadedBooks.size() > 0) {
			}

		}
	};

	/**
	 * Needs setContentView to have run first. Every id looked up here must exist in the layout,
	 * because the loops call setOnClickListener on each button without a null check.
	 */
	private void initViews() {
		leftSelectLayout = (LinearLayout) findViewById(R.id.left_select);
		rightSelectLayout = (LinearLayout) findViewById(R.id.right_select);
		booksListLayout = (RelativeLayout) findViewById(R.id.layout_books_list);
		layoutChange = (RelativeLayout) findViewById(R.id.layout_change);
		closeImage = (ImageView) layoutChange.findViewById(R.id.schoolclose1);
		closeImage.setOnClickListener(this);
		screenWidth = DeviceUtils.getScreenWidth(this);
		lessonResButton = (Button) findViewById(R.id.btn_lesson_res);
		teachResButton = (Button) findViewById(R.id.btn_teach_res);
		changeLessonButton = (Button) findViewById(R.id.btn_change_lesson);
		changeLessonButton.setOnClickListener(this);
		typeGrid = (MyGridView) findViewById(R.id.gridview1);
		formatGrid = (MyGridView) findViewById(R.id.gridview2);
		this.classButtons[0] = (Button) findViewById(R.id.class_all);
		this.classButtons[1] = (Button) findViewById(R.id.class_num1);
		this.classButtons[2] = (Button) findViewById(R.id.class_num2);
		this.classButtons[3] = (Button) findViewById(R.id.class_num3);
		this.classButtons[4] = (Button) findViewById(R.id.class_num4);
		this.classButtons[5] = (Button) findViewById(R.id.class_num5);
		this.classButtons[6] = (Button) findViewById(R.id.class_num6);
		this.classButtons[7] = (Button) findViewById(R.id.class_num7);
		this.typeButtons[0] = (Button) findViewById(R.id.type_all);
		this.typeButtons[1] = (Button) findViewById(R.id.type_num1);
		this.typeButtons[2] = (Button) findViewById(R.id.type_num2);
		this.typeButtons[3] = (Button) findViewById(R.id.type_num3);
		this.typeButtons[4] = (Button) findViewById(R.id.type_num4);
		this.typeButtons[5] = (Button) findViewById(R.id.type_num5);
		this.typeButtons[6] = (Button) findViewById(R.id.type_num6);
		this.typeButtons[7] = (Button) findViewById(R.id.type_num7);
		this.lessonText = (TextView) findViewById(R.id.tv_lesson);
		this.selectBookText = (TextView) findViewById(R.id.tv_select_book);
		for (Button b : this.classButtons)
			b.setOnClickListener(this);
		for (Button b : this.typeButtons)
			b.setOnClickListener(this);
		lessonResButton.setOnClickListener(this);
		teachResButton.setOnClickListener(this);

	}

	/**
	 * Resets all eight buttons to the unselected drawable, then highlights one, so exactly one is
	 * marked. The index must be 0 to 7.
	 */
	private void selectClassButton(int index) {
		for (Button b : this.classButtons)
			b.setBackgroundResource(R.drawable.andr_sort_btn1n);
		this.classButtons[index]
				.setBackgroundResource(R.drawable.andr_sort_btn2n);
	}

	private void selectTypeButton(int index) {
		for (Button b : this.typeButtons)
			b.setBackgroundResource(R.drawable.andr_sort_btn1n);
		this.typeButtons[index].setBackgroundResource(R.drawable.andr_sort_btn2n);
	}

	public class BooksCategory {
		String categoryName = "";
		String categoryCode = "";
		String categoryId = "";

		public BooksCategory() {
			categoryName = "";
			categoryCode = "";
			categoryId = "";
		}
	}

	/**
	 * Needs the section lists filled by loadFilters. Adds one tab view per section to
	 * categoryLayout, each one wide enough that together they fill the row left of the open
	 * button.
	 */
	private void buildCategoryTabs() {
		int openwidth = findViewById(R.id.schoolopen1).getWidth();
		final int selectedColor = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < sectionNames.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.books_category_item, null);
			final TextView name = (TextView) v.findViewById(R.id.name);
			final TextView line = (TextView) v.findViewById(R.id.line);
			// Width of each tab is (screen width minus open button width) divided by the section
			// count. With a 1080 px screen, a 120 px button and 4 sections, each tab is 960 / 4 =
			// 240 px. getWidth returns 0 if the button has not been laid out yet.
			name.setWidth((screenWidth - openwidth) / sectionNames.size());
			line.setWidth((screenWidth - openwidth) / sectionNames.size());

			if (i == selectedCategory) {
				name.setTextColor(selectedColor);
				line.setBackgroundColor(selectedColor);
			} else {
				name.setTextColor(Color.parseColor("#999999"));
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int position = i;
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// On the first tab click ever, while the "ChineseActivity" preference is still
					// empty, the flag is stored and LessonChangeActivity opens one second later
					// with request code 100. The tab switch below still runs right away.
					if ("".equals(PreferencesUtils.getSharePreStr(
							ChineseActivity.this, "ChineseActivity"))) {
						PreferencesUtils.putSharePre(ChineseActivity.this,
								"ChineseActivity", "Chinese");
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(
										ChineseActivity.this,
										LessonChangeActivity.class);
								intent.putStringArrayListExtra("booksNameList",
										booksNameList);
								intent.putStringArrayListExtra("booksCodeList",
										booksCodeList);
								intent.putExtra("name", bookName);
								intent.putExtra("bookCode", bookCode);
								intent.putExtra("chapter", chapterName);
								intent.putExtra("chapterId", chapterId);
								startActivityForResult(intent, 100);

							}
						}, 1000);
					}
					try {
						// The tabs are compared by section id, not by position, so tapping the
						// selected tab does nothing. The old tab is found by child index, which
						// works because tabs are added in list order.
						if (!sectionIds.get(position).equals(
								sectionIds.get(selectedCategory))) {
							View tab = categoryLayout
									.getChildAt(selectedCategory);
							TextView oldName = (TextView) tab
									.findViewById(R.id.name);
							TextView oldLine = (TextView) tab
									.findViewById(R.id.line);
							oldName.setTextColor(Color.parseColor("#999999"));
							oldLine.setBackgroundColor(Color.parseColor("#ffffff"));

							// Switching sections clears the list, drops the chapter and hides the
							// footer before reloading books, so no resource of the old section
							// stays on screen while the new request runs.
							selectedCategory = position;
							name.setTextColor(selectedColor);
							line.setBackgroundColor(selectedColor);
							pageNumber = 1;
							resourceItems.clear();
							resourceAdapter.notifyDataSetChanged();
							chapterId = "";
							chapterName = "";
							loadMoreLayout.setVisibility(View.GONE);
							loadUserBooks(0, 1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});
			name.setText(sectionNames.get(i));
			// Appends at the end, so the child index of each tab equals its index in sectionNames.
			// The old-tab lookup through getChildAt(selectedCategory) relies on this.
			categoryLayout.addView(v, categoryLayout.getChildCount());
		}
	}

	/**
	 * type is sent to get_userbooks as is. page is passed through to the first loadResources call
	 * for the book chosen from the response.
	 */
	private void loadUserBooks(int type, final int page) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String userCode = PreferencesUtils.getSharePreStr(this, "USER_CODE");
		// An exception here is ignored, and the request goes out with whatever pairs were added
		// before it.
		try {
			nameValuePairs.add(new BasicNameValuePair("jid", userCode));
			nameValuePairs.add(new BasicNameValuePair("type", type + ""));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("basetoken", Tools
					.getBasetoken()));
			nameValuePairs.add(new BasicNameValuePair("subject", subject));
		} catch (Exception ex) {
		}

		((MyApplication) getApplication()).getNetInterFace().getBooksListForData(
				Constants.BUSINESS_URL + "get_userbooks.action", nameValuePairs,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onResult(String string) {

						try {
							JSONArray books = new JSONObject(string)
									.getJSONArray("list");
							// The book code and name lists are rebuilt from each response, so they
							// always match the latest section. If parsing fails partway, they keep
							// only the books read so far.
							booksCodeList.clear();
							booksNameList.clear();
							for (int i = 0; i < books.length(); i++) {
								JSONObject book = books.getJSONObject(i);
								// Only books accepted by APPDifferenceUtils.isAdd for the selected
								// section's code are kept. If selectedCategory is out of range,
								// get throws and the catch leaves the lists empty.
								if (APPDifferenceUtils.isAdd(ChineseActivity.this,
										book,
										sectionCodes.get(selectedCategory))) {
									BooksData bd = new BooksData();
									bd.setBookUrl(book.getString("headphoto"));
									bd.setType(book.getString("section"));
									bd.setId(book.getString("code"));
									bd.setTitle(book.getString("name"));
									booksCodeList.add(book.getString("code"));
									booksNameList.add(book.getString("name"));
									allBooksList.add(bd);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// bookCode, chapterId and collectType start as "", so this branch is taken
						// only when all three have become null. In every other case the
						// restore-and-load path below runs.
						if (bookCode == null && chapterId == null
								&& collectType == null) {
							chapterId = "";
						} else {
							// The values saved in onPause are read back here, collectType staying
							// as it is when none was saved. bookCode is then overwritten by the
							// first book whenever the list is not empty, so only collectType, and
							// chapterId when the saved book is that first one, survive from the
							// saved state.
							prefs = getSharedPreferences("Chinese", 0);
							collectType = prefs.getString("shouCangType", collectType);
							bookCode = prefs.getString("bookCode", "");
							chapterId = prefs.getString("chapterId", "");
							// With books present, the first book is always selected. Example:
							// saved bookCode "B2", first book "B1": chapterId is cleared and
							// resources load for "B1" with no chapter.
							if (!booksCodeList.isEmpty()) {
								if (!booksCodeList.get(0).equals(bookCode)) {
									chapterId = "";
								}
								bookName = booksNameList.get(0);
								bookCode = booksCodeList.get(0);
								resourceItems.clear();
								chapterName = "";
								resourceAdapter.notifyDataSetChanged();
								loadResources(page, bookCode, chapterId,
										collectType);
								lessonText.setText(booksNameList.get(0));
								selectBookText.setText(booksNameList.get(0));
							} else {
								resourceItems.clear();
								selectBookText.setText(R.string.no_books);
								lessonText.setText("暂无该学段图书");
								resourceAdapter.notifyDataSetChanged();
							}
							// The saved keys are removed, so the saved state applies to one
							// response only. Later calls read the defaults: the current
							// collectType, and "" for both bookCode and chapterId.
							SharedPreferences.Editor editor = prefs.edit();
							editor.remove("bookCode");
							editor.remove("chapterId");
							editor.remove("selectCategoryposition");
							editor.remove("shouCangType");
							editor.commit();
						}
					}

					@Override
					public void onStart() {

					}
				});
	}

	/**
	 * Requests one page of ten resources for a book (classifyId) and optional chapter (subId),
	 * filtered by collectType, typeCode and formatCode. Page 1 replaces resourceItems and later
	 * pages append to it.
	 */
	private void loadResources(final int page, String classifyId,
			String chapterId, String collectType) {
		// An empty book code sends no request, so the list and the progress bar stay as they are.
		if (!"".equals(classifyId)) {
			JSONObject requestParams = new JSONObject();
			// An exception while building the JSON is ignored, and the request is sent with the
			// fields put before it.
			try {
				requestParams.put("serviceCode", "resObtain_public");
				requestParams.put("classifyId", classifyId);
				requestParams.put("subId", chapterId);
				requestParams.put("shouCangType", collectType);

				requestParams.put("rmsTypeCode", typeCode);
				requestParams.put("rmsFormat", formatCode);

				requestParams.put("page", page);
				requestParams.put("pageCount", 10);
				requestParams.put("basetoken", Tools.getBasetoken());
				requestParams.put("token",
						PreferencesUtils.getSharePreStr(this, "TOKEN"));
				requestParams.put("userCode",
						PreferencesUtils.getSharePreStr(this, "USER_CODE"));
				// The user name is URL-encoded twice in UTF-8, so a space becomes "+" and then
				// "%2B" inside the JSON value.
				requestParams.put(
						"userName",
						URLEncoder.encode(
								URLEncoder.encode(PreferencesUtils
										.getSharePreStr(this, "USERNAME"),
										"UTF-8"), "UTF-8"));// 用户名

				requestParams.put("schoolId",
						PreferencesUtils.getSharePreStr(this, "ORGID"));
			} catch (Exception ex) {
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("data", requestParams
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("token", PreferencesUtils
					.getSharePreStr(this, "TOKEN")));
			nameValuePairs.add(new BasicNameValuePair("basetoken", Tools
					.getBasetoken()));
			((MyApplication) getApplication()).getNetInterFace().getResListForData(
					Constants.RES_HOST + "/iphoneInterface/iphoneServlet.do",
					nameValuePairs, new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onResult(String string) {

							try {
								JSONObject json = new JSONObject(string);
								PreferencesUtils.isNull(json, "result");
								// Clearing only for page 1 lets load-more pages build up in
								// resourceItems. A page-1 response also clears the items added by
								// any request issued earlier.
								if (page == 1) {
									resourceItems.clear();
									resourceAdapter.notifyDataSetChanged();
								}
								JSONArray resources = json
										.getJSONArray("resources");
								// An empty page hides the footer when it is showing. The size
								// check further down sets the footer's final state anyway.
								if (resources.length() == 0
										&& loadMoreLayout.getVisibility() == View.VISIBLE) {
									loadMoreLayout.setVisibility(View.GONE);
									loadMoreLayout.setPadding(0, -footerOffset,
											0, 0);
								}
								for (int i = 0; i < resources.length(); i++) {
									ResourceItem item = new ResourceItem();
									JSONObject object = resources
											.getJSONObject(i);
									String resName = PreferencesUtils.isNull(
											object, "resName");
									String resDesc = PreferencesUtils.isNull(
											object, "resDesc");
									String resUrl = PreferencesUtils.isNull(
											object, "resUrl");
									String resImage = PreferencesUtils.isNull(
											object, "resCompleteImg");
									String resFavority = PreferencesUtils
											.isNull(object, "resCollection");
									String resShareCount = PreferencesUtils
											.isNull(object, "resRelay");
									String resSupport = PreferencesUtils
											.isNull(object, "resPraise");
									String typeName = PreferencesUtils.isNull(
											object, "typeName");
									String classifyId = PreferencesUtils
											.isNull(object, "classifyId");
									String subId = PreferencesUtils.isNull(
											object, "subId");
									String resId = PreferencesUtils.isNull(
											object, "resId");

									item.setTitle(resName);
									item.setResDesc(resDesc);
									// resUrl is taken as a path and prefixed with RES_HOST. The
									// image URL is stored as given, and getView appends a size
									// suffix to it.
									item.setUrl(Constants.RES_HOST + resUrl);
									item.setImageUrl(resImage);
									// Integer.valueOf throws on a missing or non-numeric count.
									// The catch below then hides the progress bar, tells the list of
									// the items already added and drops the rest of the page.
									item.setFavority(Integer
											.valueOf(resFavority));
									item.setShareCount(Integer
											.valueOf(resShareCount));
									item.setSupportCount(Integer
											.valueOf(resSupport));
									item.setTypeName(typeName);
									item.setClassifyId(classifyId);
									item.setSubId(subId);
									item.setResId(resId);

									String dataString = object.toString();
									item.setDataJson(ShareOperator
											.resource2ShareJson(dataString));

									resourceItems.add(item);
								}
								if (resourceItems.size() == 0) {
									loadMoreLayout.setVisibility(View.GONE);
									loadMoreLayout.setPadding(0, -footerOffset,
											0, 0);
								}
								// The footer shows only when every page so far came back full.
								// Example: page 2 with 20 items shows it; page 2 with 15 items
								// hides it, because fewer than ten came back.
								if (resourceItems.size() == page * 10) {
									loadMoreLayout.setVisibility(View.VISIBLE);
									loadMoreLayout.setPadding(0, 0, 0, 0);
								} else {
									loadMoreLayout.setVisibility(View.GONE);
									loadMoreLayout.setPadding(0, -footerOffset,
											0, 0);
								}
								// A successful response ends the spinner shown in loadFilters'
								// onStart and makes the open-book button visible.
								findViewById(R.id.progressbar).setVisibility(
										View.GONE);
								openImage.setVisibility(View.VISIBLE);

								resourceAdapter.notifyDataSetChanged();
							} catch (Exception ex) {
								findViewById(R.id.progressbar).setVisibility(
										View.GONE);
								resourceAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onStart() {

						}
					});
		}

	}

	/**
	 * Requests the "wordbook" dictionary for the codes section, ZYLX and formatType. Each list it
	 * fills is appended to without clearing, so a second call would duplicate entries. onCreate
	 * calls it once.
	 */
	private void loadFilters() {
		((MyApplication) getApplication()).getNetInterFace().getBooksClass("wordbook",
				token, "section,ZYLX,formatType", new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onResult(String string) {
						try {
							JSONArray array = new JSONObject(string)
									.getJSONArray("Dictionary");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = (JSONObject) array.get(i);
								if ("section".equals(object.get("code"))) {
									JSONArray subs = object
											.getJSONArray("listDetail");
									for (int j = 0; j < subs.length(); j++) {
										sectionNames.add(((JSONObject) subs
												.get(j)).getString("name"));
										sectionIds.add(((JSONObject) subs
												.get(j)).getString("id"));
										sectionCodes.add(((JSONObject) subs
												.get(j)).getString("code"));
									}
								}
								if ("ZYLX".equals(object.get("code"))) {
									JSONArray subs = object
											.getJSONArray("listDetail");
									// The leading "全部" entry with code "" means "no filter".
									// Sending "" as rmsTypeCode or rmsFormat is how "all" reaches
									// the server.
									typeNames.add("全部");
									typeCodes.add("");
									for (int j = 0; j < subs.length(); j++) {
										typeNames.add(((JSONObject) subs
												.get(j)).getString("name"));
										typeIds.add(((JSONObject) subs.get(j))
												.getString("id"));
										typeCodes.add(((JSONObject) subs
												.get(j)).getString("code"));
									}
								}
								if ("formatType".equals(object.get("code"))) {
									JSONArray subs = object
											.getJSONArray("listDetail");
									formatNames.add("全部");
									formatCodes.add("");
									for (int j = 0; j < subs.length(); j++) {
										formatNames.add(((JSONObject) subs
												.get(j)).getString("name"));
										formatIds.add(((JSONObject) subs
												.get(j)).getString("id"));
										formatCodes.add(((JSONObject) subs
												.get(j)).getString("code"));
									}
								}
							}
							// Tabs and grids are built only after all dictionaries are parsed,
							// then the first book load starts. Any parse failure skips all of this
							// and hides the open-book button.
							openImage.setVisibility(View.VISIBLE);
							buildCategoryTabs();

							typeGridAdapter = new MyGridViewAdapter(typeNames,
									typeCodes);
							typeGrid.setAdapter(typeGridAdapter);
							formatGridAdapter = new MyGridViewAdapter(
									formatNames, formatCodes);
							formatGrid.setAdapter(formatGridAdapter);
							typeGrid.setFocusable(false);
							formatGrid.setFocusable(false);
							loadUserBooks(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							openImage.setVisibility(View.GONE);
						}
					}

					// Shows the progress bar when the request starts. Only loadResources hides it
					// again, so it stays up if no resources are ever requested.
					@Override
					public void onStart() {
						findViewById(R.id.progressbar).setVisibility(
								View.VISIBLE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Only the result code is checked, so any activity started for a result that returns
		// RESULT_OK is read as a book choice. The extras must hold the name, bookCode, chapter and
		// chapterId strings; chapterName is used without a null check.
		switch (resultCode) {
		case RESULT_OK: {

			Bundle bundle = intent.getExtras();
			bookName = bundle.getString("name");
			bookCode = bundle.getString("bookCode");
			chapterName = bundle.getString("chapter");

			chapterId = bundle.getString("chapterId");
			// A chapter name arriving as "\t\t>Unit 1" is cut to "Unit 1" by dropping the
			// three-character prefix.
			if (chapterName.startsWith("\t\t>")) {
				chapterName = chapterName.substring(3);
			}
			if (!"".equals(chapterName)) {
				lessonText.setText(bookName + "-" + chapterName);
				selectBookText.setText(bookName + "-" + chapterName);
			} else {
				lessonText.setText(bookName);
				selectBookText.setText(bookName);
			}
			resourceItems.clear();
			resourceAdapter.notifyDataSetChanged();
			pageNumber = 1;
			// A new book or chapter always starts the list again from page 1 with the current
			// filters and collectType.
			loadResources(1, bookCode, chapterId, collectType);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.back1:
				finish();
				break;
			// Switches the visible filter panel and reloads page 1 with collectType "2". The list
			// is cleared right away, so nothing from the other mode shows while waiting.
			case R.id.btn_teach_res:
				leftSelectLayout.setVisibility(View.GONE);
				rightSelectLayout.setVisibility(View.VISIBLE);
				resourceItems.clear();
				collectType = "2";
				pageNumber = 1;
				resourceAdapter.notifyDataSetChanged();
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			// The list is not cleared here. The page-1 response clears it when it arrives, so the
			// old items stay until then.
			case R.id.btn_lesson_res:
				rightSelectLayout.setVisibility(View.GONE);
				leftSelectLayout.setVisibility(View.VISIBLE);
				collectType = "9";
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			// Opens the book and chapter chooser with the current lists and selection. Its answer
			// comes back through onActivityResult under request code 100.
			case R.id.schoolopen1:
				Intent intent = new Intent();
				intent.setClass(ChineseActivity.this, LessonChangeActivity.class);
				intent.putStringArrayListExtra("booksNameList", booksNameList);
				intent.putStringArrayListExtra("booksCodeList", booksCodeList);
				intent.putExtra("name", bookName);
				intent.putExtra("bookCode", bookCode);
				intent.putExtra("chapter", chapterName);
				intent.putExtra("chapterId", chapterId);
				startActivityForResult(intent, 100);
				break;
			case R.id.schoolclose1:
				layoutChange.setVisibility(View.GONE);
				break;
			// "All" clears typeCode. The numbered buttons need typeCodes to hold at least i + 1
			// entries, or get throws; that is the case before loadFilters has succeeded.
			case R.id.class_all:
				selectClassButton(0);
				typeCode = "";
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num1:
				selectClassButton(1);
				// Button i reads typeCodes.get(i). That list starts with the "" code for "全部",
				// which the class_all button stands for.
				typeCode = typeCodes.get(1);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num2:
				selectClassButton(2);
				typeCode = typeCodes.get(2);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num3:
				selectClassButton(3);
				typeCode = typeCodes.get(3);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num4:
				selectClassButton(4);
				typeCode = typeCodes.get(4);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num5:
				selectClassButton(5);
				typeCode = typeCodes.get(5);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num6:
				selectClassButton(6);
				typeCode = typeCodes.get(6);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.class_num7:
				selectClassButton(7);
				typeCode = typeCodes.get(7);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			// Same pattern as the class buttons, but for formatCode: index 0 clears the filter.
			case R.id.type_all:
				selectTypeButton(0);
				formatCode = "";
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num1:
				selectTypeButton(1);
				// Button i reads formatCodes.get(i). That list also starts with the "" entry
				// for "全部".
				formatCode = formatCodes.get(1);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num2:
				selectTypeButton(2);
				formatCode = formatCodes.get(2);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num3:
				selectTypeButton(3);
				formatCode = formatCodes.get(3);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num4:
				selectTypeButton(4);
				formatCode = formatCodes.get(4);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num5:
				selectTypeButton(5);
				formatCode = formatCodes.get(5);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num6:
				selectTypeButton(6);
				formatCode = formatCodes.get(6);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			case R.id.type_num7:
				selectTypeButton(7);
				formatCode = formatCodes.get(7);
				pageNumber = 1;
				loadResources(pageNumber, bookCode, chapterId, collectType);
				break;
			// Two book requests are sent at once, with types 0 and 1. Each response rebuilds the
			// book lists and picks the first book, so whichever response arrives last decides the
			// selection.
			case R.id.button_update:
				if (updateFlags.size() > selectedCategory)
					updateFlags.set(selectedCategory, 1);
				loadUserBooks(0, 1);
				loadUserBooks(1, 1);
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		// requestWindowFeature must come before setContentView, and setContentView before
		// initViews, which looks up views from that layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_books);
		super.onCreate(arg0);

		initViews();
		EventBus.getDefault().register(this);
		// The "subject" extra is a JSON string. If it fails to parse, subject stays null and is
		// sent as such in loadUserBooks.
		String intentStr = getIntent().getStringExtra("subject");
		try {
			JSONObject jsonObject = new JSONObject(intentStr);
			subject = Utils.isNull(jsonObject, "subject");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the section index is restored here. The saved book, chapter and collect type are
		// read later, in the loadUserBooks response.
		prefs = getSharedPreferences("Chinese", 0);
		selectedCategory = prefs.getInt("selectCategoryposition", 0);
		username = PreferencesUtils.getSharePreStr(ChineseActivity.this,
				"account_username");
		token = PreferencesUtils.getSharePreStr(ChineseActivity.this, "TOKEN");

		categoryLayout = (LinearLayout) findViewById(R.id.category_layout1);

		findViewById(R.id.back1).setOnClickListener(this);

		resourceAdapter = new MyAdapter();
		resourceList = (ListView) findViewById(R.id.list1);
		openImage = (ImageView) findViewById(R.id.schoolopen1);
		openImage.setOnClickListener(this);
		inflater = getLayoutInflater();
		footerOffset = PreferencesUtils.dip2px(ChineseActivity.this, 50);
		// The footer is added collapsed (GONE plus negative top padding). loadResources expands it
		// only after a full page arrives.
		loadMoreLayout = inflater.inflate(R.layout.loadmore_resource, null);
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreLayout.setPadding(0, -footerOffset, 0, 0);
		resourceList.addFooterView(loadMoreLayout);
		loadMoreButton = (Button) loadMoreLayout
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pageNumber is incremented before the request, so a second tap before the
				// response arrives asks for the page after that.
				loadResources(++pageNumber, bookCode, chapterId, collectType);
			}
		});
		// A sample books_item row is measured once to get itemHeight, which
		// setListViewHeightBasedOnChildren uses to size the list.
		View vItem = inflater.inflate(R.layout.books_item, null);
		vItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		itemHeight = vItem.getMeasuredHeight();
		resourceList.setAdapter(resourceAdapter);
		resourceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View selectedView,
					int position, long id) {
				// position comes from the ListView. With a footer, a click on the footer itself
				// gives an index equal to resourceItems.size(), which is ignored.
				if (position >= resourceItems.size()) {
					return;
				}
				ResourceItem item = resourceItems.get(position);
				if (item != null) {
					String url = item.getUrl();
					Intent intent = new Intent(ChineseActivity.this,
							WebviewActivity.class);
					intent.putExtra("title",
							DateUtil.getString(ChineseActivity.this,
									R.string.res_preview));
					intent.putExtra("url", url);
					// The WebviewActivity gets the resource's URL, image, id, title, subId and
					// share JSON. shouCangType is always "2" here, whatever the current
					// collectType.
					intent.putExtra("from", 1);
					intent.putExtra("pic", item.getImageUrl());
					intent.putExtra("resid", item.getResIdl());
					intent.putExtra("restitle", item.getTitle());
					intent.putExtra("shouCangType", "2");
					intent.putExtra("subId", item.getSubId());
					intent.putExtra("dataJson", item.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			}
		});
		// The tapped cell is highlighted right away. notifyDataSetChanged then rebuilds every
		// cell, where getView highlights the one whose code equals the new typeCode.
		typeGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {
				arg1.findViewById(R.id.title).setBackgroundResource(
						R.drawable.andr_sort_btn2n);
				TextView title = (TextView) arg1.findViewById(R.id.title);
				title.setTextColor(0xffffffff);
				typeCode = typeCodes.get(pos);
				typeGridAdapter.notifyDataSetChanged();

				// Always restarts at page 1, and so does pageNumber.
				pageNumber = 1;
				loadResources(1, bookCode, chapterId, collectType);
			}
		});
		// Only the adapter refresh highlights the chosen format, through getView comparing each
		// code with formatCode.
		formatGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {
				formatCode = formatCodes.get(pos);
				formatGridAdapter.notifyDataSetChanged();
				pageNumber = 1;
				loadResources(1, bookCode, chapterId, collectType);
			}
		});
		// Starts the loading chain. Its responses arrive after onCreate returns, so the
		// ImageLoader set up below is ready before any row is drawn.
		loadFilters();

		// Image cache setup: a 2 MB LRU memory cache, a 50 MB disk cache of at most 100 MD5-named
		// files, three threads, and LIFO order so recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).threadPoolSize(3).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the destroyed activity gets no more
		// ResEvent callbacks.
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Called on the main thread for each ResEvent. ResUtils.modifyResNum updates the counts in
	 * resourceItems, and its true result triggers a redraw.
	 */
	public void onEventMainThread(ResEvent event) {
		boolean flag = ResUtils.modifyResNum(resourceItems, event);
		if (flag) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves book, chapter, section index and collect type under the "Chinese" preferences. The
		// next loadUserBooks response reads the string keys and removes all four.
		prefs = getSharedPreferences("Chinese", 0);
		prefsEditor = prefs.edit();
		prefsEditor.putString("bookCode", bookCode);
		prefsEditor.putString("chapterId", chapterId);
		prefsEditor.putInt("selectCategoryposition", selectedCategory);
		prefsEditor.putString("shouCangType", collectType);
		prefsEditor.commit();
	}

	/**
	 * 动态设置ListView的高度
	 */
	public void setListViewHeightBasedOnChildren(int extraCount) {
		// Height is the row count times itemHeight, plus the load-more button when extraCount is
		// 0, plus one divider between each pair of rows. Example: 3 rows of 100 px, an 80 px
		// button and 2 px dividers give 300 + 80 + 4 = 384 px.
		if (resourceAdapter == null) {
			return;
		}
		listHeight = 0;
		listHeight += booksItems.size() * itemHeight;
		if (extraCount == 0) {
			loadMoreLayout.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			listHeight += loadMoreButton.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = resourceList.getLayoutParams();
		params.height = listHeight
				+ (resourceList.getDividerHeight() * (booksItems
						.size() - 1));
		resourceList.setLayoutParams(params);
	}

	/**
	 * Draws resourceItems, the list shared with loadResources. Every change to that list is
	 * followed by notifyDataSetChanged on this adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		public int getCount() {

			return resourceItems.size();
		}

		public Object getItem(int position) {

			return resourceItems.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call, but when a view is recycled it is replaced by the
			// one stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			ResourceItem item = resourceItems.get(position);
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.resource_item,
						null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.message = (TextView) view.findViewById(R.id.content);
				holder.headPhoto = (ImageView) view.findViewById(R.id.user_img);
				holder.count1 = (TextView) view
						.findViewById(R.id.favority_count);
				holder.count2 = (TextView) view.findViewById(R.id.share_count);
				holder.count3 = (TextView) view
						.findViewById(R.id.support_count);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(item.getTitle());
			// Builds "type：name   desc：text", using the no_info string when the description is
			// empty. getResDesc must not return null here.
			holder.message.setText(DateUtil.getString(ChineseActivity.this,
					R.string.type)
					+ "："
					+ item.getTypeName()
					+ "   "
					+ DateUtil.getString(ChineseActivity.this, R.string.desc)
					+ "："
					+ (item.getResDesc().length() > 0 ? item.getResDesc()
							: DateUtil.getString(ChineseActivity.this,
									R.string.no_info)));
			// The "_160x120" suffix is added to the stored image URL. A failed load or a null
			// bitmap shows the local resource drawable with radius 8; a loaded image gets radius
			// 4.
			ImageLoader.getInstance().displayImage(
					item.getImageUrl() + "_160x120", holder.headPhoto, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.resource);
							((ImageView) arg1).setImageBitmap(ImageTools
									.toRoundCorner(bitmap, 8, 1));
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {
							if (bitmap != null) {
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(bitmap, 4, 1));
							} else {
								Bitmap map = BitmapFactory.decodeResource(
										getResources(), R.drawable.resource);
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(map, 8, 1));
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// count1 shows the support count, count2 the share count and count3 the favourite
			// count.
			holder.count1.setText(item.getSupportCount() + "");
			holder.count2.setText(item.getShareCount() + "");
			holder.count3.setText(item.getFavorityCount() + "");
			return view;
		}
	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView count1;
		public TextView count2;
		public TextView count3;
	}

	/**
	 * Holds the activity's own code and name lists, not copies, so entries added later show up
	 * after notifyDataSetChanged.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		List<String> titles = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		public MyGridViewAdapter(List<String> types, List<String> codes) {
			this.titles = types;
			this.values = codes;
		}

		@Override
		public int getCount() {
			// The count comes from the codes list, so the titles list must be at least as long.
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call, so cells start unhighlighted, and only the
			// cell matching the current code is marked.
			View view = getLayoutInflater().inflate(
					R.layout.resource_gridview_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(titles.get(position));
			// Reference comparison tells the type grid from the format grid: only the adapter
			// built with typeCodes checks typeCode, and every other one checks formatCode.
			if (values == typeCodes) {
				if (values.get(position).equals(typeCode)) {
					title.setBackgroundResource(R.drawable.andr_sort_btn2n);
					title.setTextColor(0xffffffff);
				}
			} else {
				if (values.get(position).equals(formatCode)) {
					title.setBackgroundResource(R.drawable.andr_sort_btn2n);
					title.setTextColor(0xffffffff);
				}
			}

			return view;
		}

	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean scrolling = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Maps a page to an index in loadedBooks. Page 0 maps to the last book and page n to n -
		 * 1, except page size + 1. Example with 3 books: page 0 gives 2, page 2 gives 1, page 4
		 * gives nothing.
		 */
		@Override
		public void onPageSelected(int currentPage) {
			if (currentPage == 0) {
				int finalChangePosition = loadedBooks.size() - 1;
			} else if (currentPage != loadedBooks.size() + 1) {
				int finalChangePosition = currentPage - 1;
			}
		}
	}

}
