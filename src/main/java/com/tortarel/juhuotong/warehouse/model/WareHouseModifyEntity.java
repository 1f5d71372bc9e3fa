/*
 * A serializable pair of name and company id with a hand-written copy method. clone builds a new
 * instance directly, because the class does not implement Cloneable.
 */
package com.tortarel.juhuotong.warehouse.model;

import java.io.Serializable;

public class WareHouseModifyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String co_id;

    @Override
    public Object clone() throws CloneNotSupportedException {
        WareHouseModifyEntity object = new WareHouseModifyEntity();
        try {
            object.co_id = this.co_id;
            object.name = this.name;
        } catch (Throwable e) {
        }
        return object;
    }
}
