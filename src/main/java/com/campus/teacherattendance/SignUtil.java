/*
 * Turns attendance durations and sign records into a fixed sequence of sign points, and answers
 * which point a time belongs to and whether a sign was on time. Each duration yields two points,
 * sign-in at index 2i and sign-out at 2i+1, each with a time window built from neighbouring
 * durations. Call setDurationsAndRecords first, then dealRecords, which sorts, links and pads the
 * records so list position can match point index; getSignIndex and checkSignIndex read that shared
 * state. Durations and records are held by reference, and their objects are changed in place.
 */
package com.campus.teacherattendance;

import com.campus.teacherattendance.bean.SignDuration;
import com.campus.teacherattendance.bean.SignRecord;
import com.campus.teacherattendance.bean.SignStatus;
import com.campus.teacherattendance.bean.SignTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SignUtil {

    private ArrayList<SignRecord> records = new ArrayList<>();//待整理的原始录取记录
    private ArrayList<SignDuration> durations = new ArrayList<>();//考勤时间计划
    private ArrayList<SignTime> timePoints = new ArrayList<>();//考勤计划中的打卡时间点
    /**
     * Point index of each record, kept in step with records while dealRecords pads missing points.
     */
    private ArrayList<Integer> timePointIndexes = new ArrayList<>();//已有记录对应的打卡点索引
    /**
     * Records whose duration id matched no duration; dealRecords removes them from records.
     */
    private ArrayList<SignRecord> unRelates = new ArrayList<>();

    //根据考勤计划生成打卡时间点
    private ArrayList<SignTime> buildTimePoints(ArrayList<SignDuration> durations) {
        // Windows chain end to start: with durations 8:00-9:00 and 10:00-11:00, sign-in 1 spans 0
        // to the first middle time, sign-out 1 spans from there to 9:30, sign-in 2 from 9:30 to
        // the second middle time, and the last sign-out ends at 0.
        ArrayList<SignTime> timePoints = new ArrayList<>();
        long endTimes = 0;

        for (int i = 0; i < durations.size(); i++) {
            SignDuration duration = durations.get(i);
            SignTime inTime = duration.getStartTime();
            SignTime outTime = duration.getEndTime();
            inTime.setStart(endTimes);
            endTimes = duration.getMiddleTime();
            inTime.setEnd(endTimes);
            inTime.setCheck(duration.getIncheck());
            timePoints.add(inTime);

            outTime.setStart(endTimes);
            // The last point's end is 0, so getTimeIndex never matches it by comparison and
            // reaches it only through its fallback.
            if (i < durations.size() - 1) {
                endTimes = (outTime.getTime() + durations.get(i + 1).getStartTime().getTime()) / 2;
            } else {
                endTimes = 0;
            }
            outTime.setEnd(endTimes);
            outTime.setCheck(duration.getOutcheck());
            timePoints.add(outTime);
        }

        return timePoints;
    }

    /**
     * 调用 Collections.sort()方法对 list 排序。<BR>
     * 实现 Comparator 接口定制排序规则。
     */
    private void sortRecords() {
        // Sorting by attendance time puts earlier signs first, so the records that follow fall in
        // the order of the points.
        if (records.size() == 0) {
            return;
        }

        Collections.sort(records, new Comparator() {
            // 实现接口中的方法
            @Override
            public int compare(Object p1, Object p2) {
                return compareByTime((SignRecord) p1, (SignRecord) p2);
            }

            public int compareByTime(SignRecord p1, SignRecord p2) {
                // 按打卡时间从早到晚排序
                return Long.compare(p1.getAttendancetime(), p2.getAttendancetime());
            }
        });
    }

    /**
     * 根据每条记录关联对应的考勤计划
     *
     * @param record
     */
    private void bindRecordToDuration(SignRecord record) {
        // A sign-in (type 0) links to the duration's start point at index 2i, any other type to
        // its end point at 2i+1, each with the matching check value.
        boolean preMissing = true;
        for (int i = 0; i < durations.size(); i++) {
            SignDuration durationItem = durations.get(i);
            // The loop does not stop at the first match, so with duplicate ids the last matching
            // duration wins.
            if (record.getDurationId().equals(durationItem.getId())) {
                record.setDuration(durationItem);
                preMissing = false;
                if (record.getType() == 0) {
                    record.setTimePoint(durationItem.getStartTime());
                    record.setTimePointIndex(i * 2);
                    record.setCheck(durationItem.getIncheck());
                } else {
                    record.setTimePoint(durationItem.getEndTime());
                    record.setTimePointIndex(i * 2 + 1);
                    record.setCheck(durationItem.getOutcheck());
                }
            }
        }
        if (preMissing) {
            unRelates.add(record);
        }
    }

    /**
     * 校正打卡索引：超出记录数时取最后一条；前一条记录不是上课打卡且当前时间未过其时间点的结束时间时，索引回退一位
     *
     * @param signTime
     * @param checkIndex
     * @return
     */
    public int checkSignIndex(long signTime, int checkIndex) {
        // Example: checkIndex 5 with 4 records becomes 3; checkIndex 2 becomes 1 if record 1 is a
        // sign-out and signTime is still before that point's end.
        if (checkIndex >= 1) {
            if (checkIndex > records.size() - 1) {
                checkIndex = records.size() - 1;
            } else {
                SignRecord previousRecord = records.get(checkIndex - 1);
                if (previousRecord.getType() != 0 && signTime < previousRecord.getTimePoint().getEnd()) {
                    checkIndex--;
                }
            }
        }

        return checkIndex;
    }

    /**
     * Calling this again starts the index list afresh, but records that were padded before stay in
     * the list.
     */
    public void dealRecords() {
        timePointIndexes.clear();
        SignDuration durationItem;
        sortRecords();
        for (SignRecord record : records) {
            bindRecordToDuration(record);
            timePointIndexes.add(record.getTimePointIndex());
        }

        //移除未关联到考勤计划的记录
        records.removeAll(unRelates);
        //补充无记录的打卡位置
        for (int i = 0; i < timePoints.size(); i++) {
            // Every point with no record gets a placeholder with status -1 and no attendance time,
            // so each point has a record.
            if (!timePointIndexes.contains(i)) {
                SignRecord timeRecord = new SignRecord();
                // Two points per duration, so point i belongs to duration i / 2; even i is its
                // sign-in, odd i its sign-out.
                durationItem = durations.get(i / 2);
                timeRecord.setDuration(durationItem);
                timeRecord.setDurationId(durationItem.getId());
                SignTime tp = timePoints.get(i);
                timeRecord.setTimePoint(tp);
                timeRecord.setType(tp.getType());
                timeRecord.setTimePointIndex(i);
                timeRecord.setStatus(-1);
                if (i % 2 == 0) {
                    timeRecord.setCheck(durationItem.getIncheck());
                } else {
                    timeRecord.setCheck(durationItem.getOutcheck());
                }
                // Inserting at position i keeps list position equal to point index when the
                // earlier points already hold their records in order.
                timePointIndexes.add(i, i);
                records.add(i, timeRecord);
            }

        }
    }

    /**
     * Example: the time falls in point 1 but record 2 already has a time, so the result is 3; the
     * caller must clamp it, since it can pass the last record.
     */
    public int getSignIndex(long signTime) {
        int index = getTimeIndex(signTime);
        if (index != -1) {//时间正确
            int recordIndex = -1;//最后一个有记录的打卡对应的索引
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getAttendancetime() != 0) {
                    recordIndex = i;
                }
            }

            // Points at or before the last signed one are done, so the next open point is chosen.
            if (index <= recordIndex) {
                index = recordIndex + 1;
            }
        }
        return index;
    }

    /**
     * -1 means no time yet, 2 a sign-in after the allowed time, 3 a sign-out before it, and 1 any
     * other case, including other types.
     */
    public SignStatus getSignStatus(SignRecord record, long signTime) {
        SignStatus signStatus = new SignStatus();
        SignTime timePoint = record.getTimePoint();
        int type = timePoint.getType();
        signStatus.setType(type);
        long allowTime = timePoint.getAllowTime();

        int status = 1;
        if (signTime == 0) {//还没打卡
            status = -1;
        } else if (type == 0 && signTime > allowTime) {//迟到
            status = 2;
        } else if (type == 1 && signTime < allowTime) {//早退
            status = 3;
        }
        signStatus.setStatus(status);
        return signStatus;
    }

    /**
     * Same rule as the record overload, but reads the point directly, so it also works for points
     * that have no linked record.
     */
    public SignStatus getSignStatus(SignTime timePoint, long signTime) {
        SignStatus signStatus = new SignStatus();
        int type = timePoint.getType();
        signStatus.setType(type);
        long allowTime = timePoint.getAllowTime();

        int status = 1;
        if (signTime == 0) {//还没打卡
            status = -1;
        } else if (type == 0 && signTime > allowTime) {//迟到
            status = 2;
        } else if (type == 1 && signTime < allowTime) {//早退
            status = 3;
        }
        signStatus.setStatus(status);
        return signStatus;
    }

    /**
     * 根据当前时间和时间点信息中的end判断关联的时间索引
     *
     * @param signTime
     * @return
     */
    public int getTimeIndex(long signTime) {
        // Returns the first point whose end lies after signTime; if none does, the last index;
        // with no points, -1. Example: 9:45 against ends of 8:30, 9:30 and 10:30 gives 2.
        int index = -1;
        if (timePoints != null && timePoints.size() != 0) {
            for (int i = 0; i < timePoints.size(); i++) {
                if (signTime < timePoints.get(i).getEnd()) {//当前时间点值小于时间点中的结束时间点
                    index = i;
                    break;
                } else {
                    index = timePoints.size() - 1;//如果都不小于end，则返回最大索引号也就是size()-1
                }
            }
        }

        return index;
    }

    public ArrayList<SignTime> getTimePoints() {
        return timePoints;
    }

    /**
     * Rebuilds the points from the durations, which rewrites the window and check fields of their
     * SignTime objects; dealRecords must run after this to link the records.
     */
    public void setDurationsAndRecords(ArrayList<SignDuration> durations, ArrayList<SignRecord> records) {
        this.durations = durations;
        //根据考勤计划生成打卡时间点
        this.timePoints = buildTimePoints(durations);
        this.records = records;
    }
}
