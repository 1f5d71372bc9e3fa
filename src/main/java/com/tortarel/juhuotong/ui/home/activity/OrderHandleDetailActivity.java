/*
 * Shows an order's shipment and payment details in two tabbed pages backed by SentListFragment and
 * PayListFragment. The lists arrive as Serializable extras ("inouts", "pays", "pics") on the
 * launching Intent and are handed to the fragments once the pager is set up. On recreation the
 * fragments restored by the FragmentManager are reused, so the data reaches the instances actually
 * on screen.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.fragment.PayListFragment;
import com.tortarel.juhuotong.ui.home.fragment.SentListFragment;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

import java.util.ArrayList;

public class OrderHandleDetailActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private String[] titleArray = {"发货明细", "收款明细"};
    private FragmentPagerAdapter mPageAdapter;
    private ViewPager mViewPager;
    private ArrayList<OrderDetailModel.InoutBean>inoutModels;
    /**
     * Position 0 is the shipment list and position 1 is the payment list, matching the order of
     * titleArray.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_handle_detial);
        initView();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("操作明细");
        mTabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < titleArray.length; i++) {
            // Only the first tab starts selected.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), i == 0);
        }
        // After recreation, FragmentPagerAdapter reattaches fragments found under its tag instead
        // of calling getItem. Fresh instances created here would never be shown and the extras set
        // on them would be lost.
        Fragment restoredSent = getSupportFragmentManager().findFragmentByTag(pagerFragmentTag(0));
        Fragment restoredPay = getSupportFragmentManager().findFragmentByTag(pagerFragmentTag(1));
        SentListFragment sentListFragment= restoredSent instanceof SentListFragment ? (SentListFragment) restoredSent : new SentListFragment();
        PayListFragment payListFragment= restoredPay instanceof PayListFragment ? (PayListFragment) restoredPay : new PayListFragment();
        fragmentList.add(sentListFragment);
        fragmentList.add(payListFragment);
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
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
                // Returning the position keeps the adapter's fragment tag equal to
                // pagerFragmentTag(position); changing this breaks the restore lookup in initView.
                return position;
            }

        };

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPageAdapter);
        // The limit equals the page count of 2, so both fragments stay alive while the user swipes
        // between tabs.
        mViewPager.setOffscreenPageLimit(titleArray.length);
        // setupWithViewPager rebuilds the tabs from getPageTitle, so titleArray supplies the
        // visible tab labels.
        mTabLayout.setupWithViewPager(mViewPager);
        // Extras are read on every creation, including recreation; a missing extra yields null,
        // which is passed on unchanged.
        inoutModels= (ArrayList<OrderDetailModel.InoutBean>) getIntent().getSerializableExtra("inouts");
        sentListFragment.setInoutModels(inoutModels);

        // The pay records and the pictures go to the payment page together as raw ArrayLists.
        payListFragment.setPayModels((ArrayList)getIntent().getSerializableExtra("pays"),(ArrayList)getIntent().getSerializableExtra("pics"));
    }

    // Tag under which FragmentPagerAdapter keeps the page fragment; item IDs equal positions.
    private String pagerFragmentTag(int position) {
        return "android:switcher:" + R.id.viewPager + ":" + position;
    }
}
