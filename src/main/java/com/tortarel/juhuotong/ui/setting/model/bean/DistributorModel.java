/*
 * Holds one partner record that the xUtils ORM maps to the distributormodel table and that can be
 * serialized. Only fields marked @Column are mapped to columns, so remark, ap, the split ar
 * amounts, mobile and the selection and edit flags live only in memory. Money amounts such as ar
 * and ap are kept as strings.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "distributormodel")
public class DistributorModel implements Serializable {

    @Column(name = "id", isId = true, property = "NOT NULL", autoGen = false)
    public String id;
    @Column(name = "name")
    public String name = "";
    @Column(name = "py")
    public String py;
    @Column(name = "enabled")
    public String enabled = "";
    @Column(name = "flag")
    public String flag = "";
    public String remark = "";
    @Column(name = "level")
    public String level = "";
    @Column(name = "created")
    public String created = "";

    @Column(name = "alias")
    public String alias;

    @Column(name = "ar")
    public String ar = "0";
    public String ap = "0";
    @Column(name = "amount")
    public String amount;
    @Column(name = "last_order_date_text")
    public String last_order_date_text;

    @Column(name = "calculate_ar")
    public String calculate_ar;

    public String begin_ar;
    public String paid_ar;
    public String waitpay_ar;

    @Column(name = "category_id")
    public String category_id;
    @Column(name = "category_name")
    public String category_name;
    @Column(name = "mnemonic")
    public String mnemonic;
    @Column(name = "status")
    public String status = "";

    public String type = "supplier";

    public String mobile;
    public boolean isSelected;//是否选中
    public String supplier_co_id = "";
    public boolean is_bind;
    public boolean isEditStatu;//是否编辑状态
    public String statusStr;
    //是否有扶持政策
    public boolean ishasfit;

    public String co_name;

    /**
     * Returns name, so widgets that display items through toString, such as ArrayAdapter, show the
     * partner name.
     */
    @Override
    public String toString() {
        return name;
    }
}
