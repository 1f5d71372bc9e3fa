/*
 * Binds the main page view; requestData has an empty body, so the view gets no data from here.
 */
package com.tortarel.juhuotong.ui.home.presenter;

import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.ui.home.contract.MainPageContract;

public class MainPagePresenter extends BasePresenter<MainPageContract.IMainPageView> implements MainPageContract.IMainPagePresenter {

    @Override
    public void requestData() {

    }
}
