package com.tortarel.juhuotong.ui.stock;

/**
 * sku搜索回调
 */
public class SkuListResponsed {
	public String sku_id;
	public String name;// 名称
	public String pic;
	public String pic_big;
	public String properties_value;// 规格
	public String sale_price;// 售价
	/**
	 * Quantity is an int, while prices and status are kept as text.
	 */
	public int sku_qty;// 剩余数量
	public String enabled_name;// 在线/离线状态
}
