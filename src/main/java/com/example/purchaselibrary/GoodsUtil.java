/*
 * Turns a product's SKUs into a color-by-size grid. setSkuColorAndSize first makes each SKU's
 * color, size and properties_value agree with one another. initProductCross then collects the
 * distinct colors and sizes and, for each color, lines up one SKU per size. Where no SKU exists
 * for a pair, it fills the gap with a new SKU that carries only that color and size.
 */
package com.example.purchaselibrary;

import com.example.purchaselibrary.model.ColorSkusModel;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsUtil {
    /**
     * Reads items when present and skus otherwise; with neither, it returns data untouched. Colors
     * and sizes keep the order in which they are first seen. A later SKU with the same
     * properties_value replaces the earlier one in the lookup map.
     */
    public static ProductModel initProductCross(ProductModel data) {
        HashMap<String, SkuModel> skuMap = new HashMap<>();
        ArrayList<String> colorList = new ArrayList<>();
        ArrayList<String> sizeList = new ArrayList<>();
        ArrayList<SkuModel> skuModels = data.items == null ? data.skus : data.items;
        if (skuModels != null) {
            for (SkuModel skuModel : skuModels) {
                setSkuColorAndSize(skuModel);
                // An empty color string is still kept as a color, while empty sizes are skipped.
                if (skuModel.color != null && !colorList.contains(skuModel.color))
                    colorList.add(skuModel.color);
                if (!StringUtil.isEmpty(skuModel.size) && !sizeList.contains(skuModel.size))
                    sizeList.add(skuModel.size);
                skuMap.put(skuModel.properties_value, skuModel);
            }
            data.colorList = colorList;
            data.sizeList = sizeList;
            ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
            for (String color : data.colorList) {
                ColorSkusModel model = new ColorSkusModel(color);
                if (data.sizeList.size() > 0) {
                    for (String size : data.sizeList) {
                        // Keys follow the color;size form built by setSkuColorAndSize; for
                        // example, Red with L looks up Red;L.
                        if (skuMap.containsKey(color + ";" + size)) {
                            model.skuModels.add(skuMap.get(color + ";" + size));
                        } else {
                            SkuModel skuModel = new SkuModel();
                            skuModel.color = color;
                            skuModel.size = size;
                            model.skuModels.add(skuModel);
                        }
                    }
                } else {
                    // With no sizes at all, each SKU's separator was stripped, so the bare color
                    // is its key. If no SKU has that key, null is added to the row.
                    model.skuModels.add(skuMap.get(color));
                }
                colorSkusModels.add(model);
            }
            data.colorSkusModels = colorSkusModels;
        }
        return data;
    }

    /**
     * Makes color, size and properties_value agree. color;size is the combined form, and the
     * separator is dropped at the end when one side is missing.
     */
    public static void setSkuColorAndSize(SkuModel data) {
        boolean isContainSplit = true;
        if (!StringUtil.isEmpty(data.color) && !StringUtil.isEmpty(data.size) && !(data.color + ";" + data.size).equals(data.properties_value))
            data.properties_value = data.color + ";" + data.size;

        if (StringUtil.isEmpty(data.properties_value)) {
            data.properties_value = ";";//如果颜色和尺码都为空颜色尺码当成一种颜色
            isContainSplit = false;
        }
        // A full-width semicolon is accepted as the separator only when no ASCII one is present.
        if (!StringUtil.isEmpty(data.properties_value) && !data.properties_value.contains(";") && data.properties_value.contains("；"))
            data.properties_value = data.properties_value.replace("；", ";");

        if (!data.properties_value.contains(";")) {//如果没有分隔符就加上分隔符
            data.properties_value += ";";
            isContainSplit = false;
        }

        // Reached for input such as Red; which splits into a single part. The flag is cleared so
        // the separator is removed at the end, leaving Red with an empty size.
        if (data.properties_value.contains(";") && data.properties_value.split(";").length == 1) {//如果分割长度为1说明只有颜色没有尺码
            data.properties_value += "";
            isContainSplit = false;
        }
        // Both parts are read from properties_value unless both were already given. For example,
        // ;L yields an empty color and size L, and an empty value yields an empty color and size.
        if (StringUtil.isEmpty(data.color) || StringUtil.isEmpty(data.size)) {
            data.color = data.properties_value.substring(0, data.properties_value.indexOf(";")).trim();
            data.size = data.properties_value.substring(data.properties_value.indexOf(";") + 1, data.properties_value.length()).trim();
        } else {
            data.color = data.color.trim();
            data.size = data.size.trim();
        }
        if (!isContainSplit)
            data.properties_value = data.properties_value.replace(";", "");
    }
}
