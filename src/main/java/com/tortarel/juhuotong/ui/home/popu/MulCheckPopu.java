/*
 * Shows a list of MulCheckModel rows in a popup where tapping a row flips its isChecked flag, then
 * reports the choice with flag through OnCommitListener. setModels hands the list to the adapter
 * and keeps a JSON round-tripped copy in paymentModels. The reset button either unchecks the shown
 * rows or, when needResetAll is false, restores that copy. Both buttons notify the listener first
 * and then dismiss the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.MulCheckAdapter;
import com.tortarel.juhuotong.ui.home.model.MulCheckModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 付款列表选择
 */

public class MulCheckPopu extends BasePopu {

    /**
     * Passed as the second argument of every onCommit call, so one listener can tell which popup
     * reported.
     */
    private String flag="支付方式";
    private MulCheckAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mResetBtn;
    private View mCommitBtn;
    /**
     * Independent copy taken in setModels; reset with needResetAll false reads and restores from
     * it, so setModels must run before that button is pressed.
     */
    private List<MulCheckModel> paymentModels;
    OnCommitListener onCommitListener;
    /**
     * True: reset unchecks the current rows and reports null. False: reset reports the rows
     * checked in the setModels snapshot and shows a fresh copy of it.
     */
    private boolean needResetAll=true;


    public MulCheckPopu(Activity activity) {
        super(activity);
    }

    public void setFlag(String flag){
        this.flag=flag;
    }

    public String getFlag(){
        return flag;
    }

    public void setNeedResetAll(boolean needResetAll){
        this.needResetAll=needResetAll;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_mul_check;
    }

    @Override
    protected void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new MulCheckAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        initListener();
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<MulCheckModel> lis = mAdapter.getData();
                // Positions outside the current data are ignored rather than indexed.
                if (lis != null && position > -1 && position < lis.size()) {
                    MulCheckModel payment = lis.get(position);
                    // Flips the flag on the adapter's own object; setModels gives the adapter the
                    // caller's list, so the caller's models change too.
                    payment.isChecked = !payment.isChecked;
                    mAdapter.notifyItemChanged(position);
                }
            }
        });

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<MulCheckModel> reslutModels=null;

                if(!needResetAll){
                    // Reads the snapshot, not the adapter, so taps made since setModels are not
                    // counted: with A checked and B unchecked in the snapshot and B tapped now,
                    // the listener gets [A].
                    for (MulCheckModel model:paymentModels){
                        if(model.isChecked){
                            // Created lazily, so the listener receives null when no snapshot row
                            // is checked.
                            if(reslutModels==null){
                                reslutModels=new ArrayList<>();
                            }
                            reslutModels.add(model);
                        }
                    }

                    // A new copy each time keeps later taps from altering the snapshot itself.
                    mAdapter.setNewData(JSON.parseArray(JSON.toJSONString(paymentModels),MulCheckModel.class));

                } else {
                    List<MulCheckModel>  models=mAdapter.getData();
                    if(models!=null&&models.size()>0){
                        for (MulCheckModel model:models){
                            model.isChecked=false;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // On the needResetAll path reslutModels is still null here.
                if(onCommitListener!=null){
                    onCommitListener.onCommit(reslutModels,flag);
                }

                mEasyPopup.dismiss();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit always reports a list, empty when nothing is checked, while reset can
                // report null.
                List<MulCheckModel> models=new ArrayList<>();
                List<MulCheckModel> data = mAdapter.getData();
                if (data != null && data.size() > 0) {
                    for (MulCheckModel model : data) {
                        if (model.isChecked) {
                            models.add(model);
                        }
                    }
                }

                if (onCommitListener!=null){
                    onCommitListener.onCommit(models,flag);
                }
                mEasyPopup.dismiss();
            }
        });
    }


    public void setModels(List<MulCheckModel> models) {
        // The JSON round trip produces new objects, so later toggles in the adapter do not reach
        // this copy.
        paymentModels= JSON.parseArray(JSON.toJSONString(models),MulCheckModel.class);
        if (mAdapter != null) {
            // The adapter gets the passed list, not the copy; if initView has not run yet, only
            // paymentModels is set here.
            mAdapter.setNewData(models);
        }
    }


    public void setOnCommitListener(OnCommitListener onCommitListener){
        this.onCommitListener=onCommitListener;
    }

}
