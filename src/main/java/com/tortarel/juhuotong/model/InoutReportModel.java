/*
 * One page of an in/out report: the summary counts as strings, plus the rows of the current page
 * in datas.
 */
package com.tortarel.juhuotong.model;

import java.util.ArrayList;

public class InoutReportModel {
    public String total_count = "";//总共条数
    public String drp_co_id_qty = "";//客户数
    public String sale_qty = "";//可售数
    public String out_qty = "";//出库数
    public String lack_qty = "";//缺货数
    public ArrayList<InoutGoodsModel> datas = new ArrayList<>();//分页信息
}
