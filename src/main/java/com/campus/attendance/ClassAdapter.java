/*
 * Binds a list of class attendance records to rows of a list view, one row per
 * AttendanceClassData. getView reuses recycled rows through a tag-held view holder and fills name,
 * count, absence and rate texts. The mode fixed in the constructor decides whether the second
 * column shows people present or attendance count.
 */
package com.campus.attendance;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

public class ClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * 0 shows present people for each class; any other value shows the attendance count instead.
     */
    private int displayMode;
    private ArrayList<AttendanceClassData> classList = new ArrayList<AttendanceClassData>();

    public ClassAdapter(Context context, ArrayList<AttendanceClassData> list, int displayMode) {
        this.context = context;
        // Keeps the caller's list itself, replacing the empty initial list, so the rows follow
        // whatever that list holds when the view is next redrawn.
        this.classList = list;
        this.displayMode = displayMode;
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return classList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but on the recycled path it is replaced at once
        // by the one stored in the view's tag.
        ClassViewHolder viewHolder = new ClassViewHolder();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.attendance_class_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.class_name);
            viewHolder.comeNumView = (TextView) convertView.findViewById(R.id.class_come_num);
            viewHolder.absenceNumView = (TextView) convertView.findViewById(R.id.class_absence_num);
            viewHolder.percentView = (TextView) convertView.findViewById(R.id.class_at_percent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassViewHolder) convertView.getTag();
        }
        // setFlags replaces the paint's whole flag set with the underline flag alone rather than
        // adding to it.
        viewHolder.absenceNumView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Any exception while binding is caught and ignored, and the row is returned with whatever
        // text it already had.
        try {
            AttendanceClassData classData = classList.get(position);
            viewHolder.nameView.setText(classData.getName());
            if (displayMode == 0)
                viewHolder.comeNumView.setText(classData.getComeNum() + "人");
            else viewHolder.comeNumView.setText(classData.getAttendanceNum() + "次");
            viewHolder.absenceNumView.setText(classData.getAbsenceNum() + "人");
            // Only the exact string "0" shows the fixed label; e.g. "85" is shown as "85%".
            if ("0".equals(classData.getComerate())) {
                viewHolder.percentView.setText("未上报");
            } else {
                viewHolder.percentView.setText(classData.getComerate() + "%");
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    class ClassViewHolder {
        TextView nameView;
        TextView comeNumView, absenceNumView;
        TextView percentView;
    }

}
