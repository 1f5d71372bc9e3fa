package com.tortarel.juhuotong.ui.home.model;

/**
 * Reordering these constants changes ordinal() and the order of values().
 */
public enum SkusShowTypeEnum {
    //显示 颜色 或者 规格
    SKUS_COLOR,
    //显示全部
    SKUS_ALL,
    //显示 颜色 规格
    SKUS_CROSS
}
