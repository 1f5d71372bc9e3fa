/*
 * Limits how much of one SKU a sale order may take, so that stock does not fall below the company
 * minimum from SmallApp. Each method applies the limit only when that minimum is set and the
 * current order in BillingDataManager is a sale order. Unless isTakeNum is true, the quantity of
 * the same SKU already on the sale bill is subtracted as well.
 */
package com.tortarel.juhuotong.ui;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class MinSaleStockHelper {

    /**
     * Returns how many more units may be taken, or Integer.MAX_VALUE when no minimum is set or the
     * order is not a sale. For example, stock 20, minimum 5 and 3 already on the bill give 12. The
     * result can be negative.
     */
    public static int getAvailAbleQty(SkuCheckModel skuCheckModel, boolean isTakeNum) {

        int qty = Integer.MAX_VALUE;
        String min_stock_num = SmallApp.instance().getCompany_min_Stock();
        if (StringUtil.isEmpty(SmallApp.instance().getCompany_min_Stock())) {
            return qty;
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            int stockQty = StringUtil.toInt(skuCheckModel.stock_qty);
            int sameSkuModelQty = 0;
            if (!isTakeNum) {
                SkuCheckModel sameSkuModel = BillingDataManager.getInstance().getSameSku(skuCheckModel.sku_id, BillType.SALE);
                if (sameSkuModel!=null){
                    sameSkuModelQty = sameSkuModel.checked_qty;
                }
            }

            qty = stockQty - StringUtil.toInt(min_stock_num)-sameSkuModelQty;

        }
        return qty;
    }

    /**
     * Tells whether the current checked_qty has reached the limit, so no more may be added. For
     * example, stock 20, checked 12, minimum 5 and 3 on the bill give 0, so it returns true.
     */
    public static boolean isTheMaxCheckQty(SkuCheckModel skuCheckModel,boolean isTakeNum) {
        boolean isMaxCheckQty = false;
        String min_stock_num = SmallApp.instance().getCompany_min_Stock();
        if (StringUtil.isEmpty(SmallApp.instance().getCompany_min_Stock())) {
            return isMaxCheckQty;
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            // A negative entry is never treated as at the limit.
            if (skuCheckModel.checked_qty < 0) {
                //已经输入了负数，不能在输入了
                return false;
            }
            int sameSkuModelQty = 0;
            if (!isTakeNum) {
                SkuCheckModel sameSkuModel = BillingDataManager.getInstance().getSameSku(skuCheckModel.sku_id, BillType.SALE);
                if (sameSkuModel!=null){
                    sameSkuModelQty = sameSkuModel.checked_qty;
                }
            }
            int maxMinStockNo = StringUtil.toInt(min_stock_num);
            int skuStock = StringUtil.toInt(skuCheckModel.stock_qty);

            if (skuStock - skuCheckModel.checked_qty - maxMinStockNo-sameSkuModelQty <= 0) {
                //库存数量 - 最大库存数量  <= 已经检验的数量，则不让其增加
                return true;
            }
        }
        return isMaxCheckQty;

    }

    /**
     * Checks whether a proposed checked_qty fits. It returns false only when the amount is
     * positive, the order is a sale and the remainder drops below zero. For example, stock 20,
     * amount 13, minimum 5 and 3 on the bill give -1, so it returns false.
     */
    public static boolean isTheMaxCheckQty(SkuCheckModel skuCheckModel, int checked_qty, boolean isTakeNum) {
        if (checked_qty > 0 && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            String min_stock_num = SmallApp.instance().getCompany_min_Stock();
            // With no minimum set there is no limit, so any amount is accepted.
            if (StringUtil.isEmpty(SmallApp.instance().getCompany_min_Stock())) {
                return true;
            }
            int sameSkuModelQty = 0;
            if (!isTakeNum) {
                SkuCheckModel sameSkuModel = BillingDataManager.getInstance().getSameSku(skuCheckModel.sku_id, BillType.SALE);
                if (sameSkuModel!=null){
                    sameSkuModelQty = sameSkuModel.checked_qty;
                }
            }

            int maxMinStockNo = StringUtil.toInt(min_stock_num);
            int skuStock = StringUtil.toInt(skuCheckModel.stock_qty);

            if (skuStock - checked_qty - maxMinStockNo-sameSkuModelQty < 0) {
                return false;
            }

        }
        return true;
    }
}
