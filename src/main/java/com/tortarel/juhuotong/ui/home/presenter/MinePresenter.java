/*
 * Binds the mine view; requestMineData has an empty body, so calling it does nothing.
 */
package com.tortarel.juhuotong.ui.home.presenter;

import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.ui.home.contract.MineContract;

public class MinePresenter extends BasePresenter<MineContract.IMineView> implements MineContract.IMinePresenter{

    @Override
    public void requestMineData() {

    }
}
