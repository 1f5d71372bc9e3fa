/*
 * Serializable result of a send, with ids, names, counts and status held as strings that start
 * empty, plus two payment flags.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.io.Serializable;

public class SentResultModel implements Serializable {

    public String l_id = "";
    public String drp_co_name = "";
    public String o_id = "";
    public String io_id = "";
    public String status = "";
    public String cur_sent_qty = "";
    public String total_items_qty = "";
    public String wms_co_id = "";
    public boolean is_paid;
    public boolean take_pay = false;
}
