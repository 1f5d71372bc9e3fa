/*
 * Turns one home-screen fragment into either a two-tab goods picker (search or scan) or a
 * scan-driven panel, depending on the shared BillingDataManager order type. In stall receive
 * (CHECKGOODS), freight handover (KUAIDIJIAOJIE) and customer sign (KEHUQIANSHOU), ids from the
 * shared scan edit, the camera scanner or a typed dialog all go through actionAfterScan. That call
 * posts ScanGoodsHand and shows the returned order; customer sign first loads a SignSaleOutModel
 * and then shows one order on a panel or several same-customer orders in a list. The mKH_* ids,
 * mLastScanSignModel, the sign adapter rows, both gh ids and the selected logistics company are
 * shared by the scan callbacks and the sign, pay and modify buttons. Local broadcasts switch modes
 * and clear state, and every dismissProgress refocuses the scan edit.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.LogisticCompanySelector;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.model.OrderBillingEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.activity.GoodsNewActivity;
import com.tortarel.juhuotong.ui.home.RequestManager;
import com.tortarel.juhuotong.ui.home.activity.BatchDetialActivity;
import com.tortarel.juhuotong.ui.home.activity.CheckOtherSignOrderActivity;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.ui.home.adapter.SignAdapter;
import com.tortarel.juhuotong.ui.home.model.GoodsSearchModel;
import com.tortarel.juhuotong.ui.home.model.bean.SignSaleOutModel;
import com.tortarel.juhuotong.ui.order.activity.OrderPayActivity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the raw BasePresenter type; createPresenter returns null, so all server calls here go
 * through NetHelper, RequestManager or GoodsSearchModel directly.
 */
public class GoodsSearchFragment extends BaseFragment<BasePresenter> {
    private View mAddGoodsBtn;

    private ViewPager mViewPager;
    private FragmentPagerAdapter mPageAdapter;
    private XTabLayout mTabLayout;
    /**
     * Page titles for the pager; getCount returns this array's length, so it must keep the same
     * size and order as fragmentList (search first, scan second).
     */
    private String[] titleArray = new String[]{"   搜索选款   ", "   扫描选款   "};
    /**
     * Holds the two tab fragments at the indexes the adapter asks for; it is cleared at the start
     * of initView so a rebuilt view does not append a second pair.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    private LinearLayout mCheckGoodsLayout;
    private TextView mCheckGoodsTitleText;
    private EditText mScanEdit;
    private View mScanLIdImg;
    /**
     * Kept as fields so setPage and setUserVisibleHint can move focus or the keyboard into the
     * active tab.
     */
    SearchFragment searchFragment;
    ScanBillingFragment scanBillingFragment;

    private View mChekckGoodView;
    private TextView mLIdText;
    private TextView mOrderIdText;
    private TextView mReceiverText;

    private View mKHViewGroup;
    private TextView mKHLIdText;
    private TextView mKHCountText;
    private TextView mKHReceiverText;
    private TextView mKHMoneyText;
    private TextView mKHRemark;
    private ImageView mSignImage;

    private View mKHOperationGroup;
    private TextView mKHGivenUpBtn;
    private TextView mKHGoPayBtn;
    private TextView mKHDebtBtn;
    private TextView mKHMonthSigBtn;

    private View mLogisCompanyView;
    private TextView mLogisompanyText;
    private TextView mInputlogisticText;

    private View mLogistiTransGroup;
    private TextView mLogisticLIdText;
    private TextView mLogisticDateText;
    private TextView mLogisticReceiverText;
    private TextView mLogisticCountText;

    private View mStallReceiveGoodsTopLayout;
    private TextView mFirstDrpKeyText;
    private TextView mExpressNameText;
    private TextView mBacthNoText;
    private TextView mReceivedQtyText;
    private TextView mUnReceivedQtyText;
    private LinearLayout mMainLayout;
    private View mSecondScanLayout;

    private View mCheckBatchDetialBtn;
    private TextView mBatchNoOfExpressText;

    private View mStallReceiveScanBtn;
    private View mStallReceiveExpressBtn;
    private TextView mStallReceiveExpressText;
    private TextView mStallReceiveDrpNameText;
    /**
     * Batch id that the server returns for stall receive; while non-empty it is sent as gh_id with
     * each later scan so they join the same batch, and the clear broadcast empties it.
     */
    private String mStallReceiveGh_id;
    /**
     * Batch id for freight handover; once set, the company picker and the batch-number dialog
     * refuse changes until the clear broadcast empties it.
     */
    private String mHyjjGh_id;
    /**
     * Shown by refreshKHView and hidden by resetKHView; it starts the modify-order flow for
     * mKH_o_id.
     */
    private View mCustomerSignUpdateOrderBtn;

    /**
     * Created at field init and never reassigned here, so the null checks in the sign methods do
     * not fire in this code.
     */
    private GoodsSearchModel mGoodsSearchModel = new GoodsSearchModel();
    /**
     * Order id of the sign panel's current order; it is used for order detail, pay and modify, and
     * resetKHView empties it.
     */
    private String mKH_o_id;
    /**
     * In/out id written both by each ScanGoodsHand success and by afterSignScan; it chooses the
     * pay target when is_inout_settle is true.
     */
    private String mKH_io_id;
    /**
     * Customer id from the latest ScanGoodsHand response; gotoGetMoney sends it as drp_co_id.
     */
    private String mKH_drp_co_id;
    /**
     * Whether the shown order is signed; together with ar it decides whether the pay, debt and
     * month buttons hide and whether the stamp image shows.
     */
    private boolean isDoneSign;
    /**
     * Copied from each scan response; when true, payments and detail pages use io_id, and
     * otherwise they use o_id.
     */
    private boolean is_inout_settle;
    /**
     * Recomputed for each loaded sign model from its labels; the modify button refuses when both
     * this and is_inout_settle are true.
     */
    private boolean isFenpifahuo = false;

    private View mSignListLayout;
    private RecyclerView mSignRecyclerView;
    private SignAdapter mSignAdapter;
    private TextView mOweText;

    private View mSignCheckOtherOrderBtn2;
    private View mSignCheckOtherOrderBtn;
    /**
     * Latest customer-sign model; it seeds the first list row when a second qualifying order
     * arrives and feeds the pay, check-other and label-merge paths, and it is null after a reset.
     */
    private SignSaleOutModel mLastScanSignModel;
    private ScrollView mScrollView;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_goods_search;
    }

    @Override
    protected void initData(View root, Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View root) {
        mAddGoodsBtn = findViewById(R.id.btn_add);
        // Emptied before the fragments are added again, because the list is a field that outlives
        // a view rebuild.
        fragmentList.clear();

        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        mCheckGoodsLayout = findViewById(R.id.layout_check_goods);
        mCheckGoodsTitleText = findViewById(R.id.tv_title_check_goods);
        mScanLIdImg = findViewById(R.id.iv_scan_lid);

        searchFragment = new SearchFragment();
        scanBillingFragment = new ScanBillingFragment();

        fragmentList.add(searchFragment);
        fragmentList.add(scanBillingFragment);

        mChekckGoodView = findViewById(R.id.chekck_good_view);
        mLIdText = findViewById(R.id.tv_l_id);
        mOrderIdText = findViewById(R.id.tv_o_id);
        mReceiverText = findViewById(R.id.tv_receiver);

        mKHViewGroup = findViewById(R.id.show_content_vew);
        mKHRemark = findViewById(R.id.remark_tv);
        mKHLIdText = findViewById(R.id.kh_tv_l_id);
        // Underlined because tapping this text opens the order detail through goToOrderDetail.
        mKHLIdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mKHCountText = findViewById(R.id.kh_tv_count);
        mKHReceiverText = findViewById(R.id.kh_tv_receiver);
        mKHMoneyText = findViewById(R.id.tv_momey);

        // Child fragment manager, so the two tabs belong to this fragment and not to the host
        // activity.
        mPageAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // The list is typed as BaseFragment, so each entry is cast to Fragment for the
                // adapter.
                return (Fragment) fragmentList.get(i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            @Override
            public int getCount() {
                return titleArray.length;
            }

            @Override
            public long getItemId(int position) {
                // Returning the position makes FragmentPagerAdapter tag each page by its index, so
                // a recreated pager finds the same two fragments again.
                return position;
            }
        };

        mViewPager.setAdapter(mPageAdapter);

        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Stores the tab as a 1-based string under the user id plus "choose_goods_model":
                // page 0 saves "1" and page 1 saves "2"; the check below opens the scan tab only
                // for "2".
                JustSP.getInstance().addJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model", i + 1 + "");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }
        });

        //打开页面 显示搜索
        if (JustSP.getInstance().getJustSetting(JustSP.getInstance().getUserID() + "choose_goods_model").equalsIgnoreCase("2"))
            mViewPager.setCurrentItem(1);
        else
            mViewPager.setCurrentItem(0);

        //扫描公用edit
        mScanEdit = findViewById(R.id.scan_edit);
        // The shared scan edit is handed to ViewUtil.forbidSoft; the scan modes read it through
        // the editor action and refocus it through requestScanEdit.
        ViewUtil.forbidSoft(mScanEdit, mFragmentActivity);

        // In the three scan modes, focus goes to the shared edit so the next scan lands there; in
        // any other mode the scan tab's own edit takes focus.
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE || BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
            mScanEdit.setText("");
            mScanEdit.requestFocus();
        } else {
            scanBillingFragment.setEditFocus();
        }
        mSignImage = findViewById(R.id.khqs_sign_img);
        mKHOperationGroup = findViewById(R.id.qhqs_btn_group);
        mKHGivenUpBtn = findViewById(R.id.given_up_btn);
        mKHGoPayBtn = findViewById(R.id.go_pay_btn);
        mKHDebtBtn = findViewById(R.id.debt_btn);
        mKHMonthSigBtn = findViewById(R.id.month_sign_btn);

        mLogisCompanyView = findViewById(R.id.logistic_company_viewgroup);
        mLogisompanyText = findViewById(R.id.logistic_company);
        mInputlogisticText = findViewById(R.id.input_logistic_text);

        mLogistiTransGroup = findViewById(R.id.logistic_content);
        mLogisticLIdText = findViewById(R.id.logistic_tv_l_id);
        mLogisticDateText = findViewById(R.id.logistic_tv_date);
        mLogisticReceiverText = findViewById(R.id.logistic_tv_receiver);
        mLogisticCountText = findViewById(R.id.logistic_tv_count);

        mStallReceiveGoodsTopLayout = findViewById(R.id.layout_receive_goods);

        mCheckBatchDetialBtn = findViewById(R.id.btn_bacth_detial);
        mBatchNoOfExpressText = findViewById(R.id.btn_bacth_no);

        mStallReceiveScanBtn = findViewById(R.id.layout_scan_stall_receive);
        mStallReceiveExpressBtn = findViewById(R.id.layout_express_stall_receive);
        mStallReceiveExpressText = findViewById(R.id.tv_express_stall_receive);
        mStallReceiveDrpNameText = findViewById(R.id.tv_drp_name_stall_receive);
        mCustomerSignUpdateOrderBtn = findViewById(R.id.btn_update_order_customer_sign);

        mSecondScanLayout = findViewById(R.id.layout_scan_second);

        mSignListLayout = findViewById(R.id.layout_customersign_list);
        mOweText = findViewById(R.id.tv_owe);
        mSignCheckOtherOrderBtn = findViewById(R.id.btn_check_other_order);
        mSignCheckOtherOrderBtn2 = findViewById(R.id.btn_check_other_order2);
        mMainLayout = findViewById(R.id.layout_main);
        mScrollView = findViewById(R.id.scrollview);
        // This view is declared further down with the sign-list fields; it is found here so
        // initListener can attach the click listener.
        mSignResetBtn = findViewById(R.id.tv_sign_reset);

    }

    /**
     * Built lazily by showSignListLayout when the list first appears; until then mSignAdapter is
     * null, which hasSignListData treats as an empty list.
     */
    private void initSignRecyclerView() {
        mSignRecyclerView = findViewById(R.id.rv_sign);
        mSignRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSignAdapter = new SignAdapter();
        mSignAdapter.bindToRecyclerView(mSignRecyclerView);
    }

    @Override
    protected void initListener() {
        // The enter action (checked by isKeyEnter) sends the edit's text to actionAfterScan; the
        // method returns true so the event is consumed and not handled twice.
        mScanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String l_id = mScanEdit.getText().toString();
                    // A false result means handover mode with no company chosen; the scan is
                    // dropped and the company picker opens instead.
                    if (!isNeedSelectLogisticCompany()) {
                        showToast("请先选择快递");
                        getJhtLogistics();
                        return true;
                    }
                    actionAfterScan(l_id);
                    return true;
                }
                return false;
            }
        });

        mKHGivenUpBtn.setOnClickListener(onMultiClickListener);
        mKHGoPayBtn.setOnClickListener(onMultiClickListener);
        mKHDebtBtn.setOnClickListener(onMultiClickListener);
        mKHMonthSigBtn.setOnClickListener(onMultiClickListener);

        mKHLIdText.setOnClickListener(onMultiClickListener);

        mLogisCompanyView.setOnClickListener(onMultiClickListener);
        mInputlogisticText.setOnClickListener(onMultiClickListener);

        mBatchNoOfExpressText.setOnClickListener(onMultiClickListener);
        mCheckBatchDetialBtn.setOnClickListener(onMultiClickListener);
        mStallReceiveExpressBtn.setOnClickListener(onMultiClickListener);
        mStallReceiveScanBtn.setOnClickListener(onMultiClickListener);
        mScanLIdImg.setOnClickListener(onMultiClickListener);
        mCustomerSignUpdateOrderBtn.setOnClickListener(onMultiClickListener);
        mSignCheckOtherOrderBtn.setOnClickListener(onMultiClickListener);
        mSignCheckOtherOrderBtn2.setOnClickListener(onMultiClickListener);
        mSignResetBtn.setOnClickListener(onMultiClickListener);
        // Adding goods needs both permissions; the new item's i_id comes back under request code
        // 99 and is rebroadcast from onActivityResult.
        mAddGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both permission keys must be shown for the user; if either is missing, a tip
                // dialog and a sound play and the page is not opened.
                boolean canAddGoods = JustSP.getInstance().isShow("@更多-商品管理-新增商品") && JustSP.getInstance().isShow("@更多-商品管理");
                if (!canAddGoods) {
                    JhtDialog.showTip(getActivity(), "您没有新增商品的权限，请联系管理员开通");
                    ((BaseActivity) getActivity()).playTip();
                    return;
                }

                Intent i = new Intent(getActivity(), GoodsNewActivity.class);
                startActivityForResult(i, 99);
            }
        });
    }

    /**
     * One listener serves every scan-panel button; it picks the action from the clicked view's id,
     * and each case ends with return or break.
     */
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                // List mode passes all rows, the settle flag, the first row's customer id and
                // every row's l_id; with an empty adapter nothing opens. Results come back under
                // request 11.
                case R.id.btn_check_other_order: {
                    ArrayList<SignSaleOutModel> data = (ArrayList<SignSaleOutModel>) mSignAdapter.getData();
                    if (data != null && data.size() > 0) {
                        Intent i = new Intent(getActivity(), CheckOtherSignOrderActivity.class);
                        i.putExtra("data", data);
                        i.putExtra("is_inout_settle", is_inout_settle);
                        i.putExtra("drp_id", data.get(0).drp_co_id_from);
                        ArrayList<String> lIds = new ArrayList<>();
                        for (SignSaleOutModel model : data) {
                            lIds.add(model.l_id);
                        }
                        i.putExtra("lIds", lIds);
                        startActivityForResult(i, 11);
                        return;
                    }
                }
                break;

                // Single-order variant; it needs mLastScanSignModel, so after resetKHView clears
                // it the button does nothing.
                case R.id.btn_check_other_order2: {
                    if (mLastScanSignModel != null) {
                        Intent i = new Intent(getActivity(), CheckOtherSignOrderActivity.class);
                        i.putExtra("is_inout_settle", is_inout_settle);
                        i.putExtra("drp_id", mLastScanSignModel.drp_co_id_from);
                        ArrayList<String> lIds = new ArrayList<>();
                        // Single-order mode sends mKH_lid, the id of the order shown on the panel.
                        lIds.add(mKH_lid);
                        i.putExtra("lIds", lIds);
                        startActivityForResult(i, 11);
                        return;
                    }
                }
                break;

                case R.id.go_pay_btn: {
                    // Routing: for inout settle, the whole list is billed (empty io_id) or just
                    // the single io_id. Otherwise a list goes to the transfer page with every o_id,
                    // and a single order opens OrderPayActivity.
                    boolean isListOrder = hasSignListData();
                    // Example: inout settle with a two-row list calls gotoGetMoney("") and bills
                    // both io_ids; with no list it bills only mKH_io_id.
                    if (is_inout_settle) {
                        gotoGetMoney(isListOrder ? "" : mKH_io_id);
                    } else {
                        if (isListOrder) {
                            gotoGetMoney("");
                        } else {
                            goToPayActivity();
                        }
                    }
                    return;
                }

                // The three sign buttons post the same SetCustomerStatus call and differ only in
                // the label sent as customer_status.
                case R.id.given_up_btn: {
                    setCustomerStatus("放弃签收");
                    return;
                }

                case R.id.month_sign_btn: {
                    setCustomerStatus("月结签收");
                    return;
                }

                case R.id.debt_btn: {
                    setCustomerStatus("欠款签收");
                    return;
                }

                // A confirm dialog guards the reset; the confirm action clears the list and the
                // single panel together through clearKhqsList.
                case R.id.tv_sign_reset: {
                    JhtDialog.showConfirm(getActivity(), "确认重置？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearKhqsList();
                            ((BaseActivity) getActivity()).playEnd();
                        }
                    });
                }
                return;

                // The underlined l_id opens either the native order detail or the in/out web page,
                // depending on is_inout_settle.
                case R.id.kh_tv_l_id: {
                    goToOrderDetail();
                }
                return;

                // Picking a company is allowed only before the first handover scan creates a
                // batch; after that the selection is fixed until the clear broadcast.
                case R.id.logistic_company_viewgroup: {
                    if (StringUtil.isEmpty(mHyjjGh_id)) {
                        getJhtLogistics();
                    } else {
                        showToast("已生成批次，不能切换货运公司");
                    }
                }
                return;

                // Typed entry shares the handover company guard with scanning; in other modes the
                // guard passes and the input dialog opens directly.
                case R.id.input_logistic_text:
                case R.id.layout_express_stall_receive: {
                    if (!isNeedSelectLogisticCompany()) {
                        showToast("请先选择快递");
                        getJhtLogistics();
                        return;
                    }
                    showInputLogisticIdDailog();
                }
                return;

                // Opens the camera scanner; onActivityResult treats request 910 with RESULT_OK as
                // scanned text and sends it through actionAfterScan.
                case R.id.iv_scan_lid:
                case R.id.layout_scan_stall_receive: {
                    if (!isNeedSelectLogisticCompany()) {
                        showToast("请先选择快递");
                        getJhtLogistics();
                        return;
                    }
                    ScanActivity.startActivity(GoodsSearchFragment.this);
                }
                return;

                // The batch number can be typed only before a handover batch exists; searchLid
                // sends this text as batch_no with every scan while it is non-empty.
                case R.id.btn_bacth_no: {
                    if (!StringUtil.isEmpty(mHyjjGh_id)) {
                        showToast("已生成批次，不能更改");
                        return;
                    }
                    JhtDialog.showInputText(getActivity(), "输入批次号", "请输入批次号", new JhtDialog.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String input) {
                            // Input is trimmed, and blank input leaves the previous batch number
                            // unchanged.
                            String batchNo = input.trim();
                            if (!StringUtil.isEmpty(batchNo))
                                mBatchNoOfExpressText.setText(batchNo);
                        }
                    });
                }
                break;

                // Needs a stall-receive batch id; the batch number passed along is the text that
                // bindStallReceiveGoodsData shows.
                case R.id.btn_bacth_detial: {
                    if (!StringUtil.isEmpty(mStallReceiveGh_id)) {
                        Intent iBatch = new Intent(getActivity(), BatchDetialActivity.class);
                        iBatch.putExtra("gh_id", mStallReceiveGh_id);
                        iBatch.putExtra("batch_no", mBacthNoText.getText().toString());
                        startActivity(iBatch);
                    }
                }
                break;

                // Checks run in order: modify permission, then the split-shipment inout case, then
                // the pack setting; only if all pass is the order loaded.
                case R.id.btn_update_order_customer_sign: {
                    boolean isCanModify = JustSP.getInstance().isShow("@业务单据-销售单-修改订单");

                    if (!isCanModify) {
                        JhtDialog.showError(getActivity(), "您没有修改销售单的权限，请联系管理员去开通");
                        return;
                    }

                    if (is_inout_settle && isFenpifahuo) {
                        JhtDialog.showError(getActivity(), "分批发货订单，不支持改单");
                        return;
                    }

                    if (BillingDataManager.getInstance().getPackActivated()) {
                        JhtDialog.showError(getActivity(), "开通精细化管理，不支持改单");
                        return;
                    }

                    // Starts the chain getOrderDetail, getModifyOrderSetting, doUpDataOrder, which
                    // ends by handing the order to the billing page through a broadcast.
                    getOrderDetail(mKH_o_id);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Empty ids are ignored. Stall receive and handover post directly. Customer sign first loads
     * the sign model and rejects an id already in the list. Any other order type does nothing.
     */
    private void actionAfterScan(String l_id) {
        if (StringUtil.isNotEmpty(l_id)) {
            // Stall receive and handover have no sign model, so null is passed and searchLid's
            // sign branch is never reached for them.
            if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                searchLid(l_id, null);
            } else if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                // The duplicate check covers only list rows; an id shown alone on the single panel
                // can be scanned again and simply reloads it.
                if (hasSignListData()) {
                    if (hasSameSignLId(l_id)) {
                        JhtDialog.showError(getActivity(), "快递单号/取件码（" + l_id + "）已存在");
                        return;
                    }
                }
                loadSignSaleOut(l_id);
            }
        }
    }

    /**
     * Exact, case-sensitive match on l_id; the caller has already checked that the adapter exists.
     */
    private boolean hasSameSignLId(String l_id) {
        for (SignSaleOutModel data : mSignAdapter.getData()) {
            if (data.l_id.equals(l_id))
                return true;
        }
        return false;
    }

    /**
     * Returns false only in handover mode with no company selected, and it shows its own toast in
     * that case; every other mode returns true.
     */
    private boolean isNeedSelectLogisticCompany() {
        if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE && mSelectLogisticsCompany == null) {
            showToast("请先选择快递");
            return false;
        }
        return true;
    }

    /**
     * Reused across fetches and shared by the selector dialog, so getJhtLogistics empties it
     * before refilling.
     */
    private List<LogisticsCompanyModel> logisticsCompanyModelList = new ArrayList<>();

    /**
     * Fetches company names; each name becomes a model whose text and value are the same string.
     * An empty result prompts the user to add one, and a failure shows a toast.
     */
    private void getJhtLogistics() {
        if (logisticsCompanyModelList != null) {
            logisticsCompanyModelList.clear();
        } else {
            logisticsCompanyModelList = new ArrayList<>();
        }

        showProgress();
        RequestManager.getJhtLogistics(new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> data, String message) {
                dismissProgress();
                if (Lists.notEmpty(data)) {
                    for (String lc_name : data) {
                        LogisticsCompanyModel logisticsCompanyModel = new LogisticsCompanyModel();
                        logisticsCompanyModel.text = lc_name;
                        logisticsCompanyModel.value = lc_name;
                        logisticsCompanyModelList.add(logisticsCompanyModel);
                    }
                    showLogisticCompanyDialog();
                } else {
                    showToast("暂无货运公司，请添加");
                    showAddLogisticCompanyDialog();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Blank input adds nothing; otherwise the name is saved on the server before it appears in the
     * picker.
     */
    private void showAddLogisticCompanyDialog() {
        JhtDialog.showInputText(getActivity(), "新增货运公司", "请输入货运公司名称", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String input) {
                if (!StringUtil.isEmpty(input)) {
                    addLogisticCompany(input);
                }
            }
        });
    }

    /**
     * On success the name is added to the local list without fetching the list again, and the
     * picker reopens so it can be chosen at once.
     */
    private void addLogisticCompany(String lc_name) {
        showProgress();
        List<Object> jsons = new ArrayList<>();
        jsons.add(lc_name);
        NetHelper.post("/jht/webapi/logisticshand.aspx", "SaveJhtLogistics", jsons, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                LogisticsCompanyModel logisticsCompanyModel = new LogisticsCompanyModel();
                logisticsCompanyModel.text = lc_name;
                logisticsCompanyModel.value = lc_name;
                logisticsCompanyModelList.add(logisticsCompanyModel);
                showLogisticCompanyDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    private LogisticsCompanyModel mSelectLogisticsCompany;
    private LogisticCompanySelector mLogisticCompanySelector;

    /**
     * The bottom selector is one third of the screen height; a picked model becomes
     * mSelectLogisticsCompany, and its label updates only if the text is non-empty.
     */
    private void showLogisticCompanyDialog() {
        //if select one,setSelect
        setSelectLogisticsCompany(logisticsCompanyModelList, mSelectLogisticsCompany);
        mLogisticCompanySelector = new LogisticCompanySelector(getActivity(), logisticsCompanyModelList, ScreenUtil.getInstance(getActivity()).getScreenHeight() * 1 / 3);
        mLogisticCompanySelector.showDialog();
        mLogisticCompanySelector.setOnBottomDialogClickListener(new LogisticCompanySelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object o) {
                if (o instanceof LogisticsCompanyModel) {
                    mSelectLogisticsCompany = (LogisticsCompanyModel) o;
                    if (!TextUtils.isEmpty(mSelectLogisticsCompany.text)) {
                        mLogisompanyText.setText(mSelectLogisticsCompany.text);
                        mLogisompanyText.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Marks the item whose text matches the current choice. With no choice yet, every item is
     * skipped, so existing isSelect flags stay as they are.
     */
    private void setSelectLogisticsCompany(List<LogisticsCompanyModel> list, LogisticsCompanyModel selectLogisticsCompany) {
        if (Lists.notEmpty(list)) {
            for (LogisticsCompanyModel model : list) {
                if (model == null || selectLogisticsCompany == null) {
                    continue;
                }
                if (TextUtils.equals(selectLogisticsCompany.text, model.text)) {
                    model.isSelect = true;
                } else {
                    model.isSelect = false;
                }
            }
        }
    }


    /**
     * The trimmed id is copied to both input labels before actionAfterScan runs, so the user can
     * see which id was sent; blank input is ignored.
     */
    private void showInputLogisticIdDailog() {
        JhtDialog.showInputText(getActivity(), "输入快递单号或取件码", "请输入快递单号或取件码", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String input) {
                String l_id = input.trim();
                if (StringUtil.isEmpty(l_id)) {
                    return;
                }
                mInputlogisticText.setText(l_id);
                mStallReceiveExpressText.setText(l_id);
                actionAfterScan(l_id);
            }
        });
    }

    /**
     * Request 996 makes onActivityResult rescan the panel's l_id after payment, so the shown
     * balance is reloaded.
     */
    private void goToPayActivity() {
        Intent intent = new Intent(getActivity(), OrderPayActivity.class);
        intent.putExtra("order_id", mKH_o_id);
        intent.putExtra("FROMSIGN", true);
        intent.putExtra("io_id", mKH_io_id);
        ((BaseActivity) getActivity()).startActivityForResultAni(intent, 996);
    }

    /**
     * Empty io_id means every list row; for example, two rows without inout settle send
     * {"o_ids":[o1,o2],"type":"ReceivePay","drp_co_id":…}. The returned url is opened in a web
     * view.
     */
    private void gotoGetMoney(String io_id) {
        List<Object> jsons = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        ArrayList<String> id_list = new ArrayList<>();
        if (StringUtil.isEmpty(io_id)) {
            List<SignSaleOutModel> data = mSignAdapter.getData();
            for (SignSaleOutModel model : data) {
                id_list.add(is_inout_settle ? model.io_id : model.o_id);
            }
        } else {
            id_list.add(io_id);
        }
        // The key and the type string both follow is_inout_settle, so the ids collected above are
        // always sent under the matching key.
        jsonObject.put(is_inout_settle ? "io_ids" : "o_ids", id_list);
        jsonObject.put("type", is_inout_settle ? "ClearAccountByInout" : "ReceivePay");
        jsonObject.put("drp_co_id", mKH_drp_co_id);

        jsons.add(jsonObject.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/transfer.aspx", "CreateTransfer", jsons, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                dismissProgress();
                // A response without url shows nothing; with one, the path is appended to
                // MapiConfig.URL_ROOT and opened with request 996.
                if (data.containsKey("url")) {
                    String url = data.getString("url");
                    Intent i = WebViewUtil.getWebIntent(getActivity(), MapiConfig.URL_ROOT + url);
                    i.putExtra("color", "#ffffff");
                    startActivityForResult(i, 996);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), errorMsg);
            }
        });
    }

    private void goToOrderDetail() {
        // Only the native sale-order detail checks a permission; the inout web page opens without
        // one.
        if (!is_inout_settle) {
            if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
                showToast("您没有该项权限，可以联系管理员开通");
                return;
            }
            Intent iDetail = new Intent(getActivity(), OrderDetailActivity.class);
            iDetail.putExtra("orderId", mKH_o_id);
            startActivity(iDetail);
        } else {
            String url = "/jht/h5/inout/detail.html?io_id=" + mKH_io_id;
            Intent detail = new Intent(getActivity(), JstWebViewActivity.class);
            detail.putExtra("url", url);
            detail.putExtra("color", "#ffffff");
            startActivity(detail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check runs before the resultCode check, so returning from pay or the transfer page
        // rescans even when cancelled; in list mode the rows are kept and nothing is rescanned.
        if (requestCode == 996 && !hasSignListData())
            actionAfterScan(mKHLIdText.getText().toString());

        if (resultCode == Activity.RESULT_OK) {
            // Request 910 is the scanner result; the text goes into the input label and then
            // through the normal scan path.
            if (requestCode == 910) { // 扫描条形码或二维码返回
                String barcode = data.getStringExtra("text");
                mInputlogisticText.setText(barcode); // 拿到扫描结果，并赋给输入框
                actionAfterScan(barcode);
            } else if (requestCode == 10) {
                doSignOver();
            } else if (requestCode == 11) {
                //覆盖本地标签-->返回已选择的标签的单据-根据lid筛选相同的进行
                if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                    // Returned models replace labels on rows with the same l_id; rows not returned
                    // keep their labels. Without a list, only the first returned model's labels go
                    // to the panel model.
                    ArrayList<SignSaleOutModel> list = (ArrayList<SignSaleOutModel>) data.getSerializableExtra("models");
                    if (list != null) {
                        if (hasSignListData()) {
                            List<SignSaleOutModel> models = mSignAdapter.getData();
                            if (models != null && models.size() > 0) {
                                for (SignSaleOutModel model : list) {
                                    for (SignSaleOutModel model1 : models) {
                                        if (model.l_id.equals(model1.l_id)) {
                                            model1.labels = model.labels;
                                            break;
                                        }
                                    }
                                }
                                mSignAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (list.size() > 0 && mLastScanSignModel != null) {
                                mLastScanSignModel.labels = list.get(0).labels;
                                // refreshKHView flips the balance sign in place, so the earlier flip is undone first.
                                mLastScanSignModel.calculate_ar = flipSign(mLastScanSignModel.calculate_ar);
                                refreshKHView(mLastScanSignModel);
                            }
                        }
                    }
                }
            } else if (requestCode == 99) {
                if (data != null) {
                    String i_id = data.getStringExtra("i_id");
                    Intent intent = new Intent();
                    intent.setAction("action_add_goods_result");
                    intent.putExtra("i_id", i_id);
                    LocalBroadcasts.sendLocalBroadcast(intent);
                }
            }
        }
    }

    /**
     * Only stall receive and handover reject repeats, checked against the l_id array kept by
     * BillingDataManager; customer sign checks its own list instead.
     */
    private boolean isExistLid(String l_id) {
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            if (BillingDataManager.getInstance().getlIdArray() != null && BillingDataManager.getInstance().getlIdArray().contains(l_id)) {
                JhtDialog.showError(getActivity(), "快递单号/取件码（" + l_id + "）已存在");
                return true;
            }
        }
        return false;
    }

    /**
     * Posts one JSON string, for example
     * {"l_id":"x","batch_no":"b","lc_name":"c","type":…,"gh_id":…}; batch_no, lc_name and gh_id
     * are added only when non-empty.
     */
    private void searchLid(String scanResult, SignSaleOutModel model) {
        if (isExistLid(scanResult)) {
            return;
        }

        List<Object> jsons = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("l_id", scanResult);

        if (!StringUtil.isEmpty(mBatchNoOfExpressText.getText().toString())) {
            json.put("batch_no", mBatchNoOfExpressText.getText().toString());
        }
        if (mSelectLogisticsCompany != null && !StringUtil.isEmpty(mSelectLogisticsCompany.text)) {
            json.put("lc_name", mSelectLogisticsCompany.text);
        }

        // The gh_id comes from the batch of the current mode, so later scans join it; customer
        // sign sends none.
        String gh_id = "";
        switch (BillingDataManager.getInstance().orderType) {
            case CHECKGOODS:
                json.put("type", "档口收货");
                gh_id = mStallReceiveGh_id;
                break;

            case KUAIDIJIAOJIE:
                json.put("type", "货运交接");
                gh_id = mHyjjGh_id;
                break;

            case KEHUQIANSHOU:
                json.put("type", "客户签收");
                break;
        }

        if (!StringUtil.isEmpty(gh_id)) {
            json.put("gh_id", gh_id);
        }

        jsons.add(json.toJSONString());
        showProgress();
        // Success is handled per mode: stall receive and handover store the batch and order, and
        // customer sign goes on to afterSignScan with the loaded model.
        NetHelper.post("/jht/webapi/goodshand.aspx", "ScanGoodsHand", jsons, new RequestCallBack<LOrderModel>() {
            @Override
            public void onSuccess(LOrderModel data, String message) {
                requestScanEdit();
                dismissProgress();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                // These three shared fields are overwritten on every successful scan, whatever the
                // mode.
                is_inout_settle = data.is_inout_settle;
                mKH_io_id = data.io_id;
                mKH_drp_co_id = data.drp_co_id;
                // Stall receive: the panel fills, the second-scan layout replaces the scan icon
                // and input, and the order joins BillingDataManager's list.
                if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
                    mStallReceiveGh_id = data.gh_id;
                    mLIdText.setText(data.l_id);
                    mOrderIdText.setText(data.io_id);
                    mReceiverText.setText(getReceiver(data));
                    bindStallReceiveGoodsData(data);
                    showSecondStallReceiveScanLayout(true);
                    mScanLIdImg.setVisibility(View.GONE);
                    mInputlogisticText.setVisibility(View.GONE);
                    mStallReceiveDrpNameText.setText(data.drp_co_name);

                    //加入本地档口收货单据集合
                    BillingDataManager.getInstance().addIOrderModel(data);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    ((BaseActivity) getActivity()).playEnd();
                } else if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                    // The server's company name overwrites the local choice, so the label always
                    // shows the company the batch was saved under.
                    mHyjjGh_id = data.gh_id;
                    if (!StringUtil.isEmpty(data.lc_name)) {
                        mSelectLogisticsCompany.text = data.lc_name;
                        mSelectLogisticsCompany.value = data.lc_name;
                        mLogisompanyText.setText(mSelectLogisticsCompany.text);
                    }
                    mLogisticLIdText.setText(data.l_id);
                    mLogisticDateText.setText(data.io_date);
                    mLogisticReceiverText.setText(getReceiver(data));
                    mLogisticCountText.setText(data.io_qty);
                    mBatchNoOfExpressText.setText(data.batch_no);

                    BillingDataManager.getInstance().addIOrderModel(data);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    ((BaseActivity) getActivity()).playEnd();
                } else if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                    // The balance from this scan response replaces the one from loadSignSaleOut;
                    // for inout settle the amount to pay becomes out_amount.
                    model.calculate_ar = data.calculate_ar;
                    if (model != null && model.is_inout_settle) {
                        model.pay_amount = model.out_amount;
                    }
                    // The original scanned id is passed on so the single panel shows what the user
                    // scanned.
                    afterSignScan(scanResult, model);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                JhtDialog.showError(getActivity(), errorMsg);
                dismissProgress();
                requestScanEdit();
            }
        });
    }

    /**
     * Example: the panel shows order X of customer C with ar 50; scanning Y of C with ar 20 starts
     * a list [X, Y]. Scanning an order of another customer, or one with ar 0, replaces the panel
     * instead.
     */
    private void afterSignScan(String l_id,SignSaleOutModel model){
        // Once a list exists, a scan that fails isListOrder only shows isListOrder's warning; the
        // list and panel stay unchanged.
        if (hasSignListData()) {
            if (isListOrder(model)) {
                showSignListLayout(true, model);
            }
        } else {
            if (mLastScanSignModel != null && isListOrder(mLastScanSignModel) && isListOrder(model) && mLastScanSignModel.drp_co_id_from.equals(model.drp_co_id_from) && !mLastScanSignModel.l_id.equals(model.l_id)) {
                showSignListLayout(true, model);
            } else {
                // The panel is cleared before each new single order, so no ids or stamp remain
                // from the previous one.
                resetKHView();
                if (model != null) {
                    mKH_lid = l_id;
                    mKH_o_id = model.o_id;
                    mKH_io_id = model.io_id;

                    refreshKHView(model);
                }
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
            }
        }

        // Set last, because showSignListLayout reads the previous model to seed the first list
        // row; in the panel path refreshKHView has already stored the same model.
        mLastScanSignModel =model;
    }

    /**
     * The five views are looked up once, on the first stall-receive result; the batch number is
     * also copied into the handover batch label.
     */
    private void bindStallReceiveGoodsData(LOrderModel data) {
        if (mFirstDrpKeyText == null) {
            mFirstDrpKeyText = findViewById(R.id.tv_first_key_drp);
            mExpressNameText = findViewById(R.id.tv_express_company_name);
            mBacthNoText = findViewById(R.id.tv_batch_no);
            mReceivedQtyText = findViewById(R.id.tv_qty_received);
            mUnReceivedQtyText = findViewById(R.id.tv_qty_unreceived);
        }
        mFirstDrpKeyText.setText(data.py);
        mExpressNameText.setText(data.lc_name);
        mBacthNoText.setText(data.batch_no);
        mReceivedQtyText.setText(data.stall_receive_qty);
        mUnReceivedQtyText.setText(data.stall_un_receive_qty);
        mBatchNoOfExpressText.setText(data.batch_no);
    }

    /**
     * Falls back to the placeholder text when there is no receiver data; otherwise it gives the
     * name, followed by the mobile in parentheses if one exists.
     */
    private String getReceiver(LOrderModel data) {
        String res = "暂无手机号";
        if (data != null && data.receiver_data != null) {
            res = data.receiver_data.receiver_name;
            if (!StringUtil.isEmpty(data.receiver_data.receiver_mobile))
                res += "(" + data.receiver_data.receiver_mobile + ")";
        }
        return res;
    }

    private void saveLogisticHandler(String l_id, LOrderModel model, SignSaleOutModel signmodel) {
        String lc_name = "";
        if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE && mSelectLogisticsCompany != null) {
            lc_name = mSelectLogisticsCompany.text;
        }

        String type = "";
        switch (BillingDataManager.getInstance().orderType) {
            case CHECKGOODS:
                type = "档口收货";
                break;

            case KUAIDIJIAOJIE:
                type = "快递接货";
                break;

            case KEHUQIANSHOU:
                type = "客户签收";
                break;
        }

        RequestManager.saveLogisticsHand(lc_name, l_id, type, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String lh_id, String message) {
                dismissProgress();
                if (model != null) {
                    model.lh_id = lh_id;
                }
                if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
                    mLIdText.setText(model.l_id);
                    mOrderIdText.setText(model.io_id);
                    mReceiverText.setText(getReceiver(model));
                    //加入本地档口收货单据集合
                    BillingDataManager.getInstance().addIOrderModel(model);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    showSecondStallReceiveScanLayout(true);
                    ((BaseActivity) getActivity()).playEnd();
                } else if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                    mLogisticLIdText.setText(model.l_id);
                    mLogisticDateText.setText(model.io_date);
                    mLogisticReceiverText.setText(getReceiver(model));
                    mLogisticCountText.setText(model.io_qty);
                    BillingDataManager.getInstance().addIOrderModel(model);
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
                    ((BaseActivity) getActivity()).playEnd();
                } else if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                    resetKHView();
                    if (signmodel != null) {
                        mKH_lid = l_id;
                        mKH_o_id = signmodel.o_id;
                        mKH_io_id = signmodel.io_id;
                        refreshKHView(signmodel);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The 100 ms delay lets the current callback or dialog finish before the edit is emptied and
     * refocused for the next scan.
     */
    private void requestScanEdit() {
        if (mScanEdit != null) {
            mScanEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanEdit.setText("");
                    mScanEdit.requestFocus();
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the three scan modes reclaim focus on resume; the picker tabs handle their own
        // focus.
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS || BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE)
            requestScanEdit();
    }

    /**
     * Selecting page 0 opens the search keyboard 200 ms later, after the page switch has settled.
     */
    public void setPage(int page) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page);
            if (page == 0 && searchFragment != null) {
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchFragment.showKeyBoard();
                    }
                }, 200);
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS || BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU || BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE)
            requestScanEdit();
        // Outside the scan modes, showing this page focuses the active tab and asks for hot
        // searches; hiding it broadcasts the add-to-cart action.
        if (getActivity() != null && searchFragment != null && BillingDataManager.getInstance().orderType != OrderType.CHECKGOODS && BillingDataManager.getInstance().orderType != OrderType.KUAIDIJIAOJIE && BillingDataManager.getInstance().orderType != OrderType.KEHUQIANSHOU) {
            if (isVisibleToUser) {
                if (mViewPager.getCurrentItem() == 0)
                    searchFragment.showKeyBoard();
                else
                    scanBillingFragment.setEditFocus();

                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_SEARCH_SHOW_HOT);
            } else {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ADDGOODS_TOCART);
            }
        }
    }


    @Override
    protected String[] provideBroadcastActions() {
        // The base class actions are kept, and the five actions handled below are appended to
        // them.
        String[] actions = super.provideBroadcastActions();
        List<String> actionList = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(actionList, actions);
        }
        actionList.add(ActionConstant.ACTION_CHECK_GOODS_SWITCH);
        actionList.add(ActionConstant.ACTION_CHECK_GOODS_CLEAR);
        actionList.add(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
        actionList.add(ActionConstant.ACTION_QKQS_REFRESH);
        actionList.add(ActionConstant.ACTION_KUAIDI_JIAOJIE_SWITCH);

        return actionList.toArray(new String[actionList.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // The clear broadcast resets the stall or handover state for the current mode, which
        // empties its gh_id and unlocks the batch and company controls.
        if (action.equals(ActionConstant.ACTION_CHECK_GOODS_CLEAR)) {
            showSecondStallReceiveScanLayout(false);
            mScanLIdImg.setVisibility(View.VISIBLE);
            mInputlogisticText.setVisibility(View.VISIBLE);
            mInputlogisticText.setText("");

            if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
                mLIdText.setText("");
                mOrderIdText.setText("");
                mReceiverText.setText("");
                mStallReceiveGh_id = "";
            } else if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
                mHyjjGh_id = "";
                mLogisticLIdText.setText("");
                mLogisticDateText.setText("");
                mLogisticReceiverText.setText("");
                mLogisticCountText.setText("");
                mInputlogisticText.setText("");
                mBatchNoOfExpressText.setText("");
                mSelectLogisticsCompany = null;
                mLogisompanyText.setText("");
                mLogisompanyText.setSelected(false);
            }

        } else if (action.equals(ActionConstant.ACTION_CHECK_GOODS_SWITCH)) {
            // Each switch broadcast hides the pager and tabs and shows the scan panel only when
            // the order type equals that broadcast's mode, then rebuilds the panel.
            mViewPager.setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ? View.GONE : View.VISIBLE);
            mTabLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ? View.GONE : View.VISIBLE);
            mCheckGoodsLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ? View.VISIBLE : View.GONE);
            mCheckGoodsTitleText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS ? View.VISIBLE : View.GONE);
            showViewGroupByType();
        } else if (action.equals(ActionConstant.ACTION_CHECK_KHQS_SWITCH)) {
            mViewPager.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.GONE : View.VISIBLE);
            mTabLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.GONE : View.VISIBLE);
            mCheckGoodsLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.VISIBLE : View.GONE);
            mCheckGoodsTitleText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU ? View.VISIBLE : View.GONE);
            showViewGroupByType();
        } else if (action.equals(ActionConstant.ACTION_QKQS_REFRESH)) {
            // Only in customer-sign mode: an open list is cleared together with the panel, and
            // otherwise just the panel is cleared.
            if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                if (hasSignListData()) {
                    clearKhqsList();
                } else {
                    resetKHView();
                }
            }
        } else if (action.equals(ActionConstant.ACTION_KUAIDI_JIAOJIE_SWITCH)) {
            mViewPager.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ? View.GONE : View.VISIBLE);
            mTabLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ? View.GONE : View.VISIBLE);
            mCheckGoodsLayout.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ? View.VISIBLE : View.GONE);
            mCheckGoodsTitleText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ? View.VISIBLE : View.GONE);
            showViewGroupByType();
        }
    }

    private void showAddBtn() {
        // The add button shows only for sale, purchase and requisition orders, and is hidden in
        // the scan modes.
        boolean canShowAdd = (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) || (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) || (BillingDataManager.getInstance().orderType == OrderType.REQUISITION);

        mAddGoodsBtn.setVisibility(canShowAdd ? View.VISIBLE : View.GONE);

    }

    private void showViewGroupByType() {
        showAddBtn();
        // The batch number control exists only in handover mode.
        mBatchNoOfExpressText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE ? View.VISIBLE : View.GONE);
        mInputlogisticText.setText("");
        if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
            mCheckGoodsTitleText.setText("客户签收");
            mChekckGoodView.setVisibility(View.GONE);
            mKHViewGroup.setVisibility(View.VISIBLE);

            if (mLastScanSignModel != null) {
                // With ar above zero the pay, debt and month buttons are made visible; otherwise
                // their visibility is left as refreshKHView set it.
                if (StringUtil.toFloat(mLastScanSignModel.ar) > 0) {
                    mKHGoPayBtn.setVisibility(View.VISIBLE);
                    mKHDebtBtn.setVisibility(View.VISIBLE);
                    mKHMonthSigBtn.setVisibility(View.VISIBLE);
                }
                mKHOperationGroup.setVisibility(View.VISIBLE);
            } else {
                mKHOperationGroup.setVisibility(View.GONE);
            }
            mLogisCompanyView.setVisibility(View.GONE);
            mInputlogisticText.setVisibility(View.VISIBLE);
            mLogistiTransGroup.setVisibility(View.GONE);

            showSecondStallReceiveScanLayout(false);
            mScanLIdImg.setVisibility(View.VISIBLE);

        } else if (BillingDataManager.getInstance().orderType == OrderType.CHECKGOODS) {
            mCheckGoodsTitleText.setText("档口收货");
            mKHViewGroup.setVisibility(View.GONE);
            mKHOperationGroup.setVisibility(View.GONE);
            mChekckGoodView.setVisibility(View.VISIBLE);
            mLogisCompanyView.setVisibility(View.GONE);
            // After the first stall scan creates a batch, typed input is hidden and the
            // second-scan layout is used instead.
            mInputlogisticText.setVisibility(StringUtil.isEmpty(mStallReceiveGh_id) ? View.VISIBLE : View.GONE);
            mLogistiTransGroup.setVisibility(View.GONE);
        } else if (BillingDataManager.getInstance().orderType == OrderType.KUAIDIJIAOJIE) {
            mLogisCompanyView.setVisibility(View.VISIBLE);
            mInputlogisticText.setVisibility(View.VISIBLE);
            mInputlogisticText.setText("");
            mLogistiTransGroup.setVisibility(View.VISIBLE);
            mCheckGoodsTitleText.setText("货运交接");
            mKHViewGroup.setVisibility(View.GONE);
            mKHOperationGroup.setVisibility(View.GONE);
            mChekckGoodView.setVisibility(View.GONE);
        }

        // The list shows only with at least two rows in customer-sign mode; null is passed so no
        // row is added here.
        showSignListLayout(BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU && mSignAdapter != null && mSignAdapter.getData() != null && mSignAdapter.getData().size() > 1, null);
    }

    /**
     * The l_id shown on the single sign panel, as scanned or typed; SetCustomerStatus sends it in
     * single mode and it becomes the panel's clickable text.
     */
    private String mKH_lid;

    private void requestWaiverSign() {
        if (mGoodsSearchModel != null) {
            showProgress();
            mGoodsSearchModel.requestWaiverSign(mKH_o_id, mKH_io_id, new JHTAPICallback() {
                @Override
                public void onSuccess(Object data, String msg) {
                    dismissProgress();
                    showToast("请重新扫描");
                    resetKHView();
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                    setCustomerStatus("放弃签收");
                }

                @Override
                public void onFailed(int code, String msg) {
                    dismissProgress();
                    JhtDialog.showError(getActivity(), msg);
                }
            });
        }
    }

    private void requestSignByAr() {
        if (mGoodsSearchModel != null) {
            showProgress();
            mGoodsSearchModel.requestSignByAr(mKH_o_id, mKH_io_id, new JHTAPICallback() {
                @Override
                public void onSuccess(Object data, String msg) {
                    dismissProgress();
                    showToast("已签收");
                    isDoneSign = true;
                    refreshSignImage("欠款签收");
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                    setCustomerStatus("欠款签收");
                }

                @Override
                public void onFailed(int code, String msg) {
                    dismissProgress();
                    isDoneSign = false;
                    refreshSignImage("");
                    JhtDialog.showError(getActivity(), msg);
                }
            });
        }
    }

    /**
     * List mode sends every row's l_id as l_ids. Single mode sends mKH_lid. isKhqkLotsHandle is
     * captured at send time, so the success handling matches the request even if the list changes
     * meanwhile.
     */
    private void setCustomerStatus(String type) {
        List<Object> jsons = new ArrayList<>();
        JSONObject json = new JSONObject();

        // List mode is chosen when customer-sign mode has at least one list row.
        boolean isKhqkLotsHandle = BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU && hasSignListData();
        if (isKhqkLotsHandle) {
            List<SignSaleOutModel> data = mSignAdapter.getData();
            ArrayList<Object> l_ids = new ArrayList<>();
            for (SignSaleOutModel l_id : data) {
                l_ids.add(l_id.l_id);
            }
            json.put("l_ids", l_ids);
        } else {
            json.put("l_id", mKH_lid);
        }

        json.put("customer_status", type);
        jsons.add(json.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/goodshand.aspx", "SetCustomerStatus", jsons, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                dismissProgress();
                // Success only changes the UI in customer-sign mode; a list ends the session
                // through doSignOver, and a single order clears the panel.
                if (BillingDataManager.getInstance().orderType == OrderType.KEHUQIANSHOU) {
                    if (isKhqkLotsHandle) {
                        doSignOver();
                        if (type.equals("欠款签收") || type.equals("月结签收")) {
                            showToast("签收成功");
                        } else if (type.equals("放弃签收")) {
                            showToast("请重新扫描");
                        }
                    } else {
                        // Single mode: debt and month signing set isDoneSign before the panel is
                        // cleared; give-up only asks for a new scan.
                        if (type.equals("欠款签收") || type.equals("月结签收")) {
                            showToast("已签收");
                            isDoneSign = true;
                        } else {
                            showToast("请重新扫描");
                        }
                        resetKHView();
                    }
                }
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Example: list rows belong to C and the scan is for D, so it warns and returns false. A
     * walk-in customer never qualifies, and any nonzero ar, negative included, qualifies.
     */
    private boolean isListOrder(SignSaleOutModel model) {
        boolean listOrder = hasSignListData();
        if (listOrder && !mSignAdapter.getData().get(0).drp_co_id_from.equals(model.drp_co_id_from)) {
            JhtDialog.showWarmTip(getActivity(), "当前快递单号/取件码【" + model.l_id + "】，不是【" + mSignAdapter.getData().get(0).drp_co_name + "】的单据");
            return false;
        }

        DrpModel sankeModel = BillingDataManager.getInstance().getSankeModel();
        if (listOrder && sankeModel != null && !StringUtil.isEmpty(model.drp_co_id_from) && sankeModel.value.equals(model.drp_co_id_from)) {
            JhtDialog.showWarmTip(getActivity(), "此订单客户为散客");
            return false;
        }

        // Walk-in orders are rejected without a warning when no list exists yet, so the panel
        // simply shows them alone.
        if (sankeModel != null && !StringUtil.isEmpty(model.drp_co_id_from) && sankeModel.value.equals(model.drp_co_id_from))
            return false;

        // With ar zero, the settled warning appears only in list mode; a single panel just
        // replaces the order.
        if (StringUtil.toFloat(model.ar) != 0) {
            return true;
        } else if (listOrder && StringUtil.toFloat(model.ar) == 0) {
            JhtDialog.showWarmTip(getActivity(), "当前单据【" + model.l_id + "】已结清");
        }

        return false;
    }

    /**
     * True when the adapter exists and has at least one row; before initSignRecyclerView runs, it
     * is false.
     */
    private boolean hasSignListData() {
        return mSignAdapter != null && mSignAdapter.getData() != null && mSignAdapter.getData().size() > 0;
    }

    private void loadSignSaleOut(final String l_id) {
        // Empty ids and a missing model return before the progress dialog opens.
        if (mGoodsSearchModel == null || StringUtil.isEmpty(l_id))
            return;
        showProgress();
        mGoodsSearchModel.loadSignSaleOut(l_id, new JHTAPICallback<SignSaleOutModel>() {
            @Override
            public void onSuccess(SignSaleOutModel model, String message) {
                if (model != null) {
                    model.l_id = l_id;
                    // Computed from the loaded labels before the scan is posted, so the modify
                    // guard reflects the order now shown.
                    isFenpifahuo = model.labels != null && model.labels.contains("分批发货");
                    // Progress stays open; searchLid's callback closes it when the chained scan
                    // request finishes.
                    searchLid(l_id, model);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /** "120" becomes "-120", and "-30" becomes "30". */
    private static String flipSign(String ar) {
        // A zero balance such as "0" takes the second branch and comes back unchanged.
        return StringUtil.toFloat(ar) > 0 ? "-" + ar : ar.replace("-", "");
    }

    //设置数据
    private void refreshKHView(SignSaleOutModel model) {
        // Not idempotent: each call flips calculate_ar in place, so a second refresh of the same
        // model reverses it unless the caller flips it back first.
        if (model != null) {
            mLastScanSignModel = model;
            mCustomerSignUpdateOrderBtn.setVisibility(View.VISIBLE);
            String remark = model.remark;
            if (StringUtil.isNotEmpty(remark)) {
                mKHRemark.setText("备注:" + remark);
            } else {
                mKHRemark.setText("");
            }
            // Shows the scanned id held in mKH_lid, not the model's own l_id.
            mKHLIdText.setText(mKH_lid);

            String countStr = model.out_qty + "件";
            mKHCountText.setText(countStr);
            String receiverStr = "";

            int hongcolor;
            model.calculate_ar = flipSign(model.calculate_ar);
            // After the flip, "-120" from a server "120" shows in orange, and "30" from a server
            // "-30" shows in red.
            if (model.calculate_ar.contains("-")) {
                hongcolor = Color.parseColor("#FE892B");
                receiverStr = model.drp_co_name + "\n(余额 " + model.calculate_ar + ")";
                mKHReceiverText.setText(receiverStr);
            } else {
                hongcolor = Color.parseColor("#FFE6544D");
                receiverStr = model.drp_co_name + "\n(余额 " + model.calculate_ar + ")";
                mKHReceiverText.setText(receiverStr);
            }
            mOweText.setText(receiverStr);

            // Only the balance part in parentheses is colored, on both the panel and the list
            // header.
            StringUtil.setSignedTxtSpan(mKHReceiverText, 0, hongcolor, 0, "(余额 " + model.calculate_ar + ")");
            StringUtil.setSignedTxtSpan(mOweText, 0, hongcolor, 0, "(余额 " + model.calculate_ar + ")");

            // Example: ar "80" gives "(欠" + R.string.RMB + "80) "; ar "-15" gives the 待退 prefix
            // with "15"; ar "0" gives no prefix, so the plain amount is shown.
            double amount = StringUtil.toDouble(model.ar);
            String arKey = (amount != 0) ? (model.ar.replace("-", "")) : "";
            String arText = "";
            String arPrefix = "";
            if (StringUtil.isNotEmpty(arKey)) {
                if (amount > 0) {
                    arPrefix = "(欠";
                } else {
                    arPrefix = "(待退";
                }
                arText = arPrefix + getResources().getString(R.string.RMB) + arKey + ") ";
            }

            String pay_amount = model.pay_amount;
            String outAmount = StringUtil.isEmpty(model.out_amount) ? "" : model.out_amount;
            // out_amount wins when present, and pay_amount is used only when out_amount is empty.
            String finalAmount = StringUtil.isEmpty(outAmount) ? pay_amount : outAmount;

            String all = getResources().getString(R.string.RMB) + finalAmount;

            if (StringUtil.isEmpty(arText)) {
                mKHMoneyText.setText(all);
            } else {
                //设置mKHMoneyText的文字
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(arText).append(all);

                // The whole text takes the ar color (red if owed, amber if a refund is due); the
                // prefix is 14sp and the amount 18sp.
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor((amount > 0) ? "#d9353c" : "#FEA82F"));
                builder.setSpan(redSpan, 0, builder.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(getActivity(), 14));
                builder.setSpan(sizeSpan, 0, arText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpanAll = new AbsoluteSizeSpan(DensityUtil.sp2px(getActivity(), 18));
                builder.setSpan(sizeSpanAll, arText.length(), builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mKHMoneyText.setText(builder);
            }

            // Labels are checked in the order month, debt, give-up, so an order with several sign
            // labels shows the first match.
            isDoneSign = model.customer_sign;
            String signType = "客户签收";

            if (model.labels != null && model.labels.contains("月结签收")) {
                signType = "月结签收";
                refreshSignImage(signType);
            } else if (model.labels != null && model.labels.contains("欠款签收")) {
                signType = "欠款签收";
                refreshSignImage(signType);
            } else if (model.labels != null && model.labels.contains("放弃签收")) {
                signType = "放弃签收";
                refreshSignImage(signType);
            } else {
                signType = "客户签收";
                refreshSignImage(signType);
            }

            // The message is cleared after showing, so a later refresh of the same model, such as
            // after a label merge, does not show it again.
            if (StringUtil.isNotEmpty(model.customer_sign_msg)) {
                showToast(model.customer_sign_msg);
                model.customer_sign_msg = "";
            }

            mKHOperationGroup.setVisibility(View.VISIBLE);
            // The three action buttons hide only when the order is signed and its ar is exactly
            // zero.
            mKHGoPayBtn.setVisibility((isDoneSign && StringUtil.toFloat(model.ar) == 0) ? View.GONE : View.VISIBLE);
            mKHDebtBtn.setVisibility((isDoneSign && StringUtil.toFloat(model.ar) == 0) ? View.GONE : View.VISIBLE);
            mKHMonthSigBtn.setVisibility((isDoneSign && StringUtil.toFloat(model.ar) == 0) ? View.GONE : View.VISIBLE);
            // Check-other is hidden when the customer name contains the walk-in marker, matching
            // isListOrder's exclusion of walk-ins.
            mSignCheckOtherOrderBtn2.setVisibility(model.drp_co_name.contains("散客") ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Clears only the single panel and its ids; list rows stay, which is why clearKhqsList empties
     * the adapter separately.
     */
    private void resetKHView() {
        mKH_lid = "";
        mKH_o_id = "";
        mKH_io_id = "";
        isDoneSign = false;
        mKHRemark.setText("");
        mKHLIdText.setText("");
        mKHCountText.setText("");
        mKHReceiverText.setText("");
        mKHMoneyText.setText("");
        mInputlogisticText.setText("");
        mKHOperationGroup.setVisibility(View.GONE);
        mSignImage.setVisibility(View.GONE);
        mCustomerSignUpdateOrderBtn.setVisibility(View.GONE);
        mSignCheckOtherOrderBtn2.setVisibility(View.GONE);
        mLastScanSignModel = null;
    }

    /**
     * The stamp shows when the order is signed or when the type is give-up, even if unsigned; any
     * unknown type falls back to the plain-sign image.
     */
    private void refreshSignImage(String type) {
        mSignImage.setVisibility((isDoneSign || type.equals("放弃签收")) ? View.VISIBLE : View.GONE);
        if (type.equals("月结签收")) {
            mSignImage.setBackgroundResource(R.drawable.yjqs_img);
        } else if (type.equals("欠款签收")) {
            mSignImage.setBackgroundResource(R.drawable.qkqh_img);
        } else if (type.equals("放弃签收")) {
            mSignImage.setBackgroundResource(R.drawable.fqqs_img);
        } else {
            mSignImage.setBackgroundResource(R.drawable.jqqs_img);
        }
    }

    /**
     * Split-shipment orders are refused after loading, a second guard beside the one in the modify
     * button.
     */
    public void getOrderDetail(String o_id) {
        List<Object> jsons = new ArrayList<>();
        jsons.add(o_id);
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "LoadModifyOrder", jsons, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(final OrderDetailModel orderDetailModel, String message) {
                dismissProgress();
                if (orderDetailModel.labels.contains("分批发货")) {
                    JhtDialog.showError(getActivity(), "分批发货订单，不支持签收改单");
                    return;
                }

                getModifyOrderSetting(orderDetailModel);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissProgress();
                JhtDialog.showError(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Example: order at 10:00 with hours "24" gives a limit of 10:00 the next day; after that the
     * edit is blocked. Users listed in exclude_uids skip the limit.
     */
    private void getModifyOrderSetting(final OrderDetailModel orderDetailModel) {
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "GetModifyOrderSetting", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonList, String message) {
                dismissProgress();
                String hours = "";
                boolean excludeCurrentUID = false;
                if (jsonList != null) {
                    if (jsonList.containsKey("hours")) {
                        hours = jsonList.getString("hours");
                    }

                    if (jsonList.containsKey("exclude_uids")) {
                        JSONObject excludeUidJson = jsonList.getJSONObject("exclude_uids");
                        if (excludeUidJson != null && !excludeUidJson.isEmpty()) {
                            for (Iterator<String> iterator = excludeUidJson.keySet().iterator(); iterator.hasNext(); ) {
                                // exclude_uids is read as an object whose values are user ids; the
                                // keys are ignored.
                                if (excludeUidJson.getString(iterator.next()).equals(JustSP.getInstance().getUserID())) {
                                    excludeCurrentUID = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!StringUtil.isEmpty(hours) && !excludeCurrentUID) {
                    //是否在规定时间下
                    String orderDate = orderDetailModel.order_date;
                    try {
                        if (!StringUtil.isEmpty(orderDate)) {
                            String nextHour = DateUtil.getNextHour(orderDate, DateUtil.YMDHMS, StringUtil.toInt(hours));
                            if (DateUtil.compareDate(DateUtil.getNowTime(DateUtil.YMDHMS), nextHour, DateUtil.YMDHMS)) {
                                JhtDialog.showError(getActivity(), "订单【" + orderDetailModel.o_id + "】超过限定修改时间【" + nextHour + "】，不能修改");
                                return;
                            }

                        }
                    } catch (Exception e) {

                    }
                }
                // An empty hours value, an excluded user, an empty order date or a date that fails
                // to parse all let the modification go ahead.
                doUpDataOrder(orderDetailModel, OrderBillingEnum.UPDATE);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed settings request does not block the edit; it goes on without a time
                // limit.
                doUpDataOrder(orderDetailModel, OrderBillingEnum.UPDATE);
                dismissProgress();
            }
        });

    }

    /**
     * Rebuilds the order as a DrpSkusModel, reloads BillingDataManager from it and broadcasts to
     * the billing page; UPDATE keeps order and line ids, and COPY drops them.
     */
    private void doUpDataOrder(OrderDetailModel orderDetailModel, OrderBillingEnum upType) {
        if (orderDetailModel != null) {
            DrpSkusModel drpSkusModel = new DrpSkusModel();
            drpSkusModel.skus = new ArrayList<>();
            // The source customer id is preferred, and drp_co_id is used only when drp_co_id_from
            // is empty.
            if (!StringUtil.isEmpty(orderDetailModel.drp_co_id_from)) {
                drpSkusModel.drp_co_id = orderDetailModel.drp_co_id_from;
            } else {
                drpSkusModel.drp_co_id = orderDetailModel.drp_co_id;
            }
            drpSkusModel.drp_co_name = orderDetailModel.drp_co_name;
            drpSkusModel.remark = orderDetailModel.remark;
            if (upType != OrderBillingEnum.COPY) {
                drpSkusModel.order_id = orderDetailModel.o_id;
            }

            for (OrderDetailModel.OrderSkuItem orderSkuItem : orderDetailModel.items) {
                // Each line is copied by a JSON round trip so fields with the same name fill
                // SkuCheckModel; qty becomes the checked quantity and price becomes both the sale
                // and drp price.
                SkuCheckModel model = JSONObject.parseObject(JSON.toJSONString(orderSkuItem), SkuCheckModel.class);
                model.checked_qty = orderSkuItem.qty;
                model.sale_price = orderSkuItem.price;
                model.drp_price = model.sale_price;
                if (upType == OrderBillingEnum.COPY) {
                    model.oi_id = "";
                    model.ioi_id = "";
                }
                drpSkusModel.skus.add(model);
            }
            BillingDataManager manager = BillingDataManager.getInstance();
            // Clearing first makes sure parseHangOrder loads only this order's lines.
            manager.clear();
            manager.parseHangOrder("", JSON.toJSONString(drpSkusModel));

            // Cross items are updated in place, with stock copied to stock_qty and qty parsed into
            // checked_qty.
            if (orderDetailModel != null && Lists.notEmpty(orderDetailModel.cross_items)) {
                for (GoodsModel model : orderDetailModel.cross_items) {
                    if (model != null && Lists.notEmpty(model.color_skus)) {
                        for (ColorSkusModel skusModel : model.color_skus) {
                            if (skusModel != null && Lists.notEmpty(skusModel.skus)) {
                                for (SkuCheckModel skuCheckModel : skusModel.skus) {
                                    if (skuCheckModel != null) {
                                        skuCheckModel.stock_qty = skuCheckModel.stock;
                                        skuCheckModel.checked_qty = StringUtil.toInt(skuCheckModel.qty);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // UPDATE keeps the full detail in the manager; COPY keeps only its warehouse.
            if (upType != OrderBillingEnum.COPY) {
                manager.setOrderDetailModel(orderDetailModel);
            } else {
                WareHouseEntity ware = new WareHouseEntity(orderDetailModel.wms_co_id, orderDetailModel.wms_co_name);
                BillingDataManager.getInstance().setCopyTempWarehouse(ware);
            }

            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
            intent.putExtra("orderBillingEnum", upType); // 修改/复制 过去
            intent.putExtra("FROMSIGN", true);
            intent.putExtra("io_id", mKH_io_id);
            // Set before the broadcast so the receiver already sees that a signed order is being
            // modified.
            BillingDataManager.getInstance().isUpdatingSignOrder = true; // 是否正在修改/复制改单
            LocalBroadcasts.sendLocalBroadcast(intent);
        }
    }

    private void refreshLogisticView() {
        mLogisticLIdText.setText("");
        mLogisticDateText.setText("");
        mLogisticReceiverText.setText("");
        mLogisticCountText.setText("");
    }

    /**
     * The stall top block and the second-scan row always show or hide together.
     */
    private void showSecondStallReceiveScanLayout(boolean show) {
        mStallReceiveGoodsTopLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        showSecondScanLayout(show);
    }

    private void showSecondScanLayout(boolean show) {
        mSecondScanLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a sign session: last model, rows, list layout and panel are all cleared.
     */
    private void clearKhqsList() {
        mLastScanSignModel = null;
        if (mSignAdapter != null) {
            mSignAdapter.setNewData(null);
        }
        showSignListLayout(false, null);
        resetKHView();
    }

    /**
     * Reset button of the sign list; it is visible only while the list is shown.
     */
    private View mSignResetBtn;

    /**
     * Used after list signing and after request 10; the refresh broadcast lets order lists reload.
     */
    private void doSignOver() {
        clearKhqsList();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
    }

    /**
     * Switches between the scroll panel and the sign list, and moves the second-scan row into the
     * list container or back to index 2 of the main layout.
     */
    private void showSignListLayout(boolean show, SignSaleOutModel model) {
        mSignResetBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        mScrollView.setVisibility(show ? View.GONE : View.VISIBLE);

        // The parent checks keep repeated calls with the same flag from moving the row twice.
        if (show && mSecondScanLayout.getParent() == mMainLayout) {
            mMainLayout.removeView(mSecondScanLayout);
            mCheckGoodsLayout.addView(mSecondScanLayout, 0);
        } else if (!show && mSecondScanLayout.getParent() == mCheckGoodsLayout) {
            mCheckGoodsLayout.removeView(mSecondScanLayout);
            mMainLayout.addView(mSecondScanLayout, 2);
        }
        showSecondScanLayout(show);

        mSignListLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        ((View) mScanLIdImg.getParent()).setVisibility(show ? View.GONE : View.VISIBLE);

        // The first time, the rows are seeded as [previous model, new model], which is why callers
        // update mLastScanSignModel only after this call; later calls append one row.
        if (show && model != null) {
            if (mSignRecyclerView == null)
                initSignRecyclerView();
            List<SignSaleOutModel> data = mSignAdapter.getData();
            if (data == null || data.isEmpty()) {
                List<SignSaleOutModel> preDatas = new ArrayList<>();
                preDatas.add(mLastScanSignModel);
                preDatas.add(model);
                mSignAdapter.setNewData(preDatas);
            } else {
                mSignAdapter.addData(model);
            }
            ((BaseActivity) getActivity()).playEnd();
        }
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
        requestScanEdit();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
