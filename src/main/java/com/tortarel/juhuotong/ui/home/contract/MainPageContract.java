/*
 * Declares the main page MVP contract. The model's requestMenuData, the presenter's requestData
 * and the view's refreshUI all take no arguments and return void, so no data passes through these
 * signatures.
 */
package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

public interface MainPageContract {
    interface IMainPageModel extends IBaseModel {
        void requestMenuData();
    }

    interface IMainPagePresenter extends IBasePresenter<IMainPageView> {
        void requestData();
    }

    interface IMainPageView extends IBaseView {
        void refreshUI();
    }
}
