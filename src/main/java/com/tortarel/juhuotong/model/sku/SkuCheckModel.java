/*
 * SKU line that extends SkuModel with the state of a selection: checked, picked and returned
 * counts, supplier and purchaser twin fields for stock moves, supplier return amounts and
 * unbinding flags. Orders, bills and colour groups in this package hold their item lines as this
 * type.
 */
package com.tortarel.juhuotong.model.sku;

import com.tortarel.juhuotong.model.BillType;

//已选中的sku列表
public class SkuCheckModel extends SkuModel {

    public String purchase_qty;
    /**
     * A string flag that starts as "true", not a boolean.
     */
    public String exists = "true";
    public boolean isOrderSku;//是否是订单中的sku
    public String item_pay_amount;

    public String shop_i_id;
    public String shop_sku_id;
    public String checked_price = "";

    //出入库字段
    public String supplier_sku_id;//供应商商品的sku_id
    public String purchaser_sku_id;//采购商品的sku_id
    public String supplier_pic;//供应商商品的款的图片
    public String purchaser_pic;//采购商品的款的图片
    public String supplier_properties_value;  //供应商的属性
    public String purchaser_properties_value; //采购商的属性
    public String supplier_i_id; // 供应商商品的款
    public String purchaser_i_id; // 采购商品的款
    public String supplier_sale_price;//供应商商品的售价
    public String purchaser_sale_price;//采购商品的售价
    public String delete = "";

    //点选指定几件
    public int select_qty;

    /**
     * initQty and updateQty are strings while checked_return_qty is an int, so moving a count
     * between them needs parsing.
     */
    public String initQty;  //范退件已拣数 初始值 用于找回
    public String updateQty;//范退件已拣数 拣数变化 用于修改
    public String check_show_modify_qty;
    public int checked_return_qty; //范退件已拣数
    public int io_qty; //服务器返回的已出库sku的数量

    public boolean isFromOrder = false;
    public BillType billType = BillType.SALE;
    public String allocated_qty;

    public String oi_id;
    public String ioi_id;
    public int checked_qty; //已选中的数量

    public boolean isFirstUnbind = false; //是否是第一次解绑(只有在第一次解绑的时候才允许重新生成未解绑行，否则就修改原来的未解绑行)
    public SkuCheckModel oldUnBindSku;

    //供应商退货字段
    public String saled_qty = ""; //购进数量
    public String returned_qty = ""; //已退货数量
    public String can_return_qty = ""; //可退货数量
    public String amount; //退货金额
    //供应商解绑字段
    public boolean isSelected = false; //是否解绑
}
