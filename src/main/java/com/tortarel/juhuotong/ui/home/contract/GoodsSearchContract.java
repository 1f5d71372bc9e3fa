package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;

public interface GoodsSearchContract {

    /**
     * Requests keyed by a scanned logistics id (lId) or by an order and outbound order id. Each
     * result arrives only through the JHTAPICallback given.
     */
    interface IGoodsSearchModel extends IBaseModel {

        void loadSignSaleOut(String lId, JHTAPICallback jhtAPICallback);

        void requestWaiverSign(String oId, String ioId, JHTAPICallback jhtAPICallback);

        /**
         * 代签签单
         */
        void requestSignByAr(String oId, String ioId, JHTAPICallback jhtAPICallback);
    }
}
