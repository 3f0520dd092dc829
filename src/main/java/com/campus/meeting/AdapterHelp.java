/*
 * Builds the list adapters used by the meeting screens: meeting lists, meeting rooms and their
 * booked times, sign-in members, and meeting summaries. Each factory returns an anonymous
 * CommonAdapter whose convert casts the row object to its bean type and hands it to a bind method,
 * which fills the row's views through the ViewHolder. All factories share the Context given to the
 * constructor, and the two meeting-list adapters also share one date formatter. The room list
 * nests a schedule adapter from getRoomStatusAdapter inside each row. Row clicks are passed to
 * caller-supplied listeners as positions, and summary thumbnails open the image pager through
 * bindImageClick.
 */
package com.campus.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.campus.activity.ImagePagerActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.meeting.activity.SignDetailActivity;
import com.campus.meeting.bean.MeetRoomBean;
import com.campus.meeting.bean.MeetRoomTimeBean;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.bean.SummaryBean;
import com.campus.meeting.bean.UserBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.GlidLoadUtils;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议   adapterhelper
 */
public class AdapterHelp {
    /**
     * Used to inflate rows, measure the screen, load images and start the image pager activity.
     */
    private Context context;
    /**
     * Built once in the constructor and reused for every meeting row, so start and end times show
     * to the minute, with no seconds.
     */
    private DateFormat dateFormat;

    public AdapterHelp(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Adapter for past meetings; unlike getHomeMeetList, it shows the "mine" marker whenever the
     * meeting's haveme flag is "1".
     */
    public CommonAdapter getHistoryList(List<MeetingBean> historyList) {
        return new CommonAdapter(context, R.layout.meeting_home_item, historyList) {
            protected void bindHistoryItem(ViewHolder helper, final MeetingBean item, final int position) {
                helper.setText(R.id.tv_meet_name, item.getMeeting_name());//会议主题
                // The place line prefers the room name (room icon); otherwise it uses the
                // free-text place, and if both are empty it shows "无". Both of those cases use the
                // location icon.
                if (!TextUtils.isEmpty(item.getMeeting_room_name())) {//会议室
                    helper.setText(R.id.tv_meet_point, item.getMeeting_room_name());
                    helper.setImageResource(R.id.iv_place_des, R.drawable.meeting_ic_room);
                } else if (TextUtils.isEmpty(item.getMeeting_place())) {
                    helper.setText(R.id.tv_meet_point, "无");
                    helper.setImageResource(R.id.iv_place_des, R.drawable.guide_ic_location_line);
                } else {
                    helper.setText(R.id.tv_meet_point, item.getMeeting_place());//地点
                    helper.setImageResource(R.id.iv_place_des, R.drawable.guide_ic_location_line);
                }
                // The start and end values are read as epoch milliseconds by the Date constructor
                // and formatted with the shared pattern.
                helper.setText(R.id.tv_time_start, "开始  " + dateFormat.format(new Date(item.getStart_timelong())));//开始时间
                helper.setText(R.id.tv_time_end, "结束  " + dateFormat.format(new Date(item.getEnd_timelong())));//结束时间
                // A count of zero or less shows the "no participants" text instead of "共N人参与".
                if (item.getTotal_num() > 0) {//参与人数
                    helper.setText(R.id.tv_member, "共" + item.getTotal_num() + "人参与");//参与人数
                } else {
                    helper.setText(R.id.tv_member, "暂无参与人员");
                }
                // The private-meeting icon is shown only when the secret flag is exactly the
                // string "1"; null or any other value hides it.
                if ("1".equals(item.getMeeting_secret())) {//是否是隐私会议
                    helper.setVisible(R.id.iv_private, true);
                } else {
                    helper.setVisible(R.id.iv_private, false);
                }
                // Status codes come from MeetingConstant: going is green, near and not-started are
                // orange, finished and cancelled use the message colour. Any other status leaves
                // the label empty.
                if (MeetingConstant.STATUS_MEET_GOING.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【进行中】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_green);
                } else if (MeetingConstant.STATUS_MEET_NEAR.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【即将开始】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_orange);
                } else if (MeetingConstant.STATUS_MEET_NOTSTART.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【未开始】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_orange);
                } else if (MeetingConstant.STATUS_MEET_FINISH.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【已结束】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_message);
                } else if (MeetingConstant.STATUS_MEET_CANCEL.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【已取消】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_message);
                } else {
                    helper.setText(R.id.tv_meet_status, "");
                }

                TextView tv_name = (TextView) helper.getView(R.id.tv_meet_name);
                TextView tv_status = (TextView) helper.getView(R.id.tv_meet_status);
                // Both measure specs are UNSPECIFIED with size 0, so the status label reports its
                // natural text width even before the row is laid out.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                tv_status.measure(w, h);
                int right = tv_status.getMeasuredWidth();
                // The name gets whatever is left of the screen width after a 36 dp margin and the
                // status label. For example, a 1080 px screen, a 108 px margin and a 200 px label
                // leave 1080 − 108 − 200 = 772 px.
                int maxw = ScreenUtils.getScreenWidth(context) - PreferencesUtils.dip2px(context, 36) - right;
                tv_name.setMaxWidth(maxw);
                // Row views can be reused, so both branches set the marker explicitly.
                if ("1".equals(item.getHaveme())) {
                    helper.setVisible(R.id.iv_ic_mine, true);
                } else {
                    helper.setVisible(R.id.iv_ic_mine, false);
                }


            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                // Every item in historyList must be a MeetingBean, or this cast throws a
                // ClassCastException.
                bindHistoryItem(helper, (MeetingBean) item, position);
            }
        };
    }

    /**
     * Same row layout and binding as getHistoryList; type only decides whether the "mine" marker
     * may appear.
     */
    public CommonAdapter getHomeMeetList(final List<MeetingBean> homeData, final int type) {
        return new CommonAdapter(context, R.layout.meeting_home_item, homeData) {
            protected void bindHistoryItem(ViewHolder helper, final MeetingBean item, final int position) {
                helper.setText(R.id.tv_meet_name, item.getMeeting_name());
                //会议室
                if (!TextUtils.isEmpty(item.getMeeting_room_name())) {
                    helper.setText(R.id.tv_meet_point, item.getMeeting_room_name());
                    helper.setImageResource(R.id.iv_place_des, R.drawable.meeting_ic_room);
                } else if (TextUtils.isEmpty(item.getMeeting_place())) {
                    helper.setText(R.id.tv_meet_point, "无");
                    helper.setImageResource(R.id.iv_place_des, R.drawable.guide_ic_location_line);
                } else {
                    helper.setText(R.id.tv_meet_point, item.getMeeting_place());
                    helper.setImageResource(R.id.iv_place_des, R.drawable.guide_ic_location_line);
                }
                helper.setText(R.id.tv_time_start, "开始  " + dateFormat.format(new Date(item.getStart_timelong())));
                helper.setText(R.id.tv_time_end, "结束  " + dateFormat.format(new Date(item.getEnd_timelong())));
                if (item.getTotal_num() > 0) {
                    helper.setText(R.id.tv_member, "共" + item.getTotal_num() + "人参与");
                } else {
                    helper.setText(R.id.tv_member, "暂无参与人员");
                }
                if ("1".equals(item.getMeeting_secret())) {
                    helper.setVisible(R.id.iv_private, true);
                } else {
                    helper.setVisible(R.id.iv_private, false);
                }
                if (MeetingConstant.STATUS_MEET_GOING.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【进行中】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_green);
                } else if (MeetingConstant.STATUS_MEET_NEAR.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【即将开始】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_orange);
                } else if (MeetingConstant.STATUS_MEET_NOTSTART.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【未开始】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_orange);
                } else if (MeetingConstant.STATUS_MEET_FINISH.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【已结束】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_message);
                } else if (MeetingConstant.STATUS_MEET_CANCEL.equals(item.getMeeting_status())) {
                    helper.setText(R.id.tv_meet_status, "【已取消】");
                    helper.setTextColor(R.id.tv_meet_status, R.color.color_message);
                } else {
                    helper.setText(R.id.tv_meet_status, "");
                }

                TextView tv_name = (TextView) helper.getView(R.id.tv_meet_name);
                TextView tv_status = (TextView) helper.getView(R.id.tv_meet_status);
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                tv_status.measure(w, h);
                int right = tv_status.getMeasuredWidth();
                // Same width budget as the history list: screen width minus the 36 dp margin minus
                // the measured status width.
                int maxw = ScreenUtils.getScreenWidth(context) - PreferencesUtils.dip2px(context, 36) - right;
                tv_name.setMaxWidth(maxw);
                // The marker needs both haveme "1" and type 1; any other type hides it even for
                // the user's own meetings.
                if ("1".equals(item.getHaveme()) && type == 1) {
                    helper.setVisible(R.id.iv_ic_mine, true);
                } else {
                    helper.setVisible(R.id.iv_ic_mine, false);
                }


            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindHistoryItem(helper, (MeetingBean) item, position);
            }
        };
    }

    /**
     * Room picker rows: the name, a selection mark driven by the bean's isSelect flag, and, when
     * the room has bookings, a nested list of booked time slots.
     */
    public CommonAdapter getRoomList(final List<MeetRoomBean> rooms, final AdapterView.OnItemClickListener listener) {
        return new CommonAdapter(context, R.layout.meeting_room_item, rooms) {
            protected void bindRoomItem(ViewHolder helper, final MeetRoomBean item, final int position) {
                helper.setText(R.id.tv_meet_name, item.getMeeting_room_name());
                // Taps on the row root are forwarded with null parent and view and id 0. The
                // listener can rely only on position.
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(null, null, position, 0);
                    }
                });
                if (item.isSelect()) {
                    helper.setVisible(R.id.iv_room_select, true);
                } else {
                    helper.setInvisible(R.id.iv_room_select);
                }
                // A null or empty meeting list hides the nested schedule. Otherwise a new schedule
                // adapter is built for this room on every bind.
                if (item.getMeeting_list() != null && item.getMeeting_list().size() > 0) {
                    helper.setVisible(R.id.lv_room_status, true);
                    ListViewInScrollView lv = (ListViewInScrollView) helper.getView(R.id.lv_room_status);
                    // The nested list is made non-focusable, non-clickable and disabled so it does
                    // not handle taps itself; the row's root click listener above handles them.
                    lv.setFocusable(false);
                    lv.setClickable(false);
                    lv.setEnabled(false);
                    lv.setAdapter(getRoomStatusAdapter(item.getMeeting_list()));
                    lv.postInvalidate();
                } else {
                    helper.setVisible(R.id.lv_room_status, false);
                }


            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindRoomItem(helper, (MeetRoomBean) item, position);
            }
        };
    }

    /**
     * Single-choice room list. The adapter's tag holds the chosen position, and it is null until a
     * row is tapped.
     */
    public CommonAdapter getRoomSetAdapter(final List<MeetRoomBean> rooms) {
        return new CommonAdapter(context, R.layout.meet_list_point_item, rooms) {
            protected void bindRoomItem(ViewHolder holder, final MeetRoomBean item, final int position) {

                holder.setText(R.id.tv_name, item.getMeeting_room_name());
                // The tag is unboxed to int and compared with this row's position. The selected
                // row shows the selected icon; other rows show the marked icon only when the room
                // has a QR code, and otherwise hide it.
                if (getTag() != null && ((int) getTag()) == position) {
                    holder.setImageResource(R.id.iv_mark, R.drawable.inspection_ic_selected);
                    holder.setVisible(R.id.iv_mark, true);
                } else {
                    holder.setImageResource(R.id.iv_mark, R.drawable.icon_marked);
                    if (StringUtils.isEmpty(item.getMeeting_qrcode())) {
                        holder.setInvisible(R.id.iv_mark);
                    } else {
                        holder.setVisible(R.id.iv_mark, true);
                    }
                }
                // Tapping a row stores its position as the tag and redraws the list, so the
                // previously selected row falls back to the QR-code rule. Tapping the same row
                // again keeps it selected.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTag(position);
                        notifyDataSetChanged();
                    }
                });


            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindRoomItem(helper, (MeetRoomBean) item, position);
            }
        };
    }

    /**
     * Booked time slots of one room, shown inside each getRoomList row. Each slot's start and end
     * are formatted to the minute by Utils.formatDate.
     */
    public CommonAdapter getRoomStatusAdapter(List<MeetRoomTimeBean> rooms) {
        return new CommonAdapter(context, R.layout.meeting_room_statu_item, rooms) {
            protected void bindRoomStatusItem(ViewHolder helper, MeetRoomTimeBean item, int position) {
                helper.setText(R.id.tv_meet_start, Utils.formatDate(item.getStart_timelong(), "yyyy-MM-dd HH:mm"));
                helper.setText(R.id.tv_meet_end, Utils.formatDate(item.getEnd_timelong(), "yyyy-MM-dd HH:mm"));
            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindRoomStatusItem(helper, (MeetRoomTimeBean) item, position);
            }
        };
    }

    /**
     * Sign-in member list for one tab. type decides which section headers appear: 4 hides the top
     * headers, 2 adds a footer on the last row, and 0 and 2 show the sign time. Section breaks are
     * found by comparing each row with the one above, so listData is expected to be grouped by
     * sign status and user type.
     */
    public CommonAdapter getSignDataAdapter(final List<UserBean> listData, final int type, final SignDetailActivity.MemberClickListener listener) {
        return new CommonAdapter(context, R.layout.meeting_sign_statu_item, listData) {
            protected void bindSignDataItem(ViewHolder helper, UserBean item, final int position) {
                helper.setText(R.id.tv_user_name, item.getUsername());
                GlidLoadUtils.loadCircleIcon(context, item.getHeadphoto(), (ImageView) helper.getView(R.id.iv_user_icon), R.drawable.head_boy_circle);
                helper.getView(R.id.tv_sign_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                helper.getView(R.id.ll_date_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                helper.getView(R.id.tv_unsign_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                helper.getView(R.id.ll_bottom_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // A tap anywhere on the row reports the tab type and row position. The location
                // tip and its arrow both report a location tap instead.
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(type, position);
                    }
                });
                helper.getView(R.id.iv_tips_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLocalClick(type, position);
                    }
                });
                helper.getView(R.id.tv_local_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLocalClick(type, position);
                    }
                });
                // The location tip and arrow appear only when sign_location_status is "1".
                if ("1".equals(item.getSign_location_status())) {
                    helper.setVisible(R.id.tv_local_tips, true);
                    helper.setVisible(R.id.iv_tips_arrow, true);
                } else {
                    helper.setVisible(R.id.tv_local_tips, false);
                    helper.setVisible(R.id.iv_tips_arrow, false);
                }
                if (type == 4) {
                    helper.setVisible(R.id.tv_sign_tips, false);
                    helper.setVisible(R.id.tv_unsign_top, false);
                    helper.setVisible(R.id.ll_date_tips, false);
                } else {
                    // The date header shows on the first row if its user type is "2". It also
                    // shows on a signed row ("1") whose user type differs from the row above. For
                    // example, with user types "1","1","2" and the third row signed, only the
                    // third row shows it.
                    if ((position == 0 && "2".equals(listData.get(position).getUsertype())) || ("1".equals(item.getSign_status()) && position != 0 && !listData.get(position - 1).getUsertype().equals(listData.get(position).getUsertype()))) {
                        helper.setVisible(R.id.ll_date_tips, true);
                    } else {
                        helper.setVisible(R.id.ll_date_tips, false);
                    }

                    // Only the first row can show the top "signed" header, and never for types 0
                    // and 1.
                    if (position == 0) {
                        if (type != 1 && type != 0) {
                            helper.setVisible(R.id.tv_sign_tips, true);
                            helper.setVisible(R.id.tv_unsign_top, true);
                            // An empty or "0" sign status on the first row keeps the unsigned
                            // header and shows "暂无相关数据" in the date header. A signed first row
                            // hides the unsigned header and shows "以下人员不在预约列表中" instead; that
                            // header is visible only if the rule above already showed it.
                            if ("".equals(listData.get(position).getSign_status()) || "0".equals(listData.get(position).getSign_status())) {
                                helper.setVisible(R.id.tv_unsign_top, true);
                                helper.setVisible(R.id.ll_date_tips, true);
                                helper.setText(R.id.tv_date_tips, "暂无相关数据");
                            } else {
                                helper.setVisible(R.id.tv_unsign_top, false);
                                helper.setText(R.id.tv_date_tips, "以下人员不在预约列表中");
                            }
                        } else {
                            helper.setVisible(R.id.tv_sign_tips, false);
                            helper.setVisible(R.id.tv_unsign_top, false);
                        }
                    } else {
                        // Later rows show the unsigned header when their sign status differs from
                        // the row above. For example, statuses "1","1","0" show it on the third
                        // row only.
                        if (!listData.get(position - 1).getSign_status().equals(listData.get(position).getSign_status())) {
                            helper.setVisible(R.id.tv_sign_tips, false);
                            helper.setVisible(R.id.tv_unsign_top, true);
                        } else {
                            helper.setVisible(R.id.tv_unsign_top, false);
                            helper.setVisible(R.id.tv_sign_tips, false);
                        }
                    }
                }
                // For type 2, only the last row can carry the bottom block, and only if that row
                // is signed. Every other type-2 row hides it, so reused views do not keep an old
                // footer.
                if (position == listData.size() - 1 && type == 2) {
                    if ("1".equals(listData.get(position).getSign_status())) {
                        helper.setVisible(R.id.tv_sign_tips_down, true);
                        helper.setVisible(R.id.ll_date_tips__down, true);
                    } else {
                        helper.setVisible(R.id.tv_sign_tips_down, false);
                        helper.setVisible(R.id.ll_date_tips__down, false);
                    }
                    // Visibility is read back after being set, so the container follows its two
                    // children. Both were set together above, so in practice it is visible exactly
                    // when the last row's status is "1".
                    if (helper.getView(R.id.tv_sign_tips_down).getVisibility() == View.VISIBLE || helper.getView(R.id.ll_date_tips__down).getVisibility() == View.VISIBLE) {
                        helper.setVisible(R.id.ll_bottom_tips, true);
                    } else {
                        helper.setVisible(R.id.ll_bottom_tips, false);
                    }
                } else if (type == 2) {
                    helper.setVisible(R.id.ll_bottom_tips, false);
                }
                // The sign time is shown only for types 0 and 2. A value of 0 means there is no
                // time, and the label is hidden.
                if (type == 0 || type == 2) {
                    if (item.getSign_timelong() != 0) {
                        helper.setVisible(R.id.tv_user_signtime, true);
                        helper.setText(R.id.tv_user_signtime, Utils.formatDate(item.getSign_timelong(), "yyyy-MM-dd HH:mm"));
                    } else {
                        helper.setVisible(R.id.tv_user_signtime, false);
                    }
                }


            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindSignDataItem(helper, (UserBean) item, position);
            }
        };
    }

    /**
     * Summary rows: text, last editor and creation time, and up to four thumbnails from the
     * comma-separated image path.
     */
    public CommonAdapter getSummaryAdapter(final List<SummaryBean> list) {
        return new CommonAdapter(context, R.layout.meeting_list_summary_item, list) {
            protected void bindSummaryItem(ViewHolder helper, SummaryBean item, int position) {
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_name, "最后编辑人:  " + item.getUsername());
                helper.setText(R.id.tv_time, "时间:  " + Utils.formatDate(item.getCreate_timelong(), "yyyy-MM-dd HH:mm"));
                // All four thumbnails are hidden and sized first, so a reused row shows only the
                // images of its current summary.
                helper.setInvisible(R.id.iv_pic1);
                helper.setInvisible(R.id.iv_pic2);
                helper.setInvisible(R.id.iv_pic3);
                helper.setInvisible(R.id.iv_pic4);
                MeetingConstant.setSummaryPicSize(context, (ImageView) helper.getView(R.id.iv_pic1), 0);
                MeetingConstant.setSummaryPicSize(context, (ImageView) helper.getView(R.id.iv_pic2), 0);
                MeetingConstant.setSummaryPicSize(context, (ImageView) helper.getView(R.id.iv_pic3), 0);
                MeetingConstant.setSummaryPicSize(context, (ImageView) helper.getView(R.id.iv_pic4), 0);
                // Blank pieces are dropped, so "a.jpg,,b.jpg," yields two images, and an all-blank
                // path hides the picture strip. Entries past the fourth are kept in the list but
                // get no thumbnail.
                String[] ss = item.getImgpath().split(",");
                List<String> iss = new ArrayList<>();
                for (int i = 0; i < ss.length; i++) {
                    if (!TextUtils.isEmpty(ss[i])) {
                        iss.add(ss[i]);
                    }
                }
                if (ListUtils.isEmpty(iss)) {
                    helper.setVisible(R.id.ll_pic, false);
                } else {
                    helper.setVisible(R.id.ll_pic, true);
                }
                // Each shown thumbnail loads the small-image URL from
                // Tools.getDisplaySmallImageUrl. Its click passes the full list and its own index,
                // so the pager opens at that image.
                for (int i = 0; i < iss.size(); i++) {
                    if (i == 0) {
                        Glide.with(mContext).load(Tools.getDisplaySmallImageUrl(iss.get(i))).into((ImageView) helper.getView(R.id.iv_pic1));
                        bindImageClick((ImageView) helper.getView(R.id.iv_pic1), (ArrayList<String>) iss, i);
                        helper.setVisible(R.id.iv_pic1, true);
                    } else if (i == 1) {
                        Glide.with(mContext).load(Tools.getDisplaySmallImageUrl(iss.get(i))).into((ImageView) helper.getView(R.id.iv_pic2));
                        bindImageClick((ImageView) helper.getView(R.id.iv_pic2), (ArrayList<String>) iss, i);
                        helper.setVisible(R.id.iv_pic2, true);
                    } else if (i == 2) {
                        Glide.with(mContext).load(Tools.getDisplaySmallImageUrl(iss.get(i))).into((ImageView) helper.getView(R.id.iv_pic3));
                        bindImageClick((ImageView) helper.getView(R.id.iv_pic3), (ArrayList<String>) iss, i);
                        helper.setVisible(R.id.iv_pic3, true);
                    } else if (i == 3) {
                        Glide.with(mContext).load(Tools.getDisplaySmallImageUrl(iss.get(i))).into((ImageView) helper.getView(R.id.iv_pic4));
                        bindImageClick((ImageView) helper.getView(R.id.iv_pic4), (ArrayList<String>) iss, i);
                        helper.setVisible(R.id.iv_pic4, true);
                    }
                }
            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                bindSummaryItem(helper, (SummaryBean) item, position);
            }
        };
    }

    //图片点击
    private void bindImageClick(ImageView iv, final ArrayList<String> imgPathSelected, final int position) {
        // Opens ImagePagerActivity with the index to show first, the full path list and type 2,
        // all packed in one Bundle. The list is kept by reference until the tap, so later changes
        // to it are seen.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(context, ImagePagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("img_position", position);
                bundle.putStringArrayList("imgs", imgPathSelected);
                bundle.putInt("type", 2);
                intent2.putExtras(bundle);
                context.startActivity(intent2);
            }
        });
    }
}
