/*
 * Turns the shared BillingDataManager state into list rows and order payloads for the billing
 * screen, and sends network requests through BillingModel to the bound view. Goods read from the
 * manager are padded so every color of a goods item carries the same sizes, then flattened into a
 * header row followed by one row per color. Order building reads the selected SKUs, checks prices
 * for supplier sale orders, and either returns the order or hands it to a confirmation dialog on
 * the view. Success callbacks reach the view only while it is still alive, and the model field is
 * cleared on detach, so request methods belong between attach and detach.
 */
package com.tortarel.juhuotong.ui.home.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.SaleOrderType;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.contract.BillingContract;
import com.tortarel.juhuotong.ui.home.model.BillingModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateModel;
import com.tortarel.juhuotong.ui.home.model.bean.CreateAllocateResponse;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BillingPresenter extends BasePresenter<BillingContract.IBillingBaseView> implements BillingContract.IBillingPresenter {

    /**
     * Set to null in detachView, so every request method below must run only while the view is
     * attached.
     */
    BillingModel mBillingModel = new BillingModel();

    @Override
    public void detachView() {
        super.detachView();
        if (null != mBillingModel) mBillingModel = null;
    }




    public void refreshSkusMsg(String drpCoId, String wmsCoId) {

        // Asks for SKU data for the given drp company and warehouse ids; the list reaches the view
        // only if it is still alive.
        mBillingModel.refreshSkusMsg(drpCoId, wmsCoId, new RequestCallBack<ArrayList<SkuModel>>() {

            @Override
            public void onSuccess(ArrayList<SkuModel> list, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().onRefreSkusMsgSuccess(list);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                getView().onLoadFail(msg);
            }
        });
    }

    /**
     * 收集商品所有颜色下的尺码
     */
    private ArrayList<String> getGoodsSizeArray(GoodsModel goodsModel) {
        // Sizes are kept in first-seen order across all colors, e.g. colors holding [S,M] and
        // [M,L] give [S,M,L]; filterSkus uses this order for sorting.
        ArrayList<String> goodsSizes = new ArrayList<>();
        for (ColorSkusModel color_sku : goodsModel.color_skus) {
            for (SkuCheckModel skuModel : color_sku.skus) {
                if (!goodsSizes.contains(skuModel.size)) {
                    goodsSizes.add(skuModel.size);
                }
            }
        }
        return goodsSizes;
    }

    /**
     * 收集单个颜色下的尺码
     */
    private ArrayList<String> getColorSizeArray(ColorSkusModel colorSkusModel) {
        ArrayList<String> colorSizes = new ArrayList<>();
        for (SkuCheckModel skuModel : colorSkusModel.skus) {
            if (!colorSizes.contains(skuModel.size)) {
                colorSizes.add(skuModel.size);
            }
        }
        return colorSizes;
    }

    /**
     * 为每个颜色补齐缺少的尺码，并按商品尺码顺序排序
     */
    private void filterSkus(ArrayList<GoodsModel> goodsArray) {
        // Mutates the goods in place; a second call adds nothing, because once a color holds every
        // size the difference list is empty.
        for (GoodsModel goodsModel : goodsArray) {
            final ArrayList<String> goodsSizes = getGoodsSizeArray(goodsModel);
            for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                ArrayList<String> differentSku = new ArrayList<>();
                differentSku.addAll(goodsSizes);
                // What remains are the sizes this color lacks, e.g. goods sizes [S,M,L] minus
                // color sizes [M] gives [S,L].
                differentSku.removeAll(getColorSizeArray(colorSkusModel));
                if (differentSku.size() > 0) {
                    for (String differentSize : differentSku) {
                        SkuCheckModel skuCheckModel = new SkuCheckModel();
                        // A padding SKU has an empty sku_id, which updateDrpPrice uses to leave it
                        // out of the forbidden list.
                        skuCheckModel.sku_id = "";
                        skuCheckModel.color = colorSkusModel.color;
                        skuCheckModel.i_id = colorSkusModel.i_id;
                        skuCheckModel.size = differentSize;
                        // Same color;size form as the other SKUs, so padded rows display and
                        // serialize like real ones.
                        skuCheckModel.properties_value = skuCheckModel.color + ";" + skuCheckModel.size;
                        colorSkusModel.skus.add(skuCheckModel);
                    }
                    // Sorting happens only for padded colors: by index in the goods-wide size
                    // order, so [M,S,L] becomes [S,M,L]. Every size comes from goodsSizes, so
                    // indexOf never returns -1 here.
                    Collections.sort(colorSkusModel.skus, new Comparator<SkuCheckModel>() {
                        @Override
                        public int compare(SkuCheckModel skuCheckModel, SkuCheckModel t1) {
                            return goodsSizes.indexOf(skuCheckModel.size) - goodsSizes.indexOf(t1.size);
                        }
                    });
                }

            }
        }
    }


    public List<GroupItem> getBillingDataList(boolean isReversed) {
        // This is the manager's own list, so the padding done by filterSkus stays on the shared
        // data.
        ArrayList<GoodsModel> goodsArray = BillingDataManager.getInstance().goodsArray;
        filterSkus(goodsArray);
        List<GroupItem> dataList = new ArrayList<>();


        // isReversed changes only the order of goods; colors inside each goods keep their order.
        if (!isReversed) {
            for (int index = 0; index < goodsArray.size(); index++) {
                addModelToList(goodsArray.get(index), dataList);
            }
        } else {
            for (int index = goodsArray.size() - 1; index >= 0; index--) {
                addModelToList(goodsArray.get(index), dataList);
            }
        }

        return dataList;
    }

    private void addModelToList(GoodsModel childModel, List<GroupItem> dataList) {
        // Type 0 marks a goods header holding a GoodsModel; type 1 marks a color row holding a
        // ColorSkusModel, which notifyQtyChange relies on when it casts the data.
        GroupItem item = new GroupItem();
        item.setType(0);
        item.setData(childModel);
        dataList.add(item);
        int position = 0;
        for (ColorSkusModel children : childModel.color_skus) {
            GroupItem itemChlid = new GroupItem();
            // position is the color's index within its own goods, not within the flat list. setExtraData
            // links the row back to its header.
            itemChlid.position = position;
            position++;
            itemChlid.setExtraData(item);
            itemChlid.setType(1);
            itemChlid.setData(children);
            dataList.add(itemChlid);
        }
    }


    /**
     * 组合下单的数据
     */
    public OrderModel getPayRequestModel(SaleOrderType wxOrderType) {
        // Returns null in four cases: nothing selected or no drp model (both after a toast), or
        // when one of the two view dialogs takes over confirmation; callers should go on only with
        // a non-null result.
        ArrayList<SkuCheckModel> array = BillingDataManager.getInstance().getSelectedSkus();
        if (array == null || array.isEmpty()) {
            ToastUtil.getInstance().showToast("请选择商品");
            return null;
        }

        if (BillingDataManager.getInstance().getDrpModel() == null) {
            ToastUtil.getInstance().showToast("请选择采购商");
            return null;
        }

        OrderModel orderModel = new OrderModel();
        orderModel.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
        orderModel.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
        orderModel.purchaseids = BillingDataManager.getInstance().purchaseids;
        orderModel.ioid = BillingDataManager.getInstance().ioid;
        orderModel.order_id = BillingDataManager.getInstance().order_id;
        orderModel.as_id = BillingDataManager.getInstance().as_id;
        orderModel.remark = BillingDataManager.getInstance().remark;

        boolean hasSwitchDrp = false;
        String errorSkuData = "";
        // Price checks and price/qty rewriting run only when a SUPPLIER bills a SALE_ORDER; in
        // every other case the selected SKUs go into the order as they are.
        if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            for (SkuCheckModel sku : array) {
                // Flags SKUs whose non-empty, nonzero cost exceeds the sale price, e.g. cost 50
                // with sale 40; an empty or zero cost is never flagged.
                if (!StringUtil.isEmpty(sku.cost_price) && StringUtil.toFloat(sku.cost_price) != 0 && StringUtil.toFloat(sku.cost_price) > StringUtil.toFloat(sku.sale_price)) {
                    errorSkuData += sku.i_id + "(" + sku.properties_value + ")、";
                }

                // Marks the order for the drp-price dialog when a checked SKU's sale price differs
                // from its drp_price, the order type is YUPEIHUO and the selected drp model's
                // value differs from getSankeModel's value.
                if (StringUtil.toFloat(sku.sale_price) != StringUtil.toFloat(sku.drp_price) && wxOrderType == SaleOrderType.YUPEIHUO && !BillingDataManager.getInstance().getDrpModel().value.equals(BillingDataManager.getInstance().getSankeModel().value) && sku.checked_qty > 0) {
                    hasSwitchDrp = true;
                }

                // An edited price, one that differs from drp_price, goes to checked_price;
                // otherwise the sale price is written to price.
                if (StringUtil.toFloat(sku.sale_price) != StringUtil.toFloat(sku.drp_price)) {
                    sku.checked_price = sku.sale_price;
                } else {
                    sku.price = sku.sale_price;
                }
                sku.qty = sku.checked_qty + "";
            }

            // Drops the trailing separator, so "A(red;S)、B(blue;M)、" becomes "A(red;S)、B(blue;M)".
            if (errorSkuData.endsWith("、")) {
                errorSkuData = errorSkuData.substring(0, errorSkuData.length() - 1);
            }
        }
        orderModel.iteminfo = array;
        orderModel.payinfo = new OrderModel.PayInfo();
        // Amount and paid amount are both the manager's total, and the payment label is fixed.
        orderModel.payinfo.amount = BillingDataManager.getInstance().totalAmount;
        orderModel.payinfo.pay_amount = BillingDataManager.getInstance().totalAmount;
        orderModel.payinfo.payment = "现金支付";
        orderModel.totalQty = BillingDataManager.getInstance().getTotalQty() + "";
        // The cost-price dialog takes precedence over the drp-price dialog and is given the built
        // order, the order type and hasSwitchDrp.
        if (!StringUtil.isEmpty(errorSkuData)) {
            getView().showLessPriceDialog(orderModel, errorSkuData + "销售价低于成本价，确认继续操作？", wxOrderType, hasSwitchDrp);
            return null;
        }
        if (hasSwitchDrp && wxOrderType == SaleOrderType.YUPEIHUO) {
            getView().showUpdateDrpPriceDialog(orderModel);
            return null;
        }
        return orderModel;
    }

    /**
     * 是否切换分销商类型，如果没有改变不需要修改价格
     *
     */

    public void updateDrpPrice(ArrayList<SkuModel> skuArray, boolean isDrpPriceType) {
        // Merges freshly fetched SKU data into each SKU of allSkuArray by sku_id. When
        // isDrpPriceType is true, the drp price overrides the sale price, can_return_qty is
        // cleared, and SKUs missing from the response are zeroed and reported.
        if (isDrpPriceType) {
            System.out.println("===================================切换分销价格====================================");
        } else {
            System.out.println("===================================只刷新成本价、库存、基本售价====================================");
        }
        String forbidSkus = "";//禁售商品
        ArrayList<SkuModel> forbidSkuArr = new ArrayList<>();//禁售商品
        //修改分销商品的分销价格
        for (SkuCheckModel sku : BillingDataManager.getInstance().allSkuArray) {
            // exist records whether the response still has this sku_id; a SKU absent from it with
            // a non-empty id counts as forbidden.
            boolean exist = false;
            for (SkuModel skuModel : skuArray) {
                // The inner loop does not stop at a match, so if skuArray holds duplicate sku_ids,
                // the values of the last one win.
                if (sku.sku_id.equals(skuModel.sku_id)) {
                    exist = true;
                    sku.drp_price = skuModel.drp_price;
                    // Logged only when a drp model is selected, since the event text starts with
                    // its name.
                    if (BillingDataManager.getInstance().getDrpModel() != null && StringUtil.isEmpty(skuModel.drp_price)) {
                        //加默认价监控
                        addErrorDrpPriceEvent(skuModel.i_id, skuModel.properties_value, isDrpPriceType);
                    }
                    // The sale price is replaced on a drp switch, or when it is still empty;
                    // otherwise the current one is kept. Example: drp_price "80" with sale_price
                    // "90" gives 80 on a switch and keeps 90 on a plain refresh.
                    if (isDrpPriceType || StringUtil.isEmpty(sku.sale_price)) {
                        if (!StringUtil.isEmpty(skuModel.drp_price)) {
                            //设置为需要切换为分销价时，分销价优先级大于基本售价
                            sku.sale_price = skuModel.drp_price;
                        } else {
                            sku.sale_price = skuModel.sale_price;
                        }
                    }
                    // Cost and bin are replaced only when the response has a value, while stock
                    // and base price are always copied.
                    if (!StringUtil.isEmpty(skuModel.cost_price)) {
                        sku.cost_price = skuModel.cost_price;
                    }
                    sku.stock_qty = skuModel.stock_qty;

                    sku.base_price = skuModel.base_price;
                    if (!StringUtil.isEmpty(skuModel.bin)) {
                        sku.bin = skuModel.bin;
                    }

                    if (isDrpPriceType) {
                        //切换分销价格，清除可退量
                        sku.can_return_qty = "";
                    }
                }
            }
            if (!exist && !StringUtil.isEmpty(sku.sku_id)) {
                forbidSkuArr.add(sku);
            }

        }

        // Forbidden SKUs are zeroed and reported only on a drp switch; a plain refresh leaves
        // their quantities alone.
        if (forbidSkuArr.size() > 0 && isDrpPriceType) {
            for (SkuModel skuModel : forbidSkuArr) {
                forbidSkus += skuModel.i_id + ":" + skuModel.properties_value + " 、";
            }
            // Each entry ends with " 、", so dropping the last character removes the final
            // separator and leaves a space before the notice text.
            forbidSkus = forbidSkus.substring(0, forbidSkus.length() - 1) + "对该分销商禁售，已剔除";
            // Runs until every forbidden entry has been matched. Each entry came from allSkuArray,
            // so it matches at least itself and the list shrinks each pass; every SKU whose id
            // equals it, ignoring case, is set to zero.
            for (; forbidSkuArr.size() > 0; ) {
                SkuModel forbidSkuModel = forbidSkuArr.get(0);
                for (SkuCheckModel sku : BillingDataManager.getInstance().allSkuArray) {
                    if (sku.sku_id.equalsIgnoreCase(forbidSkuModel.sku_id)) {
                        sku.checked_qty = 0;
                        forbidSkuArr.remove(forbidSkuModel);
                    }
                }
            }
            getView().showForbidSkusDialog(forbidSkus);
        }

        // The page is refreshed in both modes, after any zeroing.
        getView().notifyPage();

    }

    private void addErrorDrpPriceEvent(String iid, String properties, boolean isDrpPriceType) {
        try {
            // Builds a "*"-separated record: drp name, order id (only when an order with details
            // is loaded), item id, properties, the switch flag, then the current time. Any
            // exception is swallowed, so this logging never interrupts the price merge.
            String inOrderData = BillingDataManager.getInstance().getDrpModel().text + "*" + ((BillingDataManager.getInstance().hasOrder()) && BillingDataManager.getInstance().getOrderDetailModel() != null ? "订单号:" + BillingDataManager.getInstance().getOrderDetailModel().o_id : "") + "*" + iid + "*" + properties + "*" + isDrpPriceType + "  " + DateUtil.getNowTimeStr();
            UMengEvent.addDrpPriceErrorEvent(SmallApp.getAppContext(), inOrderData);
        } catch (Exception ex) {

        }
    }


    public void handleQty(ColorSkusModel model, int delta) {
        // Adds delta to checked_qty of every size of the color, padding SKUs included; a negative
        // delta lowers them, and no lower bound is applied here.
        ArrayList<SkuCheckModel> skus = model.skus;
        for (int position = 0; position < skus.size(); position++) {
            model.skus.get(position).checked_qty += delta;
        }
    }

    public boolean notifyQtyChange(List<GroupItem> billingDataList) {
        //判断颜色是否为空
        boolean isNotice = false;
        for (GroupItem item : billingDataList) {

            if (item.getItemType() == 1) {

                ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();

                boolean hasQty = false;
                // hasQty turns true if any size has a nonzero checked_qty.
                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                    if (skuCheckModel.checked_qty == 0) continue;
                    hasQty = true;
                }

                if (!hasQty) {

                    // Needs at least one SKU in the color to read its i_id. Returns true if any
                    // removal succeeded, so the caller knows to rebuild; the passed list itself is
                    // not changed here.
                    if (BillingDataManager.getInstance().removeColorSku(colorSkusModel.skus.get(0).i_id, colorSkusModel.color)) {
                        isNotice = true;
                    }
                }

            }
        }

        return isNotice;
    }


    @Override
    public void createAllocateOut(CreateAllocateModel allocateModel) {
        // A null model sends nothing; otherwise the model goes out as one JSON string in a
        // one-element list.
        if (allocateModel != null) {
            List<String> list = new ArrayList<>();
            list.add(com.alibaba.fastjson.JSON.toJSONString(allocateModel));

            mBillingModel.createAllocateOut(list, new JHTAPICallback<CreateAllocateResponse>() {

                @Override
                public void onFailed(int errorCode, String msg) {
                    getView().onLoadFail(msg);
                }

                @Override
                public void onSuccess(CreateAllocateResponse response, String text) {
                    // response.success picks between the success callback and stockFailedUI, which
                    // receives the whole response.
                    if (isViewLifeRecycleAlive() && response != null) {
                        if (response.success) {
                            getView().createAllocateOutSuccess();
                        } else {
                            getView().stockFailedUI(response);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void hangCheckOut() {
        List<String> list = new ArrayList<>();
        // The whole current billing state travels as the single JSON string built by getHangStr.
        list.add(getHangStr());
        mBillingModel.hangCheckOut(list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().hangCheckOutSuccess();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                getView().onLoadFail(msg);
            }
        });

    }

    @Override
    public void doPurchaseIn(ArrayList<SkuCheckModel> array) {}

    @Override
    public void doPurchaseOut(ArrayList<SkuCheckModel> array) {}

    @Override
    public void getHandList() {
        mBillingModel.getHanglList(new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if(isViewLifeRecycleAlive()){
                    // The result is read as an Integer hang count; failures are ignored.
                    getView().notifyHangCount((Integer) result);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {}
        });
    }

    private String getHangStr() {
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();

        // A loaded order detail is reused, so its other fields carry over; otherwise a new one
        // gets only order_id and hangKey.
        if (orderDetailModel == null) {
            orderDetailModel = new OrderDetailModel();
            orderDetailModel.o_id = BillingDataManager.getInstance().order_id;
            orderDetailModel.hang_id = BillingDataManager.getInstance().hangKey;
        }
        // Needs a selected drp model.
        orderDetailModel.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
        orderDetailModel.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
        ArrayList<SkuCheckModel> resultArray = BillingDataManager.getInstance().getSelectedSkus();

        // Price and qty are written onto the selected SKUs before serializing, so they become part
        // of the item JSON.
        for (SkuCheckModel skuCheckModel : resultArray) {
            skuCheckModel.price = skuCheckModel.sale_price;
            skuCheckModel.qty = "" + skuCheckModel.checked_qty;
        }

        orderDetailModel.remark = BillingDataManager.getInstance().remark;
        orderDetailModel.hang_type = "SupplierOrder";
        // Round-trips through JSON to turn SkuCheckModel objects into OrderSkuItem objects,
        // matching fields by name.
        orderDetailModel.items = (ArrayList<OrderDetailModel.OrderSkuItem>)
                com.alibaba.fastjson.JSON.parseArray
                        (com.alibaba.fastjson.JSON.toJSONString(resultArray), OrderDetailModel.OrderSkuItem.class);

        WareHouseEntity wareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        // Warehouse fields are set only when the warehouse switch is on and one is selected.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && wareHouseEntity != null) {
            orderDetailModel.wms_co_id = wareHouseEntity.id;
            orderDetailModel.wms_co_name = wareHouseEntity.name;

        }

        return com.alibaba.fastjson.JSON.toJSONString(orderDetailModel);
    }

    public WareHouseEntity getSeletWareHouse(WareHouseEntity
                                                     oldWareHouse, List<WareHouseEntity> wareHouseList) {
        // With a previous warehouse, returns the list entry with the same id (null entries
        // skipped), or null if none matches; without one it returns the first entry, so the list
        // must then be non-empty.
        if (oldWareHouse != null) {
            for (WareHouseEntity w : wareHouseList) {
                if (w == null) {
                    continue;
                }
                if (TextUtils.equals(oldWareHouse.id, w.id)) {
                    return w;
                }
            }
            return null;
        } else {
            // 选择列表中第一个仓库
            return wareHouseList.get(0);
        }
    }

}
