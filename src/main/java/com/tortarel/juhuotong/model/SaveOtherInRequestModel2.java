/*
 * Flat save request that holds header fields next to a SkuModel items list, which starts empty.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.model.sku.SkuModel;

import java.util.ArrayList;
import java.util.List;

public class SaveOtherInRequestModel2 {
    public String io_id;//单号
    public String co_id;//店铺id
    public String so_id;//  订单号
    public String _noRepeat;
    public String remark;//备注
    public String seller_id;
    public String wms_co_id;

    public String seller;
    public String type;

    /**
     * Starts false, so historical unit prices are saved only when a caller sets it to true.
     */
    public boolean is_save_his_cost_price = false;//保存历史单价
    public List<SkuModel> items = new ArrayList<>();
}
