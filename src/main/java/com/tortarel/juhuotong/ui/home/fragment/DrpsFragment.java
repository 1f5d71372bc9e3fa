/*
 * Shows the purchaser tab: a swipe-refreshable list of distributor accounts, grouped under letter
 * headers, with the count of unsettled customers and the summed arrears above it. Data comes from
 * a lazily created DrpsHelper, which loads and holds the raw list. It then passes through
 * getFilterCustomerList (filter model), the helper's key search, getFilterData (totals and
 * optional sort) and getAdapterData (header and item rows) into CustomerListAdapter. onLazyLoad,
 * pull-to-refresh and a RESULT_OK from the web page fetch again through the helper, while doSearch
 * only refilters the held list on a worker thread. View updates are posted to the activity's UI
 * thread and skipped when getActivity() returns null.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.CustomerFilterModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.CustomerListAdapter;
import com.tortarel.juhuotong.ui.home.model.CustomerSortEnum;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 采购商Tab页
 */
public class DrpsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private LetterIndexView mLetterIndexView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTvDebtUser;
    private TextView mTvSumDebt;

    /**
     * Criteria used by getFilterCustomerList; starts from the purchaser defaults and is replaced
     * as a whole when doSearch gets a non-null model.
     */
    private CustomerFilterModel mFilterModel = CustomerFilterModel.getDrpInitFilterModel();//筛选类

    /**
     * Reset and recomputed on every getFilterData call as the sum of ar over the rows left after
     * filtering and key search, kept as a string for the currency helpers.
     */
    private String sumDept = "0";//累计欠款
    /**
     * Counts filtered rows whose ar parses to a non-zero number, so negative and positive balances
     * both count.
     */
    private int count = 0;//未结清客户数量

    /**
     * Created on first use by getDrpHelper and kept afterwards, so doSearch refilters the same
     * list the last fetch loaded.
     */
    DrpsHelper mDrpsHelper;//采购商助手类
    private CustomerListAdapter mAdapter;
    private TextView hintText;

    /**
     * doSearch compares the incoming key with this value before overwriting it.
     */
    private String mKey = "";//搜索词
    /**
     * DEFAULT keeps letter grouping and the index bar; any other value gives a flat sorted list
     * and hides the bar.
     */
    private CustomerSortEnum mSortEnum = CustomerSortEnum.DEFAULT;//排序值

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the fragment calls DrpsHelper directly.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_customer;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onLazyLoad() {
        showProgress();
        // Shows the spinner and lets the helper initialise; only when it commits does the fragment
        // draw what the helper holds and then fetch a fresh list.
        getDrpHelper().init(new OnCommitListener() {

            @Override
            public void onCommit(Object data, String msg) {
                initData();
                getDrpList();
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(getActivity()));
        mAdapter = new CustomerListAdapter(true);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue_text);
        mTvDebtUser = (TextView) rootView.findViewById(R.id.tv_debt_user);
        mTvSumDebt = (TextView) rootView.findViewById(R.id.tv_sum_debt);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        mLetterIndexView = (LetterIndexView) rootView.findViewById(R.id.letter);
        rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public CustomerFilterModel getmFilterModel() {
        return mFilterModel;
    }

    @Override
    protected void initListener() {
        // A row child opens a web page for that purchaser: the content area opens its detail, any
        // other clickable child opens account clearing, and each path first checks a permission
        // flag in JustSP and shows a toast instead when it is missing.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List beans = mAdapter.getData();
                // Positions at or past the current data size are ignored before any cast.
                if (position < beans.size()) {
                    // Assumes the clicked row is an item row (type 1) holding a DistributorModel;
                    // header rows hold a String.
                    DistributorModel distributorModel = (DistributorModel) ((GroupItem) beans.get(position)).getData();
                    String id = distributorModel.id;
                    String url = "";
                    if (view.getId() == R.id.layout_content) {
                        if (!JustSP.getInstance().isShow("@更多-客户管理-采购商查看")) {
                            showToast("您没有查看采购商的权限，可以联系管理员开通");
                            return;
                        }
                        url = "/jht/h5/customer/detail.html?id=" + distributorModel.id + "&color=ffffff";
                    } else {
                        if (!JustSP.getInstance().isShow("@更多-客户管理-采购商清账")) {
                            showToast("您没有采购商清账的权限，可以联系管理员开通");
                            return;
                        } else {
                            // Clearing is also refused while the app reports only arrears as
                            // usable, matching the toast that asks to bind a payment method first.
                            boolean isOnlyUseArrears = SmallApp.myApplication.getIsOnlyUseArrears();//未绑定支付方式不可清账
                            if (isOnlyUseArrears) {
                                showToast("请绑定支付方式后再清账！");
                                return;
                            }
                        }
                        url = "/jht/h5/customer/clearaccounts.html?purchaser_co_id=" + distributorModel.id + "&co_name=" + distributorModel.name + "&color=ffffff";
                    }
                    Intent intent = new Intent(getActivity(), JstWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("from", "customerList");
                    intent.putExtra("color", "#ffffff");
                    // Request code 10 is the only one started here; onActivityResult refetches on
                    // any RESULT_OK without checking the code.
                    startActivityForResult(intent, 10);
                }
            }
        });

        // Pull-to-refresh fetches again; the refresh spinner is stopped in initData once the
        // adapter is past its first load.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrpList();
            }
        });

        //索引栏触摸时显示字母并滚动到对应分组
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String s) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(s);
                List beans = mAdapter.getData();

                // Scans for the first header row (type 0) whose letter equals the touched one
                // ignoring case and pins it to the top with offset 0; a letter with no header
                // leaves the list where it is.
                for (GroupItem bean : (List<GroupItem>) beans) {
                    if (bean.getItemType() == 0 && s.equalsIgnoreCase((String) bean.getData())) {
                        int position = beans.indexOf(bean);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });

    }
    /** 刷新采购商列表*/
    public void getDrpList() {
        // The spinner is posted to the UI thread so getDrpList can be called from whatever thread
        // delivers helper callbacks.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }

        // On success the list is rebuilt from the helper's data; on failure only the spinner is
        // dismissed, so the previous rows stay on screen.
        getDrpHelper().getDrpList(new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                initData();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
            }

        });

    }

    private void initData() {
        // Filtering runs on the calling thread; only the view changes are posted.
        final List<GroupItem> data = getFilterData();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both summary lines fill the dept_text format with a label and a value; a
                        // zero total shows ¥0.00, otherwise the currency formatter's text, and any
                        // exception here is caught so the list below still updates.
                        mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "未结清客户:\t", String.valueOf(count))));
                        mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept))));
                    }catch (Exception e){}

                    mAdapter.setNewData(data);
                    // The refresh spinner is stopped only after the adapter's first load.
                    if (!mAdapter.getIsFirtsLoad()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    // getAdapterData always appends a trailing header, so a list from
                    // getFilterData has at least one row here.
                    if (data != null && data.size() > 0) {
                        dismissProgress();
                    }
                }
            });
        }
    }


    public String getmKey() {
        return mKey;
    }

    public CustomerSortEnum getmSortEnum() {
        return mSortEnum;
    }

    public void doSearch(String key, CustomerSortEnum sortEnum, CustomerFilterModel filterModel) {
        // Progress is shown only when the key equals the current one, e.g. a re-sort or refilter
        // with the same search text.
        if (mKey.equals(key)) {
            showProgress();
        }
        mKey = key;
        if (sortEnum != null) {
            mSortEnum = sortEnum;
        }
        if (filterModel != null) {
            mFilterModel = filterModel;
        }

        // getFilterData runs on a new thread, reading the helper's list and writing sumDept and
        // count, which the posted UI runnable then reads for the summary lines.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GroupItem> data = getFilterData();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "未结清客户:\t", String.valueOf(count))));
                            mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept))));

                            mAdapter.setNewData(data);
                            // Every search returns to the top, and the letter bar is shown only
                            // for DEFAULT, the one order with letter headers.
                            mRecyclerView.scrollToPosition(0);
                            mLetterIndexView.setVisibility(mSortEnum != CustomerSortEnum.DEFAULT ? View.GONE : View.VISIBLE);
                            dismissProgress();
                        }
                    });
                }
            }
        }).start();
    }


    private DrpsHelper getDrpHelper() {
        if (mDrpsHelper == null) {
            mDrpsHelper = new DrpsHelper();
        }
        return mDrpsHelper;
    }

    /**
     * 通过筛选条件得到数据-->转换List为adapter使用的数据
     *
     * @return list
     */
    private List<GroupItem> getFilterData() {
        // Order of steps: filter model first, then the helper's key search on that result, then
        // totals, then the optional sort; the cast holds because getFilterCustomerList builds an
        // ArrayList.
        List<DistributorModel> mlist = getFilterCustomerList();
        ArrayList<DistributorModel> distributorsList = getDrpHelper().getKeySearchList(mKey, (ArrayList<DistributorModel>) mlist);
        // Totals start from zero each call; e.g. ar values "10", "0" and "-5" give a sum of 5 and
        // a count of 2.
        sumDept = "0";
        count = 0;
        for (int i = 0; i < distributorsList.size(); i++) {
            float ar = StringUtil.toFloat(distributorsList.get(i).ar);
            sumDept = CurrencyUtil.addBigDecimal(sumDept, distributorsList.get(i).ar);
            if (ar != 0) {
                count++;
            }
        }
        // DEFAULT order is left to the letter grouping in getAdapterData.
        if (mSortEnum != CustomerSortEnum.DEFAULT) {
            sortList(mSortEnum, distributorsList);
        }

        return getAdapterData(distributorsList);
    }

    /**
     * 根据筛选条件得到过滤后的数据
     */
    private List<DistributorModel> getFilterCustomerList() {
        // The helper's list is copied into a new ArrayList, but the models are the same objects,
        // so the ar overwrite below changes them for later calls too.
        List<DistributorModel> list = new ArrayList<>();
        if (getDrpHelper().mDrpList != null) {
            list.addAll(getDrpHelper().mDrpList);
        }
        List<DistributorModel> distributorsList = new ArrayList<>();
        //等级
        for (DistributorModel model : list) {
            // A non-empty calculate_ar replaces ar, so totals, the owe filter and amount sorts all
            // use it.
            if (!StringUtil.isEmpty(model.calculate_ar)) {
                model.ar = model.calculate_ar;
            }
            // Each criterion applies only when its list or id is non-empty, and a model is kept
            // only if it passes every criterion that applies.
            if (!mFilterModel.levelArray.isEmpty() && !mFilterModel.levelArray.contains(model.level) && list.contains(model)) {
                continue;
            }
            if (!StringUtil.isEmpty(mFilterModel.category_id)) {
                // A category id of "-1" keeps only models with no category; any other id needs an
                // exact match.
                if (mFilterModel.category_id.equals("-1")) {
                    if (!StringUtil.isEmpty(model.category_id) && list.contains(model)) {
                        continue;
                    }
                } else if (!mFilterModel.category_id.equals(model.category_id) && list.contains(model)) {
                    continue;
                }
            }
            // enabled is turned into lowercase text before matching, e.g. true becomes "true";
            // status is matched as its plain string form.
            if (!mFilterModel.statuArray.isEmpty() && !mFilterModel.statuArray.contains((model.enabled + "").toLowerCase()) && list.contains(model)) {
                continue;
            }
            if (!mFilterModel.bindArray.isEmpty() && !mFilterModel.bindArray.contains(model.status + "") && list.contains(model)) {
                continue;
            }

            if (!mFilterModel.oweStatuArray.isEmpty()) {
                // ar is negated first: ar "-5" gives 5 and needs "-1" in the list, ar "10" gives
                // -10 and needs "1", and zero needs "0".
                float value = -StringUtil.toFloat(model.ar);
                if (value == 0 && !mFilterModel.oweStatuArray.contains("0")) {
                    continue;
                }
                if (value < 0 && !mFilterModel.oweStatuArray.contains("1")) {
                    continue;
                }
                if (value > 0 && !mFilterModel.oweStatuArray.contains("-1") && list.contains(model)) {
                    continue;
                }
            }

            distributorsList.add(model);
        }
        return distributorsList;
    }


    /**
     * Sorts in place on a single field with no tie breaker; Collections.sort is stable, so equal
     * rows keep their filtered order.
     */
    private void sortList(final CustomerSortEnum sortEnum, ArrayList<DistributorModel> list) {
        switch (sortEnum) {
            case AMOUNT_UP: {//升序
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        // The float difference is mapped to -1, 0 or 1 so that a gap such as 1.5
                        // against 2 (ret -0.5) gives -1 instead of a truncated 0.
                        float ret = StringUtil.toFloat(one.ar) - StringUtil.toFloat(other.ar);
                        return ret > 0 ? 1 : ret < 0 ? -1 : 0;
                    }
                });
            }
            break;
            case AMOUNT_DOWN: {//降序
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        float ret = StringUtil.toFloat(other.ar) - StringUtil.toFloat(one.ar);
                        return ret > 0 ? 1 : ret < 0 ? -1 : 0;
                    }
                });
            }
            break;
            case DATE_UP:
            case DATE_DOWN: {
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        // created values are compared as strings; one comparator serves both
                        // directions by checking the captured sortEnum.
                        return sortEnum == CustomerSortEnum.DATE_UP ? one.created.compareTo(other.created) : other.created.compareTo(one.created);
                    }
                });
            }
            break;
            case DATE_TRADE_UP://升序
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        // Relative labels become day counts: "3天前" becomes "3", 今天 0, 昨天 1, 前天 2,
                        // so 今天 sorts ahead of 3天前 here.
                        String oneStr = one.last_order_date_text.replace("天前", "").replace("今天", "0").replace("昨天", "1").replace("前天", "2");
                        String otherStr = other.last_order_date_text.replace("天前", "").replace("今天", "0").replace("昨天", "1").replace("前天", "2");
                        if (oneStr.contains("无交易")) {
                            oneStr = "30";//无交易按30天计
                        }
                        if (otherStr.contains("无交易")) {
                            otherStr = "30";//无交易按30天计
                        }
                        // The result is the day difference, e.g. 今天 against 无交易 gives 0 minus 30,
                        // putting today first.
                        return StringUtil.toInt(oneStr) - StringUtil.toInt(otherStr);
                    }
                });
                break;
            case DATE_TRADE_DOWN:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        String oneStr = one.last_order_date_text.replace("天前", "").replace("今天", "0").replace("昨天", "1").replace("前天", "2");
                        String otherStr = other.last_order_date_text.replace("天前", "").replace("今天", "0").replace("昨天", "1").replace("前天", "2");
                        if (oneStr.contains("无交易")) {
                            oneStr = "30";//无交易按30天计
                        }
                        if (otherStr.contains("无交易")) {
                            otherStr = "30";//无交易按30天计
                        }
                        // Same parsing as the ascending case, with the operands swapped for
                        // descending order.
                        return StringUtil.toInt(otherStr) - StringUtil.toInt(oneStr);
                    }
                });
                break;
            case DEFAULT:
                break;
        }
    }

    /**
     * Turns the filtered models into adapter rows: type 0 rows hold a header String and type 1
     * rows hold a DistributorModel, which is what the click and letter-touch handlers rely on.
     */
    private List<GroupItem> getAdapterData(List<DistributorModel> distributorsList) {
        List<GroupItem> beans = new ArrayList<>();
        if (mSortEnum == CustomerSortEnum.DEFAULT) {
            // The helper supplies the header flags and is also given the activity, cast to
            // BaseActivity, and the letter index view; each flag becomes one header row.
            ArrayList<String> flags = getDrpHelper().getFlagList(distributorsList, (BaseActivity) getActivity(), mLetterIndexView);

            for (String flag : flags) {
                GroupItem bean = new GroupItem();
                bean.setData(flag);
                bean.setType(0);
                beans.add(bean);
                ArrayList<DistributorModel> sortList = new ArrayList<>();
                for (int j = 0; j < distributorsList.size(); j++) {
                    DistributorModel models = distributorsList.get(j);
                    // A model joins a header when its flag matches ignoring case; models with no
                    // flag go only under a header whose flag is the empty string.
                    if ((!StringUtil.isEmpty(models.flag) && models.flag.equalsIgnoreCase(flag)) || (StringUtil.isEmpty(models.flag) && flag.equals(""))) {
                        sortList.add(models);
                    }
                }
                Collections.sort(sortList, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel one, DistributorModel other) {
                        // Within a group, py is compared when both models have it, otherwise name;
                        // e.g. one null py falls back to comparing names.
                        if (one.py != null && other.py != null) {
                            return one.py.compareTo(other.py);
                        }
                        return one.name.compareTo(other.name);
                    }
                });
                for (DistributorModel model : sortList) {
                    GroupItem beanItem = new GroupItem();
                    beanItem.setData(model);
                    beanItem.setType(1);
                    beans.add(beanItem);
                }
            }
        } else {
            // Non-default orders keep the sequence from sortList and emit no letter headers.
            for (int j = 0; j < distributorsList.size(); j++) {
                DistributorModel models = distributorsList.get(j);
                GroupItem beanItem = new GroupItem();
                beanItem.setData(models);
                beanItem.setType(1);
                beans.add(beanItem);
            }
        }
        // A blank header always closes the list, so even an empty result yields one row.
        GroupItem bean = new GroupItem();
        bean.setData("");
        bean.setType(0);
        beans.add(bean);
        return beans;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return from a started page refetches the list, e.g. after clearing an
        // account.
        if (resultCode == Activity.RESULT_OK) {
            getDrpList();
        }
    }
}
