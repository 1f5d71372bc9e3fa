package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;

public interface GoodsSearchContract {

    /**
     * Requests keyed by an outbound order id (ioId). Each result arrives only through the
     * JHTAPICallback given.
     */
    interface IGoodsSearchModel extends IBaseModel {

        void loadSignSaleOut(String ioId, JHTAPICallback jhtAPICallback);

        void requestWaiverSign(String ioId, String sign, JHTAPICallback jhtAPICallback);

        /**
         * 代签签单
         */
        void requestSignByAr(String ioId, String sign, JHTAPICallback jhtAPICallback);
    }
}
