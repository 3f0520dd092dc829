/*
 * Public-field record whose strings all default to empty, while addType starts at 1, suretype at 2
 * and counter at 0, so readers see no null unless a caller assigns one.
 */
package com.mx.garrano.model;

public class Danger {

    public int
            addType = 1;
    public String
            code = "",
            name = "",
            address = "",
            remark = "",
            fileurl = "",//文件地址
            usercode = "",
            username = "",
            status = "",
            createtime = "",//创建日期
            contenturl = "";

    public int
            suretype = 2;
    public String headUrl = "";

    public String imageUrl = "";

    public int counter = 0;//计数器

    public String datalength = "";


    public String from = "";

    public String videoUrl = "";

    public String videoLong = "";

    public String videoImgUrl = "";

    /**
     * Assigns the same value the field initializer already gave addType.
     */
    public Danger() {
        addType = 1;
    }

}
