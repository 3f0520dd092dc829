package com.campus.pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手势锁已打开却没有保存的手势密码时（解锁界面发现没有图案）进入：提示并引导去设置手势密码。
 */
public class GuideGesturePasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole screen is built in code with no layout resource.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels, for example 32px at density 2.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(padding, padding, padding, padding);

		TextView tipView = new TextView(this);
		tipView.setText("您还没有设置手势密码，设置后每次回到应用时需绘制手势解锁");
		tipView.setGravity(Gravity.CENTER);
		tipView.setPadding(0, 0, 0, padding);
		root.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button createButton = new Button(this);
		createButton.setText("创建手势密码");
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideGesturePasswordActivity.this, CreateGesturePasswordActivity.class));
				// Finishing here means leaving the create screen does not return to this guide.
				finish();
			}
		});
		root.addView(createButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
