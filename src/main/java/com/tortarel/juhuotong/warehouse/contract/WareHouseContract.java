/*
 * Declares the MVP interfaces for listing, adding and editing warehouses. One model interface
 * serves both flows. The list presenter uses requestWareHouseList, while the add presenter uses
 * the verification-code, add and modify calls, and each view exposes the outcome callbacks for its
 * own flow.
 */
package com.tortarel.juhuotong.warehouse.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.List;

public interface WareHouseContract {

    interface IWareHousePresenter extends IBasePresenter<IWareHouseView> {
        void getWareHouseList(List list, boolean reFresh);
    }

    interface IWareHouseView extends IBaseView {

        void refreshWareHouseUI(List<WareHouseEntity> list);

        void emptyData();

        void loadFail(String code, String desc);

    }

    interface IWareHouseModel extends IBaseModel {
        /**
         * The list is sent as the request parameters. WareHouseModel reads its first element as
         * JSON to decide whether to cache the returned warehouses.
         */
        void requestWareHouseList(List list, JHTAPICallback callback);

        void addWareHouse(WareHouseEntity entity, JHTAPICallback callback);

        void getVerificationCode(String phone, JHTAPICallback callback);

        void modifyWareHouse(WareHouseEntity entity, JHTAPICallback callback);
    }

    interface IAddWareHousePresenter extends IBasePresenter<IAddWareHouseView> {
        void getVerificationCode(String phone);

        void addWareHouse(WareHouseEntity entity);

        void modifyWareHouse(WareHouseEntity entity);
    }

    interface IAddWareHouseView extends IBaseView {

        void loadFail(String code, String desc);

        void verificationFail(String errorMsg);

        void getVerificationCodeSuccess();

        void addSuccess();

        void modifySuccess();
    }
}
