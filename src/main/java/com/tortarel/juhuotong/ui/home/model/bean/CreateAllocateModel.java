/*
 * Serializable request body for creating an allocation: source and target warehouse and company
 * ids, a remark, and a list of per-SKU lines.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 调拨创建参数
 */
public class CreateAllocateModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String io_id;
    /**
     * Both warehouse ids default to "1" until the caller sets them.
     */
    public String out_wh_id = "1";
    public String in_wh_id = "1";
    public String out_co_id;
    public String in_co_id;
    public String remark;

    public List<CreateAllocateParm> items;

    public static class CreateAllocateParm{
        public String sku_id;
        /**
         * The quantity is a string and starts empty rather than null.
         */
        public String checked_qty = "";
        public String ioi_id;
    }

}
