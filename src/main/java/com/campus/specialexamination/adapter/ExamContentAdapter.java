/*
 * Renders exam content rows grouped by type, each showing description and standard text and,
 * outside mode 1, a score area whose label, colour and problem count come from the row's score
 * fields. getView reuses a holder kept in the row's tag, then updateTypeHeader, bindDesc and, when
 * not in mode 1, bindScore fill the row. Taps on the score and problem areas post an
 * IExamContentEvent on the default EventBus, while taps on the content open BigContentActivity
 * outside mode 1. setData and setType only replace fields, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.specialexamination.Constant;
import com.campus.specialexamination.activity.BigContentActivity;
import com.campus.specialexamination.bean.ExamContentBean;
import com.campus.specialexamination.interceptor.IExamContentEvent;
import com.campus.specialexamination.interceptor.IExamContentEvent.IState;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExamContentAdapter extends BaseAdapter {

    private ArrayList<ExamContentBean> beans = new ArrayList<>();
    /**
     * Display mode: 1 selects the compact layout without scores and with type headers, and any
     * other value selects the scoring layout.
     */
    private int type = 0;
    private Context context;

    public ExamContentAdapter(Context mContext, ArrayList<ExamContentBean> beans) {
        this.context = mContext;
        this.beans = beans;
    }

    public int getCount() {
        return beans.size();
    }

    public ExamContentBean getItem(int position) {
        return beans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExamContentViewHolder holder;
        // New rows look up their views once and store them in the tag, and recycled rows read them
        // back, so the layout must contain every id looked up here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.exam_content_lv_item, null);
            holder = new ExamContentViewHolder();
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
            holder.topDivider = (TextView) convertView.findViewById(R.id.tv_topdivider);
            holder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_score);
            holder.problemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_problem);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
            holder.des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.contentDes = (TextView) convertView.findViewById(R.id.tv_contentdes);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.scoreIcon = (ImageView) convertView.findViewById(R.id.iv_score);
            holder.problem = (TextView) convertView.findViewById(R.id.tv_problem);
            holder.problemIcon = (ImageView) convertView.findViewById(R.id.iv_problem);
            holder.examLayout = (LinearLayout) convertView.findViewById(R.id.ll_exam);
            holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.ll_divider);
            holder.belowTitleDivider = (TextView) convertView.findViewById(R.id.tv_belowtitledivider);
            convertView.setTag(holder);
        } else {
            holder = (ExamContentViewHolder) convertView.getTag();
        }
        final ExamContentBean bean = beans.get(position);
        updateTypeHeader(position, holder, bean);
        bindDesc(holder, bean);

        // Both branches set visibility and text size explicitly, since a recycled row keeps
        // whatever the last bind left and setType can switch modes between binds.
        if (type == 1) {
            holder.examLayout.setVisibility(View.GONE);
            holder.dividerLayout.setVisibility(View.GONE);
            holder.des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.contentDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } else {
            holder.examLayout.setVisibility(View.VISIBLE);
            holder.dividerLayout.setVisibility(View.VISIBLE);
            holder.des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.contentDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bindScore(holder, bean);
        }

        // Listeners are reattached on each bind so that a recycled row posts the bean of its
        // current position, not the one it was first built for.
        holder.scoreLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new IExamContentEvent(bean, IState.scoreSelect));
                    }
                }

        );
        holder.problemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new IExamContentEvent(bean, IState.record));
            }
        });

        convertView.findViewById(R.id.ll_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 never opens the enlarged view, and a tap that NoDoubleClickUtil reports
                // as a fast repeat on this id is ignored.
                if (type != 1 && !NoDoubleClickUtil.isFastDoubleClick(R.id.ll_content))
                    BigContentActivity.startActivity(context, bean.getDes(), bean.getStandard());
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so binding skips findViewById on recycled rows.
     */
    class ExamContentViewHolder {
        LinearLayout topLayout;
        TextView topDivider;
        RelativeLayout scoreLayout;
        RelativeLayout problemLayout;
        TextView typeName;
        TextView des;
        TextView contentDes;
        TextView score;
        TextView problem;
        TextView username;
        ImageView scoreIcon;
        ImageView problemIcon;
        LinearLayout examLayout;
        LinearLayout dividerLayout;
        TextView belowTitleDivider;
    }

    /**
     * Header visibility depends on the previous row's type code: with codes A, A, B, row 0 hides
     * the top divider, row 1 hides divider and header, and row 2 shows the divider. The header
     * block (topLayout) appears only in mode 1, and outside mode 1 the first row has no divider
     * below its title. Past row 0 the current row's type code must be non-null, since equals is
     * called on it.
     */
    private void updateTypeHeader(int position, ExamContentViewHolder holder, ExamContentBean bean) {
        if (position == 0) {
            holder.topDivider.setVisibility(View.GONE);
            if (type != 1) {
                holder.belowTitleDivider.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.GONE);
            } else {
                holder.belowTitleDivider.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ExamContentBean beanLast = beans.get(position - 1);
            if (!bean.getTypeCode().equals(beanLast.getTypeCode())) {
                holder.topDivider.setVisibility(View.VISIBLE);
                if (type != 1) {
                    holder.topLayout.setVisibility(View.GONE);
                } else {
                    holder.topLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.topLayout.setVisibility(View.GONE);
                holder.topDivider.setVisibility(View.GONE);
            }
            // Every row after the first shows the divider under the title, whatever the grouping.
            holder.belowTitleDivider.setVisibility(View.VISIBLE);
        }
        holder.typeName.setText(bean.getTypeName());
    }

    private void bindDesc(ExamContentViewHolder holder, ExamContentBean bean) {
        holder.des.setText(bean.getDes());
        holder.contentDes.setText(bean.getStandard());
    }

    private void bindScore(ExamContentViewHolder holder, ExamContentBean bean) {
        // Three cases by score: not checked (checkscoretype 1 or score -1), awaiting a score (-2),
        // or a real score; each case sets label, icon and colour so a recycled row keeps no values
        // from its last bind.
        if (bean.getCheckscoretype() == 1 || bean.getScore() == -1) {//不检查
            holder.problemLayout.setVisibility(View.GONE);
            holder.scoreIcon.setImageResource(R.drawable.inspect_ic_noinspect);
            holder.scoreIcon.setVisibility(View.GONE);
            holder.score.setText("不检查");
            holder.username.setText("(" + bean.getUserName() + ")");
            holder.score.setTextColor(Color.parseColor("#666666"));
        } else if (bean.getScore() == -2) {
            holder.problemLayout.setVisibility(View.GONE);
            holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_evaluate);
            holder.scoreIcon.setVisibility(View.GONE);
            holder.score.setText("打分");
            holder.username.setText("");
            holder.score.setTextColor(context.getResources().getColor(R.color.color_blue));
        } else {
            // Below full marks the problem area appears and the problem id string picks its label:
            // an empty string gives the record-problem prompt, otherwise the count of
            // comma-separated ids, so "12,15,20" shows 3.
            if (bean.getScore() < bean.getFullMarks()) {
                holder.problemLayout.setVisibility(View.VISIBLE);
                if ("".equals(bean.getProblemId())) {
                    holder.problem.setText("记录问题");
                    holder.score.setTextColor(Color.parseColor("#666666"));
                } else {
                    // A null problem id also reaches this branch because only the empty string is
                    // matched above; split then throws and the count stays 1.
                    int length = 1;
                    try {
                        length = bean.getProblemId().split(",").length;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.problem.setText("已记录" + "(" + length + ")");
                    holder.score.setTextColor(Color.parseColor("#999999"));
                }
                holder.score.setText(Constant.doubleTrans(bean.getScore()) + "分");
                // The pass score picks the colour and icon, with a score equal to it counting as
                // passing; the score text goes through Constant.doubleTrans.
                if (bean.getScore() < bean.getPassScore()) {//小于及格分
                    holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_bad);
                    holder.score.setTextColor(Color.parseColor("#F53D3D"));
                    holder.scoreIcon.setVisibility(View.GONE);
                } else {
                    holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_good);
                    holder.score.setTextColor(Color.parseColor("#50B811"));
                    holder.scoreIcon.setVisibility(View.GONE);
                }
            } else {
                // At or above full marks no problem area is shown and the score uses the passing
                // colour.
                holder.problemLayout.setVisibility(View.GONE);
                holder.scoreIcon.setVisibility(View.GONE);
                holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_good);
                holder.score.setText(Constant.doubleTrans(bean.getScore()) + "分");
                holder.score.setTextColor(Color.parseColor("#50B811"));
            }
            // Falls back to the user code when the user name is null or empty.
            if (bean.getUserName() != null && bean.getUserName().length() > 0) {
                holder.username.setText("(" + bean.getUserName() + ")");
            } else {
                holder.username.setText("(" + bean.getUserCode() + ")");
            }
        }
    }

    /**
     * Replaces the list reference without notifying; call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<ExamContentBean> beans) {
        this.beans = beans;
    }

    public void setType(int type) {
        this.type = type;
    }


}
