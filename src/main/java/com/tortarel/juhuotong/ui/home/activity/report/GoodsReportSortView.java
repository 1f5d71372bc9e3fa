/*
 * Draws the header row of sort cells for the item report; each cell carries its sort field name in
 * its tag and an arrow image as its second child. A click on a cell updates the shared
 * SortByModel, moves the highlighted arrow and passes the model to the listener. showStockSort and
 * showPurchaseSort change which cells are visible. When the current sort no longer fits, they
 * click a default cell with needCallBack cleared, so the listener learns the new sort but is told
 * not to fetch.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.SortByModel;

/*
* 商品报表选择排序的表头View
* */
public class GoodsReportSortView extends LinearLayout {

    public interface OnSortChangedListener {
        void onSortChanged(SortByModel sortBy, boolean canCallBack);
    }

    protected TextView mQtyTitleText;
    protected TextView mAmountTitleText;
    protected TextView mNameTitleText;

    private View mSaleQtySortBtn;
    private View mSaleAmountSortBtn;
    private View mReturnQtySortBtn;
    private View mReturnAmountSortBtn;
    private View mProfitSortBtn;
    private View mStockSortBtn;
    
    private View mPurchaseInSortBtn;
    private View mPurchaseOutSortBtn;

    private View mPurchaseSortLayout;
    private View mNormalSortLayout;

    private ImageView mSortingArrowImg;


    /**
     * Holds the current field and direction. This same instance is passed to the listener on every
     * change, so whatever the listener keeps sees later clicks too.
     */
    private SortByModel mSortByModel = new SortByModel();

    public GoodsReportSortView(Context context) {
        super(context);
        init(context);
    }

    public GoodsReportSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsReportSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    OnSortChangedListener onSortChangedListener;
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_sort_goods, this);

        mQtyTitleText = (TextView) view.findViewById(R.id.tv_qty_title);
        mAmountTitleText = (TextView) view.findViewById(R.id.tv_amount_title);
        mNameTitleText = (TextView) view.findViewById(R.id.tv_name_title);

        mSaleQtySortBtn = view.findViewById(R.id.layout_qty_sale);
        mSaleAmountSortBtn = view.findViewById(R.id.layout_amount_sale);
        mReturnQtySortBtn = view.findViewById(R.id.layout_return_qty);
        mReturnAmountSortBtn = view.findViewById(R.id.layout_return_amount);
        mProfitSortBtn = view.findViewById(R.id.layout_profit);
        mStockSortBtn = view.findViewById(R.id.layout_stock);
        //进销存报表
        mPurchaseInSortBtn = view.findViewById(R.id.layout_purchase_in);
        mPurchaseOutSortBtn = view.findViewById(R.id.layout_purchase_out);


        mSaleQtySortBtn.setOnClickListener(onSortClickListener);
        mSaleAmountSortBtn.setOnClickListener(onSortClickListener);
        mReturnQtySortBtn.setOnClickListener(onSortClickListener);
        mReturnAmountSortBtn.setOnClickListener(onSortClickListener);
        mProfitSortBtn.setOnClickListener(onSortClickListener);
        mStockSortBtn.setOnClickListener(onSortClickListener);
        mPurchaseInSortBtn.setOnClickListener(onSortClickListener);
        mPurchaseOutSortBtn.setOnClickListener(onSortClickListener);

        mNormalSortLayout = view.findViewById(R.id.layout_un_purchase);
        mPurchaseSortLayout = view.findViewById(R.id.layout_purchase);

        // The sale-quantity cell's arrow starts as the highlighted one, so the first click on any
        // cell greys that arrow.
        mSortingArrowImg = (ImageView) ((ViewGroup) mSaleQtySortBtn).getChildAt(1);

    }

    public void setNameText(String name) {
        mNameTitleText.setText(name);
    }

    public void setQtyTextVisible(int visible) {
        View parentView = (View) mQtyTitleText.getParent();
        parentView.setVisibility(visible);
    }

    public void setOnSortChangedListener(OnSortChangedListener listener) {
        this.onSortChangedListener = listener;
    }

    public void showStockSort(boolean show) {
        mStockSortBtn.setVisibility(show? View.VISIBLE:View.GONE);
        // If the hidden stock cell was the active sort, the sort moves to sale amount, descending,
        // without asking for a fetch.
        if (!show && mSortByModel.field.equals("stock_qty")) {
            needCallBack = false;
            mSaleAmountSortBtn.callOnClick();
        }
    }

    public void showPurchaseSort(boolean show){
        // Acts only when the visible layout actually changes, so repeated calls with the same
        // value do nothing. Switching back to the normal layout moves the sort to sale quantity;
        // switching to the purchase layout moves it to purchase-in.
        if (!show && mNormalSortLayout.getVisibility()==View.GONE){
            mNormalSortLayout.setVisibility(View.VISIBLE);
            mPurchaseSortLayout.setVisibility(View.GONE);
            needCallBack = false;
            mSaleQtySortBtn.callOnClick();
        }else if (show && mPurchaseSortLayout.getVisibility()==View.GONE){
            mNormalSortLayout.setVisibility(View.GONE);
            mPurchaseSortLayout.setVisibility(View.VISIBLE);
            needCallBack = false;
            mPurchaseInSortBtn.callOnClick();
        }
    }

    /**
     * Cleared just before a programmatic click and set back after the listener runs, so only that
     * one notification carries false.
     */
    boolean needCallBack = true;
    View.OnClickListener onSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String field = (String) view.getTag();
            ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(1);

            if (mSortingArrowImg != null) {
                mSortingArrowImg.setImageResource(R.drawable.arrow_updown_gray);
            }

            // Clicking the active field flips its direction. For example, desc becomes asc with an
            // up arrow, and a third click returns to desc with a down arrow. A newly chosen field
            // always starts descending.
            boolean isOrderField = mSortByModel.field.equals(field);
            if (isOrderField) {//之前选中了
                imageView.setImageResource(mSortByModel.sort.equals("desc") ?
                        R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
                mSortByModel.sort = mSortByModel.sort.equals("asc") ? "desc" : "asc";//交换升序和降序
            } else {
                imageView.setImageResource(R.drawable.arrow_long_down_blue);
                mSortByModel.field = field;
                mSortByModel.sort = "desc";//默认降序排序
            }

            mSortingArrowImg = imageView;

            if (onSortChangedListener != null) {
                onSortChangedListener.onSortChanged(mSortByModel, needCallBack);
                needCallBack = true;
            }

        }
    };
}
