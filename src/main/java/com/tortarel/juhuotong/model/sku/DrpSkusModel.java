/*
 * Carries a set of selected SKUs with the order, company, warehouse and user identifiers that go
 * with them, serializable as one unit.
 */
package com.tortarel.juhuotong.model.sku;

import com.tortarel.juhuotong.model.BillType;

import java.io.Serializable;
import java.util.ArrayList;

public class DrpSkusModel implements Serializable {
    public String order_id;
    public String u_id;
    public String u_name;
    public boolean take_pay;
    public String drp_co_id;
    public String drp_co_name;
    public String io_id;
    public String ioid;
    public String combine_sku_id;
    public String so_id;
    public String o_id;
    public String as_id;
    public String link_co_id;
    public String wms_co_id;
    public String wms_co_name;
    public String purchaseids;

    public String type = "";
    public String from = "";

    public String remark = "";
    public String key = "";
    public String status = "";

    public ArrayList<SkuCheckModel> skus;

    /**
     * Builds the starting model for a new bill: an empty skus list, from set to supplier, and type
     * set to sale for BillType.SALE and to return for any other bill type, null included.
     */
    public static DrpSkusModel getDefault(BillType billType) {
        DrpSkusModel model = new DrpSkusModel();
        model.skus = new ArrayList<>();
        model.from = "supplier";
        model.type = billType == BillType.SALE ? "sale" : "return";
        return model;
    }

}
