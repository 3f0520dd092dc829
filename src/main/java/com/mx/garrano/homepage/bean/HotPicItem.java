package com.mx.garrano.homepage.bean;

/**
 * HotPicItem 内容部分的图片
 * 
 */
public class HotPicItem {
    public String url = "";
    public String title = "";// 图片下面显示的文字
    public String forwardurl = "";// 点击图片跳转的链接
}
