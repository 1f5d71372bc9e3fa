/*
 * One row of a stock query result as StockListNewAdapter reads it. Every quantity, amount and text
 * is held as a String, and only rn is an int.
 */
package com.tortarel.juhuotong.ui.stock;

import java.io.Serializable;

public class StockResultModel implements Serializable {

	public int rn;
	public String i_id,name;

	public String sku_id, properties_value;
	/** 可用数 */
	public String order_able;
	/** 可用数（耐用性设置) */
	public String order_able_setting;
	/** 实际库存 */
	public String qty;
	/** 安全下限 */
	public String min_qty;
	public String pic;
	/** 采购在途 */
	public String purchase_qty;
	/** 订单占有 */
	public String order_lock;
	/** 库存金额 */
	public String amount;
	public String max_qty;
	/** 库存锁定数 */
	public String pick_lock;
	public String virtual_qty;
	/** 销退仓库存 */
	public String return_qty;
	/** 进货仓库存 */
	public String in_qty;
	/** 次品仓库存 */
	public String defective_qty;
}
