/*
 * Serializable body of a hot item: a title, text, a link, a picture scale string and a list of
 * pictures, with a check for whether any of it is set.
 */
package com.mx.garrano.homepage.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HotItemContent implements Serializable {
    public String title = "";
    public String textcontent = "";
    public String contenturl = "";
    // 大图图片比例
    public String picscale = "";
    public ArrayList<HotPicItem> picList = new ArrayList<HotPicItem>();

    /**
     * Treats the content as empty only when title, text and link are all null or "" and there are
     * no pictures; picscale is ignored. A block holding just a picscale still counts as empty.
     */
    public boolean isEmpty() {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(textcontent)
                && TextUtils.isEmpty(contenturl) && picList.size() == 0) {
            return true;
        }

        return false;
    }

}
