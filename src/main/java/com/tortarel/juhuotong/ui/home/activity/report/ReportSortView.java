/*
 * Draws a report header row with a name title and two sortable columns, quantity and amount, and
 * keeps one shared SortByModel of field and direction. Each sort button's tag holds the field name
 * it sorts by, and its second child, index 1, must be the arrow ImageView. mSortingArrowImg tracks
 * the arrow currently shown in blue. Clicks and the resetting setter report the model to the
 * registered listener, while the keeping setter only redraws the arrows.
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

public class ReportSortView extends LinearLayout {

    protected TextView mNameTitleText;
    protected TextView mQtyTitleText;
    protected TextView mAmountTitleText;
    private View mQtySortBtn;
    private View mAmountSortBtn;
    private ImageView mSortingArrowImg;
    /**
     * Shared sort state; the same instance is passed to the listener each time, so a listener that
     * keeps it sees later changes.
     */
    private SortByModel mSortByModel = new SortByModel();

    public ReportSortView(Context context) {
        super(context);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_report_sort, this);
        mQtyTitleText = findViewById(R.id.tv_qty_title);
        mAmountTitleText = findViewById(R.id.tv_amount_title);
        mNameTitleText = findViewById(R.id.tv_name_title);

        mQtySortBtn = findViewById(R.id.layout_qty_sort);
        mAmountSortBtn = findViewById(R.id.layout_amount_sort);
        mQtySortBtn.setOnClickListener(onSortClickListener);
        mAmountSortBtn.setOnClickListener(onSortClickListener);
        // The amount column starts as the highlighted arrow.
        mSortingArrowImg = (ImageView) ((ViewGroup) mAmountSortBtn).getChildAt(1);
    }

    public void setNameText(String nameText) {
        mNameTitleText.setText(nameText);
    }

    /**
     * Relabels both columns, sets their field tags, and resets sorting to the amount field,
     * descending, with the quantity arrow grey. It notifies the listener, so callers get a sort
     * event every time the columns change.
     */
    public void setQtyTextAndAmountText(String qtyText, String qtyTag, String amountText, String amountTag) {
        mQtyTitleText.setText(qtyText);
        mQtySortBtn.setTag(qtyTag);
        mAmountTitleText.setText(amountText);
        mAmountSortBtn.setTag(amountTag);

        mSortByModel.sort = "desc";
        mSortByModel.field = amountTag;
        mSortingArrowImg = (ImageView) ((ViewGroup) mAmountSortBtn).getChildAt(1);
        ((ImageView) ((ViewGroup) mQtySortBtn).getChildAt(1)).setImageResource(R.drawable.arrow_updown_gray);
        mSortingArrowImg.setImageResource(R.drawable.arrow_long_down_blue);
        if (onSortChangedListener != null) {
            onSortChangedListener.onSortChanged(mSortByModel);
        }
    }

    /**
     * Relabels and retags the columns but keeps the current field and direction. Each arrow is
     * blue only if its new tag equals the stored field. No listener is called.
     */
    public void setQtyTextAndAmountTextKeepingSort(String qtyText, String qtyTag, String amountText, String amountTag) {
        mQtyTitleText.setText(qtyText);
        mQtySortBtn.setTag(qtyTag);
        mAmountTitleText.setText(amountText);
        mAmountSortBtn.setTag(amountTag);

        ImageView qtySortImg = (ImageView) ((ViewGroup) mQtySortBtn).getChildAt(1);
        ImageView amountSortImg = (ImageView) ((ViewGroup) mAmountSortBtn).getChildAt(1);
        if (mSortByModel.field.equals(qtyTag)) {
            qtySortImg.setImageResource(mSortByModel.sort.equals("asc") ? R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
        } else {
            qtySortImg.setImageResource(R.drawable.arrow_updown_gray);
        }
        if (mSortByModel.field.equals(amountTag)) {
            amountSortImg.setImageResource(mSortByModel.sort.equals("asc") ? R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
        } else {
            amountSortImg.setImageResource(R.drawable.arrow_updown_gray);
        }
    }

    /**
     * Takes a View visibility constant and applies it to the quantity title's parent, hiding or
     * showing the whole column and not just its text.
     */
    public void setQtyTextVisible(int visible){
        View parent = (View) mQtyTitleText.getParent();
        parent.setVisibility(visible);
    }

    /**
     * A second click on the active column flips the direction: from "desc" the arrow turns up and
     * sort becomes "asc", and the reverse. A click on another column greys the old arrow and
     * starts the new field descending.
     */
    OnClickListener onSortClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String sort_field = (String) v.getTag();
            ImageView arrowImg = (ImageView) ((ViewGroup) v).getChildAt(1);
            if (mSortByModel.field.equals(sort_field)) {//同一字段，切换升降序
                arrowImg.setImageResource(mSortByModel.sort.equals("desc") ? R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
                mSortByModel.sort = mSortByModel.sort.equals("asc") ? "desc" : "asc";

            } else {
                mSortingArrowImg.setImageResource(R.drawable.arrow_updown_gray);
                arrowImg.setImageResource(R.drawable.arrow_long_down_blue);
                mSortingArrowImg = arrowImg;
                mSortByModel.field = sort_field;
                mSortByModel.sort = "desc";

            }
            if (onSortChangedListener != null) {
                onSortChangedListener.onSortChanged(mSortByModel);
            }
        }
    };

    /**
     * Optional; without it, sort changes only update the arrows.
     */
    OnSortChangedListener onSortChangedListener;

    public void setOnSortChangedListener(OnSortChangedListener onSortChangedListener) {
        this.onSortChangedListener = onSortChangedListener;
    }

    public interface OnSortChangedListener {
        void onSortChanged(SortByModel sortBy);
    }
}
