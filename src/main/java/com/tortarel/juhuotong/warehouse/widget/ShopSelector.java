/*
 * Shows shops in a bottom dialog as a single-choice list and reports the tapped shop to a
 * listener. The constructor inflates the layout, builds the WarehouseBottomDialog, binds a
 * ShopListAdapter to the given list and wires clicks; showDialog must be called afterwards to
 * display it. Selection lives in each ShopModel's isSelect flag on the caller's own objects, so
 * choices made here stay visible to the caller. After a tap the dialog closes 200 ms later and its
 * reference is cleared, so later showDialog calls do nothing.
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
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.WarehouseBottomDialog;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;
import com.tortarel.juhuotong.warehouse.adapter.ShopListAdapter;

import java.util.ArrayList;

/**
 * 店铺选择弹窗
 */
public class ShopSelector {

    /**
     * Created without a Looper argument, so the delayed close runs on the thread that built the
     * selector.
     */
    Handler mHandler = new Handler();

    private Context mContext;

    private WarehouseBottomDialog mCustomBottomDialog;

    private View mView;
    private View mCloseBtn;
    private MaxHeightRecyclerView mRecyclerView;
    private ShopListAdapter mAdapter;

    private ArrayList<ShopModel> mShopModels;
    private OnBottomDialogClickListener mBottomDialogClickListener;
    public interface OnBottomDialogClickListener {
        void dialogClick(Object object);
    }

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener listener) {
        this.mBottomDialogClickListener = listener;
    }

    public ShopSelector(Context context, ArrayList<ShopModel> list) {
        this.mContext = context;
        this.mShopModels = list;
        initView();
        initListener();
    }

    /**
     * Preselects the shop whose shop_id equals shopId and clears every other flag; with an empty
     * shopId the flags stay as they came in.
     */
    public ShopSelector(Context context, ArrayList<ShopModel> list, String shopId) {
        this.mContext = context;
        this.mShopModels = list;
        if(StringUtil.isNotEmpty(shopId)){
            for (ShopModel model : mShopModels){
                model.isSelect = shopId.equals(model.shop_id);
            }
        }
        initView();
        initListener();
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.shop_list_layout, null);
        mCustomBottomDialog = new WarehouseBottomDialog(mContext);
        mCustomBottomDialog.setView(mView).build();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ShopListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter gets the same list that the click handler later walks to clear flags.
        mAdapter.setNewData(mShopModels);
        ((TextView) mView.findViewById(R.id.tv_title)).setText("选择店铺");
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.content_group || id == R.id.radio_check) {
                    if (view.getTag() instanceof ShopModel) {
                        ShopModel shopModel = (ShopModel) view.getTag();
                        // Tapping an unselected shop selects it and clears all others; tapping the
                        // selected one unselects it, leaving nothing selected. Either way the
                        // listener receives the model, so a caller reads isSelect to tell a pick
                        // from a clear.
                        if (shopModel != null && !shopModel.isSelect) {
                            shopModel.isSelect = true;
                            for (ShopModel model : mShopModels) {
                                if (model != null && !TextUtils.equals(model.shop_id, shopModel.shop_id)) {
                                    model.isSelect = false;
                                }
                            }
                        }else if(shopModel != null){
                            shopModel.isSelect = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        mBottomDialogClickListener.dialogClick(shopModel);
                        // The close runs 200 ms later on mHandler, after the list refresh and the
                        // listener call; nulling the dialog afterwards turns showDialog and
                        // dismiss into no-ops for this instance.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                mCustomBottomDialog = null;
                            }
                        }, 200);
                    }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only hides the dialog and keeps its reference, so showDialog
                // can open it again.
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
