/*
 * Edits one short text, picked by the integer "type" extra, and hands it back to the caller.
 * onCreate reads the type and shows either the single-line name box or the multi-line content box.
 * It fills that box from the "contents" extra and caps its length, and the shared watcher keeps
 * the matching counter in step while the user types. On save, onClick checks the input for that
 * type and then finishes with a per-type result code and extra. For type 2 it instead submits the
 * text through EarlyWarnOperator, and submitCallback reports the outcome and closes the screen.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IEarlyWarnEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.model.EarlyWarnHistoryInfo;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ChangeTextViewContents extends BaseActivity implements
		View.OnClickListener {
	private EditText nameInput;
	private EditText contentInput;
	private TextView infoTitle;
	/**
	 * Selects the mode: 0 name (10 chars), 1 signature (100), 2 handling result (500, submitted
	 * remotely), 3 broadcast content (500), 4 inspection title (20), 5 remark (100), 6 meeting
	 * name (100). It stays 0 until onCreate reads the extra.
	 */
	private int type = 0;
	private TextView nameCounter, contentCounter;
	/**
	 * Text passed in by the caller. onCreate cuts it to the type's limit by hand because each
	 * LengthFilter is installed only after the text is placed in the box.
	 */
	private String initialContent;
	/**
	 * Set only for type 2 and passed to setHandleResult to identify the record being handled.
	 */
	private String infoId;
	/**
	 * Created for types 2, 3 and 4, but only submitCallback uses it, and only a type 2 save starts
	 * that callback.
	 */
	private Loading loading;

	/**
	 * Shared by both inputs. Which counter it updates depends on type, not on which box changed;
	 * this works because each type hides the other box.
	 */
	public TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Below the limit the counter shows the current length, so 7 typed characters in type
			// 0 give "7/10". At the limit, which the filter stops the text from passing, it shows
			// the full count in the warning color.
			if (type == 0) {
				if (s.toString().length() < 10) {
					int len = s.toString().length();
					nameCounter.setText(len + "/10");
					nameCounter.setTextColor(-7434610);
				} else {
					nameCounter.setTextColor(-65536);
					nameCounter.setText("10/10");
				}
			} else if (type == 1 || type == 5) {
				if (s.toString().length() < 100) {
					int len = s.toString().length();
					contentCounter.setText(len + "/100");
					contentCounter.setTextColor(-7434610);
				} else {
					contentCounter.setTextColor(-65536);
					contentCounter.setText("100/100");
				}
			} else if (type == 2 || type == 3) {
				if (s.toString().length() < 500) {
					int len = s.toString().length();
					contentCounter.setText(len + "/500");
					contentCounter.setTextColor(-7434610);
				} else {
					contentCounter.setTextColor(-65536);
					contentCounter.setText("500/500");
				}
			} else if (type == 4) {
				if (s.toString().length() < 20) {
					int len = s.toString().length();
					nameCounter.setText(len + "/20");
					nameCounter.setTextColor(-7434610);
				} else {
					nameCounter.setTextColor(-65536);
					nameCounter.setText("20/20");
				}
			} else if (type == 6) {
				if (s.toString().length() < 100) {
					int len = s.toString().length();
					contentCounter.setText(len + "/100");
					contentCounter.setTextColor(-7434610);
				} else {
					contentCounter.setTextColor(-65536);
					contentCounter.setText("100/100");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		// Each type has its own check and result code. Types 5 and 6 both return 106 under the
		// "content" extra.
		case R.id.tv_save_modify:
			if (type == 0) {
				// The saved name drops outer whitespace and all newlines, but the pattern below is
				// tested on the raw box text. Any space or newline in the box is therefore
				// rejected, and an empty box fails too because the pattern needs at least one
				// character.
				String name = nameInput.getText().toString().trim()
						.replace("\n", "");
				if (!Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$",
						nameInput.getText().toString())) {
					Toast.makeText(this,
							"输入内容只允许由字母数字中文下划线组成,请修改后保存。",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(101, intent);
				finish();
			} else if (type == 1) {
				String sig = contentInput.getText().toString().trim()
						.replace("\n", "");
				Intent intent = new Intent();
				intent.putExtra("signature", sig);
				setResult(102, intent);
				finish();
			} else if (type == 2) {
				// Only a zero-length box is rejected; text made of spaces passes and is submitted
				// untrimmed. The screen stays open until submitCallback finishes it.
				if (contentInput.getText().toString().length() == 0) {
					Toast.makeText(ChangeTextViewContents.this, "请先填写处理结果",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					new EarlyWarnOperator(ChangeTextViewContents.this,
							submitCallback).setHandleResult(infoId,
							contentInput.getText().toString());
				}
			} else if (type == 3) {
				// Text that is empty after trimming and removing newlines keeps the screen open
				// and shows a toast.
				String content = contentInput.getText().toString().trim()
						.replace("\n", "");
				if (content.length() == 0) {
					Toast.makeText(ChangeTextViewContents.this, "播报内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("content", content);
					setResult(103, intent);
					finish();
				}
			} else if (type == 4) {
				// Types 4 to 6 return the text exactly as typed, with no trimming and no empty
				// check.
				String content = nameInput.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(104, intent);
				finish();
			} else if (type == 5) {
				String content = contentInput.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(106, intent);
				finish();
			} else if (type == 6) {
				String content = contentInput.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(106, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to run before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_textview_contents);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.content_info)).setText("修改个性签名");
		nameInput = (EditText) findViewById(R.id.name_contents);
		nameCounter = (TextView) findViewById(R.id.words_counts);
		infoTitle = (TextView) findViewById(R.id.content_info);
		contentInput = (EditText) findViewById(R.id.sig_contents);
		contentCounter = (TextView) findViewById(R.id.sig_counts);
		// The listeners are attached before type is read, but the first setText below runs
		// afterwards, so its callback already counts against the right limit.
		contentInput.addTextChangedListener(watcher);
		nameInput.addTextChangedListener(watcher);
		// Defaults to 0 (name). Every type except 2 calls length() on the contents, so callers of
		// those types must pass the "contents" extra.
		type = getIntent().getIntExtra("type", 0);
		initialContent = getIntent().getStringExtra("contents");

		if (type == 0) {
			// For example, a 14-character name keeps its first 10 characters. The counter is set
			// explicitly as well.
			if (initialContent.length() > 10) {
				initialContent = initialContent.substring(0, 10);
			}
			nameInput.setSelectAllOnFocus(true);
			nameCounter.setText(initialContent.length() + "/10");
			nameInput.setText(initialContent);
			infoTitle.setText(getResources().getString(R.string.modify_name));
			findViewById(R.id.layout_sig).setVisibility(View.GONE);
			// The cursor is placed at the trimmed length, so for "abc  " it sits at 3, before the
			// trailing spaces.
			int position = initialContent.trim().length();
			nameInput.setSelection(position);
			nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
		} else if (type == 1) {
			if (initialContent.length() > 100) {
				initialContent = initialContent.substring(0, 100);
			}
			contentInput.setSelectAllOnFocus(true);
			contentCounter.setText(initialContent.length() + "/100");
			contentInput.setText(initialContent);
			infoTitle.setText(getResources().getString(R.string.modify_signature));
			int position = initialContent.trim().length();
			contentInput.setSelection(position);
			contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					100) });
			findViewById(R.id.layout_name).setVisibility(View.GONE);
		} else if (type == 2) {
			// Type 2 always starts empty, whatever contents were passed, and needs the "infoid"
			// extra to submit.
			infoId = getIntent().getStringExtra("infoid");
			contentInput.setSelectAllOnFocus(true);
			contentCounter.setText("0/500");
			contentInput.setText("");
			contentInput.setTextSize(16);
			infoTitle.setText("处理结果");
			int position = 0;
			contentInput.setSelection(position);
			contentInput.setMaxHeight(300);
			contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					500) });
			loading = new Loading(this, R.style.alertdialog_theme);
			findViewById(R.id.layout_name).setVisibility(View.GONE);
		} else if (type == 3) {
			if (initialContent.length() > 500) {
				initialContent = initialContent.substring(0, 500);
			}
			contentInput.setSelectAllOnFocus(true);
			contentCounter.setText(initialContent.length() + "/500");
			contentInput.setText(initialContent);
			infoTitle.setText("修改播报内容");
			int position = initialContent.trim().length();
			contentInput.setSelection(position);
			contentInput.setMaxHeight(300);
			contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					500) });
			loading = new Loading(this, R.style.alertdialog_theme);
			findViewById(R.id.layout_name).setVisibility(View.GONE);
		} else if (type == 4) {
			if (initialContent.length() > 20) {
				initialContent = initialContent.substring(0, 20);
			}
			nameInput.setSelectAllOnFocus(true);
			nameCounter.setText(initialContent.length() + "/20");
			nameInput.setText(initialContent);
			findViewById(R.id.layout_sig).setVisibility(View.GONE);
			int position = initialContent.trim().length();
			nameInput.setSelection(position);
			infoTitle.setText("填写检查标题");
			nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			loading = new Loading(this, R.style.alertdialog_theme);

		} else if (type == 5) {
			if (initialContent.length() > 100) {
				initialContent = initialContent.substring(0, 100);
			}
			contentInput.setSelectAllOnFocus(true);
			contentCounter.setText(initialContent.length() + "/100");
			contentInput.setText(initialContent);
			infoTitle.setText("添加备注");
			int position = initialContent.trim().length();
			contentInput.setSelection(position);
			contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					100) });
			findViewById(R.id.layout_name).setVisibility(View.GONE);
		} else if (type == 6) {
			if (initialContent.length() > 100) {
				initialContent = initialContent.substring(0, 100);
			}
			contentInput.setSelectAllOnFocus(true);
			contentCounter.setText(initialContent.length() + "/100");
			contentInput.setText(initialContent);
			infoTitle.setText("会议名称");
			int position = initialContent.trim().length();
			contentInput.setSelection(position);
			contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					100) });
			findViewById(R.id.layout_name).setVisibility(View.GONE);
		}

		// The back area and the save label both route to onClick. The save label is shown and
		// restyled here for every type.
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_save_modify)).setText("保存");
		((TextView) findViewById(R.id.tv_save_modify))
				.setTextColor(getResources().getColor(R.color.color_blue));
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);

	}

	/**
	 * Used only for type 2 submissions. onStart shows the loading dialog that type creates.
	 */
	private AsyEvent submitCallback = new AsyEvent() {

		@Override
		public void onStart() {
			loading.showTitle("提交中……");
		}

		@Override
		public void onSuccess(Object result) {
			loading.close(null);
			// The reply is read as a HashMap holding the updated record under "info", and that
			// record is posted on the EventBus with code -1 for any subscribers. Any cast or
			// lookup error is swallowed, so the success toast and finish still happen.
			try {
				EarlyWarnHistoryInfo info = (EarlyWarnHistoryInfo) ((HashMap) result)
						.get("info");
				EventBus.getDefault().post(
						new IEarlyWarnEvent(-1,
								info));
			} catch (Exception e) {
			}
			Toast.makeText(ChangeTextViewContents.this, "处理结果提交成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onFailure(Object result) {
			loading.close(null);
			// On failure the screen stays open so the user can submit again. A map that holds a
			// record posts it and shows its title as the message. A missing record makes
			// getInfo_title throw, and that error, or any cast error, falls back to the generic
			// failure toast.
			if (result != null) {
				try {
					EarlyWarnHistoryInfo info = (EarlyWarnHistoryInfo) ((HashMap) result)
							.get("info");
					EventBus.getDefault().post(
							new IEarlyWarnEvent(
									-1, info));
					Toast.makeText(ChangeTextViewContents.this,
							info.getInfo_title(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(ChangeTextViewContents.this, "处理结果提交失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ChangeTextViewContents.this, "处理结果提交失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
