/*
 * Declares the home screen MVP contract. The model's requestData and the presenter's
 * requestHomeData take no arguments and return nothing. Results reach the view only through
 * refrshMsgView with a Msg, or through refreshCommonFuncEnter.
 */
package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

public interface HomeContract {
    interface IHomeModel extends IBaseModel {
        void requestData();
    }

    interface IHomePresenter extends IBasePresenter<IHomeView> {
        void requestHomeData();
    }

    interface IHomeView extends IBaseView {
        void refrshMsgView(Msg msg);
        void refreshCommonFuncEnter();
    }
}
