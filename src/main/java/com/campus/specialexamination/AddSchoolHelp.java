/*
 * Adds a list of schools to a special examination through ExaminationOperator and reports the
 * outcome with a loading dialog, toasts, or an alert. showDialog checks its guards and starts the
 * request, and the shared callback updates the saving flag and loading state. On success the
 * callback tells AddSucessListener, either at once or after the user dismisses the
 * duplicate-school alert.
 */
package com.campus.specialexamination;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.campus.conmon.SchoolData;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;

/**
 * 添加学校到专项检查
 * 
 */
public class AddSchoolHelp<T> {
	private Context context;
	private Loading loading;
	/**
	 * Set in the callback's onStart and cleared in onSuccess or onFailure; while true, showDialog
	 * refuses a second request.
	 */
	private boolean saving = false;
	private AlertDialog dialog;
	private AddSucessListener listener;
	
	public AddSchoolHelp(Context context) {
		this.context = context;
		loading = new Loading(context, R.style.alertdialog_theme);
	}

	public void setListener(AddSucessListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns without doing anything when a dialog is showing or the list is null or empty, and
	 * only shows a toast while a save is in progress.
	 */
	public void showDialog(ArrayList<T> datas) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (datas == null || datas.size() == 0) {
			return;
		}
		if (saving) {
			Toast.makeText(context, "正在保存，请稍等", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the type of the first element is checked; if it is a SchoolData the whole list is
		// passed as schools, and any other type does nothing.
		if (datas.get(0) instanceof SchoolData) {
			ExaminationOperator operator = new ExaminationOperator(context,
					callback);
			operator.addSchool2Examination((ArrayList) datas);
		}
	}

	/**
	 * Shared by every request from this helper, so the saving flag and loading dialog cover one
	 * operation at a time.
	 */
	private AsyEvent callback = new AsyEvent() {

		@Override
		public void onFailure(Object result) {
			saving = false;
			if (loading != null) {
				loading.close(null);
			}
			String errorMsg = null;
			try {
				// A non-String result throws ClassCastException, which is swallowed, so errorMsg
				// stays null and the generic failure toast is shown.
				errorMsg = (String) result;
			} catch (Exception e) {
			}
			if (errorMsg == null || "".equals(errorMsg)) {
				Toast.makeText(context, "追加学校失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStart() {
			// The loading title is shown only if it is not already visible, so repeated starts do
			// not stack dialogs.
			saving = true;
			if (loading != null && !loading.isShowing()) {
				loading.showTitle("保存中...");
			}
		}

		@Override
		public void onSuccess(Object events) {
			saving = false;
			if (loading != null) {
				loading.close(null);
			}
			try {
				// A non-empty string lists the schools that were already present; it is shown in
				// an alert, and the listener runs when that alert is dismissed.
				String repetSchool = (String) events;
				if (repetSchool.length() > 0) {
					AlertDialog tipDialog = new AlertDialog.Builder(context)
							.setTitle("提示").setMessage(repetSchool)
							.setPositiveButton("确定", null).setCancelable(false)
							.create();
					tipDialog.show();
					tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listener != null) {
								listener.addSucess();
							}
						}
					});
				} else {
					Toast.makeText(context, "追加成功", Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.addSucess();
					}
				}
			} catch (Exception e) {
				// A null or non-String result ends up here, and it is still reported as success
				// with the listener called.
				Toast.makeText(context, "追加成功", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.addSucess();
				}
			}
		}
	};

	public interface AddSucessListener {
		public void addSucess();
	}
}
