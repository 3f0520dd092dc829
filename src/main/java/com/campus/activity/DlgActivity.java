/*
 * Hosts a SelectDate picker pinned to the bottom of the screen and returns the chosen date to the
 * caller. onCreate reads type from the intent, and only type 1 builds the picker. It first stores
 * screen-scaled sizes in the WhellView preferences, then seeds the picker with the start extra.
 * SelectDate calls back into onDateFinish, which hands a non-null date back under data with result
 * code 1 and then finishes.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.mx.garrano.R;

public class DlgActivity extends BaseActivity implements SelectDate.DateSelect {
	
	private int type;

	
	public void initData() {
		if(type == 1) {
			try {
				DisplayMetrics dm = new DisplayMetrics();  
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Scaled from a 720x1280 reference: a 1080x1920 screen gives k = 1080*30/720 = 45
				// and kw = 1920*40/1280 = 60. Both are written before SelectDate is constructed.
				int k = dm.widthPixels * 30 / 720;
				int kw = dm.heightPixels * 40 / 1280;
				
				this.getSharedPreferences("WhellView", MODE_PRIVATE).edit().putInt("W_K", k).commit();
				this.getSharedPreferences("WhellView", MODE_PRIVATE).edit().putInt("W_W_K", kw).commit();

				SelectDate selectDate = new SelectDate(this, getIntent().getStringExtra("start"));
				RelativeLayout selectLayout = (RelativeLayout)this.findViewById(R.id.root);
				selectDate.setInterface(this);
				RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				selectParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				selectParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				selectLayout.addView(selectDate.getContentView(), selectParams);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0, in which case initData adds nothing and only the layout is shown.
		type =  getIntent().getIntExtra("type", 0);
		this.setContentView(R.layout.campus_activity_listview);
		initData();
	}

	@Override
	public void onDateFinish(String sDate) {
		if(sDate != null) {
			Intent intent = new Intent();
			intent.putExtra("data", sDate);
			// When sDate is null no result is set, so the caller sees the default cancelled
			// result.
			setResult(1, intent);
		} 
		finish();
	}
}
