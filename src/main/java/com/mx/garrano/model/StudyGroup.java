/*
 * Serializable group model that keeps a list of StudyRouster members next to plain identity and
 * setting fields. Members are added, removed and updated through addRouster, deleteRouster and
 * updateRouster. Each of these finds a member by comparing jid strings with equals, so every
 * StudyRouster involved needs its jid set first, or the comparison throws a NullPointerException.
 */
package com.mx.garrano.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyGroup implements Serializable {

    /**
     * Member list. It starts empty rather than null, so the loops below work on a newly built
     * group. getListRousters and getRousterList both hand out this same list object, so edits a
     * caller makes through either one change the group itself.
     */
    private List<StudyRouster> rousters = new ArrayList<>();

    /**
     * 组Id
     */
    private String groupId = "";

    /**
     * 组名称
     */
    private String name = "";

    private int type = 0;
    private String code = "";

    private String ver = "";
    /**
     * toType starts at 2, while type, flag and total start at 0.
     */
    private int toType = 2;
    private int flag = 0;
    private int total = 0;
    private String searchType = "";
    private boolean sel = false;
    // 考勤审核老师(getReviewewTeacher)
    private String headImg = "";
    private String teacherId = "";
    private String teacherName = "";

    public StudyGroup() {
    }

    /**
     * Adds the member only when no stored member has an equal jid, so adding jid "a" twice leaves
     * one entry and keeps the first object's data. The size is read once, which works because the
     * loop never changes the list.
     */
    public void addRouster(StudyRouster rouster) {
        int size = rousters.size();
        for(int i = 0;i < size;i++) {
            StudyRouster r = rousters.get(i);
            if (r.getJid().equals(rouster.getJid())) {
                return;
            }
        }
        rousters.add(rouster);
    }

    public void clear() {
        rousters.clear();
    }

    /**
     * description 删除组成员
     */
    public void deleteRouster(StudyRouster rouster) {
        // Removes only the first member whose jid matches, then stops; when nothing matches, the
        // list is left unchanged. Here the argument's jid is the receiver of equals, so it must
        // not be null.
        for (int i = 0; i < rousters.size(); i++) {
            StudyRouster r = rousters.get(i);
            if (rouster.getJid().equals(r.getJid())) {
                rousters.remove(i);
                break;
            }
        }
    }

    public String getCode() {
        return code;
    }

    public int getFlag() {
        return flag;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<StudyRouster> getListRousters() {
        return rousters;
    }

    public String getName() {
        return name;
    }

    public List<StudyRouster> getRousterList() {
        return rousters;
    }

    public String getSearchType() {
        return searchType;
    }

    public boolean getSel() {
        return sel;
    }

    public int getToType() {
        return toType;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public String getVer() {
        return ver;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Replaces the member list by reference. Later add, delete and update calls then act on the
     * caller's list.
     */
    public void setListRousters(List<StudyRouster> rosters) {
        this.rousters = rosters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Finds the first member with an equal jid and copies only name and status from the argument
     * into it. That stored object and its other fields are kept, and a jid not in the list changes
     * nothing.
     */
    public void updateRouster(StudyRouster rouster) {
        StudyRouster o = null;
        for (int i = 0; i < rousters.size(); i++) {
            StudyRouster r = rousters.get(i);
            if (r.getJid().equals(rouster.getJid())) {
                o = r;
                break;
            }
        }
        if (o != null) {
            o.setName(rouster.getName());
            o.setStatus(rouster.getStatus());
        }
    }
}
