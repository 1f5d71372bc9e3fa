package com.tortarel.juhuotong.ui.stock;

/**
 * Every value, including quantities and the flags, is held as a string, not a number.
 */
public class StockBean {
	/** 商品ID */
	public String sku_iid;
	/** sku ID */
	public String SkuId;
	/** 库存数量 */
	public String Qty;
	/** 采购在途数量 */
	public String PurchaseQty;
	/** 货位下的商品数 */
	public String Pv;
	/** 最小库存数 */
	public String MinQty;
	/** :1表示可以下采购单，0表示不可以 */
	public String Orderable;
	/** 图片地址 */
	public String sku_pic;
	/** 商品名称 */
	public String sku_name;
	/** 是否锁库 */
	public String OrderLock;
}
