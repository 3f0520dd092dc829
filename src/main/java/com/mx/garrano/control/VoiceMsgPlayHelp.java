/*
 * Reads the local settings row and reports voice auto-play as on only when its value is 1. Any
 * other value, or a failed lookup, gives false.
 */
package com.mx.garrano.control;

import android.content.Context;

import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;

/**
 * @description 语音帮助类
 */
public class VoiceMsgPlayHelp {
	
	/**
	 * 是否需要自动播放
	 */
	public static boolean isAutoPlay(Context context){
		try {
			StudySetting mset = DBManager.Instance(context).getMySettingDb().queryIsLocalDb();
			if(mset.getVoiceAutoPlay() == 1){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
