/*
 * Distinct integer request codes, 100 through 105, so that each returned result can be matched to
 * the request that started it.
 */
package com.tortarel.juhuotong.constants;

/**
 * <p>
 * 功能：请求码常量
 * </p>
 */
public class ReuqestConstant {
    public static final int SELECT_ADDRES_LIST_REQUEST_CODE = 100; //选择地址

    public static final int ADD_EDIT_ADDRESS_REQUEST_CODE = 101; //新增/编辑地址

    public static final int DELETE_ADDRESS_REQUEST_CODE = 102; //删除地址

    public static final int SELECT_ORDER_LABEL_CODE = 103; //订单标记

    public static final int SELECT_USER = 104; //选择用户


    public static final int SELECT_GOODS = 105; //选择商品


}
