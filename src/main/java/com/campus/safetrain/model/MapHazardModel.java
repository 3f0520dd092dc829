/*
 * Map marker model holding type, company and material id/name pairs, a record code, a chemicals
 * URL and an _id. All are strings behind plain getters and setters with no validation, and each
 * starts as null. Implementing MapMarkBaseModel lets it be handled alongside the other marker
 * models.
 */
package com.campus.safetrain.model;

public class MapHazardModel implements MapMarkBaseModel {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = -4097434384294644862L;
    /**
     * 类型id
     */
    private String type_id;
    /**
     * 类型名称
     */
    private String type_name;
    /**
     * 单位id
     */
    private String company_id;
    /**
     * 单位名称
     */
    private String company_name;
    /**
     * 物资id
     */
    private String material_id;
    /**
     * 物资名称
     */
    private String material_name;
    /**
     * Private, so it is read and written only through getRecord_code and setRecord_code; like the
     * other fields, it is null until set.
     */
    private String record_code;
    /**
     * 化学品url
     */
    private String chemicals_url;
    /**
     * 获取的id
     */
    private String _id;

    /**
     * getter
     */
    //--------------------------------------
    public String getChemicals_url() {
        // Returned exactly as stored; nothing here parses or checks the URL, so a malformed or
        // null value passes straight through.
        return chemicals_url;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public String getRecord_code() {
        return record_code;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String get_id() {
        return _id;
    }

    /**
     * setter
     */
    //--------------------------------------
    public void setChemicals_url(String chemicals_url) {
        this.chemicals_url = chemicals_url;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public void setRecord_code(String record_code) {
        this.record_code = record_code;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    //--------------------------------------
}
