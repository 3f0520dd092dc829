/*
 * Edits an ordered list of leave approvers that starts from the "approvers" intent extra and
 * returns the edited list as the activity result. Each approver is drawn as a row whose avatar
 * opens a replace/delete action sheet. Adding and replacing both launch SelectApproverActivity,
 * and onActivityResult either appends the chosen approver or overwrites the slot named by "level".
 * Save accepts 1 to 6 approvers with distinct usercodes and returns them with RESULT_OK. The back
 * button and back key compare the list with the original extra and ask before discarding changes.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.bean.Approveuser;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.R;
import com.mx.garrano.utils.GlidLoadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomApproverActivity extends BaseActivity implements
		View.OnClickListener {

	// 审批人
	private List<Approveuser> approvers;

	private LinearLayout approverLayout, approverContainer;
	private LayoutInflater inflater;
	private AlertDialog alertDialog;
	private ActionSheetDialog actionSheetDialog;
	private ImageView addApproverIcon;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_approver);
		// A separate list filled from the extra. Edits go here, and isApproversChanged can still
		// read the extra to compare against it.
		approvers = new ArrayList<>();

		if (getIntent().getSerializableExtra("approvers") != null) {
			approvers.addAll((List<Approveuser>) getIntent()
					.getSerializableExtra("approvers"));
		}
		initView();
	}

	private void initView() {

		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_save_modify).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_save_modify)).setTextColor(getResources().getColor(R.color.tv_submit_common));
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText("自定义审批人");

		addApproverIcon = (ImageView) findViewById(R.id.iv_add_approver);

		approverLayout = (LinearLayout) findViewById(R.id.ll_approver);
		approverContainer = (LinearLayout) findViewById(R.id.ll_approver_contianer);
		findViewById(R.id.iv_add_approver).setOnClickListener(this);

		reloadApprovers();
	}

	private void showApproverMenu(final int position) {
		if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
			actionSheetDialog.dismiss();
		}
		// The sheet is titled with the tapped approver's username, and its items come from
		// buildSheetItems.
		actionSheetDialog = new ActionSheetDialog(this, 1).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.setTitle(approvers.get(position).getUsername())
				.setSheetItems(buildSheetItems(), new ActionSheetDialog.OnItemClickListener() {

					@Override
					public void onClick(int which) {
						// Indexes follow buildSheetItems order: 0 is replace and 1 is delete.
						switch (which) {
						case 0:
							selectApprover(position);
							break;
						case 1:
							deleteApprover(position);
							break;
						}

					}
				});
		actionSheetDialog.show();
	}

	private void reloadApprovers() {
		renderApprovers();
	}

	private void selectApprover(int level) {
		// 跳转选择审批人
		Intent intent = new Intent(this, SelectApproverActivity.class);
		// Level -1 means append. At 6 approvers the picker is not opened, keeping the list within
		// the save limit.
		if (level == -1) {// 在原来的基础上添加审批人
			if (approvers.size() == 6) {
				Toast.makeText(this, R.string.tip_no_audit_limit,
						Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("level", level);
				intent.putExtra("title", "选择审批人");
				intent.putExtra("approvers", (Serializable) approvers);
				startActivityForResult(intent, Constant.SELECT_APPROVER_ADD);
			}
		} else {
			// 替换审批人
			intent.putExtra("approvers", (Serializable) approvers);
			intent.putExtra("level", level);
			intent.putExtra("title", "替换审批人");
			intent.putExtra("isAdd", false);
			startActivityForResult(intent, Constant.SELECT_APPROVER_CHANGE);
		}
	}

	private void renderApprovers() {
		// The whole list is rebuilt on every change, so each click handler's captured index always
		// matches the current list.
		approverContainer.removeAllViews();
		approverContainer.postInvalidate();
		if (approvers != null && approvers.size() > 0) {
			inflater = LayoutInflater.from(this);
			for (int i = 0; i < approvers.size(); i++) {
				View sView = inflater.inflate(R.layout.item_approver_edit, null);
				((TextView) sView.findViewById(R.id.tv_approver_name))
						.setText(approvers.get(i).getUsername());
				ImageView imageView = (ImageView) sView
						.findViewById(R.id.iv_approver_ic);
				GlidLoadUtils.loadCircleIcon(this, approvers.get(i).getHeadphoto(),
						imageView,
						R.drawable.head_boy_circle);
				// Final copy of the loop index for the avatar click handler.
				final int index = i;
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showApproverMenu(index);
					}
				});
				approverContainer.addView(sView);
			}
		}
	}

	private void deleteApprover(int index) {

		showDeleteConfirm(index);

	}

	private void showDeleteConfirm(final int index) {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog(this).builder()
				.setTitle("确定要删除？")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing by index shifts later entries down; renderApprovers then
						// rebinds every row to its new index.
						approvers.remove(index);
						renderApprovers();

					}
				})
				.setNegativeButton("取消", null);
		alertDialog.show();
	}

	private boolean validateApprovers() {
		boolean validate = false;
		// The checks run in order and only the first failing one shows a tip. For example, 7
		// approvers shows the limit tip, and 0 shows the empty tip.
		if (approvers == null || approvers.size() < 1) {
			Toast.makeText(this, R.string.tip_no_auditcustom_error, Toast.LENGTH_SHORT)
					.show();
		} else if (approvers == null || approvers.size() > 6) {
			Toast.makeText(this, R.string.tip_no_audit_limit, Toast.LENGTH_SHORT)
					.show();
		} else if (hasDuplicateApprover()) {
			Toast.makeText(this, R.string.tip_no_audit_duplicate,
					Toast.LENGTH_SHORT).show();
		} else {
			validate = true;
		}
		return validate;
	}

	// 判断是否有相同的审核人
	private boolean hasDuplicateApprover() {
		// Compares every pair of usercodes with equals and stops at the first match. For example,
		// codes [a, b, a] match at i=0, j=2 and return true.
		boolean hasDupApprover = false;
		for (int i = 0; i < approvers.size(); i++) {
			for (int j = 0; j < approvers.size(); j++) {
				if (j != i) {
					if (approvers.get(j).getUsercode()
							.equals(approvers.get(i).getUsercode())) {
						hasDupApprover = true;
						break;
					}
				}
			}
			if (hasDupApprover) {
				break;
			}
		}
		return hasDupApprover;
	}

	private ArrayList<SheetItem> buildSheetItems() {
		ArrayList<SheetItem> list = new ArrayList<SheetItem>();
		list.add(new SheetItem("替换"));
		list.add(new SheetItem("删除"));
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case Constant.SELECT_APPROVER_ADD:
				// A new approver is appended at the end of the list.
				approvers.add((Approveuser) data
						.getSerializableExtra("approver"));
				renderApprovers();
				break;
			case Constant.SELECT_APPROVER_CHANGE:
				// Defaults to slot 0 when the result carries no "level" extra.
				int level = data.getIntExtra("level", 0);

				approvers.set(level, (Approveuser) data
						.getSerializableExtra("approver"));
				renderApprovers();
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			// The back button discards at once when nothing changed; otherwise it asks first.
			if (isApproversChanged()) {
				confirmDiscard();
				return;
			} else {
				finish();
			}
			break;
		case R.id.tv_save_modify:
			if (validateApprovers()) {
				Intent intent = new Intent();
				// The edited list goes back to the caller under the same "approvers" key it
				// arrived with.
				intent.putExtra("approvers", (Serializable) approvers);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.iv_add_approver:
			selectApprover(-1);
			break;
		default:
			break;
		}
	}

	private void confirmDiscard() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog(this).builder()
				.setTitle("当前有操作未保存，确定要放弃吗？")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.setNegativeButton("取消", null);
		alertDialog.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first back release closes an open dialog or action sheet, and only then does back
		// apply the discard/finish rule. After handling back the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			} else if (actionSheetDialog != null
					&& actionSheetDialog.isShowing()) {
				actionSheetDialog.dismiss();
			} else {
				if (isApproversChanged()) {
					confirmDiscard();
				} else {
					finish();
				}
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Compares with a fresh read of the extra, position by position, so reordering counts as a
	 * change. For example, [a, b] against an original [a] differs in size, so it counts as
	 * changed. A missing extra also counts as changed, so back always asks first in that case.
	 */
	private boolean isApproversChanged() {
		boolean isChanged = false;
		List<Approveuser> tmp = (List<Approveuser>) getIntent()
				.getSerializableExtra("approvers");
		if (tmp == null || approvers == null) {
			isChanged = true;
		} else if (tmp.size() != approvers.size()) {
			isChanged = true;
		} else {
			for (int i = 0; i < approvers.size(); i++) {
				if (tmp.get(i).getUsercode() != approvers.get(i).getUsercode()) {
					isChanged = true;
					break;
				}
			}
		}
		return isChanged;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
