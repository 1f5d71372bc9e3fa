package com.example.purchaselibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个颜色和它下面按尺码排列的sku，用于颜色×尺码的交叉展示（GoodsUtil.initProductCross）。
 */
public class ColorSkusModel implements Serializable {

    public String color;
    /**
     * One cell per size, in the product's sizeList order; starts empty, never null.
     */
    public ArrayList<SkuModel> skuModels = new ArrayList<>();

    /**
     * For fastjson, which needs a no-argument constructor.
     */
    public ColorSkusModel() {
    }

    public ColorSkusModel(String color) {
        this.color = color;
    }
}
