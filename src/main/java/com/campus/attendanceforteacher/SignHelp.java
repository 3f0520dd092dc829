/*
 * Keeps the view holder of the list row at the adapter's current sign index and writes sign state
 * into it: the clock text, the sign type, the description hint and the button colour.
 * refreshHolder fetches the holder again before most updates. When the holder changes, the hint's
 * click state is reset so that the next row can take the icon and listener. setTime works out the
 * sign index from SignUtil and refreshes the list when the index moves. The setBluetooth flag
 * decides between a gray button with the open-Bluetooth hint and a green or red one by status.
 */
package com.campus.attendanceforteacher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.campus.attendanceforteacher.bean.SignStatus;
import com.campus.attendanceforteacher.bean.SignTime;
import com.campus.ble.OpenBluetoothListener;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

/**
 * 打卡显示助手，根据当前签到索引取得对应行的视图并更新显示
 */

public class SignHelp {

    // 视图持有者,用于刷新界面
    SignRecordAdapter.ViewHolder holder;

    private SignRecordAdapter recordAdapter;

    /**
     * The adapter's index as last read by refreshHolder or setTime; -1 means no row.
     */
    private int signIndex = -1;

    /**
     * 打卡结果描述
     */
    private String des = "";

    /**
     * 打卡是否正常
     */
    private int signColor = -1;
    // 蓝牙是否可用
    private boolean bluetoothOn = false;

    // 是否重新扫描
    private boolean reFind = false;

    // 提示是否可点击
    private boolean hintClickable = false;

    /**
     * 签到工具
     */
    private SignUtil signUtil;

    // 上下文
    private Context context;

    // 列表视图
    private ListView listView;

    // 点击监听者
    OpenBluetoothListener bluetoothListener;

    // 提示图标
    private Drawable hintIcon;

    // 初始化
    public SignHelp(ListView listView, SignRecordAdapter adapter,
                    SignUtil util) {
        this.recordAdapter = adapter;
        this.signUtil = util;
        this.listView = listView;
        this.context = adapter.getContext();
        this.hintIcon = context.getResources().getDrawable(
                R.drawable.ic_modnews_more);
        // setCompoundDrawables does not size the drawable, so the bounds must be set here, 24 by
        // 45 pixels.
        hintIcon.setBounds(0, 0, 24, 45);
        // Gets the holder at once so setDes and setSignImg have a row before the first setTime.
        refreshHolder();
    }

    public void setOpenBluetoothListener(OpenBluetoothListener listener) {
        this.bluetoothListener = listener;
    }

    // 蓝牙是否可用
    public void setBluetooth(boolean on) {
        this.bluetoothOn = on;
    }

    // 设置是否需要重新扫描
    public void setReFind(boolean find) {
        this.reFind = find;
    }

    // 刷新视图持有者
    private void refreshHolder() {
        SignRecordAdapter.ViewHolder oldHolder = this.holder;
        try {
            // Any exception leaves holder null, which the setters either check for or swallow.
            this.signIndex = recordAdapter.getSignIndex();
            this.holder = recordAdapter.getHolder(listView, this.signIndex);
        } catch (Exception e) {
            this.holder = null;
        }
        // A different row has not had the hint icon or listener attached yet.
        if (this.holder != oldHolder) {
            // hintClickable stops updateHintStyle from adding the icon and listener twice, and
            // resetting it lets the new row receive them.
            this.hintClickable = false;
        }
    }

    // 设置签到时间,视图可能为null
    public void setTime(long now) {
        try {
            ArrayList<SignTime> alarmRanges = signUtil.getTimePoints();
            refreshHolder();
            // Stops when there is no row or the index is outside the time points. With 4 points,
            // indices 0 to 3 pass.
            if (this.holder == null || this.signIndex == -1
                    || this.signIndex >= alarmRanges.size())
                return;

            int index = signUtil.getSignIndex(now);
            // Only a change of index updates the adapter and redraws the list. The holder is then
            // fetched again, and setLastView puts des back on the new row.
            int newIndex = signUtil.checkSignIndex(now, index);
            if (newIndex != this.signIndex) {
                // 签到索引变化，刷新列表
                this.signIndex = newIndex;
                this.recordAdapter.setSignIndex(signIndex);
                this.recordAdapter.notifyDataSetChanged();
                refreshHolder();
                this.setLastView();
            }
            // The status is worked out from the time range of the current index and the given
            // time.
            SignTime range = alarmRanges.get(this.signIndex);
            SignStatus signStatus = signUtil.getSignStatus(range, now);
            this.holder.timeNowText.setText(Utils.formatDate(now,
                    "HH:mm:ss"));
            this.setSignImg(signStatus);

            // While reFind is set, the clock is hidden and the type text shows the rescan prompt.
            if (this.reFind) {// 如果未扫描成功则设置重新扫描进行提示
                this.holder.timeNowText.setVisibility(View.GONE);
                this.holder.signTypeText.setText("\u91cd\u65b0\u626b\u63cf");
            } else {// 显示时间
                this.holder.timeNowText.setVisibility(View.VISIBLE);
                this.holder.signTypeText.setText(signStatus.getSignTypeDes());
            }
        } catch (Exception localE) {
        }
    }

    // 设置描述
    public void setDes(String des) {
        // Returns before storing des when there is no holder, so a description set then is not
        // kept for setLastView.
        if (this.holder == null || this.holder.desText == null) {
            return;
        }

        // The finally block applies the hint style even if setting the text throws.
        try {
            // 设置描述为传入的描述
            this.des = des;
            this.holder.desText.setText(des);
            // An empty description hides the view but keeps its space.
            if ("".equals(des)) {
                this.holder.desText.setVisibility(View.INVISIBLE);
            } else {
                this.holder.desText.setVisibility(View.VISIBLE);
            }
        } catch (Exception localE) {
        } finally {
            // 如果是请求打开蓝牙则修改hint
            this.updateHintStyle(des);
        }

    }

    // 根据描述更新提示的样式
    private void updateHintStyle(String des) {
        if (this.holder == null || this.holder.desText == null)
            return;

        // 如果是提示打开蓝牙,则提供点击
        if ("\u8bf7\u6253\u5f00\u84dd\u7259".equals(des)) {
            // The icon and listener are attached once per holder; the flag stops them being added
            // again.
            if (!this.hintClickable) {
                this.hintClickable = true;
                this.holder.desText.setCompoundDrawables(null, null,
                        this.hintIcon, null);
                this.holder.desText.setOnClickListener(new HintClickListener(this));
            }
        } else {// 清除样式
            try {
                // Any other description removes the icon and the click listener.
                this.hintClickable = false;
                if ("".equals(des)) {
                    this.holder.desText.setVisibility(View.INVISIBLE);
                } else {
                    this.holder.desText.setVisibility(View.VISIBLE);
                }
                this.holder.desText.setCompoundDrawables(null, null, null, null);
                this.holder.desText.setOnClickListener(null);
            } catch (Exception localE) {

            }
        }
    }

    /**
     * With Bluetooth off the button turns gray without a holder refresh. Otherwise the status is
     * worked out for the current index at the given time; with no holder or index -1 the exception
     * is swallowed and nothing changes.
     */
    public void setSignImg(long now) {
        try {
            if (!this.bluetoothOn) {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_gray);
                return;
            }
            this.refreshHolder();// 获取idx
            ArrayList<SignTime> alarmRanges = signUtil.getTimePoints();
            SignTime range = alarmRanges.get(this.signIndex);
            SignStatus signStatus = signUtil.getSignStatus(range, now);
            this.setSignImg(signStatus);
        } catch (Exception localE) {
        }
    }

    // 根据打卡状态设置打卡按钮背景
    public void setSignImg(SignStatus signStatus) {
        // The open-Bluetooth text is written straight into desText and des is not changed, so a
        // later setLastView shows the stored des again.
        try {
            if (!this.bluetoothOn) {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_gray);
                this.holder.desText.setText("\u8bf7\u6253\u5f00\u84dd\u7259");
                this.updateHintStyle("\u8bf7\u6253\u5f00\u84dd\u7259");
            } else {
                // 设置打卡状态图标
                if (signStatus.getStatus() == 1) {
                    // signColor becomes 0 for status 1 and 1 for any other status, matching the
                    // setSignImg(int) codes.
                    this.signColor = 0;
                    this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_green);
                } else {
                    this.signColor = 1;
                    this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_red);
                }
                this.updateHintStyle(this.des);
            }
        } catch (Exception localE) {
        }
    }

    public void setSignImg(int color) {
        try {
            // signColor is stored first, so the -1 check below tests the argument: 0 gives green,
            // -1 gray and any other value red.
            this.signColor = color;
            if (!this.bluetoothOn) {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_gray);
                this.holder.desText.setText("\u8bf7\u6253\u5f00\u84dd\u7259");
                this.updateHintStyle("\u8bf7\u6253\u5f00\u84dd\u7259");
            } else if (color == 0) {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_green);
            } else if (this.signColor == -1) {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_gray);
            } else {
                this.holder.signLayout.setBackgroundResource(R.drawable.bg_sign_red);
            }
            this.updateHintStyle(this.des);
        } catch (Exception localE) {
        }
    }

    /**
     * Applies the stored description to the current holder, for use after the row has changed.
     */
    public void setLastView() {
        this.setDes(this.des);
    }
}
