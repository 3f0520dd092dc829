/*
 * Shows a paged list of teaching resources for one subject, filtered by school section, book and
 * chapter, resource type and file format. onCreate wires the views and calls loadDictionary, whose
 * reply fills the section, type and format lists, builds the section tabs and filter grids, then
 * calls loadBooks; that reply picks the first matching book and calls loadResources, which fills
 * resourceItems ten at a time for MyAdapter. The filter fields (bookCode, chapterId, rmsTypeCode,
 * rmsFormat, shouCangType, page) are shared by all of these calls. onPause saves the selection to
 * the "Math" preferences, onCreate and loadBooks read it back, and LessonChangeActivity returns a
 * new book and chapter through onActivityResult.
 */
package com.mx.garrano.books;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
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

/**
 * One onClick handles the back, panel, open and close views, the eight type and eight format
 * buttons, and the update button, telling them apart by view id.
 */
public class MathActivity extends BaseActivity implements OnClickListener {
	private MyGridView classGridView;
	private MyGridView typeGridView;
	/**
	 * Index 0 of each array is the "all" button. Indexes 1 to 7 map to the same index in
	 * classCodes or typeCodes, so those lists need at least eight entries (the leading empty code
	 * plus seven) before buttons 1 to 7 are tapped. With fewer, get throws
	 * IndexOutOfBoundsException.
	 */
	private Button[] classButtons=new Button[8];
	private Button[] typeButtons=new Button[8];
	private ListView listView;
	private MyAdapter resourceAdapter;
	private LayoutInflater inflater;
	private View loadMoreView;
	private Button loadMoreButton;
	private Button lessonResButton;
	private Button teachResButton;
	private LinearLayout leftSelectLayout;
	private LinearLayout rightSelectLayout;
	private String subject;
	private ImageView openImage;
	private SharedPreferences preferences;
	private Editor preferencesEditor;
	private RelativeLayout booksListLayout;
	private RelativeLayout changeLayout;
	private ImageView closeImage;
	private LinearLayout categoryLayout;
	private Button changeLessonButton;
	private TextView lessonText;
	private TextView selectBookText;
	/**
	 * An empty rmsTypeCode or rmsFormat matches the empty code put first in each grid, so it sends
	 * no filter. onClick sets shouCangType to "9" for lesson resources and to "2" for teaching
	 * resources.
	 */
	private String bookName="",bookCode="",chapter="",chapterId="",rmsTypeCode="",rmsFormat="",shouCangType="9";
	/**
	 * These two lists hold the codes and names of the books for the current section at matching
	 * indexes. Each loadBooks reply rebuilds them, and they are passed as they are to
	 * LessonChangeActivity.
	 */
	private ArrayList<String> booksCodeList=new ArrayList<String>();
	private ArrayList<String> booksNameList=new ArrayList<String>();
	/**
	 * The three category lists run parallel and are indexed by selectedCategory. The class and
	 * type lists get a leading entry in Names and Codes but not in Ids, so classIds[j] belongs to
	 * classNames[j+1].
	 */
	private List<String> categoryNames = new ArrayList<String>();
	private List<String> categoryIds = new ArrayList<String>();
	private List<String> categoryCodes = new ArrayList<String>();
	private List<String> classNames = new ArrayList<String>();
	private List<String> classIds = new ArrayList<String>();
	private List<String> classCodes = new ArrayList<String>();
	private List<String> typeNames = new ArrayList<String>();
	private List<String> typeIds = new ArrayList<String>();
	private List<String> typeCodes = new ArrayList<String>();
	
	private List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
	private List<BooksData> booksDataList = new ArrayList<BooksData>();
	/**
	 * loadBooks appends every accepted book here, and this class never clears the list, so it is
	 * shared by all instances and grows with each load.
	 */
	public static List<BooksData> allBooksList = new ArrayList<BooksData>();
	private List<BooksData> booksDataListAll = new ArrayList<BooksData>();
	private List<BooksCategory> booksCategoryList = new ArrayList<BooksCategory>();
	private List<BooksCategory> booksCategoryListAll = new ArrayList<BooksCategory>();
	private List<BooksData> booksDataListFiltered = new ArrayList<BooksData>();
	private List<BooksData> booksDataListSelected = new ArrayList<BooksData>();
	private MyGridViewAdapter classGridAdapter;
	private MyGridViewAdapter typeGridAdapter;
	/**
	 * Holds the last page number requested, starting at 1. Every filter change sets it back to 1,
	 * and the load-more button increments it before requesting.
	 */
	private int page=1;
	private int listHeight=0;
	private int itemHeight=0;
	/**
	 * Indexes the category lists and also the tab children of categoryLayout. It is restored from
	 * preferences in onCreate, so the saved tab is highlighted and used to filter books.
	 */
	private int selectedCategory=0;
	private String username = "";
	private String token = "";
	private String userCode = "";
	private String orgId = "";
	/**
	 * The update button writes to this list only when it already has an entry at selectedCategory.
	 */
	private List<Integer> updateFlags = new ArrayList<Integer>();
	private List<Integer> readFlags = new ArrayList<Integer>();
	private int screenWidth=0;
	
	/**
	 * onCreate replaces 100 with 50dp in pixels. The value is used as a negative top padding that
	 * collapses the hidden load-more footer.
	 */
	private int footerPadding = 100;
	public DisplayImageOptions options;

	/**
	 * Must run after setContentView, because every lookup here reads the inflated activity_books
	 * layout. screenWidth is stored here for buildCategoryTabs.
	 */
	private void initViews(){
		leftSelectLayout=(LinearLayout)findViewById(R.id.left_select);
		rightSelectLayout=(LinearLayout)findViewById(R.id.right_select);
		booksListLayout=(RelativeLayout)findViewById(R.id.layout_books_list);
		changeLayout=(RelativeLayout)findViewById(R.id.layout_change);
		closeImage = (ImageView) changeLayout.findViewById(R.id.schoolclose1);
		closeImage.setOnClickListener(this);
		screenWidth=DeviceUtils.getScreenWidth(this);
		lessonResButton=(Button)findViewById(R.id.btn_lesson_res);
		teachResButton=(Button)findViewById(R.id.btn_teach_res);
		changeLessonButton=(Button)findViewById(R.id.btn_change_lesson);
		changeLessonButton.setOnClickListener(this);
		classGridView=(MyGridView)findViewById(R.id.gridview1);
		typeGridView=(MyGridView)findViewById(R.id.gridview2);
		classButtons[0]=(Button)findViewById(R.id.class_all);
		classButtons[1]=(Button)findViewById(R.id.class_num1);
		classButtons[2]=(Button)findViewById(R.id.class_num2);
		classButtons[3]=(Button)findViewById(R.id.class_num3);
		classButtons[4]=(Button)findViewById(R.id.class_num4);
		classButtons[5]=(Button)findViewById(R.id.class_num5);
		classButtons[6]=(Button)findViewById(R.id.class_num6);
		classButtons[7]=(Button)findViewById(R.id.class_num7);
		typeButtons[0]=(Button)findViewById(R.id.type_all);
		typeButtons[1]=(Button)findViewById(R.id.type_num1);
		typeButtons[2]=(Button)findViewById(R.id.type_num2);
		typeButtons[3]=(Button)findViewById(R.id.type_num3);
		typeButtons[4]=(Button)findViewById(R.id.type_num4);
		typeButtons[5]=(Button)findViewById(R.id.type_num5);
		typeButtons[6]=(Button)findViewById(R.id.type_num6);
		typeButtons[7]=(Button)findViewById(R.id.type_num7);
		lessonText=(TextView)findViewById(R.id.tv_lesson);
		selectBookText=(TextView)findViewById(R.id.tv_select_book);
		for(Button b:classButtons){
			b.setOnClickListener(this);
		}
		for(Button b:typeButtons){
			b.setOnClickListener(this);
		}
		lessonResButton.setOnClickListener(this);
		teachResButton.setOnClickListener(this);
	}

	/**
	 * Resets all eight type buttons to the unselected drawable, then marks the one at index (0 to
	 * 7), so exactly one shows as selected.
	 */
	private void highlightClass(int index){
		for(Button btn:classButtons){
			btn.setBackgroundResource(R.drawable.andr_sort_btn1n);
		}
		classButtons[index].setBackgroundResource(R.drawable.andr_sort_btn2n);
	}
	
	/**
	 * flag is sent as the "type" parameter. pageNo is not sent and is only passed on to
	 * loadResources. The local userCode hides the field of the same name. A book is kept only when
	 * APPDifferenceUtils.isAdd accepts it for the current section code, so categoryCodes must
	 * already hold selectedCategory.
	 */
	private void loadBooks(final int flag,final int pageNo) {
		String url=Constants.BUSINESS_URL+"get_userbooks.action";
		List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		String userCode=PreferencesUtils.getSharePreStr(MathActivity.this, "USER_CODE");
		try {
			list.add(new BasicNameValuePair("jid", userCode));
			list.add(new BasicNameValuePair("type", flag+""));
			list.add(new BasicNameValuePair("token", token));
			list.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			list.add(new BasicNameValuePair("subject",subject));
		} catch (Exception e) {
			
		}
		((MyApplication) getApplication()).getNetInterFace().getBooksListForData(url, list, new HttpGetInterFace() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// A reply without "list" throws here, before the clears, so the previous books
					// stay. Any throw inside the loop leaves only the books parsed so far, and the
					// restore step below still runs.
					JSONArray arr = obj.getJSONArray("list");
					booksCodeList.clear();
					booksNameList.clear();
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						// If the saved selectedCategory is past the end of categoryCodes, get
						// throws and the catch leaves the book lists empty.
						if(APPDifferenceUtils.isAdd(MathActivity.this,object,categoryCodes.get(selectedCategory))){
							BooksData booksData = new BooksData();
							booksData.setBookUrl(object.getString("headphoto"));
							booksData.setType(object.getString("section"));
							booksData.setId(object.getString("code"));
							booksData.setTitle(object.getString("name"));
							booksCodeList.add(object.getString("code"));
							booksNameList.add(object.getString("name"));
							allBooksList.add(booksData);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The fields start as non-null strings. They can be null only after
				// onActivityResult copies missing extras. Only when all three are null is
				// chapterId reset and nothing loaded.
				if(bookCode==null&&chapterId==null&&shouCangType==null){
					chapterId="";
				}else{
					// Restores the saved collection type, book and chapter from the "Math"
					// preferences that onPause writes; with none saved the type stays as it is.
					// These keys are then removed below, so they are applied only once.
					MathActivity.this.preferences=getSharedPreferences("Math", MODE_PRIVATE);
					shouCangType=MathActivity.this.preferences.getString("shouCangType", shouCangType);
					bookCode=MathActivity.this.preferences.getString("bookCode", "");
					chapterId=MathActivity.this.preferences.getString("chapterId", "");
					// When at least one book matches, the first book becomes current, and page 1
					// of its resources is requested with the restored chapter when it is that
					// book's.
					if(!booksCodeList.isEmpty()){
						// Example: saved bookCode "B2" and first book "B1" give chapterId "", so
						// the resources for all of B1 are requested. A saved "B1" keeps its
						// chapter.
						if(!booksCodeList.get(0).equals(bookCode)){
							chapterId="";
						}
						bookName=booksNameList.get(0);
						bookCode=booksCodeList.get(0);
						resourceItems.clear();
						chapter="";
						resourceAdapter.notifyDataSetChanged();
						// In every call shown, pageNo is 1, so this replaces the list rather than
						// appending to it.
						loadResources(pageNo, bookCode, chapterId,shouCangType);
						lessonText.setText(booksNameList.get(0));
						selectBookText.setText(booksNameList.get(0));
					}else{
						resourceItems.clear();
						selectBookText.setText(R.string.no_books);
						lessonText.setText("暂无该学段图书");
						resourceAdapter.notifyDataSetChanged();
					}
					// All four keys are removed even when none was saved. A later category switch,
					// which calls loadBooks again, therefore starts from the first book with no
					// chapter.
					Editor editor=MathActivity.this.preferences.edit();
					editor.remove("bookCode");
					editor.remove("chapterId");
					editor.remove("selectCategoryposition");
					editor.remove("shouCangType");
					editor.commit();
					
				}
			}
		});
	}
	
	/**
	 * Does nothing at all when classifyId is empty, that is when no book is selected, so the
	 * progress bar keeps whatever state it had. The filter fields rmsTypeCode and rmsFormat are
	 * read directly. The others come in as arguments. Pages are 1-based and hold 10 items.
	 */
	private void loadResources(final int pageNo,String classifyId,String subId,String shouCangType) {
		if(!"".equals(classifyId)){
		JSONObject json = new JSONObject();
		try {
			json.put("serviceCode", "resObtain_public");
			json.put("classifyId", classifyId);
			json.put("subId", subId);
			json.put("shouCangType", shouCangType);
			json.put("rmsTypeCode", rmsTypeCode);
			json.put("rmsFormat", rmsFormat);
			json.put("page", pageNo);
			json.put("pageCount", 10);
			json.put("basetoken", Tools.getBasetoken());
			json.put("token", PreferencesUtils.getSharePreStr(MathActivity.this, "TOKEN"));
			json.put("userCode", PreferencesUtils.getSharePreStr(MathActivity.this, "USER_CODE"));
			// The user name is URL-encoded twice with UTF-8. For example, "a b" becomes "a+b" and
			// then "a%2Bb".
			json.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(MathActivity.this, "USERNAME"), "UTF-8"), "UTF-8"));
			json.put("schoolId", PreferencesUtils.getSharePreStr(MathActivity.this, "ORGID"));
		} catch (Exception e) {
			
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair("data", json.toString()));
		list.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(MathActivity.this, "TOKEN")));
		list.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		String url=Constants.RES_HOST+"/iphoneInterface/iphoneServlet.do";
		((MyApplication) getApplication()).getNetInterFace().getResListForData(url, list, new HttpGetInterFace() {
			@Override
			public void onStart() {
			}
			@Override
			public void onResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					PreferencesUtils.isNull(obj, "result");
					// Page 1 clears the list only when the reply arrives, so the old items stay on
					// screen until then. Later pages append.
					if (pageNo == 1) {
						resourceItems.clear();
						resourceAdapter.notifyDataSetChanged();
					}
					JSONArray arr = obj.getJSONArray("resources");
					// An empty page hides the footer if it was showing, so the load-more button
					// disappears once the data runs out.
					if(arr.length()==0&&loadMoreView.getVisibility()==View.VISIBLE){
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -footerPadding, 0, 0);
					}
					for (int i = 0; i < arr.length(); i++) {
						ResourceItem item=new ResourceItem();
						JSONObject object=arr.getJSONObject(i);
						String resName=PreferencesUtils.isNull(object, "resName");
						String resDesc=PreferencesUtils.isNull(object, "resDesc");
						String resUrl=PreferencesUtils.isNull(object, "resUrl");
						String resCompleteImg=PreferencesUtils.isNull(object, "resCompleteImg");
						String resCollection=PreferencesUtils.isNull(object, "resCollection");
						String resRelay=PreferencesUtils.isNull(object, "resRelay");
						String resPraise=PreferencesUtils.isNull(object, "resPraise");
						String typeName=PreferencesUtils.isNull(object, "typeName");
						String mClassifyId=PreferencesUtils.isNull(object, "classifyId");
						String mSubId=PreferencesUtils.isNull(object, "subId");
						String resId=PreferencesUtils.isNull(object, "resId");
						item.setTitle(resName);
						item.setResDesc(resDesc);
						// resUrl is treated as a path on RES_HOST, and the full address is what
						// the item click opens.
						item.setUrl(Constants.RES_HOST+resUrl);
						item.setImageUrl(resCompleteImg);
						// Integer.valueOf throws on a missing or non-numeric count. The catch
						// below then hides the progress bar and tells the list, so items parsed
						// before the failure stay in the list and show.
						item.setFavority(Integer.valueOf(resCollection));
						item.setShareCount(Integer.valueOf(resRelay));
						item.setSupportCount(Integer.valueOf(resPraise));
						item.setTypeName(typeName);
						item.setClassifyId(mClassifyId);
						item.setSubId(mSubId);
						item.setResId(resId);
						// The raw resource JSON is turned into the share payload that the item
						// click passes to WebviewActivity as "dataJson".
						item.setDataJson(ShareOperator.resource2ShareJson(object.toString()));
						resourceItems.add(item);
					}
					if(resourceItems.size()==0){
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -footerPadding, 0, 0);
					}
					// The footer shows only when every requested page came back full. For example,
					// on page 2, 20 items show it and 17 items hide it.
					if(resourceItems.size()==pageNo*10){
						loadMoreView.setVisibility(View.VISIBLE);
						loadMoreView.setPadding(0, 0, 0, 0);
					}else{
						loadMoreView.setVisibility(View.GONE);
						loadMoreView.setPadding(0, -footerPadding, 0, 0);
					}
					// A reply that gets this far hides the progress bar that loadDictionary's
					// onStart showed, and shows the open-book icon.
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					openImage.setVisibility(View.VISIBLE);
					resourceAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					resourceAdapter.notifyDataSetChanged();
				}
			}
		});
		}
	}
	
	/**
	 * onStart shows the progress bar, which loadResources hides later. The lists are appended, not
	 * cleared, so each entry appears once only because onCreate calls this once.
	 */
	private void loadDictionary() {
		// Load the section, resource type and format dictionaries
		((MyApplication) getApplication()).getNetInterFace().getBooksClass("wordbook", token,"section,ZYLX,formatType", new HttpGetInterFace() {
			@Override
			public void onStart() {
				findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray arr = obj.getJSONArray("Dictionary");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = (JSONObject) arr.get(i);
						// The dictionary codes route each block: "section" fills the tab lists,
						// "ZYLX" the type grid and "formatType" the format grid. Blocks with other
						// codes are ignored.
						if ("section".equals(object.get("code"))) {
							JSONArray arr1 = object.getJSONArray("listDetail");
							for (int j = 0; j < arr1.length(); j++) {
								categoryNames.add(((JSONObject) arr1.get(j)).getString("name"));
								categoryIds.add(((JSONObject) arr1.get(j)).getString("id"));
								categoryCodes.add(((JSONObject) arr1.get(j)).getString("code"));
							}
						}
						if ("ZYLX".equals(object.get("code"))) {
							JSONArray arr1 = object.getJSONArray("listDetail");
							// The leading label with an empty code gives the grid an entry that
							// clears the filter.
							classNames.add("全部");
							classCodes.add("");
							for (int j = 0; j < arr1.length(); j++) {
								classNames.add(((JSONObject) arr1.get(j)).getString("name"));
								classIds.add(((JSONObject) arr1.get(j)).getString("id"));
								classCodes.add(((JSONObject) arr1.get(j)).getString("code"));
							}
						}
						if ("formatType".equals(object.get("code"))) {
							JSONArray arr1 = object.getJSONArray("listDetail");
							typeNames.add("全部");
							typeCodes.add("");
							for (int j = 0; j < arr1.length(); j++) {
								typeNames.add(((JSONObject) arr1.get(j)).getString("name"));
								typeIds.add(((JSONObject) arr1.get(j)).getString("id"));
								typeCodes.add(((JSONObject) arr1.get(j)).getString("code"));
							}
						}
					}
					openImage.setVisibility(View.VISIBLE);
					// The tabs and grids are built first. Then loadBooks starts, because its reply
					// reads categoryCodes at selectedCategory.
					buildCategoryTabs();
					classGridAdapter=new MyGridViewAdapter(classNames, classCodes);
					classGridView.setAdapter(classGridAdapter);
					typeGridAdapter=new MyGridViewAdapter(typeNames,typeCodes);
					typeGridView.setAdapter(typeGridAdapter);
					classGridView.setFocusable(false);
					typeGridView.setFocusable(false);
					loadBooks(0,1);
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure the open icon is hidden and no books are requested, so
					// the progress bar stays visible.
					openImage.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Resets all eight format buttons to the unselected drawable, then marks the one at index.
	 */
	private void highlightType(int index){
		for(Button btn:typeButtons){
			btn.setBackgroundResource(R.drawable.andr_sort_btn1n);
		}
		typeButtons[index].setBackgroundResource(R.drawable.andr_sort_btn2n);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and setContentView comes before
		// super.onCreate and initViews so that findViewById finds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_books);
		super.onCreate(savedInstanceState);
		// This registration is paired with the unregister in onDestroy, so onEventMainThread gets
		// ResEvent posts while the activity exists.
		EventBus.getDefault().register(this);
		initViews();
		try {
			// The "subject" extra is itself a JSON string whose "subject" field is sent with every
			// book request. If parsing fails, the field keeps its previous value.
			String subjects=getIntent().getStringExtra("subject");
			JSONObject json=new JSONObject(subjects);
			subject=Utils.isNull(json, "subject");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		preferences = getSharedPreferences("Math",MODE_PRIVATE);
		// Read before loadDictionary starts, so buildCategoryTabs and the first loadBooks use the
		// saved tab. The default is the first tab.
		selectedCategory = preferences.getInt("selectCategoryposition", 0);
		username = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout1);
		findViewById(R.id.back1).setOnClickListener(this);
		resourceAdapter = new MyAdapter();
		listView = (ListView) findViewById(R.id.list1);
		openImage = (ImageView) findViewById(R.id.schoolopen1);
		openImage.setOnClickListener(this);

		inflater = getLayoutInflater();
		footerPadding = PreferencesUtils.dip2px(this, 50);
		loadMoreView = inflater.inflate(R.layout.loadmore_resource, null);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setPadding(0,-footerPadding, 0, 0);
		// The footer is added before setAdapter and starts hidden and collapsed. loadResources
		// shows it only after a full page.
		listView.addFooterView(loadMoreView);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pre-increment asks for the next page. After page 1, this requests page 2
				// with the current book, chapter and type.
				loadResources(++page,bookCode,chapterId,shouCangType);
			}
		});
		View listItem =inflater.inflate(R.layout.books_item, null);
		// Measuring with zero, unspecified specs gives the item's natural height, which
		// setListViewHeightBasedOnChildren uses as the height of one row.
		listItem.measure(0, 0);
		itemHeight = listItem.getMeasuredHeight();

		listView.setAdapter(resourceAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// position is used directly as an index into resourceItems. A footer click
				// passes a position one past the end of the list, which is ignored.
				if (position >= resourceItems.size()) {
					return;
				}
				ResourceItem item = resourceItems.get(position);
				if (item != null) {
					String goUrl = item.getUrl();
					Intent intent = new Intent(MathActivity.this, WebviewActivity.class);
					intent.putExtra("title", DateUtil.getString(MathActivity.this, R.string.res_preview));
					intent.putExtra("url", goUrl);
					intent.putExtra("from", 1);
					intent.putExtra("pic", item.getImageUrl());
					intent.putExtra("resid", item.getResIdl());
					intent.putExtra("restitle", item.getTitle());
					// The preview always receives "2" here, whatever shouCangType is current.
					intent.putExtra("shouCangType", "2");
					intent.putExtra("subId", item.getSubId());
					intent.putExtra("dataJson", item.getDataJson());
					intent.putExtra("canComplaint", true);
					startActivity(intent);
				}
			}
		});
		classGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// The tapped cell is styled at once. notifyDataSetChanged then redraws every cell
				// from rmsTypeCode, so only the matching code stays highlighted.
				v.findViewById(R.id.title).setBackgroundResource(R.drawable.andr_sort_btn2n);
				((TextView)v.findViewById(R.id.title)).setTextColor(-1);
				// position indexes classCodes directly. Position 0 is the empty code, which
				// removes the type filter.
				rmsTypeCode=classCodes.get(position);
				classGridAdapter.notifyDataSetChanged();
				page=1;
				loadResources(1,bookCode,chapterId,shouCangType);
			
			}
		});
		
		typeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// As with the type grid, position 0 gives the empty code and clears the format
				// filter.
				rmsFormat=typeCodes.get(position);
				typeGridAdapter.notifyDataSetChanged();
				page=1;
				loadResources(1,bookCode,chapterId,shouCangType);
			}
		});

		loadDictionary();
		// The value is 2*1024*1024 = 2,097,152, the same size as memoryCacheSize below. The disc
		// cache is limited to 50*1024*1024 bytes and 100 files, and loads use 3 threads in
		// last-in-first-out order.
		int maxLruMemoryKb =2*1024*1024;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(maxLruMemoryKb))
        .memoryCacheSize(2* 1024*1024)
        .discCacheSize(50 * 1024* 1024)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .discCacheFileCount(100)
        .threadPoolSize(3)
        .writeDebugLogs()
        .build();
        // The shared ImageLoader must be initialised before MyAdapter.getView calls displayImage.
        ImageLoader.getInstance().init(config);
	}

	/**
	 * Appends one tab view per category to categoryLayout, so child index i is category i. Each
	 * tab's width is the screen width minus the open icon's width, split evenly. For example, 1080
	 * wide, a 120 icon and 4 categories give 240 each. getWidth is 0 before the icon is laid out.
	 */
	private void buildCategoryTabs() {
		int categoryWidth=findViewById(R.id.schoolopen1).getWidth();
		final int color=AppUtils.getTopSectionColor(this);
		for (int i = 0; i < categoryNames.size(); i++) {
			View categoryView = getLayoutInflater().inflate(R.layout.books_category_item, null);
			final TextView tv = (TextView) categoryView.findViewById(R.id.name);
			final TextView line=(TextView)categoryView.findViewById(R.id.line);
			tv.setWidth((screenWidth-categoryWidth)/categoryNames.size());
			line.setWidth((screenWidth-categoryWidth)/categoryNames.size());
			if (i == selectedCategory) {
				tv.setTextColor(color);
				line.setBackgroundColor(color);
			}else{
				tv.setTextColor(Color.parseColor("#999999"));
				line.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int index = i;
			categoryView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap with the "MathActivity" preference empty stores "Math" and,
					// one second later, opens LessonChangeActivity. Because the preference
					// persists, this happens once, and the tab switch below still runs at once.
					if("".equals(PreferencesUtils.getSharePreStr(MathActivity.this,"MathActivity"))){
					PreferencesUtils.putSharePre(MathActivity.
							this, "MathActivity", "Math");
					Handler h=new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent=new Intent(MathActivity.this,LessonChangeActivity.class);
							intent.putStringArrayListExtra("booksNameList", booksNameList);
							intent.putStringArrayListExtra("booksCodeList", booksCodeList);
							intent.putExtra("name", bookName);
							intent.putExtra("bookCode", bookCode);
							intent.putExtra("chapter", chapter);
							intent.putExtra("chapterId", chapterId);
							startActivityForResult(intent,100);
							
						}
					},1000);
					}

					try {
						// Comparing ids means that tapping the current tab does nothing. A
						// different tab restyles the old and new tabs and reloads the books for
						// that section.
						if (!categoryIds.get(index).equals(categoryIds.get(selectedCategory)) ) {
							View oTv = categoryLayout.getChildAt(selectedCategory);
							TextView oldTv=(TextView)oTv.findViewById(R.id.name);
							TextView oldLine=(TextView)oTv.findViewById(R.id.line);
							oldTv.setTextColor(Color.parseColor("#999999"));
							oldLine.setBackgroundColor(Color.parseColor("#ffffff"));
							selectedCategory = index;
							tv.setTextColor(color);
							line.setBackgroundColor(color);
							page = 1;
							resourceItems.clear();
							resourceAdapter.notifyDataSetChanged();
							// Clearing the chapter here means the loadBooks reply requests
							// resources for the new section's first book as a whole.
							chapterId="";
							chapter="";
							loadMoreView.setVisibility(View.GONE);
							loadBooks(0,1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tv.setText(categoryNames.get(i));
			categoryLayout.addView(categoryView, categoryLayout.getChildCount());
		}
	}
	
	/**
	 * Only resultCode is checked, so any request that returns RESULT_OK is treated as a book
	 * choice and must carry the four extras. A chapter starting with "\t\t>" loses those three
	 * characters: "\t\t>Unit 1" becomes "Unit 1".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:{
				Bundle bundle=data.getExtras();
				bookName=bundle.getString("name");
				bookCode=bundle.getString("bookCode");
				chapter=bundle.getString("chapter");
				chapterId=bundle.getString("chapterId");
				if(chapter.startsWith("\t\t>")){
					chapter=chapter.substring(3);
				}
				// With a chapter, both labels read "book-chapter". Without one, they read just the
				// book name.
				if(!"".equals(chapter)){
					lessonText.setText(bookName+"-"+chapter);
					selectBookText.setText(bookName+"-"+chapter);
				}else{
					lessonText.setText(bookName);
					selectBookText.setText(bookName);
				}
				resourceItems.clear();
				resourceAdapter.notifyDataSetChanged();
				page=1;
				loadResources(1,bookCode,chapterId,shouCangType);
			}break;
			default:break;
		}
	}

	/**
	 * The height is row count times itemHeight, plus the load-more button when multipage is 0,
	 * plus one divider between each pair of rows. Example: 3 rows of 100 with divider 2 gives 300
	 * + 2*2 = 304. With no rows the divider term is negative.
	 */
	public void setListViewHeightBasedOnChildren(int multipage) {
		if (resourceAdapter == null) {
			return;
		}
		listHeight = 0;
		listHeight += booksDataList.size() * itemHeight;
		if(multipage==0){
			loadMoreView.measure(0, 0);
			listHeight+=loadMoreButton.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listHeight+listView.getDividerHeight()*(booksDataList.size()-1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back1:
				finish();
				break;
			case R.id.btn_teach_res:
				leftSelectLayout.setVisibility(View.GONE);
				rightSelectLayout.setVisibility(View.VISIBLE);
				// Switching to teaching resources empties the list at once. The lesson case below
				// relies on the page-1 reply to clear it.
				resourceItems.clear();
				shouCangType="2";
				page=1;
				resourceAdapter.notifyDataSetChanged();
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.btn_lesson_res:
				rightSelectLayout.setVisibility(View.GONE);
				leftSelectLayout.setVisibility(View.VISIBLE);
				shouCangType="9";
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.schoolopen1:
				Intent intent=new Intent();
				intent.setClass(this, LessonChangeActivity.class);
				intent.putStringArrayListExtra("booksNameList", booksNameList);
				intent.putStringArrayListExtra("booksCodeList", booksCodeList);
				intent.putExtra("name", bookName);
				intent.putExtra("bookCode", bookCode);
				intent.putExtra("chapter", chapter);
				intent.putExtra("chapterId", chapterId);
				startActivityForResult(intent,100);
				break;
			case R.id.schoolclose1:
				changeLayout.setVisibility(View.GONE);
				break;
			case R.id.class_all:
				highlightClass(0);
				rmsTypeCode="";
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num1:
				highlightClass(1);
				// Button n sends the code at dictionary index n. Each filter button resets page to
				// 1, so the reply replaces the list.
				rmsTypeCode=classCodes.get(1);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num2:
				highlightClass(2);
				rmsTypeCode=classCodes.get(2);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num3:
				highlightClass(3);
				rmsTypeCode=classCodes.get(3);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num4:
				highlightClass(4);
				rmsTypeCode=classCodes.get(4);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num5:
				highlightClass(5);
				rmsTypeCode=classCodes.get(5);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num6:
				highlightClass(6);
				rmsTypeCode=classCodes.get(6);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.class_num7:
				highlightClass(7);
				rmsTypeCode=classCodes.get(7);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_all:
				highlightType(0);
				rmsFormat="";
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num1:
				highlightType(1);
				rmsFormat=typeCodes.get(1);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num2:
				highlightType(2);
				rmsFormat=typeCodes.get(2);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num3:
				highlightType(3);
				rmsFormat=typeCodes.get(3);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num4:
				highlightType(4);
				rmsFormat=typeCodes.get(4);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num5:
				highlightType(5);
				rmsFormat=typeCodes.get(5);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num6:
				highlightType(6);
				rmsFormat=typeCodes.get(6);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			case R.id.type_num7:
				highlightType(7);
				rmsFormat=typeCodes.get(7);
				page=1;
				loadResources(page,bookCode,chapterId,shouCangType);
				break;
			// Requests books with type 0 and type 1. Each reply clears and rebuilds the book
			// lists, so whichever arrives last decides the books and the current book.
			case R.id.button_update:
				if (updateFlags.size() > selectedCategory) {
					updateFlags.set(selectedCategory, 1);
				}
				loadBooks(0,1);
				loadBooks(1,1);
				break;
			default:
				break;
		}
	}

	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView message;
		public ImageView headPhoto;
		public TextView count1;
		public TextView count2;
		public TextView count3;
	}
	public class MyPageChangeListener implements OnPageChangeListener {
		boolean isScrolling = false;
		@Override
		public void onPageSelected(int arg0) {
			
			// Maps a pager position with one extra page at each end to a list index. With 3 books,
			// position 0 gives 2, position 4 gives 0 and position 2 gives 1.
			if (arg0 == 0) {
				arg0 = booksDataListAll.size() - 1;
			} else if (arg0 == booksDataListAll.size() + 1) {
				arg0 = 0;
			} else {
				arg0 = arg0 - 1;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int status) {
		}
	}

	private final static int REFRESH = 1;
	/**
	 * Created during construction on the main thread, so the no-argument Handler uses the main
	 * looper. REFRESH messages change nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case REFRESH: {

				break;
			}
			default:
				break;
			}
		}
	};

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (booksDataListAll.size() > 0) {
				
			}
		}
	};

	/**
	 * Backed directly by resourceItems. Every change to that list must be followed by
	 * notifyDataSetChanged on the main thread, which all callers shown do.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return resourceItems.size();
		}
		@Override
		public Object getItem(int position) {
			return resourceItems.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made for every call but is replaced by the tagged one when a row is
			// recycled. Only freshly inflated rows use it.
			ViewHolder holder = new ViewHolder();
			final ResourceItem item = resourceItems.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.resource_item, null);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.message = (TextView) convertView.findViewById(R.id.content);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.user_img);
				holder.count1 = (TextView) convertView.findViewById(R.id.favority_count);
				holder.count2 = (TextView) convertView.findViewById(R.id.share_count);
				holder.count3 = (TextView) convertView.findViewById(R.id.support_count);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(item.getTitle());
			// An empty description is replaced by the no_info string, so the row never shows a
			// blank description.
			holder.message.setText(DateUtil.getString(MathActivity.this, R.string.type)+"："+item.getTypeName()+"   " + DateUtil.getString(MathActivity.this, R.string.desc) + "："+(item.getResDesc().length()>0?item.getResDesc():DateUtil.getString(MathActivity.this, R.string.no_info)));
			// The suffix "_160x120" is appended to the stored image URL. A failed load or a null
			// bitmap shows the built-in resource drawable with corner radius 8, and a loaded image
			// gets radius 4.
			ImageLoader.getInstance().displayImage(item.getImageUrl()+"_160x120", holder.headPhoto,options, new ImageLoadingListener() {					
				@Override
				public void onLoadingStarted(String arg0, View arg1) {		
				}					
				@Override
				public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),  
			                R.drawable.resource); 
					((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(bm, 8, 1));
				}					
				@Override
				public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {	
	                if(arg2!=null){
	                	((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(arg2, 4, 1));	
	                }else{
	                	Bitmap bm = BitmapFactory.decodeResource(getResources(),  
				                R.drawable.resource); 
						((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(bm, 8, 1));
	                }				
				}					
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {			
				}
			});
			holder.count1.setText(""+item.getSupportCount());
			holder.count2.setText(""+item.getShareCount());
			holder.count3.setText(""+item.getFavorityCount());
			return convertView;
		}
	}
	
	/**
	 * All three fields start empty, and the constructor sets them to the same empty values.
	 */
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus calls this method on the main thread because of its onEventMainThread name. The
	 * list is redrawn only when ResUtils.modifyResNum reports that it changed an item.
	 */
	public void onEventMainThread(ResEvent resEvent) {
		if (ResUtils.modifyResNum(resourceItems, resEvent)) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Remember the current book, chapter and category for the next visit
		preferences = getSharedPreferences("Math", MODE_PRIVATE);
		// onPause runs whenever the activity leaves the foreground, including when
		// LessonChangeActivity opens. The next loadBooks reply applies these values once and then
		// removes them.
		preferencesEditor = preferences.edit();
		preferencesEditor.putString("bookCode", bookCode);
		preferencesEditor.putString("chapterId", chapterId);
		preferencesEditor.putInt("selectCategoryposition", selectedCategory);
		preferencesEditor.putString("shouCangType", shouCangType);
		preferencesEditor.commit();
	}
	/**
	 * Keeps the passed lists themselves, not copies, so entries added later show after
	 * notifyDataSetChanged. The count comes from values, so values and labels must be the same
	 * length.
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		
		List<String> labels=new ArrayList<String>();
		List<String> values=new ArrayList<String>();
		public MyGridViewAdapter(List<String> mLabels,List<String> mValues){
			this.labels=mLabels;
			this.values=mValues;
		}
		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int i) {
			return values.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// A new cell is inflated on every call, so no recycled view carries over a highlight.
			view = getLayoutInflater().inflate(
					R.layout.resource_gridview_item, null);
			TextView text=(TextView)view.findViewById(R.id.title);
			
			text.setText(labels.get(i));
			// Reference identity picks the filter. The grid built on classCodes compares against
			// rmsTypeCode, and any other grid compares against rmsFormat. With a filter of "", the
			// leading empty-code cell is the one highlighted.
			if(values==classCodes){
				if(values.get(i).equals(rmsTypeCode)){
					text.setBackgroundResource(R.drawable.andr_sort_btn2n);
					text.setTextColor(-1);
				}
			}else{
				if(values.get(i).equals(rmsFormat)){
					text.setBackgroundResource(R.drawable.andr_sort_btn2n);
					text.setTextColor(-1);
				}
			}
			return view;
		}
	}
}
