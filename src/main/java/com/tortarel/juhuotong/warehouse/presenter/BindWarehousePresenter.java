/*
 * Loads a user's warehouse list and submits warehouse bindings for the bind screen. Both list
 * requests build the same body, a one-element list holding the JSON string {"user_id": userId},
 * and differ only in what they do with the reply: getBindWareHouseList shows the warehouses or an
 * empty state, while afterBindWareHouseList signals success only when warehouses come back.
 * Binding goes through a separate BindWareHouseModel. Each callback touches the view only while
 * isViewLifeRecycleAlive() is true.
 */
package com.tortarel.juhuotong.warehouse.presenter;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.warehouse.contract.BindWareHouseContract;
import com.tortarel.juhuotong.warehouse.model.BindWareHouseModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.model.WareHouseModel;

import java.util.ArrayList;
import java.util.List;

public class BindWarehousePresenter extends BasePresenter<BindWareHouseContract.IBindWareHouseView> implements BindWareHouseContract.IBindWareHousePresenter {

    /**
     * Used only by bindWareHouse; both list requests go through wareHouseModel.
     */
    private BindWareHouseModel mBindWareHouseModel = new BindWareHouseModel();

    private WareHouseModel wareHouseModel = new WareHouseModel();

    @Override
    public void getBindWareHouseList(String userId) {
        List<String> requestJsonStrList = new ArrayList<>();
        JSONObject requestJSONObject = new JSONObject();
        requestJSONObject.put("user_id", userId);
        // The model takes a list of JSON strings and here it always has exactly one element: for
        // userId "42" the list holds the single string {"user_id":"42"}.
        requestJsonStrList.add(requestJSONObject.toJSONString());
        //接口请求 根据userId 从服务器拿最新数据
        wareHouseModel.requestWareHouseList(requestJsonStrList, new JHTAPICallback<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> wareHouseEntityList, String msg) {
                if(Lists.notEmpty(wareHouseEntityList)) {
                    if (isViewLifeRecycleAlive()) {
                        // The view gets the list as returned by
                        // BillingDataManager.getCloneWareHouseList, not the raw server entities.
                        getView().refreshListUI(BillingDataManager.getInstance().getCloneWareHouseList(wareHouseEntityList));
                    }
                }else {
                    if(isViewLifeRecycleAlive()) {
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    getView().loadFail("",errorInfo);
                }
            }
        });

    }

    @Override
    public void bindWareHouse(List bindingWareHouseList) {

        // The raw-typed list is handed to the model as is; the success payload is ignored and only
        // bindSuccess is reported.
        mBindWareHouseModel.bindWareHouse(bindingWareHouseList, new JHTAPICallback() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (isViewLifeRecycleAlive()) {
                    getView().bindSuccess();
                }
            }

            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    getView().loadFail("",errorInfo);
                }
            }
        });

    }

    @Override
    public void afterBindWareHouseList(String userId) {
        List<String> requestJsonStrList = new ArrayList<>();
        JSONObject requestJSONObject = new JSONObject();
        requestJSONObject.put("user_id", userId);
        requestJsonStrList.add(requestJSONObject.toJSONString());
        //接口请求 根据userId 从服务器拿最新数据
        wareHouseModel.requestWareHouseList(requestJsonStrList, new JHTAPICallback<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> wareHouseEntityList, String msg) {
                // An empty reply gets no view callback at all: neither afterBindWareHouseSuccess
                // nor emptyData is called, so the view hears nothing in that case.
                if(Lists.notEmpty(wareHouseEntityList)) {
                    if (isViewLifeRecycleAlive()) {
                        getView().afterBindWareHouseSuccess();
                    }
                }
            }

            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    // "bind_get_fai" is the only non-empty first argument in this presenter,
                    // letting the view tell a failed post-bind reload apart from the other
                    // failures.
                    getView().loadFail("bind_get_fai",errorInfo);
                }
            }
        });

    }


}
