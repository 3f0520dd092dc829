package com.campus.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.campus.activity.ImagePagerActivity;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.MultiItemTypeAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.baseadapter.base.ItemViewDelegate;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuidePointBean;
import com.campus.guide.bean.ProtectListBean;
import com.campus.guide.bean.RecordBean;
import com.campus.guide.bean.ReportBean;
import com.campus.guide.bean.UserlistBean;
import com.campus.guide.view.CountView;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全护导的列表适配器：首页（我的/全校）班次与护导点、成员、护导记录、护导报告和护导点选择。
 */
public class AdapterHelp {
    private Context context;

    public AdapterHelp(Context context) {
        this.context = context;
    }

    //================================================================================================ 首页

    /**
     * 全校（type 1）或带班领导（type 0）的护导列表：protectid 为空的是班次标题行，其余为护导点行，
     * 显示护导点、班次时间和成员签到情况。点详情回调 action 1；本人在该点有未签到任务且在签到时段内时
     * 显示签到倒计时按钮，点击回调 action 2。
     */
    public MultiItemTypeAdapter<GuideBean> getHomeLeaderAdapter(final int type, List<GuideBean> list,
                                                                final AdapterClickActionListener listener,
                                                                final CountView.DateUpDateListener dateListener) {
        // Delegate order sets the view types: the title row is type 0, which SectionPinListView
        // pins as the header.
        return new MultiItemTypeAdapter<GuideBean>(context, list)
                .addItemViewDelegate(createHomeHeadDelegate())
                .addItemViewDelegate(createHomePointDelegate(true, listener, dateListener));
    }

    /**
     * 我的护导列表：与 getHomeLeaderAdapter 相同的班次标题行和护导点行，护导点行不列出成员。
     */
    public MultiItemTypeAdapter<GuideBean> getHomeMyAdapter(List<GuideBean> list,
                                                            final AdapterClickActionListener listener,
                                                            final CountView.DateUpDateListener dateListener) {
        return new MultiItemTypeAdapter<GuideBean>(context, list)
                .addItemViewDelegate(createHomeHeadDelegate())
                .addItemViewDelegate(createHomePointDelegate(false, listener, dateListener));
    }

    private ItemViewDelegate<GuideBean> createHomeHeadDelegate() {
        return new ItemViewDelegate<GuideBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.guide_list_home_head_item;
            }

            @Override
            public boolean isForViewType(GuideBean item, int position) {
                // A null protectid marks a title row; the point delegate takes exactly the other
                // rows, so every item matches one delegate.
                return item.getProtectid() == null;
            }

            @Override
            public void convert(ViewHolder holder, GuideBean bean, int position) {
                holder.setText(R.id.tv_name, bean.getProtectname());
                holder.setText(R.id.tv_time, formatPeriod(bean.getPstarttimelong(), bean.getPendtimelong()));
            }
        };
    }

    private ItemViewDelegate<GuideBean> createHomePointDelegate(final boolean showMembers,
                                                                final AdapterClickActionListener listener,
                                                                final CountView.DateUpDateListener dateListener) {
        return new ItemViewDelegate<GuideBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.guide_list_home_point_item;
            }

            @Override
            public boolean isForViewType(GuideBean item, int position) {
                return item.getProtectid() != null;
            }

            @Override
            public void convert(ViewHolder holder, GuideBean bean, final int position) {
                // Only the first entry of protectlist is shown; an empty or missing list shows an
                // empty name and no sign-in status.
                ProtectListBean point = ListUtils.isEmpty(bean.getProtectlist()) ? null : bean.getProtectlist().get(0);
                holder.setText(R.id.tv_name, point == null ? "" : point.getPointname());
                holder.setText(R.id.tv_time, formatPeriod(bean.getPstarttimelong(), bean.getPendtimelong()));
                if (showMembers) {
                    holder.setVisible(R.id.tv_member, true);
                    holder.setText(R.id.tv_member, "护导人员:  " + getMemberNames(point));
                } else {
                    holder.setVisible(R.id.tv_member, false);
                }
                holder.setOnClickListener(R.id.tv_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.dealClick(position, 1);
                    }
                });
                // Tapping anywhere on the row reports action 1, the same as the detail link.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.dealClick(position, 1);
                    }
                });

                // Rows are reused, so any running countdown and its listener are cleared before
                // the row is rebound.
                CountView countView = holder.getView(R.id.countview);
                countView.stop();
                countView.setDateUpDateListener(null);
                // The sign-in status is looked up per row for the user code saved in preferences.
                String userCode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
                // -1 / 2 不是我的任务，1 已签到，0 未签到
                int status = point == null ? -1 : point.getSignStatus(userCode);
                if (status == 1) {
                    countView.setVisibility(View.GONE);
                    holder.setVisible(R.id.tv_status, true);
                    holder.setText(R.id.tv_status, "已签到");
                } else if (status == 0) {
                    long now = GuideConstant.getCurrentTime();
                    // Times are compared with GuideConstant's current time rather than the device
                    // clock read here.
                    if (now < bean.getEarliesttimelong()) {
                        // 未到签到时间：到点后刷新
                        countView.setVisibility(View.GONE);
                        holder.setVisible(R.id.tv_status, true);
                        holder.setText(R.id.tv_status, "未开始");
                        // The hidden countdown still runs with the sign-in window, so dateListener
                        // is told when it opens.
                        countView.setPosition(position);
                        countView.setStartLong(bean.getEarliesttimelong());
                        countView.setEndLong(bean.getLatesttimelong());
                        countView.setDateUpDateListener(dateListener);
                        countView.start();
                    } else if (now <= bean.getLatesttimelong()) {
                        holder.setVisible(R.id.tv_status, false);
                        countView.setVisibility(View.VISIBLE);
                        countView.setPosition(position);
                        countView.setStartLong(bean.getEarliesttimelong());
                        countView.setEndLong(bean.getLatesttimelong());
                        countView.setDateUpDateListener(dateListener);
                        countView.start();
                        // The click listener is set only in this branch; other branches hide the
                        // countdown, so a stale listener is never reachable.
                        countView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) listener.dealClick(position, 2);
                            }
                        });
                    } else {
                        countView.setVisibility(View.GONE);
                        holder.setVisible(R.id.tv_status, true);
                        holder.setText(R.id.tv_status, "未签到");
                    }
                } else {
                    // Status -1 (no point) and 2 both hide the countdown and the status text.
                    countView.setVisibility(View.GONE);
                    holder.setVisible(R.id.tv_status, false);
                }
            }
        };
    }

    /** 护导点成员：名字后标明签到情况，例如 "张三(已签到)  李四(未签到)" */
    private String getMemberNames(ProtectListBean point) {
        // A missing point or an empty member list gives "", so the row reads "护导人员:  " with
        // nothing after it.
        if (point == null || ListUtils.isEmpty(point.getUserlist())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (UserlistBean user : point.getUserlist()) {
            // Members are separated by two spaces, with none before the first.
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(user.getUsername()).append("(").append(getSignText(user)).append(")");
        }
        return sb.toString();
    }

    private String getSignText(UserlistBean user) {
        // Order matters: clockstatus "0" or protectstatus "2" wins over "3", and any other value,
        // including null, counts as signed in.
        if ("0".equals(user.getClockstatus()) || "2".equals(user.getProtectstatus())) {
            return "无需签到";
        } else if ("3".equals(user.getProtectstatus())) {
            return "未签到";
        }
        return "已签到";
    }

    private String formatPeriod(long start, long end) {
        // Only hours and minutes are shown, so a period across midnight still reads as two times.
        return Utils.formatDate(start, "HH:mm") + "-" + Utils.formatDate(end, "HH:mm");
    }

    //================================================================================================ 成员

    /**
     * 护导成员：type 0（详情页）显示签到时间和说明，type 1（扫码结果页）只显示名字和签到情况。
     * leaderstatus 为 "0" 的成员标为带班领导。
     */
    public CommonAdapter<UserlistBean> getMemberAdapter(final int type, List<UserlistBean> users) {
        return new CommonAdapter<UserlistBean>(context, R.layout.guide_list_member_item, users) {
            @Override
            protected void convert(ViewHolder holder, UserlistBean user, int position) {
                // Falls back to the user code when the name is empty.
                String name = TextUtils.isEmpty(user.getUsername()) ? user.getUsercode() : user.getUsername();
                if ("0".equals(user.getLeaderstatus())) {
                    name += "(带班领导)";
                }
                holder.setText(R.id.tv_name, name);
                holder.setText(R.id.tv_status, getSignText(user));
                // A sign time of 0 or less means not signed and hides the time even on the detail
                // page.
                if (type == 0 && user.getSigntimelong() > 0) {
                    holder.setVisible(R.id.tv_time, true);
                    holder.setText(R.id.tv_time, Utils.formatDate(user.getSigntimelong(), "HH:mm:ss"));
                } else {
                    holder.setVisible(R.id.tv_time, false);
                }
                if (type == 0 && !TextUtils.isEmpty(user.getRemark())) {
                    holder.setVisible(R.id.tv_explain, true);
                    holder.setText(R.id.tv_explain, "说明:  " + user.getRemark());
                } else {
                    holder.setVisible(R.id.tv_explain, false);
                }
            }
        };
    }

    //================================================================================================ 护导记录

    /**
     * 护导记录：记录人、时间、情况描述、处理情况和最多 4 张图片（imgpath 以逗号分隔），点图片看大图。
     */
    public CommonAdapter<RecordBean> getCheckAapter(List<RecordBean> records) {
        // One options object is built per adapter and shared by every row's image loads.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.main_defult_image_square)
                .showImageForEmptyUri(R.drawable.main_defult_image_square)
                .showImageOnFail(R.drawable.main_defult_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        final int[] picIds = {R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3, R.id.iv_pic4};
        return new CommonAdapter<RecordBean>(context, R.layout.guide_list_record_item, records) {
            @Override
            protected void convert(ViewHolder holder, RecordBean record, int position) {
                holder.setText(R.id.tv_name, record.getUsername());
                holder.setText(R.id.tv_time, Utils.formatDate(record.getCreatetimelong(), "yyyy-MM-dd HH:mm"));
                holder.setText(R.id.tv_content, "情况描述:  " + nullToEmpty(record.getContent()));
                if (TextUtils.isEmpty(record.getDealcontent())) {
                    holder.setVisible(R.id.tv_dealdes, false);
                } else {
                    holder.setVisible(R.id.tv_dealdes, true);
                    holder.setText(R.id.tv_dealdes, "处理情况:  " + record.getDealcontent());
                }
                // Empty and blank segments are dropped; e.g. "a.jpg,,b.jpg " gives ["a.jpg",
                // "b.jpg"].
                final ArrayList<String> imgs = new ArrayList<String>();
                if (!TextUtils.isEmpty(record.getImgpath())) {
                    for (String s : record.getImgpath().split(",")) {
                        if (s.trim().length() > 0) {
                            imgs.add(s.trim());
                        }
                    }
                }
                // Only the first four images get a thumbnail, but the pager gets the whole list,
                // so index is the image's place in it.
                for (int i = 0; i < picIds.length; i++) {
                    if (i < imgs.size()) {
                        holder.setVisible(picIds[i], true);
                        // Thumbnails load a small-image URL, while the pager receives the
                        // unchanged paths.
                        holder.setImageNet(picIds[i], Tools.getDisplaySmallImageUrl(imgs.get(i)), options);
                        final int index = i;
                        holder.setOnClickListener(picIds[i], new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("imgs", imgs);
                                bundle.putInt("img_position", index);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        // Unused slots stay invisible rather than gone, so the thumbnails keep
                        // their place in the row.
                        holder.setInvisible(picIds[i]);
                    }
                }
                // The picture row is hidden when there are no images, which also covers a null or
                // blank imgpath.
                holder.setVisible(R.id.ll_pics, imgs.size() > 0);
            }
        };
    }

    //================================================================================================ 护导报告

    /**
     * 护导报告：type 0（详情页）显示报告人、时间和内容；type 1（报告列表）另显示所属班次和护导点，
     * 当天的总报告（没有班次）显示为“当日报告”。
     */
    public CommonAdapter<ReportBean> getReportAdapter(final int type, List<ReportBean> reports) {
        return new CommonAdapter<ReportBean>(context, R.layout.guide_list_report_item, reports) {
            @Override
            protected void convert(ViewHolder holder, ReportBean report, int position) {
                holder.setText(R.id.tv_name, report.getUsername());
                holder.setText(R.id.tv_time, Utils.formatDate(report.getCreatetimelong(), "yyyy-MM-dd HH:mm"));
                holder.setText(R.id.tv_content, nullToEmpty(report.getContent()));
                if (type == 1) {
                    holder.setVisible(R.id.tv_point, true);
                    // An empty protectid marks the daily report, which has no shift or point to
                    // show.
                    if (TextUtils.isEmpty(report.getProtectid())) {
                        holder.setText(R.id.tv_point, "当日报告");
                    } else {
                        // Missing name or point shows as empty text, with the two-space separators
                        // kept.
                        holder.setText(R.id.tv_point, nullToEmpty(report.getProtectname()) + "  "
                                + formatPeriod(report.getPstarttimelong(), report.getPendtimelong()) + "  "
                                + nullToEmpty(report.getPointname()));
                    }
                } else {
                    holder.setVisible(R.id.tv_point, false);
                }
            }
        };
    }

    //================================================================================================ 护导点选择

    /**
     * 护导点单选：选中的序号存于适配器的 tag，点击一行即选中该行；已绑定护导牌的点显示标记。
     */
    public CommonAdapter<GuidePointBean> getPointAdapter(List<GuidePointBean> points) {
        return new CommonAdapter<GuidePointBean>(context, R.layout.guide_list_point_item, points) {
            @Override
            protected void convert(ViewHolder holder, GuidePointBean point, final int position) {
                holder.setText(R.id.tv_name, point.getPointname());
                // The tag is the selected position as an Integer; null means nothing is selected
                // yet.
                if (getTag() != null && ((Integer) getTag()) == position) {
                    // The selected icon replaces the bound marker, so a selected row always shows
                    // a mark.
                    holder.setImageResource(R.id.iv_mark, R.drawable.inspection_ic_selected);
                    holder.setVisible(R.id.iv_mark, true);
                } else {
                    holder.setImageResource(R.id.iv_mark, R.drawable.icon_marked);
                    if (TextUtils.isEmpty(point.getQrcode())) {
                        // An unbound point has no marker but keeps the space, so names line up.
                        holder.setInvisible(R.id.iv_mark);
                    } else {
                        holder.setVisible(R.id.iv_mark, true);
                    }
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting replaces the previous position; tapping the selected row again
                        // keeps it selected.
                        setTag(position);
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }

    /**
     * Used so missing text fields show as blank instead of the word "null".
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
