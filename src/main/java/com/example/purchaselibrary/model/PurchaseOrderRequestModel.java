package com.example.purchaselibrary.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

public class PurchaseOrderRequestModel {

    public enum KeySearchTypeEnum{
        SUPPLIER,IID,POID,REMARK
    }

    /**
     * These defaults are computed when the object is built, so a reused instance keeps the dates
     * it was created with.
     */
    public String start_time=DateUtil.getNextDay(DateUtil.YMD,-2);//开始时间
    public String end_time=DateUtil.getNextDay(DateUtil.YMD,0);//结束时间
    public String status="已确认";//订单状态 包含已确认、拿货中、已完成、作废(作废选项暂无)
    public String order_fld="created";//排序字段 创建时间：created，交货时间：date，数量：qty，金额：amount
    public String order_type="desc";//升序：asc 降序：desc
    public String take_type="采购建议拿货";//采购建议拿货 正常拿货 加急拿货
    public String location;//区位区域名称 查询区域名称填写时不填查询供应商条数返回
    public String supplier_name;//供应商名称
    public String supplier_id;//供应商编号
    public String i_id;//商家编号
    public String po_id;//采购单号
    public String remark;//采购单备注
    public String key;//模糊查询 名称、编号
    /**
     * Paging starts at 1, with 10 rows per page.
     */
    public int page_index = 1;
    public int page_size = 10;
    /**
     * Fuzzy search goes by supplier unless this is changed.
     */
    public KeySearchTypeEnum keySearchTypeEnum =KeySearchTypeEnum.SUPPLIER;
}
