/*
 * Maps one row of the local xUtils table tbl_sku to a plain bean with a getter and setter per
 * column, including a free-text json_str column alongside the separate fields.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品
 */
@Table(name = "tbl_sku")
public class TblSku {

    /**
     * The database generates this key on insert, so callers need not set it before saving.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;

    @Column(name = "un_sku_id")
    private String unSkuId;

    @Column(name = "sku_id")
    private String SkuId;

    @Column(name = "sku_code")
    private String SkuCode;

    @Column(name = "i_id")
    private String IId;

    @Column(name = "properties_value")
    private String PropertiesValue;

    /**
     * These two column names mix cases, unlike the snake-case names above. Rows already stored use
     * these exact names, so renaming one would leave earlier data under the old column.
     */
    @Column(name = "Enabled")
    private int Enabled;

    @Column(name = "EnableString")
    private String EnableString;

    @Column(name = "num_sku_Id")
    private String numSkuId;

    @Column(name = "pic")
    private String pic;

    @Column(name = "json_str")
    private String jsonStr;

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getUnSkuId() {
        return unSkuId;
    }

    public void setUnSkuId(String unSkuId) {
        this.unSkuId = unSkuId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumSkuId() {
        return numSkuId;
    }

    public void setNumSkuId(String numSkuId) {
        this.numSkuId = numSkuId;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        // The field name is capitalized, so the lowercase parameter does not shadow it and no
        // "this." is needed. The other capitalized setters work the same way.
        SkuId = skuId;
    }

    public String getSkuCode() {
        return SkuCode;
    }

    public void setSkuCode(String skuCode) {
        SkuCode = skuCode;
    }

    public String getIId() {
        return IId;
    }

    public void setIId(String IId) {
        this.IId = IId;
    }

    public String getPropertiesValue() {
        return PropertiesValue;
    }

    public void setPropertiesValue(String propertiesValue) {
        PropertiesValue = propertiesValue;
    }

    public int getEnabled() {
        return Enabled;
    }

    public void setEnabled(int enabled) {
        Enabled = enabled;
    }

    public String getEnableString() {
        return EnableString;
    }

    public void setEnableString(String enableString) {
        EnableString = enableString;
    }
}
