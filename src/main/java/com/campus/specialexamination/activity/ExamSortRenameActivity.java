/*
 * Lets the user rename an exam sort. initView reads the sort id and school id from the launching
 * intent, and the save button sends the typed name through ExaminationOperator. saveCallback then
 * handles the outcome. On success it posts a rename event carrying the new title, then an update
 * event, on EventBus before closing. On failure it shows a toast and keeps the screen open so the
 * user can try again.
 */
package com.campus.specialexamination.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.application.MyApplication;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

public class ExamSortRenameActivity extends ABaseActivity implements
		View.OnClickListener {

	/**
	 * Set true when a save is sent and back to false when saveCallback reports success or failure.
	 */
	private boolean saving;
	private EditText nameEdit;
	private String pendingTitle = "", pendingNote = "";
	private String sortId = "";
	private String checkSchoolId = "";

	private OKGoEvent saveEvent = generateEvent("名称保存中", "名称保存失败", null);

	/**
	 * Handed to ExaminationOperator in onClick; its methods show and close the loading dialog and
	 * decide what the user sees after the request.
	 */
	private AsyEvent saveCallback = new AsyEvent() {

		@Override
		public void onStart() {
			saving = true;
			showLoadingDialog("保存中");
		}

		@Override
		public void onSuccess(Object obj) {
			saving = false;
			closeLoadingDialog();
			Toast.makeText(ExamSortRenameActivity.this, "名字修改成功",
					Toast.LENGTH_SHORT).show();
			// The rename event carries a new bean holding only the edited title, so receivers get
			// the new name and no other fields. The update event follows, and finish comes last so
			// both are posted before the screen closes.
			IExamEvent ret = new IExamEvent(IExamEvent.IStatus.rename);
			ExaminationBean sortBean = new ExaminationBean();
			sortBean.setTitle(nameEdit.getText().toString());
			ret.setBean(sortBean);
			EventBus.getDefault().post(ret);
			EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
			finish();
		}

		@Override
		public void onFailure(Object obj) {
			saving = false;
			closeLoadingDialog();
			String errorMsg = null;
			// A failure object that is not a String makes the cast throw, leaving errorMsg null so
			// the default message is used.
			try {
				errorMsg = (String) obj;
			} catch (Exception e) {
			}
			// Message order: no connectivity comes first, then a non-empty server message, then
			// the default save-failed text.
			if (!NetworkControl.getNetworkState(MyApplication.getInstance())) {
				Toast.makeText(ExamSortRenameActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			} else if (errorMsg != null && !"".equals(errorMsg))
				Toast.makeText(ExamSortRenameActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(ExamSortRenameActivity.this, "名称保存失败",
						Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	public void initView() {
		findViewById(R.id.tv_title_left_cancel)
				.setOnClickListener(ExamSortRenameActivity.this);
		findViewById(R.id.back_btn).setVisibility(View.GONE);
		findViewById(R.id.tv_title_left_cancel).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title_left_cancel))
				.setTextColor(getResources().getColor(R.color.color_blue));

		findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.right_layout)
				.setOnClickListener(ExamSortRenameActivity.this);
		((TextView) findViewById(R.id.tv_right)).setTextColor(getResources()
				.getColor(R.color.color_blue));
		String title=getIntent().getStringExtra("title");
		// With a missing or empty "title" extra the header falls back to the default rename
		// caption.
		if(TextUtils.isEmpty(title)){
			((TextView) findViewById(R.id.content_info)).setText("重命名");
		}else{
			((TextView) findViewById(R.id.content_info)).setText(title);
		}
		
		// getStringExtra returns null when an extra is absent, which replaces the empty-string
		// defaults; both values go unchanged into the save request.
		sortId = getIntent().getStringExtra("sortid");
		checkSchoolId = getIntent().getStringExtra("checkSchoolId");
		nameEdit = (EditText) findViewById(R.id.et_rename);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			// An empty name stops here with a toast, and no request is made.
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				Tools.toast(ExamSortRenameActivity.this, "名称不能为空", "", 0);
				break;
			}
			saving = true;
			ExaminationOperator operator=new ExaminationOperator(
					ExamSortRenameActivity.this, saveCallback);
			operator.saveExamSortName(nameEdit.getText().toString(), sortId,checkSchoolId);

			break;
		case R.id.tv_title_left_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void getData() {

	}

	@Override
	public void success(Object obj) {

	}

	@Override
	public void fail(int errorCode, Object object) {

	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_exam_sort_rename;
	}

}
