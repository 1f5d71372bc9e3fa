/*
 * Builds a sort picker in a popup from a fixed set of check boxes: one default box, plus an up box
 * and a down box for each stock measure. The constructor's flag decides whether the common block
 * or the WMS block of measures is shown. Each box carries a Tag holding its position in CheckBoxs,
 * the header TextView whose tag names the sort field, and the direction. A click unchecks the
 * previous box, checks the new one, moves the selected state to the new header and reports the
 * display text, field name and direction to the listener. reset returns to the default box without
 * reporting anything.
 */
package com.tortarel.juhuotong.ui.stock;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;

/** 库存排序 */
public class StockOrderWindow extends MPopWindow implements View.OnClickListener {

	/**
	 * Direction codes passed as sortIndex; they match the 0, 1 and 2 values documented on
	 * OnSortSelectListener.
	 */
	public static final int SORT_DEFAULT = 0, SORT_UP = 1, SORT_DOWN = 2;
	/**
	 * Field names set as tags on the headers in array order; qty and min_qty appear twice, so the
	 * WMS headers report the same field as their common counterparts.
	 */
	private static final String sortTagArray[] = { "order_able", "qty",
			"amount", "purchase_qty", "order_lock", "min_qty", "qty",
			"max_qty", "min_qty" };

	/**
	 * Toggles the whole container holding amountText, not only the text. It works any time after
	 * construction, since the constructor already found amountText.
	 */
	public void setHasAmountSort(boolean flag) {
		View view = (View) amountText.getParent();
		if (flag)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	public StockOrderWindow(View parent, Activity activity, boolean isWms) {
		super(parent, activity);
		initRadioBtn(parent, isWms);
	}

	private LinearLayout ll_stock, ll_stock_wms;
	private TextView /* 可用库存 */usableText, /* 实际库存 */actualText,
			/* 库存金额 */amountText, /* 采购在途 */purchaseOnLineText,
			/* 订单占有 */orderOwnText, /* 安全下线 */safeLimitText, tv_qty,
			tv_max_qty, tv_min_qty;
	private TextView lastTipText;

	/**
	 * index must equal the box's position in CheckBoxs, because onClick checks
	 * CheckBoxs.get(index); a new box has to be added in the same order as its index.
	 */
	public class Tag {
		public TextView orderTipText;
		public int index = 0;
		public int sortIndex = 0;

		public Tag(int index, TextView orderTipText, int sortIndex) {
			this.index = index;
			this.sortIndex = sortIndex;
			this.orderTipText = orderTipText;
		}
	}

	private ArrayList<CheckBox> CheckBoxs;

	private void initRadioBtn(View parent, boolean isWms) {
		ll_stock = (LinearLayout) parent.findViewById(R.id.ll_stock);
		ll_stock_wms = (LinearLayout) parent.findViewById(R.id.ll_stock_wms);
		ll_stock.setVisibility(isWms ? View.GONE : View.VISIBLE);
		ll_stock_wms.setVisibility(isWms ? View.VISIBLE : View.GONE);
		// 可用库存
		usableText = (TextView) parent.findViewById(R.id.tv_stock_uasble);
		// 实际库存
		actualText = (TextView) parent.findViewById(R.id.tv_stock_actual);
		// 库存金额
		amountText = (TextView) parent.findViewById(R.id.tv_stock_amount);
		// 采购在途
		purchaseOnLineText = (TextView) parent
				.findViewById(R.id.tv_purchase_online);
		// 订单占有
		orderOwnText = (TextView) parent.findViewById(R.id.tv_order_own);
		// 安全下限
		safeLimitText = (TextView) parent.findViewById(R.id.tv_limit_safe);

		tv_qty = (TextView) parent.findViewById(R.id.tv_qty);
		tv_max_qty = (TextView) parent.findViewById(R.id.tv_max_qty);
		tv_min_qty = (TextView) parent.findViewById(R.id.tv_min_qty);

		usableText.setTag(sortTagArray[0]);
		actualText.setTag(sortTagArray[1]);
		amountText.setTag(sortTagArray[2]);
		purchaseOnLineText.setTag(sortTagArray[3]);
		orderOwnText.setTag(sortTagArray[4]);
		safeLimitText.setTag(sortTagArray[5]);

		tv_qty.setTag(sortTagArray[6]);
		tv_max_qty.setTag(sortTagArray[7]);
		tv_min_qty.setTag(sortTagArray[8]);

		CheckBoxs = new ArrayList<CheckBox>();
		CheckBox box;
		box = (CheckBox) view.findViewById(R.id.box_default);
		// The default box has no header, so a click on it reports 默认排序 and an empty field tag.
		box.setTag(new Tag(0, null, SORT_DEFAULT));
		CheckBoxs.add(box);

		// 可用库存
		box = (CheckBox) view.findViewById(R.id.box_up_usablestock);
		box.setTag(new Tag(1, usableText, SORT_UP));
		CheckBoxs.add(box);

		box = (CheckBox) view.findViewById(R.id.box_down_usablestock);
		box.setTag(new Tag(2, usableText, SORT_DOWN));
		CheckBoxs.add(box);

		// 实际库存
		box = (CheckBox) view.findViewById(R.id.box_up_shijistock);
		box.setTag(new Tag(3, actualText, SORT_UP));
		CheckBoxs.add(box);

		box = (CheckBox) view.findViewById(R.id.box_down_shijistock);
		box.setTag(new Tag(4, actualText, SORT_DOWN));
		CheckBoxs.add(box);

		// 采购在途
		box = (CheckBox) view.findViewById(R.id.box_up_onwaystock);
		box.setTag(new Tag(5, purchaseOnLineText, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_onwaystock);
		box.setTag(new Tag(6, purchaseOnLineText, SORT_DOWN));
		CheckBoxs.add(box);

		// 订单占有
		box = (CheckBox) view.findViewById(R.id.box_up_orderownstock);
		box.setTag(new Tag(7, orderOwnText, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_orderownstock);
		box.setTag(new Tag(8, orderOwnText, SORT_DOWN));
		CheckBoxs.add(box);

		// 安全下限
		box = (CheckBox) view.findViewById(R.id.box_up_limitstock);
		box.setTag(new Tag(9, safeLimitText, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_limitownstock);
		box.setTag(new Tag(10, safeLimitText, SORT_DOWN));
		CheckBoxs.add(box);

		// 库存金额
		box = (CheckBox) view.findViewById(R.id.box_up_amount);
		box.setTag(new Tag(11, amountText, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_amount);
		box.setTag(new Tag(12, amountText, SORT_DOWN));
		CheckBoxs.add(box);

		// 库存数量
		box = (CheckBox) view.findViewById(R.id.box_up_qty);
		box.setTag(new Tag(13, tv_qty, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_qty);
		box.setTag(new Tag(14, tv_qty, SORT_DOWN));
		CheckBoxs.add(box);

		// 备货库存
		box = (CheckBox) view.findViewById(R.id.box_up_max_qty);
		box.setTag(new Tag(15, tv_max_qty, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_max_qty);
		box.setTag(new Tag(16, tv_max_qty, SORT_DOWN));
		CheckBoxs.add(box);

		// 安全库存
		box = (CheckBox) view.findViewById(R.id.box_up_min_qty);
		box.setTag(new Tag(17, tv_min_qty, SORT_UP));
		CheckBoxs.add(box);
		box = (CheckBox) view.findViewById(R.id.box_down_min_qty);
		box.setTag(new Tag(18, tv_min_qty, SORT_DOWN));
		CheckBoxs.add(box);

		// Starts on the default box, matching the initial lastIndex of 0.
		CheckBoxs.get(0).setChecked(true);
		for (int i = 0; i < CheckBoxs.size(); i++) {
			box = CheckBoxs.get(i);
			ViewUtil.setRightBtnImg(box, 5, 0, 10, 14);
			box.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// A view without a Tag is ignored.
		Tag t = (Tag) v.getTag();
		if (t == null)
			return;
		int index = t.index;
		// A CheckBox has already toggled itself before this listener runs. Setting both states
		// explicitly keeps exactly one box checked, and clicking the current box leaves it
		// checked, because it is unchecked and then checked again.
		CheckBoxs.get(lastIndex).setChecked(false);
		CheckBoxs.get(index).setChecked(true);

		/** 上一次选中的 */
		lastIndex = index;
		// Only one header is selected at a time; the previous one is cleared even when the default
		// box is chosen.
		if (lastTipText != null) {
			lastTipText.setSelected(false);
		}
		String text = "默认排序";
		String tag = "";
		// For a measure box, the reported text is the header's current label and the tag is its
		// field name. For example, the down box for actual stock reports actualText's label, "qty"
		// and SORT_DOWN.
		if (t.orderTipText != null) {
			tag = (String) t.orderTipText.getTag();
			t.orderTipText.setSelected(true);
			lastTipText = t.orderTipText;
			text = t.orderTipText.getText().toString();
		}
		if (onSortSelectListener != null)
			onSortSelectListener.onSortSelect(text, tag, t.sortIndex);
	}

	OnSortSelectListener onSortSelectListener;

	public void setOnSortSelectListener(OnSortSelectListener t) {
		onSortSelectListener = t;
	}

	/** 上一次选中的index */
	int lastIndex = 0;

	/**
	 * lastTipText keeps its reference but is deselected, so the next click deselects it again
	 * harmlessly.
	 */
	public void reset() {
		CheckBoxs.get(lastIndex).setChecked(false);
		if (lastTipText != null) {
			lastTipText.setSelected(false);
		}
		CheckBoxs.get(0).setChecked(true);
		lastIndex = 0;
	}

	public interface OnSortSelectListener {
		/**
		 * @param text
		 *            显示文字
		 * @param tag
		 *            排序字段
		 * @param sortIndex 0-默认排序，1-上升，2-下降
		 * */
		void onSortSelect(String text, String tag, int sortIndex);
	}
}
