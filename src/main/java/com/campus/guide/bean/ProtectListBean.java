/*
 * Serializable point record with an id, name, QR code string, record status and the users assigned
 * to it. getSignStatus turns one user's status strings into a number; isSelect is UI state toggled
 * by the selection adapter.
 */
package com.campus.guide.bean;

import com.mx.garrano.utils.ListUtils;

import java.io.Serializable;
import java.util.List;

public class ProtectListBean implements Serializable {
	
	/**
	 * Kept as a string, the same form as pointid in GuideTaskBean and ReportBean.
	 */
	private String pointid;
	
	private String pointname;
	
	private String qrcode;

	private String recordstatus;
	
	private List<UserlistBean> userlist;
	
	private boolean isSelect;
	
	public String getPointid() {
		return pointid;
	}

	public String getPointname() {
		return pointname;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getRecordstatus() {
		return recordstatus;
	}
	
	// -1 when the user is not in the list
	public int getSignStatus(String usercode){
		// First user whose usercode matches decides: clockstatus "0" gives 2; otherwise
		// protectstatus "3" gives 0, "2" gives 2 and anything else, null included, gives 1. E.g.
		// clockstatus "1" with protectstatus "3" gives 0. usercode must not be null.
		int status=-1;
		if(!ListUtils.isEmpty(userlist)){
			for(int j=0;j<userlist.size();j++){
				UserlistBean userlistBean=userlist.get(j);
				if(usercode.equals(userlistBean.getUsercode())){
					if("0".equals(userlistBean.getClockstatus())){
						status=2;
					}else if(!"3".equals(userlistBean.getProtectstatus())){
						if("2".equals(userlistBean.getProtectstatus())){
							status=2;
						}else{
							status=1;
						}
					}else{
						status=0;
					}
					// Stops at the first match, so a later duplicate entry is ignored.
					break;
				}
			}
		}
		return status;
	}
	public List<UserlistBean> getUserlist() {
		return userlist;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setPointid(String pointid) {
		this.pointid = pointid;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public void setRecordstatus(String recordstatus) {
		this.recordstatus = recordstatus;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setUserlist(List<UserlistBean> userlist) {
		this.userlist = userlist;
	}
}
