/*
 * Holds the intent keys and mode codes shared by the special-examination screens, decimal helpers
 * for scores, and accessors over an ACache store that carry the current exam, task, group, charge
 * list and assignment flags between screens. initHomeBean stores the exam and derives the
 * isGrouped flag from its group count. getGroupId, isAssignByGroup and getMemberDes read that
 * flag, so they give grouped results only after an exam with at least one group has been stored.
 * The two group permission checks read the stored exam plus the user code and admin type from
 * shared preferences, and pass if the user is creator, admin, member or group charger.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.PreferencesUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Constant {

	public static final String FROM_SELECT = "fromSelect";// 从选择界面跳转的，不再跳转到选择界面了
	public static final String INTENT_EXAM_ID = "examId";
	public static final String INTENT_EXAM = "examBean";
	public static final String FROM = "from";
	public static final String TASK_BEAN = "taskBean";
	public static final String GROUP_BEAN = "groupBean";
	public static final String EXAM_BEAN = "examBean";
	public static final String CHECKSCHOOLID = "checkschoolid";
	
	//ProblemContent来源 
	public static final int TASK2CONTENT = 1;
	public static final int PROBLEM2ADD = 3;
	public static final int CONTENT2PROBLEM = 2;
	public static final int MODIFY2CONTENT = 2;
	
	//检查列表页排序方式
	public static final int SORT_FILTER = 1;//检查项排序
	public static final int SORT_REMARK = 2;//检查记录排序
	public static final int SORT_NOTE   = 3;//批注记录排序
	
	//问题列表页排序方式
	public static final int SORT_COPY = 3;//整改复查
	public static final int SORT_DELETE = 2;//删除排序
	public static final int SORT_RENAME = 1;//重命名排序
	
	//添加学校界面来源
	public static final int TASK2ADDSCHOOL = 2;
	public static final int FROM_MEMBER_LIST = 1;
	public static final int FROM_EDIT_MEMBER = 2;
	public static final int FROM_EDIT_SCHOOL = 2;
	
	//选择到场检查人员界面来源
	public static final int TASK2SELECT = 1;
	//查看检查，没有权限评价限制（评级和评语），细化检查项不可评分
	public static final int TASK2SEERESULT = 3;
	
	/**
	 * Ends with an open manageid= query parameter, so the id value must be concatenated after it.
	 */
	public static String groupDesUrl = "/check/getGroupListOfManage.action?manageid=";
	
	/**
	 * Ends with an open checkschoolid= query parameter; the id is concatenated after it.
	 */
	public static String ExamResultUrl = "/safety/phontCheckMidResultPage.action?checkschoolid=";//检查结果
	
	
	/**
	 * Goes through BigDecimal built from Double.toString, so add(0.1, 0.2) returns 0.3 instead of
	 * the binary sum 0.30000000000000004.
	 */
	public static double add(double v1,double v2){
		BigDecimal   b1   =   new   BigDecimal(Double.toString(v1));
		BigDecimal   b2   =   new   BigDecimal(Double.toString(v2));
		return   b1.add(b2).doubleValue(); 
	}
	
	/**
	 * 减法，和 add 一样经过 BigDecimal，sub(1.0, 0.9) 得 0.1
	 */
	public static Double sub(double v1,double v2){
		BigDecimal   b1   =   new   BigDecimal(Double.toString(v1));
		BigDecimal   b2   =   new   BigDecimal(Double.toString(v2));
		return   b1.subtract(b2).doubleValue(); 
	}
	
	/**
	 * Trims only when a dot appears after the first character, so "100" keeps its zeros. "12.50"
	 * becomes "12.5", and "12.00" becomes "12." and then "12"; ".5" is returned unchanged because
	 * its dot is at index 0.
	 */
	public static String subZeroAndDot(String s){  
		if(s.indexOf(".") > 0){  
			s = s.replaceAll("0+?$", "");//去掉多余的0  
			s = s.replaceAll("[.]$", "");//如最后一位是.则去掉  
		}  
	    return s;  
	}
	
	/**
	 * Parsing the formatted text back needs a dot decimal separator, so the format uses US
	 * symbols whatever the default locale.
	 */
	private static double roundTwoDecimal(double d) {
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df.format(d));
	}
	
	/**
	 * Rounds to two places, then drops the fraction when nothing is left after rounding: 2.0 gives
	 * "2", 2.5 gives "2.5", and 0.004 rounds to 0.0 and gives "0".
	 */
	public static String doubleTrans(double d) {
		double d1=roundTwoDecimal(d);
		if(Math.round(d1)-d1==0){
			return String.valueOf((long)d1);
		}
		return ""+d1;
	}

	//往Cache中存负责人员列表，保存学校的时候往服务器发送
	public static void putChargeNames(Context context,String json){
		// Null or empty input is stored as "", so later reads never see null from this key.
		String jsonn = TextUtils.isEmpty(json) ? "" :json;
		ACache.get(context).put("chargeName" , jsonn);
	}
	
	public static String getChargeNames(Context context){
		// A missing or empty cache entry comes back as "", which getMemberDes treats as no charge
		// list.
		String result = ACache.get(context).getAsString("chargeName");
		if (TextUtils.isEmpty(result))
			result = "";
		
		return result;
	}
	
	//创建任务接口中小组的id
	public static void initGroupId(Context context,String groupId){
		// Stored under "examgroupid"; getGroupId returns it only while the isGrouped flag is "1".
		ACache.get(context).put("examgroupid", groupId);
	}
	
	public static void removeGroupId(Context context){
		ACache.get(context).remove("examgroupid");
	}
	
	/**
	 * Returns "" when the exam is not grouped, even if a group id is still cached, and also when
	 * the cached id is missing.
	 */
	public static String getGroupId(Context context){
		String groupId = "";
		if(isGrouped(context))
			groupId = ACache.get(context).getAsString("examgroupid");
		
		if(TextUtils.isEmpty(groupId))
			groupId = "";
		
		return groupId;
	}
	
	/**
	 * Stores the switch as "1" or "0"; isAssignByGroup compares against "1".
	 */
	public static void initAssignType(Context context,boolean bool){
		if(bool){
			ACache.get(context).put("examassigntype","1");
		}else{
			ACache.get(context).put("examassigntype","0");
		}
	}
	
	public static void removeAssignType(Context context){
		ACache.get(context).remove("examassigntype");
	}
	
	/**
	 * All three must hold: the exam is grouped, the assign type is "1", and a non-empty group id
	 * is cached.
	 */
	public static boolean isAssignByGroup(Context context){
		if(isGrouped(context) && "1".equals(ACache.get(context).getAsString("examassigntype")) && !TextUtils.isEmpty(Constant.getGroupId(context)))
			return true;
		return false;
	}
	
	/**
	 * Overwrites the isGrouped flag on every call: "1" when the bean has one or more groups, "0"
	 * when it has none or when the bean is null and the stored exam is removed.
	 */
	public static void initHomeBean(Context context,ExaminationBean bean){
		if(bean == null)
			ACache.get(context).remove(Constant.INTENT_EXAM);
		else
			ACache.get(context).put(Constant.INTENT_EXAM, bean);
		
		if(bean != null && bean.getGroupnum() >= 1)//有1个或这以上小组
			ACache.get(context).put("isGrouped", "1");
		else
			ACache.get(context).put("isGrouped", "0");
	}
	
	public static ExaminationBean getExamBean(Context context){
		ExaminationBean bean = null;
		// Any failure while reading or casting the cached object is swallowed, so callers get null
		// instead of an exception.
		try {
			bean = (ExaminationBean) ACache.get(context).getAsObject(Constant.INTENT_EXAM);
		} catch (Exception e) {}
		
		return bean;
	}
	
	/**
	 * Only the exact string "1" counts; a missing flag reads as not grouped.
	 */
	public static boolean isGrouped(Context context){
		if("1".equals(ACache.get(context).getAsString("isGrouped")))//有小组
			return true;
		return false;
	}
	
	/**
	 * 当前用户是否可开启“按小组指派开关”
	 * @param bean
	 * @return
	 */
	public static boolean canAssignByGroup(ExamTaskBean bean){
		// Rejects a null task, a task without a group, or a group whose isMayShowAllocate is false
		// before any user lookup.
		if(bean == null || bean.getGroup() == null || !bean.getGroup().isMayShowAllocate())
			return false;
		ExaminationBean examBean = Constant.getExamBean(MyApplication.getInstance());
		// Only an exam whose orgtype is "3" can pass; any other type returns false before the role
		// checks.
		if(!"3".equals(examBean.getOrgtype()))
			return false;
		boolean isAdmin = false;
		boolean isCreator = false;//巡查的创建人
		boolean isMember = false;//是巡查的监督人
		boolean isChargerMember = false;//是巡查的负责人
		String myUserCode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
		String admintype = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "admintype");
		isCreator = myUserCode.equals(examBean.getCreateusercode());
		// Admin here needs both a self-created exam and admintype "1" in preferences.
		if(examBean.isSelfcreate() && "1".equals(admintype))
			isAdmin = true;
		if(containsCode(examBean.getMemberCodes(), myUserCode))
			isMember = true;
		// The group's charge codes are matched as whole comma-separated entries through
		// containsCode.
		if(containsCode(bean.getGroup().getGroupchargeusercode(), myUserCode))
			isChargerMember = true;
		if(isCreator || isAdmin || isMember || isChargerMember)
			return true;
		return false;
	}
	
	/**
	 * 去除建立以小组形式指派的巡查中学校
	 * @param groups
	 * @return
	 */
	public static boolean canDelectAddSchool(List<ExamTaskGroupBean> groups){
		// Same role rules as canAssignByGroup, except the charger check runs over every supplied
		// group rather than one task's group.
		ExaminationBean examBean = Constant.getExamBean(MyApplication.getInstance());
		if(!"3".equals(examBean.getOrgtype()))
			return false;
		boolean isAdmin = false;
		boolean isCreator = false;//巡查的创建人
		boolean isMember = false;//是巡查的监督人
		boolean isChargerMember = false;//本人是某个小组的负责人
		String myUserCode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
		String admintype = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "admintype");
		isCreator = myUserCode.equals(examBean.getCreateusercode());
		if(examBean.isSelfcreate() && "1".equals(admintype))
			isAdmin = true;
		if(containsCode(examBean.getMemberCodes(), myUserCode))
			isMember = true;
		// A null or empty group list leaves isChargerMember false, so only the creator, admin or
		// member roles can pass.
		if(groups != null && groups.size() > 0){
			for(ExamTaskGroupBean group : groups){
				if(containsCode(group.getGroupchargeusercode(), myUserCode))
					isChargerMember = true;
			}
		}
		if(isCreator || isAdmin || isMember || isChargerMember)
			return true;
		return false;
	}
	
	/**
	 * 当前用户是否可修改检查评分
	 * @return
	 */
	public static boolean canModifyScore(ExamTaskBean bean){
		// Both conditions are needed: audit authority "1" and status exactly 4.
		if("1".equals(bean.getAuditauthority()) && bean.getStatus() == 4)
			return true;
		return false;
	}
	
	public static ExamTaskBean getTaskBean(Context context){
		ExamTaskBean bean = null;
		try {
			// As with getExamBean, a read or cast failure yields null.
			bean = (ExamTaskBean) ACache.get(context).getAsObject(Constant.TASK_BEAN);
		} catch (Exception e) {}
		
		return bean;
	}
	
	/**
	 * A null bean removes the cached task instead of storing null.
	 */
	public static void setTaskBean(Context context,ExamTaskBean bean){
		if(bean == null)
			ACache.get(context).remove(Constant.TASK_BEAN);
		else
			ACache.get(context).put(Constant.TASK_BEAN, bean);
	}
	
	public static ExamTaskGroupBean getGroupBean(Context context){
		ExamTaskGroupBean bean = null;
		try {
			bean = (ExamTaskGroupBean) ACache.get(context).getAsObject(Constant.GROUP_BEAN);
		} catch (Exception e) {}
		return bean;
	}
	
	public static void setGroupBean(Context context,ExamTaskGroupBean bean){
		if(bean == null)
			ACache.get(context).remove(Constant.GROUP_BEAN);
		else
			ACache.get(context).put(Constant.GROUP_BEAN, bean);
	}
	
	/**
	 * 获得检查类型
	 * @param checkType
	 * @return
	 */
	public static String getCheckTypeName(int checkType){
		// Only 10 and 20 have their own labels; every other value, including 0, falls to the third
		// label.
		if(checkType == 10)
			return "上级督查";
		else if(checkType == 20)
			return "学校自查";
		else
			return "部门联查";
	}

	/**
	 * 获得负责人的描述
	 * 在小组中是带队领导 或 总负责人
	 * @param context
	 * @param code
	 * @return
	 */
	public static String getMemberDes(Context context,String code){
		// An empty charge list returns the code unchanged.
		String chargeName = getChargeNames(context);
		if(TextUtils.isEmpty(chargeName))
			return code;
		
		// Entries are compared by exact string equality after splitting on commas, with no
		// trimming, so "a, b" stores " b" with a leading space.
		String[] chargeNames = chargeName.split(",");
		for(int i = 0;i<chargeNames.length;i++){
			if(chargeNames[i].equals(code)){
				// The same person gets a different label depending on whether the current exam is
				// grouped.
				if(isGrouped(context))
					return code + "(带队领导)";
				else
					return code + "(总负责人)";
			}
		}
		
		return code;
	}

	/**
	 * Whether code is one whole entry of the comma-separated codes
	 */
	public static boolean containsCode(String codes, String code) {
		// Wrapping both sides in commas matches whole entries only: "12" is found in "3,12,45" but
		// not in "3,123". A null list or an empty code gives false.
		return codes != null && !TextUtils.isEmpty(code) && ("," + codes + ",").contains("," + code + ",");
	}
}
