/*
 * Shows the teaching resources for the signed-in user's books, filtered by school section,
 * resource type and file format. Startup runs as a chain of network callbacks: loadCategories
 * fills the section, type and format lists, builds the tabs and grids, then calls loadUserBooks.
 * That call keeps the books of the selected section, picks the first one and calls loadResources
 * for page 1. Book, chapter, type, format, tab and page are kept in shared fields that each
 * request reads when it is built. Every user action updates those fields and reloads page 1,
 * except load-more, which requests the next page. EventBus events patch counts in the loaded list.
 */
package com.mx.garrano.books;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.mx.garrano.view.Loading;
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
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate until onDestroy, and used as the click listener for most
 * of the buttons in its layout.
 */
public class Books extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives each activity instance and is visible as Books.allBooksList to other
	 * code; loadUserBooks appends every book that passes the section filter.
	 */
	public static List<BooksData> allBooksList = new ArrayList<BooksData>();
	private LinearLayout leftSelectLayout, rightSelectLayout;
	private TextView lessonText, selectBookText;
	private MyGridView classGridView, typeGridView;
	private MyGridViewAdapter classAdapter, typeAdapter;
	private ListView resourceListView;
	private MyAdapter resourceAdapter;
	private LayoutInflater inflater;
	private View loadMoreView;
	private Button loadMoreButton, lessonResButton, teachResButton;
	private LinearLayout categoryLayout;
	private ImageView categoryOpenButton;
	private Loading loadingDialog;
	private RelativeLayout booksListLayout, changeLayout;
	private ImageView closeChangeButton;
	private Button changeLessonButton;
	/**
	 * Slot 0 is the "all" button; slots 1 to 7 pick typeCodes entries 1 to 7, so only the first
	 * seven loaded types have a button.
	 */
	private Button[] classButtons = new Button[8];
	/**
	 * Same layout as classButtons, but for formatCodes.
	 */
	private Button[] typeButtons = new Button[8];
	public DisplayImageOptions options;
	/**
	 * The current selection, read when each request is built. An empty classCode or formatCode
	 * means no filter, and it matches the "" code at index 0 of typeCodes and formatCodes. An
	 * empty bookCode makes loadResources return without a request.
	 */
	private String bookName = "", bookCode = "", chapter = "",
			chapterId = "", classCode = "", formatCode = "";
	/**
	 * Sent as shouCangType: "9" while the lesson resources tab is active and "2" for the teaching
	 * resources tab.
	 */
	private String collectType = "9";
	/**
	 * Parallel lists, with entry i of each describing the same book. They are ArrayLists because
	 * they are passed to the chapter chooser as string array list extras.
	 */
	private ArrayList<String> bookCodes = new ArrayList<String>(),
			bookNames = new ArrayList<String>();
	/**
	 * Parallel lists filled from the "section" dictionary entry, one entry per category tab, in
	 * tab order.
	 */
	private List<String> categoryNames = new ArrayList<String>(),
			categoryIds = new ArrayList<String>(),
			categoryCodes = new ArrayList<String>();
	/**
	 * typeNames and typeCodes begin with an added "全部" and "" pair that typeIds lacks, so
	 * typeIds.get(i) matches typeCodes.get(i + 1).
	 */
	private List<String> typeNames = new ArrayList<String>(),
			typeIds = new ArrayList<String>(), typeCodes = new ArrayList<String>();
	/**
	 * Built like the type lists, from the "formatType" dictionary entry.
	 */
	private List<String> formatNames = new ArrayList<String>(),
			formatIds = new ArrayList<String>(), formatCodes = new ArrayList<String>();
	private List<ResourceItem> resources = new ArrayList<ResourceItem>();
	private List<BooksData> lessonBooks = new ArrayList<BooksData>();
	private List<BooksData> pageBooks = new ArrayList<BooksData>();
	private List<BooksCategory> categories = new ArrayList<BooksCategory>();
	private List<BooksCategory> subCategories = new ArrayList<BooksCategory>();
	private List<BooksData> pendingBooks = new ArrayList<BooksData>();
	private List<BooksData> selectedBooks = new ArrayList<BooksData>();
	/**
	 * One-based page of resources. Filter changes reset it to 1, and the load-more button raises
	 * it before requesting.
	 */
	private int pageNumber = 1;
	/**
	 * itemHeight is the measured height of one books_item row, set in onCreate and used by
	 * setListViewHeightBasedOnChildren.
	 */
	private int listHeight = 0, itemHeight = 0;
	/**
	 * Index into the category lists and into categoryLayout's children, since tabs are added in
	 * category order.
	 */
	private int selectedCategoryIndex = 0;
	private String username = "", token = "", orgId = "", userCode = "";
	private List<Integer> updateFlags = new ArrayList<Integer>(),
			updateStates = new ArrayList<Integer>();
	private int screenWidth = 0;
	/**
	 * 50dp converted to pixels. Setting the footer's top padding to its negative hides the
	 * footer's space while it is gone.
	 */
	private int footerPadding = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;
			}
		}

	};
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (pageBooks.size() > 0) {
				
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		leftSelectLayout = (LinearLayout) findViewById(R.id.left_select);
		rightSelectLayout = (LinearLayout) findViewById(R.id.right_select);
		booksListLayout = (RelativeLayout) findViewById(R.id.layout_books_list);
		changeLayout = (RelativeLayout) findViewById(R.id.layout_change);
		// Looked up inside changeLayout, so the close button must be a descendant of that layout.
		closeChangeButton = (ImageView) changeLayout
				.findViewById(R.id.schoolclose1);
		closeChangeButton.setOnClickListener(this);
		// Stored for addCategoryTabs, which splits this width among the category tabs.
		screenWidth = DeviceUtils.getScreenWidth(this);
		lessonResButton = (Button) findViewById(R.id.btn_lesson_res);
		teachResButton = (Button) findViewById(R.id.btn_teach_res);
		changeLessonButton = (Button) findViewById(R.id.btn_change_lesson);
		changeLessonButton.setOnClickListener(this);
		classGridView = (MyGridView) findViewById(R.id.gridview1);
		typeGridView = (MyGridView) findViewById(R.id.gridview2);
		classButtons[0] = (Button) findViewById(R.id.class_all);
		classButtons[1] = (Button) findViewById(R.id.class_num1);
		classButtons[2] = (Button) findViewById(R.id.class_num2);
		classButtons[3] = (Button) findViewById(R.id.class_num3);
		classButtons[4] = (Button) findViewById(R.id.class_num4);
		classButtons[5] = (Button) findViewById(R.id.class_num5);
		classButtons[6] = (Button) findViewById(R.id.class_num6);
		classButtons[7] = (Button) findViewById(R.id.class_num7);
		typeButtons[0] = (Button) findViewById(R.id.type_all);
		typeButtons[1] = (Button) findViewById(R.id.type_num1);
		typeButtons[2] = (Button) findViewById(R.id.type_num2);
		typeButtons[3] = (Button) findViewById(R.id.type_num3);
		typeButtons[4] = (Button) findViewById(R.id.type_num4);
		typeButtons[5] = (Button) findViewById(R.id.type_num5);
		typeButtons[6] = (Button) findViewById(R.id.type_num6);
		typeButtons[7] = (Button) findViewById(R.id.type_num7);
		lessonText = (TextView) findViewById(R.id.tv_lesson);
		selectBookText = (TextView) findViewById(R.id.tv_select_book);
		// Each of the sixteen slots must find a view in the layout, because this loop calls a
		// method on every element. All of them route to onClick.
		for (Button button : classButtons) {
			button.setOnClickListener(this);
		}
		for (Button button : typeButtons) {
			button.setOnClickListener(this);
		}
		lessonResButton.setOnClickListener(this);
		teachResButton.setOnClickListener(this);
	}

	/**
	 * Clears all eight class buttons to the unselected background before marking one. position
	 * must be 0 to 7, or the array access throws.
	 */
	private void highlightClassButton(int position) {
		int length = classButtons.length;
		for (int i = 0; i < length; i++) {
			classButtons[i]
					.setBackgroundResource(R.drawable.andr_sort_btn1n);
		}
		classButtons[position]
				.setBackgroundResource(R.drawable.andr_sort_btn2n);
	}

	/**
	 * Fetches the user's books and keeps those that APPDifferenceUtils.isAdd accepts for the
	 * selected section's code. It rebuilds bookCodes and bookNames from them, selects the first
	 * book and loads page 1 of its resources. It must run after loadCategories has filled
	 * categoryCodes. If categoryCodes is empty, the get throws inside the try, the catch logs it,
	 * and the empty-books branch runs.
	 */
	private void loadUserBooks(final int arrayIndex, final int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// A local value read from preferences, which shadows the userCode field.
		String userCode = PreferencesUtils.getSharePreStr(this,
				"USER_CODE");
		try {
			params.add(new BasicNameValuePair("jid", userCode));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("basetoken", Tools
					.getBasetoken()));
		} catch (Exception e) {

		}
		((MyApplication) getApplication()).getNetInterFace().getBooksListForData(
				Constants.BUSINESS_URL + "get_userbooks.action", params, new HttpGetNetData.HttpGetInterFace() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							JSONArray jsonArray = json
									.getJSONArray("list");
							// Cleared only after the "list" array has been read. If the response
							// is not JSON or lacks "list", the lists keep the previous books, and
							// the first of those is selected again below.
							bookCodes.clear();
							bookNames.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = jsonArray
										.getJSONObject(i);
								if (APPDifferenceUtils.isAdd(Books.this, j, categoryCodes.get(selectedCategoryIndex))) {
									BooksData infoData = new BooksData();
									infoData.setBookUrl(j.getString("headphoto"));
									infoData.setType(j.getString("section"));
									infoData.setId(j.getString("code"));
									infoData.setTitle(j.getString("name"));
									bookCodes.add(j.getString("code"));
									bookNames.add(j.getString("name"));
									allBooksList.add(infoData);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The first matched book becomes current, and its chapter is cleared so
						// the whole book is queried.
						if (!bookCodes.isEmpty()) {
							bookName = bookNames.get(0);
							bookCode = bookCodes.get(0);
							resources.clear();
							chapterId = "";
							chapter = "";
							resourceAdapter.notifyDataSetChanged();
							loadResources(1, bookCode, chapterId, collectType);
							lessonText.setText((bookNames.get(0)));
							selectBookText.setText((bookNames.get(0)));
						} else {
							resources.clear();
							chapterId = "";
							chapter = "";
							bookCode = "";
							selectBookText.setText(R.string.no_books);
							lessonText.setText("暂无该学段图书");
							resourceAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Sends one request for page page, ten items per page, filtered by book (classifyId), chapter
	 * (subId), tab (shouCangType) and the current type and format codes. A page-1 result replaces
	 * the list and any later page appends to it. The result also decides whether the load-more
	 * footer is shown.
	 */
	private void loadResources(final int page, String classifyId,
			String subId, String shouCangType) {
		if ("".equals(classifyId)) {
			return;
		}
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject1.put("serviceCode", "resObtain_public");
			jsonObject1.put("classifyId", classifyId);
			jsonObject1.put("subId", subId);
			jsonObject1.put("shouCangType", shouCangType);
			jsonObject1.put("rmsTypeCode", this.classCode);
			jsonObject1.put("rmsFormat", this.formatCode);
			jsonObject1.put("page", page);
			jsonObject1.put("pageCount", 10);
			jsonObject1.put("basetoken", Tools.getBasetoken());
			jsonObject1.put("token",
					PreferencesUtils.getSharePreStr(Books.this, "TOKEN"));
			jsonObject1.put("userCode",
					PreferencesUtils.getSharePreStr(Books.this, "USER_CODE"));
			// The user name is URL-encoded twice. For example, a space becomes "+" after the first
			// pass and "%2B" after the second.
			jsonObject1.put("userName", URLEncoder.encode(URLEncoder.encode(
					PreferencesUtils.getSharePreStr(Books.this, "USERNAME"),
					"UTF-8"), "UTF-8"));
			jsonObject1.put("schoolId",
					PreferencesUtils.getSharePreStr(Books.this, "ORGID"));
		} catch (Exception e2) {
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("data", jsonObject1.toString()));
		params.add(new BasicNameValuePair("token", PreferencesUtils
				.getSharePreStr(Books.this, "TOKEN")));
		params.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));

		((MyApplication) getApplication()).getNetInterFace().getResListForData(Constants.RES_HOST
				+ "/iphoneInterface/iphoneServlet.do", params,
				new HttpGetNetData.HttpGetInterFace() {
					
					@Override
					public void onStart() {
						// Opens the loading dialog only when it is not already showing, so
						// overlapping requests share one dialog.
						if (loadingDialog != null) {
							if (!loadingDialog.isShowing()) {
								String showString = "加载中...";
								loadingDialog.showTitle(showString);
							}
						}
					}
					
					@Override
					public void onResult(String result) {
						if (loadingDialog != null) {
							loadingDialog.close(null);
						}
						JSONObject json;
						try {
							json = new JSONObject(result);
							PreferencesUtils.isNull(json, "result");
							// Only page 1 clears the list. Load-more pages append, so the list
							// grows by at most ten items per page.
							if (page == 1) {
								resources.clear();
								resourceAdapter.notifyDataSetChanged();
							}
							JSONArray jsonArray = json
									.getJSONArray("resources");
							// An empty page hides the footer at once, before the size check below
							// runs.
							if (jsonArray.length() == 0
									&& loadMoreView.getVisibility() == View.VISIBLE) {
								loadMoreView.setVisibility(View.GONE);
								loadMoreView
										.setPadding(0, -footerPadding, 0, 0);
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								ResourceItem rd = new ResourceItem();
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);

								String resTitle = PreferencesUtils.isNull(
										jsonObject2, "resName"), desc = PreferencesUtils
										.isNull(jsonObject2, "resDesc"), url = PreferencesUtils
										.isNull(jsonObject2, "resUrl"), imageUrl = PreferencesUtils
										.isNull(jsonObject2, "resCompleteImg"), favority = PreferencesUtils
										.isNull(jsonObject2, "resCollection"), shareCount = PreferencesUtils
										.isNull(jsonObject2, "resRelay"), supportCount = PreferencesUtils
										.isNull(jsonObject2, "resPraise");

								String typeName = PreferencesUtils.isNull(
										jsonObject2, "typeName"), classifyId = PreferencesUtils
										.isNull(jsonObject2, "classifyId"), subId = PreferencesUtils
										.isNull(jsonObject2, "subId"), resId = PreferencesUtils
										.isNull(jsonObject2, "resId");

								rd.setTitle(resTitle);
								rd.setResDesc(desc);
								// The server's resUrl is relative and is prefixed with the
								// resource host.
								rd.setUrl(Constants.RES_HOST + url);
								rd.setImageUrl(imageUrl);
								// Integer.valueOf throws on a non-numeric count. The outer catch
								// then ends the loop, items already added stay in resources, and
								// the catch hides the progress bar and tells the list of them.
								rd.setFavority(Integer.valueOf(favority));
								rd.setShareCount(Integer.valueOf(shareCount));
								rd.setSupportCount(Integer.valueOf(supportCount));
								rd.setTypeName(typeName);
								rd.setClassifyId(classifyId);
								rd.setSubId(subId);
								rd.setResId(resId);
								rd.setDataJson(ShareOperator
										.resource2ShareJson(jsonObject2
												.toString()));
								resources.add(rd);
							}
							if (resources.size() == 0) {
								loadMoreView.setVisibility(View.GONE);
								loadMoreView
										.setPadding(0, -footerPadding, 0, 0);
							}
							// The footer shows only while every page so far came back full. For
							// example, page 2 with 20 items in total shows it, and page 2 with 17
							// hides it.
							if (resources.size() == page * 10) {
								loadMoreView.setVisibility(View.VISIBLE);
								loadMoreView.setPadding(0, 0, 0, 0);
							} else {
								loadMoreView.setVisibility(View.GONE);
								loadMoreView
										.setPadding(0, -footerPadding, 0, 0);
							}
							// Hidden here because loadCategories shows the progress bar, and this
							// is where the first resources finish loading.
							findViewById(R.id.progressbar).setVisibility(View.GONE);
							categoryOpenButton.setVisibility(View.VISIBLE);
							resourceAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							findViewById(R.id.progressbar).setVisibility(View.GONE);
							resourceAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Requests the "wordbook" dictionary for the section, ZYLX and formatType codes and fills the
	 * category, type and format lists. It then builds the tabs and grid adapters and starts
	 * loadUserBooks. The lists are appended to rather than cleared; onCreate is its only caller
	 * here.
	 */
	private void loadCategories() {
		((MyApplication) getApplication()).getNetInterFace().getBooksClass("wordbook", token,
				"section,ZYLX,formatType", new HttpGetNetData.HttpGetInterFace() {
					
					@Override
					public void onStart() {
						findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							JSONArray jsonArray = json
									.getJSONArray("Dictionary");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = (JSONObject) jsonArray.get(i);
								// Each dictionary entry is routed by its "code"; entries with any
								// other code are skipped.
								if ("section".equals(j.get("code"))) {
									JSONArray jsonArray2 = j
											.getJSONArray("listDetail");
									for (int k = 0; k < jsonArray2.length(); k++) {
										categoryNames.add(((JSONObject) jsonArray2
												.get(k)).getString("name"));
										categoryIds.add(((JSONObject) jsonArray2
												.get(k)).getString("id"));
										categoryCodes.add(((JSONObject) jsonArray2
												.get(k)).getString("code"));
									}
								}
								if ("ZYLX".equals(j.get("code"))) {
									JSONArray jsonArray2 = j
											.getJSONArray("listDetail");
									// Prepends the "all" choice with an empty code, so position 0
									// in both the grid and the button row clears the type filter.
									typeNames.add("全部");
									typeCodes.add("");
									for (int k = 0; k < jsonArray2.length(); k++) {
										typeNames.add(((JSONObject) jsonArray2
												.get(k)).getString("name"));
										typeIds.add(((JSONObject) jsonArray2
												.get(k)).getString("id"));
										typeCodes.add(((JSONObject) jsonArray2
												.get(k)).getString("code"));
									}
								}
								if ("formatType".equals(j.get("code"))) {
									JSONArray jsonArray2 = j
											.getJSONArray("listDetail");
									formatNames.add("全部");
									formatCodes.add("");
									for (int k = 0; k < jsonArray2.length(); k++) {
										formatNames.add(((JSONObject) jsonArray2
												.get(k)).getString("name"));
										formatIds.add(((JSONObject) jsonArray2
												.get(k)).getString("id"));
										formatCodes.add(((JSONObject) jsonArray2
												.get(k)).getString("code"));
									}
								}
							}
							// Shown only after the dictionary parsed, because the catch below
							// hides it.
							categoryOpenButton.setVisibility(View.VISIBLE);
							addCategoryTabs();
							// The class grid lists resource types and the type grid lists formats.
							// MyGridViewAdapter tells the two apart by checking whether its values
							// list is typeCodes.
							classAdapter = new MyGridViewAdapter(typeNames,
									typeCodes);
							classGridView.setAdapter(classAdapter);
							typeAdapter = new MyGridViewAdapter(formatNames,
									formatCodes);
							typeGridView.setAdapter(typeAdapter);
							classGridView.setFocusable(false);
							typeGridView.setFocusable(false); 
							// Started only here, once categoryCodes is filled, because
							// loadUserBooks filters by the selected section's code.
							loadUserBooks(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							categoryOpenButton.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Same as highlightClassButton, for the format buttons.
	 */
	private void highlightTypeButton(int position) {
		int length = typeButtons.length;
		for (int i = 0; i < length; i++) {
			typeButtons[i]
					.setBackgroundResource(R.drawable.andr_sort_btn1n);
		}
		typeButtons[position]
				.setBackgroundResource(R.drawable.andr_sort_btn2n);
	}

	/*
	 * 动态添加大类标签
	 */
	private void addCategoryTabs() {
		// getWidth returns 0 before the view is laid out, in which case the tabs split the full
		// screen width. Otherwise, a 1080px screen, a 120px open button and four categories give
		// tabs 240px wide.
		int openButtonWidth = findViewById(R.id.schoolopen1).getWidth();
		final LayoutInflater inflater = getLayoutInflater();
		final int selectedColor = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < categoryNames.size(); i++) {
			View item = inflater.inflate(R.layout.books_category_item, null);
			final TextView categoryTextView = (TextView) item
					.findViewById(R.id.name);
			final TextView lineTextView = (TextView) item
					.findViewById(R.id.line);
			// Integer division. With no categories the loop never runs, so there is no division by
			// zero.
			categoryTextView.setWidth((screenWidth - openButtonWidth) / categoryNames.size());
			lineTextView.setWidth((screenWidth - openButtonWidth) / categoryNames.size());
			// The tab at selectedCategoryIndex gets the section colour for its text and underline,
			// and the rest get grey text and a white line.
			if (i == selectedCategoryIndex) {
				categoryTextView.setTextColor(selectedColor);
				lineTextView.setBackgroundColor(selectedColor);
			} else {
				categoryTextView.setTextColor(Color.parseColor("#999999"));
				lineTextView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Categories are compared by id, so tapping the selected tab does nothing.
						if (!categoryIds.get(index).equals(
								categoryIds.get(selectedCategoryIndex))) {
							// Relies on tab i being child i of categoryLayout, which holds because
							// addView appends in category order.
							View unselectedView = categoryLayout
									.getChildAt(selectedCategoryIndex);
							TextView unselectedTextView = (TextView) unselectedView
									.findViewById(R.id.name);
							TextView unselectedLineTextView = (TextView) unselectedView
									.findViewById(R.id.line);
							unselectedTextView.setTextColor(Color
									.parseColor("#999999"));
							unselectedLineTextView
									.setBackgroundColor(Color
											.parseColor("#ffffff"));
							// After the colours move to the tapped tab, the page, list and chapter
							// are reset before reloading the books of the new section.
							selectedCategoryIndex = index;
							categoryTextView.setTextColor(selectedColor);
							lineTextView.setBackgroundColor(selectedColor);
							pageNumber = 1;
							resources.clear();
							resourceAdapter.notifyDataSetChanged();
							chapterId = "";
							chapter = "";
							loadMoreView.setVisibility(View.GONE);
							loadUserBooks(0, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			categoryTextView.setText(categoryNames.get(i));
			categoryLayout.addView(item, categoryLayout.getChildCount());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			bookName = bundle.getString("name");
			bookCode = bundle.getString("bookCode");
			chapter = bundle.getString("chapter");
			chapterId = bundle.getString("chapterId");
			// Strips a three-character "\t\t>" prefix from the chapter title, so "\t\t>Unit 1"
			// becomes "Unit 1".
			if (chapter.startsWith("\t\t>")) {
				chapter = chapter.substring(3);
			}
			// The label reads "book-chapter" when a chapter was chosen, and just the book name
			// otherwise.
			if (!"".equals(chapter)) {
				lessonText.setText((bookName + "-" + chapter));
				selectBookText.setText((bookName + "-" + chapter));
			} else {
				lessonText.setText((bookName));
				selectBookText.setText((bookName));
			}
			resources.clear();
			resourceAdapter.notifyDataSetChanged();
			pageNumber = 1;
			loadResources(1, bookCode, chapterId, collectType);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back1:
			finish();
			break;
		// Switches to the teaching resources tab. The list is cleared at once, before the reload.
		case R.id.btn_teach_res:
			leftSelectLayout.setVisibility(View.GONE);
			rightSelectLayout.setVisibility(View.VISIBLE);
			resources.clear();
			collectType = "2";
			pageNumber = 1;
			resourceAdapter.notifyDataSetChanged();
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		// Switches back to lesson resources. The old list stays visible until the page-1 result
		// replaces it.
		case R.id.btn_lesson_res:
			rightSelectLayout.setVisibility(View.GONE);
			leftSelectLayout.setVisibility(View.VISIBLE);
			collectType = "9";
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.schoolopen1:
			booksListLayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.schoolclose1:
			changeLayout.setVisibility(View.GONE);
			booksListLayout.setVisibility(View.VISIBLE);
			break;
		// "All" sets classCode to "", the code stored at index 0 of typeCodes.
		case R.id.class_all:
			highlightClassButton(0);
			classCode = "";
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num1:
			// A button past the types loaded has none to filter by.
			if (typeCodes.size() <= 1) {
				break;
			}
			highlightClassButton(1);
			classCode = typeCodes.get(1);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num2:
			if (typeCodes.size() <= 2) {
				break;
			}
			highlightClassButton(2);
			classCode = typeCodes.get(2);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num3:
			if (typeCodes.size() <= 3) {
				break;
			}
			highlightClassButton(3);
			classCode = typeCodes.get(3);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num4:
			if (typeCodes.size() <= 4) {
				break;
			}
			highlightClassButton(4);
			classCode = typeCodes.get(4);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num5:
			if (typeCodes.size() <= 5) {
				break;
			}
			highlightClassButton(5);
			classCode = typeCodes.get(5);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num6:
			if (typeCodes.size() <= 6) {
				break;
			}
			highlightClassButton(6);
			classCode = typeCodes.get(6);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.class_num7:
			if (typeCodes.size() <= 7) {
				break;
			}
			highlightClassButton(7);
			classCode = typeCodes.get(7);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_all:
			highlightTypeButton(0);
			formatCode = "";
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num1:
			// A button past the formats loaded has none to filter by.
			if (formatCodes.size() <= 1) {
				break;
			}
			highlightTypeButton(1);
			formatCode = formatCodes.get(1);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num2:
			if (formatCodes.size() <= 2) {
				break;
			}
			highlightTypeButton(2);
			formatCode = formatCodes.get(2);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num3:
			if (formatCodes.size() <= 3) {
				break;
			}
			highlightTypeButton(3);
			formatCode = formatCodes.get(3);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num4:
			if (formatCodes.size() <= 4) {
				break;
			}
			highlightTypeButton(4);
			formatCode = formatCodes.get(4);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num5:
			if (formatCodes.size() <= 5) {
				break;
			}
			highlightTypeButton(5);
			formatCode = formatCodes.get(5);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num6:
			if (formatCodes.size() <= 6) {
				break;
			}
			highlightTypeButton(6);
			formatCode = formatCodes.get(6);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		case R.id.type_num7:
			if (formatCodes.size() <= 7) {
				break;
			}
			highlightTypeButton(7);
			formatCode = formatCodes.get(7);
			pageNumber = 1;
			loadResources(pageNumber, bookCode, chapterId, collectType);
			break;
		// Passes the book lists and the current selection to the chapter chooser. onActivityResult
		// reads back the name, bookCode, chapter and chapterId extras.
		case R.id.btn_change_lesson:
			Intent intent = new Intent();
			intent.setClass(Books.this, LessonChangeActivity.class);
			intent.putStringArrayListExtra("booksNameList", bookNames);
			intent.putStringArrayListExtra("booksCodeList", bookCodes);
			intent.putExtra("name", bookName);
			intent.putExtra("bookCode", bookCode);
			intent.putExtra("chapter", chapter);
			intent.putExtra("chapterId", chapterId);
			startActivityForResult(intent, 100);
			break;
		case R.id.button_update:
			// Marks the current category only when updateFlags has an entry at that index, which
			// avoids an out-of-bounds set.
			if (updateFlags.size() > selectedCategoryIndex) {
				updateFlags.set(selectedCategoryIndex, 1);
			}
			loadUserBooks(0, 1);
			loadUserBooks(1, 1);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_books);
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so onEventMainThread receives events only while
		// this activity exists.
		EventBus.getDefault().register(this);
		footerPadding = PreferencesUtils.dip2px(this, 50);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
		username = PreferencesUtils.getSharePreStr(Books.this,
				"account_username");
		token = PreferencesUtils.getSharePreStr(Books.this, "TOKEN");
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout1);
		findViewById(R.id.back1).setOnClickListener(this);
		// Created before loadCategories starts, because the network callbacks call
		// notifyDataSetChanged on it.
		resourceAdapter = new MyAdapter();
		resourceListView = (ListView) findViewById(R.id.list1);
		categoryOpenButton = (ImageView) findViewById(R.id.schoolopen1);
		categoryOpenButton.setOnClickListener(this);
		inflater = getLayoutInflater();
		// The footer starts gone with negative padding, so it takes no space until a full page
		// arrives.
		loadMoreView = inflater.inflate(R.layout.loadmore_resource, null); // 加载更多
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -footerPadding, 0, 0);
		// Added before setAdapter, which older Android versions require for list footers.
		resourceListView.addFooterView(loadMoreView);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-increment, so after page 1 the first tap requests page 2. loadResources then
				// appends to the list.
				loadResources(++pageNumber, bookCode, chapterId, collectType);
			}
		});
		View bookItem = inflater.inflate(R.layout.books_item, null);
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height without a
		// parent.
		bookItem.measure(0, 0);
		itemHeight = bookItem.getMeasuredHeight();
		resourceListView.setAdapter(resourceAdapter);
		resourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight onto resources because the list has a footer but no
				// header; the footer's own position, resources.size(), is ignored.
				if (position >= resources.size()) {
					return;
				}
				ResourceItem r = resources.get(position);
				if (null != r) {
					String url = r.getUrl();
					Intent intent = new Intent(Books.this, WebviewActivity.class);
					intent.putExtra("title",
							DateUtil.getString(Books.this, R.string.res_preview));
					intent.putExtra("url", url);
					intent.putExtra("from", 1);
					intent.putExtra("pic", r.getImageUrl());
					intent.putExtra("resid", r.getResIdl());
					intent.putExtra("restitle", r.getTitle());
					intent.putExtra("shouCangType", "2");
					intent.putExtra("subId", r.getSubId());
					intent.putExtra("dataJson", r.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			}
		});
		// The grid positions match typeCodes because its adapter was built from typeNames and
		// typeCodes. The tapped cell is highlighted at once, and notifyDataSetChanged then redraws
		// all cells from the new classCode.
		classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.findViewById(R.id.title).setBackgroundResource(
						R.drawable.andr_sort_btn2n);
				((TextView) view.findViewById(R.id.title))
						.setTextColor((Color.WHITE));
				classCode = typeCodes.get(position);
				classAdapter.notifyDataSetChanged();
				pageNumber = 1;
				loadResources(1, bookCode, chapterId, collectType);
			}
		});
		typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index formatCodes, where 0 is the "" code that removes the format
				// filter.
				formatCode = formatCodes.get(position);
				typeAdapter.notifyDataSetChanged();
				pageNumber = 1;
				loadResources(1, bookCode, chapterId, collectType);
			}
		});
		loadCategories();
		// Sets up the shared ImageLoader with a 2 MB memory LRU cache and a 50 MB disc cache of at
		// most 100 files, named by MD5. It uses three threads and LIFO order, so the most recently
		// requested images load first. init must run before MyAdapter.getView calls displayImage,
		// which only happens after resources arrive.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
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
		EventBus.getDefault().unregister(this);
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean scrolling = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 0:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				// Maps pager positions onto a list with one padding page at each end. With three
				// books, position 0 gives 2, position 4 gives 0 and position 2 gives 1.
				int selected = pageBooks.size() - 1;
			} else if (arg0 == pageBooks.size() + 1) {
				int selected = 0;
			} else {
				int selected = arg0 - 1;
			}
		}
	}

	/**
	 * Reads resources directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The fresh holder is filled for a new row, or replaced by the tagged holder when a
			// row view is recycled.
			ViewHolder holder = new ViewHolder();
			ResourceItem res = resources.get(position);
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.resource_item, null);
				// 获取到listview中的控件，在下面进行赋值
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.message = (TextView) view.findViewById(R.id.content);
				holder.headPhoto = (ImageView) view.findViewById(R.id.user_img);
				holder.count1 = (TextView) view.findViewById(R.id.favority_count);
				holder.count2 = (TextView) view.findViewById(R.id.share_count);
				holder.count3 = (TextView) view.findViewById(R.id.support_count);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.title.setText(res.getTitle());
			// Shows "type：name   desc：text", or the no-info string when the description is empty.
			holder.message.setText(DateUtil.getString(Books.this,
					R.string.type)
					+ "："
					+ res.getTypeName()
					+ "   "
					+ DateUtil.getString(Books.this, R.string.desc)
					+ "："
					+ (res.getResDesc().length() > 0 ? res.getResDesc()
							: DateUtil.getString(Books.this, R.string.no_info)));
			// Requests the image URL with "_160x120" appended. A failure or a null bitmap shows
			// the bundled resource drawable with corners of radius 8; a loaded image gets radius
			// 4.
			ImageLoader.getInstance().displayImage(res.getImageUrl() + "_160x120",
					holder.headPhoto, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							Bitmap bitPreview = BitmapFactory
									.decodeResource(Books.this.getResources(),
											R.drawable.resource);
							((ImageView) arg1).setImageBitmap(ImageTools
									.toRoundCorner(bitPreview, 8, 1));
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							if (arg2 != null) {
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(arg2, 4, 1));
							} else {
								Bitmap bitPreview = BitmapFactory
										.decodeResource(
												Books.this.getResources(),
												R.drawable.resource);
								((ImageView) arg1).setImageBitmap(ImageTools
										.toRoundCorner(bitPreview, 8, 1));
							}
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// count1 shows the support count, count2 the share count and count3 the favority
			// count.
			holder.count1.setText(res.getSupportCount() + "");
			holder.count2.setText(res.getShareCount() + "");
			holder.count3.setText(res.getFavorityCount() + "");

			return view;
		}
	}

	/**
	 * Caches one row's views in its tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public TextView count1;
		public TextView count2;
		public TextView count3;
		public ImageView headPhoto;
	}

	/**
	 * Shows one cell per entry of values, labelled by the matching entry of titles, and highlights
	 * the cell whose code equals the current selection.
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		List<String> titles = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		public MyGridViewAdapter(List<String> titles, List<String> values) {
			this.titles = titles;
			this.values = values;
		}

		@Override
		public int getCount() {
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
			// A new cell is inflated on every call, so cells that are not selected always start in
			// the default style.
			View resourceItem = getLayoutInflater().inflate(
					R.layout.resource_gridview_item, null);
			TextView title = (TextView) resourceItem.findViewById(R.id.title);
			title.setText(titles.get(position));
			// A reference comparison: the adapter built on typeCodes checks classCode and any
			// other checks formatCode. For example, classCode "" highlights the "全部" cell.
			if (values == typeCodes) {
				if (values.get(position).equals(classCode)) {
					title.setBackgroundResource(R.drawable.andr_sort_btn2n);
					title.setTextColor((Color.WHITE));
				}
			} else {
				if (values.get(position).equals(formatCode)) {
					title.setBackgroundResource(R.drawable.andr_sort_btn2n);
					title.setTextColor((Color.WHITE));
				}
			}
			return resourceItem;
		}
	}

	/**
	 * Holds three string fields, each set to "" on construction.
	 */
	public class BooksCategory {
		public BooksCategory() {
			categoryName = "";
			categoryLine = "";
			categoryCode = "";
		}

		String categoryName = "";
		String categoryLine = "";
		String categoryCode = "";
	}

	/**
	 * Named for EventBus's main-thread delivery. The list is redrawn only when
	 * ResUtils.modifyResNum reports that it changed a loaded resource.
	 */
	public void onEventMainThread(ResEvent event) {
		if (ResUtils.modifyResNum(resources, event)) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// 重新计算列表的高度
	public void setListViewHeightBasedOnChildren(int bookStatus) {
		if (resourceAdapter != null) {
			listHeight = 0;
			listHeight += lessonBooks.size() * itemHeight; // 列表图书总高度
			// 加上加载更多按钮的高度
			if (bookStatus == 0) {
				// The footer is measured first so the button reports a height even when it has
				// never been laid out.
				loadMoreView.measure(0, 0);
				listHeight += loadMoreButton.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = resourceListView.getLayoutParams();
			params.height = listHeight
					+ resourceListView.getDividerHeight()
					* (lessonBooks.size() - 1);
			resourceListView.setLayoutParams(params);
		}
	}
}
