/*
 * Order record holding the receiver address, supplier and warehouse companies, logistics, payment
 * details in PayInfo, discount log entries and the item lines as SkuCheckModel. Amounts, rates and
 * totals are strings. The three string lists start empty, so callers can add to them directly,
 * while iteminfo and action_logs start null.
 */
package com.tortarel.juhuotong.model.sku;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderModel implements Serializable {
    public String type;
    public String freight;
    //店铺订单号
    public String order_id;
    public String receiver_name;
    public String receiver_mobile;
    public String receiver_state;
    public String receiver_city;
    public String receiver_district;
    public String receiver_address;
    /**
     * Starts as an empty string rather than null, unlike most fields here.
     */
    public String discount_rate = "";
    public String shipment;
    public String drp_co_name;
    public String wms_co_name;
    public String drp_co_id;
    public String wms_co_id;

    public String lc_id;
    public String lc_name;

    public String remark;
    public boolean nopay;

    public String ioid;
    public List<SkuCheckModel> iteminfo;

    public String totalQty;
    public ArrayList<String> outing_skusns = new ArrayList<>();//出库SKU数量
    public ArrayList<String> return_skusns = new ArrayList<>();//SKU入库数量
    public PayInfo payinfo;
    public ArrayList<String> packs = new ArrayList<>();//pack_sku列表
    public List<DiscountLog> action_logs;
    public boolean sentpurchase;
    public boolean isautosaverule;
    public String drp_price;
    public String purchaseids;
    public String as_id;

    public String so_id;
    public String copy_orderid;

    /**
     * Payment part of the order; payment2 and pay_amount2 default to empty strings, while the
     * other strings start null.
     */
    public static class PayInfo implements Serializable {
        /**
         * 金额
         */
        public String amount;
        /**
         * 已支付金额
         */
        public String pay_amount;
        /**
         * 支付方式
         */
        public String payment;

        public String payment2 = "";
        /**
         * 待支付金额
         */
        public String pamount;
        public String pay_amount2 = "";

        /***********************分割线下为转赠订单传值时使用不用传***********************/
        /**
         * 不实付
         */
        public boolean nopay;
    }

    /**
     * One discount log entry, a name and remark pair.
     */
    public static class DiscountLog implements Serializable {
        public String name;
        public String remark;
    }
}
