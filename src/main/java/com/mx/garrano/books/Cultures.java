/*
 * Shows a paged list of campus culture resources from the resource server, filtered by a category
 * tab, a subject grid and a format grid. onCreate wires the views and listeners, then calls
 * loadTypes. Its success starts loadCategories, whose success starts buildCategoryTabs, which
 * picks the default category's first subject and requests page 1 through loadResources. Every
 * request reads the shared fields selectedSubId, rmsFormat, shouCangType and currentPage, and each
 * result fills resourceItems, which MyAdapter renders. ResEvent messages from EventBus update the
 * counts of rows already loaded.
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

/***
 * 此类主要完成资源展示
 * 
 */
public class Cultures extends BaseActivity implements android.view.View.OnClickListener{

	/** 选择课程类别和资源类型相关控件 */
	private LinearLayout leftSelectLayout;
	/**
	 * Shown, with leftSelectLayout hidden, when the teaching-resource button is pressed; the
	 * lesson-resource button does the reverse.
	 */
	private LinearLayout rightSelectLayout;
	private MyGridView subjectGridView;
	private MyGridView typeGridView;
	/**
	 * Rebuilt on every category change over the filteredNames and filteredIds list objects
	 * themselves, so clearing those lists also empties this grid.
	 */
	private MyGridViewAdapter subjectAdapter;
	/**
	 * Built once in loadTypes over typeNames and typeCodes; it highlights the entry whose code
	 * equals rmsFormat.
	 */
	private MyGridViewAdapter typeAdapter;
	
	private ListView resourceListView;
	private MyAdapter resourceAdapter ;
	private LayoutInflater layoutInflater ;
	/**
	 * List footer holding the load-more button; it is hidden by setting it GONE and giving it a
	 * top padding of -footerOffset, and shown by undoing both.
	 */
	private View loadMoreView;
	private Button loadMoreButton;
	
	
    private Button lessonResButton;
    private Button teachResButton;
	private LinearLayout categoryLayout;
	private ImageView openImageView;
	private Loading loadingDialog;
	/**
	 * 1-based page number sent with each request; only the load-more button raises it, and each
	 * filter change sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * 50dp converted to pixels in onCreate; used as the negative top padding that collapses the
	 * footer.
	 */
	private int footerOffset = 0 ;
	private int listHeight = 0 ;
	/**
	 * Measured height of one books_item row, computed in onCreate and used by
	 * setListViewHeightBasedOnChildren.
	 */
	private int itemHeight = 0 ;
	private String token = "";
	private String classifyId ="";
	/**
	 * Sent as shouCangType in every resource request; "9" for lesson resources (the default) and
	 * "2" after the teaching-resource button.
	 */
	private String shouCangType="9";
	/**
	 * Format code sent as rmsFormat; "" means the "全部" entry, which is therefore highlighted
	 * before any type is tapped because its code is also "".
	 */
	private String rmsFormat="";
	
	public static List<BooksData> allBooksList = new ArrayList<>();
	private List<String> typeNames = new ArrayList<>();// 类型名称
	/**
	 * Gets no entry for the "全部" rows, so its indices run behind typeNames and typeCodes, which
	 * stay aligned with each other and with the type grid positions.
	 */
	private List<String> typeIds = new ArrayList<>();
	private List<String> typeCodes = new ArrayList<>();
	/**
	 * categoryNames and categoryIds are filled in parallel from top-level classifys whose pid is
	 * "xywh", one pair per category tab.
	 */
	private List<String> categoryNames = new ArrayList<>(); // 科目类型名称
	private List<String> categoryIds = new ArrayList<>(); // 科目类型ID
	/**
	 * subjectNames, subjectIds and parentIds are filled in parallel from every nextSub entry, so
	 * index j of each describes the same subject.
	 */
	private List<String> subjectNames = new ArrayList<>();// 科目名称
	private List<String> subjectIds = new ArrayList<>();// 科目ID
	/**
	 * Subset of the subject lists whose parent is the selected category; backs the subject grid.
	 */
	private List<String> filteredNames = new ArrayList<>();// （当前页）当前选定科目名称
	private List<String> filteredIds = new ArrayList<>();// （当前页）当前选定科目ID
	private List<String> filteredParentIds = new ArrayList<>();// （当前页）当前选定科目父ID
	private String selectedCategoryId = "";
	private String selectedCategoryName = "";
	/**
	 * Subject id sent as subId; it is also the key MyGridViewAdapter uses to highlight the chosen
	 * subject.
	 */
	private String selectedSubId="";
	private String selectedTypeCode = "";
	
	/**
	 * Backing list of MyAdapter; a page-1 result replaces it and later pages append to it.
	 */
	private List<ResourceItem> resourceItems = new ArrayList<>();
	private List<BooksData> listBooks = new ArrayList<BooksData>();
	private List<BooksData> loadedBooks = new ArrayList<BooksData>(); // 已经加载的课本
	private List<BooksCategory> categoryItems = new ArrayList<BooksCategory>();
	private Button classButtons[] = new Button[8];
	private Button typeButtons[] = new Button[8];
	private TextView lessonTextView;
	
	
	private List<BooksCategory> spareCategoryItems = new ArrayList<BooksCategory>();
	private List<BooksData> spareBooksQ = new ArrayList<BooksData>();
	private List<BooksData> spareBooksR = new ArrayList<BooksData>(); 
	private List<Integer> checkedStates = new ArrayList<Integer>();
	private List<Integer> spareIntList = new ArrayList<Integer>();
	private String spareText1 = "";
	private String spareText2 = "";
	/**
	 * Index into categoryIds of the highlighted tab, starting at 0 so the first category is the
	 * default; it also serves as the child index in categoryLayout, because tabs are appended in
	 * category order.
	 */
	private int selectedCategoryIndex = 0;
	
	/**
	 * Read in initViews; buildCategoryTabs divides it among the category tabs.
	 */
	private int screenWidth = 0;
	private String userName = "";
	private ArrayList<String> spareStringListP = new ArrayList<String>();
	private RelativeLayout booksListLayout;
	private ArrayList<String> spareStringListQ = new ArrayList<String>();
	private ImageView closeImageView;
	private Button changeLessonButton;
	private RelativeLayout changeLayout;
	public DisplayImageOptions options;

	/**
	 * Binds layout views to fields and registers this activity as their click listener; it needs
	 * setContentView to have run first, and it leaves categoryLayout, openImageView and the footer
	 * for onCreate to set up afterwards.
	 */
	private void initViews()
	{
		leftSelectLayout = (LinearLayout) findViewById(R.id.left_select);
		rightSelectLayout = (LinearLayout) findViewById(R.id.right_select);
		booksListLayout = (RelativeLayout) findViewById(R.id.layout_books_list);
		changeLayout = (RelativeLayout) findViewById(R.id.layout_change);
		// The close icon is looked up inside changeLayout, so changeLayout must be found first.
		closeImageView = (ImageView) changeLayout.findViewById(R.id.schoolclose1);
		closeImageView.setOnClickListener(this);
		screenWidth = DeviceUtils.getScreenWidth(this);
		lessonResButton = (Button) findViewById(R.id.btn_lesson_res);
		teachResButton = (Button) findViewById(R.id.btn_teach_res);
		changeLessonButton = (Button) findViewById(R.id.btn_change_lesson);
		changeLessonButton.setOnClickListener(this);
		subjectGridView = (MyGridView) findViewById(R.id.gridview1);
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
		
		lessonTextView = (TextView) findViewById(R.id.tv_lesson);
		// Hides the change-lesson row and the select-book label, which this screen does not use.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_change_lesson);
		findViewById(R.id.tv_select_book).setVisibility(View.GONE);
		rl.setVisibility(View.GONE);
		for(Button b:classButtons)
		{
			b.setOnClickListener(this);
		}
		
		for(Button b:typeButtons)
		{
			b.setOnClickListener(this);
		}
		
		lessonResButton.setOnClickListener(this);
		teachResButton.setOnClickListener(this);
	}
	
	/**加载本地云文化资源*/
	private void loadResources(int pageNum, String subjectId, String resourceType)
	{
		// Builds the request JSON for one page; if any put throws, the catch below ignores it and
		// the request still goes out with whatever fields were set.
		JSONObject resourceJson = new JSONObject();
        try
        {
        	resourceJson.put("serviceCode", "resObtain_public");
        	resourceJson.put("classifyId", "xywh");
        	resourceJson.put("subId", subjectId);
        	resourceJson.put("shouCangType", resourceType);
        	resourceJson.put("rmsTypeCode", "");
        	resourceJson.put("rmsFormat", rmsFormat);
        	resourceJson.put("page", pageNum);
        	// Page size of 10; onResult's check against pageNum * 10 depends on this value.
        	resourceJson.put("pageCount",10);
			resourceJson.put("basetoken", Tools.getBasetoken());
			resourceJson.put("token", PreferencesUtils.getSharePreStr(this, "TOKEN"));
			resourceJson.put("userCode", PreferencesUtils.getSharePreStr(this, "USER_CODE"));
			// The stored user name is URL-encoded twice with UTF-8, so a space becomes "+" on the
			// first pass and "%2B" on the second.
			resourceJson.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(this, "USERNAME"), "UTF-8"), "UTF-8"));
			resourceJson.put("schoolId", PreferencesUtils.getSharePreStr(this, "ORGID"));
        }
        catch (Exception e)
        {

        }
        // The JSON travels as the "data" form field; token and basetoken are also sent as separate
        // fields.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("data", resourceJson.toString()));
        nvps.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "TOKEN")));
        nvps.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getNetInterFace().getResListForData(Constants.RES_HOST + "/iphoneInterface/iphoneServlet.do", nvps, new HttpGetNetData.HttpGetInterFace()
        {
            @Override
            public void onStart() {
				// The dialog is shown only when it is not already up, so back-to-back requests do
				// not stack dialogs.
				if (loadingDialog != null) {
					if (!loadingDialog.isShowing()) {
						loadingDialog.showTitle("加载中...");
					}
				}
			}

            @Override
            public void onResult(String url) {
				if (loadingDialog != null) {
					loadingDialog.close(null);
				}
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(url);
					PreferencesUtils.isNull(resultJson, "result");
					// A page-1 result replaces the list, so a filter change never mixes old and
					// new rows; later pages append.
					if (pageNum == 1) {
						resourceItems.clear();
						resourceAdapter.notifyDataSetChanged();
					}
					JSONArray resourcesArray = resultJson.getJSONArray("resources");
					// An empty page hides the footer, so a last page that was exactly full is
					// followed by one more click that finds nothing and removes the button.
					if (resourcesArray.length() == 0) {
						if (loadMoreView.getVisibility() == View.VISIBLE) {
							loadMoreView.setVisibility(View.GONE);
							loadMoreView.setPadding(0, -footerOffset, 0, 0);
						}
					}
					for (int i = 0; i < resourcesArray.length(); i++) {
						ResourceItem resourceItem = new ResourceItem();
						JSONObject jsonObject = resourcesArray.getJSONObject(i);
						String resTitle = PreferencesUtils.isNull(jsonObject, "resName");
						String resDesc = PreferencesUtils.isNull(jsonObject, "resDesc");
						String resUrl = PreferencesUtils.isNull(jsonObject, "resUrl");
						String imgUrl = PreferencesUtils.isNull(jsonObject, "resCompleteImg");
						String favority = PreferencesUtils.isNull(jsonObject, "resCollection");
						String share = PreferencesUtils.isNull(jsonObject, "resRelay");
						String support = PreferencesUtils.isNull(jsonObject, "resPraise");
						String typeName = PreferencesUtils.isNull(jsonObject, "typeName");
						String rescClassifyId = PreferencesUtils.isNull(jsonObject, "classifyId");
						String rescSubId = PreferencesUtils.isNull(jsonObject, "subId");
						String resId = PreferencesUtils.isNull(jsonObject, "resId");
						resourceItem.setTitle(resTitle);
						resourceItem.setResDesc(resDesc);
						resourceItem.setUrl(Constants.RES_HOST + resUrl);
						resourceItem.setImageUrl(imgUrl);
						// The three counts are parsed with Integer.valueOf; a non-numeric or empty
						// value throws, the outer catch tells the list of the rows already added, and
						// the rest of this page, including footer and progress updates, is skipped.
						resourceItem.setFavority(Integer.valueOf(favority));
						resourceItem.setShareCount(Integer.valueOf(share));
						resourceItem.setSupportCount(Integer.valueOf(support));
						resourceItem.setTypeName(typeName);
						resourceItem.setClassifyId(rescClassifyId);
						resourceItem.setSubId(rescSubId);
						resourceItem.setResId(resId);
						resourceItem.setDataJson(ShareOperator.resource2ShareJson(jsonObject.toString()));
						resourceItems.add(resourceItem);
					}
					if (resourceItems.size() == 0) {
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -footerOffset, 0, 0);
					}
					// The footer stays only while every page so far has been full: after page 2,
					// 20 rows shows it again, while 17 rows (10 + 7) hides it.
					if (resourceItems.size() == (pageNum * 10)) {
						loadMoreView.setVisibility(View.VISIBLE);
						loadMoreView.setPadding(0, 0, 0, 0);
					} else {
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -footerOffset, 0, 0);
					}
					// Hides the progress bar that loadTypes showed on start, and shows the icon
					// that opens the change layout.
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					openImageView.setVisibility(View.VISIBLE);
					resourceAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					resourceAdapter.notifyDataSetChanged();
				}
			}
        });
	}
	
	private void loadTypes()
	{
		// Requests the "wordbook" dictionary for "formatType"; each Dictionary entry contributes a
		// "全部" row with code "" followed by its listDetail formats.
		MyApplication mApp = (MyApplication) getApplication();
		mApp.getNetInterFace().getBooksClass("wordbook", token, "formatType", new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
				// The progress bar stays visible until a resource page parses successfully in
				// loadResources.
				findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String url) {
				try {
					JSONObject jsonObj = new JSONObject(url);
					JSONArray classArray = jsonObj.getJSONArray("Dictionary");
					for (int i = 0; i < classArray.length(); i++) {
						JSONObject obj1 = (JSONObject) classArray.get(i);
						JSONArray formatArray = obj1.getJSONArray("listDetail");
						typeNames.add("全部");
						typeCodes.add("");
						for (int j = 0; j < formatArray.length(); j++) {
							typeNames.add(((JSONObject) formatArray.get(j)).getString("name"));
							typeIds.add(((JSONObject) formatArray.get(j)).getString("id"));
							typeCodes.add(((JSONObject) formatArray.get(j)).getString("code"));
						}
					}
					// Categories, and through them the first resource page, load only after the
					// types parse; on failure the open icon is hidden and nothing else is
					// requested.
					openImageView.setVisibility(View.VISIBLE);
					typeAdapter = new MyGridViewAdapter(typeNames,typeCodes);
					typeGridView.setAdapter(typeAdapter);
					// 加载科目列表
					loadCategories();
				} catch (Exception e) {
					e.printStackTrace();
					openImageView.setVisibility(View.GONE);
				}

			}
		});
	}
	

	
    /** 获取科目列表 */
	private void loadCategories() {
		// Fetches the "xywh" classification tree and fills the category and subject lists;
		// buildCategoryTabs runs only if the whole response parses, and any exception is swallowed
		// with no tabs built.
		MyApplication mApp = (MyApplication) getApplication();
		mApp.getNetInterFace().getBookChaptersList("xywh", token, "", new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String url) {
				System.out.println("312:"+url);
				try {
					JSONObject json = new JSONObject(url);
					JSONArray classifyArray = json.getJSONArray("classifys");
					for (int i = 0; i < classifyArray.length(); i++) {
						JSONObject obj = classifyArray.getJSONObject(i);
						// Only entries whose pid is "xywh" become tabs, but the nextSub children
						// of every entry are collected; buildCategoryTabs matches their pid
						// against categoryIds later.
						if ("xywh".equals(obj.getString("pid"))) {
							categoryNames.add(obj.getString("subName"));
							categoryIds.add(obj.getString("subId"));
						}
						JSONArray subArray = obj.getJSONArray("nextSub");
						// Entries with no children add nothing to the subject lists.
						if (subArray.length() == 0) {
							continue;
						} else {
							for (int j = 0; j < subArray.length(); j++) {
								JSONObject subObj = subArray.getJSONObject(j);
								subjectNames.add(subObj.getString("subName"));
								subjectIds.add(subObj.getString("subId"));
								parentIds.add(subObj.getString("pid"));
							}
						}
					}
					// 首次加载云文化类别按钮。
					buildCategoryTabs();
				} catch (Exception e) {
				}

			}

		});
	}
	
	
	/**
	 * Adds one tab view per category to categoryLayout and sets up the default selection. Each tab
	 * gets an equal share of the width left beside the open icon: a 1080px screen, a 120px icon
	 * and 4 categories give 240px per tab. getWidth returns 0 if the icon has not been laid out
	 * yet.
	 */
	private void buildCategoryTabs() {
		int openImageWidth = findViewById(R.id.schoolopen1).getWidth();
		int mainColor = AppUtils.getTopSectionColor(this);
		
		for (int i = 0; i < categoryNames.size(); i++) {
			View categoryItemView = this.getLayoutInflater().inflate(R.layout.books_category_item, null);
			final TextView nameTextView = (TextView) categoryItemView.findViewById(R.id.name);
			final TextView divider = (TextView) categoryItemView.findViewById(R.id.line);
			nameTextView.setWidth((screenWidth - openImageWidth) / categoryNames.size());
			divider.setWidth((screenWidth - openImageWidth) / categoryNames.size());
			final int index = i;
			// The default tab also selects its first subject, builds the subject grid and requests
			// page 1; a category with no subjects hides layout_change_class and sends no request.
			if (i == selectedCategoryIndex) {
				// 设置默认的类别
				selectedCategoryId = categoryIds.get(selectedCategoryIndex);
				nameTextView.setTextColor(mainColor);
				divider.setBackgroundColor(mainColor);
				// 加载当前类别下的科目列表。
				for (int j = 0; j < parentIds.size(); j++) {
					if (categoryIds.get(selectedCategoryIndex).equals(parentIds.get(j))) {
						filteredNames.add(subjectNames.get(j));
						filteredIds.add(subjectIds.get(j));
					}
				}
				System.out.println(filteredIds.toString());
				if (filteredIds.size() == 0) {
					findViewById(R.id.layout_change_class).setVisibility(View.GONE);
				}else{
					selectedSubId = filteredIds.get(0);
					subjectAdapter = new MyGridViewAdapter(filteredNames, filteredIds);
					subjectGridView.setAdapter(subjectAdapter);
					loadResources(1, selectedSubId, shouCangType);
				}
			} else {
				nameTextView.setTextColor(Color.parseColor("#999999"));
				divider.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			// The listener captures this tab's index and its two views, so it can highlight itself
			// after clearing the previous tab.
			categoryItemView.setOnClickListener(new View.OnClickListener() {
		    
				@Override
				public void onClick(View v) {
					
					try {
						// Clicking the already-selected tab does nothing; the filtered lists are
						// cleared only when another tab is chosen.
						if (!categoryIds.get(index).equals(categoryIds.get(selectedCategoryIndex))) {
							filteredNames.clear();
							filteredIds.clear();
							filteredParentIds.clear();
							// 取消之前选中类别的高亮
							View view = categoryLayout.getChildAt(selectedCategoryIndex);
							TextView previousNameView = (TextView) view.findViewById(R.id.name);
							TextView previousDivider = (TextView) view.findViewById(R.id.line);
							previousNameView.setTextColor(Color.parseColor("#999999"));
							previousDivider.setBackgroundColor(Color.parseColor("#ffffff"));

							selectedCategoryIndex = index;
							// 根据一级分类查找下一级分类列表。
							for (int i = 0; i < parentIds.size(); i++) {
								if (categoryIds.get(selectedCategoryIndex).equals(parentIds.get(i))) {
									filteredNames.add(subjectNames.get(i));
									filteredIds.add(subjectIds.get(i));
									filteredParentIds.add(parentIds.get(i));
								}
							}
							nameTextView.setTextColor(mainColor);
							divider.setBackgroundColor(mainColor);

							// With subjects present, the first one becomes selected and page 1
							// reloads on an emptied list; otherwise only the old grid is notified,
							// and it now shows nothing because it holds the lists just cleared,
							// while selectedSubId and the loaded rows stay as they were.
							if (filteredIds.size() >= 1)
							{
								selectedSubId = filteredIds.get(0);
								subjectAdapter = new MyGridViewAdapter(filteredNames, filteredIds);
								subjectGridView.setAdapter(subjectAdapter);
								resourceItems.clear();
								resourceAdapter.notifyDataSetChanged();
								currentPage = 1;
								loadResources(currentPage, selectedSubId, shouCangType);
							} else if (subjectAdapter != null) {
								subjectAdapter.notifyDataSetChanged();
							}
							// The footer is hidden until the new page's result decides whether to
							// show it again.
							loadMoreView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			nameTextView.setText(categoryNames.get(i));
			categoryLayout.addView(categoryItemView, categoryLayout.getChildCount());
		}
	}
	

	/**
	 * Row views cached as the tag of a recycled convertView, so findViewById runs only when a row
	 * is first inflated.
	 */
	public class ViewHolder 
	{
		public ImageView headPhoto;
		public TextView title;
		public TextView message;
		public TextView count1;
		public TextView count2;
		public TextView count3;
		
	}
	
	/**
	 * Renders resourceItems as list rows; the list shows one extra position for the footer, which
	 * this adapter does not count.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return resourceItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return resourceItems.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh holder is made on each call but replaced by the cached one when convertView
			// is reused.
			ViewHolder holder = new ViewHolder();
			 ResourceItem resourceItem = resourceItems.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.resource_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.message = (TextView) convertView
						.findViewById(R.id.content);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.count1 = (TextView) convertView
						.findViewById(R.id.support_count);
				holder.count2 = (TextView) convertView
						.findViewById(R.id.share_count);
				holder.count3 = (TextView) convertView
						.findViewById(R.id.favority_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(resourceItem.getTitle());
			// Builds "type：<name>   desc：<text>" from string resources, using the no_info string
			// when the description is empty.
			holder.message
					.setText(DateUtil.getString(Cultures.this,
							R.string.type)
							+ "："
							+ resourceItem.getTypeName()
							+ "   "
							+ DateUtil.getString(Cultures.this,
									R.string.desc)
							+ "："
							+ (resourceItem.getResDesc().length() > 0 ? resourceItem
									.getResDesc()
									: DateUtil.getString(Cultures.this,
											R.string.no_info)));
			// The "_160x120" suffix is added to the stored image URL, so a URL ending in a.jpg is
			// requested as a.jpg_160x120.
			ImageLoader.getInstance().displayImage(resourceItem.getImageUrl() + "_160x120", holder.headPhoto, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// On failure, and on a null bitmap below, the bundled resource
							// drawable is shown with 8 passed to toRoundCorner; a loaded image
							// gets 4.
							Bitmap headPhoto = BitmapFactory.decodeResource(Cultures.this.getResources(), R.drawable.resource);
							((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(headPhoto, 8, 1));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							Bitmap headPhoto = loadedImage;
							if (headPhoto != null) {
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(headPhoto, 4, 1));
							} else {
								headPhoto = BitmapFactory.decodeResource(Cultures.this.getResources(), R.drawable.resource);
								((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(headPhoto, 8, 1));
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			holder.count1.setText(resourceItem.getFavorityCount() + "");
			holder.count2.setText(resourceItem.getShareCount() + "");
			holder.count3.setText(resourceItem.getSupportCount() + "");

			return convertView;
		}
		
	}
	

	
	/**
	 * Shared by the subject and format grids. Which grid it serves is decided by reference, not by
	 * content: the subject grid's identifiers list is the filteredIds object itself.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		List<String> itemTitles = new ArrayList<>();
        List<String> identifiers = new ArrayList<>();


		public MyGridViewAdapter(List<String> itemTitles,List<String> identifiers) {
			this.itemTitles = itemTitles;
            this.identifiers = identifiers;
		}

		@Override
		public int getCount() {
			// The count comes from identifiers, so itemTitles must have at least as many entries.
			return identifiers.size();
		}

		@Override
		public Object getItem(int position) {
			return identifiers.get(position);  
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, so the highlight below, which is only ever
			// applied and never removed, cannot carry over to another position.
			View grid = getLayoutInflater().inflate(R.layout.resource_gridview_item, null);
			TextView textview = (TextView) grid.findViewById(R.id.title);
			
			textview.setText(itemTitles.get(position));
			// 科目列表按选中科目高亮，类型列表按选中格式高亮
			if(identifiers==filteredIds){
				if (identifiers.get(position).equals(selectedSubId)) {
					textview.setBackgroundResource(R.drawable.andr_sort_btn2n);
					textview.setTextColor(Color.WHITE);
				}
			} else {
				if (identifiers.get(position).equals(rmsFormat)) {
					textview.setBackgroundResource(R.drawable.andr_sort_btn2n);
					textview.setTextColor(Color.WHITE);
				}
			}
			
			
			return grid;
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_books);
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy; ResEvent deliveries arrive
		// through onEventMainThread.
		EventBus.getDefault().register(this);
		footerOffset = PreferencesUtils.dip2px(this, 50.0f);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
		userName = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout1);
		findViewById(R.id.back1).setOnClickListener(this);
		resourceAdapter = new MyAdapter();
		resourceListView = (ListView) findViewById(R.id.list1);
		openImageView = (ImageView) findViewById(R.id.schoolopen1);
		openImageView.setOnClickListener(this);
		layoutInflater = getLayoutInflater();
		// The footer starts collapsed and is added before setAdapter, which older ListView
		// versions require.
		loadMoreView = layoutInflater.inflate(R.layout.loadmore_resource, null);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0, -footerOffset, 0, 0);
		resourceListView.addFooterView(loadMoreView);
		loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page number only increases here; the type, subject and category handlers
				// reset currentPage to 1 when they reload page 1.
				currentPage = currentPage + 1;
				loadResources(currentPage, selectedSubId, shouCangType);
			}
		});
		// Measures a books_item row with unspecified size limits to get its natural height for
		// itemHeight.
		View view = layoutInflater.inflate(R.layout.books_item, null);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		itemHeight = view.getMeasuredHeight();
		resourceListView.setAdapter(resourceAdapter);
		resourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position is used directly as a resourceItems index; with only a footer and
				// no header, tapping the footer passes position == size, which is ignored.
				if (position >= resourceItems.size()) {
					return;
				}
				ResourceItem resourceItem = resourceItems.get(position);
				if (resourceItem != null)
				{
					String url = resourceItem.getUrl();
					// 跳转到内部浏览器
					Intent intent = new Intent(Cultures.this,
							WebviewActivity.class);
					intent.putExtra("title",DateUtil.getString(Cultures.this, R.string.res_preview));					
					intent.putExtra("url", url);
					intent.putExtra("pic", resourceItem.getImageUrl());
					intent.putExtra("resid", resourceItem.getResIdl());
					intent.putExtra("restitle", resourceItem.getTitle());
					intent.putExtra("shouCangType","2");
					intent.putExtra("subId",resourceItem.getSubId());
					intent.putExtra("dataJson", resourceItem.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			}

		});
		subjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is not cleared here; the page-1 result replaces it, and notifying the
				// grid redraws the highlight for the new selectedSubId.
				selectedSubId = filteredIds.get(position);
				subjectAdapter.notifyDataSetChanged();
				currentPage = 1;
				loadResources(currentPage, selectedSubId, shouCangType);
			}
		});
		typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions match typeCodes indices, so choosing "全部" sets rmsFormat to ""
				// and requests every format.
				rmsFormat = typeCodes.get(position);
				typeAdapter.notifyDataSetChanged();
				currentPage = 1;
				loadResources(currentPage, selectedSubId, shouCangType);
			}
		});
		// Starts the chained type, category and resource loading described above.
		loadTypes();												
		// Sets up the global image loader: a 2MB LRU memory cache, a disk cache of 50MB or 100
		// files with MD5 file names, 3 threads, and LIFO order so the most recently requested
		// images, those for rows now on screen, load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2*1024* 1024)  
		.discCacheSize(50 * 1024 * 1024)  
		.denyCacheImageMultipleSizesInMemory()  
		.discCacheFileNameGenerator(new Md5FileNameGenerator())  
		.tasksProcessingOrder(QueueProcessingType.LIFO)  
		.discCacheFileCount(100) //缓存的文件数量   
		.threadPoolSize(3)
		.writeDebugLogs()  
		.build();  
		//全局初始化此配置 
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each ResEvent; the list is redrawn only when
	 * ResUtils reports that a loaded item's count changed.
	 */
	public void onEventMainThread(ResEvent event) {
		if (ResUtils.modifyResNum(resourceItems, event)) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Filled in parallel with subjectNames and subjectIds; like the other field initialisers it
	 * runs at construction, before any network callback reads it.
	 */
	private List<String> parentIds = new ArrayList<>();
	
	/**
	 * Sets the list's height to the sum of its rows. Example: 3 books of 100px each, nodataInd 0
	 * with a 40px button and 2px dividers give 300 + 40 + 2 * (3 - 1) = 344px.
	 */
	public void setListViewHeightBasedOnChildren(int nodataInd) {
		if (resourceAdapter != null) {
			listHeight = 0;
			listHeight += listBooks.size() * itemHeight;
			
			// The load-more button's height is counted only when nodataInd is 0; the footer is
			// measured first so the button has a measured height.
			if (nodataInd == 0)
			{
				loadMoreView.measure(0, 0);
				listHeight += loadMoreButton.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = resourceListView.getLayoutParams();
			params.height = listHeight + (resourceListView.getDividerHeight() * (listBooks.size() - 1));
			resourceListView.setLayoutParams(params);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back1:
			finish();
			break;
			
		// Switches to teaching resources: it swaps the filter panels, clears the rows at once and
		// reloads page 1 for the current subject with type "2".
		case R.id.btn_teach_res:
			leftSelectLayout.setVisibility(View.GONE);
			rightSelectLayout.setVisibility(View.VISIBLE);
			resourceItems.clear();
			resourceAdapter.notifyDataSetChanged();
			shouCangType = "2";
			currentPage = 1;
			loadResources(currentPage, selectedSubId, shouCangType);
			break;

		// Switches back to lesson resources with type "9"; the same clear and page-1 reload as the
		// teaching case apply.
		case R.id.btn_lesson_res:
			
			rightSelectLayout.setVisibility(View.GONE);
			leftSelectLayout.setVisibility(View.VISIBLE);
			shouCangType = "9";
			resourceItems.clear();
			resourceAdapter.notifyDataSetChanged();
			currentPage = 1;
			loadResources(currentPage, selectedSubId, shouCangType);
			break;
		// The open icon and the close icon toggle between the resource list and the change layout,
		// keeping exactly one of the two visible.
		case R.id.schoolopen1:
			booksListLayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.schoolclose1:
			changeLayout.setVisibility(View.GONE);
			booksListLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.button_update:
			// Writes only when selectedCategoryIndex is already a valid index of checkedStates, so
			// an empty list is left untouched.
			if (checkedStates.size() > selectedCategoryIndex) 
			{
				checkedStates.set(selectedCategoryIndex, 1);
			}
			break;
		default:
			break;
		}
	}
	
	public class BooksCategory {
		String label = "";
		String subLabel = "";
		String note = "";

		public BooksCategory() {
			label = "";
			subLabel = "";
			note = "";
		}
	}
	
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isScrolling = false;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				arg0 = loadedBooks.size() - 1;
			} else if (arg0 == loadedBooks.size() + 1) {
				arg0 = 0;
			} else {
				arg0 -= 1;
			}
		}
	}

	private List<String> labelP = new ArrayList<String>();
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage (Message msg) 
		{
			switch(msg.what)
			{
				case 1:
					break;
					default:break;
			}
		}
	};
	
	private Runnable listCheckTask = new Runnable() {
		@Override
		public void run() {
			if (loadedBooks.size() > 0) {
			}
		}
	};
	
	
}
