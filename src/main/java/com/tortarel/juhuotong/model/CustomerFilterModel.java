/*
 * Holds the filter and sort choices for a customer list: lists of selected string values plus a
 * search key and a category. Two factories create the starting filters.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.ui.home.model.CustomerSortEnum;

import java.util.ArrayList;

public class CustomerFilterModel {
    public ArrayList<String> statuArray = new ArrayList<>();  //绑定状态
    public ArrayList<String> levelArray = new ArrayList<>();
    public ArrayList<String> bindArray = new ArrayList<>();  //确认状态
    public ArrayList<String> oweStatuArray = new ArrayList<>();    //欠款状态
    public CustomerSortEnum sortEnum = CustomerSortEnum.DEFAULT;// 默认顺序
    public String key="";
    public String category_name ="";//分类
    public String category_id="";
    /**
     * Starting filter for customers: status "true", with both Confirmed and WaitConfirm states
     * selected.
     */
    public static CustomerFilterModel getDrpInitFilterModel() {
        CustomerFilterModel model = new CustomerFilterModel();
        model.statuArray.add("true");
        model.bindArray.add("Confirmed");
        model.bindArray.add("WaitConfirm");
        return model;
    }
    /**
     * Starting filter for suppliers: only status "true" is set, and every other list stays empty.
     */
    public static CustomerFilterModel getSupplierInitFilterModel() {
        CustomerFilterModel model = new CustomerFilterModel();
        model.statuArray.add("true");
        return model;
    }
}
