/*
 * Lets the user edit one line of text, passed in as the "content" extra, with a live length
 * counter, and returns it to the caller under the same key with result code 100. The "title" extra
 * names the screen, and the "TextSize" extra sets both the length cap and the validation mode.
 */
package com.mx.garrano.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.R;

import java.util.regex.Pattern;

public class EditActivity extends BaseActivity {
	private String title;
	private String content;
	/**
	 * Read from the "TextSize" extra, or 0 if absent. It caps input through a LengthFilter and is
	 * shown as the counter's denominator.
	 */
	private int maxLength;
	
	@ViewInject(R.id.layout_sig)
	RelativeLayout sigLayout;
	@ViewInject(R.id.content_info)TextView titleView;
	@ViewInject(R.id.words_counts)TextView counterView;
	@ViewInject(R.id.name_contents)EditText contentEdit;
	
	@OnClick(R.id.back_button)
	public void backonClick(View view){
		finish();
	}
	@OnClick(R.id.tv_save_modify)
	public void okonClick(View view){
		// Only a cap of 200 skips the character check. Any other cap requires one or more CJK
		// ideographs, letters, digits or underscores, so "ab_12" passes, while "a b" or an empty
		// field is refused and the screen stays open.
		if(maxLength != 200){
			if (!Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", contentEdit.getText().toString())) {
				Toast.makeText(this, "输入内容只允许由字母数字中文下划线组成,请修改后保存。", Toast.LENGTH_SHORT).show();
				return;
					}
		}
		Intent intent = new Intent();
		intent.putExtra("content", contentEdit.getText().toString());
		setResult(100, intent);
		finish();
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_textview_contents);
		super.onCreate(savedInstanceState);
		
		title = this.getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.tv_save_modify)).setText("确认");
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		content = this.getIntent().getStringExtra("content");
		maxLength = this.getIntent().getIntExtra("TextSize", 0);
		ViewUtils.inject(this);
		
		counterView.setText(content.length()+"/"+String.valueOf(maxLength));
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		titleView.setText(title);
		sigLayout.setVisibility(View.GONE);
		// The watcher is attached before the initial setText, so the counter is refreshed from the
		// text actually placed in the field.
		contentEdit.addTextChangedListener(watcher);
		contentEdit.setText(content);
	}
	
	//文本监听器
	public TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts the characters of the whole current text, e.g. "hello" with a cap of 20 shows
			// "5/20".
			counterView.setText(String.valueOf(s.toString().length())+"/"+String.valueOf(maxLength));
			counterView.setTextColor(0xff8e8e8e);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
