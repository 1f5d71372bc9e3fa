/*
 * Sales report at three levels: report totals with product rows, a style summary type nested
 * below, and per-SKU rows beneath each style. Every figure, including quantities and ratios, is a
 * string, so callers must parse it before doing any arithmetic.
 */
package com.tortarel.juhuotong.model.sku;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品销售报表
 * <p>
 * 款维度销售明细
 */

public class GoodsSaleReportModel implements Serializable {

    public String sale_qty;
    public String sale_amount;
    public String profit_amount;
    public String profit_ratio;
    public List<ProductModel> rows;

    //款
    public static class KuanSaleReportModel implements Serializable {
        public String cost_price;
        public String i_id;
        public String profit_amount;
        public String profit_ratio;
        public String sale_amount;

        public String sale_price;
        public String sale_qty;
        public String supplier_id;
        public String supplier_name;
        public String pic;

        public ArrayList<SkuSaleReportModel> skus;

        /**
         * Defaults to an empty string rather than null.
         */
        public String order_able = "";
    }

    //sku
    public static class SkuSaleReportModel implements Serializable {
        public String i_id;
        public String profit_amount;

        public String profit_ratio;
        public String sale_amount;
        public String sale_qty;
        public String properties_value;
        public String pic;
        public String sku_id;

        public String order_able = "";
    }

}
