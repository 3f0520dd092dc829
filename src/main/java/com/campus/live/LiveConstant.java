/*
 * Static helpers for the live feature: a permission check based on the stored user type, and a
 * conversion from list bean to player channel.
 */
package com.campus.live;

import com.campus.application.MyApplication;
import com.campus.live.bean.LiveBean;
import com.campus.safetrain.model.LiveChannel;
import com.mx.garrano.utils.PreferencesUtils;

public class LiveConstant {

    /**
     * Reads the stored "usertype" preference; types "70" and "80" may not create broadcasts, while
     * every other value, including a missing one, may.
     */
    public static boolean canAdd(){
        String userType = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "usertype");
        if("70".equals(userType) || "80".equals(userType)){
            return false;
        }
        return true;
    }

    public static LiveChannel convertBean2Channel(LiveBean bean) {
        LiveChannel channel = new LiveChannel();
        // A null bean throws inside the try, so an empty channel is returned instead of an
        // exception.
        try {
            channel.setName(bean.getName());
            channel.setChannelid(bean.getId());
            channel.setRtmppath(bean.getSourceurl());
            channel.setLiveType("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

}
