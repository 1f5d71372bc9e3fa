/*
 * Serializable data holder for a warehouse as exchanged with the warehouse web API. It carries
 * identity, status flags, list-selection state, credentials for opening a warehouse and contact
 * address fields. The adapters read name, is_bind, is_default and isSelect, and WareHouseModel
 * serializes the whole object to JSON when modifying a warehouse.
 */
package com.tortarel.juhuotong.warehouse.model;

import java.io.Serializable;

public class WareHouseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id and name start as empty strings rather than null, so comparisons such as the
     * current-warehouse check start from a non-null value.
     */
    public String id = "";
    public String name = "";
    public String remark;
    public String alias;
    public String uname;
    public String level;
    public String mobile;

    public String enabled;
    public String status;
    public String created;
    public String mnemonic;
    public String flag;
    public boolean is_bind;
    public boolean pack_activated;
    public String jht_v;
    public String co_id;
    public boolean is_default;
    /**
     * Client-side selection state for list rows. As a public field it is still written out when
     * the entity is serialized to JSON.
     */
    public boolean isSelect;

    /**
     * Used when opening a warehouse: addWareHouse sends these along with name and mobile.
     */
    public String VerificationCode;
    public String password;

    public String warehouse_person = "";//仓库联系人
    public String warehouse_phone = "";//仓库电话
    public String warehouse_state = "";//仓库 所在省
    public String warehouse_city = "";//仓库 所在市
    public String warehouse_district = "";//仓库 所在区
    public String warehouse_address = "";//仓库地址

    public WareHouseEntity() {
    }

    public WareHouseEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WareHouseEntity object = new WareHouseEntity();
        try {
            object.id = this.id;
            object.isSelect = this.isSelect;
            object.name = this.name;
            object.remark = this.remark;
            object.alias = this.alias;
            object.uname = this.uname;
            object.level = this.level;
            object.mobile = this.mobile;
            object.enabled = this.enabled;
            object.status = this.status;
            object.created = this.created;
            object.mnemonic = this.mnemonic;
            object.flag = this.flag;
            object.is_bind = this.is_bind;
            object.pack_activated = this.pack_activated;
            object.jht_v = this.jht_v;
            object.co_id = this.co_id;
            object.is_default = this.is_default;

            object.warehouse_person = this.warehouse_person;
            object.warehouse_phone = this.warehouse_phone;
            object.warehouse_state = this.warehouse_state;
            object.warehouse_city = this.warehouse_city;
            object.warehouse_district = this.warehouse_district;
            object.warehouse_address = this.warehouse_address;
        } catch (Throwable e) {
        }
        return object;
    }
}
