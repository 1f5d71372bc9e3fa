/*
 * Serializable stock record keyed by owner id, with quantities kept as strings.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;

public class StockModel implements Serializable {
    public String wms_co_id;
    public String stock_qty;
    public String qty;
}
