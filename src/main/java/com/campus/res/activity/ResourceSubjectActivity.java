/*
 * Shows a paged list of topics from ResourceOperator and opens a tapped topic's page in
 * WebviewActivity. The title extra is read in getInitData and replaced by a default in initMyView
 * when it is empty. Unlike ResourceActivity, it takes no filter keys and registers no EventBus
 * subscriber.
 */
package com.campus.res.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseListActivity;
import com.campus.activity.WebviewActivity;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.myinfo.ShareOperator;
import com.campus.res.AdapterHelp;
import com.campus.res.ResourceOperator;
import com.campus.res.bean.SubjectBean;

/**
 * 专题列表
 */
public class ResourceSubjectActivity extends ABaseListActivity<SubjectBean> {

    private String title = "";

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, ResourceSubjectActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void getInitData() {
        super.getInitData();
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void getList(OKGoEvent event) {
        // Passes an empty string as the second argument along with the inherited page; the results
        // go into the same list the adapter shows.
        new ResourceOperator(this, event).getResourceSubjectList(list, "", page);
    }

    @Override
    public void initMyView() {
        needShowEmpty(true);
        if (TextUtils.isEmpty(title)) {
            title = "安全专题";
        }
        setTitle(title);
        adapter = new AdapterHelp(this).getResourceSubjectAdapter(list);
        setAdapter(adapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 has no item; row n shows list index n - 1, so position 1 opens the first
                // topic.
                if (position >= 1) {
                    selectedSubject = list.get(position - 1);
                    if (selectedSubject != null) {
                        // ztUrl is passed on as is, with no host prefix like the one
                        // ResourceBean.getResUrl adds.
                        String url = selectedSubject.getZtUrl();
                        Intent intent = new Intent(ResourceSubjectActivity.this, WebviewActivity.class);
                        // The topic name serves as both the web view title and restitle; unlike
                        // resources, no resid extra is sent.
                        intent.putExtra("title", selectedSubject.getZtName());
                        intent.putExtra("url", url);
                        intent.putExtra("pic", selectedSubject.getZtHaiBao());
                        intent.putExtra("restitle", selectedSubject.getZtName());//资源标题
                        intent.putExtra("canComplaint", true);
                        intent.putExtra("dataJson", ShareOperator.resource2ShareJson(JsonUtils.toJson(selectedSubject)));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The last tapped topic; it is set and read only in the click handler.
     */
    private SubjectBean selectedSubject;

}
