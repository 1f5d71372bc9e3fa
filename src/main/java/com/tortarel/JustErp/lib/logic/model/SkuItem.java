/*
 * Carries one SKU line with its quantity, picture and a sort key. Its natural ordering lets
 * Collections.sort put items in descending order of sort.
 */
package com.tortarel.JustErp.lib.logic.model;

public class SkuItem implements Comparable<SkuItem> {
    public String iId;
    public String skuId;
    public String skuSn;
    public int qty;
    public String pic;
    public long sort;
    public String properties;
    public String weight;

    /**
     * Larger sort values come first. Equal values give 0.
     */
    @Override
    public int compareTo(SkuItem skuItem) {
        if (sort == skuItem.sort) return 0;
        if (sort <= skuItem.sort) {
            return 1;
        } else {
            return -1;
        }
    }
}
