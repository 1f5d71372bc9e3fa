/*
 * Holds a list of payment methods plus a flag for whether only the arrears amount may be used.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.util.List;

public class PaymentListModel {
    public boolean is_only_use_arrears;//是否只能使用欠款金额
    public List<PaymentModel>  items;
}
