/*
 * Shows one SKU's stock figures. onCreate reads the StockResultModel passed as the "model" extra
 * and, only when it is present, bindModel writes its code, name, spec, each labelled quantity and
 * its picture into the layout's views.
 */
package com.tortarel.juhuotong.ui.stock;

import android.os.Bundle;
import android.widget.ImageView;

import com.tortarel.juhuotong.R;

/**
 * 单个商品编码（SKU）的库存明细：显示列表传来的 StockResultModel（extra "model"）。
 */
public class StockSkuDetailActivity extends MobileBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_sku_detail);
		initTitleLayout("商品库存明细");
		// With no "model" extra the cast yields null, bindModel is skipped and no field is set.
		StockResultModel model = (StockResultModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			bindModel(model);
		}
	}

	private void bindModel(StockResultModel model) {
		setText(R.id.tv_code, model.sku_id);
		setText(R.id.tv_name, model.name);
		setText(R.id.tv_spec, model.properties_value);
		// Each quantity goes through valueOf, so a null or empty field still shows its label with
		// 0; for example, a null order_able becomes "可用数：0".
		setText(R.id.tv_sku_order_able, "可用数：" + valueOf(model.order_able));
		setText(R.id.tv_sku_qty, "实际库存：" + valueOf(model.qty));
		setText(R.id.tv_sku_order_lock, "订单占有：" + valueOf(model.order_lock));
		setText(R.id.tv_sku_pick_lock, "库存锁定数：" + valueOf(model.pick_lock));
		setText(R.id.tv_sku_purchase_qty, "采购在途：" + valueOf(model.purchase_qty));
		setText(R.id.tv_sku_amount, "库存金额：" + valueOf(model.amount));
		setText(R.id.tv_sku_min_qty, "安全下限：" + valueOf(model.min_qty));
		setText(R.id.tv_sku_max_qty, "备货库存：" + valueOf(model.max_qty));
		setText(R.id.tv_sku_return_qty, "销退仓库存：" + valueOf(model.return_qty));
		setText(R.id.tv_sku_in_qty, "进货仓库存：" + valueOf(model.in_qty));
		setText(R.id.tv_sku_defective_qty, "次品仓库存：" + valueOf(model.defective_qty));
		// The picture URL and the view go to gotoShowImgActUrl, a helper from the base class.
		ImageView goodsImg = (ImageView) findViewById(R.id.iv_goods);
		gotoShowImgActUrl(model.pic, goodsImg);
	}

	/** A missing quantity shows as 0. */
	private static String valueOf(String s) {
		// Only null and the empty string count as missing; a blank value such as " " is shown as
		// it is.
		return s == null || s.length() == 0 ? "0" : s;
	}
}
