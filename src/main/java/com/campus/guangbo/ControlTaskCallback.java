package com.campus.guangbo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.mx.garrano.R;

/**
 * 常用广播控制指令结果:删除则移出列表;冲突(2)时提示是否强制播报
 */
class ControlTaskCallback implements GetInterFace.HttpInterface {

	private final CommonBroadcastActivity activity;

	ControlTaskCallback(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.loading.showTitle("指令发送中...");
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String msg, String b) {
		try {
			activity.loading.close(null);
			if (state == GetNetData.GETDATA_STATE.OK) {
				if (activity.popupWindow != null) {
					activity.popupWindow.dismiss();
				}
				Toast.makeText(activity, DateUtil.getString(activity, R.string.load_over_now), Toast.LENGTH_SHORT).show();
				if ("D".equals(activity.command)) {
					activity.taskItems.remove(activity.item);
					activity.adapter.notifyDataSetChanged();
				}
			} else if ("2".equals(b)) {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage(msg + DateUtil.getString(activity, R.string.click_force))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.controlTask2("S", "FORCE");
							}
						}).setNegativeButton("取消", null).show();
			} else {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
