/*
 * Shows a list of SKU rows whose checked quantities the user raises or lowers with plus and minus
 * buttons, configured by its host through setters before its view is built. initView copies the
 * flags, switch SKU id and keypad into a new adapter and hands it the list from setData, so both
 * must be called first. Each click changes model.checked_qty in place, redraws that row and posts
 * a SkuCheckChangeMessage on EventBus carrying the row's color. When the page becomes visible, the
 * rows are rebound and, 200 ms later, the first quantity field is focused and bound to the shared
 * number keypad.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.SkusDialogAdapter;
import com.tortarel.juhuotong.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.ui.home.popu.GoodsPopu;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SkusFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private boolean mIsFromBillingPage;
    private SkusDialogAdapter mAdapter;
    /**
     * Filtered copy built by setData; it stays null until setData runs, and initView passes it to
     * the adapter as it is.
     */
    private ArrayList<SkuCheckModel> list;
    private boolean mHasSize = true;
    private boolean mShowAllSkus = false; // 是否显示所有sku
    private String mSwitchSkuId = "";
    /**
     * Shared number keypad given to the adapter; showIme binds it to whichever quantity field it
     * focuses, so it must be set whenever a focusable field can be found.
     */
    private KeyBordView mKeyBordView;

    public void setHasSize(boolean hasSize) {
        mHasSize = hasSize;
    }

    public void setShowAllSkus(boolean showAllSkus) {
        mShowAllSkus = showAllSkus;
    }

    public void setmSwitchSkuId(String mSwitchSkuId) {
        this.mSwitchSkuId = mSwitchSkuId;
    }

    public void setKeyBordView(KeyBordView keyBoardView) {
        mKeyBordView = keyBoardView;
    }

    public void setIsFromBillingPage(boolean isFromBillingPage) {
        mIsFromBillingPage = isFromBillingPage;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_skus;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the notifyItemChanged after each plus or minus click redraws the
        // row without the default change animation.
        mRecyclerView.setItemAnimator(null);
        mAdapter = new SkusDialogAdapter();
        // The adapter takes these values only here, so setter calls made after initView never
        // reach it.
        mAdapter.setHasSize(mHasSize);
        mAdapter.setShowAllSkus(mShowAllSkus);
        mAdapter.setIsFromBillingPage(mIsFromBillingPage);
        mAdapter.setmSwitchSkuId(mSwitchSkuId);
        mAdapter.setKeyBordView(mKeyBordView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(list);
    }

    public BillType getBillType() {
        // Reads the bill type of the first row only; on an empty list get(0) throws, so callers
        // need at least one row.
        return mAdapter.getData().get(0).billType;
    }

    /**
     * Keeps only rows with a non-empty sku_id, so three models with one blank sku_id give a
     * two-row list. It replaces the field rather than the adapter's data, so it only shows if
     * called before initView.
     */
    public void setData(ArrayList<SkuCheckModel> l) {
        list = new ArrayList<SkuCheckModel>();
        for (SkuCheckModel model : l) {
            if (!StringUtil.isEmpty(model.sku_id)) {
                list.add(model);
            }
        }
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's model comes from the clicked view's tag, not from the position
                // argument.
                SkuCheckModel model = (SkuCheckModel) view.getTag();

                BillingDataManager dataManager = BillingDataManager.getInstance();
                boolean isStockReturn = false, isInternalPurchase = false, isSale = false;
                int id = view.getId();
                String saleText, stockText;
                // Sales orders use the sale and return words in the toasts below; any other order
                // type uses the stock-in and stock-return words.
                saleText = dataManager.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
                stockText = dataManager.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";

                if (id == R.id.btn_add) {
                    //调销售单：商品所属单据是退货单+数量为0 时提示退货数量不能为正数
                    //采购单：出仓+数量为0 时提示退仓数量不能为正数

                    isInternalPurchase = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.OUT;
                    isStockReturn = mIsFromBillingPage && model.billType == BillType.RETURN;

                    // In either case plus is refused at zero: a quantity of -1 becomes 0, and the
                    // next press only shows the toast and leaves 0.
                    if ((isInternalPurchase || isStockReturn)) {
                        if (model.checked_qty == 0) {
                            ((BaseActivity) getContext()).showToast(stockText + "数量不能为正数");
                            return;
                        }
                    }
                    model.checked_qty++;
                    ((BaseActivity) getContext()).playAdd();
                } else if (id == R.id.btn_minus) {
                    //调销售单：商品所属单据是销售单+数量为0 时提示销售数量不能为负数
                    //采购单：进仓+数量为0 时提示进仓数量不能为负数
                    isInternalPurchase = !mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.IN;
                    isSale = mIsFromBillingPage && model.billType == BillType.SALE;
                    // In either case minus is refused at zero: a quantity of 1 becomes 0, and the
                    // next press only shows the toast.
                    if ((isInternalPurchase || isSale)) {
                        if (model.checked_qty == 0) {
                            ((BaseActivity) getContext()).showToast(saleText + "数量不能为负数");
                            return;
                        }
                    }
                    // While GoodsPopu's static mPopuIndex equals PEIFAHUO_SWITCH_SKU, minus is
                    // also refused at zero, whatever the order type or bill type.
                    if (GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU) {
                        if (model.checked_qty == 0) {
                            ((BaseActivity) getContext()).showToast("数量不能为负数");
                            return;
                        }
                    }
                    ((BaseActivity) getContext()).playMul();
                    model.checked_qty--;
                }

                //把焦点从edittext移走
                View focusView = mRecyclerView.findFocus();

                if (focusView != null) {
                    focusView.clearFocus();
                }
                // Only the clicked row is rebound to show its new quantity. A child click on any
                // view other than the two buttons also reaches here, refreshing and posting
                // without a quantity change.
                mAdapter.notifyItemChanged(position);

                // Refused clicks returned earlier, so this message follows only clicks that were
                // not blocked.
                EventBus.getDefault().post(new SkuCheckChangeMessage(model.color));
            }
        });
    }

    public void notyfyData() {
        // Before initView has created the adapter this does nothing.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void showIme(int position) {
        // Acts only while the list is scrolled to its top row; getViewByPosition gives null for a
        // row that has no bound view.
        if (null != mRecyclerView && ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            EditText et = (EditText) mAdapter.getViewByPosition(position, R.id.tv_qty_color);

            // A row whose quantity field is missing or not focusable hands focus to the next row
            // instead.
            if (et != null && et.isFocusable()) {
                et.requestFocus();
                mKeyBordView.bindEdit(et);
            } else {
                // The next row is tried only when the list is longer than position + 1. For
                // position 0 that means at least 2 rows.
                if (mAdapter.getData().size() > position + 1) {
                    EditText et1 = (EditText) mAdapter.getViewByPosition(position + 1, R.id.tv_qty_color);

                    if (et1 != null && et1.isFocusable()) {
                        et1.requestFocus();
                        mKeyBordView.bindEdit(et1);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("setUserVisibleHint", isVisibleToUser + "");

        // This hint can arrive before initView, when mAdapter is still null, so the check skips
        // that call.
        if (mAdapter != null && mAdapter.getData() != null) {
            if (mAdapter.getData().size() > 0 && isVisibleToUser) {
                mAdapter.notifyDataSetChanged();

                // The 200 ms delay gives the rebound rows time to be laid out, so showIme(0) can
                // find their views.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIme(0);
                    }
                }, 200);
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is attached to this fragment.
        return null;
    }
}
