/*
 * First tab of the quick-start flow, where the user sets up basic data. Its buttons open goods
 * creation, goods or purchase import and purchase creation, and the copy button puts a fixed text
 * on the clipboard. The add-salesperson button first checks the staff quota before opening the
 * user screen. On every resume it posts a report request that fills the goods, customer and
 * salesperson counts. The salesperson count is kept in mSellerNumberStr, so the quota check
 * depends on that report having succeeded first. The floating consult view and the consult dialog
 * are handled by the host activity.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.ui.home.activity.AddDrpsActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserDetialActivity;
import com.tortarel.juhuotong.ui.setting.widget.DFBuyAddUser;
import com.tortarel.juhuotong.widget.DragFloatingCloseView;

import java.util.ArrayList;
import java.util.List;

public class QuickStepFirstFragment extends BaseFragment implements View.OnClickListener {

    private View mAddGoodsBtn;
    private View mImportGoodsBtn;
    private View mImportPurchaseBtn;
    private View mAddPurchaseBtn;
    private View mAddSellerBtn;
    private View mCopyBtn;

    private TextView mGoodsQtyText;
    private TextView mCustomerQtyText;
    private TextView mSellerQtyText;

    /**
     * Raw salesperson count from the last successful report; null until one arrives, and used as
     * the second argument of the quota comparison.
     */
    private String mSellerNumberStr;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        mAddGoodsBtn = rootView.findViewById(R.id.btn_add_goods);
        mImportGoodsBtn = rootView.findViewById(R.id.btn_import_goods);
        mImportPurchaseBtn = rootView.findViewById(R.id.btn_import_purchase);
        mAddPurchaseBtn = rootView.findViewById(R.id.btn_add_purchase);
        mAddSellerBtn = rootView.findViewById(R.id.btn_add_seller);
        mCopyBtn = rootView.findViewById(R.id.btn_copy);
        mGoodsQtyText = ((TextView) rootView.findViewById(R.id.tv_qty_goods));
        mCustomerQtyText = ((TextView) rootView.findViewById(R.id.tv_qty_customer));
        mSellerQtyText = ((TextView) rootView.findViewById(R.id.tv_qty_seller));
        // The draggable consult view is in this layout, so its click callback is wired here rather
        // than in initListener.
        initZiXun(rootView);
    }

    private void initZiXun(View rootView) {
        DragFloatingCloseView dragFloatingCloseView = rootView.findViewById(R.id.zi_xun_dfcv);
        dragFloatingCloseView.setCallback(new DragFloatingCloseView.Callback() {
            @Override
            public void click() {
                showZiXunDialog();
            }
        });
    }

    @Override
    protected void initListener() {
        mAddGoodsBtn.setOnClickListener(this);
        mImportGoodsBtn.setOnClickListener(this);
        mImportPurchaseBtn.setOnClickListener(this);
        mAddPurchaseBtn.setOnClickListener(this);
        mAddSellerBtn.setOnClickListener(this);
        mCopyBtn.setOnClickListener(this);
    }

    /**
     * Cleared on the first resume, so only the first report load shows the progress indicator;
     * later loads refresh silently.
     */
    boolean isFirstLoad = true;

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onClick(View view) {
        // Stays null in the copy branch, so the check below starts nothing for it.
        Intent intent = null;
        if (view == mCopyBtn) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", "https://pc.example");
            clipboard.setPrimaryClip(clip);
            showToast("复制成功");
        } else if (view == mAddGoodsBtn) {
            intent = new Intent(getActivity(), GoodsNewActivity.class);
        } else if (view == mImportGoodsBtn) {
            intent = new Intent(getActivity(), ImportGoodsActivity.class);
        } else if (view == mImportPurchaseBtn) {
            intent = new Intent(getActivity(), ImportGoodsActivity.class);
            intent.putExtra("importPurchase", true);
        } else if (view == mAddPurchaseBtn) {
            intent = new Intent(getActivity(), AddDrpsActivity.class);
            intent.putExtra("isDefaultAddress", true);
        } else if (view == mAddSellerBtn) {
            // Returns early because whether any screen opens depends on an asynchronous network
            // reply.
            getUserMaxNumber();
            return;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    private void getUserMaxNumber() {
        // Super-version accounts skip the quota request and go straight to adding a user.
        if (VersionManager.isSupperVersion()) {
            gotoAddUser();
            return;
        }
        // The request body is a one-element list holding an empty JSON object serialized to a
        // string.
        List<Object> jsonList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonList.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/admin.aspx", "GetBuyUserCountByCoId", jsonList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String itemkey, String msg) {
                dismissProgress();
                // The first argument is the count returned by the server and the second the
                // current salesperson count. A result of zero or below shows the limit dialog with
                // the server's count, and any positive result opens the add-user screen.
                int c = NumberUtils.compareTo(itemkey, mSellerNumberStr);
                if (c <= 0) {
                    showDFBuyUser(itemkey);
                } else {
                    gotoAddUser();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                // On failure only the server message is shown; no screen is opened.
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }

    private void gotoAddUser() {
        startActivity(new Intent(getActivity(), UserDetialActivity.class));
    }

    /**
     * Receives the count returned by the quota request, which is inserted into the limit message.
     */
    private void showDFBuyUser(String seller) {
        String message = "你购买的员工数为 " +
                seller +
                "，员工已达到上限，无法添加新的员工，可点击【去购买】购买更多员工数。";
        DFIosStyleHint.showNow(QuickStepFirstFragment.this, message, "取消", "去购买", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                // The right button opens the purchase dialog through the child fragment manager;
                // leftClick has no action.
                DFBuyAddUser.newInstance().showNow(getChildFragmentManager(), "DFBuyAddUser");
            }

            @Override
            public void leftClick() {

            }
        });
    }


    /**
     * Delegates to the host only when it is a QuickUseActivity; under any other host, or when
     * detached, nothing happens.
     */
    private void showZiXunDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof QuickUseActivity) {
                ((QuickUseActivity) activity).showZiXunDialog();
            }
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_quick_user_step_first;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the counts after the user returns from the add or
        // import screens.
        loadBasicVersionQuickEntryReport();
    }

    private void loadBasicVersionQuickEntryReport() {
        if (isFirstLoad) {
            showProgress();
            isFirstLoad = false;
        }
        JustRequestUtil.post("/jht/webapi/ReportNew.aspx", "LoadBasicVersionQuickEntryReport", new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                // The payload is parsed as a JSON string; each key is checked separately, so a
                // missing field leaves that label's previous text.
                String data = (String) o;
                JSONObject jsonObject = JSONObject.parseObject(data);
                if (jsonObject.containsKey("itemQty")) {
                    mGoodsQtyText.setText("您的商品数：" + jsonObject.getString("itemQty"));
                }
                if (jsonObject.containsKey("customerQty")) {
                    mCustomerQtyText.setText("您的客户数：" + jsonObject.getString("customerQty"));
                }
                if (jsonObject.containsKey("salesManQty")) {
                    // Kept as a string for the later quota comparison in getUserMaxNumber.
                    mSellerNumberStr = jsonObject.getString("salesManQty");
                    mSellerQtyText.setText("您的业务员数：" + mSellerNumberStr);
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                JhtDialog.showError(getActivity(), msg);
                dismissProgress();
            }
        });
    }
}
