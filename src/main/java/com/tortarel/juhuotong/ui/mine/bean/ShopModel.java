package com.tortarel.juhuotong.ui.mine.bean;

import java.io.Serializable;

public class ShopModel implements Serializable {


    public String shop_id = "";
    public String shop_name = "";

    public boolean isSelect;

    /**
     * Copies all three fields into a new object without calling super.clone, so Cloneable isn't
     * needed; the strings are shared, which is harmless since they are immutable.
     */
    @Override
    public ShopModel clone() {
        ShopModel data = new ShopModel();
        data.isSelect = this.isSelect;
        data.shop_id = this.shop_id;
        data.shop_name = this.shop_name;

        return data;
    }
}
