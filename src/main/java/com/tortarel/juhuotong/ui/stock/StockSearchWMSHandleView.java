/*
 * A stock filter panel for WMS accounts with minimum and maximum fields for five quantities.
 * Commit copies the ten edits straight into the SearchCound given by setModel, then passes that
 * same instance to the listener; reset only clears the fields. The caller must call setModel
 * before commit for any values to be stored.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.juhuotong.R;

/**
 * WMS 账套的库存筛选面板：主仓实际库存、安全库存、销退仓、进货仓、次品仓五组上下限，提交时写入
 * SearchCound（后缀 1 为下限，2 为上限）。Only these WMS range fields are written; the common ones
 * keep their values.
 */
public class StockSearchWMSHandleView extends RelativeLayout implements View.OnClickListener {

	public StockSearchWMSHandleView(Context context) {
		this(context, null);
	}

	public StockSearchWMSHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private EditText qtyMinEdit;// 主仓实际库存:下限
	private EditText qtyMaxEdit;// 主仓实际库存:上限
	private EditText safeMinEdit;// 安全库存:下限
	private EditText safeMaxEdit;// 安全库存:上限
	private EditText returnMinEdit;// 销退仓库存:下限
	private EditText returnMaxEdit;// 销退仓库存:上限
	private EditText inMinEdit;// 进货仓库存:下限
	private EditText inMaxEdit;// 进货仓库存:上限
	private EditText defectiveMinEdit;// 次品仓库存:下限
	private EditText defectiveMaxEdit;// 次品仓库存:上限

	/**
	 * The caller's filter object, filled in place rather than copied.
	 */
	private StockRequestModel.SearchCound model;
	private OnCommitListener onCommitListener;

	private void init(Context context) {
		// The layout is inflated with this view as its parent.
		LayoutInflater.from(context).inflate(R.layout.layout_stocklist_search_wms, this);
		qtyMinEdit = (EditText) findViewById(R.id.ed_wms_qty_min);
		qtyMaxEdit = (EditText) findViewById(R.id.ed_wms_qty_max);
		safeMinEdit = (EditText) findViewById(R.id.ed_wms_safe_min);
		safeMaxEdit = (EditText) findViewById(R.id.ed_wms_safe_max);
		returnMinEdit = (EditText) findViewById(R.id.ed_wms_return_min);
		returnMaxEdit = (EditText) findViewById(R.id.ed_wms_return_max);
		inMinEdit = (EditText) findViewById(R.id.ed_wms_in_min);
		inMaxEdit = (EditText) findViewById(R.id.ed_wms_in_max);
		defectiveMinEdit = (EditText) findViewById(R.id.ed_wms_defective_min);
		defectiveMaxEdit = (EditText) findViewById(R.id.ed_wms_defective_max);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only commit and reset have this listener, so every other click means reset.
		if (v.getId() == R.id.btn_commit) {
			doCommit();
		} else {
			doReset();
		}
	}

	private void doCommit() {
		// Text is written exactly as typed: an empty field writes "", and a minimum of 5 with a
		// maximum of 2 is stored as "5" and "2" with no check.
		if (model != null) {
			model.Qty1 = qtyMinEdit.getText().toString();
			model.Qty2 = qtyMaxEdit.getText().toString();
			model.MinQty1 = safeMinEdit.getText().toString();
			model.MinQty2 = safeMaxEdit.getText().toString();
			model.ReturnQty1 = returnMinEdit.getText().toString();
			model.ReturnQty2 = returnMaxEdit.getText().toString();
			model.InQty1 = inMinEdit.getText().toString();
			model.InQty2 = inMaxEdit.getText().toString();
			model.DefectiveQty1 = defectiveMinEdit.getText().toString();
			model.DefectiveQty2 = defectiveMaxEdit.getText().toString();
		}
		// The listener is called even without a model, in which case it receives null.
		if (onCommitListener != null)
			onCommitListener.onCommit(model);
	}

	/**
	 * The panel writes into this instance directly.
	 */
	public void setModel(StockRequestModel.SearchCound model) {
		this.model = model;
	}

	/**
	 * Clears the edits only; the model keeps its bounds until the next commit.
	 */
	public void doReset() {
		// Blank fields only reach the model through a later commit, which writes "" into all ten.
		qtyMinEdit.setText("");
		qtyMaxEdit.setText("");
		safeMinEdit.setText("");
		safeMaxEdit.setText("");
		returnMinEdit.setText("");
		returnMaxEdit.setText("");
		inMinEdit.setText("");
		inMaxEdit.setText("");
		defectiveMinEdit.setText("");
		defectiveMaxEdit.setText("");
	}

	public void setOnCommitListener(OnCommitListener onCommitListener) {
		this.onCommitListener = onCommitListener;
	}
}
