/*
 * Shows a paged list of resources for one bookCode and ksid, and opens a tapped resource in
 * WebviewActivity. Both keys arrive as a JSON string in the itemData extra and are parsed in
 * getInitData. getList passes them, with the stored ORGID and the inherited page and list, to
 * ResourceOperator, which fills the same list the adapter displays. The activity is subscribed on
 * EventBus from initMyView until onDestroy, so ResEvent posts can update counts on items already
 * loaded and redraw the list.
 */
package com.campus.res.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseListActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.myinfo.ShareOperator;
import com.campus.res.AdapterHelp;
import com.campus.res.ResUtils;
import com.campus.res.ResourceOperator;
import com.campus.res.bean.ResEvent;
import com.campus.res.bean.ResourceBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 资源列表
 */
public class ResourceActivity extends ABaseListActivity<ResourceBean> {

    /**
     * Set from the title extra; initMyView replaces it with a default label when it is missing or
     * empty.
     */
    private String title = "";
    private String bookCode = "";
    private String ksid = "";
    /**
     * Stays empty until initMyView reads it from preferences; getList sends whatever value it
     * holds when it is called.
     */
    private String orgId = "";

    /**
     * Both extras are read back in getInitData; itemData must be a JSON object string such as the
     * one ResourceClassifyActivity.openResourceList builds.
     */
    public static void startActivity(Context context, String title, String itemData) {
        Intent intent = new Intent(context, ResourceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("itemData", itemData);
        context.startActivity(intent);
    }

    @Override
    protected void getInitData() {
        super.getInitData();
        title = getIntent().getStringExtra("title");
        String itemData = getIntent().getStringExtra("itemData");
        if (!TextUtils.isEmpty(itemData)) {
            // Malformed itemData is only logged, which leaves bookCode and ksid empty, so getList
            // then sends empty keys.
            try {
                JSONObject json = new JSONObject(itemData);
                bookCode = PreferencesUtils.isNull(json, "bookCode");
                ksid = PreferencesUtils.isNull(json, "ksid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getList(OKGoEvent event) {
        // The same inherited list the adapter shows is handed over together with the current page,
        // so loaded rows land directly in the displayed data.
        new ResourceOperator(this, event).getResourceList(list, "resObtain", bookCode, ksid, orgId, page);
    }

    @Override
    public void initMyView() {
        needShowEmpty(true);
        // Must be paired with the unregister call in onDestroy, or ResEvent posts would keep
        // reaching a destroyed activity.
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(title)) {
            title = "资源";
        }
        setTitle(title);
        orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
        adapter = new AdapterHelp(this).getResourceAdapter(list);
        setAdapter(adapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 has no matching item and rows are shifted by one, so tapping position 3
                // reads list index 2.
                if (position >= 1) {
                    selectedBean = list.get(position - 1);
                    if (selectedBean != null) {
                        // getResUrl prepends the resource host to relative paths, so the web view
                        // receives a full URL.
                        String url = selectedBean.getResUrl();
                        Intent intent = new Intent(ResourceActivity.this, WebviewActivity.class);
                        intent.putExtra("title", DateUtil.getString(ResourceActivity.this, R.string.res_preview));
                        intent.putExtra("url", url);
                        intent.putExtra("pic", selectedBean.getResImg());
                        intent.putExtra("resid", selectedBean.getResId());//资源id
                        intent.putExtra("restitle", selectedBean.getResName());//资源标题
                        intent.putExtra("canComplaint", true);
                        // The whole bean is serialized to JSON and converted by ShareOperator into
                        // the data the web view uses for sharing.
                        intent.putExtra("dataJson", ShareOperator.resource2ShareJson(JsonUtils.toJson(selectedBean)));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The last tapped item; it is set and read only inside the click handler.
     */
    private ResourceBean selectedBean;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 资源数据操作
     *
     * @param event
     */
    public void onEventMainThread(ResEvent event) {
        // The list is redrawn only when modifyResBeanNum returns true, and only once the adapter
        // exists.
        if (ResUtils.modifyResBeanNum(list, event)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
