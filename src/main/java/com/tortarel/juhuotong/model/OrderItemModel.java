/*
 * Serializable row for an order list; most ids, dates, quantities and amounts are strings that
 * start empty, while status, labels and both label lists start null.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;
import java.util.List;

public class OrderItemModel implements Serializable {
    public String o_id = "";
    public String type = "";
    public String order_date = "";
    public String drp_co_name = "";
    public String total_qty = "";
    public String item_qty = "";
    public String status;
    public String labels;
    public List<String> labelsBtn;
    public List<String> labels_map;
    public String l_id = "";
    public String lc_id = "";
    public String logistics_company = "";
    public String receiver_name_en = "";
    public String pay_amount = "";
    public String wait_amount = "";
    /**
     * Selection state is kept on the row itself and starts false.
     */
    public boolean isSelected = false;
    /**
     * sale_qty, back_qty and arrears_qty are ints that start at 0, unlike io_qty, which is a
     * string.
     */
    public int sale_qty;
    public String confirm_name = "";
    public String creator_name;
    public int back_qty;//退货量
    public int arrears_qty;//未发货量
    public String io_qty;//到货量
    public String io_id = ""; //入库单号   其他出库单

    public String drp_co_id;

    public String wms_co_id;
    public String wms_co_name;
}
