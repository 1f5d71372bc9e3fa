/*
 * Peidan sort choices, each pairing an index from 0 to 2 with a display tag.
 */
package com.tortarel.juhuotong.model;

public enum PeidanSortEnum {
    SORT_BY_BIN(0, "仓位排序"),
    SORT_BY_STOCK(1, "库存仓位排序"),
    SORT_BY_IID(2, "按款排序");

    public int index = 0;
    public String tag;

    PeidanSortEnum(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }
}
