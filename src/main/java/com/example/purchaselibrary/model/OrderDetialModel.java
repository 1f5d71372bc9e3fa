/*
 * Holds one order's header fields as strings, each starting empty, and its product lines in items.
 */
package com.example.purchaselibrary.model;

import java.util.ArrayList;

public class OrderDetialModel {
    public String created="";//": "string",//下单时间
    public String supplier_name="";//": "string",//供应商名称
    public String supplier_id="";//": "string",//供应商编号
    public String qty="";//": int,//订单总数
    public String status="";//": "string",//订单状态
    public String po_id="";//": "string",//采购单编号
    public String creator_name="";//": "string",//创建人
    public String freight="";//": int,//运费
    public String remark="";//": "string",//备注
    public String io_id="";//": "string",//入库单
    public String amount="";//": decimal//订单总额

    /**
     * Unlike the header fields, items has no default and stays null until something assigns it.
     */
    public ArrayList<ProductModel> items;
}
