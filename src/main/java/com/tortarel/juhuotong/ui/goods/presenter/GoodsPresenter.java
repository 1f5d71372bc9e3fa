/*
 * Presenter for the goods view, declaring no members beyond what BasePresenter supplies.
 */
package com.tortarel.juhuotong.ui.goods.presenter;

import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.ui.goods.contract.GoodsContract;

public class GoodsPresenter extends BasePresenter<GoodsContract.IGoodsView> implements GoodsContract.IGoodsPresenter {
}
