/*
 * Popup listing payment methods as toggleable rows and returning the selected ones on commit.
 * initView sets up the RecyclerView with a PaymentChooseAdapter and wires item taps, reset and
 * commit. A row tap flips its PaymentModel.isSelected flag; commit collects the flagged models,
 * reset clears every flag, and both call OnCommitListener with the label 支付方式 (payment method) and
 * dismiss. setPaymentModels supplies the rows.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.PaymentChooseAdapter;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentChoosePopu extends BasePopu {

    private RecyclerView mRecyclerView;
    private PaymentChooseAdapter mAdapter;
    private List<PaymentModel> paymentModels;
    private View mResetBtn;
    private View mCommitBtn;
    OnCommitListener onCommitListener;
    /**
     * String kept for the caller through setTag and getTag; no code in this class reads it.
     */
    private String tag;

    public PaymentChoosePopu(Activity activity) {
        super(activity);
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_choose_payment;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PaymentChooseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        initListener();
    }

    private void initListener(){
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<PaymentModel> data = mAdapter.getData();
                // Positions outside 0..size-1 are ignored, and only the tapped row is redrawn.
                if(data != null && position > -1 && position < data.size()){
                    data.get(position).isSelected = !data.get(position).isSelected;
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flags on the model objects themselves, so a later commit, or any
                // caller holding the same objects, sees none selected.
                List<PaymentModel> data = mAdapter.getData();
                if(data != null && data.size() > 0){
                    for(PaymentModel model : data){
                        model.isSelected = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                if(onCommitListener != null){
                    // Reset reports null, whereas commit always sends a list, possibly empty, so
                    // the listener can tell the two apart.
                    onCommitListener.onCommit(null, "支付方式");
                }
                mEasyPopup.dismiss();
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected models are gathered in adapter order; with none selected the list is
                // empty, not null.
                List<PaymentModel> checkedPayments = new ArrayList<>();
                List<PaymentModel> data = mAdapter.getData();
                if(data != null && data.size() > 0){
                    for(PaymentModel model : data){
                        if(model.isSelected){
                            checkedPayments.add(model);
                        }
                    }
                }
                if(onCommitListener != null){
                    onCommitListener.onCommit(checkedPayments, "支付方式");
                }
                mEasyPopup.dismiss();
            }
        });
    }

    /**
     * The adapter receives the list only once initView has created it; before that the list is
     * just stored.
     */
    public void setPaymentModels(List<PaymentModel> paymentModels) {
        this.paymentModels = paymentModels;
        if(mAdapter != null){
            mAdapter.setNewData(paymentModels);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener){
        this.onCommitListener = onCommitListener;
    }

}
