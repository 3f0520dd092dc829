/*
 * Serializable node of the permission and module menu; it holds display fields, a selection flag
 * and a list of child items, so items can form a tree and be cached as one object.
 */
package com.mx.garrano.menupower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessItem implements Serializable {
    public String typeName = "";// 权限类型的名称
    public String typeCode = "";// 权限类型编码
    public String typeIndex = "";// 权限类型的次序
    public String index = "";// 权限子项的次序
    public String icon = "";// 权限的图标
    public String name = "";// 名称
    public String code = "";// 代码
    public String data = "";// 模块的路径
    public int ismine = 0;// 选中标记（0：不选中，1：选中）
    public String parentCode = "";// 父项代码
    public String sort = "";// 权限排序类型
    public String check = "";// 权限是否默认选中 0:否 1:是
    public int nosub = 0;// 是否禁止订阅（0：不禁止，1：禁止）
    public List<BusinessItem> childBusiList = new ArrayList<BusinessItem>();// 子节点集合
    public BusinessItem() {
        super();
    }

    /**
     * Sets only name and code; every other string stays empty, ismine and nosub stay 0, and the
     * child list starts empty.
     */
    public BusinessItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
