/*
 * Backs an expandable checklist of filter options, where each DangerSelGroup holds DangerSelChild
 * rows and a numeric search_type. Tapping a child's check image toggles it and unchecks every
 * other child in the same group, so after any tap a group has at most one checked child. For
 * search_type 1 the checked code is recorded in risksId, and for search_type 2 it is recorded in
 * schoolCode. Callers read these through getRisksid and getSchoolCode, which start as "". Group
 * rows swap an open or closed arrow and hide the divider while expanded.
 */
package com.campus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.DangerSelectActivity;
import com.mx.garrano.R;
import com.mx.garrano.group.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DangerExpandAdapter extends BaseExpandableListAdapter {

    /**
     * The list is kept by reference; checked state lives in each DangerSelChild.bSel and is
     * changed in place.
     */
    private List<DangerSelGroup> groups = null;
    private LayoutInflater inflater;
    /**
     * Holds the code last checked in a search_type 1 group, or "" when none is checked.
     */
    private String risksId = null;
    private String schoolCode = null;

    public DangerExpandAdapter(DangerSelectActivity context, List<DangerSelGroup> gs) {
        super();

        inflater = LayoutInflater.from(context);
        groups = gs;
        risksId = "";
        schoolCode = "";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPos, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled row reuses the ViewHolder stored in its tag; otherwise a new row is inflated
        // and its views are cached.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_child_danger_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.content);
            holder.image = (ImageView) convertView.findViewById(R.id.check_image);
            convertView.setTag(holder);
        }

        // Declared final so that the click listener works on this exact child object.
        final DangerSelChild child = groups.get(groupPos).list.get(childPosition);

        holder.name.setText(child.name);
        if (child.bSel) {
            holder.image.setImageResource(R.drawable.selected);
        } else {
            holder.image.setImageResource(R.drawable.login_check_no);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The loop matches by code rather than by position. For example, with codes A, B
                // and C where B is checked, tapping A flips A to checked and sets B and C to
                // false; in a search_type 1 group, risksId becomes "A".
                for (int i = 0; i < groups.get(groupPos).list.size(); i++) {
                    if (child.code.equals(groups.get(groupPos).list.get(i).code)) {
                        child.bSel = !child.bSel;
                        // search_type must hold a number, because Integer.valueOf on the default
                        // "" throws NumberFormatException.
                        int searchType = Integer.valueOf(groups.get(groupPos).search_type);
                        if (child.bSel) {
                            if (searchType == 1) {
                                // Deselecting resets risksId or schoolCode to "" when it still
                                // holds the code being unchecked.
                                risksId = child.code;
                            } else if (searchType == 2) {
                                schoolCode = child.code;
                            }

                        } else if (searchType == 1 && child.code.equals(risksId)) {
                            risksId = "";
                        } else if (searchType == 2 && child.code.equals(schoolCode)) {
                            schoolCode = "";
                        }
                    } else {
                        groups.get(groupPos).list.get(i).bSel = false;
                    }
                }

                // A full redraw is needed so that the children unchecked in the loop update their
                // images too.
                DangerExpandAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_group_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.list_group_name);
            holder.divider = (TextView) convertView.findViewById(R.id.divider);
            holder.expand = (ImageView) convertView.findViewById(R.id.exe_pand);
            convertView.setTag(holder);
        }

        DangerSelGroup group = groups.get(groupPosition);
        holder.name.setText(group.search_name);
        // The arrow and divider are set in both branches because recycled group rows may come from
        // either state.
        if (isExpanded) {
            holder.expand.setImageResource(R.drawable.open_expand);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.expand.setImageResource(R.drawable.close_expand);
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {

        // Row clicks are not selectable; a child is checked only through its check image listener.
        return false;
    }

    /**
     * Returns "" when no search_type 1 child has been checked, or when the recorded one was
     * unchecked.
     */
    public String getRisksid() {
        return risksId;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    /**
     * search_type decides which of the two adapter fields a checked child updates: "1" for risksId
     * and "2" for schoolCode.
     */
    public static class DangerSelGroup {
        public List<DangerSelChild> list = new ArrayList<DangerSelChild>();
        public String search_name = "";
        public String search_type = "";
    }

    public static class DangerSelChild {
        public String code = "";
        public String name = "";
        public boolean bSel = false;
    }
}
