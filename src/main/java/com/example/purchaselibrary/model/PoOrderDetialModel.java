/*
 * Serializable purchase order summary whose fields, totals included, are strings left null until
 * set, with product lines in list.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PoOrderDetialModel implements Serializable {

    public String po_id;
    public String supplier_id;
    public String supplier_name;
    public String status;
    public String total_i_id;
    public String total_take_qty;
    public String total_actual_amount;

    public ArrayList<ProductModel> list;
}
