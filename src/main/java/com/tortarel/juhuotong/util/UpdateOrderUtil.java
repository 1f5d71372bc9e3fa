/*
 * Decides which warning, if any, applies when an order being edited may not have its item
 * quantities or warehouse split changed. All state comes from the BillingDataManager singleton. An
 * empty string means no restriction; otherwise one of two fixed messages is returned, and the
 * batch-shipment check wins over the fine-grained inventory check.
 */
package com.tortarel.juhuotong.util;

import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

public class UpdateOrderUtil {
    /**
     * 编辑，修改warn提示
     */
    public static String getUpdateOrderQtyTipString(){
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        if (orderDetailModel == null) {
            return "";
        }
          if (orderDetailModel.labels != null && orderDetailModel.labels.contains("分批发货") && orderDetailModel.labels_map.contains("已发货")) {
            return "商品已经出库，若需要修改商品数量或分仓请先作废出库单信息";
        }
        // The global pack flag is only a default: when a warehouse is selected, that warehouse's
        // own setting from WarehouseUtils replaces it.
        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
        WareHouseEntity selectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
        if(selectWareHouseEntity != null) {
            packActivated = WarehouseUtils.findWarehousePackActivated(selectWareHouseEntity.id,selectWareHouseEntity.name);
        }

        boolean isSentOrDeliver = false;
        if(orderDetailModel != null) {
            if (orderDetailModel.status.equalsIgnoreCase("sent") || orderDetailModel.status.equalsIgnoreCase("Delivering")) {
                isSentOrDeliver = true;
            }
        }
        // All four conditions must hold, e.g. an existing sale order with status "Delivering" in a
        // pack-activated warehouse; any other order type or status falls through to the empty
        // string.
        if (packActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && isSentOrDeliver) {
            return "开通精细化库存，修改订单时，不能修改订单商品数量或分仓";
        }

        return "";
    }
}
