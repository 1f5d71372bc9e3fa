/*
 * Requests a warehouse list through WareHouseModel, pushes a non-empty result to the warehouse
 * view and then announces the change with a local broadcast. An empty result goes to emptyData and
 * a failure to loadFail, each only while isViewLifeRecycleAlive() is true.
 */
package com.tortarel.juhuotong.warehouse.presenter;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.warehouse.contract.WareHouseContract;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.model.WareHouseModel;

import java.util.List;

public class WarehousePresenter extends BasePresenter<WareHouseContract.IWareHouseView> implements WareHouseContract.IWareHousePresenter{

    private WareHouseModel mWareHouseModel = new WareHouseModel();


    /**
     * requestJsonStrList is passed straight to the model; isFromNewQurey only picks which
     * broadcast follows a non-empty result.
     */
    @Override
    public void getWareHouseList(List requestJsonStrList , final boolean isFromNewQurey) {
        mWareHouseModel.requestWareHouseList(requestJsonStrList, new JHTAPICallback<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> wareHouseEntityList, String msg) {
                if( Lists.notEmpty(wareHouseEntityList)) {
                    if (isViewLifeRecycleAlive()) {
                        getView().refreshWareHouseUI(wareHouseEntityList);
                        // true sends "action_change_warehouse", false sends
                        // "action_change_warehouse_name"; neither is sent for an empty list, a
                        // failure, or when the view check fails, since the broadcast sits inside
                        // that check.
                        if(isFromNewQurey){
                            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                        }else{
                            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse_name");
                        }

                    }
                }else {
                    if (isViewLifeRecycleAlive()) {
                        getView().emptyData();
                    }
                }

            }
            @Override
            public void onFailed(int code, String errorInfo) {
                if (isViewLifeRecycleAlive()) {
                    getView().loadFail("", errorInfo);
                }

            }
        });


    }

}
