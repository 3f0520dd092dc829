/*
 * Binds sign-in and sign-out records (EntryData) to list rows, each row showing either an in side
 * or an out side with time, user label and an icon. Type 1 fills the in side and any other type
 * fills the out side. Rows are recycled through a tag-held holder, so each branch resets the
 * visibility of every view it does not use.
 */
package com.campus.attendance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

public class EntryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that list directly and
     * never copies it.
     */
    private ArrayList<EntryData> entries = new ArrayList<EntryData>();

    public EntryAdapter(Context context, ArrayList<EntryData> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int arg0) {
        return entries.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row id is just the position.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new EntryViewHolder();
            convertView = View.inflate(context, R.layout.attendance_entry_item, null);
            viewHolder.inTimeView = (TextView) convertView.findViewById(R.id.attendance_in_time);
            viewHolder.outTimeView = (TextView) convertView.findViewById(R.id.attendance_out_time);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.attendance_entry);
            viewHolder.inUserView = (TextView) convertView.findViewById(R.id.attendance_in_user);
            viewHolder.outUserView = (TextView) convertView.findViewById(R.id.attendance_out_user);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EntryViewHolder) convertView.getTag();
        }

        EntryData entryData = entries.get(position);
        // Type 1 is sign-in; every other value, including 0 or negatives, is drawn as sign-out.
        if (entryData.getType() == 1) {
            viewHolder.inTimeView.setText(entryData.getDate());
            // The user label prefers a non-empty username, falls back to a non-empty usercode, and
            // is hidden when both are null or empty.
            if (entryData.getUsername() != null && !"".equals(entryData.getUsername())) {
                viewHolder.inUserView.setText(entryData.getUsername());
                viewHolder.inUserView.setVisibility(View.VISIBLE);
            } else if (entryData.getUsercode() != null && !"".equals(entryData.getUsercode())) {
                viewHolder.inUserView.setText(entryData.getUsercode());
                viewHolder.inUserView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.inUserView.setVisibility(View.GONE);
            }
            // A recycled row may have been an out row, so the out views are hidden explicitly
            // here.
            viewHolder.outUserView.setVisibility(View.GONE);
            viewHolder.outTimeView.setVisibility(View.GONE);
            viewHolder.inTimeView.setVisibility(View.VISIBLE);
            // The icon is set on both branches so a recycled row never keeps the other type's
            // image.
            viewHolder.imageView.setImageResource(R.drawable.attendance_in_3x);
        } else {
            viewHolder.outTimeView.setText(entryData.getDate());
            if (entryData.getUsername() != null && !"".equals(entryData.getUsername())) {
                viewHolder.outUserView.setText(entryData.getUsername());
                viewHolder.outUserView.setVisibility(View.VISIBLE);
            } else if (entryData.getUsercode() != null && !"".equals(entryData.getUsercode())) {
                viewHolder.outUserView.setText(entryData.getUsercode());
                viewHolder.outUserView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.outUserView.setVisibility(View.GONE);
            }
            viewHolder.outTimeView.setVisibility(View.VISIBLE);
            // Mirrors the in branch: hides the in-side views a recycled in row may have left
            // visible.
            viewHolder.inUserView.setVisibility(View.GONE);
            viewHolder.inTimeView.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.attendance_out_3x);
        }

        return convertView;
    }

    class EntryViewHolder {
        TextView inTimeView, outTimeView;
        ImageView imageView;
        TextView inUserView, outUserView;
    }
}
