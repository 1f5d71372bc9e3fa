/*
 * One row of a SKU search result, with name, spec, price, status, stock count, bin and a list of
 * per-SKU picture entries.
 */
package com.tortarel.juhuotong.ui.stock;

import java.util.ArrayList;

public class SkuListResponsedBean {

	public String i_id;

	public String sku_id;

	public String name;// 名称

	public String pic;

	public String pic_big;

	public String properties_value;// 规格

	public String sale_price;// 售价

	public String enabled_name;// 在线/离线状态

	public String bin;// 库位

	/**
	 * A non-static inner class, so an instance created in code needs an enclosing
	 * SkuListResponsedBean.
	 */
	public class ItemModel {
		public String pic;
		public String pic_big;
		public String sku_id;
	}

	public ArrayList<ItemModel> items;// 商品明细

	public int sku_qty;
}
