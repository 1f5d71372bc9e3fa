/*
 * Shows an in/out report detail screen. Reads a goods model, a report request model and an
 * InoutType from the launching intent, fills a goods header and builds a ViewPager of two or three
 * fragments under a TabLayout. initView fixes the tab titles, type and sort mode, and
 * initFragments then builds pages from them, so their order in onCreate matters.
 * getOrderRequestModel turns the report filters into unsent or sent order queries. setIndicator
 * resizes the tab views through reflection and keeps three header TextViews' selected state
 * matched to the current tab.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.InoutGoodsModel;
import com.tortarel.juhuotong.model.InoutReportRequestModel;
import com.tortarel.juhuotong.model.InoutType;
import com.tortarel.juhuotong.model.OrderSearchRequestModel;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.home.fragment.EmptyFragment;
import com.tortarel.juhuotong.ui.home.fragment.InoutGoodsFragment;
import com.tortarel.juhuotong.ui.home.fragment.LessGoodsCustomerFragment;
import com.tortarel.juhuotong.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.ui.home.fragment.OutOrdersFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InoutReportDetailActivity extends BaseActivity {

    /**
     * May be replaced with a two-entry array in initView; its length sets the tab count, the
     * adapter count, the header text visibility, the indicator slot width and the tab-to-text
     * mapping.
     */
    private String[] titleArray = new String[]{" 商品汇总 ", " 欠货 ", " 已发 "};
    private ArrayList<BaseFragment> fragmentList = new ArrayList();
    private FragmentPagerAdapter mPageAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private InoutReportRequestModel mCustomerRequestModel;
    private OrderSearchRequestModel mLessGoodsRequestModel;
    private OrderSearchRequestModel mSentRequestModel;
    /**
     * True when the report's time_type is "io_date"; it puts an EmptyFragment on the unsent page
     * and an OutOrdersFragment on the sent page.
     */
    private boolean isIoDateSort;
    private TextView mLessCustomerText;
    private TextView mLessGoodsText;
    private TextView mSentText;

    /**
     * Overwritten from the "inoutType" intent extra in initView.
     */
    public InoutType mInoutType = InoutType.I_ID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhiteBarColor();
        setContentView(R.layout.activity_inout_report_detial);
        // initView must run before initFragments because it sets titleArray, mInoutType and
        // isIoDateSort.
        initView();
        initListener();
        initFragments();
    }

    private void initView() {
        mLessCustomerText = (TextView) findViewById(R.id.tv_less_customer);
        mLessCustomerText.setSelected(true);
        mLessGoodsText = (TextView) findViewById(R.id.tv_less_goods);
        mSentText = (TextView) findViewById(R.id.tv_sent);
        InoutGoodsModel model = (InoutGoodsModel) getIntent().getSerializableExtra("inoutGoodsModel");
        mCustomerRequestModel = (InoutReportRequestModel) getIntent().getSerializableExtra("requestModel");
        // The "requestModel" extra is required here, since time_type is read without a null check.
        if (mCustomerRequestModel.time_type.equals("io_date")) {
            isIoDateSort = true;
        }
        mInoutType = (InoutType) getIntent().getSerializableExtra("inoutType");
        if (mInoutType == InoutType.I_ID) {
            titleArray[0] = "商品汇总";
            mLessCustomerText.setText("商品汇总");
            findViewById(R.id.layout_goods).setVisibility(View.GONE);
            initTitleLayout(model.drp_co_name);
        } else if (mInoutType == InoutType.DRP_CO_ID) {
            initTitleLayout("商品汇总");
        } else if (mInoutType == InoutType.SKU_ID) {
            // The SKU_ID type drops the first tab, leaving only the unsent and sent pages.
            titleArray = new String[]{"欠货", "已发"};
            if (StringUtil.isEmpty(model.sku_id)) {
                initTitleLayout(mCustomerRequestModel.drp_name);
                findViewById(R.id.layout_goods).setVisibility(View.GONE);
            } else {
                initTitleLayout("商品汇总");
            }
        }
        // With two tabs the first page is the unsent one, so its header text starts selected; the
        // first header text shows only when three tabs exist.
        mLessGoodsText.setSelected(titleArray.length==2);
        mLessCustomerText.setVisibility(titleArray.length==3? View.VISIBLE:View.GONE);
        ImageView iv_goods = (ImageView) findViewById(R.id.iv_goods);
        TextView tv_i_id = (TextView) findViewById(R.id.tv_i_id);
        TextView tv_spec = (TextView) findViewById(R.id.tv_spec);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        if (model != null) {
            gotoShowRoundImgActUrl(model.pic, iv_goods, 2);
            tv_i_id.setText("款号：" + model.i_id);
            tv_spec.setText("规格：" + model.properties_value);
            StringUtil.setSignedTxtSpan(tv_i_id, 0, Color.parseColor("#333333"), 0, model.i_id);
            StringUtil.setSignedTxtSpan(tv_spec, 0, Color.parseColor("#333333"), 0, model.properties_value);

            // Both queries combine the tab's status filter with the report's date, goods,
            // customer, shop and warehouse filters.
            mLessGoodsRequestModel = new OrderSearchRequestModel(OrderTabEnum.UNSENT);
            mSentRequestModel = new OrderSearchRequestModel(OrderTabEnum.SENT);
            mLessGoodsRequestModel = getOrderRequestModel(OrderTabEnum.UNSENT, mCustomerRequestModel);
            mSentRequestModel = getOrderRequestModel(OrderTabEnum.SENT, mCustomerRequestModel);
        }
    }


    private void initFragments() {
        int i = 0;
        // Adds one tab per title and selects only the first.
        for (; i < titleArray.length; ++i) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }
        fragmentList.clear();
        // Only I_ID and DRP_CO_ID get a leading summary page, so fragmentList ends with three
        // entries for them and two for SKU_ID, matching titleArray's length.
        if (mInoutType == InoutType.I_ID) {
            InoutGoodsFragment inoutGoodsFragment = new InoutGoodsFragment();
            inoutGoodsFragment.setmGoodsRequestModel(mCustomerRequestModel, isIoDateSort);
            fragmentList.add(inoutGoodsFragment);
        } else if (mInoutType == InoutType.DRP_CO_ID) {
            LessGoodsCustomerFragment lessGoodsCustomerFragment = new LessGoodsCustomerFragment();
            lessGoodsCustomerFragment.setmCustomerRequestModel(mCustomerRequestModel, isIoDateSort);
            fragmentList.add(lessGoodsCustomerFragment);
        }
        OrdersSubFragment lessGoodsOrderFragment = new OrdersSubFragment();
        // For SKU_ID this fragment is left unprepared and is instead refreshed by the delayed call
        // at the end of this method.
        if (mInoutType != InoutType.SKU_ID) {
            lessGoodsOrderFragment.setPrepared(true);
        }
        if (isIoDateSort) {
            fragmentList.add(new EmptyFragment());
        } else {
            lessGoodsOrderFragment.setOrderTabEnum(OrderTabEnum.UNSENT);
            lessGoodsOrderFragment.setRequestModel(getOrderRequestModel(OrderTabEnum.UNSENT, mCustomerRequestModel));
            lessGoodsOrderFragment.hideTopLayout();
            fragmentList.add(lessGoodsOrderFragment);
        }
        if (isIoDateSort == false) {
            OrdersSubFragment sentFragment = new OrdersSubFragment();
            sentFragment.setOrderTabEnum(OrderTabEnum.SENT);
            sentFragment.setRequestModel(getOrderRequestModel(OrderTabEnum.SENT, mCustomerRequestModel));
            sentFragment.setPrepared(true);
            sentFragment.hideTopLayout();
            fragmentList.add(sentFragment);
        } else {
            OutOrdersFragment sentFragment = new OutOrdersFragment();
            sentFragment.setmRequestModel(getOrderRequestModel(OrderTabEnum.SENT, mCustomerRequestModel));
            fragmentList.add(sentFragment);
        }
        // The adapter indexes fragmentList by position but counts from titleArray, so both must
        // stay the same length or getItem fails.
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            public int getCount() {
                return titleArray.length;
            }

            // Item ids are the positions, so the fragment manager ties each page slot to its
            // index.
            public long getItemId(int position) {
                return (long) position;
            }
        };
        mViewPager.setAdapter(mPageAdapter);
        // The limit equals the page count, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(titleArray.length);
        mTabLayout.setupWithViewPager(mViewPager);
        setIndicator(mTabLayout);
        if (mInoutType == InoutType.SKU_ID) {
            // Refreshes the unsent-order fragment 100 ms after layout, as for SKU_ID it was not
            // marked prepared.
            mViewPager.postDelayed(new Runnable() {
                public void run() {
                    lessGoodsOrderFragment.doRefresh();
                }
            }, 100);
        }
    }


    private void initListener() {

    }

    /**
     * Builds an order query for the given tab from the report request; with a null request it
     * returns the bare model for that tab. Example: SENT with I_ID gives status PartSent and
     * labels sku_sent, OnlySale, SaleAndReturn, while UNSENT gives only sku_partsent.
     */
    private OrderSearchRequestModel getOrderRequestModel(OrderTabEnum orderTabEnum, InoutReportRequestModel customerModel) {
        OrderSearchRequestModel model = new OrderSearchRequestModel(orderTabEnum);
        if (customerModel == null) {
            return model;
        }
        model.other_labels = new ArrayList<>();
        if (orderTabEnum == OrderTabEnum.SENT) {
            // Sent queries also take part-sent orders, on top of what the SENT tab model already
            // carries.
            model.statuss.add("PartSent");
            model.other_labels.add("sku_sent");
            if (mInoutType == InoutType.I_ID) {
                model.other_labels.add("OnlySale");
                model.other_labels.add("SaleAndReturn");
            }
        } else {
            model.other_labels.add("sku_partsent");
        }
        model.time_type = customerModel.time_type;
        model.begin_date = customerModel.begin_date;
        model.end_date = customerModel.end_date;
        model.sku_id = customerModel.sku_id;
        model.i_id = customerModel.i_id;
        // Only the first customer id is passed on; an empty or null list leaves drp_co_id unset.
        if (customerModel.drp_co_ids != null && !customerModel.drp_co_ids.isEmpty()) {
            model.drp_co_id = customerModel.drp_co_ids.get(0);
        }
        // An empty shop_id leaves shop_ids untouched, while a value becomes a one-element list.
        if (!StringUtil.isEmpty(customerModel.shop_id)) {
            model.shop_ids = new ArrayList<>();
            model.shop_ids.add(customerModel.shop_id);
        }
        // The warehouse id is turned into a string by concatenation.
        model.wms_co_id = customerModel.wms_co_id + "";
        return model;
    }


    /**
     * Reshapes each tab view to its label's width and centres it in an equal slot of the screen
     * width, then maps tab positions onto the three header TextViews.
     */
    public void setIndicator(final TabLayout tabLayout) {
        // Posted so that it runs after the TabLayout has built and laid out its tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final int screenWidth = ScreenUtil.getInstance(InoutReportDetailActivity.this).getScreenWidth();
                    /*拿到tabLayout的slidingTabIndicator属性  */
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);
                    int dp10 = ViewUtil.dip2px(tabLayout.getContext(), 35);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        /**
                         * 通过Java反射拿到当前的控件Field的文本内容
                         */
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        //获取文本宽度
                        if (width == 0) {
                            // A view not yet laid out has width 0, so it is measured unconstrained
                            // to get the text's natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        // The tab's own label is blanked after its width is read, so only the
                        // sized and centred tab view remains.
                        mTextView.setText("");
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // Margins centre the tab in its slot, e.g. screen 1080 px, three titles,
                        // text 200 px: slot 360, margins (360 - 200) / 2 = 80 on each side.
                        params.leftMargin = (screenWidth / titleArray.length - width) / 2;
                        params.rightMargin = (screenWidth / titleArray.length - width) / 2;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                        // Each tab view gets a white background.
                        tabView.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
        // The header text is picked from titleArray.length minus the position: with three tabs
        // positions 0, 1, 2 give 3, 2, 1 (customer, goods, sent); with two tabs positions 0, 1
        // give 2, 1 (goods, sent).
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mLessCustomerText.setSelected(titleArray.length - tab.getPosition() == 3);
                mLessGoodsText.setSelected(titleArray.length - tab.getPosition() == 2);
                mSentText.setSelected(titleArray.length - tab.getPosition() == 1);
            }
        });
    }

}
