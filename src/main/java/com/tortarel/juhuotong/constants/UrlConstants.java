/*
 * Page locations, mostly server-relative paths beginning with '/', which resolve only against a
 * base host; two are absolute. Several are format templates whose '%s' slots are filled in order,
 * e.g. formatting DRP_CUSTOM_DETIAL_URL with 42 fills id=42 while color stays fixed.
 */
package com.tortarel.juhuotong.constants;

/*
 *页面链接
 */
public class UrlConstants {
    public static final String PAYMENT_URL = "/jht/h5/payment/#/pages/payment/main/index";
    /**
     * Starts with '/Jht' in capitals, unlike most paths here; keep the case as written.
     */
    public static final String FACTORY_PURCHASER_URL = "/Jht/h5/factory/purchaser.html";
    public static final String BILL_URL = "/jht/h5/report/order/bill.html";
    public static final String ACCOUNT_URL = "/jht/h5/report/tradepay/supplier.html";
    public static final String ORDER_DETIAL_URL = "/jht/h5/order/detail.html";
    public static final String DRP_CUSTOM_DETIAL_URL = "/jht/h5/customer/detail.html?id=%s&color=ffffff";
    /**
     * Absolute template with three slots filled in order: supplierId, shopName, phone. The TEST
     * variant takes the same arguments.
     */
    public static final String JUHUOXUAN_DETIAL_URL = "https://hx.vendor.example/app/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s";
    public static final String JUHUOXUAN_DETIAL_TEST_URL = "https://hxtest.vendor.example/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s";
    public static final String CUSTOMER_ADD_URL = "/jht/h5/customer/add.html?source=app_addDrp";
    public static final String CUSTOMER_ADDSUPPLIER_URL = "/jht/h5/customer/addsupplier.html?source=app_addSupplier";
    public static final String KHGL_URL = "/jht/h5/customer/list.html";
    public static final String ZHBB_URL = "/jht/h5/report/index.html";
    public static final String TRANSFER_LIST_URL = "/jht/h5/transfer/list.html";
    /**
     * Two slots, type first and id second.
     */
    public static final String PURCHASER_LOG_URL = "/jht/h5/purchaserorder/log.html?type=%s&id=%s";
    public static final String SET_SETMESSAGETEMP_URL = "/jht/h5/userset/setmessagetemp.html";
    public static final String SET_ARREARSCALC_URL = "/jht/h5/userset/ArrearsCalc.html";
    public static final String SET_TLEMENT_URL = "/jht/h5/userset/settlement.html";
    public static final String SET_REPORT_STOCK = "/jht/h5/report/stock.html";
    /**
     * The query already holds landscape=2, so any further parameter must be joined with '&'.
     */
    public static final String SET_REPORT_SALE = "/Jht/report/order/default.aspx?landscape=2";

}
