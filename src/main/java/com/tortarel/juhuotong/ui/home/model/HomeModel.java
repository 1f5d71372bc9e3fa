/*
 * Home-screen model satisfying HomeContract.IHomeModel with empty requestData and onDestroy
 * bodies.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.ui.home.contract.HomeContract;

public class HomeModel extends BaseModel implements HomeContract.IHomeModel {
    @Override
    public void requestData() {
    }

    @Override
    public void onDestroy() {

    }
}
