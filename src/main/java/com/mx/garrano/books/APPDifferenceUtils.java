/*
 * Decides whether a JSON record matches a device code, with a rule that depends on the app's
 * package. In the "com.mx.ssafety" package, "grade" must contain the code as a substring; in any
 * other package, "section" must equal it exactly. A missing key or any other exception gives
 * false.
 */
package com.mx.garrano.books;

import android.content.Context;

import org.json.JSONObject;

public class APPDifferenceUtils {


    /**
     * 判断是否添加绑定 appName 不同 对应了Json 的的key 是不一样的
     */
    public static boolean  isAdd(Context context, JSONObject object, String device_code){

        if("com.mx.ssafety".equals(context.getPackageName())){
            try {
                if(object.getString("grade").contains(device_code)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }else{
            try {
                if(object.getString("section").equals(device_code)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;

    }

}
