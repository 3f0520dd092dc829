/*
 * Shows the signed-in user's points screen: a header with avatar, nickname and point totals, a
 * paged list of point records, and entries that open the rule, ranking, exchange and trend pages
 * in WebviewActivity. onCreate reads the account name and token from preferences, builds the page
 * URLs and the avatar loaders, then calls initTitleBar and initViews. initViews ends with
 * loadUserInfo, which fills the header from the local roster DB and then calls loadPoints. Only a
 * successful points summary starts getPointList for page 1; later pages come from the list's
 * load-more callback, and PointAdapter draws the shared points list.
 */
package com.campus.myinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人积分Activity
 */
public class MyPointActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter reads the points list directly, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private PointAdapter adapter;
    // 界面控件
    private ImageView headImage;
    private TextView nameText, levelText, rankText, pointText, todayPointText, monthPointText,
            trendText, ruleText;
    private Button exchangeButton;
    private XListView pointList;
    /**
     * Rows collected across pages; the list is cleared only when page 1 arrives and is read by
     * PointAdapter on the UI side.
     */
    private List<PointData> points = new ArrayList<PointData>();
    // 头像加载工具
    private ImageAsy boyImageLoader;
    /**
     * loadUserInfo picks one of the two loaders by the roster entry's sex flag; both are created
     * in onCreate before initViews, because loadUserInfo runs from there.
     */
    private ImageAsy girlImageLoader;
    // 用户数据
    private String username = "";
    /**
     * Set in onCreate from preferences; sent with both point requests and built into the three
     * page URLs.
     */
    private String token = "";
    // 积分排行/积分兑换/积分规则的url
    private String rankUrl = "";
    private String exchangeUrl = "";
    /**
     * Built once in onCreate, so they keep the username and token read at that moment for the life
     * of the activity.
     */
    private String ruleUrl = "";
    // 分页数据
    private int page = 1;
    /**
     * page is the last page requested, starting at 1; getPointList compares the row count with
     * this page times 20, so pageSize and that 20 have to change together.
     */
    private int pageSize = 20;

    /**
     * 初始化界面控件
     */
    private void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_headimg);
        nameText = (TextView) findViewById(R.id.tv_name);
        levelText = (TextView) findViewById(R.id.tv_level);
        rankText = (TextView) findViewById(R.id.tv_rank);
        pointText = (TextView) findViewById(R.id.tv_point);
        todayPointText = (TextView) findViewById(R.id.tv_todaypoint);
        monthPointText = (TextView) findViewById(R.id.tv_monthpoint);
        trendText = (TextView) findViewById(R.id.tv_trendlook);
        trendText.setOnClickListener(this);
        rankText.setOnClickListener(this);
        exchangeButton = (Button) findViewById(R.id.btn_point_exchange);
        exchangeButton.setOnClickListener(this);
        pointList = (XListView) findViewById(R.id.lv_point);
        // A transparent selector means tapping a row shows no highlight.
        pointList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Both pull modes start off; getPointList turns load-more on once a full page has arrived,
        // while refresh stays off to match the empty onRefresh.
        pointList.setPullRefreshEnable(false);
        pointList.setPullLoadEnable(false);
        pointList.setShowHeadTime(false);
        adapter = new PointAdapter();
        pointList.setAdapter(adapter);
        pointList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advance first and then fetch; because the new page is above 1, getPointList
                // appends instead of replacing.
                page++;
                getPointList(page, pageSize);
            }
        });
        // Header loading starts here, so every header view above must already be found.
        loadUserInfo();
    }

    /**
     * List停止加载数据
     */
    private void stopRefreshing() {
        // Stops both the refresh header and the load-more footer; it runs at the start of every
        // list response.
        pointList.stopRefresh();
        pointList.stopLoadMore();
    }

    /**
     * 加载个人基本信息
     */
    private void loadUserInfo() {
        String username = PreferencesUtils
                .getSharePreStr(MyPointActivity.this, "account_username");
        // Looks up the user's own roster entry; when none is found the header keeps its layout
        // defaults, but the point totals still load.
        StudyRouster sr = DBManager.Instance(MyPointActivity.this).getRousterDb()
                .queryByPtotypeandJid(5, username);
        if (null != sr) {
            byte[] image = sr.getHeadImage();
            Bitmap bitmap;
            // The assignment inside the condition decodes only non-empty bytes; a decode that
            // yields null falls through to the URL loaders.
            if (null != image && image.length > 0 && (bitmap = Utils.Bytes2Bimap(image)) != null) {
                // Converts 29 dp to pixels for the rounded avatar; for example, at a density of
                // 2.0 this gives 58 px, truncated by the int cast.
                int mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        29, MyPointActivity.this.getResources().getDisplayMetrics());
                headImage.setImageBitmap(ImageTools.bitmap2Round(bitmap, mDefaultSize));
            } else {
                // Only the exact value "Y" picks the boy loader; any other value, null included,
                // uses the girl loader.
                if ("Y".equals(sr.getSex())) {
                    boyImageLoader.showImage(sr.getHeadUrl(), headImage);
                } else {
                    girlImageLoader.showImage(sr.getHeadUrl(), headImage);
                }
            }
            nameText.setText(sr.getNickName());
        }
        // 加载积分信息
        loadPoints();
    }

    /**
     * 加载积分数据
     */
    private void loadPoints() {
        try {
            ((com.campus.application.MyApplication) MyPointActivity.this.getApplication())
                    .getNetInterFace().getPoint(username, token, new HttpGetNetData.HttpGetInterFace() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(String result) {
                            try {
                                // An empty body is reported as a network error; any exception
                                // while parsing is swallowed by the empty catch, leaving the
                                // header as it was.
                                if (result.length() > 0) {
                                    JSONObject obj = new JSONObject(result);
                                    // Only a JSON boolean false counts as failure: get returns a
                                    // Boolean for true or false, and only that equals the boxed
                                    // false, so a string "false" goes to the else branch; a
                                    // missing "ret" key throws and is swallowed.
                                    if (obj.get("ret").equals(false)) {
                                        Toast.makeText(MyPointActivity.this, obj.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        pointText.setText(obj.getString("totalpoint"));
                                        todayPointText.setText(obj.getString("todaypoint"));
                                        monthPointText.setText(obj.getString("monthpoint"));
                                        rankText.setText("排名" + obj.getString("monthranking"));
                                        // The record list is requested only after the summary
                                        // succeeds, using the current page, which is 1 on first
                                        // load.
                                        getPointList(page, pageSize);
                                    }
                                } else {
                                    Toast.makeText(MyPointActivity.this,
                                            DateUtil.getString(MyPointActivity.this,
                                                    R.string.net_work_erro), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText("我的积分");
        // The title bar's right-hand text view is reused as the rule entry and made visible.
        ruleText = (TextView) findViewById(R.id.tv_save_modify);
        ruleText.setText("规则");
        ruleText.setOnClickListener(this);
        ruleText.setVisibility(View.VISIBLE);
    }

    /**
     * 积分列表项的控件
     */
    static class ViewHolder2 {
        /**
         * Row views cached on each inflated row, so getView looks them up only once per row view.
         */
        TextView sortText, scoreText, timeText, descText;
    }

    /**
     * Fetches one page of point records and merges it into points: page 1 replaces the list and
     * later pages append. The page parameter hides the field of the same name, and only the
     * load-more check reads the field.
     */
    protected void getPointList(final int page, int pagesize) {
        try {
            ((MyApplication) getApplication()).getNetInterFace().getPointList(username, token,
                    page, pagesize, new HttpGetNetData.HttpGetInterFace() {

                        @Override
                        public void onResult(String result) {
                            try {
                                // Called first so the list's spinner stops on every outcome below,
                                // errors included.
                                stopRefreshing();
                                if (result.length() > 0) {
                                    JSONObject obj = new JSONObject(result);
                                    if (obj.get("ret").equals(false)) {
                                        Toast.makeText(MyPointActivity.this, obj.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Replacing on page 1 keeps a repeated first load from
                                        // duplicating rows.
                                        if (page == 1) {
                                            points.clear();
                                        }
                                        JSONArray array = obj.getJSONArray("pointsList");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject resultJsonObject = array.getJSONObject(i);
                                            PointData point = new PointData();
                                            point.setId(resultJsonObject.getString("id"));
                                            point.setCreateTime(resultJsonObject
                                                    .getString("createtime"));
                                            point.setResid(resultJsonObject.getString("resid"));
                                            point.setResdiscript(resultJsonObject
                                                    .getString("resdescribe"));
                                            // Score, type and usertype go through
                                            // PreferencesUtils.isInt, while the string fields use
                                            // getString, which throws on a missing key. That throw
                                            // ends the page at that row; earlier rows are kept.
                                            point.setScore(PreferencesUtils.isInt(
                                                    resultJsonObject, "score"));
                                            point.setSort(resultJsonObject.getString("sort"));
                                            point.setSortName(resultJsonObject.getString("sortname"));
                                            point.setOrgid(resultJsonObject.getString("orgid"));
                                            point.setType(PreferencesUtils.isInt(resultJsonObject,
                                                    "type"));
                                            point.setUsertype(PreferencesUtils.isInt(
                                                    resultJsonObject, "usertype"));
                                            points.add(point);
                                        }
                                        // For example, page 1 with 20 rows gives 20 >= 1 * 20,
                                        // which enables load-more; if page 2 then brings 7 rows,
                                        // 27 < 40 turns it off. An empty page 1 keeps it off.
                                        if (points.size() != 0
                                                && points.size() >= (MyPointActivity.this.page * 20)) {
                                            pointList.setPullLoadEnable(true);
                                        } else {
                                            pointList.setPullLoadEnable(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(MyPointActivity.this,
                                            DateUtil.getString(MyPointActivity.this,
                                                    R.string.net_work_erro), Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (Exception e1) {
                                // Still notify, so rows parsed before the failure are drawn, then
                                // show the network error.
                                adapter.notifyDataSetChanged();
                                Toast.makeText(MyPointActivity.this,
                                        DateUtil.getString(MyPointActivity.this,
                                                R.string.net_work_erro), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onStart() {

                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 适配器
     */
    class PointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; the record's own id is not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A row view is inflated only when none is recycled; recycled rows reuse the holder
            // stored in their tag.
            if (null == convertView) {
                holder = new ViewHolder2();
                convertView = View.inflate(MyPointActivity.this, R.layout.list_mypoint_item, null);
                holder.sortText = (TextView) convertView.findViewById(R.id.tv_sort);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_point_des);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            PointData point = points.get(position);
            // sort
            if (point.getSortName() == null || "null".equals(point.getSortName())
                    || "".equals(point.getSortName())) {
                // A literal "null" string or an empty one is treated the same as a missing sort
                // name.
                holder.sortText.setText("未知操作");
            } else {
                holder.sortText.setText(point.getSortName());
            }
            // desc
            if (point.getResdiscript() == null || "null".equals(point.getResdiscript())
                    || "".equals(point.getResdiscript())) {
                // Recycled rows may have been hidden before, so the else branch has to set VISIBLE
                // again.
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(point.getResdiscript());
                holder.descText.setVisibility(View.VISIBLE);
            }
            // score
            if (point.getType() == 2) {
                // Type 3 is shown as a red deduction; type 2 and every other type are shown as a
                // blue gain.
                holder.scoreText.setText("+" + point.getScore());
                holder.scoreText.setTextColor(Color.parseColor("#4EB7FA"));
            } else if (point.getType() == 3) {
                holder.scoreText.setText("-" + point.getScore());
                holder.scoreText.setTextColor(Color.RED);
            } else {
                holder.scoreText.setText("+" + point.getScore());
                holder.scoreText.setTextColor(Color.parseColor("#4EB7FA"));
            }
            // time
            if (point.getCreateTime().contains(".0")) {
                // For a value in the form yyyy-MM-dd HH:mm:ss.0, this drops the first five
                // characters and the last two, leaving MM-dd HH:mm:ss.
                holder.timeText.setText(point.getCreateTime().subSequence(5,
                        point.getCreateTime().length() - 2));
            } else {
                // Otherwise only the first five characters are dropped, so createTime must hold at
                // least five characters.
                holder.timeText.setText(point.getCreateTime().substring(5));
            }
            return convertView;
        }
    }

    /************ 实现父类方法 ******************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mypoint);
        // 获取用户数据
        username = PreferencesUtils.getSharePreStr(MyPointActivity.this, "account_username");
        token = PreferencesUtils.getSharePreStr(MyPointActivity.this, "TOKEN");
        // 初始化url链接数据
        ruleUrl = Constants.BUSINESS_URL + "outinterface/rule.action?usercode=" + username
                + "&token=" + token;
        rankUrl = Constants.BUSINESS_URL + "outinterface/ranking.action?usercode=" + username
                + "&token=" + token;
        exchangeUrl = Constants.BUSINESS_URL + "outinterface/exchange.action?usercode=" + username
                + "&token=" + token;
        // 初始化头像
        boyImageLoader = new ImageAsy(MyPointActivity.this, R.drawable.head_boy_circle, 29);
        girlImageLoader = new ImageAsy(MyPointActivity.this, R.drawable.head_girl_circle, 29);
        // 初始化控件
        initTitleBar();
        // This comes after the loaders are created, because initViews leads into loadUserInfo,
        // which uses them.
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Three ids lead back; each other case opens WebviewActivity with a title and a URL extra.
        switch (view.getId()) {
        case R.id.left_back_layout:
        case R.id.back_btn:
        case R.id.content_info:
            finish();
            break;
        case R.id.tv_save_modify:
            // 积分规则
            Intent intent3 = new Intent(MyPointActivity.this, WebviewActivity.class);
            intent3.putExtra("title", "规则");
            intent3.putExtra("url", ruleUrl);
            startActivity(intent3);
            break;
        case R.id.tv_rank:
            // 积分排行
            Intent intent2 = new Intent(MyPointActivity.this, WebviewActivity.class);
            intent2.putExtra("title", "积分排名");
            intent2.putExtra("url", rankUrl);
            startActivity(intent2);
            break;
        case R.id.btn_point_exchange:
            // 积分兑换
            Intent intent = new Intent(MyPointActivity.this, WebviewActivity.class);
            intent.putExtra("title", "积分兑换");
            intent.putExtra("url", exchangeUrl);
            startActivity(intent);
            break;
        case R.id.tv_trendlook:
            // 积分趋势
            Intent intent4 = new Intent(MyPointActivity.this, WebviewActivity.class);
            intent4.putExtra("title", "趋势");
            intent4.putExtra("url", "");
            startActivity(intent4);
            break;
        default:
            break;
        }
    }
}
