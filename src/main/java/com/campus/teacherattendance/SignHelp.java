/*
 * Keeps the list row for the current attendance point in step with the clock and the Bluetooth
 * state. It finds that row's holder through the adapter, colours its sign button gray, green or
 * red, and sets the description text, adding a tappable icon when the text asks for Bluetooth.
 * setTime is the main entry: it asks SignUtil which point the time belongs to, moves the adapter
 * to that row if it changed, works out the status and hands it to setSignImg or setNoNeedSignImg.
 * The Bluetooth, workday and rescan flags are read on each call, so set them before setTime. Most
 * methods catch and drop every exception, so a null holder leaves the row untouched.
 */
package com.campus.teacherattendance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.campus.teacherattendance.adapter.SignRecordAdapter;
import com.campus.teacherattendance.bean.SignStatus;
import com.campus.teacherattendance.bean.SignTime;
import com.campus.teacherattendance.interceptor.OpenBluetoothListener;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

public class SignHelp {

    private Context context;
    private Drawable hintDrawable;
    private ListView listView;
    private SignRecordAdapter adapter;
    private SignUtil signUtil;
    private SignRecordAdapter.Holder holder;
    private int signIndex = -1;//当前打卡点的索引
    private String des = "";
    /**
     * Holds the raw value passed to setSignImg(int), or 0 after a normal sign and 1 after any
     * other status in setSignImg(SignStatus).
     */
    private int signState = -1;//当前的打卡状态
    private boolean bluetoothOn = false;
    private boolean reFind = false;
    private boolean workday = true;//当前日期是否是上课日
    /**
     * True once the current holder carries the Bluetooth icon and click listener; cleared when the
     * holder changes or other text is shown, so they are attached at most once per row.
     */
    private boolean hintShown = false;
    private OpenBluetoothListener bluetoothListener;


    public SignHelp(ListView listView, SignRecordAdapter adapter, SignUtil signUtil) {
        this.adapter = adapter;
        this.signUtil = signUtil;
        this.listView = listView;
        this.context = adapter.getContext();

        // setCompoundDrawables draws the drawable inside its own bounds, so without this setBounds
        // the icon would have no size and stay invisible.
        hintDrawable = context.getResources().getDrawable(R.drawable.ic_modnews_more);
        hintDrawable.setBounds(0, 0, 24, 45);

        // Resolves the row now so setDes and setSignImg have a holder before the first setTime.
        refreshHolder();
    }

    /**
     * Reads the adapter's current point index and fetches that row's holder; any exception from
     * the adapter leaves holder null, and the calls that follow then do nothing.
     */
    private void refreshHolder() {
        SignRecordAdapter.Holder oldHolder = holder;
        try {
            signIndex = adapter.getSignIndex();
            holder = adapter.getHolder(listView, signIndex);
        } catch (Exception e) {
            holder = null;
        }
        // A different row has not had the hint icon or listener attached yet.
        if (holder != oldHolder) {
            hintShown = false;
        }
    }

    /**
     * Only the Bluetooth prompt gets the icon and click handler; any other text clears both and
     * hides the view when the text is empty.
     */
    private void applyDesStyle(String des) {
        if (holder == null || holder.tvDes == null) {
            return;
        }

        if ("请打开蓝牙".equals(des)) {
            if (!hintShown) {
                hintShown = true;
                holder.tvDes.setCompoundDrawables(null, null, hintDrawable, null);
                holder.tvDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click guard is keyed by view id, so a quick second tap does not call
                        // open twice.
                        if (bluetoothListener != null && !NoDoubleClickUtil.isFastDoubleClick(view.getId())) {
                            bluetoothListener.open();
                        }
                    }
                });
            }
        } else {
            hintShown = false;
            try {
                if ("".equals(des)) {
                    holder.tvDes.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvDes.setVisibility(View.VISIBLE);
                }
                holder.tvDes.setCompoundDrawables(null, null, null, null);
                holder.tvDes.setOnClickListener(null);
            } catch (Exception e) {

            }
        }
    }

    public boolean isWorkday() {
        return workday;
    }

    public void setBluetooth(boolean is) {
        bluetoothOn = is;
    }

    /**
     * The text is stored only when a holder exists; the finally block still restyles the row if
     * setting the text throws.
     */
    public void setDes(String des) {
        if (holder == null || holder.tvDes == null) {
            return;
        }
        try {
            this.des = des;
            holder.tvDes.setText(des);
            if ("".equals(des)) {
                holder.tvDes.setVisibility(View.INVISIBLE);
            } else {
                holder.tvDes.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        } finally {
            applyDesStyle(des);
        }
    }

    /**
     * Shows the stored description again, used after setTime moves to another row.
     */
    public void setLastView() {
        setDes(des);
    }

    /**
     * Marks a point that needs no sign: gray, not clickable, and the description hidden by passing
     * an empty string.
     */
    public void setNoNeedSignImg() {
        try {
            holder.rlSign.setBackgroundResource(R.drawable.bg_sign_gray);
            holder.rlSign.setClickable(false);
            setDes("");
        } catch (Exception e) {

        }
    }

    public void setOpenBluetoothListener(OpenBluetoothListener l) {
        this.bluetoothListener = l;
    }

    public void setReFind(boolean is) {
        this.reFind = is;
    }

    /**
     * With Bluetooth off the row turns gray and shows the Bluetooth prompt but its clickable state
     * is left unchanged; with it on, 0 gives green.
     */
    public void setSignImg(int status) {
        try {
            signState = status;
            if (!bluetoothOn) {
                holder.rlSign.setBackgroundResource(R.drawable.bg_sign_gray);
                holder.tvDes.setText("请打开蓝牙");
                applyDesStyle("请打开蓝牙");
            } else if (status == 0) {
                holder.rlSign.setBackgroundResource(R.drawable.bg_sign_green);
            } else {
                // signState equals status here, so -1 (not signed yet) stays gray and any other
                // non-zero value turns red.
                if (signState == -1) {
                    holder.rlSign.setBackgroundResource(R.drawable.bg_sign_gray);
                } else {
                    holder.rlSign.setBackgroundResource(R.drawable.bg_sign_red);
                }
            }
            if (bluetoothOn) {
                applyDesStyle(des);
                holder.rlSign.setClickable(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the status from the point at signIndex; on a non-workday a late (2) or early (3)
     * sign counts as normal (1) and shows green.
     */
    public void setSignImg(long signTime) {
        try {
            if (bluetoothOn) {
                refreshHolder();
                SignTime timePoint = signUtil.getTimePoints().get(signIndex);
                SignStatus status = signUtil.getSignStatus(timePoint, signTime);
                boolean afterschool = false;
                if ((status.getStatus() == 2 || status.getStatus() == 3) && !workday) {
                    afterschool = true;
                }
                if (afterschool) {//非上课日的迟到、早退按正常显示
                    status.setStatus(1);
                }
                setSignImg(status);
            } else {
                holder.rlSign.setBackgroundResource(R.drawable.bg_sign_gray);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Status 1 shows green and any other value, including -1 for not signed, shows red; signState
     * records this as 0 or 1.
     */
    public void setSignImg(SignStatus signStatus) {
        try {
            if (bluetoothOn) {
                if (signStatus.getStatus() == 1) {
                    signState = 0;
                    holder.rlSign.setBackgroundResource(R.drawable.bg_sign_green);
                } else {
                    signState = 1;
                    holder.rlSign.setBackgroundResource(R.drawable.bg_sign_red);
                }
                applyDesStyle(des);
                holder.rlSign.setClickable(true);
            } else {
                holder.rlSign.setBackgroundResource(R.drawable.bg_sign_gray);
                holder.tvDes.setText("请打开蓝牙");
                applyDesStyle("请打开蓝牙");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the row for the time given: resolves the point, moves the adapter if needed, then
     * sets the clock text, button colour and label.
     */
    public void setTime(long signTime) {
        try {
            ArrayList<SignTime> signTimes = signUtil.getTimePoints();
            refreshHolder();
            // Returns with nothing changed when there is no row or the adapter's index is outside
            // the time points.
            if (holder == null || signIndex == -1 || signIndex >= signTimes.size()) {
                return;
            }
            // Two steps pick the point: getSignIndex gives the first point after the last signed
            // one, and checkSignIndex steps back when a sign-out window is still open; e.g. 3 can
            // become 2.
            int checkIndex = signUtil.getSignIndex(signTime);
            int checkStatus = signUtil.checkSignIndex(signTime, checkIndex);
            if (checkStatus != signIndex) {
                signIndex = checkStatus;
                // After notifyDataSetChanged the old holder may belong to another row, so it is
                // fetched again and the description reapplied.
                adapter.setSignIndex(signIndex);
                adapter.notifyDataSetChanged();
                refreshHolder();
                setLastView();
            }

            SignTime timePoint = signTimes.get(signIndex);
            SignStatus status = signUtil.getSignStatus(timePoint, signTime);
            boolean afterschool = false;
            if ((status.getStatus() == 2 || status.getStatus() == 3) && !workday) {
                afterschool = true;
            }
            if (afterschool) {//非上课日的迟到、早退按正常显示
                status.setStatus(1);
            }

            holder.tvNowTime.setText(Utils.formatDate(signTime, "HH:mm:ss"));
            setSignImg(status);
            // In rescan mode the clock is hidden and the label asks for a new scan in place of the
            // sign type.
            if (reFind) {
                holder.tvNowTime.setVisibility(View.GONE);
                holder.tvSignType.setText("重新扫描");
            } else {
                holder.tvNowTime.setVisibility(View.VISIBLE);
                holder.tvSignType.setText(status.getSignTypeDes());
            }

            //如果该打卡点不用签到，直接处理
            if (timePoint.getCheck() == 2) {
                holder.tvNowTime.setVisibility(View.VISIBLE);
                holder.tvSignType.setText("无需打卡");
                setNoNeedSignImg();
            }
        } catch (Exception e) {
        }
    }

    public void setWorkday(boolean workday) {
        this.workday = workday;
    }
}
