/*
 * Binds a list of EntryData to attendance_sign_item rows, keeping a ViewHolder in each reused
 * view's tag. Each row shows the entry's date, a sign-method icon, a status label and an up or
 * down arrow chosen by type. The last row, while its entry has isNotShowAll set, gets a green
 * arrow and hides the method and status. Only the first and last rows get spacers.
 */
package com.campus.attendanceforteacher;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.attendance.EntryData;
import com.mx.garrano.R;

import java.util.ArrayList;

/**
 * 记录打卡的适配器
 *
 */
public class SignAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;


    /**
     * 考勤记录
     */
    private ArrayList<EntryData> entries = new ArrayList<EntryData>();

    /**
     * Adapter构造方法
     *
     * @param context Context
     * @param list    数据源list
     */
    public SignAdapter(Context context, ArrayList<EntryData> list) {
        this.context = context;
        // The caller's list is kept, so changes to it appear once notifyDataSetChanged is called.
        this.entries = list;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new view is inflated only when there is no reused one; otherwise the holder comes back
        // from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.attendance_sign_item,
                    null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_sign_time);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_sign_status);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_sign_type);
            holder.signByIcon = (ImageView) convertView.findViewById(R.id.iv_sign_by);
            holder.topEmptyView = (TextView) convertView.findViewById(R.id.tv_top_empty);
            holder.bottomEmptyView = (TextView) convertView.findViewById(R.id.tv_bottom_empty);

            convertView.setTag(holder);
        } else {// 有直接获取viewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        EntryData entry = entries.get(position);

        // 设置箭头和颜色
        if (entry.getType() == 1) {
            // Green only on the last row while it is unfinished. With 3 entries, that is index 2.
            if (position == entries.size() - 1 && entry.isNotShowAll()) {// 箭头在记录框最下面并且打卡动作没有完成
                holder.typeIcon.setImageResource(R.drawable.ic_up_green);
            } else {
                holder.typeIcon.setImageResource(R.drawable.ic_up_gray);
            }
        } else {// 下班
            if (position == entries.size() - 1 && entry.isNotShowAll()) {// 箭头在记录框最下面并且打卡动作没有完成
                holder.typeIcon.setImageResource(R.drawable.ic_down_green);
            } else {
                holder.typeIcon.setImageResource(R.drawable.ic_down_gray);
            }
        }

        // 设置时间
        holder.timeView.setText(entry.getDate());

        // signBy 1 gets the phone icon; any other value gets the finger icon.
        if (entry.getSignBy() == 1) {// 手机打卡
            holder.signByIcon.setImageResource(R.drawable.ic_mark_phone);
        } else {
            holder.signByIcon.setImageResource(R.drawable.ic_mark_finger);
        }

        // 设置状态
        if (entry.getStatus() == 1) {
            holder.statusView.setText("\u6b63\u5e38");
            holder.statusView.setTextColor(Color.WHITE);
            holder.statusView.setBackgroundResource(R.drawable.bg_mark_normal);
        } else {
            holder.statusView.setText("\u5f02\u5e38");
            holder.statusView.setTextColor(Color.WHITE);
            holder.statusView.setBackgroundResource(R.drawable.bg_mark_normal);
        }

        // 设置顶部填充
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
            holder.bottomEmptyView.setVisibility(View.GONE);
        } else if (position == entries.size() - 1) {
            holder.topEmptyView.setVisibility(View.GONE);
            holder.bottomEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
            holder.bottomEmptyView.setVisibility(View.GONE);
        }

        // 未打卡时隐藏打卡方式和状态
        if (entry.isNotShowAll()) {
            // INVISIBLE keeps the space these views take, so the row layout does not shift.
            holder.signByIcon.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.INVISIBLE);
        } else {
            holder.signByIcon.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {

        /**
         * 打卡时间
         */
        TextView timeView;
        /**
         * 打卡状态
         */
        TextView statusView;
        /**
         * 顶部填充
         */
        TextView topEmptyView;

        /**
         * 底部填充
         */
        TextView bottomEmptyView;
        /**
         * 打卡类型：上班|下班
         */
        ImageView typeIcon;
        /**
         * 打卡方式：手机|指纹
         */
        ImageView signByIcon;
    }
}
