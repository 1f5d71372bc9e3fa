package com.tortarel.juhuotong.ui.home.model;

/**
 * Report sections; every amount, count and ratio is text, and a section is null when absent.
 */
public class HomeReportResultModel {

    /**
     * pay : {"income":"金额","expend":"金额","net_income":"金额","income_ring_ratio":"","expend_ring_ratio":"","net_income_ring_ratio":"","income_qty":"数量","expend_qty":"数量"}
     * stock : {"qty":"数量","cost_amount":"成本金额","show_cost_amount":"Boolean"}
     * purchaser : {"first_count":"新增的分销客户","count":"总分销客户"}
     * inout : {"io_amount":"金额","sale_qty":"数量"}
     * sale : {"sale_amount":"金额","sale_qty":"数量","return_amount":"金额","return_qty":"数量","profit_amount":"金额","sale_ring_ratio":"销售额环比","return_ring_ratio":"退货额环比","profit_ring_ratio":"利润额环比"}
     */

    public PayReport pay;
    public StockReport stock;
    public CustomerReport purchaser;
    public SentReport inout;
    public SaleReport sale;

    public static class PayReport {
        /**
         * income : 金额
         * expend : 金额
         * net_income : 金额
         * income_ring_ratio :
         * expend_ring_ratio :
         * net_income_ring_ratio :
         * income_qty : 数量
         * expend_qty : 数量
         */

        public String income;
        public String expend;
        public String net_income;
        public String income_ring_ratio;
        public String expend_ring_ratio;
        public String net_income_ring_ratio;
        public String income_qty;
        public String expend_qty;
    }

    public static class StockReport {
        /**
         * qty : 数量
         * cost_amount : 成本金额
         * show_cost_amount : Boolean
         */

        public String qty;
        public String cost_amount;
        /**
         * The only boolean here; it reads false when the field is absent.
         */
        public boolean show_cost_amount;
    }

    public static class CustomerReport {
        /**
         * first_count : 新增的分销客户
         * count : 总分销客户
         */

        public String first_count;
        public String count;
    }

    public static class SentReport {
        /**
         * io_amount : 金额
         * sale_qty : 数量
         */

        public String io_amount;
        public String sale_qty;
    }

    public static class SaleReport {
        /**
         * sale_amount : 金额
         * sale_qty : 数量
         * return_amount : 金额
         * return_qty : 数量
         * profit_amount : 金额
         * sale_ring_ratio : 销售额环比
         * return_ring_ratio : 退货额环比
         * profit_ring_ratio : 利润额环比
         */

        public String sale_amount;
        public String sale_qty;
        public String return_amount;
        public String return_qty;
        public String profit_amount;
        /**
         * These three ratios default to empty text, while the pay ratios stay null when missing.
         */
        public String sale_ring_ratio = "";
        public String return_ring_ratio = "";
        public String profit_ring_ratio = "";
    }
}
