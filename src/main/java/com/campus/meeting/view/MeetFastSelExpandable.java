/*
 * Turns a list of StudyGroup objects, each holding StudyRouster members, into the group and child
 * rows of an expandable list for picking people. Each of the nine constructors takes one host
 * activity type and stores it in activity. The runtime type of that host then decides which check
 * icons appear, what a tap does, and which host onFresh receives the touched member. Selection
 * lives on the model objects through setSel and getSel, so row drawing, isAllGroup() and
 * selectAllGroup all read and write the same flags the host sees. The adapter calls
 * notifyDataSetChanged itself only after a single-pick tap in SelectMeetMemberActivity.
 */
package com.campus.meeting.view;

import android.app.Activity;
import android.content.Context;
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
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议快捷选人适配器
 */
public class MeetFastSelExpandable extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    /**
     * Starts as an empty list, so counts are zero before setGroups. setGroups replaces the
     * reference, so the adapter then reads and mutates the caller's list and its objects directly.
     */
    private List<StudyGroup> groups = new ArrayList<>();

    /**
     * Avatar loaders used when a member has no decodable embedded head image; the member's sex
     * value picks one of the two.
     */
    private ImageAsy maleImage;
    private ImageAsy femaleImage;
    /**
     * Pixel size of 23dp, computed once in init. Round embedded avatars are drawn at twice this
     * size.
     */
    private int avatarSize;

    /**
     * Holds a color resource id, not a color value. It is resolved through getResources().getColor
     * when a group row is inflated, and 0 keeps the layout's own background.
     */
    private int groupColor;

    /**
     * 0 labels group counts with 人; any other value labels them with 个.
     */
    private int selectType = 0;

    /**
     * Flipped only by selectAllGroup. The isAllGroup() method of the same name does not read this
     * field; it recomputes the result from the selection flags.
     */
    public boolean isAllGroup = false;

    /**
     * When true, the child subtitle shows online or offline status instead of the signature.
     */
    private boolean showOnline = false;// 是否显示在线

    /**
     * Host activity whose runtime type drives branching in both row builders and picks the onFresh
     * target.
     */
    private Activity activity;

    /**
     * The constructors differ only in the host type they accept. Each one stores the host and runs
     * init, and the instanceof checks and cast chains below depend on that exact type.
     */
    public MeetFastSelExpandable(SelectMemberActivity context) {
        this.activity = context;
        init(context);
    }

    public MeetFastSelExpandable(SelectMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(SelectMeetMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(SelectMeetMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(com.campus.specialexamination.activity.SelectMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(com.campus.specialexamination.activity.SelectMembersActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(SelectApproverActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(FastSelectListExActivity activity) {
        this.activity = activity;
        init(activity);
    }

    public MeetFastSelExpandable(SelectNotifyMemberActivity activity) {
        this.activity = activity;
        init(activity);
    }

    /**
     * Every constructor runs this, and getChildView relies on all four fields it sets.
     */
    private void init(Context context) {
        // 头像尺寸：23dp 换算成像素
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
                context.getResources().getDisplayMetrics());
        this.inflater = LayoutInflater.from(context);
        maleImage = new ImageAsy(context, R.drawable.head_boy_circle, 23);
        femaleImage = new ImageAsy(context, R.drawable.head_girl_circle, 23);
    }

    /**
     * Affects only the unit text shown in group titles.
     */
    public void SetType(int type) {
        this.selectType = type;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException for positions outside the current lists, as List.get
        // does.
        return groups.get(groupPosition).getRousterList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are simply child positions within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag. A new row is inflated without a
        // parent and gets a fresh holder as its tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = this.inflater.inflate(R.layout.cluster_child_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.nick);
            holder.content = (TextView) convertView.findViewById(R.id.signature);
            holder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
            holder.image = (ImageView) convertView.findViewById(R.id.check_image);
            holder.role = (TextView) convertView.findViewById(R.id.tv_role1);
            holder.des = (TextView) convertView.findViewById(R.id.des);
            convertView.setTag(holder);
        }

        // The last member of a group shows tv_spline1 instead of tv_spline. For example, with 3
        // members child 2 gets tv_spline1 and children 0 and 1 get tv_spline. Both branches set
        // both views because a recycled row keeps its old visibility.
        if (childPosition == groups.get(groupPosition).getRousterList().size() - 1) {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);// 分割线
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);// 分割线
            convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
        }

        final StudyRouster rouster = groups.get(groupPosition).getRousterList()
                .get(childPosition);
        holder.name.setText(rouster.getNickName());
        //显示在线
        if (showOnline) {
            // Online members get green 在线 text and offline members get color_message text; the
            // subtitle is forced visible either way.
            if (rouster.isOnline()) {
                holder.content.setText("[在线]");
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                holder.content.setText("[离线]");
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_message));
            }
            holder.content.setVisibility(View.VISIBLE);
        } else {
            // An empty or null signature hides the subtitle. The text is still set so a recycled
            // row drops the previous member's signature.
            if (TextUtils.isEmpty(rouster.getSignature())) {
                holder.content.setText(rouster.getSignature());
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(rouster.getSignature());
            }
        }


        // The icon mirrors the member's flag; the branches below may hide the icon or replace its
        // image.
        if (rouster.getSel())
            holder.image.setImageResource(R.drawable.ic_checked);
        else
            holder.image.setImageResource(R.drawable.ic_unchecked);

        // In these two hosts the whole rl_item row is the tap target and the checkbox starts
        // hidden. SelectMemberActivity only receives onFresh, while SelectMeetMemberActivity also
        // has the selection redrawn.
        if (activity instanceof SelectMemberActivity || activity instanceof SelectMeetMemberActivity) {
            holder.image.setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_item).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity instanceof SelectMemberActivity)
                                ((SelectMemberActivity) activity).onFresh(rouster);
                            else {
                                ((SelectMeetMemberActivity) activity).onFresh(rouster);
                                // Clears every member of this group before marking the tapped one,
                                // so only the tapped member stays selected in that group; other
                                // groups keep their flags.
                                for (int i = 0; i < groups.get(groupPosition).getRousterList().size(); i++)
                                    groups.get(groupPosition).getRousterList().get(i).setSel(
                                            false);
                                groups.get(groupPosition).getRousterList()
                                        .get(childPosition).setSel(true);
                                MeetFastSelExpandable.this.notifyDataSetChanged();
                            }
                        }

                    });
            // SelectMemberActivity gets its checkbox back, so after this block only
            // SelectMeetMemberActivity rows lack the checkbox.
            if (activity instanceof SelectMemberActivity)
                holder.image.setVisibility(View.VISIBLE);

        }
        // For this host the image becomes an ic_filelist_use marker, shown only on the selected
        // member.
        if (activity instanceof SelectMeetMemberActivity) {
            holder.image.setImageResource(R.drawable.ic_filelist_use);
            if (rouster.getSel())
                holder.image.setVisibility(View.VISIBLE);
            else
                holder.image.setVisibility(View.GONE);
        }
        // The embedded bytes are used when they are non-empty and Utils.Bytes2Bimap returns a
        // bitmap for them. Otherwise the URL is loaded: "Y" picks the boy placeholder loader, and
        // any other value, including null, picks the girl one.
        if (rouster.getHeadImage() != null && rouster.getHeadImage().length > 0 && Utils.Bytes2Bimap(rouster.getHeadImage()) != null) {
            holder.photo.setImageBitmap(ImageTools.bitmap2Round(Utils.Bytes2Bimap(rouster.getHeadImage()), avatarSize *2));
        } else {
            if ("Y".equals(rouster.getSex())) {
                maleImage.showImage(rouster.getHeadUrl(), holder.photo);
            } else {
                femaleImage.showImage(rouster.getHeadUrl(), holder.photo);
            }
        }

        // Approver rows show the host's description text, hide the subtitle and checkbox, and send
        // a tap anywhere on the row to the host.
        if (activity instanceof SelectApproverActivity) {
            // 选择审核人是特殊处理
            holder.des.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            holder.des
                    .setText(((SelectApproverActivity) activity).getSelectApproversDes(rouster));
            if (!TextUtils.isEmpty(rouster.getROLE())) {
                holder.role.setVisibility(View.VISIBLE);
                // Only the first comma-separated role is shown; for example, "A,B" shows "A".
                holder.role.setText(rouster.getROLE().split(",")[0]);
            } else {
                holder.role.setText("");
                holder.role.setVisibility(View.GONE);
            }
            holder.image.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SelectApproverActivity) activity).onFresh(rouster);
                }
            });
        }

        // In all other hosts the checkbox toggles the member. Deselecting a member also clears its
        // group flag, so the group no longer reads as fully selected. The host is then told
        // through SelectMeetMembersActivity.onFresh. Listeners are set again on every bind,
        // replacing those left on a recycled row.
        if (!(activity instanceof SelectMeetMemberActivity))
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rouster.setSel(!rouster.getSel());
                    if (!rouster.getSel())
                        groups.get(groupPosition).setSel(false);
                    ((SelectMeetMembersActivity) activity).onFresh(rouster);
                }
            });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder holder;
        // Same holder reuse as child rows. The groupColor background is applied only when a row is
        // inflated, so a later setGroupColor reaches only newly inflated rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cluster_group_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.list_group_name);
            holder.image = (ImageView) convertView.findViewById(R.id.check_image);
            holder.divider = (TextView) convertView.findViewById(R.id.divider);
            holder.expand = (ImageView) convertView.findViewById(R.id.exe_pand);
            if (groupColor != 0)
                convertView.findViewById(R.id.expand_layout).setBackgroundColor(activity.getResources().getColor(groupColor));
            convertView.setTag(holder);
        }

        // An expanded group shows open_expand and hides the divider below its header; a collapsed
        // group shows the divider.
        if (isExpanded) {
            holder.expand.setImageResource(R.drawable.open_expand);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.expand.setImageResource(R.drawable.close_expand);
            holder.divider.setVisibility(View.VISIBLE);
        }

        final StudyGroup studyGroup = groups.get(groupPosition);
        // For example, a group named 一班 with 30 members shows "一班    (30人)" when selectType is 0
        // and "一班    (30个)" otherwise.
        if (selectType == 0)
            holder.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size()) + "人)");
        else
            holder.name.setText(studyGroup.getName() + "    ("
                    + String.valueOf(studyGroup.getRousterList().size()) + "个)");

        if (studyGroup.getSel())
            holder.image.setImageResource(R.drawable.ic_checked);
        else
            holder.image.setImageResource(R.drawable.ic_unchecked);

        // The group checkbox is hidden for the single-pick SelectMemberActivity host and for
        // approver selection.
        if (activity instanceof SelectMemberActivity)
            holder.image.setVisibility(View.GONE);

        if (activity instanceof SelectApproverActivity)
            holder.image.setVisibility(View.GONE);


        // The group checkbox flips the group flag, copies it to every member and reports each
        // member to the host. The nested try blocks find the host by attempting one cast after
        // another. Any exception, whether from a failed cast or thrown inside onFresh, moves on to
        // the next type, and a failure in the last one is ignored. No redraw is triggered here.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyGroup.setSel(!studyGroup.getSel());
                for (int i = 0; i < studyGroup.getRousterList().size(); i++) {
                    StudyRouster rouster = studyGroup.getRousterList().get(i);
                    rouster.setSel(studyGroup.getSel());
                    try {
                        ((FastSelectListExActivity) activity).onFresh(rouster);
                    } catch (Exception e) {
                        try {
                            ((SelectNotifyMemberActivity) activity).onFresh(rouster);
                        } catch (Exception e1) {
                            try {
                                ((com.campus.specialexamination.activity.SelectMemberActivity) activity)
                                        .onFresh(rouster);
                            } catch (Exception e2) {
                                try {
                                    ((com.campus.specialexamination.activity.SelectMembersActivity) activity)
                                            .onFresh(rouster);
                                } catch (Exception e3) {
                                    try {
                                        ((SelectMemberActivity) activity).onFresh(rouster);
                                    } catch (Exception e4) {
                                        try {
                                            ((SelectMeetMemberActivity) activity).onFresh(rouster);
                                        } catch (Exception e5) {
                                            try {
                                                ((SelectMeetMembersActivity) activity)
                                                        .onFresh(rouster);
                                            } catch (Exception e6) {
                                                try {
                                                    ((SelectMembersActivity) activity).onFresh(rouster);
                                                } catch (Exception e7) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the live list, so changes made through it appear in the adapter.
     */
    public List<StudyGroup> getGroups() {
        return groups;
    }


    @Override
    public boolean hasStableIds() {
        // Paired with the position-based ids from getGroupId and getChildId.
        return true;
    }

    /**
     * @Method: isAllGroup
     * @Description: 是否不存在未选中但有成员被选中的组
     */
    public boolean isAllGroup() {
        // Returns false as soon as an unselected group holds a selected member. For example, an
        // unselected group whose second member is selected gives false. A selected group, an
        // unselected group with no selected members, or an empty list all leave the result true.
        for (int i = 0; i < groups.size(); i++) {
            List<StudyRouster> list = groups.get(i).getRousterList();
            for (int j = 0; j < list.size(); j++) {
                if (!groups.get(i).getSel() && list.get(j).getSel()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Null means group expansions are not reported.
     */
    private ExpandedListener expandedListener;

    public interface ExpandedListener {
        void expand(StudyGroup group);

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The superclass handling runs first; then the listener receives the expanded group
        // object.
        super.onGroupExpanded(groupPosition);
        if (expandedListener != null) {
            expandedListener.expand(groups.get(groupPosition));
        }
    }

    /**
     * @Method: selectAllGroup
     * @Description: 全选所有组
     */
    public void selectAllGroup() {
        // Does nothing for null or empty data, so the flag flips only when groups exist. Each call
        // toggles: the first call selects every group and member, and the next call clears them
        // all.
        if (groups != null && groups.size() > 0) {
            isAllGroup = !isAllGroup; // 总选中
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setSel(isAllGroup);// 设置组选中状态
                for (int j = 0; j < groups.get(i).getRousterList().size(); j++) {
                    StudyRouster info = groups.get(i).getRousterList().get(j);
                    info.setSel(isAllGroup);
                    // Uses the same cast-in-turn host lookup as the group checkbox, except that
                    // SelectMeetMemberActivity is not in this chain. The host gets one
                    // notification per member.
                    try {
                        ((FastSelectListExActivity) activity).onFresh(info);
                    } catch (Exception e1) {
                        try {
                            ((SelectNotifyMemberActivity) activity).onFresh(info);
                        } catch (Exception e2) {
                            try {
                                ((com.campus.specialexamination.activity.SelectMemberActivity) activity)
                                        .onFresh(info);
                            } catch (Exception e3) {
                                try {
                                    ((com.campus.specialexamination.activity.SelectMembersActivity) activity)
                                            .onFresh(info);
                                } catch (Exception e4) {
                                    try {
                                        ((SelectMemberActivity) activity).onFresh(info);
                                    } catch (Exception e5) {
                                        try {
                                            ((SelectMeetMembersActivity) activity).onFresh(info);
                                        } catch (Exception e6) {
                                            try {
                                                ((SelectMembersActivity) activity).onFresh(info);
                                            } catch (Exception e7) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setExpandedListener(ExpandedListener listener) {
        this.expandedListener = listener;
    }

    public void setGroupColor(int groupColor) {
        this.groupColor = groupColor;
    }

    public void setGroups(List<StudyGroup> groups) {
        // Does not redraw the list; calling notifyDataSetChanged is what shows the new data.
        this.groups = groups;
    }

    public void setShowOnline(boolean showOnline) {
        // Read on every child bind, so the change appears at the next redraw.
        this.showOnline = showOnline;
    }

}
