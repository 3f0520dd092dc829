/*
 * Shows a list of sub-organisations received in the intent extra "orgs", using the adapter from
 * AdapterHelp; the back layout closes the screen.
 */
package com.campus.specialexamination.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.bean.BaseBean;
import com.mx.garrano.R;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SubOrgActivity extends BaseActivity implements View.OnClickListener{

	private List<BaseBean> orgs = new ArrayList<BaseBean>();

	private XListView listView;
	
	private void initViews(){
		((TextView)findViewById(R.id.content_info)).setText("下属单位");
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.lv_data);
		listView.setAdapter((new AdapterHelp(this)).getSubOrgAdapter(orgs));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_listview);
		// Must be read before initViews, because the adapter receives this list reference. If the
		// extra is missing, getSerializableExtra returns null and the adapter receives null.
		orgs = (ArrayList<BaseBean>) this.getIntent().getSerializableExtra("orgs");
		initViews();
	}

}
