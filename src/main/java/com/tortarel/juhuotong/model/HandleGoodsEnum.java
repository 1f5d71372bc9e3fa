package com.tortarel.juhuotong.model;

/**
 * Selects which action is applied to the chosen goods.
 */
public enum HandleGoodsEnum {
    RPINT,
    RECOMMEND_SET,//设置推荐
    HOT_SET,//设置热卖
    SUPPLIER_SET,//设置供货
    SHARE_PRODUCT//分享商品
}
