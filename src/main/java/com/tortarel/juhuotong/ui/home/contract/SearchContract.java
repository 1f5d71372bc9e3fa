/*
 * Declares the search screen MVP contract for looking up SKUs by item id and warehouse, loading
 * hot-selling goods, and loading favourite state. Presenter methods take only the query values.
 * The matching model methods take the same values plus a JHTAPICallback. Results return to the
 * view as colour-grouped SKUs with a maxPrice string and message, as a hot-sale product list, or
 * through loadFail with a type and text.
 */
package com.tortarel.juhuotong.ui.home.contract;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;

import java.util.ArrayList;
import java.util.List;

public interface SearchContract {

    interface ISearchView extends IBaseView {
        //刷新商品列表数据
        void refreshSkusList(ArrayList<ColorSkusModel> colorSkusModels, String maxPrice, String msg);

        //加载异常
        void loadFail(String type, String text);

        //搜索页热销商品
        void refreshHotsSaleGoods(ArrayList<ProductModel> hotsaleList);

        //刷新仓库列表
        void refreshWarehouseList(boolean isNew);
    }


    interface ISearchPresenter extends IBasePresenter<ISearchView> {
        //搜索sku
        public void getSkusByIId(String iid, String wmsCoId);

        //热销商品
        public void getHotSaleGoods(List list);

        //加载收藏状态
        public void requestSkuFavorite(List list);
    }

    interface ISearchModel extends IBaseModel {
        //搜索sku
        public void getSkuByIId(String iId, String wmsCoId, JHTAPICallback jhtAPICallback);

        //热销商品
        public void requestHotsSaleGoods(List list, JHTAPICallback jhtAPICallback);

        //加载商品收藏状态
        public void requestSkuFavorite(List list, JHTAPICallback jhtAPICallback);

    }
}
