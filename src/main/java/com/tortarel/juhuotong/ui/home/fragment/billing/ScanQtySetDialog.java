/*
 * Bottom-sheet dialog for entering a quantity for one scanned SKU: bindData fills the picture,
 * code, name and price from a SkuCheckModel, the on-screen KeyBordView types into mQtyEdit, and
 * both the commit button and the keyboard's commit key run doCommit. doCommit rejects a zero
 * quantity and otherwise hands the entered text to the registered OnCommitListener and closes the
 * sheet. Price display reads the order type and the visibility flags from the shared
 * BillingDataManager singleton.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class ScanQtySetDialog extends BottomSheetDialog {
    private TextView mIIdAndSpecText;
    private TextView mNameText;
    private TextView mPriceText;
    private TextView mQtyText;
    private TextView mCommitBtn;
    private EditText mQtyEdit;
    private ImageView mGoodsImg;
    private KeyBordView mKeyBordView;

    public ScanQtySetDialog(Context context) {
        super(context);
        // setContentView must run before initView, because findViewById only finds views of the
        // inflated layout; initListener in turn needs the fields that initView fills.
        setContentView(R.layout.dialog_scan_qty_set);
        initView();
        initListener();
    }

    private void initView() {
        mIIdAndSpecText=findViewById(R.id.tv_iid_spec);
        mNameText=findViewById(R.id.tv_name);
        mPriceText=findViewById(R.id.tv_price);
        mQtyText=findViewById(R.id.tv_qty);
        mCommitBtn=findViewById(R.id.tv_commit);
        mQtyEdit=findViewById(R.id.ed_qty);
        mGoodsImg=findViewById(R.id.iv_goods);
        mKeyBordView=findViewById(R.id.keyboard_view);
        // Binding lets the custom keyboard write straight into the quantity field, and its point
        // key is given empty text.
        mKeyBordView.bindEdit(mQtyEdit);
        mKeyBordView.setPointText("");
    }

    /**
     * Requires the dialog's context to unwrap, via scanForActivity, to a BaseActivity, which loads
     * the picture. A purchase order shows the cost price, any other order the sale price, and
     * either becomes "***" when its show flag in BillingDataManager is off, e.g. a purchase order
     * with showCostPrice false displays *** whatever cost_price holds.
     */
    public void bindData(SkuCheckModel model) {
        ((BaseActivity)scanForActivity(getContext())).gotoShowRoundImgActUrl(model.pic,mGoodsImg,2);//加载图片
        mIIdAndSpecText.setText(model.i_id+" "+model.properties_value);
        mNameText.setText(model.name);
        String price= CurrencyUtil.getScalePrice(model.sale_price);
        if(BillingDataManager.getInstance().orderType== OrderType.PURCHASE_ORDER){
            price= CurrencyUtil.getScalePrice(model.cost_price);
            if (!BillingDataManager.getInstance().showCostPrice) {
                price = "***";
            }
        }else {
            if (!BillingDataManager.getInstance().showSalePrice) {
                price = "***";
            }
        }
        mPriceText.setText(price);
    }

    private void initListener() {
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });

        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        mKeyBordView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Mirrors the edited quantity into mQtyText after FloatTextWatcher has handled the change,
        // so the label shows the text as the watcher left it.
        mQtyEdit.addTextChangedListener(new FloatTextWatcher(8, 0){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mQtyText.setText(mQtyEdit.getText().toString());
            }
        });
    }

    /**
     * Both commit paths end here. A quantity that StringUtil.toInt reads as 0 only shows a toast;
     * otherwise the listener gets null and the raw text, and the dialog closes only when a
     * listener is set, so without one it stays open.
     */
    private void doCommit() {
        if(StringUtil.toInt(mQtyEdit.getText().toString())==0){
            ToastUtil.getInstance().showToast("请输入数量");
            return;
        }
        if(onCommitListener!=null){
            onCommitListener.onCommit(null,mQtyEdit.getText().toString());
            dismiss();
        }
    }

    public OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity, and
     * returns null when the chain ends without one; a wrapper around an Activity yields that
     * Activity after one step.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
