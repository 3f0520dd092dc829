package com.campus.clazzcircle;

import android.os.Bundle;
import android.view.View;

import com.mx.garrano.R;
import com.mx.garrano.activity.DiscoverActivity;

/**
 * 班级圈（菜单 circle / oper_circle_send 进入）：与首页“发现”页签的班级圈是同一个界面，
 * 以独立页面打开，所以标题栏显示“返回”（DiscoverActivity.onClick 的 R.id.back 关闭页面）。
 */
public class ClazzCircleActivity extends DiscoverActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first so the layout containing R.id.back exists.
		super.onCreate(savedInstanceState);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
}
