/*
 * Groups the view, presenter and model interfaces for the warehouse-binding screen in an MVP
 * layout. The presenter fetches and submits bindings, the model posts them with a callback, and
 * the view receives list, empty, success and failure notifications.
 */
package com.tortarel.juhuotong.warehouse.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.List;

public interface BindWareHouseContract {

    interface IBindWareHousePresenter extends IBasePresenter<IBindWareHouseView> {

        void getBindWareHouseList(String co_id);

        void afterBindWareHouseList(String co_id);

        /**
         * Takes a raw List, matching the model's bindWareHouse, which sends it as the request
         * parameters.
         */
        void bindWareHouse(List list);
    }

    interface IBindWareHouseView extends IBaseView {

        void refreshListUI(List<WareHouseEntity> list);

        void afterBindWareHouseSuccess();

        void bindSuccess();

        void emptyData();

        void loadFail(String code, String desc);

    }

    interface IBindWareHouseModel extends IBaseModel {
        void bindWareHouse(List list, JHTAPICallback callback);
    }

}
