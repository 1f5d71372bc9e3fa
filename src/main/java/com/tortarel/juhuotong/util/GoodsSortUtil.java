/*
 * Groups a product's SKUs into one entry per color for a color-by-size grid, padding missing sizes
 * with placeholder SKUs, and later turns the quantities entered in that grid into cart lines.
 * getColorSkusModels builds the groups and calls insertNullSku to fill and reorder them by the
 * size list. addSelectedGoodsToDataShoppingCart classifies each group with getGoodsSkuType, splits
 * mixed groups with getFilterColorSkusModel and hands JSON copies to BillingDataManager.addGoods.
 * A positive checked_qty means sale and a negative one means return throughout. Copies are made by
 * a fastjson serialize-and-parse round trip.
 */
package com.tortarel.juhuotong.util;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.GoodsSkuType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsSortUtil {
    /**
     * colorList sets the group order and sizeList drives the padding. sizeList must be non-null
     * past the blank-size check, because its size is read for every color. A list holding one
     * empty size counts as having no sizes, and clearing it changes the product's own list.
     */
    public static ArrayList<ColorSkusModel> getColorSkusModels(ProductModel productModel) {
        if(productModel.sizeList != null && productModel.sizeList.size() == 1 && StringUtil.isEmpty(productModel.sizeList.get(0))){
            productModel.sizeList.clear();
        }
        ArrayList<String> colorList = productModel.colorList;
        ArrayList<String> sizeList = productModel.sizeList;
        ArrayList<SkuModel> skuModels = productModel.skus;
        // BillingDataManager.setSkuColorAndSize runs on every SKU before any color is compared
        // below, so whatever it sets is carried into the JSON copies.
        for (SkuModel skuModel : skuModels) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
        }
        ArrayList<ColorSkusModel> colorSkusModels =new ArrayList<>();
        // hasSize is never reset inside the loop. Once one color's SKU count differs from the size
        // count, insertNullSku reruns after every later color over all groups built so far. Groups
        // already padded gain nothing on a rerun, since every size they hold is taken off the
        // missing list.
        boolean hasSize = true;
        for (int i = 0; i < colorList.size(); i++) {
            String color = colorList.get(i);
            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
            String pic = "";
            int index;
            for (index = 0; index < skuModels.size(); index++) {
                SkuModel skuModel =skuModels.get(index);
                // Each SKU is copied through JSON before the color test, so the groups hold new
                // SkuCheckModel objects and edits to them do not reach productModel.skus.
                SkuCheckModel skuCheckModel = JSON.parseObject(JSON.toJSONString(skuModel), SkuCheckModel.class);
                if(color.equals(skuCheckModel.color)){
                    skuCheckModels.add(skuCheckModel);
                    // The group picture is the first non-empty pic among its SKUs in list order;
                    // it stays empty if none has one.
                    if(StringUtil.isEmpty(pic)) pic = skuCheckModel.pic;
                }
            }
            if (skuCheckModels.size() != sizeList.size()) {
                hasSize = false;
            }
            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = skuCheckModels;
            colorSkusModels.add(colorSkusModel);
            if(!hasSize){
                insertNullSku(sizeList, colorSkusModels);
            }
        }
        return colorSkusModels;
    }

    /**
     * Same grouping as the ProductModel overload, with SKUs, colors and sizes passed separately;
     * the passed sizeList may be cleared in place.
     */
    public static ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skuModels, ArrayList<String> colorList, ArrayList<String> sizeList) {
        if(sizeList != null && sizeList.size() == 1 && StringUtil.isEmpty(sizeList.get(0))){
            sizeList.clear();
        }
        for (SkuModel skuModel : skuModels) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
        }
        ArrayList<ColorSkusModel> colorSkusModels =new ArrayList<>();
        boolean hasSize = true;
        for (int i = 0; i < colorList.size(); i++) {
            String color = colorList.get(i);
            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
            String pic = "";
            int index;
            for (index = 0; index < skuModels.size(); index++) {
                SkuModel skuModel =skuModels.get(index);
                SkuCheckModel skuCheckModel = JSON.parseObject(JSON.toJSONString(skuModel), SkuCheckModel.class);
                if(color.equals(skuCheckModel.color)){
                    skuCheckModels.add(skuCheckModel);
                    if(StringUtil.isEmpty(pic)) pic = skuCheckModel.pic;
                }
            }
            if (skuCheckModels.size() != sizeList.size()) {
                hasSize = false;
            }
            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = skuCheckModels;
            colorSkusModels.add(colorSkusModel);
            if(!hasSize){
                insertNullSku(sizeList, colorSkusModels);
            }
        }
        return colorSkusModels;
    }

    /**
     * For each group, collects the entries of sizeArray that none of its SKUs use. It clones the
     * group's first SKU once per missing size, giving each clone that color and size, an empty
     * sku_id and properties_value "color;size". It then sorts the group by position in sizeArray.
     * Example: sizes [S, M, L] and a Red group holding M and S gets an L clone and ends as S, M,
     * L. A group with no SKUs gets nothing, and a size absent from sizeArray has index -1 and
     * sorts first.
     */
    private static void insertNullSku(final ArrayList<String> sizeArray, ArrayList<ColorSkusModel> colorSkusModels){
        for (final ColorSkusModel colorSkusModel : colorSkusModels) {
            ArrayList<String> nullSizeList = new ArrayList<>();
            nullSizeList.addAll(sizeArray);
            ArrayList<SkuCheckModel> skuModels = colorSkusModel.skus;
            String JsonStr = "";
            for (SkuCheckModel skuCheckModel : skuModels) {
                if(nullSizeList.contains(skuCheckModel.size)) nullSizeList.remove(skuCheckModel.size);
                // Only the first SKU is serialized, so its other fields are copied into every
                // placeholder.
                if(StringUtil.isEmpty(JsonStr)) JsonStr = JSON.toJSONString(skuCheckModel);
            }
            if(nullSizeList.size() >0 && skuModels.size() > 0){
                for (String nullSize : nullSizeList) {
                    SkuCheckModel skuCheckModel = JSON.parseObject(JsonStr, SkuCheckModel.class);
                    skuCheckModel.color = colorSkusModel.color;
                    skuCheckModel.size = nullSize;
                    skuCheckModel.sku_id = "";
                    skuCheckModel.properties_value = skuCheckModel.color +";" +nullSize;
                    skuModels.add(skuCheckModel);
                }
                Collections.sort(skuModels, new Comparator<SkuCheckModel>() {
                    @Override
                    public int compare(SkuCheckModel skuModel1, SkuCheckModel skuModel2) {
                        return sizeArray.indexOf(skuModel1.size) - sizeArray.indexOf(skuModel2.size);
                    }
                });
            }
        }
    }

    /**
     * Skips groups whose checked_qty values are all zero. A uniform group gets one bill type on
     * every SKU and is saved as it is. A mixed group is replaced by a sale copy and a return copy,
     * and the original's quantities and selection are cleared.
     */
    public static void  addSelectedGoodsToDataShoppingCart(ArrayList<ColorSkusModel> colorSkusModels){
        ArrayList<ColorSkusModel> saveList =new ArrayList<>();
        for (ColorSkusModel colorSkusModel : colorSkusModels) {
            colorSkusModel.color_checked_qty = 0;
            boolean isAdd = false;
            for (SkuCheckModel skuModel : colorSkusModel.skus) {
                if(skuModel.checked_qty != 0){
                    isAdd = true;
                    break;
                }
            }
            if(isAdd){
                GoodsSkuType goodsSkuType = getGoodsSkuType(colorSkusModel);
                if(goodsSkuType != GoodsSkuType.SALE_AND_RETURN){
                    for (SkuCheckModel skuModel : colorSkusModel.skus) {
                        skuModel.isSelected = false;
                        skuModel.billType = (goodsSkuType == GoodsSkuType.ALL_SALE ? BillType.SALE : BillType.RETURN);
                    }
                    saveList.add(colorSkusModel);
                }else{
                    // Example: quantities [2, -1] give a sale copy [2, 0] and a return copy [0,
                    // -1].
                    saveList.add(getFilterColorSkusModel(colorSkusModel, BillType.SALE));
                    saveList.add(getFilterColorSkusModel(colorSkusModel, BillType.RETURN));
                    for (SkuCheckModel skuModel : colorSkusModel.skus) {
                        skuModel.isSelected = false;
                        skuModel.checked_qty = 0;
                    }
                }
            }
        }
        if(!saveList.isEmpty()){
            // The round trip hands the manager objects separate from saveList, so the zeroing
            // below resets only the caller's uniform groups for the next entry.
            List<ColorSkusModel> resultColorSkusModels = JSON.parseArray(JSON.toJSONString(saveList), ColorSkusModel.class);
            BillingDataManager.getInstance().addGoods((ArrayList<ColorSkusModel>) resultColorSkusModels);
            for (ColorSkusModel colorSkusModel : saveList) {
                for (SkuCheckModel skuModel : colorSkusModel.skus) {
                    skuModel.checked_qty = 0;
                }
            }
        }
    }

    /**
     * Both flags start true. Any positive quantity clears isReturn and any negative one clears
     * isSale. isSale is tested first, so an all-zero or empty group counts as ALL_SALE. Example:
     * [0, -3] gives ALL_RETURN and [2, 0, -1] gives SALE_AND_RETURN. The group's billType is set
     * for the two uniform results and left as it was for a mixed one.
     */
    public static GoodsSkuType getGoodsSkuType(ColorSkusModel colorSkusModel){
        boolean isSale = true;
        boolean isReturn = true;
        for (SkuCheckModel skuModel : colorSkusModel.skus) {
            if (skuModel.checked_qty > 0) {
                isReturn = false;
            }
            if (skuModel.checked_qty < 0) {
                isSale = false;
            }
        }
        GoodsSkuType goodsSkuType =(isSale ? GoodsSkuType.ALL_SALE : (isReturn ? GoodsSkuType.ALL_RETURN : GoodsSkuType.SALE_AND_RETURN));
        if(goodsSkuType == GoodsSkuType.ALL_SALE) {
            colorSkusModel.billType = BillType.SALE;
        }else if(goodsSkuType == GoodsSkuType.ALL_RETURN){
            colorSkusModel.billType = BillType.RETURN;
        }
        return goodsSkuType;
    }
    /**
     * Returns a JSON deep copy tagged with billType, in which the other direction's quantities are
     * zeroed: SALE keeps positives and RETURN keeps negatives. For any other bill type, only the
     * copy's own billType is set. The input group is not modified.
     */
    public static ColorSkusModel getFilterColorSkusModel(ColorSkusModel colorSkusModel, BillType billType){
        ColorSkusModel cloneColorSkusModel = JSON.parseObject(JSON.toJSONString(colorSkusModel), ColorSkusModel.class);
        cloneColorSkusModel.billType = billType;
        for (SkuCheckModel skuModel : cloneColorSkusModel.skus) {
            if(billType == BillType.SALE){
                skuModel.billType = BillType.SALE;
                if(skuModel.checked_qty < 0) skuModel.checked_qty = 0;
            }else if(billType == BillType.RETURN){
                skuModel.billType = BillType.RETURN;
                if(skuModel.checked_qty > 0) skuModel.checked_qty = 0;
            }
        }
        return cloneColorSkusModel;
    }

}
