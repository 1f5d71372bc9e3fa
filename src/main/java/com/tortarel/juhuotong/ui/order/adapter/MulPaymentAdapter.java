/*
 * Renders a mixed list of GroupItem rows by type. Type 0 is a payment row with an editable amount
 * and a charge button. Type 1 is a picture slot that either offers to add a photo or shows an
 * uploaded image with a delete icon. Type 2 shows an upload count out of 3. Taps on the charge
 * button, amount field, add button and delete icon go to the adapter's child-click listener. Focus
 * changes on amount fields go to the listener set from outside.
 */
package com.tortarel.juhuotong.ui.order.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

/**
 * 支付方式列表
 * (增加)图片上传
 */

public class MulPaymentAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public MulPaymentAdapter(){
        // The list starts with no data, and each view type has to be registered here before any
        // item of that type is bound.
        super(null);
        addItemType(0, R.layout.item_payment);
        addItemType(1, R.layout.item_pic_upload);
        addItemType(2, R.layout.item_pic_upload_qty);//上传数量
    }

    View.OnFocusChangeListener onFocusChangeListener;// 供外界设置
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener ){
        this.onFocusChangeListener=onFocusChangeListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem mItem) {
        if(mItem.getItemType()==0){
            PaymentModel item= (PaymentModel) mItem.getData();
            helper.setText(R.id.tv_payment,item.getName());
            helper.setText(R.id.ed_amount,item.amount);//不显示前缀符号
            // Only payments whose payment string starts with 余额 show the charge button.
            helper.setVisible(R.id.btn_charge,item.getPayment().startsWith("余额"));//余额才可充值
            helper.addOnClickListener(R.id.btn_charge);//充值
            EditText editText=helper.getView(R.id.ed_amount);
            editText.setTag(item);
            if(onFocusChangeListener!=null)
                editText.setOnFocusChangeListener(onFocusChangeListener);
            helper.addOnClickListener(R.id.ed_amount); // editText
            helper.setVisible(R.id.line, !mItem.isBottom);//控制分割线
            // An item marked both top and bottom, such as a lone payment row, gets the top-rounded
            // background because isTop is checked first.
            if (mItem.isTop){
                helper.setBackgroundRes(R.id.layout_payment_item, R.drawable.shape_toproundconer_whitebg_4dp);
            }else if(mItem.isBottom){
                helper.setBackgroundRes(R.id.layout_payment_item, R.drawable.shape_bottomroundconer_whitebg_4dp);
            }else {
                helper.setBackgroundColor(R.id.layout_payment_item, Color.parseColor("#ffffff"));
            }
        }else if(mItem.getItemType()==1){
            String data= (String) mItem.getData();
            helper.addOnClickListener(R.id.btn_take_photo);//+图片
            helper.addOnClickListener(R.id.iv_del);//删除图片
            ImageView imageView=helper.getView(R.id.img);
            // The literal "添加图片" marks the placeholder slot, which shows only the add button. Any
            // other string is treated as an image to display along with its delete icon.
            helper.setVisible(R.id.img,!data.equals("添加图片"));//默认图片不显示
            helper.setVisible(R.id.iv_del,!data.equals("添加图片"));//默认图片不显示
            helper.setVisible(R.id.btn_take_photo,data.equals("添加图片"));//默认图片显示+号
            if(!data.equals("添加图片")){//已上传的图片
                ((BaseActivity)mContext).gotoShowImgActUrl(data,imageView);
            }

        }else{
            // For example, data 2 is shown as "2/3".
            helper.setText(R.id.tv_qty,mItem.getData()+"/3");
        }

    }
}
