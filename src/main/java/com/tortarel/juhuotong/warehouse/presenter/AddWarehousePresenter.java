/*
 * Forwards add, modify and verification-code requests for a warehouse to a WareHouseModel and
 * turns each asynchronous result into one call on the add-warehouse view. Every callback first
 * checks isViewLifeRecycleAlive(), so results that arrive while it reports false are dropped
 * instead of reaching getView(). The three methods share only the model instance and can be called
 * in any order.
 */
package com.tortarel.juhuotong.warehouse.presenter;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.warehouse.contract.WareHouseContract;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.model.WareHouseModel;

public class AddWarehousePresenter extends BasePresenter<WareHouseContract.IAddWareHouseView> implements WareHouseContract.IAddWareHousePresenter {

    /**
     * One model per presenter, created with it; all three requests go through this same instance.
     */
    private WareHouseModel mWareHouseModel = new WareHouseModel();

    @Override
    public void modifyWareHouse(WareHouseEntity wareHouseEntity) {

        mWareHouseModel.modifyWareHouse(wareHouseEntity, new JHTAPICallback() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (isViewLifeRecycleAlive()) {
                    getView().modifySuccess();
                }
            }
            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    // The first argument is passed empty here, so modify and add failures produce
                    // identical loadFail calls and the view cannot tell which request failed.
                    getView().loadFail("",errorInfo);
                }
            }
        });

    }

    @Override
    public void addWareHouse(WareHouseEntity wareHouseEntity) {

        mWareHouseModel.addWareHouse(wareHouseEntity, new JHTAPICallback() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (isViewLifeRecycleAlive()) {
                    getView().addSuccess();
                }
            }
            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    getView().loadFail("", errorInfo);
                }
            }
        });

    }


    @Override
    public void getVerificationCode(String phone) {
        mWareHouseModel.getVerificationCode(phone, new JHTAPICallback() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (isViewLifeRecycleAlive()) {
                    getView().getVerificationCodeSuccess();
                }
            }

            @Override
            public void onFailed(int code, String errorInfo) {
                if(isViewLifeRecycleAlive()) {
                    // Unlike the warehouse requests, a failed code request reports through
                    // verificationFail with just the error text, not through loadFail.
                    getView().verificationFail(errorInfo);
                }
            }
        });
    }
}
