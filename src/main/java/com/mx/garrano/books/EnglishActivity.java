/*
 * Shows an English-subject resource browser: a row of learning-stage tabs, a book and chapter
 * picker, category and format filters, and a paged list of resources that open in a web view.
 * onCreate wires the views, then loadBooksClass fetches the stage, category and format
 * dictionaries, builds the tabs and filter grids, and calls loadUserBooks. loadUserBooks fills the
 * parallel book code and name lists for the selected stage and calls loadResources for the first
 * book. loadResources posts one JSON query built from the current book, chapter, classCode,
 * formatCode, favoriteType and page; page 1 replaces resourceItems and later pages append to it.
 * Tab clicks, filter clicks and the picker's result reset the page to 1 and reload. onPause saves
 * the book, chapter, stage index and type to the "English" preferences; onCreate reads the stage
 * index back, and loadUserBooks reads the rest and then removes those keys.
 */
package com.mx.garrano.books;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * 英语学科
 */
public class EnglishActivity extends BaseActivity implements OnClickListener{

    /**
     * Static, so it is shared by every instance of the activity for the life of the process;
     * loadUserBooks appends each book that passes the stage check and does not clear the list
     * first.
     */
    public static List<BooksData> allBooksList = new ArrayList<BooksData>();

    /**
     * Each button sets favoriteType ("9" for lessonResButton, "2" for teachResButton) and shows
     * one of the two filter layouts declared below, hiding the other.
     */
    private Button lessonResButton, teachResButton;
    private LinearLayout leftSelectLayout, rightSelectLayout;

    private LinearLayout categoryLayout;
    /**
     * A message with what 1 reaches an empty case and any other value falls through the switch, so
     * a message posted here changes nothing on screen.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                break;
            }
        }
    };
    private Runnable checkTask = new Runnable(){

        @Override
        public void run() {
            if(pagedBooks.size() > 0){

            }


        }

    };

    /**页码*/
    private int page = 1;
    /**
     * itemHeight is measured once in onCreate from an inflated books_item row;
     * setListViewHeightBasedOnChildren multiplies it by the size of booksList to get listHeight.
     */
    private int listHeight = 0, itemHeight = 0;
    private Button changeLessonButton;
    private TextView lessonText, selectBookText;;
    private ImageView lessonOpenIcon;
    private ImageView changeCloseButton;
    private RelativeLayout booksListLayout,changeLayout;
    /**
     * Index 0 is the "all" button and indexes 1 to 7 match categoryCodes.get(index) in onClick, so
     * the order here has to follow the layout's button order.
     */
    private Button[] classButtons = new Button[8];

    /**
     * Assigned in onCreate before the footer view is inflated from it; until then it is null.
     */
    private LayoutInflater layoutInflater;
    /**
     * Same layout as classButtons: index 0 clears formatCode and index N reads formatCodes.get(N).
     */
    private Button[] typeButtons = new Button[8];
    /**
     * Passed as the display options to every image load started by MyAdapter.getView.
     */
    public DisplayImageOptions options;
    /**
     * Caches the child views of one resource_item row; getView stores it in the row's tag so a
     * recycled row skips the findViewById lookups.
     */
    public class ViewHolder{
        public ImageView headPhoto;
        public TextView title;
        public TextView message;
        public TextView count1;
        public TextView count2;
        public TextView count3;
    }

    /**
     * Backs resourceListView from resourceItems. getCount reads the list live, so every caller
     * that clears or appends to resourceItems follows up with notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return resourceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return resourceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final ViewHolder holder;
            // The item is read before the recycle check, so position must be within resourceItems;
            // the ListView only asks for positions below getCount.
            ResourceItem book = resourceItems.get(position);
            // A null view means no row is available for reuse: a new row is inflated and its
            // holder built; otherwise the holder saved in the tag is reused.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.resource_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.message = (TextView) view.findViewById(R.id.content);
                holder.headPhoto = (ImageView) view.findViewById(R.id.user_img);
                holder.count1 = (TextView) view.findViewById(R.id.favority_count);
                holder.count2 = (TextView) view.findViewById(R.id.share_count);
                holder.count3 = (TextView) view.findViewById(R.id.support_count);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(book.getTitle());
            // Builds one line from the type label, the type name, three spaces, the description
            // label and the description; an empty description is replaced by the no_info string.
            // For a type name "Slides" and description "" the text reads label, "Slides", then the
            // description label followed by the no_info text.
            holder.message.setText(DateUtil.getString(EnglishActivity.this, R.string.type)+"："+book.getTypeName()+"   "+DateUtil.getString(EnglishActivity.this, R.string.desc)+"："+(book.getResDesc().length()>0?book.getResDesc():DateUtil.getString(EnglishActivity.this, R.string.no_info)));
            // The thumbnail address is the item's image URL with "_160x120" appended, e.g.
            // ".../a.jpg" becomes ".../a.jpg_160x120".
            String imgeUrl = book.getImageUrl() + "_160x120";
            // The load runs asynchronously; the listener below replaces whatever bitmap arrives
            // with a rounded copy, so the rounding is applied on every load rather than stored in
            // the cache.
            ImageLoader.getInstance().displayImage(imgeUrl, holder.headPhoto, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View imageView) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View imageView,
                                FailReason failReason) {
                            // On a failed load the bundled resource drawable is decoded and
                            // rounded with radius 8 so the row still shows a placeholder.
                            Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resource);
                            ((ImageView)imageView).setImageBitmap(ImageTools.toRoundCorner(defaultBmp, 8, 1));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View imageView,
                                Bitmap bitmap) {
                            // A successful load with a bitmap is rounded with radius 4; a null
                            // bitmap takes the same default-image path as a failure.
                            if(bitmap != null){
                                ((ImageView)imageView).setImageBitmap(ImageTools.toRoundCorner(bitmap, 4, 1));
                            }else{
                                Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.resource);
                                ((ImageView)imageView).setImageBitmap(ImageTools.toRoundCorner(defaultBmp, 8, 1));

                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View imageView) {

                        }
                    });
            // TextView.setText with a bare int would be read as a string resource id, so each
            // count is joined to an empty string to pass text instead.
            holder.count1.setText(""+book.getSupportCount());
            holder.count2.setText(""+book.getShareCount());
            holder.count3.setText(""+book.getFavorityCount());
            return view;
        }

    }

    /**
     * The list shows resourceItems through resourceAdapter; loadMoreView is added as its footer in
     * onCreate and holds loadMoreButton.
     */
    private ListView resourceListView;
    private MyAdapter resourceAdapter;
    private Button loadMoreButton;
    private View loadMoreView;

    /**
     * Index into sectionNames, sectionIds and sectionCodes, and into the children of
     * categoryLayout, which buildSectionTabs adds in that same order. onCreate restores it from
     * the "selectCategoryposition" preference.
     */
    private int selectedSection = 0;
    /**
     * Filled in onCreate from the "subject" intent extra and sent with the user-books request.
     */
    private String subject;

    private MyGridView categoryGrid, formatGrid;
    private MyGridViewAdapter categoryAdapter, formatAdapter;
    /**
     * The current book and chapter. They are sent to the server as classifyId and subId, and
     * handed to LessonChangeActivity so it can show the current choice; an empty chapterId is sent
     * as an empty subId.
     */
    private String bookName = "", bookCode = "", chapterName = "", chapterId = "";
    /**
     * An empty string stands for the "全部" entry; these are sent as rmsTypeCode and rmsFormat, and
     * MyGridViewAdapter highlights the cell whose code matches.
     */
    private String classCode = "", formatCode = "";
    private String username = "";
    private String token = ""; // 用户登录码
    /**
     * Sent as shouCangType; the two resource buttons switch it between "9" and "2", and onPause
     * saves it.
     */
    private String favoriteType = "9";

    private String unusedText = "";
    private String unusedText2 = "";
    /**
     * Parallel lists: bookCodes.get(i) is the code of the book named bookNames.get(i).
     * loadUserBooks clears and refills both together.
     */
    private ArrayList<String> bookCodes = new ArrayList<String>();
    private ArrayList<String> bookNames = new ArrayList<String>();
    /**
     * Parallel lists filled together by loadBooksClass from the "section" dictionary entry, one
     * element per stage tab.
     */
    private List<String> sectionNames = new ArrayList<String>();
    private List<String> sectionIds = new ArrayList<String>();
    private List<String> sectionCodes = new ArrayList<String>();
    /**
     * categoryNames and categoryCodes get a leading "全部" / "" pair, but categoryIds does not, so
     * categoryIds.get(i) lines up with categoryNames.get(i + 1).
     */
    private List<String> categoryNames = new ArrayList<String>();
    private List<String> categoryIds = new ArrayList<String>();
    private List<String> categoryCodes = new ArrayList<String>();
    /**
     * Same layout as the category lists: formatIds has no leading "全部" entry, so it is offset by
     * one from formatNames and formatCodes.
     */
    private List<String> formatNames = new ArrayList<String>();
    private List<String> formatIds = new ArrayList<String>();
    private List<String> formatCodes = new ArrayList<String>();
    /**
     * Backing list for MyAdapter; a page-1 response replaces it and later pages append, so its
     * size is the number of items loaded so far.
     */
    private List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
    private List<Integer> unusedList = new ArrayList<Integer>();
    /**
     * Written only by the button_update branch of onClick, which sets the slot for selectedSection
     * to 1 when the list is long enough to have one.
     */
    private List<Integer> updateFlags = new ArrayList<Integer>();
    /**
     * pagedBooks is read by checkTask and MyPageChangeListener; the size of booksList drives
     * setListViewHeightBasedOnChildren.
     */
    private List<BooksData> booksList = new ArrayList<BooksData>(), pagedBooks = new ArrayList<BooksData>();
    private List<BooksData> bufferBooks = new ArrayList<BooksData>(), visibleBooks = new ArrayList<BooksData>();
    private int screenWidth = 0; // 屏幕宽度

    private List<BooksCategory> booksCategories = new ArrayList<BooksCategory>();
    private List<BooksCategory> otherBooksCategories = new ArrayList<BooksCategory>();
    /**
     * Holds a name, id and code triple, all empty by default.
     */
    public class BooksCategory{
        String name = "";
        String id = "";
        String code = "";
        public BooksCategory(){
            name = "";
            id = "";
            code = "";
        }
    }

    /**
     * Looks up the views from the content view, so it has to run after setContentView. Every
     * button in both arrays must exist in the layout, or setting its click listener throws a
     * NullPointerException.
     */
    private void initViews() {

        leftSelectLayout = (LinearLayout) findViewById(R.id.left_select);
        rightSelectLayout = (LinearLayout) findViewById(R.id.right_select);
        booksListLayout = (RelativeLayout) findViewById(R.id.layout_books_list);
        changeLayout = (RelativeLayout) findViewById(R.id.layout_change);
        changeCloseButton = (ImageView)changeLayout.findViewById(R.id.schoolclose1);
        changeCloseButton.setOnClickListener(this);
        // Used by buildSectionTabs, which divides this width among the stage tabs.
        screenWidth = DeviceUtils.getScreenWidth(this);

        lessonResButton = (Button) findViewById(R.id.btn_lesson_res);
        teachResButton = (Button) findViewById(R.id.btn_teach_res);

        changeLessonButton = (Button) findViewById(R.id.btn_change_lesson);
        changeLessonButton.setOnClickListener(this);

        categoryGrid = (MyGridView) findViewById(R.id.gridview1);
        formatGrid = (MyGridView) findViewById(R.id.gridview2);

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
        for (Button temp : classButtons) {
            temp.setOnClickListener(this);
        }
        for (Button temp : typeButtons) {
            temp.setOnClickListener(this);
        }
        lessonResButton.setOnClickListener(this);
        teachResButton.setOnClickListener(this);
    }

    /**
     * Clears all eight class buttons back to the unselected background, then marks the one at
     * index; index must be 0 to 7.
     */
    private void selectClassButton(int index) {
        for (Button temp : classButtons) {
            temp.setBackgroundResource(R.drawable.andr_sort_btn1n);
        }
        classButtons[index].setBackgroundResource(R.drawable.andr_sort_btn2n);
    }

    /**
     * Same as selectClassButton, for the eight format buttons.
     */
    private void selectTypeButton(int index) {
        for (Button temp : typeButtons) {
            temp.setBackgroundResource(R.drawable.andr_sort_btn1n);
        }
        typeButtons[index].setBackgroundResource(R.drawable.andr_sort_btn2n);
    }

    /***学段 构建 顶部的tab操作*/
    private void buildSectionTabs() {
        // The picker icon's width is subtracted so the tabs fill the rest of the row. getWidth
        // returns 0 before the icon is laid out, and then the whole screen width is shared.
        // Example: screenWidth 1080, icon 120 and 4 stages give (1080 - 120) / 4 = 240 px per tab.
        int width = findViewById(R.id.schoolopen1).getWidth();
        final int selectColor = AppUtils.getTopSectionColor(EnglishActivity.this);// 选中学段的颜色

        // One tab is inflated per stage name and appended to categoryLayout, so child k of the
        // layout is stage k.
        for (int k = 0; k < sectionNames.size(); k++) {
            final int index = k;
            View view = getLayoutInflater().inflate(
                    R.layout.books_category_item, null);
            final TextView titleView = (TextView) view.findViewById(R.id.name);
            final TextView lineView = (TextView) view.findViewById(R.id.line);

            titleView.setWidth((screenWidth - width) / sectionNames.size());
            lineView.setWidth((screenWidth - width) / sectionNames.size());

            // If the restored selectedSection is not below the number of stages, no tab is
            // highlighted here.
            if (k == selectedSection) {
                titleView.setTextColor(selectColor);
                lineView.setBackgroundColor(selectColor);
            } else {
                titleView.setTextColor(Color.parseColor("#999999"));
                lineView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View clickedView) {

                    // While the "EnglishActivity" preference is empty, the first tab click stores
                    // "English" in it and opens the book picker one second later, so this happens
                    // once per stored preferences. The stage switch below still runs for the same
                    // click.
                    if ("".equals(PreferencesUtils.getSharePreStr(EnglishActivity.this,"EnglishActivity"))) {
                        PreferencesUtils.putSharePre(EnglishActivity.this,"EnglishActivity","English");

                        final Handler mmHandler = new Handler();
                        // The delayed runnable reads the book lists and current book fields when
                        // it runs, not when it was posted, so a loadUserBooks response that
                        // arrives during the delay is what the picker receives.
                        mmHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //postDelayed延时后在主线程执行
                                Intent intent1 = new Intent(EnglishActivity.this, LessonChangeActivity.class);
                                intent1.putStringArrayListExtra("booksNameList", bookNames);
                                intent1.putStringArrayListExtra("booksCodeList", bookCodes);
                                intent1.putExtra("name", bookName);
                                intent1.putExtra("bookCode", bookCode);
                                intent1.putExtra("chapter", chapterName);
                                intent1.putExtra("chapterId", chapterId);
                                startActivityForResult(intent1, 100);
                            }
                        }, 1000);
                    }

                    try {
                        // Stages are compared by id, so clicking the tab that is already selected,
                        // or any stage with the same id, does nothing.
                        if (!sectionIds.get(index).equals(
                                sectionIds.get(selectedSection))) {
                            // The previously selected tab is found by its child index in
                            // categoryLayout, which matches selectedSection only because the tabs
                            // were added in stage order.
                            View labelChildView = categoryLayout
                                    .getChildAt(selectedSection);
                            TextView aTextView = (TextView) labelChildView
                                    .findViewById(R.id.name);
                            TextView aLineView = (TextView) labelChildView
                                    .findViewById(R.id.line);
                            aTextView.setTextColor(Color.parseColor("#999999"));
                            aLineView.setBackgroundColor(Color
                                    .parseColor("#ffffff"));

                            selectedSection = index;
                            titleView.setTextColor(selectColor);
                            lineView.setBackgroundColor(selectColor);
                            // Switching stage starts over: page 1, an empty list, no chapter, a
                            // hidden footer, then a reload of the user's books for the new stage
                            // (type 0, page 1).
                            page = 1;
                            resourceItems.clear();
                            resourceAdapter.notifyDataSetChanged();
                            chapterId = "";// 重置
                            chapterName = "";
                            loadMoreView.setVisibility(View.GONE);
                            loadUserBooks(0, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            titleView.setText(sectionNames.get(k));
            // Adding at getChildCount() appends the tab at the end, keeping tab order equal to
            // stage order.
            categoryLayout.addView(view, categoryLayout.getChildCount());
        }

    }

    /**
     * The order matters: requestWindowFeature must come before setContentView, and initViews needs
     * the content view in place to find its views.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_books);
        super.onCreate(savedInstanceState);
        // Registers onEventMainThread for ResEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        // subject first takes the raw extra. If that extra parses as a JSON object, its "subject"
        // field replaces it; a JSONException leaves the raw string in place.
        subject = getIntent().getStringExtra("subject");
        try {
			String p = this.getIntent().getStringExtra("subject");
			JSONObject jsonObject = new JSONObject(p);
			subject = Utils.isNull(jsonObject,"subject");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        preferences = getSharedPreferences("English",Context.MODE_PRIVATE);
        // Restored before loadBooksClass builds the tabs, so the stage last saved by onPause is
        // highlighted and its books are loaded.
        selectedSection = preferences.getInt("selectCategoryposition", 0);
        username = PreferencesUtils
                .getSharePreStr(EnglishActivity.this, "account_username");
        token = PreferencesUtils.getSharePreStr(EnglishActivity.this, "TOKEN");
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout1);
        findViewById(R.id.back1).setOnClickListener(this);
        resourceAdapter = new MyAdapter();
        resourceListView = (ListView) findViewById(R.id.list1);
        lessonOpenIcon = (ImageView) findViewById(R.id.schoolopen1);
        lessonOpenIcon.setOnClickListener(this);

        layoutInflater = getLayoutInflater();
        // 50 dp in pixels; on a density of 3 that is 150 px. This is the negative top padding that
        // collapses the footer when it is hidden.
        footerHeight = PreferencesUtils.dip2px(EnglishActivity.this, 50.0F);
        loadMoreView = layoutInflater.inflate(R.layout.loadmore_resource, null);
        loadMoreView.setVisibility(View.GONE);
        // The footer starts hidden and collapsed; loadResources shows it only after a full page.
        loadMoreView.setPadding(0, -footerHeight, 0, 0);
        resourceListView.addFooterView(loadMoreView);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // page is incremented before the call, so a page-1 list asks for page 2 next and
                // the response is appended.
                loadResources(++page,bookCode, chapterId,favoriteType);
            }
        });
        // measure(0, 0) uses an unspecified measure spec, giving the row's natural height without
        // a parent; that height becomes itemHeight.
        View anview = layoutInflater.inflate(R.layout.books_item, null);
        anview.measure(0, 0);
        itemHeight = anview.getMeasuredHeight();

        resourceListView.setAdapter(resourceAdapter);
        resourceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position comes from the ListView, which also counts the footer; a click on the
                // footer gives resourceItems.size(), which is ignored.
                if (position >= resourceItems.size()) {
                    return;
                }
                ResourceItem item = resourceItems.get(position);
                if (item != null) {
                    String url = item.getUrl();
                    Intent intent = new Intent(EnglishActivity.this, WebviewActivity.class);
                    intent.putExtra("title", DateUtil.getString(EnglishActivity.this, R.string.res_preview));
                    intent.putExtra("url", url);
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

        // The clicked cell is highlighted at once. notifyDataSetChanged then rebuilds every cell,
        // so afterwards only the cell whose code equals classCode keeps the highlight.
        categoryGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                view.findViewById(R.id.title).setBackgroundResource(R.drawable.andr_sort_btn2n);
                ((TextView)view.findViewById(R.id.title)).setTextColor(Color.WHITE);
                // categoryCodes is used because it shares its index with categoryNames; position 0
                // gives "" and removes the filter.
                classCode = categoryCodes.get(position);
                categoryAdapter.notifyDataSetChanged();
                page = 1;
                loadResources(1, bookCode, chapterId, favoriteType);
            }
        });

        // Same flow for the format grid: position 0 gives formatCode "", and any new choice
        // reloads from page 1.
        formatGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                formatCode = formatCodes.get(position);
                formatAdapter.notifyDataSetChanged();
                page = 1;
                loadResources(1, bookCode, chapterId,favoriteType);
            }
        });
        // Starts the network chain: dictionaries, then the user's books, then resources.
        loadBooksClass();

        // Images are cached in a 2 MB LRU memory cache and a disk cache capped at 50 MB and 100
        // files, with MD5 file names. LIFO order loads the most recently requested images first,
        // on 3 threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100).threadPoolSize(3).writeDebugLogs()

                .build();
        ImageLoader.getInstance().init(config);

    }

    /**
     * Unregistering here matches the register call in onCreate, so events stop reaching the
     * activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * state is sent as the request's "type", and num is the page passed on to loadResources for
     * the first book.
     */
    @SuppressWarnings("static-access")
    private void loadUserBooks(final int state, final int num) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(1);
        // The user code from preferences is sent as the "jid" parameter.
        String JID = PreferencesUtils.getSharePreStr(EnglishActivity.this, "USER_CODE");
        try {
            nameValuePairList.add(new BasicNameValuePair("jid", JID));
            nameValuePairList.add(new BasicNameValuePair("type", state + ""));
            nameValuePairList.add(new BasicNameValuePair("token", token));
            nameValuePairList.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
            nameValuePairList.add(new BasicNameValuePair("subject", subject));
        } catch (Exception e) {
        }

        MyApplication application = (MyApplication) getApplication();
        // The response is read as an object with a "list" array; each entry needs "headphoto",
        // "section", "code" and "name".
        application.getNetInterFace().getBooksListForData(Constants.BUSINESS_URL + "get_userbooks.action", nameValuePairList, new HttpGetNetData.HttpGetInterFace() {

                    public void onStart() {
                    }

                    @Override
                    public void onResult(String jsonStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("list");
                                // The book lists are cleared only after "list" has been read, so a
                                // response without that array leaves the previous books in place.
                                bookCodes.clear();
                                bookNames.clear();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject jObject = jsonArray.getJSONObject(i);
                                    // 区分当前学段
                                    if(APPDifferenceUtils.isAdd(EnglishActivity.this,jObject, sectionCodes.get(selectedSection))){
                                        BooksData booksData = new BooksData();
                                        booksData.setBookUrl(jObject
                                                .getString("headphoto"));
                                        booksData.setType(jObject
                                                .getString("section"));
                                        booksData.setId(jObject.getString("code"));
                                        booksData.setTitle(jObject.getString("name"));
                                        bookCodes.add(jObject.getString("code"));
                                        bookNames.add(jObject.getString("name"));//对应book的name
                                        allBooksList.add(booksData);
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // bookCode, chapterId and favoriteType all start non-null, so the else
                        // branch is the usual path; the first branch runs only when all three have
                        // become null.
                        if (bookCode == null && chapterId == null && favoriteType == null) {
                            chapterId = "";
                        } else {
                            // This SharedPreferences object is the field shared with onCreate and
                            // onPause, and it is reassigned here.
                            preferences = getSharedPreferences("English",Context.MODE_PRIVATE);
                            // The saved filter type, book and chapter are read back from
                            // preferences, the type staying as it is when none was saved; the book
                            // is then overwritten by the first book in the list.
                            favoriteType = preferences.getString("shouCangType",favoriteType);
                            bookCode = preferences.getString("bookCode","");
                            chapterId = preferences.getString("chapterId","");
                            if (!bookCodes.isEmpty()) {
                                // The saved chapter is one of the saved book's.
                                if (!bookCodes.get(0).equals(bookCode)) {
                                    chapterId = "";
                                }
                                bookName = bookNames.get(0);
                                bookCode = bookCodes.get(0);
                                resourceItems.clear();
                                chapterName = "";
                                resourceAdapter.notifyDataSetChanged();
                                // A book is loaded only when the list is not empty. The first book
                                // is always chosen, with the saved chapter id when it is that book's.
                                loadResources(num,bookCode, chapterId, favoriteType);
                                // Both labels show only the book name, because chapterName was
                                // just cleared even when a saved chapterId was kept.
                                lessonText.setText(bookNames.get(0));
                                selectBookText.setText(bookNames.get(0));
                            } else {
                                // With no books for the stage, the list is emptied and no resource
                                // request is made.
                                resourceItems.clear();
                                selectBookText.setText(R.string.no_books);
                                lessonText.setText("暂无该学段图书");
                                resourceAdapter.notifyDataSetChanged();
                            }

                            //清空缓存数据
                            Editor speEditor = preferences.edit();
                            speEditor.remove("bookCode");
                            speEditor.remove("chapterId");
                            speEditor.remove("selectCategoryposition");
                            speEditor.remove("shouCangType");
                            // commit writes synchronously, so the keys are gone before any later
                            // read.
                            speEditor.commit();
                        }
                    }

                });

    }

    /** 按书籍和章节分页获取资源列表，每页10条 */
    private void loadResources(final int page, String bookCode, String chapterId,String shouCangType) {
        if(!"".equals(bookCode)){
            JSONObject o = new JSONObject();
            try {
                // The query goes as one JSON string in the "data" form field, with the token and
                // base token repeated as separate fields.
                o.put("serviceCode", "resObtain_public");
                o.put("classifyId",bookCode);
                o.put("subId",chapterId);
                o.put("shouCangType", shouCangType);
                o.put("rmsTypeCode", classCode);
                o.put("rmsFormat", formatCode);
                o.put("page", page);
                // The page size of 10 must match the page * 10 check in the callback that decides
                // whether to show the footer.
                o.put("pageCount", 10);
                o.put("basetoken", Tools.getBasetoken());
                o.put("token",PreferencesUtils.getSharePreStr(EnglishActivity.this, "TOKEN"));
                o.put("userCode",PreferencesUtils.getSharePreStr(EnglishActivity.this, "USER_CODE"));
                // The user name is URL-encoded twice: "é" becomes "%C3%A9" and then "%25C3%25A9".
                o.put("userName",URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(EnglishActivity.this, "USERNAME"),"UTF-8"),"UTF-8"));
                o.put("schoolId",PreferencesUtils.getSharePreStr(EnglishActivity.this, "ORGID"));
            } catch (Exception e) { }

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
            nameValuePair.add(new BasicNameValuePair("data", o.toString()));
            nameValuePair.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(EnglishActivity.this, "TOKEN")));
            nameValuePair.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            MyApplication application = (MyApplication) getApplication();
            application.getNetInterFace().getResListForData(Constants.RES_HOST +"/iphoneInterface/iphoneServlet.do",nameValuePair,
                    new HttpGetNetData.HttpGetInterFace() {
                        public void onStart() { }

                        @Override
                        public void onResult(String jsonStr) {
                            // 成功返回
                            try {
                                JSONObject jo = new JSONObject(jsonStr);
                                PreferencesUtils.isNull(jo, "result");
                                // A page-1 response replaces the list, so a filter change never
                                // mixes old and new results.
                                if(page == 1){
                                    resourceItems.clear();
                                    resourceAdapter.notifyDataSetChanged();
                                }

                                JSONArray resources = jo.getJSONArray("resources");
                                // An empty page hides the footer if it is showing.
                                if(resources.length() == 0){
                                    if(loadMoreView.getVisibility() == View.VISIBLE){
                                        loadMoreView.setVisibility(View.GONE);
                                        loadMoreView.setPadding(0, -footerHeight, 0, 0);
                                    }

                                }
                                // Each entry's fields are read through PreferencesUtils.isNull
                                // before building a ResourceItem.
                                for (int i = 0; i < resources.length(); ++i) {
                                    ResourceItem item = new ResourceItem();
                                    JSONObject resource = resources.getJSONObject(i);
                                    String resName = PreferencesUtils.isNull(resource, "resName");
                                    String resDesc1 = PreferencesUtils.isNull(resource, "resDesc");
                                    String resUrl = PreferencesUtils.isNull(resource, "resUrl");
                                    String resCompleteImg = PreferencesUtils.isNull(resource, "resCompleteImg");
                                    String resCollection = PreferencesUtils.isNull(resource, "resCollection");//收藏数
                                    String resRelay = PreferencesUtils.isNull(resource, "resRelay");//分享数
                                    String resPraise = PreferencesUtils.isNull(resource, "resPraise");
                                    String typeName = PreferencesUtils.isNull(resource, "typeName");
                                    String classifyId = PreferencesUtils.isNull(resource, "classifyId");
                                    String subId = PreferencesUtils.isNull(resource, "subId");
                                    String resId = PreferencesUtils.isNull(resource, "resId");
                                    item.setTitle(resName);
                                    item.setResDesc(resDesc1);
                                    // resUrl is a path on the resource host; the full address is
                                    // RES_HOST followed by that path.
                                    item.setUrl(Constants.RES_HOST+resUrl);
                                    item.setImageUrl(resCompleteImg);
                                    // Integer.valueOf throws on an empty or non-numeric count.
                                    // That exception lands in the catch below, which drops the
                                    // rest of this page, hides the progress bar and tells the list of the
                                    // items already added.
                                    item.setFavority(Integer.valueOf(resCollection));
                                    item.setShareCount(Integer.valueOf(resRelay));
                                    item.setSupportCount(Integer.valueOf(resPraise));
                                    item.setTypeName(typeName);
                                    item.setClassifyId(classifyId);
                                    item.setSubId(subId);
                                    item.setResId(resId);
                                    // The share JSON built from the raw entry is later passed to
                                    // WebviewActivity as "dataJson".
                                    item.setDataJson(ShareOperator.resource2ShareJson(resource.toString()));
                                    resourceItems.add(item);
                                }
                                if(resourceItems.size() == 0){
                                    loadMoreView.setVisibility(View.GONE);
                                    loadMoreView.setPadding(0, -footerHeight,0, 0);
                                }
                                // The footer stays visible only while the total equals page * 10,
                                // meaning every page so far was full. Page 2 with 10 + 10 = 20
                                // items shows it; 10 + 7 = 17 hides it.
                                if(resourceItems.size() == page * 10){
                                    loadMoreView.setVisibility(View.VISIBLE);
                                    loadMoreView.setPadding(0, 0, 0, 0);
                                }else{
                                    loadMoreView.setVisibility(View.GONE);
                                    loadMoreView.setPadding(0, -footerHeight, 0, 0);
                                }
                                // On success the progress bar is hidden and the picker icon shown
                                // again.
                                findViewById(R.id.progressbar).setVisibility(View.GONE);
                                lessonOpenIcon.setVisibility(View.VISIBLE);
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
     * Shows one label per entry in a filter grid; labels and values are parallel lists, and
     * getItem returns the code rather than the label.
     */
    public class MyGridViewAdapter extends BaseAdapter {

        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        public MyGridViewAdapter(List<String> labels, List<String> values) {
            this.labels = labels;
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
        public View getView(int position, View view, ViewGroup parent) {

            // A fresh cell is inflated on every call, so a highlight from one cell is never
            // carried into another through reuse.
            view = getLayoutInflater().inflate(R.layout.resource_gridview_item,null);
            final TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(labels.get(position));
            // The list is compared by identity: the adapter built with categoryCodes checks
            // classCode and any other adapter checks formatCode. With classCode "" the "全部" cell
            // is highlighted.
            if (values == categoryCodes) {
                if (values.get(position).equals(classCode)) {
                    titleView.setBackgroundResource(R.drawable.andr_sort_btn2n);
                    titleView.setTextColor(Color.WHITE);
                }
            } else {
                if (values.get(position).equals(formatCode)) {
                    titleView.setBackgroundResource(R.drawable.andr_sort_btn2n);
                    titleView.setTextColor(Color.WHITE);
                }
            }


            return view;
        }

    }

    /***
     *  加载学段、资源类型和格式分类*/
    private void loadBooksClass() {

        MyApplication application = (MyApplication) getApplication();
        application.getNetInterFace().getBooksClass("wordbook",token, "section,ZYLX,formatType",
                new HttpGetNetData.HttpGetInterFace() {

                    @Override
                    public void onStart() {
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(String jsonStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            JSONArray jsonArray = jsonObject.getJSONArray("Dictionary");
                            // Entries are matched by their "code" value and their details appended
                            // without clearing the lists; onCreate is the only caller here, so
                            // each list is filled once.
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jObject = (JSONObject) jsonArray.get(i);
                                if ("section".equals(jObject.get("code"))) {
                                    JSONArray sectionArray = jObject.getJSONArray("listDetail");
                                    for (int j = 0; j < sectionArray.length(); j++) {
                                        sectionNames.add(((JSONObject) sectionArray.get(j)).getString("name"));
                                        sectionIds.add(((JSONObject) sectionArray.get(j)).getString("id"));
                                        sectionCodes.add(((JSONObject) sectionArray.get(j)).getString("code"));
                                    }
                                }
                                if ("ZYLX".equals(jObject.get("code"))) {
                                    JSONArray categoryArray = jObject.getJSONArray("listDetail");
                                    // The leading "全部" / "" pair puts "no filter" at index 0,
                                    // matching the class_all and type_all buttons and grid
                                    // position 0.
                                    categoryNames.add("全部");
                                    categoryCodes.add("");
                                    for (int j = 0; j < categoryArray.length(); j++) {
                                        categoryNames.add(((JSONObject) categoryArray.get(j)).getString("name"));
                                        categoryIds.add(((JSONObject) categoryArray.get(j)).getString("id"));
                                        categoryCodes.add(((JSONObject) categoryArray
                                                .get(j)).getString("code"));
                                    }
                                }

                                if ("formatType".equals(jObject.get("code"))) {
                                    JSONArray formatArray = jObject.getJSONArray("listDetail");
                                    formatNames.add("全部");
                                    formatCodes.add("");
                                    for (int j = 0; j < formatArray.length(); j++) {
                                        formatNames.add(((JSONObject) formatArray.get(j)).getString("name"));
                                        formatIds.add(((JSONObject) formatArray.get(j)).getString("id"));
                                        formatCodes.add(((JSONObject) formatArray.get(j)).getString("code"));
                                    }
                                }

                            }

                            // The tabs and grids are built before loadUserBooks, because that
                            // request's callback reads sectionCodes.get(selectedSection).
                            lessonOpenIcon.setVisibility(View.VISIBLE);
                            buildSectionTabs(); // 学段栏目
                            categoryAdapter = new MyGridViewAdapter(categoryNames,categoryCodes);
                            categoryGrid.setAdapter(categoryAdapter);
                            formatAdapter = new MyGridViewAdapter(formatNames,formatCodes);
                            formatGrid.setAdapter(formatAdapter);

                            categoryGrid.setFocusable(false);
                            formatGrid.setFocusable(false);

                            loadUserBooks(0, 1); //加载教材，获取用户所选科目对应的教材

                        } catch (Exception e) {
                            e.printStackTrace();
                            lessonOpenIcon.setVisibility(View.GONE);
                        }
                    }

                });

    }

    /**
     * Starts at 100 but onCreate replaces it with 50 dp in pixels before the footer is first
     * collapsed.
     */
    private int footerHeight = 100;
    /**
     * Dispatches by view id. Every filter branch marks its button, sets the filter code, resets
     * the page to 1 and reloads with the current book, chapter and favoriteType.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back1:
                finish();
                break;
            case R.id.schoolclose1:
                changeLayout.setVisibility(View.GONE);
                break;
            // class_all clears the category filter with the "" code that stands for "全部".
            case R.id.class_all:
                selectClassButton(0);
                classCode = "";
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num1:
                selectClassButton(1);
                // class_numN reads categoryCodes.get(N), the code after the leading "全部" entry
                // that class_all stands for; it throws if the list has fewer entries.
                classCode = categoryCodes.get(1);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num2:
                selectClassButton(2);
                classCode = categoryCodes.get(2);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num3:
                selectClassButton(3);
                classCode = categoryCodes.get(3);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num4:
                selectClassButton(4);
                classCode = categoryCodes.get(4);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num5:
                selectClassButton(5);
                classCode = categoryCodes.get(5);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num6:
                selectClassButton(6);
                classCode = categoryCodes.get(6);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.class_num7:
                selectClassButton(7);
                classCode = categoryCodes.get(7);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.type_all:
                selectTypeButton(0);
                formatCode = "";
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.type_num1:
                selectTypeButton(1);
                // As with the class buttons: type_numN reads formatCodes.get(N), where index 0 is
                // the empty "全部" code.
                formatCode = formatCodes.get(1);
                page = 1;
                loadResources(page,bookCode, chapterId, favoriteType);
                break;
            case R.id.type_num2:
                selectTypeButton(2);
                formatCode = formatCodes.get(2);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.type_num3:
                selectTypeButton(3);
                formatCode = formatCodes.get(3);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;

            case R.id.type_num4:
                selectTypeButton(4);
                formatCode = formatCodes.get(4);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;

            case R.id.type_num5:
                selectTypeButton(5);
                formatCode = formatCodes.get(5);
                page = 1;
                loadResources(page,bookCode, chapterId, favoriteType);
                break;

            case R.id.type_num6:
                selectTypeButton(6);
                formatCode = formatCodes.get(6);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;

            case R.id.type_num7:
                selectTypeButton(7);
                formatCode = formatCodes.get(7);
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;

            // Opens the picker with the current book lists and choice; onActivityResult reads the
            // result back. The request code is 100.
            case R.id.schoolopen1: // 切换课文
                // 弹出切换课文页面
                intent = new Intent();
                intent.setClass(EnglishActivity.this, LessonChangeActivity.class);

                intent.putStringArrayListExtra("booksNameList", bookNames);
                intent.putStringArrayListExtra("booksCodeList", bookCodes);
                intent.putExtra("name", bookName);
                intent.putExtra("bookCode", bookCode);
                intent.putExtra("chapter", chapterName);
                intent.putExtra("chapterId", chapterId);
                startActivityForResult(intent, 100);
                break;

            // The list is not cleared here; the page-1 response replaces it. teach_res below
            // clears it at once instead.
            case R.id.btn_lesson_res:
                rightSelectLayout.setVisibility(View.GONE);
                leftSelectLayout.setVisibility(View.VISIBLE);
                favoriteType = "9";
                page = 1;
                loadResources(page,bookCode, chapterId,favoriteType);
                break;
            case R.id.btn_teach_res:
                leftSelectLayout.setVisibility(View.GONE);
                rightSelectLayout.setVisibility(View.VISIBLE);
                resourceItems.clear();
                favoriteType = "2";
                page = 1;
                resourceAdapter.notifyDataSetChanged();
                loadResources(page,bookCode, chapterId,favoriteType);
                break;

            // Requests the user's books with type 0 and then type 1. Each response clears and
            // refills the book lists, so the one that arrives last decides them.
            case R.id.button_update:
                if (updateFlags.size() > selectedSection) {
                    updateFlags.set(selectedSection, 1);
                }
                loadUserBooks(0, 1);
                loadUserBooks(1, 1);
                break;
            default:
                break;

        }
    }
    private SharedPreferences preferences;
    private Editor preferencesEditor;
    /**
     * Saves the current book, chapter, stage index and type on every pause, including when the
     * picker or web view opens; loadUserBooks reads them back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 记录上次浏览的教材
        preferences = getSharedPreferences("English",Context.MODE_PRIVATE);//把当前选中的章节与学段存到本地
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("bookCode", bookCode);
        preferencesEditor.putString("chapterId", chapterId);
        preferencesEditor.putInt("selectCategoryposition", selectedSection);
        preferencesEditor.putString("shouCangType", favoriteType);
        preferencesEditor.commit();
    }

    /**
     * Only resultCode is checked, so any RESULT_OK result is taken as a book choice. Its extras
     * must include a non-null "chapter", because startsWith is called on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();// 接收书籍信息数据包
                bookName = bundle.getString("name");
                bookCode = bundle.getString("bookCode");
                chapterName = bundle.getString("chapter");
                chapterId = bundle.getString("chapterId");
                // Removes a three-character prefix of two tabs and ">": "\t\t>Unit 1" becomes
                // "Unit 1".
                if (chapterName.startsWith("\t\t>")) {
                    chapterName = chapterName.substring(3);
                }
                // Both labels read "book-chapter" when a chapter is chosen, or just the book name
                // for the whole book.
                if (!"".equals(chapterName)) {
                    lessonText.setText(bookName + "-" + chapterName);
                    selectBookText.setText(bookName + "-" + chapterName);
                } else {
                    lessonText.setText(bookName);
                    selectBookText.setText(bookName);
                }

                // A new book or chapter always reloads from page 1.
                resourceItems.clear();
                resourceAdapter.notifyDataSetChanged();
                page = 1;
                loadResources(1,bookCode, chapterId,favoriteType);
                break;

            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    // 接受修改阅读状态的操作,刷新阅读数
    @SuppressWarnings("all")
    public void onEventMainThread(ResEvent event){
        if(ResUtils.modifyResNum(resourceItems, event)){
            if(resourceAdapter != null){
                resourceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * onPageSelected maps a pager position to an index in pagedBooks with wrap-around. With 3
     * books, positions 0 to 4 give 2, 0, 1, 2, 0: position 0 maps to the last book and position
     * size + 1 keeps the initial 0.
     */
    public class MyPageChangeListener implements OnPageChangeListener {
        boolean pending = false;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int unusedPostion = 0;
            if (position == 0) {
                unusedPostion = pagedBooks.size() - 1;
            } else if (position != (pagedBooks.size() +1)) {
                unusedPostion = position - 1;
            }
        }

    }

    /**
     * Sets the list height to booksList.size() * itemHeight plus one divider between each pair of
     * rows, adding loadMoreButton's measured height when plus is 0. Example: 5 rows of 120 px, a 2
     * px divider, a 100 px button and plus 0 give 600 + 100 + 8 = 708 px. With an empty list the
     * divider term is one negative divider, here -2.
     */
    public void setListViewHeightBasedOnChildren(int plus) {
        // 获取ListView对应的Adapter
        if (resourceAdapter == null) {

            return;
        }
        listHeight = 0;
        listHeight = booksList.size() * itemHeight;
        if (plus == 0) {
            loadMoreView.measure(0, 0);
            listHeight += loadMoreButton.getMeasuredHeight();
        }
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = resourceListView.getLayoutParams();
        // 高度设置为所有item的高度相加，再加上划分线的总高度
        params.height = listHeight
                + (resourceListView.getDividerHeight() * (booksList
                .size() - 1));
        // 设置listview的布局参数
        resourceListView.setLayoutParams(params);
    }

}
