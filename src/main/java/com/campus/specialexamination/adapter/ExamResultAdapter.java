/*
 * Shows exam results grouped by type, with each row's description and either a score with pass or
 * fail colouring and icon or a not-checked label. Rows scoring below full marks can be tapped to
 * open WebviewActivity on a problem page built from the hosting activity's intent extras and the
 * row's id. The list starts empty; setData swaps it and the caller must then call
 * notifyDataSetChanged.
 */
package com.campus.specialexamination.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.specialexamination.bean.ExamContentBean;
import com.mx.garrano.R;

import java.util.ArrayList;

public class ExamResultAdapter extends BaseAdapter {

    private ArrayList<ExamContentBean> beans = new ArrayList<>();
    private Context context;

    /**
     * The context must be an Activity, because the score click casts it to read the launching
     * intent.
     */
    public ExamResultAdapter(Context context) {
        this.context = context;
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
        final ExamResultViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.exam_result_lv_item, null);
            holder = new ExamResultViewHolder();
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.rl_top);
            holder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_score);
            holder.divider = (TextView) convertView.findViewById(R.id.tv_divider);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
            holder.des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.scoreIcon = (ImageView) convertView.findViewById(R.id.iv_score);
            holder.noCheckText = (TextView) convertView.findViewById(R.id.tv_nocheck);
            convertView.setTag(holder);
        } else {
            holder = (ExamResultViewHolder) convertView.getTag();
        }
        final ExamContentBean bean = beans.get(position);
        bindTypeHeader(position, holder, bean);
        holder.des.setText(bean.getDes());
        // Not checked when checkscoretype is 1 or score is -1; the score area is made INVISIBLE
        // rather than GONE, so it keeps its space in the row.
        if (bean.getCheckscoretype() == 1 || bean.getScore() == -1) {//不检查
            holder.scoreLayout.setVisibility(View.INVISIBLE);
            holder.noCheckText.setVisibility(View.VISIBLE);
        } else {
            holder.scoreLayout.setVisibility(View.VISIBLE);
            holder.noCheckText.setVisibility(View.GONE);
            holder.score.setText(bean.getScore() + "分");
            holder.scoreIcon.setVisibility(View.VISIBLE);
            // The pass score alone decides colour and icon, and a score equal to it counts as
            // passing.
            if (bean.getScore() < bean.getPassScore()) {//不及格
                holder.score.setTextColor(Color.parseColor("#F53D3D"));
                holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_bad);
            } else {
                holder.score.setTextColor(Color.parseColor("#50B811"));
                holder.scoreIcon.setImageResource(R.drawable.ic_jiancha_good);
            }
        }
        // The click is attached only below full marks and cleared otherwise, so a recycled row
        // never keeps a listener from an earlier row.
        if (bean.getScore() < bean.getFullMarks()) {
            holder.scoreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(bean.getId())) {
                        // Reads "id" and "title" from the intent that started the hosting
                        // activity; that id becomes checkschoolid and the row's id becomes
                        // contentid in the query.
                        Intent intent = ((Activity) context).getIntent();
                        String checkSchoolId = intent.getStringExtra("id");
                        if (!"".equals(checkSchoolId)) {
                            String title = intent.getStringExtra("title");
                            if ("".equals(checkSchoolId)) {
                                title = "发现问题";
                            }
                            Intent intentValue = new Intent(context, WebviewActivity.class);
                            intentValue.putExtra("title", title);
                            intentValue.putExtra("url", Constants.BUSINESS_URL + "/safety/phontCheckQuestionPage.action?checkschoolid=" + checkSchoolId + "&&contentid=" + bean.getId());
                            intentValue.putExtra("canShare", true);
                            context.startActivity(intentValue);
                        }
                    }
                }
            });
        } else {
            holder.scoreLayout.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip lookups.
     */
    class ExamResultViewHolder {
        RelativeLayout topLayout;
        RelativeLayout scoreLayout;
        TextView divider;
        TextView typeName;
        TextView des;
        TextView score;
        TextView noCheckText;
        ImageView scoreIcon;
    }

    /**
     * The header shows on row 0 and wherever the type code changes from the previous row, while
     * the divider appears only at those changes after row 0: for codes A, B, B, row 0 shows the
     * header, row 1 header and divider, and row 2 neither.
     */
    private void bindTypeHeader(int position, ExamResultViewHolder holder, ExamContentBean bean) {
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            ExamContentBean beanLast = beans.get(position - 1);
            if (!bean.getTypeCode().equals(beanLast.getTypeCode())) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.VISIBLE);
            } else {
                holder.topLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }
        holder.typeName.setText(bean.getTypeName());
    }

    public void setData(ArrayList<ExamContentBean> beans) {
        this.beans = beans;
    }

}
