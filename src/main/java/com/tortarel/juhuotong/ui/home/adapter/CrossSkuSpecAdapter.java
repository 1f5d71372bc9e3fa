/*
 * Shows each spec string of the list in its row's tv_qty_size field.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;

public class CrossSkuSpecAdapter extends BaseQuickAdapter<String,BaseViewHolder>{
        public CrossSkuSpecAdapter(){
        super(R.layout.item_sku_spec_cross);
        }
        /**
         * A custom layout must also contain tv_qty_size.
         */
        public CrossSkuSpecAdapter(int layoutResId){
            super(layoutResId);
        }
        @Override
        protected void convert(BaseViewHolder helper, String spec) {
            helper.setText(R.id.tv_qty_size,spec);
        }
}
