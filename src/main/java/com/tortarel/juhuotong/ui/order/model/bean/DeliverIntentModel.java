/*
 * Bundles a SKU model, a handling type and a warehouse into one Serializable object; both
 * constructors turn a null handling type into FAHUO and start isGongxiaoPlus at false, which
 * setGongxiaoPlus or direct assignment can change later.
 */
package com.tortarel.juhuotong.ui.order.model.bean;

import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.io.Serializable;

public class DeliverIntentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public DrpSkusModel drpSkusModel;
    public PeidanHandleTypeEnum handleTypeEnum;
    public WareHouseEntity wareHouseEntity;
    public boolean isGongxiaoPlus = false;

    public DeliverIntentModel(DrpSkusModel drpSkusModel, PeidanHandleTypeEnum handleTypeEnum, WareHouseEntity wareHouseEntity) {
        this.drpSkusModel = drpSkusModel;
        // The two-argument constructor passes null here, so handleTypeEnum is non-null after
        // either constructor runs.
        this.handleTypeEnum = handleTypeEnum == null ? PeidanHandleTypeEnum.FAHUO : handleTypeEnum;
        this.wareHouseEntity = wareHouseEntity;
        this.isGongxiaoPlus = false;
    }

    public DeliverIntentModel(DrpSkusModel drpSkusModel, WareHouseEntity wareHouseEntity) {
        this(drpSkusModel, null, wareHouseEntity);
    }

    public void setGongxiaoPlus(boolean gongxiaoPlus) {
        isGongxiaoPlus = gongxiaoPlus;
    }
}
