/*
 * Shows a list of SkuCheckModel allocation rows in a centred CustomBottomDialog three fifths of
 * the screen tall, with an optional title and a right-hand button that only closes it. Each
 * constructor does all the setup at once: inflate the layout, build the dialog, fill the adapter,
 * then wire the button. The caller then only needs showDialog. A list of more than three rows
 * fixes the RecyclerView at 174dp so it scrolls inside the dialog.
 */
package com.tortarel.juhuotong.ui.home.weidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.AllocateBackGoodsListAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

/**
 * 以弹窗展示调拨商品列表
 */
public class AllocateDialogSelector {
    private RecyclerView mRecyclerView;
    private CustomBottomDialog mCustomBottomDialog;
    private View mView;
    private View mRightBtn;
    private Context mContext;
    private TextView mTitleView;
    /**
     * Stays null with the two-argument constructor, and then the layout's own title text is kept.
     */
    private String mTitle;

    private AllocateBackGoodsListAdapter mAdapter;
    private List<SkuCheckModel> mSkuItemsModelList;

    /**
     * No title is set, so the title view shows whatever the layout defines.
     */
    public AllocateDialogSelector(Context context, List<SkuCheckModel> mSkuItemsModelList) {
        this.mContext = context;
        this.mSkuItemsModelList = mSkuItemsModelList;
        this.initView();
        this.initListener();
    }

    public AllocateDialogSelector(Context context, String title, List<SkuCheckModel> mSkuItemsModelList) {
        this.mContext = context;
        this.mSkuItemsModelList = mSkuItemsModelList;
        // Must be assigned before initView, because initView reads it to fill the title view.
        this.mTitle = title;
        this.initView();
        this.initListener();
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.allocate_qty_dialog_layout, null);
        mTitleView = mView.findViewById(R.id.title);
        mCustomBottomDialog = new CustomBottomDialog(mContext);

        // The dialog is built before the buttons are looked up. Height is screen height times 3 /
        // 5 in integer pixels, e.g. 2000 gives 1200.
        this.mCustomBottomDialog
                .setView(this.mView)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5)
                .build();
        mRightBtn = mView.findViewById(R.id.right_button);
        // A null or empty title leaves the layout's text unchanged.
        if(mTitleView!=null && !StringUtil.isEmpty(mTitle)){
            mTitleView.setText(mTitle);
        }
        this.initRecycleView();
    }

    private void initRecycleView() {
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AllocateBackGoodsListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The caller's list is handed straight to the adapter; the size check below reads the same
        // list.
        mAdapter.setNewData(mSkuItemsModelList);
        LinearLayoutManager fullyLinearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
                // 得到子布局数量
                int count = state.getItemCount();
                if (count > 0) {
                    if (count > 3) {
                        count = 3;
                    }
                    int width = 0, height = 0;
                    for (int i = 0; i < count; i++) {
                        // 固定取位置 0 的子布局进行测量
                        View itemView = recycler.getViewForPosition(0);
                        if (itemView != null) {
                            measureChild(itemView, widthSpec, heightSpec);
                            // 取测量规格中的宽度
                            int measureWidth = View.MeasureSpec.getSize(widthSpec);
                            //获取子布局高度
                            int measureHeight = itemView.getMeasuredHeight();
                            width = width <= measureWidth ? measureWidth : width;
                            height += measureHeight;
                        }
                        setMeasuredDimension(width, height);
                    }
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        };
        fullyLinearLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // Up to three rows keep the layout's height; four or more fix the list at 174dp converted
        // to pixels.
        if(mSkuItemsModelList.size()>3){
            layoutParams.height = DensityUtil.dp2px(174);
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }


    private void initListener() {
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button has no callback; it only closes the dialog.
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (this.mCustomBottomDialog != null)
            this.mCustomBottomDialog.show();
    }

    public void dismiss() {
        // Checking isShowing makes repeated dismiss calls harmless.
        if (this.mCustomBottomDialog != null && this.mCustomBottomDialog.isShowing()) {
            this.mCustomBottomDialog.dismiss();
        }
    }
}
