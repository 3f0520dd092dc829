/*
 * Enumerates plugin kinds, each carrying a fixed integer code.
 */
package com.hikvision.vmsnetsdk.netLayer.msp.checkupdate;

/**
 * 插件类型
 *
 */
public enum EnumAppPluginType {
	
	/** 类型为APK */
	TYPE_APK(1),
	/** 类型为跳转外网更多选项 */
	TYPE_MORE(2),
	/** 类型为打开浏览器页面 */
	TYPE_WEB(3),
	/** 类型为空白 */
	TYPE_BLANK(4);
	
	private int value = 0;
	
	EnumAppPluginType(int value){
		this.value = value;
	}
	
    @Override
    public String toString() {
        // Returns the numeric code rather than the constant name, so TYPE_WEB prints "3".
        return String.valueOf(value);
    }

}
