/*
 * Renders sign records as a vertical punch timeline in a list. signIndex marks the row the user
 * should punch next: it gets green arrow icons and the bottom action area, and only its sign area
 * passes taps to the SignListener. Status badges show for rows before signIndex, and for the
 * signIndex row only once it has a punch time; showStatus can hide all badges. Rows with no punch
 * time have their model status set to -1 while being bound.
 */
package com.campus.attendanceforteacher;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.attendanceforteacher.bean.SignRecord;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SignRecordAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<SignRecord> records = new ArrayList<SignRecord>();
  /**
   * Row position of the record to punch next; -1 means no such row, so every row shows its status
   * badge.
   */
  private int signIndex = -1;
  /**
   * When false, status badges stay hidden whatever signIndex is.
   */
  private boolean showStatus = true;
  /**
   * Read when a tap happens, not when the row is bound, so setting it after the list is drawn
   * still takes effect.
   */
  SignListener listener;

  public Context getContext() {
    return context;
  }

  public SignRecordAdapter(Context context, ArrayList<SignRecord> records) {
    super();
    this.context = context;
    this.records = records;
  }

  public void setSignIndex(int signIndex) {
    this.signIndex = signIndex;
  }

  public void setShowStatus(boolean showStatus) {
    this.showStatus = showStatus;
  }

  public int getSignIndex() {
    return signIndex;
  }

  @Override
  public int getCount() {
    return records.size();
  }

  @Override
  public SignRecord getItem(int position) {
    return records.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable if the list changes.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Recycled rows keep their ViewHolder in the view tag, so the lookups run only once per
    // inflated view.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(context, R.layout.attendance_sign_item, null);
      holder.timeText = (TextView) convertView.findViewById(R.id.tv_sign_time);
      holder.statusText = (TextView) convertView.findViewById(R.id.tv_sign_status);
      holder.signTypeImage = (ImageView) convertView.findViewById(R.id.iv_sign_type);
      holder.signByImage = (ImageView) convertView.findViewById(R.id.iv_sign_by);

      holder.topEmptyView = (TextView) convertView.findViewById(R.id.tv_top_empty);
      holder.bottomEmptyView = (TextView) convertView.findViewById(R.id.tv_bottom_empty);
      holder.timePointText = (TextView) convertView.findViewById(R.id.tv_time_point);
      holder.signTypeText = (TextView) convertView.findViewById(R.id.tv_sign_type);
      holder.timeNowText = (TextView) convertView.findViewById(R.id.tv_time_now);
      holder.desText = (TextView) convertView.findViewById(R.id.tv_des);
      holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.rl_line);
      holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
      holder.signLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    SignRecord item = records.get(position);

    // Type 0 is an on-duty punch and gets an up arrow, and any other type gets a down arrow; green
    // marks the signIndex row and gray marks the rest.
    if (item.getType() == 0) {
      if (position == signIndex) {
        holder.signTypeImage.setImageResource(R.drawable.ic_up_green);
      } else {
        holder.signTypeImage.setImageResource(R.drawable.ic_up_gray);
      }
    } else {
      if (position == signIndex) {
        holder.signTypeImage.setImageResource(R.drawable.ic_down_green);
      } else {
        holder.signTypeImage.setImageResource(R.drawable.ic_down_gray);
      }
    }

    long attendanceTime = item.getAttendancetime();
    // A zero punch time means no punch. The model status is changed to -1 so the status code below
    // shows the missing-punch label and gray badge, and the sign-by mark is hidden.
    if (attendanceTime == 0) {
      item.setStatus(-1);
      holder.timeText.setText("");
      holder.timePointText.setText(item.getTimePointDes());
      holder.signByImage.setVisibility(View.GONE);
    } else {
      // Formats the punch as hour and minute in the device's default time zone.
      SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
      String dateString = formatter.format(new Date(attendanceTime));
      holder.timeText.setText("打卡时间" + dateString);
      holder.timePointText.setText(item.getTimePointDes());
      holder.signByImage.setVisibility(View.VISIBLE);
    }

    // Example with signIndex 2: rows 0 and 1 show their badge, row 3 and later hide it, and row 2
    // shows it only if it already has a punch time.
    boolean showSign = true;// 是否显示状态
    if (signIndex == -1) {// 一直显示
      showSign = true;
    } else if (signIndex <= position) {// 需要打卡的不显示，除非已当前时间打卡了
      showSign = signIndex == position && attendanceTime != 0;
    }
    // Sign-by 1 shows the phone mark, and any other value shows the finger mark.
    if (item.getSignBy() == 1) {
      holder.signByImage.setImageResource(R.drawable.ic_mark_phone);
    } else {
      holder.signByImage.setImageResource(R.drawable.ic_mark_finger);
    }
    holder.statusText.setTextColor(Color.WHITE);
    // Codes 1, 2 and 3 mean normal, late and early leave, and anything else, including -1, shows
    // as missing punch.
    int status = item.getStatus();
    if (status == 1) {
      holder.statusText.setText("正常");
      holder.statusText.setBackgroundResource(R.drawable.bg_mark_leave_green);
    } else if (status == 2) {
      holder.statusText.setText("迟到");
      holder.statusText.setBackgroundResource(R.drawable.bg_mark_leave_red);
    } else if (status == 3) {
      holder.statusText.setText("早退");
      holder.statusText.setBackgroundResource(R.drawable.bg_mark_leave_red);
    } else {
      holder.statusText.setText("缺卡");
      holder.statusText.setBackgroundResource(R.drawable.bg_mark_leave_gray);
    }
    // showStatus is checked first, so false hides the badge even when showSign is true.
    if (!showStatus) {
      holder.statusText.setVisibility(View.GONE);
    } else if (showSign) {
      holder.statusText.setVisibility(View.VISIBLE);
    } else {
      holder.statusText.setVisibility(View.GONE);
    }


    // Only the signIndex row shows the bottom area; its connecting line is hidden when that row is
    // the last one.
    if (signIndex == position) {
      holder.bottomLayout.setVisibility(View.VISIBLE);
      if (position == records.size() - 1) {
        holder.lineLayout.setVisibility(View.GONE);
      } else {
        holder.lineLayout.setVisibility(View.VISIBLE);
      }
    } else {
      holder.lineLayout.setVisibility(View.GONE);
      holder.bottomLayout.setVisibility(View.GONE);
    }
    // Spacers pad the two ends of the timeline; in a one-row list the position-0 branch wins, so
    // only the top spacer shows.
    if (position == 0) {
      holder.topEmptyView.setVisibility(View.VISIBLE);
      holder.bottomEmptyView.setVisibility(View.GONE);
    } else if (position == records.size() - 1) {
      holder.topEmptyView.setVisibility(View.GONE);
      holder.bottomEmptyView.setVisibility(View.VISIBLE);
    } else {
      holder.topEmptyView.setVisibility(View.GONE);
      holder.bottomEmptyView.setVisibility(View.GONE);
    }
    holder.signLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // signIndex is read at tap time, so a row whose index no longer matches signIndex ignores
        // taps even if it has not been rebound.
        if (signIndex == position) {
          if (listener != null) {
            listener.sign(position);
          }
        }
      }
    });

    return convertView;
  }

  public void setSignListener(SignListener listener) {
    this.listener = listener;
  }

  class ViewHolder {
    RelativeLayout bottomLayout;
    TextView bottomEmptyView;
    TextView desText;
    TextView timeNowText;
    TextView signTypeText;
    TextView timePointText;
    TextView topEmptyView;
    RelativeLayout lineLayout;
    TextView timeText;
    TextView statusText;
    RelativeLayout signLayout;
    ImageView signTypeImage;
    ImageView signByImage;
  }

  /**
   * Returns the holder of the on-screen row for an adapter position by converting it to a child
   * index relative to the first visible position, or null when the row is scrolled out of view.
   */
  public ViewHolder getHolder(ListView listView, int position) {
    int firstVisiblePosition = listView.getFirstVisiblePosition();
    int lastVisiblePosition = listView.getLastVisiblePosition();
    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
      View view = listView.getChildAt(position - firstVisiblePosition);
      return (ViewHolder) view.getTag();
    }
    return null;
  }

}
