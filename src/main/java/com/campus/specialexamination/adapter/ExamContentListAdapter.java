/*
 * Lists named items, each with a select control whose tap reports that row's position to the
 * OnSelectListener given at construction.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.specialexamination.bean.BaseBean;
import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;

public class ExamContentListAdapter extends BaseAdapter {

    private List<BaseBean> beans = new ArrayList<>();
    private Context context;

    /**
     * The list may be null, in which case getCount reports no rows.
     */
    public ExamContentListAdapter(Context context, OnSelectListener listener, List<BaseBean> beans) {
        this.context = context;
        this.beans = beans;
        this.listener = listener;
    }

    private OnSelectListener listener;

    /**
     * Callback for a tap on a row's select control; receives the position in the list passed to
     * the constructor.
     */
    public interface OnSelectListener {
        void onSelect(int pos);
    }

    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    public BaseBean getItem(int position) {
        return beans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ExamContentListViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listview_exam_content, null);
            holder = new ExamContentListViewHolder();
            holder.selectView = (TextView) convertView.findViewById(R.id.tv_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_listview);
            convertView.setTag(holder);
        } else {
            holder = (ExamContentListViewHolder) convertView.getTag();
        }
        BaseBean bean = beans.get(position);
        holder.nameView.setText(bean.getName());
        // Reattached on each bind so a recycled row reports its current position; the listener is
        // called with no null check, so a non-null one must be supplied.
        holder.selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelect(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the two text views so recycled rows skip lookups.
     */
    class ExamContentListViewHolder {
        TextView selectView;
        TextView nameView;
    }


}
