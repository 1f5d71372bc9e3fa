/*
 * Request parameters for a paged SKU search, where PageIndex and PageSize select the page and
 * sku_ids can name several SKUs.
 */
package com.tortarel.juhuotong.ui.stock;

import java.util.List;

/**
 * 搜索商品列表请求Bean
 */
public class SkuListRequestBean {
	public String supplier_id;
	public String i_id;
	public String sku_name;
	public String properties_value;
	public String sku_id;
	public String sort;
	public int PageIndex;
	public int PageSize;
	public int seller_id;
	public List<String> sku_ids;
}
