/*
 * Shows feature-detail pages for one version tier as swipeable tabs. onCreate reads the isGaojie
 * and isFreeVersion flags from the intent, then loadData requests the image set chosen by
 * isGaojie. On success, bindData creates one VersionDetailFragment per returned item, titles the
 * tabs from item names, and opens the tab whose name matches the "menuName" extra, or the first
 * tab otherwise.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.fragment.VersionDetailFragment;
import com.tortarel.juhuotong.ui.home.model.VersionDetailModel;

import java.util.ArrayList;
import java.util.List;

public class VersionDetailActivity extends BaseActivity {
    private XTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled by bindData in the same order as the server list, so adapter positions index both
     * lists alike.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPageAdapter;
    private String[] titleArray;
    private boolean isGaojie;
    private boolean isFreeVersion;
    /**
     * Set from the "menuName" extra in bindData and used to choose the starting tab.
     */
    public String menuName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_detial);
        // initView must run before loadData, because loadData reads isGaojie to choose the image
        // type.
        initView();
        loadData();
    }

    private void initView() {
        initTitleLayout("特权详情");
        mTabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        isGaojie = getIntent().getBooleanExtra("isGaojie", false);
        isFreeVersion = getIntent().getBooleanExtra("isFreeVersion", false);
    }

    private void bindData(final ArrayList<VersionDetailModel> list) {

        // Count and titles come from the server list and pages come from fragmentList. Both have
        // the same size once the loop below finishes, which happens before setAdapter.
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return list.get(position).name;
            }


            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public long getItemId(int position) {
                // Uses the position as the item id, so each position keeps its own fragment.
                return position;
            }
        };

        titleArray = new String[list.size()];
        menuName = getIntent().getStringExtra("menuName");
        int index = 0;

        for (int i = 0; i < list.size(); i++) {
            VersionDetailFragment versionDetailFragment = new VersionDetailFragment();
            versionDetailFragment.setModel(list.get(i));
            versionDetailFragment.setGaojie(isGaojie);
            versionDetailFragment.setFreeVersion(isFreeVersion);
            titleArray[i] = list.get(i).name;
            fragmentList.add(versionDetailFragment);

            // If several names match menuName, the last match wins. With no match, or an empty
            // menuName, the index stays 0.
            if (!StringUtil.isEmpty(menuName) && menuName.equals(titleArray[i])) {
                    index = i;
            }
        }

        // Tabs are created from the adapter's page titles; the starting page is set after that.
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(index);
    }

    private void loadData() {
        showProgress();
        List data = new ArrayList();
        JSONObject json = new JSONObject();
        // The picture type passed to GetImg depends only on isGaojie; isFreeVersion is only handed
        // to the fragments.
        json.put("picType", isGaojie ? "APP高阶版功能图" : "APP专业版功能图");
        data.add(json.toJSONString());
        NetHelper.post("/jht/webapi/admin.aspx", "GetImg", data, new RequestCallBack<ArrayList<VersionDetailModel>>() {
            @Override
            public void onSuccess(ArrayList<VersionDetailModel> list, String msg) {
                dismissProgress();
                bindData(list);
            }

            @Override
            public void onFailure(int errorid, String message) {
                // On failure no tabs are built and the error message is shown in a dialog.
                dismissProgress();
                JhtDialog.showError(VersionDetailActivity.this, message);
            }
        });
    }
}
