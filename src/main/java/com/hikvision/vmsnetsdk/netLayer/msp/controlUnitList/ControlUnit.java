package com.hikvision.vmsnetsdk.netLayer.msp.controlUnitList;

/**
 * 单个控制域
 * 
 */
public class ControlUnit {
    private String controlUnitID;
    /**
     * Stays null until set; the other strings also start null and the counts start at 0.
     */
    private String name = null;
    private String parentID;

    /**
     * Stored and returned as given; no values are checked here.
     */
    private int cascadeFlag;
    /**
     * Not checked against currentOnlineNum, so the online count may exceed the total.
     */
    private int totalNum;
    private int currentOnlineNum;

    /**
     * @return 返回 cascadeFlag
     */
    public int getCascadeFlag() {
        return cascadeFlag;
    }

	/**
	 * @return 返回 controlUnitID
	 */
	public String getControlUnitID() {
		return controlUnitID;
	}

	/**
	 * @return 返回 currentOnlineNum
	 */
	public int getCurrentOnlineNum() {
		return currentOnlineNum;
	}

	/**
	 * @return 返回 name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 返回 parentID
	 */
	public String getParentID() {
		// Stored as given; nothing here checks that it names another existing unit.
		return parentID;
	}

	/**
	 * @return 返回 totalNum
	 */
	public int getTotalNum() {
		return totalNum;
	}

	/**
	 * @param cascadeFlag 设置 cascadeFlag
	 */
	public void setCascadeFlag(int cascadeFlag) {
		this.cascadeFlag = cascadeFlag;
	}


	/**
	 * @param controlUnitID 设置 controlUnitID
	 */
	public void setControlUnitID(String controlUnitID) {
		this.controlUnitID = controlUnitID;
	}

	/**
	 * @param currentOnlineNum 设置 currentOnlineNum
	 */
	public void setCurrentOnlineNum(int currentOnlineNum) {
		this.currentOnlineNum = currentOnlineNum;
	}

	/**
	 * @param name 设置 name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param parentID 设置 parentID
	 */
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * @param totalNum 设置 totalNum
	 */
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

}
