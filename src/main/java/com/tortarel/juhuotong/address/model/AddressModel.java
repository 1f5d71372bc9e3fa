/*
 * Serializable record of one receiver address as the list rows and the freight request use it. It
 * holds the name, the mobile number, the province, city, district and detail parts, the logistics
 * company pair lc_id/lc_name and the default flag.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;

public class AddressModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int index;

    public String lc_id;

    public String lc_name;

    public String receiver_name;

    public String receiver_mobile;

    public String receiver_state;

    public String receiver_city;

    public String receiver_district;

    /**
     * Starts empty, unlike the other address parts, which start as null.
     */
    public String receiver_address = "";

    public boolean is_default;

    public String key = "";

    public String drp_co_id = "";

    @Override
    public Object clone() throws CloneNotSupportedException {
        AddressModel m = new AddressModel();
        try {
            m.index = this.index;
            m.lc_id = this.lc_id;
            m.lc_name = this.lc_name;
            m.receiver_mobile = this.receiver_mobile;
            m.receiver_name = this.receiver_name;
            m.is_default = this.is_default;
            m.receiver_state = this.receiver_state;
            m.receiver_city = this.receiver_city;
            m.receiver_district = this.receiver_district;
            m.receiver_address = this.receiver_address;
            m.key = this.key;
            m.drp_co_id = this.drp_co_id;
        } catch (Throwable e) {

        }
        return m;
    }
}
