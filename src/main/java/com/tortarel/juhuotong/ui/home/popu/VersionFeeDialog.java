/*
 * A bottom sheet where the user picks one fee plan from a horizontal list and sets a user count.
 * It shows the payable amount as the plan price times that count and reports the choice through an
 * OnCommitListener. setFeeModels stores the plans and derives the minimum count from the first
 * plan. bindChooseOrderData selects the first plan, wires the count field and its plus and minus
 * buttons, and sizes the items once layout has run. The same listener also receives taps on the
 * two agreement links, told apart by its string argument.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jelly.thor.maxnumberet.MaxEditTextView;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class VersionFeeDialog extends BottomSheetDialog {
    // 选中的费用信息
    private Pair<Integer, VersionModel.FeeModel> mSelectFeeModel;
    /**
     * Used for the hint dialog and for closing the keyboard; closeKeyboard checks it for null and
     * for a finishing or destroyed activity first.
     */
    private SoftReference<BaseActivity> mActivity = null;
    private LinearLayout mOrdersLayout;
    private MaxEditTextView mOrdersAccountEt;
    /**
     * Item width in pixels; it stays 0 until the posted pass in bindChooseOrderData computes it
     * from the window width.
     */
    private int mAccountPaymentItemWidth = 0;
    private OnCommitListener onCommitListener;
    private TextView mPayAmountText;
    /**
     * Lowest allowed user count, kept as a decimal string and compared through NumberUtils;
     * setFeeModels recomputes it.
     */
    private String mOrdersAccountInputMin = "1";
    private ArrayList<VersionModel.FeeModel> FeeModels;

    public VersionFeeDialog(BaseActivity context) {
        super(context);
        mActivity = new SoftReference<>(context);
        setContentView(R.layout.layout_version_fee);
        initView();
    }

    protected void initView() {
        // 关闭
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 应付金额
        mPayAmountText = (TextView) findViewById(R.id.tv_pay_amount);
        // 提交按钮
        View commitBtn = findViewById(R.id.btn_pay);
        // 购买账号条目
        mOrdersLayout = (LinearLayout) findViewById(R.id.layout_orders);
        if (FeeModels != null) {
            bindChooseOrderData(FeeModels);
        }

        // 提交按钮监听
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-null selection also means bindChooseOrderData has run, so the count field
                // below has been found.
                if (onCommitListener != null && mSelectFeeModel != null && mSelectFeeModel.getSecond() != null) {
                    String orderAccountEt = mOrdersAccountEt.getText().toString();
                    // Counts below 1, such as "0", get a toast; only then is the plan minimum
                    // checked. With a minimum of 5, an entry of 3 gets the hint dialog instead.
                    if (NumberUtils.compareTo(orderAccountEt, "1") < 0) {
                        ToastUtil.getInstance().showToast("请输入用户数！");
                        return;
                    }
                    if (NumberUtils.compareTo(orderAccountEt, mOrdersAccountInputMin) < 0) {
                        showDFHint("当前输入的员工数为" + orderAccountEt + "，续费员工数要大于等于" + mOrdersAccountInputMin);
                        return;
                    }
                    // The data pairs the plan with the count string; the empty tag marks a
                    // purchase, unlike the agreement taps below.
                    onCommitListener.onCommit(
                            new Pair<>(mSelectFeeModel.getSecond(), orderAccountEt),
                            ""

                    );
                }


            }
        });
        // The agreement links reuse the commit listener with null data; the tag string tells the
        // receiver which page was tapped.
        findViewById(R.id.tv_fuwuxieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null) {
                    onCommitListener.onCommit(
                            null,
                            "服务协议"
                    );
                }
            }
        });
        findViewById(R.id.tv_yinsixieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null) {
                    onCommitListener.onCommit(
                            null,
                            "隐私协议"
                    );
                }
            }
        });
    }

    private void showDFHint(String msg) {
        DFIosStyleHint.showNow(mActivity.get(), msg, "", "确定");
    }

    public void setFeeModels(ArrayList<VersionModel.FeeModel> feeModels) {
        FeeModels = feeModels;
        // Example: a first plan with buyUserCount "5" gives a minimum of "5". A value of "0", or a
        // null or empty list, gives "1".
        mOrdersAccountInputMin = feeModels != null && !feeModels.isEmpty() && NumberUtils.compareTo(feeModels.get(0).buyUserCount, "1") >= 0 ? feeModels.get(0).buyUserCount : "1";
        // Binds right away once initView has found the layout; otherwise only the list and the
        // minimum are stored.
        if (mOrdersLayout != null) {
            bindChooseOrderData(feeModels);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    // 绑定账号选择条目数据
    private void bindChooseOrderData(ArrayList<VersionModel.FeeModel> feeModels) {
        // A null or empty list leaves the earlier binding, the selection and the layout visibility
        // as they were.
        if (feeModels == null || feeModels.isEmpty()) {
            return;
        }
        // 默认选中第一个
        mSelectFeeModel = new Pair<>(0, feeModels.get(0));
        mOrdersLayout.setVisibility(View.VISIBLE);
        // 购买员工数量
        mOrdersAccountEt = (MaxEditTextView) findViewById(R.id.orders_account_et);
        // The lambda ignores its text argument and just recomputes the payable amount from the
        // field.
        mOrdersAccountEt.setModule(0, 999999.0, true, text -> updatePaymentPrice());
        mOrdersAccountEt.setOnFocusChangeListener(new MaxEditTextView.FocusChangeListenerCallback() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a value not above the minimum is reset to it; for example, with
                // a minimum of 5, "3" becomes "5".
                if (!hasFocus) {
                    if (NumberUtils.compareTo(mOrdersAccountEt.getText().toString(), mOrdersAccountInputMin) > 0) {

                    } else {
                        mOrdersAccountEt.setText(mOrdersAccountInputMin);
                    }
                }
            }
        });
        // The count starts at the minimum, so the first price shown is the first plan's price
        // times that minimum.
        mOrdersAccountEt.setText(mOrdersAccountInputMin);
        findViewById(R.id.orders_account_reduce_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                String cuuText = mOrdersAccountEt.getText().toString();
                // The minus button stops at the minimum. With a minimum of 5, "6" becomes "5", and
                // further taps do nothing.
                if (NumberUtils.compareTo(cuuText, mOrdersAccountInputMin) <= 0) {
                    return;
                }
                mOrdersAccountEt.setText(NumberUtils.sub(cuuText, "1"));
            }
        });
        findViewById(R.id.orders_account_add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cuuText = mOrdersAccountEt.getText().toString();
                mOrdersAccountEt.setText(NumberUtils.add(cuuText, "1"));
                closeKeyboard();
            }
        });
        RecyclerView ordersRv = findViewById(R.id.orders_rv);
        ordersRv.addItemDecoration(new UniversalItemDecoration(IntEKt.dp2px(10)));

        ordersRv.setAdapter(new BaseRecyclerViewAdapter<VersionModel.FeeModel>(
                R.layout.layout_teuqan_orders_msg,
                feeModels,
                NoDataTypeEnum.NULL
        ) {

            @Override
            public void convert(BaseViewHolder baseViewHolder, VersionModel.FeeModel model, int position) {
                // 设置item宽度
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) baseViewHolder.itemView.getLayoutParams();

                // Applied on every bind; rows bound before the posted width pass get width 0 until
                // notifyDataSetChanged rebinds them.
                params.width = mAccountPaymentItemWidth;
                baseViewHolder.itemView.setLayoutParams(params);
                TextView timeText = baseViewHolder.getView(R.id.tv_time); //订单选择时间
                timeText.setText(model.periodName);
                TextView descText = baseViewHolder.getView(R.id.tv_amount); //订单选择金额
                descText.setText(model.freePrice);


                // A full bind draws the selection from the stored position. The click handler
                // captures this bind's position and model.
                baseViewHolder.itemView.setSelected(position == mSelectFeeModel.getFirst());
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeKeyboard();
                        // The old position is kept so that both the previously selected row and
                        // the new one are refreshed. Passing a payload routes these refreshes to
                        // the payloads overload below, which only toggles the selected state.
                        int tem = mSelectFeeModel.getFirst(); //mSelectFeeModel的类型是Pair<Integer, VersionModel.FeeModel>
                        mSelectFeeModel = new Pair<>(position, model);
                        notifyItemChanged(tem, "");
                        notifyItemChanged(position, "");
                        updatePaymentPrice();
                    }
                });
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, VersionModel.FeeModel model, List<Object> payloads) {
                // Uses the holder's current binding position because no position parameter reaches
                // this overload.
                baseViewHolder.itemView.setSelected(mSelectFeeModel.getFirst() == baseViewHolder.getBindingAdapterPosition());
            }
        });
        // Posted so the window and its width are available. With more than 3 plans, the width
        // minus 55dp is divided by 3.5, so three and a half items fit across. With 3 or fewer, the
        // width minus 20dp and minus 10dp for each gap between items is split evenly. For example,
        // with 3 plans on a 1080px window at density 3: (1080 − 60 − 60) / 3 = 320px.
        ordersRv.post(new Runnable() {
            @Override
            public void run() {
                int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                if (feeModels.size() > 3) {
                    mAccountPaymentItemWidth = (int) ((width - IntEKt.dp2px(55)) / 3.5);
                } else {
                    int spaceWidth = 0;
                    for (int i = 1; i < feeModels.size(); i++) {
                        spaceWidth += IntEKt.dp2px(10);
                    }
                    mAccountPaymentItemWidth = (width - IntEKt.dp2px(20) - spaceWidth) / feeModels.size();
                }

                Timber.tag("123===").e("获取当前界面宽度======" + width);
                updatePaymentPrice();
                // Rebinds every row so the new width is applied to items already laid out.
                ordersRv.getAdapter().notifyDataSetChanged();
            }
        });
    }

    // 关闭软键盘
    private void closeKeyboard() {
        if (mActivity != null
                && mActivity.get() != null
                && !mActivity.get().isFinishing()
                && !mActivity.get().isDestroyed()) {
            CommonUtils.closeKeyboard(mActivity.get(), mOrdersAccountEt);
        }
    }

    private void updatePaymentPrice() {
        // Skipped until bindChooseOrderData has made a selection.
        if (mSelectFeeModel == null || mSelectFeeModel.getSecond() == null) {
            return;
        }
        // String arithmetic through NumberUtils. For example, freePrice "99" and count "3" give
        // "297" before formatting.
        String amount = NumberUtils.mul(mSelectFeeModel.getSecond().freePrice, mOrdersAccountEt.getText().toString());
        mPayAmountText.setText(StringEKt.formatNumber(amount));
    }
}
