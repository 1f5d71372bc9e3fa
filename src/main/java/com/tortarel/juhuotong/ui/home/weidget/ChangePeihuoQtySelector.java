/*
 * Shows SKUs in a centred confirmation dialog three fifths of the screen tall, with left and right
 * buttons that notify an OnChangeQtyClickListener and then close the dialog. The handle type
 * chosen at construction decides the wording: for FAHUO_ALLOCATE_ORDER the title says the
 * allocation order's goods are not fully matched, and the buttons read cancel and confirm change.
 * Other types keep the layout's texts. The handle type is also passed to the list adapter. More
 * than three rows fix the list at 174dp so it scrolls.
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

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.ChangePeihuoQtyListAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class ChangePeihuoQtySelector {
    private RecyclerView mRecyclerView;
    private CustomBottomDialog mCustomBottomDialog;
    private View mView;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mTitleText;
    private Context mContext;
    /**
     * May stay null; the buttons still close the dialog without any callback.
     */
    private OnChangeQtyClickListener mDialogClickListener;

    private ChangePeihuoQtyListAdapter mAdapter;
    private List<SkuCheckModel> mSkuItemsModelList;
    /**
     * Read inside initView, so it has to be set before initView runs.
     */
    private PeidanHandleTypeEnum mHandleType;

    public ChangePeihuoQtySelector(Context context, List<SkuCheckModel> mSkuItemsModelList,PeidanHandleTypeEnum mHandleType) {
        this.mContext = context;
        this.mSkuItemsModelList = mSkuItemsModelList;
        // Assigned before initView and initListener, which read this field and the SKU list.
        this.mHandleType=mHandleType;
        this.initView();
        this.initListener();
    }

    /**
     * Can be set after construction, because the click handlers read the field at click time.
     */
    public void setOnChangeQtyClickListener(OnChangeQtyClickListener listener) {
        this.mDialogClickListener = listener;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.change_qty_dialog_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);

        this.mCustomBottomDialog
                .setView(this.mView)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5)
                .build();
        mLeftBtn = mView.findViewById(R.id.left_button);
        mRightBtn = mView.findViewById(R.id.right_button);
        mTitleText = mView.findViewById(R.id.tv_title);

        // Only this handle type replaces the layout's title and button texts.
        if (mHandleType==PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER){
            mTitleText.setText("当前调拨单商品未完全配齐，商品如下");
            mLeftBtn.setText("取消");
            mRightBtn.setText("确认修改");
        }
        this.initRecycleView();
    }

    private void initRecycleView() {
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ChangePeihuoQtyListAdapter();
        // The adapter gets the handle type before its data is set.
        mAdapter.setmHandleType(mHandleType);
        mAdapter.bindToRecyclerView(mRecyclerView);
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
        // Up to three rows keep the layout height; four or more fix the list at 174dp converted to
        // pixels.
        if (mSkuItemsModelList.size() > 3) {
            layoutParams.height = DensityUtil.dp2px(174);
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }


    private void initListener() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogClickListener != null) {
                    // The listener runs before the dialog closes, in the same click.
                    mDialogClickListener.leftClick();
                }
                dismiss();
            }
        });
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
        if (this.mCustomBottomDialog != null)
            this.mCustomBottomDialog.show();
    }

    public void dismiss() {
        // Checking isShowing makes a second dismiss, for example after a button click, do nothing.
        if (this.mCustomBottomDialog != null && this.mCustomBottomDialog.isShowing()) {
            this.mCustomBottomDialog.dismiss();
        }
    }

    /**
     * Callback for the two buttons: leftClick for the left button and rightClick for the right.
     * The dialog closes itself after either one.
     */
    public interface OnChangeQtyClickListener {
        void leftClick();

        void rightClick();
    }
}
