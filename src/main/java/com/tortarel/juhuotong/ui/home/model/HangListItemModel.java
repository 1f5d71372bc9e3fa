/*
 * Plain holder for one held order from the HangList response; BillingModel.saveHangId reads its
 * drp_co_id, drp_co_name and hang_id, and items carries the order's SKUs.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.juhuotong.model.sku.SkuModel;

import java.util.ArrayList;

public class HangListItemModel {
    public String user_id;
    public String from;
    public String supplier_id;
    public String supplier_name;
    public String remark;
    public String sku_qty;
    public String hang_id;
    public String sku_msg;
    public String hang_creator_name;
    public String hang_modified;
    public String sku_count;
    public String drp_co_name;
    public String drp_co_id;
    public String type;
    public String hang_created;
    public String hang_modifier_name;
    public String skumsg;
    public String skucount;

    public ArrayList<SkuModel> items;

}
