/*
 * Lists the printable document types, each carrying a tag string and two key strings, oldSpKey and
 * oldCountSpKey.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public enum PrintTypeEnum {
    /**
     * The key strings follow no single pattern (SALE's count key is ssyncPrintCount), so read them
     * from here rather than deriving them from the entry name.
     */
    SALE("SaleOrder","printSaleModel","ssyncPrintCount"),
    TAGS("ItemSku","printTags","printTags_count"),
    RETURN("SaleReturnOrder","printReturnModel","printReturnModel_count"),
    PURCHASE_IN("PurchaseInOrder","printPurchaseInModel","printPurchaseInModel_count"),
    PURCAASE_OUT("PurchaseOutOrder","printPurchaseOutModel","printPurchaseOutModel_count"),
    PAYMENT_VOUCHER("PaymentVoucher","paymentVoucher","paymentVoucher_count"),
    RECEIPT_VOUCHER("ReceiptVoucher","getMoney","getMoney_count"),
    /**
     * From SETTLEMENT through the last entry both key strings are empty, so code reading them for
     * these types gets an empty string.
     */
    SETTLEMENT("Settlement","",""),
    SALEORDERSUMMARY("SaleOrdersSummary","",""),
    INOUT_ORDER("InoutOrder","",""),
    ALLOCATION_ORDER("AllocationOrder","",""),
    PURCHASER_ITEMSKU("PurchaserItemSku","",""),
    PRINT_STATEMENTS("Statements","",""),
    PRINT_HANDOVER("Handover","",""),
    PRINT_INOUT_MAINFEST("HandoverManifest","",""),
    PRINT_GOODSHAND("GoodsHand","",""),
    PRINT_SUPPLIERSTATEMENT("SupplierStatement","",""),
    PRINT_ALLOCATEORDER("AllocateOrder","","");

    public String tag;
    public String oldSpKey;
    public String oldCountSpKey;

    PrintTypeEnum(String tag,String oldSpKey,String oldCountSpKey) {
        this.tag=tag;
        this.oldSpKey = oldSpKey;
        this.oldCountSpKey = oldCountSpKey;

    }

}
