/*
 * Hosts a two-page customer screen: buyers (采购商, a DrpsFragment) on page 0 and suppliers (供应商, a
 * CustomerFragment) on page 1. One shared search box, sort popup, filter popup and add button act
 * on whichever page is current. Each fragment keeps its own search key, sort and filter, and on
 * every page switch the activity copies that page's key and sort label back into the shared
 * controls. Permissions read from JustSP decide which tabs appear and which page opens first. New
 * customers, reported either as an activity result or as an EventBus event, reload only the
 * current page's list.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.model.AddDrpEvent;
import com.tortarel.JustErp.lib.utils.model.AddSupplierEvent;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.CustomerFilterModel;
import com.tortarel.juhuotong.ui.home.fragment.CustomerFragment;
import com.tortarel.juhuotong.ui.home.fragment.DrpsFragment;
import com.tortarel.juhuotong.ui.home.model.CustomerSortEnum;
import com.tortarel.juhuotong.ui.home.popu.CustomerFilterPopu;
import com.tortarel.juhuotong.ui.home.popu.CustomerSortPopu;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CustomerListActivity extends BaseActivity {
    /**
     * Tab titles, padded with spaces. Their length is also the adapter's page count, so index 0
     * (buyer) and index 1 (supplier) must stay in the same order as fragmentList.
     */
    private String[] titleArray = new String[]{"   采购商   ", "   供应商   "};
    /**
     * Filled in initTabCount, which always adds both fragments, so positions 0 and 1 line up with
     * titleArray even when the tab strip is hidden.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPageAdapter;
    private XTabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private TextView mSortText;
    private ImageView mSortArrowImg;
    private DrpsFragment mDrpsFragment;
    private CustomerFragment mSuppliersFragment;
    boolean skipNextSearch;
    private EditText mSearchEdit;
    CustomerSortPopu mSortPopu;
    private CustomerFilterPopu mFilterPopu;
    private View mFilterBtn;
    private View mAddBtn;
    /**
     * Start page requested through the "index" extra, defaulting to 0; it is only honored when
     * initTabCount returned 0.
     */
    private int mIndex = 0;
    private TextView mTitleText;
    private View mHintLl;
    private View mHintIv;
    private View mHintCopyTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        initView();
        initListener();
        // Paired with the unregister in onDestroy; without it, EventBus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        // Runs after initView so that the title text and the pager's current item are already set
        // when the hint decision reads them.
        handleHint();
    }

    private void handleHint() {
        String title = mTitleText.getText().toString();
        Timber.tag("123===").e("当前标题:" + title);
        // The strings compared are the ones initTabCount passes to initTitleLayout. A title of
        // "采购商" means a single buyer page. An empty title means two tabs, where the hint shows
        // only while page 0 is current. A title of "供应商" always hides it.
        if ("采购商".equals(title) || (title.isEmpty() && 0 == mViewPager.getCurrentItem())) {
            // Defaults to true, so the hint keeps appearing until the close icon stores false
            // under this same key.
            boolean isShowHint = JustSP.getInstance().getJustSettingBoolean("disposable_hint_cus_manager_list", true);
            if (isShowHint) {
                ViewEKt.setNewVisibility(mHintLl, View.VISIBLE);
            } else {
                ViewEKt.setNewVisibility(mHintLl, View.GONE);
            }
        } else {
            ViewEKt.setNewVisibility(mHintLl, View.GONE);
        }
    }

    private void initView() {
        mTitleText = findViewById(R.id.top_title);
        mIndex = getIntent().getIntExtra("index", 0);
        mSearchEdit = findViewById(R.id.ed_search);
        mSortText = findViewById(R.id.tv_sort);
        mFilterBtn = findViewById(R.id.layout_filter);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<itemId>". Because
        // getItemId returns the position, these lookups find the fragments the framework restored
        // after recreation. The fields then point at the instances actually on screen rather than
        // at new, unattached ones.
        Fragment restoredDrps = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        Fragment restoredSuppliers = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        mDrpsFragment = restoredDrps instanceof DrpsFragment ? (DrpsFragment) restoredDrps : new DrpsFragment();
        mSuppliersFragment = restoredSuppliers instanceof CustomerFragment ? (CustomerFragment) restoredSuppliers : new CustomerFragment();
        // Marks the page-1 instance as the supplier list, whether it was restored or newly
        // created.
        mSuppliersFragment.setDrpList(false);
        // Must run before the adapter is set, because it fills fragmentList, which getItem reads.
        int initTabCount = initTabCount();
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
                // Using the position as a stable id keeps the fragment tags equal to the names
                // looked up in initView.
                return position;
            }
        };

        mViewPager.setAdapter(mPageAdapter);
        // Example: with both permissions, initTabCount returns 0 and index=1 opens the supplier
        // page. With only supplier permission, it returns 1 and that page is used directly.
        if (initTabCount == 0 && mIndex == 1) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(initTabCount);
        }
        // Linked after setCurrentItem so the selected tab matches the page already shown.
        mTabLayout.setupWithViewPager(mViewPager);
        mAddBtn = findViewById(R.id.btn_add);
        mAddBtn.setVisibility(View.VISIBLE);
        mSortArrowImg = findViewById(R.id.iv_arrow_sort);
        mHintLl = findViewById(R.id.hint_ll);
        mHintIv = findViewById(R.id.hint_iv);
        mHintCopyTv = findViewById(R.id.hint_copy_tv);
    }

    public int initTabCount() {
        Boolean drp = JustSP.getInstance().isShow("@更多-客户管理-采购商查看");
        Boolean supplier = JustSP.getInstance().isShow("@更多-客户管理-供应商查看");
        fragmentList.add(mDrpsFragment);
        fragmentList.add(mSuppliersFragment);
        // In the free version, having buyer view permission shows only the buyer page, even when
        // supplier view is also allowed.
        if (GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE) && drp) {
            initTitleLayout("采购商");
            mTabLayout.setVisibility(View.GONE);
            return 0;
        }
        if (drp && !supplier) {
            initTitleLayout("采购商");
            mTabLayout.setVisibility(View.GONE);
            return 0;
        }
        // Example: drp=false and supplier=true hides the tabs, titles the screen 供应商 and starts on
        // page 1.
        if (!drp && supplier) {
            initTitleLayout("供应商");
            mTabLayout.setVisibility(View.GONE);
            return 1;
        }
        // Reached when both permissions are granted or when neither is. Two tabs are shown with an
        // empty title, and this is the only branch that enables swiping.
        initTitleLayout("");
        mViewPager.setCanSwipe(true);
        return 0;
    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // skipNextSearch swallows exactly one callback, the one caused by onPageSelected
                // restoring the page's saved key. Without it, switching pages would trigger a
                // redundant search.
                if (!skipNextSearch) {
                    // The page that receives the search is the one current at the time the text
                    // changes. The key is lower-cased before it is handed over.
                    if (mViewPager.getCurrentItem() == 0) {
                        mDrpsFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), null, null);
                    } else {
                        mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), null, null);
                    }
                } else {
                    skipNextSearch = false;
                }
            }
        });
        mSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopu();
            }
        });
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopu();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the hint first, so it follows the newly selected page.
                handleHint();
                String key;
                if (position == 0) {
                    key = mDrpsFragment.getmKey();
                } else {
                    key = mSuppliersFragment.getmKey();
                }
                // Set immediately before setText, so the text watcher callback caused by restoring
                // this page's key is the one that gets swallowed.
                skipNextSearch = true;
                mSearchEdit.setText(key);
                if (position == 0) {
                    // The sort label comes from the selected fragment's own sort enum, so each
                    // page keeps its own ordering label.
                    mSortText.setText(mDrpsFragment.getmSortEnum().tag);
                } else {
                    mSortText.setText(mSuppliersFragment.getmSortEnum().tag);
                }
                setArrowImg();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mViewPager.getCurrentItem();
                // The create permission checked depends on the current page.
                Boolean isCreate = currentItem == 0 ? JustSP.getInstance().isShow("@更多-客户管理-新建采购商") : JustSP.getInstance().isShow("@更多-客户管理-新建供应商");
                if (!isCreate) {
                    showToast("您没有添加" + (currentItem == 0 ? "采购商" : "供应商") + "的权限，可以联系管理员开通");
                    return;
                }
                Intent intent = new Intent();

                if (currentItem == 0) {
                    //DrpsFragment
                    intent.putExtra("isDefaultAddress", true);
                    // The buyer page opens the native AddDrpsActivity. The supplier page opens a
                    // web form whose address is built from MapiConfig.URL_ROOT.
                    intent.setClass(CustomerListActivity.this, AddDrpsActivity.class);
                } else {
                    //SuppliersFragment
                    intent.setClass(CustomerListActivity.this, JstWebViewActivity.class);
                    intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/customer/addsupplier.html?source=app_addSupplier");
                }
                intent.putExtra("color", "#ffffff");
                // Request code 10 is the one onActivityResult matches before reloading the list.
                startActivityForResult(intent, 10);
            }
        });
        mHintIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting false keeps the hint hidden on later visits, because handleHint reads
                // the same key.
                JustSP.getInstance().addJustSettingBoolean("disposable_hint_cus_manager_list", false);
                ViewEKt.setNewVisibility(mHintLl, View.GONE);
            }
        });
        mHintCopyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed web address to the clipboard as plain text.
                ClipData myClip = ClipData.newPlainText("Label", "https://pc.vendor.example");
                cm.setPrimaryClip(myClip);
                showToast("复制成功");
            }
        });
    }

    private void showSortPopu() {
        // The popup is created once and reused. Its listener checks the current page at callback
        // time, so a single popup serves both pages.
        if (null == mSortPopu) {
            mSortPopu = new CustomerSortPopu(this);
            mSortPopu.setOnSortCheckedListener(new CustomerSortPopu.OnSortCheckedListener() {
                @Override
                public void onSortCheck(CustomerSortEnum tag, String key) {
                    // After a sort is picked, the label is updated and the current page is
                    // searched again with the existing search text and the chosen sort.
                    mSortText.setText(tag.tag);
                    if (mViewPager.getCurrentItem() == 0) {
                        mDrpsFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), tag, null);
                    } else {
                        mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), tag, null);
                    }
                    setArrowImg();
                }
            });
        }
        // The area dimmed while the popup is open is the current page's RecyclerView.
        if (mViewPager.getCurrentItem() == 0) {
            mSortPopu.addDimView(mDrpsFragment.getmRecyclerView());
        } else {
            mSortPopu.addDimView(mSuppliersFragment.getmRecyclerView());
        }
        mSortPopu.showAsDropDown(mSortText);
        // The popup is told which list it serves and that page's current order after it is shown.
        mSortPopu.setIsDrpList(mViewPager.getCurrentItem() == 0);
        if (mViewPager.getCurrentItem() == 0) {
            mSortPopu.setOrderBy(mDrpsFragment.getmSortEnum(), mViewPager.getCurrentItem() == 0);
        } else {
            mSortPopu.setOrderBy(mSuppliersFragment.getmSortEnum(), mViewPager.getCurrentItem() == 0);
        }
    }

    private void showFilterPopu() {
        // Created lazily in the same way as the sort popup; the commit listener routes the filter
        // to whichever page is current when it fires.
        if (null == mFilterPopu) {
            mFilterPopu = new CustomerFilterPopu(this);
            mFilterPopu.setOnFilterCommitListener(new CustomerFilterPopu.OnFilterCommitListener() {
                @Override
                public void onFilterCommit(CustomerFilterModel filterModel) {
                    if (mViewPager.getCurrentItem() == 0) {
                        mDrpsFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), null, filterModel);
                    } else {
                        mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), null, filterModel);
                    }
                }
            });
        }
        if (mViewPager.getCurrentItem() == 0) {
            mFilterPopu.addDimView(mDrpsFragment.getmRecyclerView());
            // Binding the page's own filter model makes the popup show that page's filter, not the
            // other page's.
            mFilterPopu.bindData(mDrpsFragment.getmFilterModel());
        } else {
            mFilterPopu.addDimView(mSuppliersFragment.getmRecyclerView());
            mFilterPopu.bindData(mSuppliersFragment.getmFilterModel());
        }
        mFilterPopu.setIsDrpList(mViewPager.getCurrentItem() == 0);
        mFilterPopu.showAsDropDown(mSortText);
    }

    private void setArrowImg() {
        // The arrow icon is the resId of the current page's sort enum. It is refreshed after every
        // sort label change, both on page switch and on sort choice.
        CustomerSortEnum data = mViewPager.getCurrentItem() == 0 ? mDrpsFragment.getmSortEnum() : mSuppliersFragment.getmSortEnum();
        mSortArrowImg.setImageResource(data.resId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        // The subscriber receives every posted object. Only these two event types reload anything,
        // and only the list of the page that is current, whichever kind of customer was added.
        if ((object instanceof AddDrpEvent) || (object instanceof AddSupplierEvent)) {
            if (mViewPager.getCurrentItem() == 0) {
                mDrpsFragment.getDrpList();
            } else {
                mSuppliersFragment.getDrpList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, ending event delivery to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only the add flow started with request code 10 that finished with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (mViewPager.getCurrentItem() == 0) {
                mDrpsFragment.getDrpList();
            } else {
                mSuppliersFragment.getDrpList();
            }
        }
    }
}
