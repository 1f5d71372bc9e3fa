package com.tortarel.juhuotong.model.sku;

import java.util.ArrayList;

//商品明细
public class GoodsWithSizeAndColorModel {

    /**
     * 商品尺码列表
     */
    public ArrayList<String> sizeList;
    /**
     * 商品颜色列表
     */
    public ArrayList<String> colorList;
    /**
     * 商品sku列表
     */
    public ArrayList<SkuCheckModel> skus;
}
