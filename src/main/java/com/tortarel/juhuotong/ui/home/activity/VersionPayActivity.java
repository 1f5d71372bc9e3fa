/*
 * Shows version pricing with one tab per version. onCreate lays out the screen and wires the
 * listeners, then requests GetVersionPrice. The fragment list and title array are filled, and the
 * pager adapter attached, only when that response arrives. fragmentList and titleArray are shared
 * state that the adapter reads by position, so they must line up one to one. A background view
 * fades as the pager scrolls, and the overflow button opens the records screen.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.example.purchaselibrary.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.fragment.DingyuePayFragment;

import java.util.ArrayList;
import java.util.List;

public class VersionPayActivity extends BaseActivity {


    private XTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Tab titles, filled only in the success path of getVersionPrice. The field is null until
     * then, which is why the adapter is not attached in initView.
     */
    private String[] titleArray;
    private View mBgView;

    /**
     * One DingyuePayFragment per shown version, kept in the same order as titleArray.
     */
    private final ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        controlBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_pay);
        initView();
        initListener();
        getVersionPrice();
    }

    private void initView() {
        initTitleLayout("版本介绍");
        // room_view is a spacer sized to the status bar height so that the content below starts
        // under the bar; this step is skipped when the layout has no such view.
        View mRoomView = findViewById(R.id.room_view);
        if (mRoomView != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams layoutParams = mRoomView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            mRoomView.setLayoutParams(layoutParams);
        }

        mBgView = findViewById(R.id.bg_view);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        // The adapter is built here but attached to mViewPager only after data arrives, because
        // getCount and getPageTitle read titleArray.
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            @Override
            public int getCount() {
                return titleArray.length;
            }

            // Uses the position as the item id. FragmentPagerAdapter tags fragments with this id
            // and reuses an existing fragment with that tag instead of calling getItem again.
            @Override
            public long getItemId(int position) {
                return position;
            }
        };
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 toward 1 while the pager moves from a page to the
                // next one, so alpha drops from 1 toward 0; at offset 0.25, alpha is 0.75. Offset
                // 0 is skipped so a settled page keeps the last alpha, including the 0 set for a
                // lone super version tab.
                if (!(positionOffset == 0)) {
                    mBgView.setAlpha(1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any item in the popup, which lists a single entry, opens VersionRecordsActivity;
                // the clicked data is not checked.
                new BottomItemWindow(VersionPayActivity.this, new BottomItemWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String data) {
                        Intent intent = new Intent(VersionPayActivity.this, VersionRecordsActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(String data) {
                        return false;
                    }
                }, "开通记录").show();
            }
        });
    }


    protected void getVersionPrice() {
        List<Object> datas = new ArrayList<>();
        JSONObject dto = new JSONObject();
        // The request payload is a list that holds one JSON string.
        dto.put("system", "按天收费");
        datas.add(dto.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/admin.aspx", "GetVersionPrice", datas,
                new RequestCallBack<ArrayList<VersionModel>>() {
                    @Override
                    public void onSuccess(ArrayList<VersionModel> models, String result) {
                        dismissProgress();
                        List<String> titles = new ArrayList<>();
                        for (VersionModel model : models) {
                            // For a super version account, only models whose version equals
                            // VERSION_SUPPER get a tab; for example, three returned versions of
                            // which one matches yield one tab. Other accounts get a tab for every
                            // model, in response order.
                            if (VersionManager.isSupperVersion()) {
                                if (!model.version.equals(GlobalConfig.VERSION_SUPPER)) {
                                    continue;
                                }
                            }
                            DingyuePayFragment fragment = new DingyuePayFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("model", model);
                            fragment.setArguments(bundle);
                            fragmentList.add(fragment);
                            titles.add(model.version);
                        }
                        // A single super version tab has no neighbour to scroll to, so the
                        // background is hidden outright instead of through the scroll fade.
                        if (titles.size() == 1 && titles.get(0).equals(GlobalConfig.VERSION_SUPPER)) {
                            mBgView.setAlpha(0);
                        }
                        // titleArray is assigned before setAdapter because the adapter reads its
                        // length and titles as soon as it is attached.
                        titleArray = new String[titles.size()];
                        titles.toArray(titleArray);
                        mViewPager.setAdapter(mPageAdapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                        // The extra defaults to true, so the pager opens on the second tab only
                        // when the caller passes false and there are at least two tabs.
                        if (!getIntent().getBooleanExtra("isFreeVersion", true) && titleArray.length > 1) {
                            mViewPager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        dismissProgress();
                        JhtDialog.showError(VersionPayActivity.this, errMsg);
                    }
                });
    }
}
