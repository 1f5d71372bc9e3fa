/*
 * Binds a two-level expandable list in which each product row sits above its SKU rows and one
 * select-all row, and tracks which SKUs are picked and in what quantity. A quantity can change
 * through a checkbox, the plus and minus buttons, or typed text. Each path updates the ChildItem,
 * keeps selectedChildItem in step through addItemCache, then rebinds the rows and refreshes the
 * optional total label. A select-all row pushes its state and quantity to its siblings through
 * rangeChange. The add flag makes quantities positive when true and negative when false, and
 * checkQty turns on stock limits.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsExpandPfkdListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements OnClickListener {
	public static final int TYPE_LEVEL_0 = 0;
	public static final int TYPE_LEVEL_1 = 1;

	/**
	 * 记录 选中sku
	 */
	private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();
	private ArrayList<EditText> qtyEditArray = new ArrayList<>();
	/**
	 * When true, a quantity above a SKU's stock_qty is refused, or for select-all it is skipped
	 * for that SKU.
	 */
	private boolean checkQty = false;
	/**
	 * 用于edittext 获取焦点加入记录
	 */
	private String focusSkuid = "";
	/**
	 * The select-all row whose quantity field last gained focus.
	 */
	private ChildItem focusAllItem;
	/**
	 * Records the focused row only when it gains focus and never clears it, so every later rebind
	 * hands focus back to that row. Select-all rows store "-1" plus the row itself, because
	 * bindView matches them by identity rather than by sku_id.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ChildItem childItem = (ChildItem) v.getTag();
			if (hasFocus) {
				if (childItem.isAll) {
					focusSkuid = "-1";
					focusAllItem = childItem;
				} else {
					focusSkuid = childItem.sku_id;
				}
			}
		}
	};
	private boolean isAll;
	/**
	 * True for positive quantities. False makes typed values negative and lets the plus button
	 * move only toward zero.
	 */
	public boolean add = true;
	private TextView countText;
	Context context;
	OnArrowClickListener onArrowClickListener;

	/**
	 * Starts with null data. TYPE_LEVEL_0 rows bind through GroupHolder and TYPE_LEVEL_1 rows
	 * through ChildHolder.
	 */
	public GoodsExpandPfkdListAdapter(Context context) {
		super(null);
		this.context = context;
		addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_ht, GroupHolder.class);
		addItemType(TYPE_LEVEL_1, R.layout.item_child_goods_ht, ChildHolder.class);
	}

	public void setCountText(TextView countText) {
		this.countText = countText;
	}

	public void setAll(boolean all) {
		isAll = all;
	}

	public void setCheckQty(boolean checkQty) {
		this.checkQty = checkQty;
	}

	@Override
	protected void convert(BaseViewHolder holder, MultiItemEntity item) {
		switch (holder.getItemViewType()) {
			case TYPE_LEVEL_0:
				GroupHolder groupHolder = (GroupHolder) holder;
				groupHolder.bindView((GroupItem) item);
				break;
			case TYPE_LEVEL_1:
				ChildHolder childHolder = (ChildHolder) holder;
				childHolder.bindView((ChildItem) item);
				break;
		}
	}

	/**
	 * Adds a checked item that is not yet present and removes an unchecked one that is. Each call
	 * reconciles one item with its isChecked flag and never stores it twice.
	 */
	private void addItemCache(ChildItem childItem) {
		if (selectedChildItem.contains(childItem)) {
			if (!childItem.isChecked) {
				selectedChildItem.remove(childItem);
			}
		} else {
			if (childItem.isChecked) {
				selectedChildItem.add(childItem);
			}
		}
	}

	@Override
	public void onClick(View v) {
		ChildItem childItem = null;
		switch (v.getId()) {
			// A checkbox tap copies the box state into the item. A select-all row passes quantity
			// 0, so rangeChange only toggles its siblings and leaves their quantities alone.
			case R.id.mybox:
				final CheckBox myCheckBox = (CheckBox) v;
				childItem = (ChildItem) myCheckBox.getTag();
				childItem.isChecked = myCheckBox.isChecked();

				if (childItem.isAll) {
					rangeChange(childItem, myCheckBox.isChecked(), 0);
				} else {
					addItemCache(childItem);
				}
				break;
			case R.id.btn_add:
			case R.id.btn_del:
				// The button's tag is the row's EditText, and that field's tag is the bound
				// ChildItem. ChildHolder and bindView set both tags. Empty text counts as 0.
				final EditText et = (EditText) v.getTag();
				childItem = (ChildItem) et.getTag();
				String checkQtyStr = et.getText().toString();
				if (checkQtyStr.equals("")) {
					checkQtyStr = "0";
				}
				int checkQty = Integer.valueOf(checkQtyStr);
				if (v.getId() == R.id.btn_add) {
					checkQty++;

					// 加入库存验证
					if (this.checkQty && !childItem.isAll) {
						SkuCheckModel model = (SkuCheckModel) childItem.getData();

						// The stock limit only stops the tap in add mode.
						if (checkQty > StringUtil.str2int(model.stock_qty) && add) {
							DialogJst.showError((Activity) context, model.name + "库存不足", ErrorInfoUtil.LEVEL_TOAST);
							return;
						}
					}

					if (checkQty > 9999999) {
						return;
					}

					// In subtract mode the plus button may only move toward zero. For example, -3
					// becomes -2, but -1 would reach 0 and is ignored.
					if (!add) {
						if (checkQty >= 0) {
							return;
						}
					}
				} else {
					checkQty--;
					// In add mode the minus button stops at 1, because 1 would become 0 and return
					// here. Subtract mode has no lower bound.
					if (add) {
						if (checkQty <= 0) {
							return;
						}
					}
				}

				// Clearing focusability drops focus from the field. The field's own click listener
				// in ChildHolder restores it on the next tap.
				et.setFocusable(false);
				et.setText("" + checkQty);
				childItem.checkQty = checkQty;
				childItem.isChecked = true;
				if (childItem.isAll) {
					rangeChange(childItem, true, checkQty);
				} else {
					addItemCache(childItem);
				}
				break;
		}
		// Both cases reach this point, so every tap rebinds all rows and refreshes the total
		// label.
		notifyDataSetChanged();
		setCountTextStr();
	}

	/**
	 * 全选时批量设置同组 sku 的选中状态和数量。
	 */
	private void rangeChange(ChildItem childItem, boolean isChecked, int checkQty) {
		String errorStr = "";// 记录库存不足

		// Finds the group row that owns this select-all row and walks all of its children. The
		// walk includes the select-all row itself, which is only checked or unchecked.
		int position = getParentPosition(childItem);
		GroupItem parentItem = (GroupItem) getItem(position);

		int rangeCount = parentItem.getSubItems().size();
		List<ChildItem> childItems = parentItem.getSubItems();

		for (ChildItem item : childItems) {
			item.isChecked = isChecked;

			if (!item.isAll) {
				// Quantity 0 keeps each SKU's own quantity. Otherwise each SKU takes the
				// select-all quantity unless stock checking is on and the quantity exceeds its
				// stock. For example, with 10 entered and stocks of 12 and 6, the first SKU gets
				// 10, while the second keeps its old quantity and is named in one warning.
				if (checkQty != 0) {
					int itemQty = checkQty;
					if (this.checkQty) {
						SkuCheckModel model = (SkuCheckModel) item.getData();
						if (checkQty > StringUtil.str2int(model.stock_qty)) {
							errorStr += model.name + "(" + model.properties_value + ")\n";
							itemQty = item.checkQty;
						}
					}
					item.checkQty = itemQty;
				}
				addItemCache(item);
			}
		}
		if (!StringUtil.isEmpty(errorStr)) {
			DialogJst.showError((Activity) context, errorStr + "库存不足", ErrorInfoUtil.LEVEL_WARN);
		}

		// Refreshes the rows after the group, which relies on its children sitting directly below
		// it in adapter order.
		notifyItemRangeChanged(position + 1, rangeCount);
	}

	/**
	 * Recomputes the group total from the checked children that carry data, then redraws the group
	 * row.
	 */
	private void notifyParent(final ChildItem childItem) {
		final int parentPosition = getParentPosition(childItem);
		GroupItem groupItem = (GroupItem) getData().get(parentPosition);
		List<ChildItem> childItems = groupItem.getSubItems();
		groupItem.checkQty = 0;
		for (ChildItem chidlItem : childItems) {
			if (chidlItem.isChecked && chidlItem.getData() != null) {
				groupItem.checkQty += chidlItem.checkQty;
			}
		}
		// RecyclerView rejects change notifications while it is computing layout, so in that case
		// the update is posted 200 ms later.
		if (getRecyclerView().isComputingLayout()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyItemChanged(parentPosition);
				}
			}, 200);
		} else {
			notifyItemChanged(parentPosition);
		}
	}

	/**
	 * Uses the same deferral as notifyParent, applied to a range of rows.
	 */
	private void notifyChange(final int start, final int itemCount) {
		if (getRecyclerView().isComputingLayout()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyItemRangeChanged(start, itemCount);
				}
			}, 200);
		} else {
			notifyItemRangeChanged(start, itemCount);
		}
	}

	/**
	 * Returns the adapter's own list, so callers see, and can change, the live selection.
	 */
	public List<ChildItem> getSelectedChildItems() {
		return selectedChildItem;
	}

	/**
	 * Sums the quantities of the selected items. When add is false the stored quantities are
	 * negative, so the total can be too.
	 */
	private int getSelectedCount() {
		int count = 0;
		for (ChildItem item : selectedChildItem) {
			count += item.checkQty;
		}
		return count;
	}

	private void setCountTextStr() {
		if (countText != null)
			countText.setText("已选择 " + getSelectedCount() + " 件");
	}

	/**
	 * Wires one child row's checkbox, quantity field and buttons to the adapter. At event time the
	 * row's ChildItem is reached through the tags that bindView sets.
	 */
	public class ChildHolder extends BaseViewHolder {
		public View itemContentLayout;
		public CheckBox box;
		public MEditText qtyEdit;
		public View addBtn, delBtn;

		public ChildHolder(View itemView) {
			super(itemView);
			box = (CheckBox) itemView.findViewById(R.id.mybox);
			ViewUtil.setLeftBtnImg(box, 20);
			box.setOnClickListener(GoodsExpandPfkdListAdapter.this);
			itemContentLayout = itemView.findViewById(R.id.layout_item);
			qtyEdit = (MEditText) itemView.findViewById(R.id.edit_qty);
			// Tapping the field makes it focusable again, because a plus or minus press clears its
			// focusability.
			qtyEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qtyEdit.setFocusable(true);
					qtyEdit.setFocusableInTouchMode(true);
					qtyEdit.requestFocus();
				}
			});
			if (!qtyEditArray.contains(qtyEdit)) {
				qtyEditArray.add(qtyEdit);
			}
			addBtn = itemView.findViewById(R.id.btn_add);
			delBtn = itemView.findViewById(R.id.btn_del);
			addBtn.setTag(qtyEdit);
			delBtn.setTag(qtyEdit);
			addBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
			delBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);

			qtyEdit.setOnTextChangedListener(new MEditText.OnTextChangedListener() {
				@Override
				public void onTextChanged(final EditText et, String oldText, String newText) {
					final ChildItem childItem = (ChildItem) et.getTag();
					String checkQtyStr = et.getText().toString();
					// A lone minus sign, as seen while typing a negative number, counts as 0.
					if (checkQtyStr.equals("") || checkQtyStr.equals("-")) {
						checkQtyStr = "0";
					}
					// In subtract mode a nonzero value typed without a minus is rewritten with
					// one, and this pass ends without updating the item.
					if (!add) {
						if (!checkQtyStr.equals("0")) {
							if (!checkQtyStr.contains("-")) {
								et.setText("-" + checkQtyStr);
								return;
							}
						}
					}
					final Integer checkQty = Integer.valueOf(checkQtyStr);
					// An unchanged value stops here. If the field reports bindView writing the
					// item's own quantity, that value matches too and ends here.
					if (childItem.checkQty == checkQty) {
						return;
					}
					// 加入库存验证（前提是加入编辑商品，且不是全部）
					if (GoodsExpandPfkdListAdapter.this.checkQty && GoodsExpandPfkdListAdapter.this.add && !childItem.isAll) {
						int stockQty = StringUtil.str2int(((SkuCheckModel) childItem.getData()).stock_qty);
						if (checkQty.intValue() > stockQty) {
							et.getSelectionStart();
							et.setText(oldText);
							DialogJst.showError((Activity) context, "商品库存不足", ErrorInfoUtil.LEVEL_TOAST);
							et.setSelection(oldText.length());
							return;
						}
					}
					// Any typed value, including 0, marks the row checked. Select-all rows spread
					// the value to their siblings; other rows update the selection directly.
					childItem.checkQty = checkQty;
					childItem.isChecked = true;

					if (childItem.isAll) {
						rangeChange(childItem, true, checkQty);
					} else {
						addItemCache(childItem);
					}
					et.setSelection(et.getText().toString().length());
					notifyDataSetChanged();
					setCountTextStr();
				}
			});
		}

		public void bindView(ChildItem item) {
			itemContentLayout.setBackgroundResource(item.isBottom ? R.drawable.shape_bottomroundconer_whitebg_8dp : R.color.white);

			Object obj = null;
			SkuCheckModel model = null;
			obj = item.getData();

			box.setTag(item);
			box.setChecked(item.isChecked);
			if (item.isAll) {
				box.setText("全选");
			} else {
				model = (SkuCheckModel) obj;
				String checkQty = StringUtil.isEmpty(model.qty) ? model.stock_qty : model.qty;
				checkQty = "(" + checkQty + ")";
				String _size = model.properties_value;

				if (StringUtil.isEmpty(_size)) {
					_size = "无";
				}
				box.setText(_size);
				// Copies sku_id and i_id from the model onto the item, because focus matching, the
				// duplicate check and the group totals all read them there.
				item.sku_id = model.sku_id;
				item.i_id = model.i_id;

				ChildItem oldItem = null;
				// 同一个sku_id 只允许有一条数据。
				for (ChildItem childItem : selectedChildItem) {
					// If a different ChildItem is already selected for the same SKU, it passes its
					// quantity and checked state to this one and is swapped out of the selection.
					// If several match, only the last one is swapped.
					if (childItem.isChecked && childItem.sku_id.equals(item.sku_id) && childItem != item) {
						oldItem = childItem;
						item.checkQty = childItem.checkQty;
						item.isChecked = true;
						box.setChecked(item.isChecked);
					}
				}
				if (oldItem != null) {
					selectedChildItem.remove(oldItem);
					selectedChildItem.add(item);
				}
			}
			qtyEdit.setTag(item);
			qtyEdit.setText("" + item.checkQty);
			if (item.isAll) {
				qtyEdit.setSelection(qtyEdit.getText().toString().length());
			}
			// Select-all rows match focusAllItem by identity and other rows match by sku_id, so
			// only the last focused row requests focus again.
			if ((focusSkuid.equals("-1") && item.isAll && item == focusAllItem) || focusSkuid.equals(item.sku_id)) {
				qtyEdit.requestFocus();
				qtyEdit.setSelection(qtyEdit.getText().toString().length());
			}
			qtyEdit.setOnFocusChangeListener(focusChangeListener);

			delBtn.setAlpha(1);
			addBtn.setAlpha(1);
			// Dims the button that is refused at zero: minus in add mode, plus in subtract mode.
			if (add) {
				if (item.checkQty == 0) {
					delBtn.setAlpha(0.4f);
				}
			} else {
				if (item.checkQty == 0) {
					addBtn.setAlpha(0.4f);
				}
			}
		}
	}


	/**
	 * Shows one product row. Taps on its arrow or body go to onArrowClickListener with the
	 * GroupItem taken from the view's tag.
	 */
	public class GroupHolder extends BaseViewHolder {
		public View contentLayout;
		private ImageView ivPic;
		private TextView tvName, tvDes, tvType, tvNum, tvSelectedCount;
		ProductModel mProductModel;
		public View arrowView;

		public GroupHolder(View itemView) {
			super(itemView);
			ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvDes = (TextView) itemView.findViewById(R.id.tv_des);
			tvType = (TextView) itemView.findViewById(R.id.tv_type);
			tvNum = (TextView) itemView.findViewById(R.id.tv_num);
			tvSelectedCount = (TextView) itemView.findViewById(R.id.tv_count_selected);
			arrowView = itemView.findViewById(R.id.iv_arrow);
			tvSelectedCount.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onArrowClickListener != null) {
						GroupItem item = (GroupItem) v.getTag();
						onArrowClickListener.onArrowClick(item);
					}
				}
			});
			contentLayout = itemView.findViewById(R.id.layout_content);
			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onArrowClickListener != null) {
						GroupItem item = (GroupItem) v.getTag();
						onArrowClickListener.onArrowClick(item);
					}
				}
			});
		}

		public void bindView(GroupItem item) {
			contentLayout.setBackgroundResource(item.isExpanded() ? R.drawable.shape_toproundconer_whitebg_8dp : R.drawable.shape_roundconer_whitebg_8px);
			final ProductModel model = (ProductModel) item.getData();
			mProductModel = model;
			((BaseActivity) mContext).gotoShowRoundImgActUrl(model.pic, ivPic, 8);
			tvName.setText(model.name);
			tvDes.setText(model.i_id);
			tvType.setText(model.category);
			tvNum.setText(model.qty == null ? "0" : model.qty);
			arrowView.setTag(item);
			contentLayout.setTag(item);
			// Rebuilds the selected count from the selection on every bind, by summing checked
			// items whose i_id matches. It also writes the count back to the group's checkQty.
			int selectedCount = 0;
			for (ChildItem childItem : selectedChildItem) {
				if (childItem.i_id.equals(model.i_id) && childItem.isChecked) {
					selectedCount += childItem.checkQty;
				}
			}
			item.checkQty = selectedCount;
			tvSelectedCount.setText("已选择" + item.checkQty + "件");

			if (item.isExpanded()) {
				arrowView.setRotation(180f);
			} else {
				arrowView.setRotation(0f);
			}
		}
	}

	public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
		this.onArrowClickListener = onArrowClickListener;
	}

	public interface OnArrowClickListener {
		void onArrowClick(GroupItem item);
	}
}
