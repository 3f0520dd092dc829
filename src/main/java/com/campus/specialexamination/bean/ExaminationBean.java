/*
 * Holds one education-bureau inspection task together with per-school check and scoring fields,
 * all set and read through plain getters and setters. Most String fields start as empty strings
 * and most int fields as 0, so reads before any setter return those values rather than null. The
 * exceptions are mode, which starts at 10, and orgtype, department, departmentcode and modename,
 * which stay null. Four deal* methods build short Chinese summary strings from totalNum,
 * checkedNum, groupnum, memberCodes and memberName; only dealDes writes back into the object.
 * Because the class is Serializable, every SchoolData in schoolList must also be serializable when
 * the bean goes through Java serialization.
 */
package com.campus.specialexamination.bean;

import android.text.TextUtils;

import com.campus.conmon.SchoolData;

import java.io.Serializable;
import java.util.ArrayList;

/*
* 教育局检查 实体类
* */
public class ExaminationBean implements Serializable {
    private String id="";//	任务id
    private String title="";//	检查任务标题
    private int status=0;//	检查任务状态
    private int totalNum=0;//	要检查的学校数量
    private int checkedNum=0;//	已经检查完得学校数量
    /**
     * No counter fills this through its setter. dealDes overwrites it with the school-count
     * summary, so a value set here lasts only until dealDes runs.
     */
    private String schoolDes="";
    private String schoolCodes="";//学校编码
    private String type="";
    private String typeCode="";
    private String unit="";
    private String time="";
    private String memberName="";
    /**
     * Read as a comma-separated list of member codes: dealMemeberDesAdd counts its pieces, and
     * both member summaries treat null or empty as zero members.
     */
    private String memberCodes="";
    private String startTime="";
    private String endTime="";
    private int groupnum=0;
    private String checkid="";
    private String checkname="";
    private String note="";
    /**
     * Starts at 10 rather than 0, so a bean whose mode is never set reports 10.
     */
    private int mode=10;
    /* 检查任务模式 */
    private String checkSchoolId="";
    private String checkperson="";
    private String checkpersoncode="";
    private String schoolcode="";
    private String schoolname="";
    /**
     * These scores are whole numbers, while RecordBean and SortBean hold scores as double, so
     * copying one of those in needs an explicit cast that drops any fraction.
     */
    private int score=0;
    private int totalscore=0;
    private int passscore=0;
    private int finish=0;
    private String checkpersonschoolname="";
    private String checkpersoneduname="";
    private String schooleduname="";
    private String auditauthority="";
    private String createusercode="";
    private String createusername="";
    private boolean selfcreate=false;
    /**
     * Unlike the fields above, this one and the next three have no initializer and stay null until
     * set, so callers must null-check them before use.
     */
    private  String orgtype;
    private  String department;
    private  String  departmentcode;
    private  String modename;
    /**
     * Starts as an empty list. getSchoolList hands out this same list, so edits through it change
     * the bean. setSchoolList replaces the reference outright, null included.
     */
    private ArrayList<SchoolData> schoolList=new ArrayList<>();

    public boolean isSelfcreate() {
        return selfcreate;
    }

    public void setSelfcreate(boolean selfcreate) {
        this.selfcreate = selfcreate;
    }

    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    public String getCreateusercode() {
        return createusercode;
    }

    public void setCreateusercode(String createusercode) {
        this.createusercode = createusercode;
    }

    public String getAuditauthority() {
        return auditauthority;
    }

    public void setAuditauthority(String auditauthority) {
        this.auditauthority = auditauthority;
    }

    public String getSchooleduname() {
        return schooleduname;
    }

    public void setSchooleduname(String schooleduname) {
        this.schooleduname = schooleduname;
    }

    public String getCheckpersoneduname() {
        return checkpersoneduname;
    }

    public void setCheckpersoneduname(String checkpersoneduname) {
        this.checkpersoneduname = checkpersoneduname;
    }

    public String getCheckpersonschoolname() {
        return checkpersonschoolname;
    }

    public void setCheckpersonschoolname(String checkpersonschoolname) {
        this.checkpersonschoolname = checkpersonschoolname;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getPassscore() {
        return passscore;
    }

    public void setPassscore(int passscore) {
        this.passscore = passscore;
    }

    public int getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getSchoolcode() {
        return schoolcode;
    }

    public void setSchoolcode(String schoolcode) {
        this.schoolcode = schoolcode;
    }

    public String getCheckpersoncode() {
        return checkpersoncode;
    }

    public void setCheckpersoncode(String checkpersoncode) {
        this.checkpersoncode = checkpersoncode;
    }

    public String getCheckperson() {
        return checkperson;
    }

    public void setCheckperson(String checkperson) {
        this.checkperson = checkperson;
    }

    public String getCheckSchoolId() {
        return checkSchoolId;
    }

    public void setCheckSchoolId(String checkSchoolId) {
        this.checkSchoolId = checkSchoolId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<SchoolData> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(ArrayList<SchoolData> schoolList) {
        this.schoolList = schoolList;
    }

    public String getCheckname() {
        return checkname;
    }

    public void setCheckname(String checkname) {
        this.checkname = checkname;
    }

    public String getCheckid() {
        return checkid;
    }

    public void setCheckid(String checkid) {
        this.checkid = checkid;
    }

    public int getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(int groupnum) {
        this.groupnum = groupnum;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getMemberCodes() {
        return memberCodes;
    }

    public void setMemberCodes(String memberCodes) {
        this.memberCodes = memberCodes;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchoolCodes() {
        return schoolCodes;
    }

    public void setSchoolCodes(String schoolCodes) {
        this.schoolCodes = schoolCodes;
    }

    public String getSchoolDes() {
        return schoolDes;
    }

    public void setSchoolDes(String schoolDes) {
        this.schoolDes = schoolDes;
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Rebuilds the summary from totalNum and checkedNum, stores it in schoolDes as a side effect
     * and returns it. For totalNum 12 and checkedNum 5 the result is 共12所学校，已检查5所, and any earlier
     * schoolDes value is lost.
     */
    public String  dealDes(){
        schoolDes="共"+totalNum+"所学校";
        schoolDes+="，已检查"+checkedNum+"所";
        return schoolDes;
    }
    /**
     * Builds a summary but does not store it. totalNum 12 with groupnum 3 gives 共12所，分3组, while a
     * groupnum of 0 or less drops the group part and gives 共12所.
     */
    public String  dealGroupDes(){
        String str="共"+totalNum+"所";
        if(groupnum>0){
            str+="，分"+groupnum+"组";
        }
        return str;
    }
    /**
     * Chooses between a fixed zero-count text and the stored name string. With memberCodes null or
     * empty it returns 共0人 whatever memberName holds; otherwise it returns memberName as is, which
     * may itself be empty.
     */
    public String dealMemeberDes(){
        String str="";
        if(TextUtils.isEmpty(memberCodes)){
            str="共0人";
        }else{
            str=memberName;
        }
        return str;
    }
    /**
     * Counts members instead of naming them, so memberCodes a,b,c gives 共3人. String.split drops
     * trailing empty pieces, so a,b, counts 2, and a lone comma yields an empty array and 共0人.
     */
    public String dealMemeberDesAdd(){
        String str="";
        if(TextUtils.isEmpty(memberCodes)){
            str="共0人";
        }else{
            str="共"+memberCodes.split(",").length+"人";
        }
        return str;
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartmentcode() {
        return departmentcode;
    }

    public void setDepartmentcode(String departmentcode) {
        this.departmentcode = departmentcode;
    }

    public String getModename() {
        return modename;
    }

    public void setModename(String modename) {
        this.modename = modename;
    }
}
