/*
 * Hosts the contact pickers as tabs, each one an activity started from an Intent that carries from
 * and the list to preselect. Opened with no type, it shows personal and cluster tabs, plus a
 * public tab when the database returns entries, and restyles the tabs on each change. With from 1
 * and type 0 to 3, it shows a single tab whose child gets the list passed in; any other pair adds
 * no tab. FastSelectListExActivity casts getParent() to this class to set the result and finish.
 */
package com.mx.garrano.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.campus.activity.BaseTabActivity;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FastSelectTab extends BaseTabActivity {
    private TabHost tabHost;
    private boolean isInited = false;
    private int from = 0;
    /**
     * -1 means the screen was opened directly.
     */
    private int type = -1;
    /**
     * Preselect lists handed on to the children; each stays empty unless its type's branch reads
     * it from the extra.
     */
    private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
    private List<StudyRouster> pubs = new ArrayList<StudyRouster>();
    private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();
    private List<StudyRouster> allRousters = new ArrayList<StudyRouster>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fast_select);
        from = getIntent().getIntExtra("from", 0);
        type = getIntent().getIntExtra("type", -1);
        tabHost = getTabHost();
        // 直接打开
        if (type == -1) {
            // The personal and cluster tabs come first only when opened directly; the branches
            // below add the one tab of their kind.
            addPersonalTab();
            addClusterTab();
            // Fills allRousters, which is used only to decide whether the public tab appears.
            DBManager.Instance(this).getRousterDb().queryRousterByGroupId("", allRousters, 4);
            if (allRousters != null && allRousters.size() > 0) {
                addPublicTab();
            }
            // The change listener and the first styling are set up only in this branch.
            tabHost.setOnTabChangedListener(new TabChangeListener());
            tabHost.setCurrentTab(0);
            refreshTabStyle(tabHost);
        } else if (type == 0 && from == 1) { // 公众号
            // The extra is read before addPublicTab runs, so the child receives it.
            pubs = (List<StudyRouster>) getIntent().getSerializableExtra("addPubs");
            addPublicTab();
        } else if (type == 1 && from == 1) { // 群组
            clusters = (List<StudyCluster>) getIntent().getSerializableExtra("addClusters");
            addClusterTab();
        } else if (type == 2 && from == 1) {
            rousters = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
            addPersonalTab();
        } else if (type == 3 && from == 1) {
            groups = (List<StudyGroup>) getIntent().getSerializableExtra("addGroups");
            addGroupTab();
        }
    }

    private void addPersonalTab() {
        Intent intent = new Intent();
        intent.setClass(this, FastSelectListExActivity.class);
        intent.putExtra("from", from);
        // Passes the list that rousters holds when this runs: the empty default when opened
        // directly, the list read from the extra with type 2.
        intent.putExtra("addRousters", (Serializable) rousters);
        // The tab tag is the key that setCurrentTabByTag uses in TabChangeListener.
        tabHost.addTab(tabHost.newTabSpec("个人").setIndicator("个人", null).setContent(intent));
    }

    private void addPublicTab() {
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("from", from);
        intent.putExtra("addPubs", (Serializable) pubs);
        intent.setClass(this, FastSelectListActivity.class);
        // The tag and the visible label differ here; lookups use the tag.
        tabHost.addTab(tabHost.newTabSpec("公众号").setIndicator("发布号", null).setContent(intent));
    }

    private void addClusterTab() {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("from", from);
        intent.putExtra("addClusters", (Serializable) clusters);
        intent.setClass(this, FastSelectListActivity.class);
        tabHost.addTab(tabHost.newTabSpec("群组").setIndicator("群组", null).setContent(intent));
    }

    private void addGroupTab() {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        intent.putExtra("from", from);
        intent.putExtra("addGroups", (Serializable) groups);
        intent.setClass(this, FastSelectListActivity.class);
        tabHost.addTab(tabHost.newTabSpec("分组").setIndicator("分组", null).setContent(intent));
    }

    class TabChangeListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            tabHost.setCurrentTabByTag(tabId);
            refreshTabStyle(tabHost);
        }
    }

    /**
     * The selected tab gets 18sp orange text and the fast_sel background, and the others get black
     * text and background resource 0, which removes any background. Each tab widget child must
     * hold a TextView with id android.R.id.title, as the cast expects.
     */
    private void refreshTabStyle(TabHost host) {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            View view = host.getTabWidget().getChildAt(i);
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(18);
            if (host.getCurrentTab() == i) {
                tv.setTextColor(0xffff9c00);
                view.setBackgroundResource(R.drawable.fast_sel);
            } else {
                tv.setTextColor(getResources().getColorStateList(android.R.color.black));
                view.setBackgroundResource(0);
            }
        }
    }
}
