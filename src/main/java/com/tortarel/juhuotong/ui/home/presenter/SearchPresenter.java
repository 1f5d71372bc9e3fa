/*
 * Turns product lookups from SearchModel into per-colour SKU groups for the search view, and moves
 * the user's chosen quantities into the shared BillingDataManager cart. The two SKU requests, by
 * favourite params or by item id and warehouse, share one success path: find the highest sale or
 * cost price, empty a size list that holds only one blank entry, group the SKUs by colour and pad
 * missing sizes, then hand the groups to the view. Empty results and failures go to loadFail.
 * Callbacks only reach the view while isViewLifeRecycleAlive() holds, and detachView drops the
 * model so later requests do nothing. Adding to the cart splits each colour's checked quantities
 * by sign into sale and return entries, then zeroes them.
 */
package com.tortarel.juhuotong.ui.home.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.GoodsSkuType;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.contract.SearchContract;
import com.tortarel.juhuotong.ui.home.model.SearchModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchPresenter extends BasePresenter<SearchContract.ISearchView> implements SearchContract.ISearchPresenter {

    /**
     * Used by all three request methods; detachView sets it to null, after which each of them
     * returns without sending a request.
     */
    SearchModel mSearchModel = new SearchModel();

    @Override
    public void requestSkuFavorite(List params) {
        if (mSearchModel != null) {
            mSearchModel.requestSkuFavorite(params, new JHTAPICallback<ProductModel>() {
                @Override
                public void onSuccess(ProductModel data, String extra) {
                    // A response that arrives after the view has gone is dropped here instead of
                    // touching a dead view.
                    if (isViewLifeRecycleAlive()) {
                        // A null product and a product with no SKUs are both reported as not
                        // found.
                        if (data != null && Lists.notEmpty(data.skus)) {
                            String maxPrice = getMaxPrice(data.skus);
                            filiterColorAndSizeList(data);
                            ArrayList<ColorSkusModel> colorSkusList = getColorSkusModels(data);
                            getView().refreshSkusList(colorSkusList, maxPrice, extra);
                        } else {
                            getView().loadFail("", "未找到此商品");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (isViewLifeRecycleAlive()) {
                        getView().loadFail("", message);
                    }
                }
            });
        }
    }

    @Override
    public void getSkusByIId(String iid, String wmsCoId) {
        if (mSearchModel != null) {
            mSearchModel.getSkuByIId(iid, wmsCoId, new JHTAPICallback<ProductModel>() {
                @Override
                public void onSuccess(ProductModel data, String extra) {
                    if (isViewLifeRecycleAlive()) {
                        if (data != null && Lists.notEmpty(data.skus)) {
                            filiterColorAndSizeList(data);
                            ArrayList<ColorSkusModel> colorSkusList = getColorSkusModels(data);
                            String maxPrice = getMaxPrice(data.skus);
                            getView().refreshSkusList(colorSkusList, maxPrice, extra);
                        } else {
                            getView().loadFail("", "未找到此商品");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (isViewLifeRecycleAlive()) {
                        getView().loadFail("", message);
                    }
                }
            });
        }
    }

    /**
     * 尺码列表只有一个空值时清空尺码列表
     */
    private void filiterColorAndSizeList(ProductModel data) {
        // Only a list of exactly one blank entry is cleared, e.g. [""] becomes []. With no sizes
        // every non-empty colour group counts as short in getColorSkusModels, but insertNullSku
        // then finds no missing sizes to add.
        if (data.sizeList != null && data.sizeList.size() == 1 && StringUtil.isEmpty(data.sizeList.get(0))) {
            data.sizeList.clear();
        }
    }

    @Override
    public void getHotSaleGoods(List ps) {
        if (mSearchModel != null) {
            mSearchModel.requestHotsSaleGoods(ps, new JHTAPICallback<List<ProductModel>>() {
                @Override
                public void onSuccess(List<ProductModel> data, String extra) {
                    // Starts empty, so the view is still refreshed, with an empty list, when the
                    // server returns nothing.
                    ArrayList<ProductModel> models = new ArrayList<>();
                    if (Lists.notEmpty(data)) {
                        // Keeps at most the first 20 goods: 35 results give indices 0 to 19, 12
                        // results are all kept.
                        int endIndex = 20;
                        if (data.size() <= 20) {
                            endIndex = data.size();
                        }
                        // Copied into a new ArrayList because subList is only a view backed by the
                        // response list.
                        models = new ArrayList<>(data.subList(0, endIndex));
                    }
                    if (isViewLifeRecycleAlive()) {
                        getView().refreshHotsSaleGoods(models);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (isViewLifeRecycleAlive()) {
                        getView().loadFail("", message);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Once this is null, the request methods skip their calls, so nothing new reaches a
        // detached view.
        if (mSearchModel != null) {
            mSearchModel = null;
        }
    }

    /**
     * 将商品数据SkuModell按照规则变成用于显示或者下单的 将规格名称相同的数据放入同一个ColorSkusModel对象中
     */
    public ArrayList<ColorSkusModel> getColorSkusModels(ProductModel item) {
        ArrayList<String> colorNameList = item.colorList;
        ArrayList<String> sizeNameList = item.sizeList;
        ArrayList<SkuModel> skuModelList = item.skus;
        for (SkuModel skuModel : skuModelList){
            // Runs on the original SkuModel objects before they are copied below, so each copy
            // carries whatever this call set on them.
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
        }
        ArrayList<ColorSkusModel> colorSkusModelArrayList = new ArrayList<>();
        // 标记是否需要补齐缺失尺码的sku
        boolean is_full = true;
        // Groups come out in colorList order, one group per colour name, even when a colour has no
        // SKUs.
        for (int i = 0; i < colorNameList.size(); i++) {
            String colorName = colorNameList.get(i);
            ArrayList<SkuCheckModel> SkusArray = new ArrayList<>();
            String pic = "";
            int j;
            for (j = 0; j < skuModelList.size(); j++) {
                SkuModel skuModel = skuModelList.get(j);
                // Every SKU is deep-copied through a JSON round trip for each colour. Groups never
                // share objects with item.skus or with each other.
                SkuCheckModel skuCheckModel  = JSON.parseObject(JSON.toJSONString(skuModel), SkuCheckModel.class);
                // 因为可能存在前后空格的情况。在这里统一判断去除空格
                if (colorName.trim().equals(skuCheckModel.color.trim())) {
                    SkusArray.add(skuCheckModel);
                    // The group picture is the first non-empty pic among the matching SKUs.
                    if (StringUtil.isEmpty(pic)) {
                        pic = skuCheckModel.pic;
                    }
                }
            }
            // Example: sizes S, M, L with Red having only S and L gives 2 against 3, so padding is
            // needed.
            if (SkusArray.size() != sizeNameList.size()) {
                is_full = false;
            }

            ColorSkusModel tempColorSkuModel = new ColorSkusModel();
            tempColorSkuModel.goodsPic = item.pic;
            tempColorSkuModel.color = colorName;
            tempColorSkuModel.pic = pic;
            tempColorSkuModel.skus = SkusArray;
            colorSkusModelArrayList.add(tempColorSkuModel);
            // is_full is never reset. From the first short colour on, each iteration pads every
            // group built so far; groups that already have all sizes gain nothing.
            if (!is_full) {
                insertNullSku(sizeNameList,colorSkusModelArrayList);
            }
        }

        return colorSkusModelArrayList;
    }



    /**
     * Fills each colour group's missing sizes with copies of that group's first SKU, relabelled
     * with the group colour and the missing size, then reorders the group by size position.
     */
    private void insertNullSku(ArrayList<String> sizeArray, ArrayList<ColorSkusModel> colorSkusModelArrayList) {
        for (ColorSkusModel colorSkusModel : colorSkusModelArrayList) {
            ArrayList<String> missingSizes = new ArrayList();
            missingSizes.addAll(sizeArray);
            String tmpSkuStr = "";
            for (SkuCheckModel value : colorSkusModel.skus) {
                // Sizes are matched exactly, with no trimming, so a size with stray spaces is
                // treated as missing.
                if (missingSizes.contains(value.size)) {
                    missingSizes.remove(value.size);
                }
                if (StringUtil.isEmpty(tmpSkuStr)) {
                    tmpSkuStr = JSON.toJSONString(value);
                }
            }
            // A group with no SKUs has no template to copy, so it is left empty.
            if (missingSizes.size() > 0 && colorSkusModel.skus.size() > 0) {

                for (String size : missingSizes) {
                    SkuCheckModel tmpSkuModel = JSON.parseObject(tmpSkuStr, SkuCheckModel.class);
                    tmpSkuModel.color = colorSkusModel.color;
                    tmpSkuModel.size = size;
                    // An empty sku_id marks a padded row. properties_value becomes, for example,
                    // "Red;M".
                    tmpSkuModel.sku_id = "";
                    tmpSkuModel.properties_value = tmpSkuModel.color + ";" + size;
                    colorSkusModel.skus.add(tmpSkuModel);
                }
                // Sorts by position in sizeArray: S, L, M(padded) becomes S, M, L. A size not in
                // sizeArray has index -1 and sorts first.
                Collections.sort(colorSkusModel.skus, new Comparator<SkuCheckModel>() {
                    @Override
                    public int compare(SkuCheckModel lhs, SkuCheckModel rhs) {
                        return sizeArray.indexOf(lhs.size) - sizeArray.indexOf(rhs.size);
                    }
                });
            }
        }
    }

    /**
     * Compares prices as floats but returns the winning SKU's original string. Sale prices "12.5",
     * "30", "8" give "30". Because it starts at "0", it returns "0" when no price is above zero.
     */
    private String getMaxPrice(ArrayList<SkuModel> skuModelArrayList) {
        String price = "0";
        for (int i = 0; i < skuModelArrayList.size(); i++) {
            SkuModel skuModel = skuModelArrayList.get(i);
            // 销售单取销售价，其余单据取成本价
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if (StringUtil.toFloat(price)<StringUtil.toFloat(skuModel.sale_price)){
                    price = skuModel.sale_price;
                }
            } else {
                if (StringUtil.toFloat(price)<StringUtil.toFloat(skuModel.cost_price)){
                    price = skuModel.cost_price;
                }
            }
        }

        return price;
    }

    /**
     * 添加已选中商品到购物车中
     */
    public void addSelectedGoodsToDataShoppingCart(ArrayList<ColorSkusModel> colorSkusModelArrayList) {
        ArrayList<ColorSkusModel> productShoppingArray = new ArrayList<>();
        // 遍历出被选中的商品
        for (ColorSkusModel colorSkusModel : colorSkusModelArrayList) {
            // Reset for every group, including groups that end up with nothing selected.
            colorSkusModel.color_checked_qty = 0;
            boolean isChecked = false;
            for (int j = 0; j < colorSkusModel.skus.size(); j++) {
                SkuCheckModel skusModel = colorSkusModel.skus.get(j);
                // Any non-zero quantity counts as selected: positive for sale, negative for
                // return.
                if (skusModel.checked_qty != 0 ) {
                    isChecked = true;
                    break;
                }
            }
            if (isChecked) {
                GoodsSkuType skuType = getGoodsSkuType(colorSkusModel);
                // A single-type group is added as it is, after tagging every SKU with that group's
                // bill type.
                if (skuType != GoodsSkuType.SALE_AND_RETURN) {
                    for (SkuCheckModel checkModel:colorSkusModel.skus){
                        checkModel.isSelected = false;
                        checkModel.billType = skuType == GoodsSkuType.ALL_SALE ? BillType.SALE : BillType.RETURN;
                    }
                    productShoppingArray.add(colorSkusModel);
                } else {
                    // A mixed group is cloned twice. For S=+2, M=-1 the sale copy keeps S=2 with
                    // M=0, and the return copy keeps S=0 with M=-1.
                    productShoppingArray.add(getFiliterColorSkusModel(colorSkusModel, BillType.SALE));
                    productShoppingArray.add(getFiliterColorSkusModel(colorSkusModel, BillType.RETURN));
                    // 处理销售和退货都在一个商品详情的场景
                    for (SkuCheckModel checkModel:colorSkusModel.skus){
                        checkModel.isSelected = false;
                        checkModel.checked_qty = 0;
                    }
                }
            }
        }

        // 把选中的数据放入全局商品列表中
        if (!productShoppingArray.isEmpty()) {
            // The JSON round trip gives the cart its own objects, so zeroing quantities below does
            // not change what was added.
            List<ColorSkusModel> array = JSON.parseArray(JSON.toJSONString(productShoppingArray), ColorSkusModel.class);
            BillingDataManager.getInstance().addGoods((ArrayList<ColorSkusModel>) array);
            // 统一做一次数量清空
            for (ColorSkusModel colorSkusModel : productShoppingArray) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    skusModel.checked_qty = 0;
                }
            }
        }
    }
    /**
     * 设置选中的仓库
     */
    public void setSelectWareHouseEntity(WareHouseEntity selectEntity){
        // Stored on the BillingDataManager singleton, so every screen that reads it sees this
        // choice.
        BillingDataManager.getInstance().setSelectWareHouse(selectEntity);
    }


    /**
     * 判断商品中选中的sku是全部销售、全部退货还是销售和退货都有
     * 销售商品的销售数量大于0，退货商品的销售数量小于0
     *
     * @param colorSkusModel 要判断的商品
     */
    private GoodsSkuType getGoodsSkuType(ColorSkusModel colorSkusModel) {
        boolean allSale = true;
        boolean allReturn = true;
        for (SkuCheckModel skusModel : colorSkusModel.skus) {
            if (skusModel.checked_qty > 0) {
                allReturn = false;
            }
            if (skusModel.checked_qty < 0) {
                allSale = false;
            }
        }
        // Zero quantities count for neither side, so S=+2, M=0 gives ALL_SALE. allSale is tested
        // first, so an all-zero group would also be ALL_SALE. Only the two single-type results set
        // billType on the group.
        if (allSale) {
            colorSkusModel.billType = BillType.SALE;
            return GoodsSkuType.ALL_SALE;
        } else if (allReturn) {
            colorSkusModel.billType = BillType.RETURN;
            return GoodsSkuType.ALL_RETURN;
        } else {
            return GoodsSkuType.SALE_AND_RETURN;
        }
    }

    /**
     * 过滤商品数量符合类型的商品
     */
    private ColorSkusModel getFiliterColorSkusModel(ColorSkusModel colorSkusModel, BillType type) {
        // Works on a deep JSON copy, so the group passed in keeps its quantities.
        ColorSkusModel model = JSON.parseObject(JSON.toJSONString(colorSkusModel), ColorSkusModel.class);
        model.billType = type;
        for (SkuCheckModel skuCheckModel : model.skus) {
            if (type == BillType.SALE) {
                skuCheckModel.billType = BillType.SALE;
                if (skuCheckModel.checked_qty < 0) {
                    skuCheckModel.checked_qty = 0;
                }
            } else if (type == BillType.RETURN) {
                skuCheckModel.billType = BillType.RETURN;
                // Return rows keep negative quantities; sale quantities become 0.
                if (skuCheckModel.checked_qty > 0) {
                    skuCheckModel.checked_qty = 0;
                }
            }
        }
        return model;
    }

    /**
     * 获取选中仓库
     */
    public WareHouseEntity getSeletWareHouse(WareHouseEntity entity, List<WareHouseEntity> data){

        // Matches by id with TextUtils.equals and returns the instance from data, not the
        // argument. It gives null when no id matches, and the first entry of data when no entity
        // is given.
        if(entity!=null){
          for(WareHouseEntity item:data){
              if(item!=null){
                  if(TextUtils.equals(entity.id, item.id)){
                      return item;
                  }
              }
          }
          return null;
        }else {
           return data.get(0);
        }
    }
}
