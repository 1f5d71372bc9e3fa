/*
 * Shows each SKU's stock for the selected warehouse in an editable field and writes typed values
 * back into the SkuModel. Callers set the warehouse, the update permission and packActivated, and
 * convert reads all three when a row binds. Focus or touch records the field in mCurFocusEdit and
 * selects its text. The shared watcher then copies the text into the tagged item's qty and its
 * qty_map entry for that warehouse. When editing is not allowed, the field cannot take focus and a
 * tap shows a toast instead.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.HashMap;

public class EditGoodsStockAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder>
{
    private EditText mCurFocusEdit;
    private WareHouseEntity mSelectWareHouseEntity;
    private boolean hasUpdateStockPersmision;
    /**
     * Stays -1 until set; only 0 blocks editing, so an unset value leaves the field editable when
     * permission is granted.
     */
    private int packActivated = -1;

    public EditGoodsStockAdapter()
    {
        super(R.layout.item_edit_goods_stock);
    }

    public void setmSelectWareHouseEntity(WareHouseEntity mSelectWareHouseEntity)
    {
        this.mSelectWareHouseEntity = mSelectWareHouseEntity;
    }

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision)
    {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item)
    {
        helper.setText(R.id.tv_spec, item.properties_value);
        String stock = "0";
        // Falls back to "0" when no warehouse is selected, the item has no map, or the map has no
        // entry for that warehouse. For example, warehouse id W1 with qty_map {W1: "5"} shows 5,
        // and any other warehouse shows 0.
        if(mSelectWareHouseEntity != null && item.qty_map != null && item.qty_map.containsKey(mSelectWareHouseEntity.id)){
            stock = item.qty_map.get(mSelectWareHouseEntity.id);
        }
        helper.setText(R.id.ed_stock, stock);

        final EditText ed_stock = helper.getView(R.id.ed_stock);
        SkuModel tag = (SkuModel) ed_stock.getTag();
        // Listeners go on only the first time this recycled view binds.
        if (tag == null)
        {
            ed_stock.addTextChangedListener(watcher);
            ed_stock.setOnFocusChangeListener(onFocusChangeListener);
            ed_stock.setOnTouchListener(onTouchListener);
        }
        ed_stock.setTag(item);
		// Both setters' values are read here, so changes take effect only when rows rebind.
		if (hasUpdateStockPersmision && packActivated != 0)
		{
			ed_stock.setFocusable(true);
			ed_stock.setFocusableInTouchMode( true);
			ed_stock.setAlpha(1f);
			ed_stock.setCursorVisible(true);
			// Clears the toast listener a recycled view may still hold from showing a locked row.
			ed_stock.setOnClickListener(null);
		}
		else
		{
			ed_stock.setFocusable(false);
			//当一个EditText获得焦点的时候弹出软键盘，没有焦点就不会弹键盘
			//就算获得焦点了还是会弹出键盘,设置为false之后
			//再setFocusable就不会弹出键盘了
			ed_stock.setFocusableInTouchMode(false);
			ed_stock.setAlpha(0.4f);
			ed_stock.setCursorVisible(false);
			// A non-focusable view still receives clicks, so this listener explains the lock: one
			// message for a missing permission, another when packActivated is 0.
			ed_stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!hasUpdateStockPersmision) {
						((BaseActivity)mContext).showToast("您没有权限修改库存，请联系管理员开通");
					}else {
						((BaseActivity)mContext).showToast("开启精细化库存，不能修改库存");
					}
				}
			});
		}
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

            // Only the field that still holds focus writes back.
            if (mCurFocusEdit.isFocused())
            {
                String price = mCurFocusEdit.getText().toString();
                SkuModel item = (SkuModel) mCurFocusEdit.getTag();
                // Writes qty and, when a warehouse is selected, the per-warehouse map, creating
                // the map on first write. A later rebind of the row then reads the typed value
                // back in convert.
                item.qty = price;
                if(mSelectWareHouseEntity != null){
                    if(item.qty_map == null){
                        item.qty_map = new HashMap<>();
                    }
                    item.qty_map.put(mSelectWareHouseEntity.id, price);
                }
            }
        }

    };
}
