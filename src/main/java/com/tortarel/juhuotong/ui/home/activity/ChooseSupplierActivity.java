/*
 * Lets the user pick one supplier from an alphabetically grouped list and returns it to the caller
 * as the activity result. The list comes from a cached server response or a CustomerList request.
 * initData turns it into header rows (type 0, one per first-letter flag) and supplier rows (type
 * 1) in the shared allList. The letter index scrolls to those headers, doSearch filters supplier
 * rows into a separate list, and each reload rebuilds allList. A supplier created elsewhere causes
 * a reload, or an immediate return when its id arrives over the event bus.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.model.AddSupplierEvent;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.ui.home.adapter.ChooseSupplierAdapter;
import com.tortarel.juhuotong.ui.setting.activity.DrpDetialActivity;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseSupplierActivity extends BaseActivity {
    private LetterIndexView mLetterIndexView;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ChooseSupplierAdapter mAdapter;
    private EditText searchEdit;
    private TextView qtyText;
    private TextView hintText;
    /**
     * Full grouped list: a header before each letter group, supplier rows under it, and an
     * empty-text header at the end; search results are built from its items without changing its
     * order.
     */
    private ArrayList<GroupItem> allList = new ArrayList<>();
    private ImageView mAddImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barColor = "#ffffff";
        setContentView(R.layout.activity_choose_drp);

        // Registered so that onEventMainThread receives AddSupplierEvent posts on the main thread.
        EventBus.getDefault().register(this);
        initTitleBar();

        initView();

        // A non-empty cached response skips the network here; pull-to-refresh or a returned result
        // fetches a fresh copy later.
        String drpListStr = mSp.getJustSetting(AbstractSP.KEY_SUPPLIER_LIST);
        if (StringUtil.isEmpty(drpListStr)) {
            getDrpList();
        } else {
            // Parsing is posted to the RecyclerView, so it runs on the UI thread after onCreate
            // has returned rather than inside it.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    initData(JSON.parseObject(drpListStr));
                }
            });
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(this));
        // Starts with no data; initData or doSearch supply the rows later.
        mAdapter = new ChooseSupplierAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);

        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDrpList();
            }
        });

        qtyText = findViewById(R.id.tv_qty);
        searchEdit = findViewById(R.id.ed_search);
        searchEdit.setHint("请输入供应商");
        // Every edit reruns doSearch on the whole text, so clearing the box brings back the
        // grouped list.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String keyword = searchEdit.getText().toString();
                doSearch(keyword);
            }
        });

        // The clicked row's data is cast to DrpModel, so this relies on the click coming from a
        // supplier row and not from a header.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                GroupItem item = mAdapter.getData().get(position);
                DrpModel drpModel = (DrpModel) item.getData();
                SupplierModel model = new SupplierModel();
                model.supplier_id = drpModel.value;
                model.name = drpModel.text;
                // The caller gets the choice twice: as a SupplierModel extra and as a JSON string
                // such as {"id":"12","name":"X"}.
                Intent intent = new Intent();
                intent.putExtra("supplierModel", model);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", drpModel.value);
                jsonObject.put("name", drpModel.text);
                intent.putExtra("supplierStr", jsonObject.toJSONString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Request code 10 is shared with the title-bar button; onActivityResult ignores the code
        // and reloads on any RESULT_OK.
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseSupplierActivity.this, DrpDetialActivity.class);
                startActivityForResult(intent, 10);
                ChooseSupplierActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        hintText = findViewById(R.id.tv_hint);
        mLetterIndexView = findViewById(R.id.letter);
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(letter);

                List<GroupItem> data = mAdapter.getData();
                // Headers hold the upper-cased flag as a String, so the match ignores case; a
                // letter with no header leaves the scroll position unchanged.
                for (GroupItem item : data) {
                    if (item.getItemType() == 0) {
                        String s = (String) item.getData();
                        if (letter.equalsIgnoreCase(s)) {
                            int index = data.indexOf(item);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(index, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }

    void initTitleBar() {
        initTitleLayout("选择供应商");
        mAddImgView = findViewById(R.id.top_right_btn);
        mAddImgView.setBackgroundResource(R.drawable.add);
        mAddImgView.setVisibility(View.VISIBLE);
        int padding = ViewUtil.dp2px(this, 5);
        mAddImgView.setPadding(padding, padding, padding, padding);

        TextView mRightTextView = findViewById(R.id.right_text_view);
        mRightTextView.setText("添加供应商");

        // Without the customer-management permission the button is dimmed to 40% opacity but stays
        // clickable and only shows a toast; creating a supplier also needs a second, narrower
        // permission, which is checked on click.
        boolean isShowCustom = JustSP.getInstance().isShow("@更多-客户管理");
        View rightLayout = findViewById(R.id.right_group);
        rightLayout.setAlpha(isShowCustom ? 1f : 0.4f);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowCustom) {
                    showToast("无权限操作");
                    return;
                }
                if (!JustSP.getInstance().isShow("@更多-客户管理-新建供应商")) {
                    showToast("您没有添加供应商的权限，可以联系管理员开通");
                    return;
                }
                // The add form is a web page; a RESULT_OK from it reloads the list through
                // onActivityResult.
                Intent intent = new Intent(ChooseSupplierActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/customer/addsupplier.html?source=app_addSupplier");
                intent.putExtra("color", "#ffffff");
                startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * Reloads from the server. Clearing the search box first returns the view to the grouped list;
     * on success the raw response replaces the cache and allList is rebuilt.
     */
    private void getDrpList() {
        searchEdit.setText("");
        // The single parameter is a JSON string, here {"status":"","type":"supplier"}.
        List<Object> params = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("status", "");
        json.put("type", "supplier");
        params.add(json.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String data, String alert) {
                dismissProgress();
                JSONObject jsonObject = JSON.parseObject(data);
                // If the body does not parse to an object, neither the cache nor the shown list
                // changes.
                if (jsonObject != null) {
                    // A new list is needed because initData only appends; reusing the old one
                    // would repeat every row.
                    allList = new ArrayList<>();
                    mSp.addJustSetting(AbstractSP.KEY_SUPPLIER_LIST, data);
                    initData(jsonObject);
                }
                // The refresh indicator is stopped whether or not the data was usable.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                dismissProgress();
                mRefreshLayout.finishRefresh();
                JhtDialog.showError(ChooseSupplierActivity.this, strMsg);
            }
        });
    }

    /**
     * Builds allList from the "supplier" array of a response, and only when that key exists. Rows
     * are appended, so allList must be empty beforehand. The list is sorted by upper-cased flag,
     * and getFlagList drops disabled entries, so headers appear in the same order as the index
     * letters.
     */
    private void initData(JSONObject jsonObject) {
        if (jsonObject.containsKey("supplier")) {
            List<DistributorModel> list = JSON.parseArray(jsonObject.getString("supplier"), DistributorModel.class);
            // The comparator replaces null flags with empty strings as it meets them and compares
            // upper-case, so "a" and "A" fall together.
            Collections.sort(list, new Comparator<DistributorModel>() {
                @Override
                public int compare(DistributorModel o1, DistributorModel o2) {
                    if (o1.flag == null) {
                        o1.flag = "";
                    }
                    if (o2.flag == null) {
                        o2.flag = "";
                    }
                    return o1.flag.toUpperCase().compareTo(o2.flag.toUpperCase());
                }
            });
            ArrayList<String> flagList = getFlagList(list);

            // For each header the whole list is scanned and every model whose flag equals it,
            // ignoring case, is appended; models with an empty flag match no header and are not
            // shown.
            for (String str : flagList) {
                GroupItem groupItem = new GroupItem();
                groupItem.setData(str);
                groupItem.setType(0);
                allList.add(groupItem);

                for (int i = 0; i < list.size(); i++) {
                    DistributorModel model = list.get(i);
                    // ar is forced to "0" before it is copied into the DrpModel.
                    model.ar = "0";
                    if (model.flag.equalsIgnoreCase(str)) {

                        DrpModel drpModel = new DrpModel(model.id, model.name, model.ar);
                        GroupItem childItem = new GroupItem();
                        childItem.setData(drpModel);
                        childItem.setType(1);
                        allList.add(childItem);

                        // isTop and isBottom mark the first and last row of a letter group, judged
                        // from the neighbours in the sorted list. Example with flags A, A, B:
                        // index 0 is top but not bottom (next is A); index 1 is bottom (next is
                        // B); index 2 is last and follows an A, so it is both top and bottom.
                        if (i == 0) {
                            childItem.isTop = true;
                            if (list.size() == 1) {
                                childItem.isBottom = true;
                            }
                            if (i < list.size() - 1) {
                                DistributorModel nextModel = list.get(i + 1);
                                if (!nextModel.flag.equalsIgnoreCase(str) && model.flag.equalsIgnoreCase(str)) {
                                    childItem.isBottom = true;
                                }
                            }
                        } else if (i == list.size() - 1) {
                            DistributorModel topModel = list.get(i - 1);
                            if (!topModel.flag.equalsIgnoreCase(str) && model.flag.equalsIgnoreCase(str)) {
                                childItem.isTop = true;
                            }
                            childItem.isBottom = true;
                        } else {
                            DistributorModel topModel = list.get(i - 1);
                            if (!topModel.flag.equalsIgnoreCase(str) && model.flag.equalsIgnoreCase(str)) {
                                childItem.isTop = true;
                            }
                            if (i < list.size() - 1) {
                                DistributorModel nextModel = list.get(i + 1);
                                if (!nextModel.flag.equalsIgnoreCase(str) && model.flag.equalsIgnoreCase(str)) {
                                    childItem.isBottom = true;
                                }
                            }
                        }

                    }
                }

            }

            // The footer below is appended to allList after it has been handed to the adapter.
            mAdapter.setNewData(allList);

            // Trailing empty header: doSearch reads allList.get(i + 1) for every supplier row, and
            // this is the item that follows the last one; its empty text matches no index letter.
            GroupItem footItem = new GroupItem();
            footItem.setData("");
            footItem.setType(0);
            allList.add(footItem);
        }
    }

    /**
     * Returns the distinct upper-cased flags of enabled models in list order, and loads them into
     * the letter index. The sorted input puts the flags in order: sorted flags A, b, B give ["A",
     * "B"]. As a side effect it removes every model whose enabled is not "true" from the caller's
     * list.
     */
    private ArrayList<String> getFlagList(List<DistributorModel> list) {
        ArrayList<String> flagList = new ArrayList<>();
        ArrayList<DistributorModel> modelArrayList = new ArrayList<>();
        for (DistributorModel model : list) {
            if (!StringUtil.isEmpty(model.flag)) {
                if (!flagList.contains(model.flag.toUpperCase()) && model.enabled.equalsIgnoreCase("true")) {
                    flagList.add(model.flag.toUpperCase());
                }
            }
            if (!model.enabled.equalsIgnoreCase("true")) {
                modelArrayList.add(model);
            }
        }
        // Disabled models leave the list here, so initData never builds rows or group edges from
        // them.
        list.removeAll(modelArrayList);
        String[] letterArr = new String[flagList.size()];
        for (int i = 0; i < flagList.size(); i++) {
            letterArr[i] = flagList.get(i);
        }

        mLetterIndexView.setVisibility(View.VISIBLE);
        mLetterIndexView.setLetters(letterArr);
        mLetterIndexView.invalidate();
        return flagList;
    }

    /**
     * An empty keyword restores allList and recomputes group edges, because search overwrites
     * isTop and isBottom on the same item objects. Any other keyword shows the matching supplier
     * rows as one flat group.
     */
    private void doSearch(String keyword) {
        if (allList != null) {
            if (StringUtil.isEmpty(keyword)) {
                for (int i = 0; i < allList.size(); i++) {
                    GroupItem item = allList.get(i);
                    if (item.getItemType() == 1) {
                        // Each supplier row has an item before it (its header or another row) and
                        // one after it (another row, the next header or the trailing empty
                        // header).
                        GroupItem topItem = allList.get(i - 1);
                        item.isTop = topItem.getItemType() == 0 ? true : false;
                        GroupItem nextItem = allList.get(i + 1);
                        item.isBottom = nextItem.getItemType() == 0 ? true : false;
                    }
                }
                mAdapter.setNewData(allList);
                mLetterIndexView.setVisibility(View.VISIBLE);
            } else {
                ArrayList<GroupItem> searchList = new ArrayList<>();
                for (GroupItem item : allList) {
                    if (item.getItemType() == 1) {
                        DrpModel model = (DrpModel) item.getData();
                        // Matches the name or its pinyin initials, both case-insensitively, so a
                        // keyword can be typed as initials instead of the full name.
                        if (model.text.toLowerCase().contains(keyword.toLowerCase())
                                || PinYinCodeUtil.getPinYinHeadChar(model.text).toLowerCase().contains(keyword.toLowerCase())) {
                            searchList.add(item);
                        }
                    }
                }
                // Results form one group: the first row is top, the last is bottom, and a single
                // match is both.
                for (int i = 0; i < searchList.size(); i++) {
                    searchList.get(i).isTop = i == 0 ? true : false;
                    searchList.get(i).isBottom = i == searchList.size() - 1 ? true : false;
                }
                mAdapter.setNewData(searchList);
                // Hidden because the results have no headers for the index to scroll to.
                mLetterIndexView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getDrpList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddSupplierEvent event) {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        if (!StringUtil.isEmpty(event.id)) {
            SupplierModel model = new SupplierModel();
            model.supplier_id = event.id;
            model.name = event.name;
            Intent intent = new Intent();
            intent.putExtra("supplierModel", model);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", event.id);
            jsonObject.put("name", event.name);
            intent.putExtra("supplierStr", jsonObject.toJSONString());
            setResult(RESULT_OK, intent);
            finish();
        }
        getDrpList();
    }
}
