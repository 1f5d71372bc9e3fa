/*
 * Shows a non-cancelable centered dialog listing SKU price entries, with a summary line and left
 * and right buttons. Both buttons call the matching OnRuleClickListener method, if one is set, and
 * then dismiss the dialog. With showCostPrice set, the summary switches to a cost-price prompt and
 * the adapter switches to its cost-price mode. If there are more than three entries, the list is
 * held at three rows' height.
 */
package com.tortarel.juhuotong.ui.order.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.order.adapter.SkuItemPriceListAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class PriceRuleSelector {
    private Context mContext;
    private View mView;
    private List<SkuCheckModel> mSkuItemsModelList;
    private CustomBottomDialog mCustomBottomDialog;
    private View mLeftBtn;
    private View mRightBtn;
    private OnRuleClickListener mDialogClickListener;
    private RecyclerView mRecyclerView;

    private SkuItemPriceListAdapter mAdapter;
    /**
     * Stays false with the two-argument constructor.
     */
    private boolean showCostPrice;

    public PriceRuleSelector(Context context, List<SkuCheckModel> mSkuItemsModelList) {
        this.mContext = context;
        this.mSkuItemsModelList = mSkuItemsModelList;
        initView();
        initListener();
    }

    public PriceRuleSelector(Context context, List<SkuCheckModel> mSkuItemsModelList, boolean showCostPrice) {
        this.mContext = context;
        this.mSkuItemsModelList = mSkuItemsModelList;
        // This has to be assigned before initView, which reads it for both the summary text and
        // the adapter mode.
        this.showCostPrice = showCostPrice;
        initView();
        initListener();
    }

    public void setOnRuleClickListener(OnRuleClickListener onRuleClickListener) {
        this.mDialogClickListener = onRuleClickListener;
    }

    private void initView() {
        // The height set below is three-fifths of the screen height, computed in integer
        // arithmetic.
        mView = View.inflate(mContext, R.layout.price_rule_type_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        mCustomBottomDialog
                .setView(mView)
                .setGravity(Gravity.CENTER)
                .setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5)
                .build();
        // Touches outside the dialog do not close it, so the buttons are the intended way to
        // finish.
        mCustomBottomDialog.setCanceledOnTouchOutside(false);
        mLeftBtn = mView.findViewById(R.id.left_button);
        mRightBtn = mView.findViewById(R.id.right_button);

        TextView textView = mView.findViewById(R.id.tv_summary);
        // Without the flag, the summary keeps the text set in the layout.
        if (showCostPrice) {
            textView.setText("已修改商品成本价，是否记住本次入库成本价？");
        }
        initRecycleView();
    }

    /**
     * The listener fires on every dismissal, including the dismiss that follows each button click.
     */
    public void setOnDissmissListener(DialogInterface.OnDismissListener listener) {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.setOnDismissListener(listener);
        }
    }

    private void initRecycleView() {
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new SkuItemPriceListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        if (showCostPrice) {
            mAdapter.setShowCostPrice(showCostPrice);
        }
        // The adapter displays the caller's list instance directly.
        mAdapter.setNewData(mSkuItemsModelList);

        // These layout params are changed below only when there are more than three items.
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {

            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                //最多按三条数据手动计算尺寸
                int count = state.getItemCount();
                if (count > 0) {
                    // Clamps the rows measured to at most three; for example, 5 items give 3 and 2
                    // items give 2.
                    int realCount = count > 3 ? 3 : count;
                    int width = 0;
                    int height = 0;
                    for (int i = 0; i < realCount; i++) {
                        View view = recycler.getViewForPosition(0);//获取第一个view
                        if (view != null) {
                            measureChild(view, widthSpec, heightSpec);
                            // The width comes from the width spec's size, not from the child,
                            // while the height adds up each measured child's height.
                            int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                            int measuredHeight = view.getMeasuredHeight();
                            width = width <= measuredWidth ? measuredWidth : width;
                            height += measuredHeight;
                        }
                        setMeasuredDimension(width, height);
                    }
                } else {
                    // With no items, the default RecyclerView measuring is used.
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }

            }
        };
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        // For example, 5 items fix the height at 58 × 3 = 174 dp, converted to px. Three or fewer
        // keep the layout's own height.
        if (mSkuItemsModelList.size() > 3) {
            params.height = DensityUtil.dp2px(58 * 3);
            mRecyclerView.setLayoutParams(params);
        }
    }

    private void initListener() {
        // The left button calls leftClick, if a listener exists, and always dismisses.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.leftClick();
                }
                dismiss();
            }
        });

        // The right button mirrors the left one, but calls rightClick.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.rightClick();
                }
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    /**
     * Dismisses only if the dialog is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    /**
     * Neither callback receives any data, so the caller reads its own list for the outcome.
     */
    public interface OnRuleClickListener {
        void leftClick();

        void rightClick();
    }
}
