/*
 * Hosts a date picker as a dialog-style screen when started with the int extra "type" equal to 1,
 * and returns the picked date under "data" with result code 1. For that type, initData writes
 * wheel sizes scaled from a 720 by 1280 reference into the "WhellView" preferences, then places
 * SelectDate's view at the bottom of the root layout. Any other type sets no listeners, so taps do
 * not close the screen.
 */
package com.campus.broadcast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

public class DlgActivity extends BaseActivity implements View.OnClickListener,
		SelectDate.DateSelect
{
	private int dialogType;

	public void initData()
	{
		try
		{
			if (dialogType == 1)
			{
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Integer math truncates: a 1080 by 1920 screen gives 1080*30/720 = 45 and
				// 1920*40/1280 = 60, while an 800-wide screen gives 24000/720 = 33.
				int w = dm.widthPixels * 30 / 720;
				int w_w = dm.heightPixels * 40 / 1280;
				getSharedPreferences("WhellView", Context.MODE_PRIVATE).edit().putInt(
					"W_K", w).commit();
				getSharedPreferences("WhellView", Context.MODE_PRIVATE).edit().putInt(
					"W_W_K", w_w).commit();
				SelectDate selectDate = new SelectDate(this,
						getIntent().getStringExtra("start"));
				RelativeLayout root = (RelativeLayout) this.findViewById(R.id.root);
				selectDate.setInterface(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				root.addView(selectDate.getContentView(), params);
				root.setOnClickListener(this);
				findViewById(R.id.ll_select_task_exetime).setOnClickListener(this);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// Clicks on the picker container are caught here so they don't reach the default case,
			// which closes the screen on root taps.
			case R.id.ll_select_task_exetime:
			{

			}
				break;

			default:
			{
				finish();
			}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.campus_activity_listview);

		initData();

	}

	@Override
	public void onDateFinish(String date)
	{
		// A null date closes the screen without setting a result.
		if (date != null)
		{
			Intent intent = new Intent();
			intent.putExtra("data", date);
			setResult(1, intent);
		}
		finish();
	}

}
