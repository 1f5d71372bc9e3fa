/*
 * Plain data holder for one pick-log line, with public fields filled directly by callers and a
 * natural ordering by s2.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

/**
 * 商品信息
 */
public class PickLogModel implements Comparable<PickLogModel> {
    /** 品名 */
    public String s2;
    public String s1;
    public String properties_value;
    public String id1;
    public String id2;
    public String sku_id;
    public String pack_id;
    public String i_id;
    /** 货位编码 */
    public String bin;
    /** 数量 */
    public String qty;
    public String owner_co_id;
    public int hj;
    /** 单据时间 */
    public String created;
    public int flag = 0;
    /** 单据数据来源 */
    public String type;

    public String name;

    public String remark;

    public String creator_name;

    @Override
    public String toString() {
        // Only s2 (printed as name), bin and qty appear in the output; the other fields are left
        // out.
        return "SkuLocationModel{" +
                "name='" + s2 + '\'' +
                ", bin='" + bin + '\'' +
                ", qty='" + qty + '\'' +
                '}';
    }

    /**
     * Orders entries alphabetically by s2, reducing String.compareTo to -1, 0 or 1; for example
     * "A" against "B" returns -1. s2 must be non-null on both objects or a NullPointerException is
     * thrown.
     */
    public int compareTo(PickLogModel mSkuModel) {
        if (s2.compareTo(mSkuModel.s2) > 0) {
            return 1;
        } else if (s2.compareTo(mSkuModel.s2) < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
