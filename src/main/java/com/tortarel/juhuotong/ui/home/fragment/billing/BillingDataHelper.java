/*
 * Rebuilds and converts the billing screen's shared state, held in the BillingDataManager
 * singleton, for several flows: serialising a suspended order, applying fresh prices for the
 * chosen distributor, rebuilding goods from a per-style query result, and building the order
 * submitted for payment. The methods read and write the same manager lists (allSkuArray,
 * goodsArray, the selected SKUs), so they change shared data in place. Each method returns a
 * prompt string, a model, or null rather than showing errors itself; only getPayRequestModel shows
 * toasts.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.OrderModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 开单数据处理辅助类
 */
public class BillingDataHelper {
    public BillingDataHelper() {
    }

    /**
     * Builds the suspended-order JSON. It starts from the loaded order detail, or from an empty
     * one carrying the manager's order_id and hangKey, then stamps on the distributor, remark,
     * hang type and the selected SKUs. Each selected SKU gets price set to sale_price and qty set
     * to checked_qty as a string. The items are then re-parsed into OrderSkuItem objects through a
     * JSON round trip.
     */
    public String getHangStr() {
        OrderDetailModel model = BillingDataManager.getInstance().getOrderDetailModel();
        if (model == null) {
            //原单信息不存在时为其赋值默认值
            model = new OrderDetailModel();
            model.o_id = BillingDataManager.getInstance().order_id;
            model.hang_id = BillingDataManager.getInstance().hangKey;
        }
        model.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
        model.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;

        // These are the manager's own SKU objects, so setting price and qty here also changes them
        // for any later reader.
        ArrayList<SkuCheckModel> items = BillingDataManager.getInstance().getSelectedSkus();
        for (SkuCheckModel skuCheckModel : items) {
            skuCheckModel.price = skuCheckModel.sale_price;
            skuCheckModel.qty = skuCheckModel.checked_qty + "";
        }
        model.remark = BillingDataManager.getInstance().remark;
        model.hang_type = "SupplierOrder";
        model.items = (ArrayList) JSON.parseArray(JSON.toJSONString(items), OrderDetailModel.OrderSkuItem.class);
        WareHouseEntity entity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        // The warehouse is written only when the switch is on and a warehouse is chosen; otherwise
        // the fields keep whatever the loaded order had.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && entity != null) {//根据开关判断是否存储选择的仓库
            model.wms_co_id = entity.id;
            model.wms_co_name = entity.name;
        }
        return JSON.toJSONString(model);
    }

    /**
     * 更新分销价信息
     *
     * @param result
     */
    public String updateDrpPrice(final ArrayList<SkuModel> result, boolean isChangeDrpPrice) {
        // Stays empty, and the return value is "", unless a distributor switch leaves some SKUs
        // unmatched.
        String errorStr = "";
        if (isChangeDrpPrice) {
            System.out.println("===================================切换分销价格====================================");
        } else {
            System.out.println("===================================只刷新成本价、库存、基本售价====================================");
        }
        ArrayList<SkuModel> invaildSkus = new ArrayList<>();
        // Each SKU in allSkuArray is matched by exact sku_id against the query result, and its
        // price, stock and bin fields are updated in place. SKUs with no match and a non-empty
        // sku_id are collected for the banned-item step below.
        for (SkuCheckModel item : BillingDataManager.getInstance().allSkuArray) {
            boolean isFind = false;

            for (final SkuModel skuModel : result) {
                if (item.sku_id.equals(skuModel.sku_id)) {
                    isFind = true;
                    //分销价
                    item.drp_price = skuModel.drp_price;
                    //已选分销商但该款分销价为空时，打点日志，便于排查
                    if (BillingDataManager.getInstance().getDrpModel() != null
                            && StringUtil.isEmpty(skuModel.drp_price)) {
                        addErrorDrpPriceEvent(skuModel.i_id, skuModel.properties_value, isChangeDrpPrice);
                    }
                    //切换分销或售价为空时，售价取分销价，无分销价时取售价
                    if (isChangeDrpPrice || StringUtil.isEmpty(item.sale_price)) {
                        // Example: with isChangeDrpPrice true, a drp_price of "10" and a result
                        // sale_price of "12", the sale price becomes "10". If drp_price is empty,
                        // it becomes "12".
                        if (!StringUtil.isEmpty(skuModel.drp_price)) {
                            item.sale_price = skuModel.drp_price;
                        } else {
                            item.sale_price = skuModel.sale_price;
                        }
                    }
                    //成本价，后台可能返回空时，不能用空的把原有的值替换掉
                    if (!StringUtil.isEmpty(skuModel.cost_price)) {
                        item.cost_price = skuModel.cost_price;
                    }
                    //库存
                    item.stock_qty = skuModel.stock_qty;
                    //基本售价
                    item.base_price = skuModel.base_price;
                    //货位
                    if (!StringUtil.isEmpty(skuModel.bin)) {
                        item.bin = skuModel.bin;
                    }
                    if (isChangeDrpPrice) {
                        //切换分销的情况下，清空可退数
                        item.can_return_qty = "";
                    }
                }
            }
            //未找到,加入移除队列,不能在foreach中直接删除
            if (!isFind && !StringUtil.isEmpty(item.sku_id)) {
                invaildSkus.add(item);
            }
        }
        if (invaildSkus.size() > 0) {
            if (isChangeDrpPrice) {
                //未找到的商品，提示用户无法销售
                for (SkuModel skuCheckModel : invaildSkus) {
                    // Example: SKUs A/red and B/blue build "A:red 、B:blue 、". The substring below
                    // cuts only the final "、", giving "A:red 、B:blue 对该分销商禁售，已剔除".
                    errorStr += skuCheckModel.i_id + ":" + skuCheckModel.properties_value + " 、";
                }
                errorStr = errorStr.substring(0, errorStr.length() - 1) + "对该分销商禁售，已剔除";

                //未找到的商品数量置0
                while (invaildSkus.size() > 0) {
                    SkuModel m = invaildSkus.get(0);
                    for (SkuCheckModel res : BillingDataManager.getInstance().allSkuArray) {
                        if (res.sku_id.equalsIgnoreCase(m.sku_id)) {
                            res.checked_qty = 0;
                            invaildSkus.remove(m);
                        }
                    }
                }
            }
        }
        return errorStr;
    }

    /**
     * 分销价为空时上报统计事件
     */
    private void addErrorDrpPriceEvent(String iid, String size, boolean isChangeDrpPrice) {
        try {
            // The record reads "distributor*订单号:orderId*styleId*spec*flag  time"; the order part
            // appears only when an order with detail is loaded.
            String statisticStr = "";

            statisticStr = BillingDataManager.getInstance().getDrpModel().text + "*";//分销商名称
            if (BillingDataManager.getInstance().hasOrder() && BillingDataManager.getInstance().getOrderDetailModel() != null) {
                statisticStr += "订单号:" + BillingDataManager.getInstance().getOrderDetailModel().o_id;
            }
            statisticStr += "*" + iid + "*" + size + "*" + isChangeDrpPrice + "  " + DateUtil.getNowTimeStr();
            UMengEvent.addDrpPriceErrorEvent(SmallApp.getAppContext(), statisticStr);
        } catch (Exception e) {
        }
    }

    /**
     * 根据查询结果重建商品数据，按sizeList排序，返回未匹配商品的提示
     */
    public String formGoods(String jsonstr) {
        // This is the manager's own map, so the removals further down change it in place.
        HashMap skuMsgMap = BillingDataManager.getInstance().getSkuMsgMap();
        JSONObject skuObj = JSON.parseObject(jsonstr);
        ArrayList<GoodsModel> copyGoods = new ArrayList<>();
        // The loop works on a copy taken before clearSkus, so the previous goods can still be
        // walked while the manager's lists are rebuilt. Goods whose i_id is missing from the query
        // result are not added back.
        copyGoods.addAll(BillingDataManager.getInstance().goodsArray);
        BillingDataManager.getInstance().clearSkus();
        for (final GoodsModel item : copyGoods) {

            //判断item.i_id 是否查询回来了
            if (!skuObj.containsKey(item.i_id)) {
                continue;
            }
            JSONObject goods = skuObj.getJSONObject(item.i_id);

            //是否有返回尺码
            final JSONArray list = goods.getJSONArray("sizeList");

            //没有尺码，不够规范
            if (list != null && list.size() == 1 && StringUtil.isEmpty(list.getString(0))) {
                //处理款号模式无尺码数组时给定[""]
                list.clear();
            }

            ArrayList<ColorSkusModel> newColorSkus = new ArrayList<>();

            List<SkuCheckModel> skuArray = JSONObject.parseArray(goods.getString("skus"), SkuCheckModel.class);
            // Groups the queried SKUs by color. Only colors the old goods already had are kept,
            // and each keeps the old billType.
            HashMap<String, ColorSkusModel> saleItems = BillingDataManager.getInstance().getColorSkusModelsMap(list, (ArrayList<SkuCheckModel>) skuArray);

            for (ColorSkusModel color : item.color_skus) {
                if (saleItems.containsKey(color.color)) {
                    // Copied through JSON so that edits to colorSkusCopy never reach the model held
                    // in saleItems.
                    ColorSkusModel colorSkusCopy = JSONObject.parseObject(JSON.toJSONString(saleItems.get(color.color)), ColorSkusModel.class);
                    colorSkusCopy.billType = color.billType;
                    for (SkuCheckModel size : colorSkusCopy.skus) {

                        size.billType = color.billType;
                        //1. 针对从后台查询回来的同一个款色码合并同类项并设置默认值
                        int qty = 0;
                        // Matching old entries are merged by case-insensitive sku_id, and the
                        // running total is written back onto each one. For old quantities 2 and 3,
                        // the entries become 2 and 5, and colorSkusCopy ends up holding a copy with
                        // 5.
                        for (SkuCheckModel m : color.skus) {
                            if (!m.sku_id.equalsIgnoreCase(size.sku_id) || StringUtil.isEmpty(size.sku_id)) {
                                continue;
                            }
                            qty += m.checked_qty;
                            m.checked_qty = qty;
                            SkuCheckModel skuCopy = JSON.parseObject(JSON.toJSONString(m), SkuCheckModel.class);
                            // replaceAll matches by equals. Reassigning size afterwards lets the
                            // next matching old entry replace the copy just inserted.
                            Collections.replaceAll(colorSkusCopy.skus, size, skuCopy);
                            //重定向当前值
                            size = skuCopy;
                        }
                    }
                    //sort skus
                    Collections.sort(colorSkusCopy.skus, new Comparator<SkuCheckModel>() {
                        @Override
                        public int compare(SkuCheckModel l, SkuCheckModel r) {
                            // Orders by position in sizeList. Example: with sizeList
                            // ["S","M","L"], the order L,S becomes S,L because of indices 2 and 0.
                            // Sizes not in the list get -1 and sort first, and an emptied list
                            // leaves the order unchanged.
                            return list.indexOf(l.size) - list.indexOf(r.size);
                        }
                    });
                    newColorSkus.add(colorSkusCopy);
                }
            }
            BillingDataManager.getInstance().addGoods(newColorSkus);
        }
        //处理hashmap中不合法的item
        for (SkuCheckModel skuChecked : BillingDataManager.getInstance().allSkuArray) {
            if (skuMsgMap.containsKey(skuChecked.sku_id)) {
                skuMsgMap.remove(skuChecked.sku_id);
            }
        }
        String msg = "";
        if (!skuMsgMap.isEmpty()) {
            for (Object k : skuMsgMap.keySet()) {//拼接剩余未匹配的提示信息
                msg += (String) skuMsgMap.get((String) k);
            }
        }
        return msg;
    }

    /**
     * Takes the warehouse from the sales order detail or from the inbound order detail, depending
     * on orderType. It applies it only when the warehouse switch is on and an id is present. An id
     * of "0" falls back to the first warehouse of the user's company, and nothing happens if that
     * list is empty.
     */
    private void setWarehouseFromOrderDetail() {
        String warehouseName, warehouseId;
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            OrderDetailModel model = BillingDataManager.getInstance().getOrderDetailModel();
            warehouseName = model.wms_co_name;
            warehouseId = model.wms_co_id;
        } else {
            RukuOrderDetailModel model = BillingDataManager.getInstance().getRukuOrderDetailModel();
            warehouseName = model.wms_co_name;
            warehouseId = model.wms_co_id;
        }
        Log.d("billfragment", "-----正在修改订单1111111");
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && !StringUtil.isEmpty(warehouseId)) {
            if (!TextUtils.equals(warehouseId, "0")) {
                setWarehouseEntity(warehouseId, warehouseName);
            } else {
                //仓库id为0时，默认取当前公司仓库列表的第一个
                String coids = JustSP.getInstance().getUserCoID();
                ArrayList<WareHouseEntity> datas = BillingDataManager.getInstance().getWareHouseEntityByCoid(coids);
                if (Lists.notEmpty(datas)) {
                    WareHouseEntity entity = datas.get(0);
                    if (entity != null) {
                        setWarehouseEntity(entity.id, entity.name);
                    }
                }
            }
        }
    }

    private void setWarehouseEntity(String warehouseId, String warehouseName) {
        // When only the id is known, the name comes from the first entity returned by
        // getWareHouseEntityByCoid for that id. The name stays empty if nothing is found.
        if (!StringUtil.isEmpty(warehouseId) && StringUtil.isEmpty(warehouseName)) {//当仓库名称为空的时候，使用仓库id去比对显示仓库名称
            ArrayList<WareHouseEntity> datas = BillingDataManager.getInstance().getWareHouseEntityByCoid(warehouseId);
            if (datas != null && datas.size() > 0) {
                warehouseName = datas.get(0).name;
            }
        }
        WareHouseEntity entity = new WareHouseEntity();
        entity.id = warehouseId;
        entity.name = warehouseName;
    }

    /**
     * Returns null and shows a toast when no SKU is selected or no distributor is chosen. For
     * supplier-type sales orders, every selected SKU also gets its price fields and qty rewritten
     * here.
     */
    public OrderModel getPayRequestModel(OnCommitListener onCommitListener) {
        ArrayList<SkuCheckModel> totalSales = BillingDataManager.getInstance().getSelectedSkus();
        if (totalSales == null || totalSales.isEmpty()) {
            ToastUtil.getInstance().showToast("请选择商品");
            return null;
        }

        //分销商参数信息
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            ToastUtil.getInstance().showToast("请选择采购商");
            return null;
        }
        final OrderModel dto = new OrderModel();
        dto.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
        dto.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
        dto.purchaseids = BillingDataManager.getInstance().purchaseids;
        dto.ioid = BillingDataManager.getInstance().ioid;
        dto.order_id = BillingDataManager.getInstance().order_id;//原单信息订单号(换货/退货)
        dto.as_id = BillingDataManager.getInstance().as_id; //记录售后单
        dto.remark = BillingDataManager.getInstance().remark;

        //商品参数信息
        String sameItemIDs = "";
        if (BillingDataManager.getInstance().type == Type.SUPPLIER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            //供应商形态单据需处理
            for (SkuCheckModel item : totalSales) {
                // A SKU is flagged when it has a non-zero cost above its sale price. Example: cost
                // "15" and sale "12" add "A(red)、", and the trailing "、" is stripped afterwards.
                if (!StringUtil.isEmpty(item.cost_price) && StringUtil.toFloat(item.cost_price) != 0) {
                    if (StringUtil.toFloat(item.cost_price) > StringUtil.toFloat(item.sale_price)) {
                        sameItemIDs += item.i_id + "(" + item.properties_value + ")" + "、";
                    }
                }
                // Example: sale "12" and drp "10" submit checked_price "12" with an empty price.
                // When the two are equal, price carries the value and checked_price is cleared.
                if (StringUtil.toFloat(item.sale_price) != StringUtil.toFloat(item.drp_price)) {
                    //售价与分销价不同时以checked_price提交
                    item.checked_price = item.sale_price;
                    item.price = "";
                } else {
                    item.price = item.sale_price;
                    item.checked_price = "";
                }
                item.qty = item.checked_qty + "";
            }
            if (sameItemIDs.endsWith("、")) {
                sameItemIDs = sameItemIDs.substring(0, sameItemIDs.length() - 1);
            }
        }
        // The list itself is assigned, so the SKU objects changed above are the ones submitted.
        dto.iteminfo = totalSales;

        dto.payinfo = new OrderModel.PayInfo();
        dto.payinfo.amount = BillingDataManager.getInstance().totalAmount;
        dto.payinfo.pay_amount = BillingDataManager.getInstance().totalAmount;

        dto.payinfo.payment = "现金支付";
        dto.totalQty = BillingDataManager.getInstance().getTotalQty() + "";

        // When any SKU sells below cost, the finished dto goes only to the listener along with a
        // confirmation question, and the caller gets null. Without a listener, the dto is lost.
        if (!StringUtil.isEmpty(sameItemIDs)) {
            if (onCommitListener != null) {
                onCommitListener.onCommit(dto, sameItemIDs + "销售价低于成本价，确认继续操作？");
            }
            return null;
        }
        return dto;
    }

    public JSONArray getCurDrpHangDatas(String drpCoID) {
        // The "hangData" setting is a JSON object keyed by distributor company id. Returns that
        // id's array, or null when the setting is empty or the key is missing. The cast relies on
        // fastjson returning nested arrays as JSONArray.
        String hangDataStr = JustSP.getInstance().getJustSetting("hangData");
        if (!StringUtil.isEmpty(hangDataStr)) {
            HashMap hangData = JSONObject.parseObject(hangDataStr, HashMap.class);
            if (hangData != null && hangData.containsKey(drpCoID)) {
                return (JSONArray) hangData.get(drpCoID);
            }
        }

        return null;
    }
}
