/*
 * Shows either a customer (distributor) list or a supplier list, as chosen by setDrpList, loaded
 * from a web API, cached as JSON in JustSP settings and grouped under letter headers. onLazyLoad
 * first renders any cached list on a worker thread and then asks the server for fresh data through
 * getDrpList. Both paths end in initData, which keeps the full list in mAllCustomerList and runs
 * getFilterData (filter, keyword match, debt totals, optional sort, grouping) before posting rows
 * to the adapter on the UI thread. doSearch reruns the same pipeline with a new keyword, sort or
 * filter. Row clicks check permissions and open a web page, and a RESULT_OK return reloads the
 * list.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.CustomerFilterModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.home.adapter.CustomerListAdapter;
import com.tortarel.juhuotong.ui.home.model.CustomerSortEnum;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述:客户列表
 */
public class CustomerFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CustomerListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTvDebtUser;
    private TextView mTvSumDebt;
    private TextView hintText;

    /**
     * Starts as the distributor initial filter. setDrpList(false) swaps in the supplier filter,
     * and doSearch may replace it with a caller's model.
     */
    private CustomerFilterModel mFilterModel = CustomerFilterModel.getDrpInitFilterModel();
    private LetterIndexView mLetterIndexView;
    /**
     * Set in initView from isDrpList. It is sent as the request "type" and is also the key of the
     * list inside both the response and the cached JSON.
     */
    private String partnerStr; //ERP API取值
    /**
     * Must be set through setDrpList before initView runs, because partnerStr and the adapter
     * capture it there.
     */
    private boolean isDrpList; //false:供应商 true分销商
    /**
     * Decimal string total of ar (distributors) or ap (suppliers) over the keyword-matched rows.
     * getFilterData writes it on a worker thread and the UI runnable reads it afterwards.
     */
    private String sumDept = "0"; //累积欠款 未结清金额
    /**
     * Number of keyword-matched rows whose ar/ap is non-zero, recomputed together with sumDept.
     */
    private int count = 0;  //未结清客户 未结清供应商
    //搜索条件
    private String mKey = "";//搜索关键词
    private CustomerSortEnum mSortEnum = CustomerSortEnum.DEFAULT;  //排序条件
    /**
     * Stays null until initData sees partnerStr in its JSON. While it is null,
     * getFilterCustomerList yields an empty list.
     */
    private List<DistributorModel> mAllCustomerList;//内存中所有的分销商列表\供应商列表

    /**
     * Only switching to supplier mode changes the filter; passing true keeps whatever filter is
     * already set.
     */
    public void setDrpList(boolean drpList) {
        isDrpList = drpList;
        if (!isDrpList) {
            mFilterModel = CustomerFilterModel.getSupplierInitFilterModel();
        }
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_customer;
    }

    @Override
    public void onLazyLoad() {
        // The cached string is the whole response object written by getDrpList after sorting, so
        // the cached rows are already in flag order.
        final String drpListStr = JustSP.getInstance().getJustSetting(isDrpList ? AbstractSP.KEY_DRP_LIST : AbstractSP.KEY_SUPPLIER_LIST);
        if (!StringUtil.isEmpty(drpListStr)) {
            mRefreshLayout.setRefreshing(true);
            showProgress();
            // Keeps initData from stopping the refresh spinner until the network reply calls
            // setFirstLoad(false).
            mAdapter.setFirstLoad(true);
            // JSON parsing and filtering run off the UI thread; initData posts the results back to
            // it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initData(JSON.parseObject(drpListStr));
                }
            }).start();
        }
        // Runs whether or not a cache exists, so cached rows show first and are then replaced by
        // server data.
        getDrpList();
    }

    @Override
    protected void initView(View view) {
        partnerStr = isDrpList ? "partner_a" : "supplier"; //ERP API取值
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(getActivity()));

        mAdapter = new CustomerListAdapter(isDrpList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);

        mRefreshLayout = view.findViewById(R.id.refreshlayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue_text);
        mTvDebtUser = view.findViewById(R.id.tv_debt_user);
        mTvSumDebt = view.findViewById(R.id.tv_sum_debt);
        hintText = view.findViewById(R.id.tv_hint);
        mLetterIndexView = view.findViewById(R.id.letter);

        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public CustomerFilterModel getmFilterModel() {
        return mFilterModel;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initListener() {
        // The position guard skips clicks whose index is beyond the current data. The cast below
        // relies on child clicks coming from rows whose data is a DistributorModel, since header
        // rows hold strings.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<GroupItem> data = mAdapter.getData();
                if (position < data.size()) {
                    DistributorModel common = (DistributorModel) data.get(position).getData();
                    String id = isDrpList ?  common.id : common.supplier_co_id;
                    String url="";
                    // layout_content opens the detail page; any other clicked child view takes the
                    // settle-account path.
                    switch (view.getId()) {
                        case R.id.layout_content: {//信息
                            // JustSP.isShow is asked with a mode-specific permission key. If it is
                            // denied, a toast is shown and no page opens.
                            if (isDrpList ? !JustSP.getInstance().isShow("@\u66f4\u591a-\u5ba2\u6237\u7ba1\u7406-\u91c7\u8d2d\u5546\u67e5\u770b") : !JustSP.getInstance().isShow("@\u66f4\u591a-\u5ba2\u6237\u7ba1\u7406-\u4f9b\u5e94\u5546\u67e5\u770b")) {
                                showToast("您没有查看" + (isDrpList ? "采购商" : "供应商") + "的权限，可以联系管理员开通");
                                return;
                            }
                            url = (isDrpList ?"/jht/h5/customer/detail.html?id=" + common.id + "&color=ffffff":"/jht/h5/customer/supplierdetail.html?id=" + common.id + "&color=ffffff");

                            break;
                        }
                        default: {//清账
                            if (isDrpList ? !JustSP.getInstance().isShow("@\u66f4\u591a-\u5ba2\u6237\u7ba1\u7406-\u91c7\u8d2d\u5546\u6e05\u8d26") : !JustSP.getInstance().isShow("@\u66f4\u591a-\u5ba2\u6237\u7ba1\u7406-\u4f9b\u5e94\u5546\u6e05\u8d26")) {
                                showToast("您没有" + (isDrpList ? "采购商" : "供应商") + "清账的权限，可以联系管理员开通");
                                return;
                            }
                            // When the application reports arrears-only payment, settling is
                            // refused before any URL is built.
                            if (SmallApp.myApplication.getIsOnlyUseArrears()) {
                                showToast("请绑定支付方式后再清账！");
                                return;
                            }

                            // Distributors pass purchaser_co_id and co_name. Suppliers pass id,
                            // name and their ap value as the balance parameter.
                            if(isDrpList){
                                url="/jht/h5/customer/clearaccounts.html?purchaser_co_id=" + common.id + "&co_name=" + common.name + "&color=ffffff";
                            }else {
                                url="/jht/h5/customer/supplierclear.html?id="+common.id+"&name="+common.name+"&blance="+common.ap+"&color=ffffff";
                            }

                        }
                    }
                    // Both paths open the same web activity with request code 10. onActivityResult
                    // reloads on RESULT_OK whatever the request code is.
                    Intent intent=new Intent(getActivity(), JstWebViewActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("from","customerList");
                    intent.putExtra("color","#ffffff");
                    startActivityForResult(intent,10);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always goes to the server and never reads the cache.
                getDrpList();
            }
        });

        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // Scans the adapter data for the first header row (type 0) whose text equals the
                // touched letter ignoring case, and scrolls it to the top. For example, a header
                // "C" at index 5 gives scrollToPositionWithOffset(5, 0). In a non-default sort
                // there are no letter headers, so nothing scrolls.
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(letter); //设置显示首字母的文字提示信息，用户随着手指的滑动可以看到当前选中的字母
                List<GroupItem> list = mAdapter.getData();
                for (GroupItem datum : list) {
                    // type 0 是分组标题
                    if ((datum.getItemType() == 0) && letter.equalsIgnoreCase((String) datum.getData())) {
                        int index = list.indexOf(datum);
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {
                // INVISIBLE hides the hint but keeps its layout space.
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Erp 获取分销商,供应商列表
     */
    public void getDrpList() {
        // The server takes a list holding one JSON string. status is empty, last order dates are
        // requested, and has_full_list is added only for distributors.
        List<Object> jsonList = new ArrayList<>();
        JSONObject ousIdObject = new JSONObject();
        ousIdObject.put("status", "");
        ousIdObject.put("type", partnerStr);
        ousIdObject.put("has_last_order_date", "true");
        //true：分销商
        // false:供应商
        if (isDrpList) {
            ousIdObject.put("has_full_list", "true");
        }
        jsonList.add(ousIdObject.toJSONString());
        // The spinner is forced on only during the first load; a pull-to-refresh shows its own
        // spinner.
        if (mAdapter.getIsFirtsLoad()) {
            mRefreshLayout.setRefreshing(true);
        }
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", jsonList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // Clearing the flag lets initData stop the spinner once this reply is rendered.
                mAdapter.setFirstLoad(false);
                final JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    if (jsonObject.containsKey(partnerStr)) {
                        // Sorting, caching and rendering run on a worker thread, so the UI thread
                        // only receives the finished rows through initData.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<DistributorModel> list = JSON.parseArray(jsonObject.getString(partnerStr), DistributorModel.class);
                                // Null flags become "" before sorting, because the comparator
                                // calls toUpperCase on every flag.
                                for (DistributorModel distributorModel : list) {
                                    if (distributorModel.flag == null) {
                                        distributorModel.flag = "";
                                    }
                                }
                                // Collections.sort is stable, so rows sharing a flag keep the
                                // server's order. Empty flags sort ahead of letters.
                                Collections.sort(list, new Comparator<DistributorModel>() {
                                    @Override
                                    public int compare(DistributorModel o1, DistributorModel o2) {
                                        return o1.flag.toUpperCase().compareTo(o2.flag.toUpperCase());
                                    }
                                });

                                // The sorted list goes back in as a JSON string, which initData
                                // reads with getString and parseArray, the same as cached data.
                                jsonObject.put(partnerStr, JSON.toJSONString(list));
                                //更新缓存
                                JustSP.getInstance().addJustSetting(isDrpList ? AbstractSP.KEY_DRP_LIST : AbstractSP.KEY_SUPPLIER_LIST, jsonObject.toJSONString());
                                initData(jsonObject);
                            }
                        }).start();
                    } else {
                        // A reply without the partner key leaves the current list as it is and
                        // only stops the spinner.
                        mRefreshLayout.setRefreshing(false);
                    }
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // On failure the progress dialog and spinner are cleared and the server message is
                // shown in an error dialog.
                dismissProgress();
                JhtDialog.showError(getActivity(),msg);
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Called from worker threads. If the key is absent, the previous mAllCustomerList is kept and
     * simply re-filtered.
     */
    private void initData(JSONObject obj) {
        if (obj.containsKey(partnerStr)) {
            mAllCustomerList = JSON.parseArray(obj.getString(partnerStr), DistributorModel.class);
        }
        // Runs before the UI runnable so that count and sumDept are current when the header texts
        // are built.
        final List<GroupItem> data = getFilterData();
        FragmentActivity activity = getActivity();
        // When the fragment has no activity, the computed rows are dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // R.string.dept_text is formatted with a label and a value and then
                        // rendered through Html.fromHtml. A sumDept that parses to zero shows a
                        // fixed "¥0.00" instead of CurrencyUtil formatting.
                        mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), isDrpList ? "未结清客户:\t" : "未结清供应商数:\t", String.valueOf(count))));
                        mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept))));
                    } catch (Exception e) {
                    }
                    mAdapter.setNewData(data);
                    // While the first-load flag is still set (a cache render before the server
                    // reply), the spinner keeps running.
                    if (!mAdapter.getIsFirtsLoad()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Collects distinct upper-cased non-empty flags in first-seen order. With input already in
     * flag order, flags "", "A", "a", "b" give ["A", "B"]. As a side effect, it posts the same
     * letters to the index bar on the UI thread.
     */
    private ArrayList<String> getFlagList(List<DistributorModel> list) {
        ArrayList<String> flagList = new ArrayList<>();
        for (DistributorModel distributorModel : list) {
            if (!StringUtil.isEmpty(distributorModel.flag)) {
                if (!flagList.contains(distributorModel.flag.toUpperCase())) {
                    flagList.add(distributorModel.flag.toUpperCase());
                }
            }
        }
        final String[] letters = new String[flagList.size()];
        for (int i = 0; i < flagList.size(); i++) {
            letters[i] = flagList.get(i);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //给自定义的字母索引条设置字母表
                    mLetterIndexView.setVisibility(View.VISIBLE);
                    mLetterIndexView.setLetters(letters);
                    mLetterIndexView.invalidate();
                }
            });
        }
        return flagList;
    }

    public String getmKey() {
        return mKey;
    }

    public CustomerSortEnum getmSortEnum() {
        return mSortEnum;
    }

    /**
     * 普通搜索 通过参数对列表进行筛选
     *
     * @param key     用户输入搜索关键词
     * @param sort    排序条件
     * @param newFilterModel 筛选条件
     */
    public void doSearch(String key, CustomerSortEnum sort, CustomerFilterModel newFilterModel) {
        // The progress dialog is shown only when the keyword equals the previous one, that is when
        // only the sort or filter changed.
        if (mKey.equals(key)) {
            showProgress();
        }
        mKey = key;
        // A null sort or filter keeps the current value, so callers can change just the keyword.
        if (sort != null) {
            mSortEnum = sort;
        }
        if (newFilterModel != null) {
            mFilterModel = newFilterModel;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GroupItem> data = getFilterData();
                FragmentActivity activity = getActivity();
                System.out.println(count + "<=======>" + sumDept);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvDebtUser.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), isDrpList ? "未结清客户:\t" : "未结清供应商数:\t", String.valueOf(count))));
                            mTvSumDebt.setText(Html.fromHtml(String.format(getResources().getString(R.string.dept_text), "累计欠款额:\t", StringUtil.toFloat(sumDept) == 0 ? "¥0.00" : CurrencyUtil.getCurrencyFormat(sumDept))));
                            mAdapter.setNewData(data);
                            // The letter bar is shown only in DEFAULT sort, because only
                            // getAdapterData's DEFAULT path creates letter headers.
                            mLetterIndexView.setVisibility(mSortEnum == CustomerSortEnum.DEFAULT ? View.VISIBLE : View.GONE);
                            dismissProgress();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * The order is filter, keyword match, totals, sort, grouping. Totals reset first because the
     * fields are shared with earlier runs. Distributor ar values "10", "0" and "-5" give sumDept
     * "5" and count 2, because any non-zero sign counts.
     */
    private List<GroupItem> getFilterData() {
        List<DistributorModel> list = getFilterCustomerList();
        // getFilterCustomerList always builds an ArrayList, which the raw cast relies on. With an
        // empty keyword the same list comes back and sortList reorders that copy in place, leaving
        // mAllCustomerList untouched.
        ArrayList<DistributorModel> keySearchList = getKeySearchList(mKey, (ArrayList) list);
        sumDept = "0";
        count = 0;
        for (int i = 0; i < keySearchList.size(); i++) {
            float debt = StringUtil.toFloat(isDrpList ? keySearchList.get(i).ar : keySearchList.get(i).ap);
            // The total is summed through CurrencyUtil.addBigDecimal on the strings, while the
            // non-zero test uses the float value.
            sumDept = CurrencyUtil.addBigDecimal(sumDept, isDrpList ? keySearchList.get(i).ar : keySearchList.get(i).ap);
            if (debt != 0) {
                count++;
            }
        }
        if (mSortEnum != CustomerSortEnum.DEFAULT) {
            sortList(mSortEnum, keySearchList);
        }
        return getAdapterData(keySearchList);
    }

    /**
     * 得到列表数据中满足条件的集合
     */
    private List<DistributorModel> getFilterCustomerList() {
        // A row survives only if it passes every non-empty criterion: level in levelArray,
        // lower-cased enabled text in statuArray, status text in bindArray, then the debt class in
        // oweStatuArray. An empty array puts no limit on its field. Iteration keeps
        // mAllCustomerList's order, which the letter grouping depends on.
        List<DistributorModel> list = new ArrayList<>();
        if (mAllCustomerList != null) {
            list.addAll(mAllCustomerList);
            list = new ArrayList<>();
            for (DistributorModel model : mAllCustomerList) {
                //这里储备了全局的筛选条件
                if (!mFilterModel.levelArray.isEmpty() && !mFilterModel.levelArray.contains(model.level) && mAllCustomerList.contains(model)) {
                } else if (!mFilterModel.statuArray.isEmpty() && !mFilterModel.statuArray.contains(("" + model.enabled).toLowerCase()) && mAllCustomerList.contains(model)) {
                } else if (!mFilterModel.bindArray.isEmpty() && !mFilterModel.bindArray.contains("" + model.status) && mAllCustomerList.contains(model)) {
                } else if (!mFilterModel.oweStatuArray.isEmpty()) {
                    // Distributor ar is negated so both modes share one coding: "0" for zero, "1"
                    // for negative and "-1" for positive. Distributor ar "20" becomes -20 and is
                    // kept only if oweStatuArray has "1". Supplier ap "20" stays 20 and needs
                    // "-1".
                    float debt = StringUtil.toFloat(isDrpList ? model.ar : model.ap);
                    if (isDrpList) {
                        debt = -debt;
                    }
                    if (debt == 0 && !mFilterModel.oweStatuArray.contains("0")) {

                    } else if (debt < 0 && !mFilterModel.oweStatuArray.contains("1")) {

                    } else if (debt > 0 && !mFilterModel.oweStatuArray.contains("-1") && mAllCustomerList.contains(model)) {

                    } else {
                        list.add(model);
                    }
                } else {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * 返回搜索列表
     *
     * @param keyValue 搜索关键词
     */
    private ArrayList<DistributorModel> getKeySearchList(String keyValue, ArrayList<DistributorModel> list) {
        // An empty keyword returns the input list itself, and a null list yields an empty one.
        // Otherwise a row matches if name, co_name, py or mnemonic contains the keyword.
        ArrayList<DistributorModel> mSearchList = new ArrayList<>();
        if (list != null) {
            if (StringUtil.isEmpty(keyValue)) {
                return list;
            } else {
                for (DistributorModel distributorModel : list) {
                    if (contains(distributorModel.name, keyValue) || contains(distributorModel.co_name, keyValue)
                            || contains(distributorModel.py, keyValue) || contains(distributorModel.mnemonic, keyValue)) {
                        //姓名存在
                        mSearchList.add(distributorModel);
                    }
                }
            }
        }
        return mSearchList;
    }

    /**
     * Returns false when either string is null. Only the value is lower-cased, so the key is
     * matched as given: "Zhang" matches "zh" but not "Zh".
     */
    private boolean contains(String value, String key) {
        if (value == null) {
            return false;
        }else {
            if (key == null) {
                return false;
            }
        }
       return value.toLowerCase().contains(key);
    }

    /**
     * Sorts in place by the chosen order. DEFAULT is never passed here, because getFilterData
     * keeps the flag order for it.
     */
    private void sortList(final CustomerSortEnum callSort, ArrayList<DistributorModel> list) {
        switch (callSort) {
            case AMOUNT_UP:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel model1, DistributorModel model2) {
                        float a;
                        float b;
                        if (isDrpList) {
                            a = StringUtil.toFloat(model1.ar);
                            b = StringUtil.toFloat(model2.ar);
                        } else {
                            a = StringUtil.toFloat(model1.ap);
                            b = StringUtil.toFloat(model2.ap);
                        }
                        // Returning just the sign of the float difference keeps small gaps such as
                        // 0.4 from collapsing to 0, as an int cast would.
                        float diff = a - b;
                        int sign = 0;
                        if (diff > 0) {
                            sign = 1;
                        } else if (diff < 0) {
                            sign = -1;
                        }
                        return sign;
                    }
                });
                break;
            // AMOUNT_DOWN mirrors AMOUNT_UP with the operands swapped, putting the largest ar/ap
            // first.
            case AMOUNT_DOWN:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel model1, DistributorModel model2) {
                        float a;
                        float b;
                        if (isDrpList) {
                            a = StringUtil.toFloat(model1.ar);
                            b = StringUtil.toFloat(model2.ar);
                        } else {
                            a = StringUtil.toFloat(model1.ap);
                            b = StringUtil.toFloat(model2.ap);
                        }
                        float diff = b - a;
                        int sign = 0;
                        if (diff > 0) {
                            sign = 1;
                        } else if (diff < 0) {
                            sign = -1;
                        }
                        return sign;
                    }
                });
                break;
            // DATE_UP orders by created ascending and DATE_DOWN descending, both through created's
            // compareTo.
            case DATE_UP:
            case DATE_DOWN:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel model1, DistributorModel model2) {
                        return callSort == CustomerSortEnum.DATE_UP ? model1.created.compareTo(model2.created) : model2.created.compareTo(model1.created);
                    }
                });
                break;
            // last_order_date_text is reduced to a day count: "5天前" becomes "5", "今天" 0, "昨天" 1
            // and "前天" 2. Text containing "无交易" counts as 30. Returning b - a puts larger day
            // counts first, so 1 and 5 sort as 5, 1.
            case DATE_TRADE_DOWN:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel model1, DistributorModel model2) {
                        String a = model1.last_order_date_text;
                        a = a.replace("天前", "");
                        a = a.replace("今天", "0");
                        a = a.replace("昨天", "1");
                        a = a.replace("前天", "2");
                        String b = model2.last_order_date_text;
                        b = b.replace("天前", "");
                        b = b.replace("今天", "0");
                        b = b.replace("昨天", "1");
                        b = b.replace("前天", "2");
                        if (a.contains("无交易")) {
                            a = "30";
                        }
                        if (b.contains("无交易")) {
                            b = "30";
                        }
                        return StringUtil.toInt(b) - StringUtil.toInt(a);
                    }
                });
                break;
            // Same conversion as DATE_TRADE_DOWN, but a - b puts the smallest day counts, the most
            // recent trades, first.
            case DATE_TRADE_UP:
                Collections.sort(list, new Comparator<DistributorModel>() {
                    @Override
                    public int compare(DistributorModel model1, DistributorModel model2) {
                        String a = model1.last_order_date_text;
                        a = a.replace("天前", "");
                        a = a.replace("今天", "0");
                        a = a.replace("昨天", "1");
                        a = a.replace("前天", "2");
                        String b = model2.last_order_date_text;
                        b = b.replace("天前", "");
                        b = b.replace("今天", "0");
                        b = b.replace("昨天", "1");
                        b = b.replace("前天", "2");
                        if (a.contains("无交易")) {
                            a = "30";
                        }
                        if (b.contains("无交易")) {
                            b = "30";
                        }
                        return StringUtil.toInt(a) - StringUtil.toInt(b);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 根据字母排序对列表进行分组
     */
    private List<GroupItem> getAdapterData(List<DistributorModel> list) {
        // In DEFAULT sort, each flag gets a type-0 header holding the letter, followed by every
        // type-1 row whose flag equals it ignoring case. Rows with an empty flag match no header
        // and so do not appear in the grouped list. Other sorts give a flat list of type-1 rows.
        List<GroupItem> data = new ArrayList<>();
        //分组显示
        if (mSortEnum == CustomerSortEnum.DEFAULT) {
            ArrayList<String> flagList = getFlagList(list);
            for (String flag : flagList) {
                GroupItem leftItem = new GroupItem();
                leftItem.setData(flag);
                leftItem.setType(0);
                data.add(leftItem);
                for (int j = 0; j < list.size(); j++) {
                    DistributorModel leftRowModel = list.get(j);
                    if (!StringUtil.isEmpty(leftRowModel.flag) && leftRowModel.flag.equalsIgnoreCase(flag)) {
                        GroupItem itemLeft = new GroupItem();
                        itemLeft.setData(leftRowModel);
                        itemLeft.setType(1);
                        data.add(itemLeft);
                    }
                }
            }
        } else {
            //不分组单独显示
            for (int i = 0; i < list.size(); i++) {
                DistributorModel leftRowModel = list.get(i);
                GroupItem itemLeft = new GroupItem();
                itemLeft.setData(leftRowModel);
                itemLeft.setType(1);
                data.add(itemLeft);
            }
        }
        // Every result ends with a type-0 item holding an empty string, after any headers and
        // rows.
        GroupItem itemLeft = new GroupItem();
        itemLeft.setData("");
        itemLeft.setType(0);
        data.add(itemLeft);
        return data;
    }

    @Override
    protected void initData(View contentView, Bundle savedInstanceState) {

    }

    /**
     * Any page that returns RESULT_OK triggers a fresh server load, which also rewrites the cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getDrpList();
        }
    }

}
