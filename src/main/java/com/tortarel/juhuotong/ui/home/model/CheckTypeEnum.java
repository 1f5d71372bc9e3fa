package com.tortarel.juhuotong.ui.home.model;

/**
 * 拍货类型
 */
public enum CheckTypeEnum {
    NORMAL,//普通拍货(属性和图片一起确定货号）
    ALL,//所有拍货（货号和商品一起确定）
    GROUP,//高级拍货（组合拍货）

}
