/*
 * Serializable picture inside a hot item's content, with its image address, caption and click
 * target.
 */
package com.mx.garrano.homepage.bean;

import java.io.Serializable;

/**
 * HotPicItem 内容部分的图片
 * 
 */
public class HotPicItem implements Serializable {
    public String url = "";
    public String title = "";// 图片下面显示的文字
    public String forwardurl = "";// 点击图片跳转的链接
}
