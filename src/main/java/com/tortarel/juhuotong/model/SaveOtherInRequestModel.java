/*
 * Save request in two parts: Param1 carries the order header with warehouses, linked warehouse,
 * seller, shop and status, and param2s holds one Param2 per SKU line with quantities, sale price
 * and cost price.
 */
package com.tortarel.juhuotong.model;

import java.util.ArrayList;

public class SaveOtherInRequestModel {
    public Param1 param1;
    /**
     * param2s starts null, so a caller must create the list before adding lines.
     */
    public ArrayList<Param2> param2s;

    public static class Param1 {
        public String io_id;
        public String shop_id;
        public String wh_id;// 仓库ID
        public String warehouse;// 仓库附加码
        public String link_wh_id;//联动仓Id
        public String link_warehouse;//联动仓库附加码
        public String seller;//操作人姓名
        public String seller_id;//操作人id

        // 单据状态
        public String status;
        public String shop_name;
        public String _noRepeat;
    }

    public static class Param2 {
        public String ioi_id;
        public String sku_id;
        public String qty;
        public String sale_price;
        // 是否全部删除 true/false
        public boolean isdelete;
        public String r_qty;
        // 此值为1
        public int qty_type = 1;

        public String cost_price;//成本单价

    }

}
