/*
 * Inflates a range-filter form with a minimum and a maximum field for six stock measures, plus
 * commit and reset buttons. Commit copies every field's text into the SearchCound given to
 * setModel, then hands that same object to the commit listener. Reset only empties the fields.
 * setModel has to be called before commit; otherwise nothing is copied and the listener receives
 * null.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;

public class StockSearchHandleView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Delegates, so init runs exactly once whichever constructor creates the view.
	 */
	public StockSearchHandleView(Context context) {
		this(context, null);
	}

	public StockSearchHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private EditText usableMinEdit;// 可用库存:下限
	private EditText usableMaxEdit;// 可用库存:上限
	private EditText actualMinEdit;// 实际库存:下限
	private EditText actualMaxEdit;// 实际库存:上限
	private EditText amountMinEdit;// 库存金额:下限
	private EditText amountMaxEdit;// 库存金额:上限
	private EditText orderOwnMinEdit;// 订单占有:下限
	private EditText orderOwnMaxEdit;// 订单占有:上限
	private EditText onWayMinEdit;// 采购在途:下限
	private EditText onWayMaxEdit;// 采购在途:上限
	private EditText safeLimitMinEdit;// 安全下限:下限
	private EditText safeLimitMaxEdit;// 安全下限:上限

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_stocklist_search, this);
		usableMinEdit = (EditText) findViewById(R.id.ed_usable_min);
		usableMaxEdit = (EditText) findViewById(R.id.ed_usable_max);
		actualMinEdit = (EditText) findViewById(R.id.ed_actual_min);
		actualMaxEdit = (EditText) findViewById(R.id.ed_actual_max);
		amountMinEdit = (EditText) findViewById(R.id.ed_amount_min);
		amountMaxEdit = (EditText) findViewById(R.id.ed_amount_max);
		orderOwnMinEdit = (EditText) findViewById(R.id.ed_own_min);
		orderOwnMaxEdit = (EditText) findViewById(R.id.ed_own_max);
		onWayMinEdit = (EditText) findViewById(R.id.ed_onway_min);
		onWayMaxEdit = (EditText) findViewById(R.id.ed_onway_max);
		safeLimitMinEdit = (EditText) findViewById(R.id.ed_limit_min);
		safeLimitMaxEdit = (EditText) findViewById(R.id.ed_limit_max);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		
		// Only the two amount fields get a FloatTextWatcher; the other ten fields have no watcher
		// here.
		amountMaxEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
		amountMinEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
	}

	@Override
	public void onClick(View v) {
		// Only the commit and reset buttons have this listener, so any other id here is the reset
		// button.
		if (v.getId() == R.id.btn_commit) {
			doCommit();
		} else {
			doReset();
		}
	}

	private StockRequestModel.SearchCound model;

	/**
	 * Writes straight into the caller's object, so the request that owns it sees the values at
	 * once. Empty fields are written as empty strings, not null, and the WMS bounds such as
	 * ReturnQty1 keep their earlier values.
	 */
	private void doCommit() {
		if (model != null) {
			/** 可用库存1 */
			model.OrderAble1 = usableMinEdit.getText().toString();
			/** 可用库存2 */
			model.OrderAble2 = usableMaxEdit.getText().toString();
			/** 实际库存1 */
			model.Qty1 = actualMinEdit.getText().toString();
			/** 实际库存2 */
			model.Qty2 = actualMaxEdit.getText().toString();
			/** 库存金额1 */
			model.Amount1 = amountMinEdit.getText().toString();
			/** 库存金额2 */
			model.Amount2 = amountMaxEdit.getText().toString();
			/** 订单占有1 */
			model.OrderLock1 = orderOwnMinEdit.getText().toString();
			/** 订单占有2 */
			model.OrderLock2 = orderOwnMaxEdit.getText().toString();
			/** 采购在途1 */
			model.PurchaseQty1 = onWayMinEdit.getText().toString();
			/** 采购在途2 */
			model.PurchaseQty2 = onWayMaxEdit.getText().toString();
			/** 安全下限1 */
			model.MinQty1 = safeLimitMinEdit.getText().toString();
			/** 安全下限2 */
			model.MinQty2 = safeLimitMaxEdit.getText().toString();
		}
		// Called even when no model is set, and then it receives null.
		if (onCommitListener != null)
			onCommitListener.onCommit(model);
		
	}

	/**
	 * Stores the reference without copying, so each later commit changes this object.
	 */
	public void setModel(StockRequestModel.SearchCound model) {
		this.model = model;
	}

	/**
	 * Clears the inputs only. The model keeps the last committed bounds and no listener is called,
	 * so an empty filter reaches the request only after another commit.
	 */
	public void doReset() {
		usableMinEdit.setText("");
		usableMaxEdit.setText("");
		actualMinEdit.setText("");
		actualMaxEdit.setText("");
		amountMinEdit.setText("");
		amountMaxEdit.setText("");
		orderOwnMinEdit.setText("");
		orderOwnMaxEdit.setText("");
		onWayMinEdit.setText("");
		onWayMaxEdit.setText("");
		safeLimitMinEdit.setText("");
		safeLimitMaxEdit.setText("");
	}

	public void setOnCommitListener(OnCommitListener onCommitListener) {
		this.onCommitListener = onCommitListener;
	}

	OnCommitListener onCommitListener;
}
