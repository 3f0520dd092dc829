/*
 * Serializable group of permission items under one type name, code and order, cached next to the
 * flat item list.
 */
package com.mx.garrano.menupower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessType implements Serializable {
    public String typeName = "";// 权限类型的名称
    public String typeCode = "";// 权限类型编码
    public String typeIndex = "";// 权限类型的次序
    public List<BusinessItem> childBusiList = new ArrayList<BusinessItem>();// 权限一级项类别集合

}
