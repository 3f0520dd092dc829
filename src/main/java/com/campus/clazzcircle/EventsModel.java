package com.campus.clazzcircle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 活动（评比活动、直播活动）的数据，由 EventsAsyc 从活动列表、活动详情和直播分组中解析填充。
 */
public class EventsModel implements Serializable {
	/**
	 * Every field is a String, a primitive or a HashMap, so the whole model can be passed as one
	 * Serializable value. These start and end strings are shown joined by " 至 " exactly as
	 * received.
	 */
	private String activity_end_time;
	/**
	 * Kept as an int. EventsActivity sends it as String.valueOf, and EventsReplyActivity parses it
	 * back with 0 as the fallback.
	 */
	private int activity_id;
	private String activity_img_url;
	private String activity_name;
	private String activity_start_time;
	private String activity_status;
	private String activity_type;
	/**
	 * Stored as a String, separate from the long joinCount. The screens display joinCount.
	 */
	private String actor_number;
	private String buttons;
	private long click_num;
	private String create_time;
	private String create_user_account;
	private String create_user_name;
	/**
	 * Numeric flag paired with end_flag_desc. Only the desc is displayed, and a null desc is
	 * treated as blank.
	 */
	private int end_flag;
	private String end_flag_desc;
	/**
	 * Numeric start_time and end_time sit beside the string times. The list and detail screens
	 * display the strings.
	 */
	private long end_time;
	private String group_id;
	private String group_name;
	private String id;
	private String intro;
	private String intro_text;
	private String isJoin;
	private String is_classic;
	private String is_recommend;
	/**
	 * Defaults to 0 when never set, so a missing count shows as "0人参与".
	 */
	private long joinCount;
	/**
	 * Live times are held as strings in both a plain and a *_long form. Neither is parsed in this
	 * class.
	 */
	private String live_etime;
	private String live_etime_long;
	private String live_img;
	private String live_name;
	private String live_status;
	private String live_stime;
	private String live_stime_long;
	private String live_url;
	private long now;
	private String picture_url;
	private String rangeIds;
	private String rangeNames;
	private String roleIds;
	private String roleNames;
	/**
	 * Declared as a HashMap so this field keeps the model serializable.
	 */
	private HashMap<String, String> stages;
	private long start_time;
	private String tableName;
	private String update_time;
	private String update_user_account;
	private String update_user_name;
	private String userLevel;
	private String userLevelName;
	private String video_url;

	public String getActivity_end_time() {
		return activity_end_time;
	}

	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}

	/**
	 * Returns 0 if never set, and that 0 is what EventsActivity would pass on as the id.
	 */
	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_img_url() {
		return activity_img_url;
	}

	public void setActivity_img_url(String activity_img_url) {
		this.activity_img_url = activity_img_url;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	public String getActivity_status() {
		return activity_status;
	}

	public void setActivity_status(String activity_status) {
		this.activity_status = activity_status;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public String getActor_number() {
		return actor_number;
	}

	public void setActor_number(String actor_number) {
		this.actor_number = actor_number;
	}

	public String getButtons() {
		return buttons;
	}

	public void setButtons(String buttons) {
		this.buttons = buttons;
	}

	public long getClick_num() {
		return click_num;
	}

	public void setClick_num(long click_num) {
		this.click_num = click_num;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreate_user_account() {
		return create_user_account;
	}

	public void setCreate_user_account(String create_user_account) {
		this.create_user_account = create_user_account;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	public int getEnd_flag() {
		return end_flag;
	}

	public void setEnd_flag(int end_flag) {
		this.end_flag = end_flag;
	}

	public String getEnd_flag_desc() {
		return end_flag_desc;
	}

	public void setEnd_flag_desc(String end_flag_desc) {
		this.end_flag_desc = end_flag_desc;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro_text() {
		return intro_text;
	}

	public void setIntro_text(String intro_text) {
		this.intro_text = intro_text;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public String getIs_classic() {
		return is_classic;
	}

	public void setIs_classic(String is_classic) {
		this.is_classic = is_classic;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public long getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(long joinCount) {
		this.joinCount = joinCount;
	}

	public String getLive_etime() {
		return live_etime;
	}

	public void setLive_etime(String live_etime) {
		this.live_etime = live_etime;
	}

	public String getLive_etime_long() {
		return live_etime_long;
	}

	public void setLive_etime_long(String live_etime_long) {
		this.live_etime_long = live_etime_long;
	}

	public String getLive_img() {
		return live_img;
	}

	public void setLive_img(String live_img) {
		this.live_img = live_img;
	}

	public String getLive_name() {
		return live_name;
	}

	public void setLive_name(String live_name) {
		this.live_name = live_name;
	}

	public String getLive_status() {
		return live_status;
	}

	public void setLive_status(String live_status) {
		this.live_status = live_status;
	}

	public String getLive_stime() {
		return live_stime;
	}

	public void setLive_stime(String live_stime) {
		this.live_stime = live_stime;
	}

	public String getLive_stime_long() {
		return live_stime_long;
	}

	public void setLive_stime_long(String live_stime_long) {
		this.live_stime_long = live_stime_long;
	}

	public String getLive_url() {
		return live_url;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public long getNow() {
		return now;
	}

	public void setNow(long now) {
		this.now = now;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getRangeIds() {
		return rangeIds;
	}

	public void setRangeIds(String rangeIds) {
		this.rangeIds = rangeIds;
	}

	public String getRangeNames() {
		return rangeNames;
	}

	public void setRangeNames(String rangeNames) {
		this.rangeNames = rangeNames;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this model.
	 */
	public HashMap<String, String> getStages() {
		return stages;
	}

	/**
	 * Keeps the caller's map reference without copying it.
	 */
	public void setStages(HashMap<String, String> stages) {
		this.stages = stages;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_user_account() {
		return update_user_account;
	}

	public void setUpdate_user_account(String update_user_account) {
		this.update_user_account = update_user_account;
	}

	public String getUpdate_user_name() {
		return update_user_name;
	}

	public void setUpdate_user_name(String update_user_name) {
		this.update_user_name = update_user_name;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserLevelName() {
		return userLevelName;
	}

	public void setUserLevelName(String userLevelName) {
		this.userLevelName = userLevelName;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

}
