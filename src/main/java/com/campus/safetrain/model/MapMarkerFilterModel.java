/*
 * Serializable filter option holding an id, a title, two further string ids and a selected flag,
 * all through plain getters and setters. It does not implement MapMarkBaseModel, so it stays a
 * separate type from the marker models.
 */
package com.campus.safetrain.model;

import java.io.Serializable;

public class MapMarkerFilterModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized filter options readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = -5183285325738716112L;
    /**
     * 筛选类型的id
     */
    private String source_id;
    private String source_title;
    private String hd_id;//floor_id
    private String compid;
    /**
     * 是否选中
     */
    private boolean selected = false;

    /**
     * getter
     */
    //------------------------------------
    public String getCompid() {
        return compid;
    }

    public String getHd_id() {
        return hd_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_title() {
        return source_title;
    }

    /**
     * selected starts false, so a new option reads as unselected until setSelected(true) is
     * called; the string fields start as null.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * setter
     */
    //------------------------------------
    public void setCompid(String compid) {
        this.compid = compid;
    }

    public void setHd_id(String hd_id) {
        this.hd_id = hd_id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setSource_title(String source_title) {
        this.source_title = source_title;
    }
}
