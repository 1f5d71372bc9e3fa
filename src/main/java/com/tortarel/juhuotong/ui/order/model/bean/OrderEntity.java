/*
 * Carries an order's fields plus its checkout rule, checkout types, checkout choice, payment list,
 * line items and request context as public fields. Three small static nested classes group the
 * checkout and request settings, and the object is Serializable so it can travel whole.
 */
package com.tortarel.juhuotong.ui.order.model.bean;

import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuItems;
import com.tortarel.juhuotong.ui.setting.model.bean.CheckOutTypeModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderEntity implements Serializable {
    /**
     * Fixed at 1, so compatible changes such as added fields keep older serialized data readable,
     * with the new fields at their defaults; the nested classes declare none, so their ids are
     * still derived from their shape.
     */
    private static final long serialVersionUID = 1L;

    public String remark;
    public String drp_co_id;
    public String drp_co_name;
    public String shop_id;
    public String shop_name;
    public String type;
    public String amount;
    public String sale_amount;
    public String wms_co_id;
    public String return_amount;
    public String order_date;
    public String order_from;
    public String receiver_name;
    public String buyer_message;
    public String item_amount;
    public String so_id;
    public String receiver_state;
    public String receiver_city;
    public String receiver_district;
    public String receiver_address;
    public String receiver_mobile;
    public String old_paid_amount;
    public String pre_fund;

    public String labels;
    public String is_anon;
    public String pre_ar;
    public String max_ar;
    public String original_so_id;
    public String supplier_co_id;
    public ArrayList<OrderPayTypeModel> pays;

    public CheckoutRule checkout_rule;
    public ArrayList<CheckOutTypeModel> checkout_types;

    public CheckoutUsed checkout_used;
    public List<SkuItems> items;

    public String creator;
    public String creator_name;
    public ArrayList<WareHouseEntity> return_whs;

    public String enterPageTime;

    public String logistics_company;
    public String wms_co_name;
    public String checked_freight;
    public String checked_free_amount;
    public RequestContext request_context;
    public String default_payment;
    public boolean isautosaverule;

    public ArrayList<SkuCheckModel> msgs;
    /**
     * other_confirm_user, need_confirm and force_confirm start false explicitly, the same as
     * Java's default.
     */
    public boolean other_confirm_user = false;
    public boolean need_confirm = false;
    public boolean force_confirm = false;
    public String l_id;
    /**
     * take_pay is a boolean here but a String in OrderDetailModel, so copying between the two
     * needs a conversion.
     */
    public boolean take_pay;
    public String freight;
    public String free_amount;
    public String lc_id;
    public String wh_id;
    public String pay_amount;
    public String owner_id;
    public String owner_name;
    public String co_id;
    public String wait_pay_amount;
    public String o_id;
    /**
     * outing_skusns, return_skusns and packs start as empty lists so they can be appended to right
     * away, while pics, msgs, pays, items, checkout_types and return_whs start null.
     */
    public ArrayList<String> outing_skusns = new ArrayList<>();
    public ArrayList<String> return_skusns = new ArrayList<>();
    public ArrayList<String> pics;
    public ArrayList<String> packs = new ArrayList<>();
    public String paid_amount;
    public String status;
    public String jht_labels;

    public static class CheckoutUsed implements Serializable {
        public boolean debt;
        public String payment;
    }

    public static class RequestContext implements Serializable {
        public String action;
        public String checkout_type;
    }

    public static class CheckoutRule implements Serializable {
        public boolean quick_pay;
        public String max_free_amount;
        public boolean express_enable;
        public boolean enable_direct_sent;
        public String default_checkout_type;

        public boolean modify_price_enable;
        public String modify_price_password;
    }

}
