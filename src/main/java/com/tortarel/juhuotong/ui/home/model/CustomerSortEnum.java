/*
 * Sort choices for the customer list, each pairing the label shown to the user with an arrow
 * drawable; ascending options share one icon and descending options another, across amount and
 * date sorts.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.juhuotong.R;

/**
 * 客户列表排序枚举
 */
public enum CustomerSortEnum {
    DEFAULT("按字母顺序排序", R.drawable.icon_arrow_gray_gray),
    AMOUNT_UP("按欠款升序排序", R.drawable.icon_arrow_blue_gray),
    AMOUNT_DOWN("按欠款降序排序", R.drawable.icon_arrow_gray_blue),
    DATE_UP("按时间升序排序", R.drawable.icon_arrow_blue_gray),
    DATE_DOWN("按时间降序排序", R.drawable.icon_arrow_gray_blue),
    DATE_TRADE_UP("按上次交易时间升序",R.drawable.icon_arrow_blue_gray),
    DATE_TRADE_DOWN("按上次交易时间降序",R.drawable.icon_arrow_gray_blue);

    public String tag;  //标签显示
    public int resId;   //图片ID

    CustomerSortEnum(String tag, int resId) {
        this.tag = tag;
        this.resId = resId;
    }
}
