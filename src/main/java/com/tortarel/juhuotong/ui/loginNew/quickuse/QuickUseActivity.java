/*
 * Hosts the three quick-start tabs in a ViewPager linked to a tab layout. The tab titles come from
 * titleArray, and the fragments are built in the same order. On creation it shows the gift-days
 * bottom sheet when the global config marks an invited first login. It also exposes
 * showZiXunDialog, which the tab fragments call to show a consult QR dialog.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.ui.home.weidget.ConnectQRDialog;

import java.util.ArrayList;

/**
 * 快速入门页
 */
public class QuickUseActivity extends BaseActivity {
    private ViewPager mViewPager;
    private XTabLayout mTabLayout;
    /**
     * The array length sets the page count, so fragmentList must hold the same number of fragments
     * in the same order.
     */
    private String[] titleArray = {"①\n建资料", "②\n开单", "③\n看报表"};
    private FragmentPagerAdapter mPageAdapter;
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_use);
        initView();
        GlobalConfig config = SmallApp.instance().getGlobalConfig();
        // With no global config the gift dialog is skipped; showQuickUserDialog reads the config
        // again and relies on this check.
        if (config != null) {
            if (config.isInviteFirstLogin) {
                showQuickUserDialog();
            }
        }
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("快速入门");
        mTabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentList.add(new QuickStepFirstFragment());
        fragmentList.add(new QuickStepSecondFragment());
        fragmentList.add(new QuickStepThirdFragment());
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids equal positions, so each tab keeps a fixed id.
                return position;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleArray[position];
            }

            @Override
            public int getCount() {
                return titleArray.length;
            }
        };

        mViewPager.setAdapter(mPageAdapter);
        // Tab labels come from getPageTitle, so the newlines in the titles split each label over
        // two lines.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public void showZiXunDialog() {
        // Fragments can call this at any time, so the dialog is not shown while the activity is
        // finishing or destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            Drawable dw = getResources().getDrawable(R.drawable.ic_zi_xun);
            ConnectQRDialog connectQRDialog = new ConnectQRDialog(this);
            connectQRDialog.setImgDrable(dw).setContentStr("扫码添加，立即为您解答").show();
            connectQRDialog.setIClickListener(new ConnectQRDialog.IClickListener() {
                @Override
                public void downLoadImgClick(boolean isSuccess) {
                    // The download result is handled on the UI thread: loading stops, the dialog
                    // closes only on success, and resetView runs in both cases.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogJst.stopLoading();
                            if (isSuccess) {
                                showToast("图片保存到本地相册");
                                connectQRDialog.dismiss();
                            } else {
                                showToast("下载失败，请稍后再试");
                            }
                            connectQRDialog.resetView();
                        }
                    });
                }
            });

        }
    }

    private void showQuickUserDialog() {
        int day = SmallApp.instance().getGlobalConfig().giftDays;
        QuickUseDialog dialog = new QuickUseDialog(this, day);
        dialog.show();
    }
}
