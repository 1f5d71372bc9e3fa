/*
 * Pairs a guest_co_id with a list of DistributorModel partners; the list starts as null.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import java.util.ArrayList;

public class CustomerModel {

    public String guest_co_id;
    public ArrayList<DistributorModel> partner_a;
}
