/*
 * Main page model satisfying MainPageContract.IMainPageModel, with an empty requestMenuData body.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.ui.home.contract.MainPageContract;

public class MainPageModel extends BaseModel implements MainPageContract.IMainPageModel {
    @Override
    public void requestMenuData() {
    }
}
