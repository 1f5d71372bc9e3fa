/*
 * An input filter for an SKU quantity field that rejects quantities which would push stock below
 * the company minimum. It reads the SkuCheckModel from the EditText tag and the minimum from
 * SmallApp. It passes input unchanged in unicode billing mode, when no minimum is set, when the
 * field is unfocused, or when the tag holds no model.
 */
package com.tortarel.juhuotong;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MinSaleStockHelper;

/**
 * 销售库存 限制
 */
public class SaleStockFilter implements InputFilter {

    EditText editText;
    private boolean mIsFromBillingPage;//是否是从开单页面进来的

    public SaleStockFilter(EditText editText, boolean isFromBillingPage) {
        this.editText = editText;
        this.mIsFromBillingPage = isFromBillingPage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(BillingDataManager.getInstance().isUnicodeBilling()){
            return null;
        }
        //库存低于 company_min_stock 禁止下单
        String company_min_stock = SmallApp.instance().getCompany_min_Stock();
        if (StringUtil.isEmpty(SmallApp.instance().getCompany_min_Stock())) {
            return null;
        }

        if (!editText.isFocused()) {
            return null; // 不是当前获取焦点的才不管
        }

        SkuCheckModel skuCheckModel = (SkuCheckModel) editText.getTag();

        if (skuCheckModel == null) {
            return null;
        }

        // When start is greater than 1, the input is replaced with nothing.
        if (start > 1) {
            return "";
        } else { // 正常输入
            // Builds the text as it would read after this edit, then parses it. For example, dest
            // "12" with "3" inserted at 2 gives 123. Results of 0 or less pass through unchecked.
            int value = StringUtil.toInt(new StringBuilder(dest.toString()).replace(dstart, dend, source.subSequence(start, end).toString()).toString());
            if (value <= 0) {
                return null;
            }

            int stock_qty = StringUtil.toInt(skuCheckModel.stock_qty);
            int min_qty = StringUtil.toInt(company_min_stock);
            // Stock left above the minimum: for example, stock 10, value 8 and minimum 3 give -1,
            // which rejects the input.
            int diff = stock_qty - value - min_qty;

            // 不是从开单页面进来的, 需要再减去开单中同款已加的数量
            SkuCheckModel copyModel = BillingDataManager.getInstance().getSameSku(skuCheckModel.sku_id, BillType.SALE);
            // Outside the billing page, the quantity of the same SKU already in the sale bill is
            // also subtracted. With 2 already added, stock 10 and minimum 3, at most 5 is
            // accepted.
            if (!mIsFromBillingPage && copyModel != null) {
                diff = stock_qty - value - min_qty - copyModel.checked_qty;
            }

            if (diff < 0) {
                if (editText.isFocused()) {
                    ToastUtil.getInstance().showToast("库存低于最小下单库存【" + company_min_stock + "】，无法加货");
                    String s = editText.getText().toString();
                    editText.setSelection(s.length());
                    // The rejected input is dropped and the existing text is kept as it was.
                    return dest.subSequence(dstart, dend);
                } else {
                    // If focus has moved away, the model's checked_qty is reset to the available
                    // quantity, and that number replaces the input.
                    skuCheckModel.checked_qty = MinSaleStockHelper.getAvailAbleQty(skuCheckModel, mIsFromBillingPage);
                    return skuCheckModel.checked_qty + "";
                }
            }


        }


        return null;
    }
}
