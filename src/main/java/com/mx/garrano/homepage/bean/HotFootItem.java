/*
 * Serializable holder for one footer entry of a hot item: a location text, a content text and a
 * link to open, each defaulting to "".
 */
package com.mx.garrano.homepage.bean;

import java.io.Serializable;

public class HotFootItem implements Serializable {
    /** 地理位置描述 */
    public String location = "";
    /** 描述内容 */
    public String content = "";
    /** 跳转链接 */
    public String forwardurl = "";
}
