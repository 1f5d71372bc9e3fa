/*
 * Public-field data holder with six String fields and one int, n, and no behavior.
 */
package com.tortarel.juhuotong.ui.goods.bean;

/**
 * 统计bin数据的bean
 */
public class GoodsBinModel {
    public String i_id;
    public String sku_id;
    public String properties_value;
    public String pic ;
    public String bin;
    public String co_id;
    public int n;
}
