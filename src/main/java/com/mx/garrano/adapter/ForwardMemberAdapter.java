/*
 * Shows StudyGroup lists and their StudyRouster entries in an expandable list for
 * SelectForwardMemberActivity, with no selection controls. Child rows show a nickname, a signature
 * and an avatar, and group rows show the expand state and the name with an entry count. Every
 * callback reads the list passed to setGroups by position, and isAllGroup checks the sel flags
 * already held in it.
 */
package com.mx.garrano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.activity.SelectForwardMemberActivity;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForwardMemberAdapter extends BaseExpandableListAdapter {
    /**
     * Starts empty, so counts are zero until setGroups supplies a list.
     */
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Avatar edge in pixels, 23dp converted by init; at a density of 2.0 it is 46, and the decoded
     * avatar is rounded with 92.
     */
    private int avatarSize;
    /**
     * 0 labels group counts with 人, and any other value uses 个.
     */
    private int type = 0;
    private boolean stableIds = false;
    private ImageAsy boyAvatarLoader;
    private ImageAsy girlAvatarLoader;

    public ForwardMemberAdapter(SelectForwardMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    private void init(Context context) {
        avatarSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources()
                        .getDisplayMetrics());
        inflater = LayoutInflater.from(context);
        boyAvatarLoader = new ImageAsy(context, R.drawable.head_boy_circle,
                23);
        girlAvatarLoader = new ImageAsy(context, R.drawable.head_girl_circle,
                23);
    }

    public void SetType(int type) {
        this.type = type;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getRousterList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Only the name, signature and photo views are looked up and filled; the layout's other views
     * are left as inflated.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {// 生成子项View
        ViewHolder child;
        if (convertView != null) {
            child = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_child_item, null);
            child = new ViewHolder();
            child.name = (TextView) convertView
                    .findViewById(R.id.nick);
            child.content = (TextView) convertView
                    .findViewById(R.id.signature);
            child.photo = (ImageView) convertView
                    .findViewById(R.id.head_photo);

            convertView.setTag(child);
        }

        // The last entry of a group shows the second divider instead of the first; with 4 entries,
        // childPosition 3 gets tv_spline1.
        if (childPosition == groups.get(groupPosition).getRousterList().size() - 1) {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
        }

        StudyRouster children = groups.get(groupPosition).getRousterList()
                .get(childPosition);
        child.name.setText(children.getNickName());
        child.content.setText(children.getSignature());
        // A null or empty signature hides the line, so rows without one take less height.
        if (children.getSignature() == null
                || children.getSignature().length() == 0) {
            child.content.setVisibility(View.GONE);
        } else {
            child.content.setVisibility(View.VISIBLE);
        }
        // Avatar bytes that decode are rounded and shown; otherwise the head URL is loaded with
        // the boy placeholder for sex "Y" and the girl placeholder for any other value.
        if (children.getHeadImage() != null
                && children.getHeadImage().length > 0) {
            if (Utils.Bytes2Bimap(children.getHeadImage()) != null) {
                Bitmap bitmap = ImageTools.bitmap2Round(
                        Utils.Bytes2Bimap(children.getHeadImage()),
                        avatarSize * 2);
                child.photo.setImageBitmap(bitmap);
            } else {
                if ("Y".equals(children.getSex())) {
                    boyAvatarLoader.showImage(children.getHeadUrl(), child.photo);
                } else {
                    girlAvatarLoader.showImage(children.getHeadUrl(), child.photo);
                }
            }
        } else {
            if ("Y".equals(children.getSex())) {
                boyAvatarLoader.showImage(children.getHeadUrl(), child.photo);
            } else {
                girlAvatarLoader.showImage(children.getHeadUrl(), child.photo);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {// 返回子项的条数
        return groups.get(groupPosition).getRousterList().size();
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

    /**
     * Group headers get no check image; only the expand icon, the divider and the label are bound.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder group;
        if (convertView != null) {
            group = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_group_item, null);
            group = new ViewHolder();
            group.name = (TextView) convertView
                    .findViewById(R.id.list_group_name);
            group.divider = (TextView) convertView.findViewById(R.id.divider);
            group.expand = (ImageView) convertView.findViewById(R.id.exe_pand);
            convertView.setTag(group);
        }
        if (isExpanded) {

            group.expand.setImageResource(R.drawable.open_expand);
            group.divider.setVisibility(View.GONE);
        } else {

            group.expand.setImageResource(R.drawable.close_expand);
            group.divider.setVisibility(View.VISIBLE);
        }
        StudyGroup studyGroup = groups.get(groupPosition);
        // With type 1, a group "B" with 5 entries reads "B    (5个)".
        if (type == 0) {
            group.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size())
                    + "人)");
        } else {
            group.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size())
                    + "个)");
        }
        return convertView;
    }

    public List<StudyGroup> getGroups() {
        return groups;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the caller's list itself and does not trigger a redraw.
     */
    public void setGroups(List<StudyGroup> groups2) {
        this.groups = groups2;
    }

    /**
     * Gives false only when an unselected group has a selected entry. Nothing in this adapter
     * changes sel flags, so the result depends entirely on how the caller prepared the list.
     */
    public boolean isAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            for (int i1 = 0; i1 < groups.get(
                    i).getRousterList().size(); i1++) {
                if (!groups.get(i).getSel()
                        && groups.get(i)
                        .getRousterList().get(i1).getSel()) {
                    return false;
                }
            }
        }
        return true;
    }
}
