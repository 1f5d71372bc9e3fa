/*
 * Binds each SKU row to a spec label plus sale-price and cost-price fields, and writes edits back
 * into the bound SkuModel. Listeners are attached once per recycled EditText, and the tag is
 * repointed to the current item on every bind. The focus and touch listeners record the field
 * being edited in mCurFocusEdit and select its whole text. The shared watcher then copies that
 * field's text into the tagged item's sale_price or cost_price.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class EditGoodsPriceAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder>
{

	/**
	 * Field last focused or touched; the watcher writes only through it, so text changes in any
	 * other field reach no model.
	 */
	private EditText mCurFocusEdit;

	public EditGoodsPriceAdapter()
	{
		super(R.layout.item_edit_goods_price);
	}

	@Override
	protected void convert(BaseViewHolder helper, SkuModel item)
	{
		EditText ed_sale_price = helper.getView(R.id.ed_sale_price);
		EditText ed_cost_price = helper.getView(R.id.ed_cost_price);

		SkuModel tag = (SkuModel) ed_sale_price.getTag();
		// A null tag means this view has never been bound, so listeners are added only once;
		// adding them on every bind would stack duplicate watchers on recycled rows.
		if (tag == null)
		{
			ed_sale_price.addTextChangedListener(watcher);
			ed_cost_price.addTextChangedListener(watcher);
			ed_sale_price.setOnFocusChangeListener(onFocusChangeListener);
			ed_cost_price.setOnFocusChangeListener(onFocusChangeListener);
			ed_sale_price.setOnTouchListener(onTouchListener);
			ed_cost_price.setOnTouchListener(onTouchListener);
		}

		helper.setText(R.id.tv_spec, item.properties_value);
		helper.setText(R.id.ed_sale_price, item.sale_price);
		helper.setText(R.id.ed_cost_price, item.cost_price);

		// Set after the text, so from here on both fields point at this row's item.
		ed_sale_price.setTag(item);
		ed_cost_price.setTag(item);
		// Re-read from the BillingDataManager singleton on each bind.
		helper.setVisible(R.id.ed_cost_price, BillingDataManager.getInstance().showCostPrice);

	}

	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				mCurFocusEdit = (EditText) v;
				mCurFocusEdit.setSelection(0, mCurFocusEdit.getText().toString().length());
			}
		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false leaves the touch to the EditText itself, which can focus it and
			// place the cursor; the select-all is posted 100 ms later so it runs after that.
			if (!v.isFocused() && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mCurFocusEdit = (EditText) v;
				mCurFocusEdit.postDelayed(runnable, 100);
			}

			return false;
		}
	};

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mCurFocusEdit != null)
			{
				mCurFocusEdit.setSelection(0, mCurFocusEdit.getText().toString().length());
			}
		}
	};

	FloatTextWatcher watcher = new FloatTextWatcher(6, 2)
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			super.afterTextChanged(s);

			if (mCurFocusEdit == null)
			{
				return;
			}

			// Skips the write when the recorded field no longer holds focus, such as text set
			// during a bind.
			if (mCurFocusEdit.isFocused())
			{
				String price = mCurFocusEdit.getText().toString();
				SkuModel item = (SkuModel) mCurFocusEdit.getTag();
				// Any field other than ed_sale_price counts as the cost price.
				if (mCurFocusEdit.getId() == R.id.ed_sale_price)
				{
					item.sale_price = price;
				}
				else
				{
					item.cost_price = price;
				}
			}
		}

	};
}
