/*
 * Declares the mine page MVP contract. Model and presenter share the name requestMineData, and
 * like the view's refreshUI both take no arguments and return void.
 */
package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

public interface MineContract {
    interface IMineModel extends IBaseModel {
        void requestMineData();
    }

    interface IMinePresenter extends IBasePresenter<IMineView> {
        void requestMineData();
    }

    interface IMineView extends IBaseView {
        void refreshUI();
    }
}
