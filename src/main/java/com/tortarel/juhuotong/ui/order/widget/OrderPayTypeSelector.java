/*
 * Shows a centered dialog listing payment records, where tapping a row flips its is_del flag
 * directly on the caller's model objects. The constructor builds the view and then wires the
 * listeners, in that order, because the listeners need the adapter and buttons that initView
 * creates. Cancel just closes the dialog. Confirm hands the same list, with its flags as toggled,
 * to the registered OnZuoFeiialogClickListener and then closes it.
 */
package com.tortarel.juhuotong.ui.order.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.ui.order.adapter.OrderZuoFeiListAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;

import java.util.List;

public class OrderPayTypeSelector {
    private Context mContext;
    private View mView;
    /**
     * The caller's list is used as is, not copied, so any toggle shows up in the caller's data
     * even if the user cancels.
     */
    private List<OrderPayTypeModel> mOrderPayTypeModelList;
    private CustomBottomDialog mCustomBottomDialog;
    private View mLeftBtn;
    private View mRightBtn;
    /**
     * May stay null, and it is checked at click time, so it can be set any time before confirm is
     * pressed.
     */
    private OnZuoFeiialogClickListener mDialogClickListener;
    private RecyclerView mRecyclerView;

    private OrderZuoFeiListAdapter mAdapter;

    public OrderPayTypeSelector(Context context, List<OrderPayTypeModel> orderPayTypeModelList) {
        this.mContext = context;
        this.mOrderPayTypeModelList = orderPayTypeModelList;
        initView();
        initListener();
    }

    public void setOnZuoFeiialogClickListener(OnZuoFeiialogClickListener onZuoFeiialogClickListener) {
        this.mDialogClickListener = onZuoFeiialogClickListener;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.pay_type_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        // The dialog height is three-fifths of the screen height; for example, a 2000 px screen
        // gives 1200 px, using integer division.
        mCustomBottomDialog
                .setView(mView)
                .setGravity(Gravity.CENTER)
                .setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5)
                .build();


        mLeftBtn = mView.findViewById(R.id.left_button);
        mRightBtn = mView.findViewById(R.id.right_button);
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OrderZuoFeiListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter displays the very same list instance that clicks modify.
        mAdapter.setNewData(mOrderPayTypeModelList);
    }


    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // The row container and the radio button are handled the same way.
                if (id == R.id.content_group || id == R.id.radio_check) {
                    // The model is read from the clicked view's tag. A tag that is missing or of
                    // another type only refreshes the list.
                    boolean hasPayTypeModel = view.getTag() instanceof OrderPayTypeModel;
                    OrderPayTypeModel payTypeModel = null;
                    if (hasPayTypeModel) {
                        payTypeModel = (OrderPayTypeModel) view.getTag();
                    }

                    if (payTypeModel != null) {
                        // Payments with this label stay as they are, and the toast says such
                        // payment records cannot be voided.
                        if (payTypeModel.payment.equals("销退抵冲")) {
                            ToastUtil.getInstance().showToast("销退抵冲支付单不允许作废");
                            return;
                        }
                        // The flag flips in place, and the whole list is redrawn so the radio
                        // state matches.
                        payTypeModel.is_del = !payTypeModel.is_del;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Dismissing leaves earlier toggles in the list, since they were applied immediately.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same list as an Object, so the receiver has to cast it.
                if (mDialogClickListener != null)
                    mDialogClickListener.confirmClick(mOrderPayTypeModelList);
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    public void dismiss() {
        // Dismisses only if the dialog is showing, so calling it twice, as the buttons can, does
        // nothing extra.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    public interface OnZuoFeiialogClickListener {
        void confirmClick(Object object);
    }
}
