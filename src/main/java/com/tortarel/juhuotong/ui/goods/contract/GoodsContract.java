/*
 * Groups the empty view, presenter and model interfaces for the goods package's MVP wiring. The
 * presenter is typed to IGoodsView, and none adds methods to its base.
 */
package com.tortarel.juhuotong.ui.goods.contract;

import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

public class GoodsContract {
    public interface IGoodsView extends IBaseView {

    }

    public interface IGoodsPresenter extends IBasePresenter<IGoodsView> {

    }

    public interface IGoodsModel extends IBaseModel {

    }
}
