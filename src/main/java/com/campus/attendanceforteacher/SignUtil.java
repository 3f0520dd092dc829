/*
 * Turns work periods into an ordered list of punch points, each with a time window, and lines up
 * the server's sign records against them. setDurationsAndRecords must run first to build the
 * windows. dealRecords then binds each record to its period, removes records whose period id
 * matches none, and fills gaps with empty records. After that, getSignIndex and checkSignIndex
 * pick which record is due for a given time, and getSignStatus grades a punch against the allowed
 * time.
 */
package com.campus.attendanceforteacher;

import com.campus.attendanceforteacher.bean.SignDuration;
import com.campus.attendanceforteacher.bean.SignRecord;
import com.campus.attendanceforteacher.bean.SignStatus;
import com.campus.attendanceforteacher.bean.SignTime;

import java.util.ArrayList;

public class SignUtil {
  private ArrayList<SignDuration> durations = new ArrayList<SignDuration>();
  private ArrayList<SignTime> timePoints = new ArrayList<SignTime>();
  private ArrayList<Integer> pointIndexes = new ArrayList<Integer>();
  private ArrayList<SignRecord> unmatchedRecords = new ArrayList<SignRecord>();
  private ArrayList<SignRecord> records = new ArrayList<SignRecord>();

  /**
   * The SignTime objects held by the durations are changed in place to receive their windows, and
   * the records list is kept by reference, so dealRecords edits the caller's list.
   */
  public void setDurationsAndRecords(ArrayList<SignDuration> durations, ArrayList<SignRecord> records) {
    this.durations = durations;
    this.timePoints = buildTimePoints(durations);
    this.records = records;
  }

  public ArrayList<SignTime> getTimePoints() {
    return timePoints;
  }

  /**
   * Returns the first point whose window end lies after the given time. The last point's end is 0,
   * so times past every earlier window fall through to the last index.
   */
  public int getTimeIndex(long time) {
    int currentIndex = -1;
    if (timePoints == null || timePoints.size() == 0) {
      return currentIndex;
    }
    for (int i = 0; i < timePoints.size(); i++) {
      if (time < timePoints.get(i).getEnd()) {
        currentIndex = i;
        break;
      }
    }
    if (currentIndex == -1) {
      currentIndex = timePoints.size() - 1;
    }
    return currentIndex;
  }

  // 获取当前应签到的index位置
  public int getSignIndex(long time) {
    // Example: with four points and the current time in window 1, if records 0 to 2 already have
    // punch times, max is 2 and the result becomes 3. If the last record has a punch, the result
    // equals records.size().
    int currentIndex = getTimeIndex(time);
    // 判断这个index是否已签到，如已签到则应为下一个打卡。同理可能有签外卡的，要都判断一下。
    if (currentIndex != -1) {
      int max = -1;// 最后一条已签到记录的位置
      for (int i = 0; i < records.size(); i++) {
        if (records.get(i).getAttendancetime() != 0) {
          max = i;
        }
      }
      if (currentIndex <= max) {
        currentIndex = max + 1;
      }
    }
    return currentIndex;
  }

  /**
   * An index past the end is clamped to the last record. Otherwise, if the record before it is an
   * off-duty punch whose window has not ended yet, the index steps back so that off-duty punch is
   * the one still due.
   */
  public int checkSignIndex(long time, int index) {
    // 当前index 是否签过了？签过的是什么？
    if (index >= 1) {
      int length = records.size();
      if (index > length - 1) {
        index = length - 1;
      } else {
        SignRecord previouRecord = records.get(index - 1);
        if (previouRecord.getType() == 0) {
          // 上一个是上班卡，显示index 无问题
        } else {
          // 上一个是下班卡，那么就要判断时间在不在下卡时间有效范围
          if (time < previouRecord.getTimePoint().getEnd()) {
            // 仍在范围内，则上一个才是应签的
            index--;
          }
        }
      }
    }
    return index;
  }

  /**
   * A zero time gives -1. An on-duty punch later than the allowed time gives 2, and an off-duty
   * punch earlier than the allowed time gives 3. Any other punch gives 1, including one exactly at
   * the allowed time.
   */
  public SignStatus getSignStatus(SignTime timePoint, long time) {
    SignStatus status = new SignStatus();
    int type = timePoint.getType();
    status.setType(type);
    long time1 = timePoint.getAllowTime();
    if (time == 0) {// 没签到
      status.setStatus(-1);
    } else if (type == 0 && time > time1) {// 上班迟到
      status.setStatus(2);
    } else if (type == 1 && time < time1) {// 下班早退
      status.setStatus(3);
    } else {
      status.setStatus(1);
    }
    return status;
  }

  /**
   * Same grading as the SignTime overload, using the point resolved from the record.
   */
  public SignStatus getSignStatus(SignRecord record, long time) {
    SignStatus status = new SignStatus();
    SignTime timePoint = record.getTimePoint();
    int type = timePoint.getType();
    status.setType(type);
    long time1 = timePoint.getAllowTime();
    if (time == 0) {// 没签到
      status.setStatus(-1);
    } else if (type == 0 && time > time1) {// 上班迟到
      status.setStatus(2);
    } else if (type == 1 && time < time1) {// 下班早退
      status.setStatus(3);
    } else {
      status.setStatus(1);
    }
    return status;
  }

  /**
   * Each period gives two points split at its middle time, and each off-duty window ends halfway
   * to the next period's start. Example with periods 8:00 to 12:00 and 14:00 to 18:00: 8:00 covers
   * 0 to 10:00, 12:00 covers 10:00 to 13:00, 14:00 covers 13:00 to 16:00, and 18:00 starts at
   * 16:00 with end 0.
   */
  private ArrayList<SignTime> buildTimePoints(ArrayList<SignDuration> durations) {
    ArrayList<SignTime> timePoints = new ArrayList<SignTime>();
    long start = 0;
    for (int i = 0; i < durations.size(); i++) {
      SignDuration duration = durations.get(i);
      SignTime startTime = duration.getStartTime();
      SignTime endTime = duration.getEndTime();
      startTime.setStart(start);
      long middleTime = duration.getMiddleTime();
      startTime.setEnd(middleTime);
      timePoints.add(startTime);
      endTime.setStart(middleTime);
      if (i < durations.size() - 1) {
        start = (endTime.getTime() + durations.get(i + 1).getStartTime().getTime()) / 2;
      } else {
        start = 0;
      }
      endTime.setEnd(start);
      timePoints.add(endTime);
    }
    return timePoints;
  }

  private void bindRecord(SignRecord record) {
    // 绑定时间段。 绑定时间点。绑定下标。
    boolean isMatched = false;
    for (int i = 0; i < durations.size(); i++) {
      SignDuration duration = durations.get(i);
      // Point index is twice the period position, plus 1 for off-duty, matching the order
      // buildTimePoints uses; if several periods share an id, the last one wins.
      if (record.getDurationId().equals(duration.getId())) {
        record.setDuration(duration);
        if (record.getType() == 0) {
          record.setTimePoint(duration.getStartTime());
          record.setTimePointIndex(i * 2);
        } else {
          record.setTimePoint(duration.getEndTime());
          record.setTimePointIndex(i * 2 + 1);
        }
        isMatched = true;
      }
    }
    if (!isMatched) {
      unmatchedRecords.add(record);
    }
  }

  // 重写records中的数据
  public void dealRecords() {
    // pointIndexes gets one entry per record, and unmatched records add -1 as their index.
    pointIndexes.clear();
    for (SignRecord record : records) {
      bindRecord(record);
      pointIndexes.add(record.getTimePointIndex());
    }
    // Unmatched records are dropped before the gaps are filled, so they cannot take up a point's
    // slot.
    records.removeAll(unmatchedRecords);
    for (int i = 0; i < timePoints.size(); i++) {
      if (!pointIndexes.contains(i)) {
        // records 增加
        SignRecord record = new SignRecord();
        SignDuration duration = durations.get(i / 2);
        record.setDuration(duration);
        record.setDurationId(duration.getId());
        SignTime timePoint = timePoints.get(i);
        record.setTimePoint(timePoint);
        record.setType(timePoint.getType());
        record.setTimePointIndex(i);
        record.setStatus(-1);
        // Each missing point gets an empty record inserted at its own index. This keeps the list
        // ordered by point index when the existing records already are, and leaves exactly one
        // record per point in that case.
        pointIndexes.add(i, i);
        records.add(i, record);
      }
    }
  }

}
