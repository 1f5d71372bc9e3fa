/*
 * Lists DistributorModel entries with a bound or bind control and, in edit mode, a selection
 * marker. The bulk mode in mBindPurchaserEnum decides which rows are active: bulk bind keeps
 * unbound rows, bulk cancel keeps bound rows, and NONE keeps all. Inactive rows are faded and
 * their marker made unclickable.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.BindPurchaserEnum;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

/**
 * 绑定货主
 */
public class BindPurchaseAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {

    private boolean isEditStatu ;//是否为编辑

    /**
     * Changing it through setmBindPurchaserEnum refreshes all rows; setEditStatu only stores its
     * flag and needs an explicit notify.
     */
    private BindPurchaserEnum mBindPurchaserEnum = BindPurchaserEnum.NONE;
    public BindPurchaseAdapter() {
        super(R.layout.item_bind_purchase);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.layout_binded, item.is_bind);
        helper.setVisible(R.id.btn_bind, !item.is_bind);//没有绑定
        helper.setVisible(R.id.view_margin, !isEditStatu);
        helper.setVisible(R.id.iv_statu, isEditStatu);

        helper.addOnClickListener(R.id.iv_statu);
        helper.addOnClickListener(R.id.layout_binded);
        helper.addOnClickListener(R.id.btn_bind);

        helper.getView(R.id.iv_statu).setSelected(item.isSelected);

        // iv_statu 设置clickable
        boolean mEnable = false;
        // Example: under LOTS_CANCEL_BIND a row with is_bind false gets mEnable false, alpha 0.2
        // and a non-clickable marker; any enum value not matched here also leaves mEnable false.
        if(mBindPurchaserEnum == BindPurchaserEnum.LOTS_BIND){
           // iv_statu 设置可点击
            mEnable = !item.is_bind;
        }else if(mBindPurchaserEnum == BindPurchaserEnum.LOTS_CANCEL_BIND){
            // iv_statu 设置可点击
            mEnable =  item.is_bind;
        }else if (mBindPurchaserEnum == BindPurchaserEnum.NONE){
            mEnable = true;
        }
        helper.setAlpha(R.id.layout_content,mEnable ?1.f:0.2f);
        helper.getView(R.id.iv_statu).setClickable(mEnable);
    }

    public void setEditStatu(boolean editStatu) {
        isEditStatu = editStatu;
    }

    public boolean getIsEditStatu() {
        return isEditStatu;
    }

    public void setmBindPurchaserEnum(BindPurchaserEnum mBindPurchaserEnum) {
        this.mBindPurchaserEnum = mBindPurchaserEnum;
        notifyDataSetChanged();
    }

    public BindPurchaserEnum getmBindPurchaserEnum() {
        return mBindPurchaserEnum;
    }
}
