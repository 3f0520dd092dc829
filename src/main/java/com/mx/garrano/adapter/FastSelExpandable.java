/*
 * Binds a list of StudyGroup objects, each holding StudyRouster entries, to an expandable list
 * where a user picks entries, and the behaviour of each row depends on which host activity built
 * the adapter. Child rows show a name, either a signature or an online marker, an avatar and a
 * check image; group rows show the name with an entry count and a check image whose state is
 * recomputed from the entries on every bind. Clicks flip the sel flags on the shared model objects
 * and then report each changed entry to the host through its onFresh method. The host and the
 * adapter therefore read and write the same list that was passed to setGroups.
 */
package com.mx.garrano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.inspection.activity.SelectMemberActivity;
import com.campus.inspection.activity.SelectMembersActivity;
import com.campus.meeting.activity.SelectMeetMemberActivity;
import com.campus.meeting.activity.SelectMeetMembersActivity;
import com.campus.teacherattendance.activity.SelectApproverActivity;
import com.mx.garrano.R;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.FastSelectListExActivity;
import com.mx.garrano.notify.adjust.SelectNotifyMemberActivity;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FastSelExpandable extends BaseExpandableListAdapter {
    /**
     * Starts empty, so every count is zero before setGroups; setGroups replaces this reference
     * with the caller's list, and clicks then edit that list's objects in place.
     */
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();

    private LayoutInflater inflater;
    /**
     * Host activity; each per-host branch below tests its runtime class with instanceof, and it
     * also supplies the resources used for colors.
     */
    private Activity activity;
    private ExpandedListener expandedListener;
    /**
     * Avatar edge in pixels, 23dp converted by init; at a density of 2.0 it is 46, and a decoded
     * avatar is then rounded with 92.
     */
    private int avatarSize;
    /**
     * 0 labels group counts with 人, and any other value uses 个; set through SetType.
     */
    private int type = 0;
    /**
     * Color resource id for the group header background; 0 keeps the layout's own background.
     */
    private int groupColor;
    /**
     * The boy loader is used when sex is "Y", and the girl loader for any other value, null
     * included.
     */
    private ImageAsy boyAvatarLoader;
    private ImageAsy girlAvatarLoader;

    /**
     * Each constructor accepts one supported host type and runs the same setup, so only these
     * activities can own the adapter.
     */
    public FastSelExpandable(SelectMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(SelectMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(SelectMeetMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(SelectMeetMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(
            com.campus.specialexamination.activity.SelectMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(
            com.campus.specialexamination.activity.SelectMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(SelectApproverActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(FastSelectListExActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public FastSelExpandable(SelectNotifyMemberActivity activity) {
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

    /**
     * Copies the sel flag of rouster onto every entry in every group with the same jid, so a
     * member listed in several groups shows one state everywhere. A null or empty list, or a null
     * rouster, does nothing, and group flags are left untouched.
     */
    private void updateRosterSelection(List<StudyGroup> groups,
                                       StudyRouster rouster) {
        if (ListUtils.isEmpty(groups) || rouster == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<StudyRouster> list = groups.get(i).getRousterList();
            for (int j = 0; j < list.size(); j++) {
                StudyRouster child = list.get(j);
                if (child.getJid().equals(rouster.getJid())) {
                    child.setSel(rouster.getSel());
                }
            }
        }
    }

    /**
     * Recomputes and stores the group's sel flag: it is true only when the group has at least one
     * entry and all of them are selected. For example, entries [true, true] give true, [true,
     * false] give false, and an empty group gives false.
     */
    private boolean updateGroupSelection(StudyGroup group) {
        if (group == null || ListUtils.isEmpty(group.getRousterList())) {
            if (group != null) {
                group.setSel(false);
            }
            return false;
        }
        for (StudyRouster child : group.getRousterList()) {
            if (!child.getSel()) {
                group.setSel(false);
                return false;
            }
        }
        group.setSel(true);
        return true;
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
     * The host is fixed for the life of the adapter, so the same host branches run for every row,
     * including recycled rows taken from convertView together with their tagged ViewHolder.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {// 生成子项View
        ViewHolder child;
        if (convertView != null) {
            child = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_child_item, null);
            child = new ViewHolder();
            child.name = (TextView) convertView.findViewById(R.id.nick);
            child.content = (TextView) convertView
                    .findViewById(R.id.signature);
            child.photo = (ImageView) convertView
                    .findViewById(R.id.head_photo);
            child.image = (ImageView) convertView.findViewById(R.id.check_image);
            child.role = (TextView) convertView.findViewById(R.id.tv_role1);
            child.des = (TextView) convertView.findViewById(R.id.des);
            convertView.setTag(child);
        }

        // The last entry of a group shows the second divider instead of the first; with 3 entries,
        // childPosition 2 gets tv_spline1.
        if (childPosition == groups.get(groupPosition).getRousterList().size() - 1) {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
        }

        final StudyRouster rouster = groups.get(groupPosition).getRousterList()
                .get(childPosition);
        child.name.setText(rouster.getNickName());
        // With showOnline on, the signature line becomes an online or offline marker coloured
        // green or in the message color. Otherwise it shows the signature and is hidden when that
        // is null or empty.
        if (showOnline) {
            if (rouster.isOnline()) {
                child.content.setText("[在线]");
                child.content.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                child.content.setText("[离线]");
                child.content.setTextColor(activity.getResources().getColor(R.color.color_message));
            }
            child.content.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(rouster.getSignature())) {
                child.content.setText(rouster.getSignature());
                child.content.setVisibility(View.GONE);
            } else {
                child.content.setVisibility(View.VISIBLE);
                child.content.setText(rouster.getSignature());
            }
        }

        // The check image reflects sel here, but the host branches below may replace it or hide
        // it.
        if (rouster.getSel()) {
            child.image.setImageResource(R.drawable.ic_checked);
        } else {
            child.image.setImageResource(R.drawable.ic_unchecked);
        }

        // Single-pick hosts handle a tap on the whole row and report it through onFresh. For
        // SelectMeetMemberActivity the tap also clears every entry in this group, selects only the
        // tapped one and redraws; entries in other groups keep their flags.
        if (activity instanceof SelectMemberActivity || activity instanceof SelectMeetMemberActivity) {
            child.image.setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof SelectMemberActivity) {
                        ((SelectMemberActivity) activity).onFresh(rouster);
                    } else {
                        ((SelectMeetMemberActivity) activity).onFresh(rouster);
                        for (int i = 0; i < groups.get(groupPosition).getRousterList().size(); i++) {
                            groups.get(groupPosition).getRousterList().get(i).setSel(false);
                        }

                        groups.get(groupPosition).getRousterList().get(childPosition).setSel(true);
                        notifyDataSetChanged();
                    }

                }
            });
            // Net effect: SelectMemberActivity keeps the check image visible, while
            // SelectMeetMemberActivity leaves it hidden until the block below runs.
            if (activity instanceof SelectMemberActivity) {
                child.image.setVisibility(View.VISIBLE);
            }
        }

        // For the meeting single-pick host, the check image becomes a marker that is shown only on
        // the selected entry.
        if (activity instanceof SelectMeetMemberActivity) {
            child.image.setImageResource(R.drawable.ic_filelist_use);
            if (rouster.getSel()) {
                child.image.setVisibility(View.VISIBLE);
            } else {
                child.image.setVisibility(View.GONE);
            }
        }

        // Avatar bytes that decode to a bitmap are rounded and shown directly, and they are
        // decoded once for the test and again for use. Empty or undecodable bytes fall back to
        // loading the head URL with the placeholder chosen by sex.
        if (rouster.getHeadImage() != null
                && rouster.getHeadImage().length > 0) {
            if (Utils.Bytes2Bimap(rouster.getHeadImage()) != null) {
                Bitmap bitmap = ImageTools.bitmap2Round(
                        Utils.Bytes2Bimap(rouster.getHeadImage()),
                        avatarSize * 2);
                child.photo.setImageBitmap(bitmap);
            } else {
                if ("Y".equals(rouster.getSex())) {
                    boyAvatarLoader.showImage(rouster.getHeadUrl(), child.photo);
                } else {
                    girlAvatarLoader.showImage(rouster.getHeadUrl(), child.photo);
                }
            }
        } else {
            if ("Y".equals(rouster.getSex())) {
                boyAvatarLoader.showImage(rouster.getHeadUrl(), child.photo);
            } else {
                girlAvatarLoader.showImage(rouster.getHeadUrl(), child.photo);
            }
        }
        // Approver host: the row shows a description supplied by the host instead of the
        // signature, plus the first comma-separated role ("A,B" shows "A"). The check image is
        // hidden, and a tap anywhere on the row is reported.
        if (activity instanceof SelectApproverActivity) {
            child.des.setVisibility(View.VISIBLE);
            child.content.setVisibility(View.GONE);
            String des = ((SelectApproverActivity) activity).getSelectApproversDes(rouster);
            child.des.setText(des);
            if (!TextUtils.isEmpty(rouster.getROLE())) {
                child.role.setVisibility(View.VISIBLE);
                child.role.setText(rouster.getROLE().split(",")[0]);
            } else {
                child.role.setText("");
                child.role.setVisibility(View.GONE);
            }
            child.image.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectApproverActivity) activity).onFresh(rouster);
                }
            });
        }
        // Every host except SelectMeetMemberActivity gets a toggle on the check image. It flips
        // the entry, clears the group flag when the entry becomes unselected, copies the new state
        // to same-jid entries unless the host is SelectNotifyMemberActivity, and then reports the
        // entry. Selecting an entry does not set the group flag here; getGroupView recomputes it
        // when it next binds the group.
        if (!(activity instanceof SelectMeetMemberActivity)) {
            child.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rouster.setSel(!rouster.getSel());
                    if (!rouster.getSel())
                        groups.get(groupPosition).setSel(false);
                    if (!(activity instanceof SelectNotifyMemberActivity))
                        updateRosterSelection(groups, rouster);
                    if (activity instanceof FastSelectListExActivity) {
                        ((FastSelectListExActivity) activity).onFresh(rouster);
                    } else if (activity instanceof SelectNotifyMemberActivity) {
                        ((SelectNotifyMemberActivity) activity).onFresh(rouster);
                    } else if (activity instanceof com.campus.specialexamination.activity.SelectMemberActivity) {
                        ((com.campus.specialexamination.activity.SelectMemberActivity) activity).onFresh(rouster);
                    } else if (activity instanceof com.campus.specialexamination.activity.SelectMembersActivity) {
                        ((com.campus.specialexamination.activity.SelectMembersActivity) activity).onFresh(rouster);
                    } else if (activity instanceof SelectMemberActivity) {
                        ((SelectMemberActivity) activity).onFresh(rouster);
                    } else if (activity instanceof SelectMembersActivity) {
                        ((SelectMembersActivity) activity).onFresh(rouster);
                    } else if (activity instanceof SelectMeetMembersActivity) {
                        ((SelectMeetMembersActivity) activity).onFresh(rouster);
                    }
                }
            });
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

    public int getGroupColor() {
        return groupColor;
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
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder group;
        if (convertView != null) {
            group = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_group_item, null);
            group = new ViewHolder();
            group.name = (TextView) convertView
                    .findViewById(R.id.list_group_name);
            group.image = (ImageView) convertView
                    .findViewById(R.id.check_image);
            group.divider = (TextView) convertView.findViewById(R.id.divider);
            group.expand = (ImageView) convertView.findViewById(R.id.exe_pand);
            // groupColor is applied only when a header is first inflated, so changing it later
            // affects only newly created rows.
            if (groupColor != 0) {
                convertView.findViewById(R.id.expand_layout).setBackgroundColor(
                        activity.getResources().getColor(groupColor));
            }
            convertView.setTag(group);
        }
        // An expanded group shows the open icon and hides its divider; a collapsed group shows the
        // divider.
        if (isExpanded) {
            group.expand.setImageResource(R.drawable.open_expand);
            group.divider.setVisibility(View.GONE);
        } else {
            group.expand.setImageResource(R.drawable.close_expand);
            group.divider.setVisibility(View.VISIBLE);
        }
        final StudyGroup studyGroup = groups.get(groupPosition);
        // The label is the name, four spaces and the entry count in parentheses; a group "A" with
        // 3 entries and type 0 reads "A    (3人)".
        if (type == 0) {
            group.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size())
                    + "人)");
        } else {
            group.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size())
                    + "个)");
        }
        // Binding overwrites the group's sel flag from its entries, so a flag set by a click does
        // not survive if the entries disagree.
        if (updateGroupSelection(studyGroup)) {
            group.image.setImageResource(R.drawable.ic_checked);
        } else {
            group.image.setImageResource(R.drawable.ic_unchecked);
        }
        // The single-member and approver hosts hide the group check image.
        if (activity instanceof SelectMemberActivity) {
            group.image.setVisibility(View.GONE);
        }

        if (activity instanceof SelectApproverActivity) {
            group.image.setVisibility(View.GONE);
        }
        // Toggles the group and sets every entry to match, reporting each one through freshHost.
        group.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All entries take the group's new flag. For example, a group with flag false and
                // entries [true, false] becomes true, and both entries become true. Same-jid
                // entries in other groups are not updated.
                studyGroup.setSel(!studyGroup.getSel());
                for (int i = 0; i < studyGroup.getRousterList().size(); i++) {
                    final StudyRouster child = studyGroup.getRousterList().get(i);
                    child.setSel(studyGroup.getSel());
                    freshHost(child);
                }
            }
        });
        return convertView;
    }

    public List<StudyGroup> getGroups() {
        return groups;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * After the base handling, passes the expanded StudyGroup to the listener if one is set; with
     * no listener nothing more happens.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (expandedListener != null) {
            expandedListener.expand(groups.get(groupPosition));
        }
    }

    public void setExpandedListener(ExpandedListener expandedListener) {
        this.expandedListener = expandedListener;
    }

    public void setGroupColor(int groupColor) {
        this.groupColor = groupColor;
    }

    /**
     * Stores the caller's list itself and does not trigger a redraw.
     */
    public void setGroups(List<StudyGroup> groups2) {
        this.groups = groups2;
    }

    public interface ExpandedListener {
        public void expand(StudyGroup group);
    }

    /**
     * Last state chosen by selectAllGroup. It starts false, so the first call selects everything,
     * and row or group clicks never update it.
     */
    public boolean isAllGroup = false;


    /**
     * Selects or clears every group and entry at once and reports each entry to the host through
     * freshHost, like the group check image. An empty or null group list leaves the flag unchanged.
     */
    public void selectAllGroup() {
        if (groups != null && groups.size() > 0) {
            // The first call flips false to true and selects all; the next call clears all.
            isAllGroup = !isAllGroup;
            for (int i = 0; i < groups.size(); i++) {
                final StudyGroup studyGroup = groups.get(i);
                studyGroup.setSel(isAllGroup);
                for (int i1 = 0; i1 < studyGroup.getRousterList().size(); i1++) {
                    final StudyRouster child = studyGroup.getRousterList().get(i1);
                    child.setSel(isAllGroup);
                    freshHost(child);
                }
            }
        }
    }

    /**
     * Reports one entry to the host, whichever of the selecting activities it is. If the host is
     * none of them nothing is reported, and an exception thrown by the host's onFresh is dropped.
     */
    private void freshHost(StudyRouster child) {
        try {
            if (activity instanceof FastSelectListExActivity) {
                ((FastSelectListExActivity) activity).onFresh(child);
            } else if (activity instanceof SelectNotifyMemberActivity) {
                ((SelectNotifyMemberActivity) activity).onFresh(child);
            } else if (activity instanceof com.campus.specialexamination.activity.SelectMemberActivity) {
                ((com.campus.specialexamination.activity.SelectMemberActivity) activity).onFresh(child);
            } else if (activity instanceof com.campus.specialexamination.activity.SelectMembersActivity) {
                ((com.campus.specialexamination.activity.SelectMembersActivity) activity).onFresh(child);
            } else if (activity instanceof SelectMemberActivity) {
                ((SelectMemberActivity) activity).onFresh(child);
            } else if (activity instanceof SelectMeetMemberActivity) {
                ((SelectMeetMemberActivity) activity).onFresh(child);
            } else if (activity instanceof SelectMeetMembersActivity) {
                ((SelectMeetMembersActivity) activity).onFresh(child);
            } else if (activity instanceof SelectMembersActivity) {
                ((SelectMembersActivity) activity).onFresh(child);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false only when an unselected group has a selected entry, such as a group with flag
     * false and entries [false, true]. A selected group with cleared entries, an unselected group
     * with no selected entries, and an empty list all give true.
     */
    public boolean isAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            for (int i1 = 0; i1 < groups.get(
                    i).getRousterList().size(); i1++) {
                if (!groups.get(i).getSel()
                        && groups.get(i).getRousterList()
                        .get(i1).getSel()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Defaults to off, so child rows show signatures unless a caller enables online markers.
     */
    private boolean showOnline = false;
    public void setShowOnline(boolean showOnline) {
        this.showOnline = showOnline;
    }
}
