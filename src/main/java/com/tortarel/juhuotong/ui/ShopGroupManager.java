/*
 * Holds, as one process-wide instance, the list of shops bound to the account, filled from the
 * GetBindJhtShops request and read by callers; clear also resets the stored last-shop setting.
 */
package com.tortarel.juhuotong.ui;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;

public class ShopGroupManager {

    private static ShopGroupManager dataManager;

    /**
     * The nested holder class creates the instance on first access, so every call returns the same
     * object.
     */
    public static ShopGroupManager getInstance() {
        dataManager = ShopGroupManagerInstance.instance;
        return dataManager;
    }


    private static class ShopGroupManagerInstance {
        private final static ShopGroupManager instance = new ShopGroupManager();
    }

    public void getBindJhtShops() {
        NetHelper.post("/jht/webapi/user.aspx", "GetBindJhtShops", new RequestCallBack<ArrayList<ShopModel>>() {
            @Override
            public void onSuccess(ArrayList<ShopModel> shopModels, String msg) {
                // A null or empty response leaves the current list unchanged, as does a failure.
                if (shopModels != null && shopModels.size() > 0) {
                    setBindShopList(shopModels);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    private ArrayList<ShopModel> shopList = new ArrayList<>();

    public void setBindShopList(ArrayList<ShopModel> shoplist) {
        if (shopList == null) {
            shopList = new ArrayList<>();
        }
        // Stores the caller's list itself, so later changes by either side are shared; a null
        // argument leaves shopList null until getShopList replaces it.
        shopList = shoplist;
    }

    public ArrayList<ShopModel> getShopList() {
        if (shopList == null) {
            shopList = new ArrayList<>();
        }
        return shopList;
    }

    public void clearSelect() {
        if (shopList != null) {
            for (ShopModel shop : shopList) {
                shop.isSelect = false;
            }
        }
    }

    public void clear() {
        // Resets the saved last-shop value to an empty string and drops the list; the next
        // getShopList starts from a new empty list.
        JustSP.getInstance().addJustSetting(LAST_SELECT_SHOP, "");
        if (shopList != null) {
            shopList.clear();
            shopList = null;
        }
    }

    private static final String LAST_SELECT_SHOP = "last_shop";

    public String getLastSelectShop() {
        return "";
    }

    public void saveLastShop(String shop) {
    }
}
