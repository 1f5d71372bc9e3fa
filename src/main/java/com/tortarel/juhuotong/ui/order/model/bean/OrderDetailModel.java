/*
 * Holds the full detail of one order as plain public fields, with nested lists of line items,
 * action records, payments and in/out records, each modelled by a static nested class. Nothing
 * here computes; callers read and assign the fields directly, and the whole graph implements
 * Serializable so it can be passed as one object. Most values, amounts and quantities included,
 * are kept as Strings, so any arithmetic needs parsing by the caller.
 */
package com.tortarel.juhuotong.ui.order.model.bean;

import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so Java derives one from each
 * class's shape; adding, removing or retyping a field changes it, and data serialized with the
 * earlier shape can no longer be read back.
 */
public class OrderDetailModel implements Serializable {

    public String payment;
    /**
     * amount, total_ar and status start as empty strings rather than null, so reading them before
     * they are filled yields ""; the other String fields start null.
     */
    public String amount = "";
    public String presend_status;
    public boolean is_presend;
    public String shipment;
    public String outer_pay_id;
    public String logistics_company;
    public String creator_name;
    public String buyer_rate;
    public String invoice_type;
    public String as_date;
    public String receiver_phone_en;
    public String question_desc;
    public String invoice_title;
    public String o_id;
    public String io_id;
    public String type;
    public String buyer_message;
    public String cancel_type;
    public String drp_amount;
    public String drp_co_id;
    public String drp_co_name;
    public String drp_co_id_to;
    public String receiver_zip;
    public String remark;
    public String cancel_desc;
    public String split_id;
    public String co_id;
    public String sale_amount;
    public String return_amount;
    public String seller_can_rate;
    public String total_ar = "";
    public String status = "";
    public String deliver_able;
    public String free_amount;
    public String all_free_amount;
    public String modifier_name;
    public String link_o_id;
    public String merge_so_id;
    public String drp_type;
    public String freight;
    public String drp_co_id_from;
    public String receiver_mobile;
    public String receiver_name_en;
    public String buyer_id;
    public String so_id;
    public String seller_flag;
    public String plan_delivery_date;
    public String end_time;
    public String modifier;
    public String node;
    public String item_amount;
    public String all_item_amount;
    public String currency;
    public String seller_rate;
    public String is_paid;
    public String paid_amount;
    public String wait_pay_amount;
    public String take_pay;
    public String calc_time;
    public String receiver_mobile_en;
    public String is_split;
    public String is_merge;
    public String hang_id;
    public String hang_type;
    public String _is_owner;
    public String order_date;
    public String f_weight;
    public String order_from;
    public String shop_id;
    public String shop_name;
    public String shop_site;
    public String shop_status;
    public String status_text;
    public String pay_date;
    public String pay_confirmed;
    public String shop_buyer_id;
    public String shop_buyer_id_en;
    public String created;
    public String receiver_address;
    public String l_id;
    public String l_date;
    public String l_status;
    public String send_date;
    public String weight;
    public String is_invoice;
    public String receiver_idcard_type;
    public String refund;
    public String reiceiver_idcard;
    /**
     * actions, pics, cross_items, inouts, pays and ts have no initializer and stay null until
     * assigned, unlike items and labels_map, so code iterating them must check for null first.
     */
    public ArrayList<ActionsBean> actions;
    public ArrayList<String> pics;
    public String item_cancelled_amount;
    public String f_freight;
    public String labels;
    public boolean is_cod;
    public String receiver_name;
    // 表示订单的商品列表
    public ArrayList<OrderSkuItem> items = new ArrayList<OrderSkuItem>();
    public String as_id;
    public String jht_labels;
    public String is_print;
    public String lc_code;
    public String receiver_phone;
    public String citys;
    public String districts;
    public String receiver_district;
    public String receiver_state;
    public String receiver_city;
    public String big_to;
    public String full_address;
    public String sender_address;
    public String sc_payment;
    public String pay_amount;
    public String buyer_tax_no;
    public String all_amount;
    public String tag;
    public String discount_rate;
    public String save_hashcode;

    public List<Integer> ts;
    /**
     * Serializing this object succeeds only if every element held here, and in each InoutBean's
     * items, is itself serializable, because Java serializes the whole reachable graph.
     */
    public ArrayList<GoodsModel> cross_items;
    public ArrayList<InoutBean> inouts;
    public String l_id_type;
    public String all_item_qty;

    public String creator;
    public String confirm_name;
    public String is_question;
    public String skus;
    public String question_type;
    public String receiver_country;
    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check, though
     * the public field can still be reassigned to null.
     */
    public ArrayList<String> labels_map = new ArrayList<>();
    public String modified;

    public String wms_co_id;
    public ArrayList<PaysBean> pays;
    public String wms_co_name;
    public String is_print_express;

    public String order_from_text;
    public String lc_id;

    public boolean is_up_send;
    public String status_color;


    /**
     * One in/out record with its own item list; freight through drp_co_name and modifier_name
     * default to "", while the remaining fields start null.
     */
    public static class InoutBean implements Serializable {
        public String freight = "";
        public String free_amount = "";
        public String pay_amount = "";
        public String paid_amount = "";
        public String totalQty = "";
        public String totalAmount = "";
        public String l_id = "";
        public String drp_co_name = "";
        public String logistics_company;
        public String wms_co_name;
        public String drp_co_id;
        public String io_id;
        public String io_date;
        public String wms_co_id;
        public String status;
        public String modifier_name = "";
        public ArrayList<SkuCheckModel> items;
    }

    /**
     * One action record; its o_id, oa_id, co_id and creator are int, unlike the String o_id and
     * co_id of the enclosing order, so matching them needs a conversion, and an unset int reads as
     * 0.
     */
    public static class ActionsBean implements Serializable {
        public String created;
        public int o_id;
        public String remark;
        public int oa_id;
        public int co_id;
        public String name;
        public String creator_name;
        public int creator;
    }

    /**
     * One payment record, kept entirely as Strings apart from is_order_pay, so amount must be
     * parsed before summing.
     */
    public static class PaysBean implements Serializable {
        public String buyer_account;
        public String buyer_id;
        public String payment;
        public String pay_id;
        public String as_id;
        public String drp_co_id;
        public String buyer_opening_bank;
        public String co_id;
        public String split_id;
        public String confirmer;
        public String final_pay_date;
        public String confirm_date;
        public String modified;
        public String shop_buyer_id;
        public String status;
        public String buyer_account_name;
        public String modifier;
        public String creator_name;
        public String pay_date;
        public String shop_id;
        public String amount;
        public String o_id;
        public String link_o_id;
        public String remark;
        public String drp_co_name;
        public String tmp_drp_co_id;
        public String so_id;
        public String link_pay_id;
        public String creator;
        public String seller_account;
        public String pay_type;
        public String outer_pay_id;
        public String shop_buyer_id_en;
        public String created;
        public String modifier_name;
        public boolean is_order_pay;
    }

    /**
     * One line item. It can hold child items of its own type in skus, so a walk over the tree must
     * recurse and treat a null skus as a leaf, since that field has no initializer.
     */
    public static class OrderSkuItem implements Serializable {
        public String item_sign;
        public String pic;
        public String shop_i_id;
        public String refund_id;
        public String properties_value;
        public String modified;
        public String shop_sku_id;
        public String outer_oi_id;
        public String sku_id;
        public String i_id;
        public String remark;
        public String item_l_id;
        public boolean is_gift;
        public String purchaser_properties_value;
        public String o_id;
        public String oi_id;
        public String name;
        public String full_name;
        public String checked_qty;
        public String co_id;
        public String creator;
        public String created;
        /**
         * partSendStatu and index are set to false and 0 explicitly, matching Java's defaults, so
         * they read the same whether or not they were ever assigned.
         */
        public boolean partSendStatu = false;
        public String item_lc_name;
        public String refund_qty;
        public String price;
        public String item_send_date; // 实际发时间
        /**
         * qty, arrears_qty and io_qty are int and read 0 when unset, whereas checked_qty,
         * refund_qty, active_qty and partCount are Strings that can be null, so mixing them in a
         * sum needs parsing and a null check.
         */
        public int qty;
        public String item_status;
        public String purchaser_pic;
        public String purchaser_i_id;
        public String amount;
        public String active_qty;
        public int arrears_qty;
        public String raw_so_id;
        public String refund_status;
        public String modifier;
        public String is_presale;
        public ArrayList<OrderSkuItem> skus;
        public int io_qty;
        public String purchaser_sale_price;
        public String total_weight;
        public String weight;
        public String max_price;
        public String min_price;
        public String monitor_price;
        public String base_price;
        public String discount_rate;
        public String drp_co_id_to;
        public String buyer_rate;
        public String sku_type;
        public String presale_date;
        public String item_pay_amount;
        public String purchaser_sku_id;
        public String seller_rate;
        public String partCount;
        public String bin;
        public String sku_tag;
        /**
         * Starts as "" rather than null, so a string comparison on it works before it is assigned.
         */
        public String exists = "";

        /**
         * ts here and on the order are lists of Integer, so elements may be null and unboxing a
         * null element throws NullPointerException.
         */
        public List<Integer> ts;
        public String asi_id;

        public int index = 0;
        public String img_60;
        public String il_id;
    }
}
