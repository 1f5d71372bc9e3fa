/*
 * Callback that receives the search condition a form commits.
 */
package com.tortarel.juhuotong.ui.stock;

public interface OnCommitListener {
	public void onCommit(StockRequestModel.SearchCound condition);
}
