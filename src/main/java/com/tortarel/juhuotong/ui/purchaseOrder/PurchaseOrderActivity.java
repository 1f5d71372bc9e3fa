/*
 * Shows purchase orders in a ViewPager with an inbound page and a purchase-return page. Without a
 * "paramsJson" extra, both fragments are paged, the purchase RadioGroup and the pager keep each
 * other in step, and the menu icon asks the fragment on screen to open its filter screen. With
 * that extra, fastjson parses it into a request model. The tabs and menu are then hidden, and only
 * the fragment whose label matches the model's type is added, with the model, disabled detail
 * buttons and its own title. The "showReturnPage" extra opens page 1.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PurchaseRequestParamsModel;
import com.tortarel.juhuotong.ui.home.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderActivity extends BaseActivity {

    /**
     * Order of insertion gives pager positions: 0 for inbound and 1 for return when both are
     * added.
     */
    private List<Fragment> list = new ArrayList<>();

    private ViewPager viewPager;
    //筛选菜单
    private ImageView menuImg;
    private RadioGroup saleOrderGroup;

    private RadioGroup purchaseOrderGroup;

    private PurchaseInFragment mPurchaseInFragment;
    private PurchaseOutFragment mPurchaseOutFragment;
    private View ivBack;
    private boolean showReturnPage = false;//是否显示退货页面

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("");
        menuImg = (ImageView) findViewById(R.id.iv_menu);
        saleOrderGroup = (RadioGroup) findViewById(R.id.group_sale);
        purchaseOrderGroup = (RadioGroup) findViewById(R.id.group_purchase);
        saleOrderGroup.setVisibility(View.GONE);
        purchaseOrderGroup.setVisibility(View.VISIBLE);
        mPurchaseInFragment = new PurchaseInFragment();
        mPurchaseOutFragment = new PurchaseOutFragment();
        // A missing extra means the normal two-tab mode; any non-null string switches to the
        // single-page mode below.
        String requestParams = getIntent().getStringExtra("paramsJson");
        if (requestParams != null) {//判断是否有传入的参数
            PurchaseRequestParamsModel requestParamsModel = JSON.parseObject(requestParams, PurchaseRequestParamsModel.class);
            if (requestParamsModel != null) {
                saleOrderGroup.setVisibility(View.GONE);
                purchaseOrderGroup.setVisibility(View.GONE);
                menuImg.setVisibility(View.GONE);
                // The model's type is compared with the page labels; if it matches neither, no
                // fragment is added and the pager has no pages.
                if (requestParamsModel.type.equals("采购进仓")) {
                    mPurchaseInFragment.setRequestModel(requestParamsModel);
                    mPurchaseInFragment.setForbidDetailBtns(true);
                    initTitleLayout("采购进仓");
                    list.add(mPurchaseInFragment);
                } else if (requestParamsModel.type.equals("采购退货")) {
                    initTitleLayout("采购退货");
                    mPurchaseOutFragment.setRequestModel(requestParamsModel);
                    mPurchaseOutFragment.setForbidDetailBtns(true);
                    list.add(mPurchaseOutFragment);
                }
            }
        } else {
            list.add(mPurchaseInFragment);
            list.add(mPurchaseOutFragment);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager_peidan);
        // The adapter has to be set before setCurrentItem below, or there would be no page to move
        // to.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), list));
        ivBack = findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        //采购 - 进仓 、 退货
        showReturnPage = getIntent().getBooleanExtra("showReturnPage", false);
        // ViewPager clamps index 1 to the last page, so in single-page mode this stays on the only
        // page.
        if (showReturnPage) {
            viewPager.setCurrentItem(1, false);
            purchaseOrderGroup.check(R.id.btn_right_purchase);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        saleOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The sale group is hidden here but still wired: the left sale button maps to page
                // 0 and any other id to page 1.
                viewPager.setCurrentItem(checkedId == R.id.btn_left_sale ? 0 : 1);
            }
        });
        purchaseOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The left purchase button maps to page 0, and every other checked id maps to page
                // 1.
                viewPager.setCurrentItem(checkedId == R.id.btn_left_purchase ? 0 : 1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button that is already checked returns early in RadioGroup, and
                // selecting the current page does not fire onPageSelected again, so this sync and
                // the group listener do not loop.
                switch (position) {
                    case 0:
                        purchaseOrderGroup.check(R.id.btn_left_purchase);
                        break;
                    case 1:
                        purchaseOrderGroup.check(R.id.btn_right_purchase);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default branch sends every page other than 0 to the return fragment.
                int selectPage = viewPager.getCurrentItem();
                switch (selectPage) {
                    case 0:
                        //采购入库筛选
                        mPurchaseInFragment.enterFiliterActivity();
                        break;
                    default:
                        //采购退货
                        mPurchaseOutFragment.enterFiliterActivity();
                        break;
                }
            }
        });
    }

}
