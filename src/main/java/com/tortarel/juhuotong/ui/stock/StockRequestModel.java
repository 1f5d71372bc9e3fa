/*
 * Request body for a paged stock query: a Page starting at index 1 with 20 rows, and a SearchCound
 * filter whose paired fields hold bounds as strings.
 */
package com.tortarel.juhuotong.ui.stock;

public class StockRequestModel {

	public StockRequestModel() {
		init();
	}

	public Page page;
	public SearchCound filter;

	/**
	 * Replaces both parts with fresh instances, so calling it again drops any filter values and
	 * resets paging.
	 */
	public void init() {
		page = new Page();
		filter = new SearchCound();
	}

	public class Page {
		public Page() {
			pageIndex = 1;
			pageSize = 20;
		}

		public int pageIndex;
		public int pageSize;
	}

	/**
	 * Each field ending in 1 takes a lower bound and each ending in 2 an upper bound, as
	 * StockSearchHandleView fills them; unset fields stay null.
	 */
	public class SearchCound {
		public SearchCound() {
		}

		public String IId;
		public String IsSafe;
		/** 超卖字段 */
		public String IsOversold;
		  //是否查询WMS Coid
        public String WmsCoid;
		public String OrderFld;
		public String OrderType;
		/** 默认是“item” */
		public String Type = "item";
		
		/** 可用库存1 */
		public String OrderAble1;
		/** 可用库存2 */
		public String OrderAble2;
		/** 实际库存1 */
		public String Qty1;
		/** 实际库存2 */
		public String Qty2;
		/** 库存金额1 */
		public String Amount1;
		/** 库存金额2 */
		public String Amount2;
		/** 订单占有1 */
		public String OrderLock1;
		/** 订单占有2 */
		public String OrderLock2;
		/** 采购在途1 */
		public String PurchaseQty1;
		/** 采购在途2 */
		public String PurchaseQty2;
		/** 安全下限1 */
		public String MinQty1;
		/** 安全下限2 */
		public String MinQty2;

		/** 销退仓库存1 */
		public String ReturnQty1;
		/** 销退仓库存2 */
		public String ReturnQty2;
		
		/** 进货仓库存1 */
		public String InQty1;
		/** 进货仓库存2 */
		public String InQty2;

		/** 次品仓库存1 */
		public String DefectiveQty1;
		/** 次品仓库存2 */
		public String DefectiveQty2;
	}
}
