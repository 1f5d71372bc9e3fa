package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.List;

/**
 * 调拨单对象
 */
public class AllocateOrderModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String io_id;// 系统单号
    public String type;//	string	N	单据类型
    public String creator_name;//	string	N	创建人
    public String created;//	string	N	创建日期
    public String status;//	string	N	状态（Confirmed已确认 WaitConfirm待确认）
    public List<SkuCheckModel> items;//	array	N	调拨明细
    public int qty;//	decimal	N	调拨总数
    public String warehouse;//	string	N	发出仓
    public String remark;//	string	N	备注
    /**
     * wms_co_id and warehouse name the source of the transfer. link_co_id and link_warehouse name
     * its target.
     */
    public String wms_co_id;// 发出仓id
    public String link_co_id;// 调入仓id
    public String link_warehouse;//调入仓名称

}
