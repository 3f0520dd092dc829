/*
 * Shows a grid of business entries stored locally under the parent code passed in the "pbusicode"
 * extra. The title is the "pbusiname" extra, or "应用" when that extra is absent. onCreate fills the
 * list from the business database before it builds BusinessGridViewAdapter over that same list, so
 * the grid shows whatever the query added. The back button closes the screen.
 */
package com.mx.garrano.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.adapter.BusinessGridViewAdapter;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuItemLevel2Activity extends BaseActivity implements View.OnClickListener {
    private String businessName;
    private String businessCode;
    private GridView gridView;
    private BusinessGridViewAdapter adapter;
    /**
     * Created here so the query in onCreate has a non-null list to add into.
     */
    private List<BusinessItem> businessItems = new ArrayList<BusinessItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_item_activity);
        businessCode = getIntent().getStringExtra("pbusicode");
        if (getIntent().getStringExtra("pbusiname") == null) {
            businessName = "应用";
        } else {
            businessName = getIntent().getStringExtra("pbusiname");
        }

        PreferencesUtils.getSharePreStr(MenuItemLevel2Activity.this, "USER_CODE");
        // The query fills businessItems in place. It must run before the adapter is built below,
        // because the adapter receives this same list.
        DBManager.Instance(this).getBusinessDb().qureyBusinessList(businessItems, businessCode, "");
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_textview)).setText(businessName);
        gridView = (GridView) findViewById(R.id.gv_menu_items);
        adapter = new BusinessGridViewAdapter(this, businessItems);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
