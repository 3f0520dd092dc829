/*
 * Binds each PointContentBean to one row of an inspection-content list and sends taps on the row's
 * icons back to a single ClickActionListener. convert reads the bean's status fields to choose
 * texts, colours, icons and which views are visible. It asks shouldShowDivider about the
 * neighbouring item to place a header before a run of status-5 items. The state switch changes the
 * bound bean in place before the listener hears about it, so the listener and the adapter's data
 * list share that object. The listener is read at click time, so it may be set before or after
 * rows are bound.
 */
package com.campus.inspection.adapter;

import android.content.Context;
import android.view.View;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.bean.PointContentBean;
import com.mx.garrano.R;

import java.util.List;

public class PointContentAdapter extends CommonAdapter<PointContentBean> {
    /**
     * Null until setClickActionListener is called. Every click handler checks for null, so taps
     * made before then only get the switch's own view update.
     */
    private ClickActionListener clickActionListener;

    public PointContentAdapter(Context context, int layoutId, List<PointContentBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Returns true only at the first status-5 item of a run: at position 0 when that item has
     * status 5, or where an item has status 5 and the one before it does not. For statuses [1, 5,
     * 5] it gives false, true, false. Because && short-circuits, mDatas.get(position - 1) is
     * reached only when position is at least 1. Any exception from a lookup is printed and treated
     * as false.
     */
    private boolean shouldShowDivider(int position) {
        try {
            PointContentBean pointContentBean = mDatas.get(position);
            if ((position == 0) && pointContentBean.getCompletestatus() == 5) {
                return true;
            }
            if ((pointContentBean.getCompletestatus() == 5) && (mDatas.get(position - 1).getCompletestatus() != 5)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void convert(final ViewHolder holder, final PointContentBean bean, int position) {
        // The title joins the name, check type and count, as built by getShowName.
        holder.setText(R.id.tv_normname, bean.getShowName());

        if (bean.isMine()) {
            holder.setTextColorRes(R.id.tv_state, R.color.color_title);
        } else {
            holder.setTextColorRes(R.id.tv_state, R.color.color_message);
        }

        // Header and divider are shown or hidden together, and both branches set them, so the
        // row's look depends only on this position and not on what the holder showed before.
        if (shouldShowDivider(position)) {
            holder.setVisible(R.id.rl_des, true);
            holder.setVisible(R.id.tv_uncheck_divider, true);
        } else {
            holder.setVisible(R.id.rl_des, false);
            holder.setVisible(R.id.tv_uncheck_divider, false);
        }

        // Status 1 shows 待检查, 5 shows an empty label, and every other value shows 已检查. The
        // highlight colour (orange or green) is used only when isMine is true; otherwise the muted
        // message colour is used.
        if (bean.getCompletestatus() == 1) {
            holder.setText(R.id.tv_state, "待检查");

            if (bean.isMine()) {
                holder.setTextColorRes(R.id.tv_state, R.color.color_orange);
            } else {
                holder.setTextColorRes(R.id.tv_state, R.color.color_message);
            }
        } else if (bean.getCompletestatus() == 5) {
            holder.setText(R.id.tv_state, "");
            holder.setTextColorRes(R.id.tv_state, R.color.color_message);
        } else {
            holder.setText(R.id.tv_state, "已检查");

            if (bean.isMine()) {
                holder.setTextColorRes(R.id.tv_state, R.color.color_green);
            } else {
                holder.setTextColorRes(R.id.tv_state, R.color.color_message);
            }
        }

        // In switch mode the status label and operate icon give way to the on/off switch, and the
        // problem icon appears only while currentstatus is non-zero. Outside switch mode the
        // problem icon is always hidden.
        if (bean.isShowSwitch()) {
            holder.setVisible(R.id.tv_state, false);
            holder.setVisible(R.id.iv_operate, false);
            holder.setVisible(R.id.iv_changestate, true);

            if (bean.getCurrentstatus() == 0) {
                holder.setVisible(R.id.iv_problem, false);
            } else {
                holder.setVisible(R.id.iv_problem, true);
            }
        } else {
            holder.setVisible(R.id.tv_state, true);
            holder.setVisible(R.id.iv_operate, true);
            holder.setVisible(R.id.iv_changestate, false);
            holder.setVisible(R.id.iv_problem, false);
        }

        // currentstatus 0 shows the on image and any other value shows the off image. The click
        // handler below flips between these same two states.
        if (bean.getCurrentstatus() == 0) {
            holder.setImageResource(R.id.iv_changestate, R.drawable.inspection_ic_switch_on);
        } else {
            holder.setImageResource(R.id.iv_changestate, R.drawable.inspection_ic_switch_off);
        }

        // An empty problemid shows the edit icon; any other value shows the edited icon.
        if ("".equals(bean.getProblemid())) {
            holder.setImageResource(R.id.iv_problem, R.drawable.inspection_ic_edit);
        } else {
            holder.setImageResource(R.id.iv_problem, R.drawable.inspection_ic_edited);
        }

        // Comma-separated names are shown with two spaces between them, so "A,B" becomes "A  B".
        holder.setText(R.id.tv_checkname, bean.getShouldusername().replace(",", "  "));

        if (bean.getCompletestatus() == 5) {
            holder.setText(R.id.tv_shouldchecktime, "无");
        } else {
            holder.setText(R.id.tv_shouldchecktime, bean.getShouldchecktime());
        }

        // With curcheckednum 3 the label reads 已检查3次. It is shown only outside switch mode and is
        // hidden when the count is below 1.
        int checkednum = bean.getCurcheckednum();
        if (checkednum < 1) {
            holder.setVisible(R.id.tv_checknum, false);
        } else {
            holder.setText(R.id.tv_checknum, "已检查" + checkednum + "次");

            if (!bean.isShowSwitch()) {
                holder.setVisible(R.id.tv_checknum, true);
            } else {
                holder.setVisible(R.id.tv_checknum, false);
            }
        }

        // Any non-zero lastcheckstatus is shown as 异常 in red; only 0 counts as normal.
        if (bean.getLastcheckstatus() == 0) {
            holder.setText(R.id.tv_laststate, "正常");
            holder.setTextColorRes(R.id.tv_laststate, R.color.color_message);
        } else {
            holder.setText(R.id.tv_laststate, "异常");
            holder.setTextColorRes(R.id.tv_laststate, R.color.color_red);
        }

        // The location icon appears only when lastcheckisout is 2. Tapping it reports
        // CONTENT_CLICK_LOCATION.
        if (bean.getLastcheckisout() == 2) {
            holder.setVisible(R.id.iv_location, true);
        } else {
            holder.setVisible(R.id.iv_location, false);
        }

        // A lastchecktime of 0 hides the whole last-check block. getLastStateDes also returns an
        // empty string in that case.
        if (bean.getLastchecktime() == 0) {
            holder.setVisible(R.id.ll_last, false);
        } else {
            holder.setVisible(R.id.ll_last, true);
        }
        holder.setText(R.id.tv_laststatedes, bean.getLastStateDes());


        //设置点击事件
        holder.getView(R.id.iv_changestate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles currentstatus between 0 and 1 on the bound bean itself and updates the
                // switch image and problem icon in place, without rebinding. It then passes the
                // already changed bean to the listener.
                if (bean.getCurrentstatus() == 0) {
                    bean.setCurrentstatus(1);
                    holder.setImageResource(R.id.iv_changestate, R.drawable.inspection_ic_switch_off);
                    holder.setVisible(R.id.iv_problem, true);
                } else {
                    bean.setCurrentstatus(0);
                    holder.setImageResource(R.id.iv_changestate, R.drawable.inspection_ic_switch_on);
                    holder.setVisible(R.id.iv_problem, false);
                }

                if (clickActionListener != null) {
                    clickActionListener.dealClick(bean, InspectionConstant.CONTENT_CLICK_STATE);
                }
            }
        });

        // The operate, problem and location taps only forward the bean with their own type
        // constant and change no state here.
        holder.getView(R.id.iv_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickActionListener != null) {
                    clickActionListener.dealClick(bean, InspectionConstant.CONTENT_CLICK_OPERATE);
                }
            }
        });
        holder.getView(R.id.iv_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickActionListener != null) {
                    clickActionListener.dealClick(bean, InspectionConstant.CONTENT_CLICK_PROBLEM);
                }
            }
        });
        holder.getView(R.id.iv_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickActionListener != null) {
                    clickActionListener.dealClick(bean, InspectionConstant.CONTENT_CLICK_LOCATION);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one, because the
     * handlers read the field when clicked.
     */
    public void setClickActionListener(ClickActionListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    /**
     * Function:点击事件回调
     */
    public interface ClickActionListener {
        /**
         * @param pointContentBean 项的内容
         * @param type             0点击切换开|关，1点击操作，2点击标记问题/查看问题，3点击查看超出范围位置
         */
        void dealClick(PointContentBean pointContentBean, int type);
    }
}
