package com.tortarel.juhuotong.model;

/**
 * Sorts SKUs into takeable, returnable, or both.
 */
public enum GoodsSkuType {
	ALL_SALE,//可拿的SKU
	ALL_RETURN,//可退的SKU
	SALE_AND_RETURN,//可拿可退的SKU
}
