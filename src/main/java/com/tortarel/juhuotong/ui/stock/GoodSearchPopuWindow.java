/*
 * Popup form for searching goods by SKU id, SKU name and a kuangId field, with a scan button. The
 * confirm button reads the three inputs, hands them to the registered OnGoodSearchCommitListener
 * and closes the popup. The scan button only forwards onScan and leaves the popup open, and the
 * other buttons just close it. Showing it as a drop-down clears all inputs.
 */
package com.tortarel.juhuotong.ui.stock;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.juhuotong.R;

public class GoodSearchPopuWindow extends MPopWindow implements View.OnClickListener {

	private EditText mSkuId;

	private EditText mSkuName;

	private EditText mKuangId;

	private TextView mSure;

	private TextView mCancle;

	private ImageView mScan;

	private ImageView mClose;
	/**
	 * May stay null; every callback checks for null first, and the popup still closes.
	 */
	OnGoodSearchCommitListener onGoodSearchCommitListener;

	/**
	 * contentView must contain all the skulist and sku_list_close views, because their click
	 * listeners are set without null checks.
	 */
	public GoodSearchPopuWindow(View contentView, Activity context) {
		super(contentView, context);
		initComponse(contentView);
		initListener();
	}

	private void initComponse(View mView) {
		this.mScan = (ImageView) mView.findViewById(R.id.skulist_scan);
		this.mClose = (ImageView) mView.findViewById(R.id.sku_list_close);
		this.mSkuId = (EditText) mView.findViewById(R.id.skulist_input_skuid);
		this.mSkuName = (EditText) mView.findViewById(R.id.skulist_input_skuname);
		this.mKuangId = (EditText) mView.findViewById(R.id.skulist_input_kuangid);
		this.mSure = (TextView) mView.findViewById(R.id.skulist_sure);
		this.mCancle = (TextView) mView.findViewById(R.id.skulist_cancle);

	}

	private void initListener() {
		this.mSure.setOnClickListener(this);
		this.mCancle.setOnClickListener(this);
		this.mClose.setOnClickListener(this);
		this.mScan.setOnClickListener(this);
	}

	/**
	 * Note the argument order of onGoodSearchCommit: name first, kuangId second, SKU id last.
	 */
	public interface OnGoodSearchCommitListener {
		public void onGoodSearchCommit(String skuName, String kuangId,
				String sku);

		public void onScan();
	}

	@Override
	public void onClick(View v) {

		if (v == mScan) {
			if (onGoodSearchCommitListener != null) {
				onGoodSearchCommitListener.onScan();
			}
		} else if (v == mSure) {
			// Values are read as typed, with empty fields passed as empty strings, and reordered
			// into the interface's argument order below.
			String skuId = mSkuId.getText().toString();
			String skuName = mSkuName.getText().toString();
			String kuangId = mKuangId.getText().toString();
			if (onGoodSearchCommitListener != null) {
				onGoodSearchCommitListener.onGoodSearchCommit(skuName, kuangId,
						skuId);
			}
			dismiss();
		} else {
			dismiss();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		// Clearing runs after showing, so text set before the call, for example by setSkuId, is
		// erased; call setSkuId after showing.
		clear();
	}

	public void clear() {
		mSkuId.setText("");
		mSkuName.setText("");
		mKuangId.setText("");
	}

	/**
	 * Fills the SKU id field only; no search runs until the confirm button is pressed.
	 */
	public void setSkuId(String skuId) {
		mSkuId.setText(skuId);
	}

	public void setOnGoodSearchCommitListener(
			OnGoodSearchCommitListener onGoodSearchCommitListener) {
		this.onGoodSearchCommitListener = onGoodSearchCommitListener;
	}

}
