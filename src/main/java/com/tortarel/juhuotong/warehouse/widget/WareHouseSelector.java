/*
 * Shows warehouses in a bottom dialog as a single-choice list and hands the chosen WareHouseEntity
 * to a listener. Construction inflates the layout, builds the WarehouseBottomDialog, binds a
 * WarehouseSelectListAdapter to the given list and wires clicks; setTitleText and showDialog are
 * then called on the built selector. Selection is stored in each entity's isSelect flag on the
 * caller's objects. Picking a new warehouse closes the dialog 200 ms later and clears its
 * reference, which ends this selector's use.
 */
package com.tortarel.juhuotong.warehouse.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.style.view.MaxHeightRecyclerView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.WarehouseBottomDialog;
import com.tortarel.juhuotong.warehouse.adapter.WarehouseSelectListAdapter;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.List;

/**
 * 列表底部弹窗
 */
public class WareHouseSelector {

    /**
     * Bound to the looper of the constructing thread; it runs the delayed close.
     */
    Handler mHandler = new Handler();

    private Context mContext;

    private WarehouseBottomDialog mCustomBottomDialog;

    private View mView;
    private View mCloseBtn;
    private MaxHeightRecyclerView mRecyclerView;
    private TextView mTitleText;
    private WarehouseSelectListAdapter mAdapter;

    private List<WareHouseEntity> mWareHouseEntityList;
    private OnBottomDialogClickListener mBottomDialogClickListener;

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener listener) {
        this.mBottomDialogClickListener = listener;
    }

    public interface OnBottomDialogClickListener {
        void dialogClick(Object object);
    }

    public WareHouseSelector(Context context, List<WareHouseEntity> wareHouseEntityList) {
        this.mContext = context;
        this.mWareHouseEntityList = wareHouseEntityList;
        initView();
        initListener();
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.warehouse_list_layout, null);
        mCustomBottomDialog = new WarehouseBottomDialog(mContext);
        mCustomBottomDialog.setView(mView).build();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mTitleText = mView.findViewById(R.id.tv_title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new WarehouseSelectListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mWareHouseEntityList);
    }


    /**
     * Returns this so it can be chained, e.g. new WareHouseSelector(ctx,
     * list).setTitleText(title).showDialog(). The null check covers a layout without tv_title;
     * unlike ShopSelector, no default title is set here.
     */
    public WareHouseSelector setTitleText(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
        return this;
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.content_group || id == R.id.radio_check) {
                    if (view.getTag() instanceof WareHouseEntity) {
                        WareHouseEntity wareHouseEntity = (WareHouseEntity) view.getTag();
                        // Re-tapping the already selected warehouse only redraws the list: nothing
                        // is unselected, the listener is not called and the dialog stays open, so
                        // a selection can never be cleared from here.
                        if (wareHouseEntity == null || wareHouseEntity.isSelect) {
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        wareHouseEntity.isSelect = true;
                        // Clears every entity whose id differs from the tapped one;
                        // TextUtils.equals treats two null ids as equal, so such entries are left
                        // untouched.
                        for (WareHouseEntity entity : mWareHouseEntityList) {
                            if (entity != null && !TextUtils.equals(entity.id, wareHouseEntity.id)) {
                                entity.isSelect = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mBottomDialogClickListener.dialogClick(wareHouseEntity);
                        // If a second warehouse is tapped within 200 ms, two closes are queued;
                        // the null check lets the later one do nothing after the first has cleared
                        // the dialog, after which showDialog and dismiss are no-ops.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCustomBottomDialog != null) {
                                    mCustomBottomDialog.dismiss();
                                    mCustomBottomDialog = null;
                                }
                            }
                        }, 200);
                    }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only hides the dialog; the reference is kept so showDialog can reopen it.
                dismiss();
            }
        });
    }


    /**
     * 展示
     */
    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }


    /**
     * 销毁的时候
     */
    public void dismiss() {
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }


}
