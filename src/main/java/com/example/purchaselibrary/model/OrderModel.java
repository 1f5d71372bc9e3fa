/*
 * One row type shared by the purchase-order and take-goods lists. It is Serializable, so it can be
 * put in an Intent or Bundle, and its numbers stay strings.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;

/**
 * 采购单列表（SearchPurchaseList）和拿货单列表（TakeList）中的一行。
 */
public class OrderModel implements Serializable {
    public String po_id;//采购单号
    public String io_id;//待入库单号（拿货单）
    public String created;//创建时间
    public String supplier_name;//供应商名称
    public String qty;//数量
    public String amount;//金额
    public String creator_name;//创建人
    /**
     * 采购单：待审核、等待拿货、部分拿货、全部拿货、已完成、作废；拿货单：已入库、取消等。
     */
    public String status;
}
