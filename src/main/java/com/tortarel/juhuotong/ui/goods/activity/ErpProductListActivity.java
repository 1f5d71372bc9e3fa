/*
 * Shows a paged, searchable and sortable product list fetched from the item web API, along with
 * totals for item count and stock. Every reload goes through getSkuList, which reads the shared
 * pageIndex, search text, c_id, orderByStr and sortType fields, so callers set those fields first
 * and then call it. Each of those calls also triggers getTotal. Tapping a row or choosing to add a
 * product opens the product editor through enterGoodsActivity, which sends the packActivated value
 * that getPackActivated resolves. The side menu checks a per-title permission before launching
 * other screens, and their OK results reload page one.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.model.HandleGoodsEnum;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.setting.activity.BindBinActivity;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click, row-click and load-more listener, so the adapter and views route their
 * events back into the fields below.
 */
public class ErpProductListActivity extends MainBaseActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    /**
     * Request codes for child screens; REQUEST_CODE_ADD and REQUEST_CODE_ITEM results with
     * RESULT_OK reload page one in onActivityResult, while the scanner uses the literal code 0.
     */
    public static final int REQUEST_CODE_ADD = 10;
    public static final int REQUEST_CODE_CATEGORY = 12;
    public static final int REQUEST_CODE_ITEM = 11;
    public static final int REQUEST_SHARE_PRODUCT = 13;

    View mViewContent;
    SmartRefreshLayout refreshLayout;
    private RecyclerView rvProductList;
    private View sortBtn;
    private View menuBtn;
    RightSelectWindow rightSelectWindow;
    private TextView[] sortTextArray;
    private EditText mEditText;
    private TextView goodsCountText;
    private TextView stockText;

    private GoodsExpandListAdapter expandListAdapter;

    /**
     * Rows requested per page; a reply shorter than this is taken as the last page and ends
     * load-more.
     */
    private int pageSize = 42;

    /**
     * One-based page number sent to the API; it is reset to 1 for any new query and incremented
     * only by load-more.
     */
    private int pageIndex = 1;
    /**
     * Product opened by the next enterGoodsActivity call; null means the editor starts a new
     * product.
     */
    private ProductModel mProductModel;
    private RightSelectWindow sortWindow;

    /**
     * Category filter sent with every query; the pull-to-refresh handler clears it.
     */
    String c_id = "";
    private boolean show_supplier = true;
    private boolean show_price = true;

    /**
     * Order keys listed in the same order as the four sort menu titles, so index 2 ("创建时间") sends
     * "created".
     */
    public String[] orderKeyArray = {"name", "i_id", "created", "qty"};
    public String orderByStr = "";

    /**
     * Set to "asc" or "desc" once a sort item is chosen; stays empty, like orderByStr, until then.
     */
    public String sortType = "";

    /**
     * Holds -1 until getPackActivated runs, then 0 when pack mode is active and 1 when it is not;
     * the value is passed to the editor unchanged.
     */
    private int packActivated = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barColor = "#FFFFFF";
        setContentView(R.layout.activity_product_list);
        // initView must run before initRecyclerView, which attaches its listener to the
        // refreshLayout found there, and both must run before getSkuList, which reads the search
        // box and fills the adapter; getPackActivated(false) only resolves the flag without
        // opening the editor.
        initView();
        initRecyclerView();
        getSkuList();
        isShowInputBtn = false;
        getPackActivated(false);
    }

    private void initView() {
        initTitleLayout("商品列表");
        findViewById(R.id.btn_code).setOnClickListener(this);
        rvProductList = findViewById(R.id.rv_product_list);
        refreshLayout = findViewById(R.id.refreshlayout);
        sortBtn = findViewById(R.id.iv_sort);
        // The hint row stays until its close icon is tapped once, which stores false under this
        // key so later launches hide the row at once.
        boolean isHintGoodsList = JustSP.getInstance().getJustSettingBoolean("disposable_hint_goods_list", true);//商品列表页名称描述提示
        View hintLl = findViewById(R.id.hint_ll);
        if (isHintGoodsList) {
            findViewById(R.id.hint_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JustSP.getInstance().addJustSettingBoolean("disposable_hint_goods_list", false);
                    ViewEKt.setNewVisibility(hintLl, View.GONE);
                }
            });
            findViewById(R.id.hint_copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("Label", "https://pc.example"));//设置内容到剪切板
                    showToast("复制成功");
                }
            });
        } else {
            ViewEKt.setNewVisibility(hintLl, View.GONE);
        }
        mEditText = findViewById(R.id.edit_product);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, done, or an Enter key restarts from page one with the current text; the
                // listener returns true for every action, so the keyboard's default handling never
                // runs here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || isKeyEnter(actionId, event)) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
        goodsCountText = findViewById(R.id.tv_count_goods);
        stockText = findViewById(R.id.tv_stock_all);
        sortBtn.setOnClickListener(this);
        menuBtn = findViewById(R.id.iv_menu);
        menuBtn.setOnClickListener(this);
        // The extra menu is shown only for the main warehouse account, so showMenu can only be
        // reached there.
        menuBtn.setVisibility(BillingDataManager.getInstance().isMainWarehouseAccout() ? View.VISIBLE : View.GONE);
    }

    private void initRecyclerView() {
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh drops the category filter and the search text before reloading page one;
        // the chosen sort order is kept.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                c_id = "";
                pageIndex = 1;
                mEditText.setText("");
                getSkuList();
            }
        });
        expandListAdapter = new GoodsExpandListAdapter(this);
        // The adapter is bound to the RecyclerView so the load-more and empty views below attach
        // to it; the empty layout shows when a reply yields no rows.
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);

        //动画
        expandListAdapter.openLoadAnimation();

        // The adapter calls onLoadMoreRequested when the user scrolls to the end, until
        // loadMoreEnd is called.
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        expandListAdapter.setEmptyView(R.layout.layout_empty);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The scanner opens under request code 0; onActivityResult treats result code 7 from it as
        // scanned text.
        if (viewId == R.id.btn_code) {
            Intent scanIntent = new Intent(ErpProductListActivity.this, CaptureActivity.class);
            scanIntent.putExtra("from", "js");
            scanIntent.putExtra("jsFun", "");
            startActivityForResult(scanIntent, 0);
        } else if (viewId == R.id.iv_sort) {
            showSortPopu();
        } else if (viewId == R.id.iv_menu) {
            showMenu();
        } else {
            // Any other view routed here opens the product editor; when packActivated is still -1
            // it is resolved first, and getPackActivated then opens the editor itself.
            if (packActivated == -1) {
                getPackActivated(true);
            } else {
                mProductModel = null;
                enterGoodsActivity();
            }
        }
    }

    private void showMenu() {
        // The window is built once and reused, so its callback and item list are fixed at first
        // display.
        if (rightSelectWindow == null) {
            rightSelectWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String title) {
                    // Each title maps to a permission key made of this prefix plus the title, e.g.
                    // "新增商品" checks "@更多-商品管理-新增商品"; without that permission a tip and a sound
                    // play and nothing opens.
                    if (!mSp.isShow("@更多-商品管理-" + title)) {
                        JhtDialog.showTip(ErpProductListActivity.this, "您没有【" + title + "】的权限，请联系管理员开通");
                        playTip();
                        return;
                    }
                    switch (title) {
                        case "新增商品":
                            mProductModel = null;
                            enterGoodsActivity();
                            break;
                        case "设置推荐商品":
                            Intent recommendIntent = new Intent(ErpProductListActivity.this, GoodsSetActivity.class);
                            recommendIntent.putExtra("handleGoodsEnum", HandleGoodsEnum.RECOMMEND_SET);
                            startActivityForResultAni(recommendIntent, REQUEST_CODE_ADD);
                            break;
                        case "设置热销商品":
                            Intent hotIntent = new Intent(ErpProductListActivity.this, GoodsSetActivity.class);
                            hotIntent.putExtra("handleGoodsEnum", HandleGoodsEnum.HOT_SET);
                            startActivityForResultAni(hotIntent, REQUEST_CODE_ADD);
                            break;
                        case "设置供应商":
                            Intent supplierIntent = new Intent(ErpProductListActivity.this, HandleGoodsActivity.class);
                            supplierIntent.putExtra("handleGoodsEnum", HandleGoodsEnum.SUPPLIER_SET);
                            startActivityForResultAni(supplierIntent, REQUEST_CODE_ADD);
                            break;
                        case "打印条码":
                            Intent printIntent = new Intent(ErpProductListActivity.this, PrintGoodsActivity.class);
                            printIntent.putExtra("handleGoodsEnum", HandleGoodsEnum.RPINT);
                            startActivityAni(printIntent);
                            break;
                        case "导出商品":
                            Intent exportIntent = new Intent(ErpProductListActivity.this, ExportGoodsActivity.class);
                            startActivity(exportIntent);
                            break;
                        case "同步商品":
                            // Clears the stored "goods_begin_date" setting before the download
                            // starts; the progress dialog stays until either callback dismisses
                            // it.
                            mSp.addJustSetting("goods_begin_date", "");
                            GoodsDbHelper goodsDbHelper = new GoodsDbHelper();
                            showProgress();
                            goodsDbHelper.downloadSelfGoods(ErpProductListActivity.this, new RequestCallBack() {
                                @Override
                                public void onSuccess(Object o, String jsonData) {
                                    showToast("同步成功");
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    JhtDialog.showError(ErpProductListActivity.this, msg);
                                    dismissProgress();
                                }
                            });
                            break;
                        case "仓位绑定及查询":
                            Intent binIntent = new Intent(ErpProductListActivity.this, BindBinActivity.class);
                            startActivity(binIntent);
                            break;
                        case "分享商品":
                            // Share uses REQUEST_CODE_ADD, so an OK result from it also reloads
                            // page one.
                            Intent shareIntent = new Intent(ErpProductListActivity.this, ShareGoodsActivity.class);
                            startActivityForResultAni(shareIntent, REQUEST_CODE_ADD);
                            break;
                        default:
                            break;
                    }
                }
            }, null, "新增商品", "打印条码", "设置推荐商品", "设置热销商品", "设置供应商", "仓位绑定及查询", "同步商品", "导出商品", "分享商品");
        }
        rightSelectWindow.show(menuBtn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the result intent to carry the scanned string under "text"; the string replaces
        // the search box, the cursor moves to its end, and page one reloads filtered by that text.
        if (requestCode == 0 && resultCode == 7) {//条码扫描
            String text = data.getStringExtra("text");
            mEditText.setText(text);
            mEditText.setSelection(text.length());
            pageIndex = 1;
            getSkuList();
        }

        // The add and edit flows, and the menu screens started with REQUEST_CODE_ADD, reload from
        // page one only when they return RESULT_OK; a cancel leaves the list as it is.
        if (requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_ITEM) {
            if (resultCode == RESULT_OK) {
                pageIndex = 1;
                getSkuList();
            }
        }
    }

    /**
     * Returns the external storage root path when external storage is mounted, and the app cache
     * directory path otherwise.
     */
    public static String getRootDir(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String dir;
        if (sdCardExist) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dir = context.getCacheDir().getAbsolutePath();
        }
        return dir;
    }

    private void getSkuList() {
        // Totals are refreshed on every list request, including each load-more page.
        getTotal();
        List<Object> params = new ArrayList<>();
        // Positional parameters: page number, page size, then the filter as a JSON string.
        params.add(pageIndex);
        params.add(pageSize);
        JSONObject condition = new JSONObject();
        // The search text goes into both "jx" and "keyword" with fuzzy matching on, so a single
        // box searches both fields.
        condition.put("jx", mEditText.getText().toString());
        condition.put("isfuzzy", "true");
        condition.put("keyword", mEditText.getText().toString());
        condition.put("c_id", c_id);
        condition.put("orderByStr", orderByStr);
        condition.put("sortType", sortType);
        condition.put("is_enabled", false);
        params.add(condition.toJSONString());
        // The loading dialog is stopped in both callbacks.
        DialogJst.startLoading(this);
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetPageItem",
                params, new RequestCallBack<ProductRequestModel>() {
                    @Override
                    public void onSuccess(ProductRequestModel model, String jsonData) {
                        DialogJst.stopLoading();
                        List datas = new ArrayList<>();
                        List<ProductModel> childBeans = model.datas;
                        if (childBeans == null) {
                            childBeans = new ArrayList<>();
                        }
                        // A reply one row longer than pageSize has its last row dropped, e.g. 43
                        // rows become 42, so a page never shows more than pageSize rows.
                        if (childBeans != null && childBeans.size() == pageSize + 1) {
                            childBeans.remove(childBeans.get(childBeans.size() - 1));
                        }
                        GroupItem groupItem;
                        // Each product is wrapped in a GroupItem, the only entity type the adapter
                        // renders.
                        for (ProductModel product : childBeans) {
                            groupItem = new GroupItem();
                            groupItem.setData(product);
                            datas.add(groupItem);
                        }
                        // An empty first page gets a toast; an empty later page just ends
                        // load-more.
                        if (childBeans == null || childBeans.isEmpty()) {
                            if (pageIndex == 1)
                                showToast("未查询到相关数据");
                        }
                        // Fewer rows than pageSize means there are no more pages: with pageSize
                        // 42, a 30-row reply stops further load-more requests.
                        if (childBeans.size() < pageSize) {
                            //上拉加载，这里是否要加判断
                            expandListAdapter.loadMoreEnd();
                        }
                        // Page one replaces the adapter data and ends the refresh animation; later
                        // pages append their rows and re-arm load-more when the page was full.
                        if (pageIndex == 1) {
                            refreshLayout.finishRefresh(true);
                            expandListAdapter.setNewData(datas);
                        } else {
                            if (childBeans.size() == pageSize || childBeans.size() == pageSize + 1) {
                                expandListAdapter.loadMoreComplete();
                            }
                            expandListAdapter.addData(datas);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // On a failed later page the index is rolled back, so the next load-more
                        // asks for the same page, e.g. a failed page 3 leaves pageIndex at 2 and
                        // the retry increments it back to 3.
                        if (pageIndex == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageIndex -= 1;
                            expandListAdapter.loadMoreFail();
                        }
                        DialogJst.showError(ErpProductListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                        DialogJst.stopLoading();
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the shared page number before fetching; onFailure undoes this step when the
        // page does not arrive.
        pageIndex += 1;
        getSkuList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // ChildItem rows are ignored; only GroupItem rows open a product.
        MultiItemEntity entity = expandListAdapter.getItem(position);
        // 点击子项产品款式
        if (entity instanceof ChildItem) {
            return;
        } else {
            GroupItem groupItem = (GroupItem) entity;
            mProductModel = (ProductModel) groupItem.getData();

            // The tapped product is kept in mProductModel so the editor opens in edit mode;
            // packActivated is resolved first when it is still -1.
            if (packActivated == -1) {
                getPackActivated(true);
            } else {
                enterGoodsActivity();
            }
        }
    }

    private void enterGoodsActivity() {
        Intent intent = new Intent();
        intent.setClass(ErpProductListActivity.this, GoodsNewActivity.class);
        // With a product, the editor receives its i_id and supplier and starts under
        // REQUEST_CODE_ITEM; without one, it starts empty under REQUEST_CODE_ADD, and
        // packActivated is sent in both cases.
        if (mProductModel != null) {
            intent.putExtra("id", mProductModel.i_id);
            intent.putExtra("supplier_id", mProductModel.supplier_id);
            intent.putExtra("supplier_name", mProductModel.supplier_name);
        }
        intent.putExtra("packActivated", packActivated);
        startActivityForResultAni(intent, mProductModel != null ? REQUEST_CODE_ITEM : REQUEST_CODE_ADD);
    }

    private void getTotal() {
        // Sent with no parameters, so the totals do not follow the current search, category or
        // sort.
        List<Object> params = new ArrayList<>();
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetStatisticsItemWithStock",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String jData, String message) {
                        org.json.JSONObject json = null;
                        try {
                            // Expects a JSON object with "itemcount" and "itemqty"; a parse
                            // failure is only printed and leaves the old totals on screen.
                            json = new org.json.JSONObject(jData);
                            goodsCountText.setText(json.getString("itemcount"));
                            stockText.setText(json.getString("itemqty"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
                    }
                });
    }

    private void loadItemRule() {
        List<Object> params = new ArrayList<>();
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemDisplayRule",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String jData, String message) {
                        if (StringUtil.isEmpty(jData))
                            return;
                        JSONObject obj = JSONObject.parseObject(jData);
                        show_supplier = StringUtil.getBooleanValue(obj, "show_supplir", true);
                        show_price = StringUtil.getBooleanValue(obj, "show_price", true);
                        expandListAdapter.notifyDataSetChanged();
                    }


                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(ErpProductListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }

                });
    }


    private void showSortPopu() {
        // The window is built once, sortTextArray is filled from its items in the same order as
        // orderKeyArray, and sortItem(null) resets every item to the neutral icon without
        // fetching.
        if (null == sortWindow) {
            sortWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String title) {
                    // Each tap toggles the chosen item's selected state before sortItem reads it,
                    // so repeated taps alternate between ascending and descending.
                    TextView textView = sortWindow.getItemText(title);
                    textView.setSelected(!textView.isSelected());
                    sortItem(textView);
                }
            }, null, "商品名称", "商品款号", "创建时间", "商品库存");
            sortTextArray = new TextView[4];
            sortTextArray[0] = sortWindow.getItemText("商品名称");
            sortTextArray[1] = sortWindow.getItemText("商品款号");
            sortTextArray[2] = sortWindow.getItemText("创建时间");
            sortTextArray[3] = sortWindow.getItemText("商品库存");
            sortItem(null);
        }
        sortWindow.show(sortBtn, 20, 0, Gravity.RIGHT);
    }

    private void sortItem(TextView view) {
        if (sortTextArray == null) return;
        // The clicked item gets an arrow for its direction and drives the query; every other item
        // is unselected and shows the neutral icon, so only one sort is active at a time.
        for (TextView textView : sortTextArray) {
            if (view != null && view == textView) {
                // Status 1 when not selected and 0 when selected, matching the sortType chosen
                // below.
                setIcon(view, !view.isSelected() ? 1 : 0);
                orderByStr = "";
                sortType = "";
                // The title is matched back to an index, e.g. "商品库存" gives 3 and orderByStr "qty";
                // a title that matches none falls back to index 0.
                int index = 0;
                if (view != null) {
                    if ("商品名称".equals(view.getText().toString())) {
                        index = 0;
                    } else if ("商品款号".equals(view.getText().toString())) {
                        index = 1;
                    } else if ("创建时间".equals(view.getText().toString())) {
                        index = 2;
                    } else if ("商品库存".equals(view.getText().toString())) {
                        index = 3;
                    }
                    orderByStr = orderKeyArray[index];
                }

                // Selected means ascending: the first tap on an item selects it and sorts "asc",
                // and the second tap deselects it and sorts "desc".
                sortType = view.isSelected() ? "asc" : "desc";
                pageIndex = 1;
                getSkuList();
            } else {
                textView.setSelected(false);
                setIcon(textView, 2);
            }
        }
    }

    private void setIcon(TextView view, int status) {
        // The icon side is 16 dp converted to pixels, e.g. 48 px at density 3.
        int px = (int) (16 * this.getResources().getDisplayMetrics().density);
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable drawable = null;
        // Status 0 and 1 pick the two direction arrows and 2 picks the neutral icon; any other
        // status leaves the drawable null, which removes the right-side icon.
        switch (status) {
            case 0:
                drawable = this.getResources().getDrawable(R.drawable.jiantou_1);
                break;
            case 1:
                drawable = this.getResources().getDrawable(R.drawable.jiantou_0);
                break;
            case 2:
                drawable = this.getResources().getDrawable(R.drawable.jiantou_2);
                break;
        }
        // Only the right slot, index 2, is replaced; the left, top and bottom drawables are kept,
        // and setCompoundDrawables relies on the bounds set just above.
        drawables[2] = drawable;
        if (drawables[2] != null)
            drawables[2].setBounds(0, 0, px, px);
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Renders GroupItem rows through GroupHolder; as an inner class its holders read the
     * activity's show_supplier flag.
     */
    class GoodsExpandListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public static final int TYPE_LEVEL_0 = 0;
        public static final int TYPE_LEVEL_1 = 1;
        private TextView countText;
        Context context;
        private boolean fromPurchase = false;
        /**
         * Checked child items whose quantities bindView sums for each product.
         */
        private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();
        private ArrayList<EditText> qtyEditArray = new ArrayList<>();

        public void setFromPurchase(boolean fromPurchase) {
            this.fromPurchase = fromPurchase;
        }

        public void setCountText(TextView countText) {
            this.countText = countText;
        }

        public GoodsExpandListAdapter(Context context) {
            // Starts with no data; rows arrive through setNewData and addData calls from
            // getSkuList.
            super(null);
            this.context = context;
            // Only level-0 rows have a layout registered, and convert binds only that type.
            addItemType(TYPE_LEVEL_0, R.layout.item_product_list, GroupHolder.class);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            if (helper.getItemViewType() == TYPE_LEVEL_0) {
                ((GroupHolder) helper).bindView((GroupItem) item);
            }
        }

        public class GroupHolder extends BaseViewHolder {
            private ImageView ivPic;
            private TextView tvDes;
            private TextView tvType;
            private TextView tvNum;
            public View line;
            public View statusView;
            private TextView tvPrice;
            private ImageView redImg;
            private ImageView greenImg;
            private LinearLayout ll_supplier_name;
            private TextView tv_supplier_name;
            ProductModel mProductModel;


            public GroupHolder(View v) {
                super(v);
                this.ivPic = v.findViewById(R.id.iv_pic);
                this.redImg = v.findViewById(R.id.iv_red);
                this.greenImg = v.findViewById(R.id.iv_green);
                this.tvDes = v.findViewById(R.id.tv_des);
                this.tvType = v.findViewById(R.id.tv_type);
                this.tvNum = v.findViewById(R.id.tv_num);
                this.line = v.findViewById(R.id.line);
                this.statusView = v.findViewById(R.id.tv_status);
                this.tvPrice = v.findViewById(R.id.tv_price);
                this.ll_supplier_name = v.findViewById(R.id.ll_supplier_name);
                this.tv_supplier_name = v.findViewById(R.id.tv_supplier_name);
            }

            public void bindView(GroupItem item) {
                mProductModel = (ProductModel) item.getData();
                ((BaseActivity) context).gotoShowRoundImgActUrlLowQuality(mProductModel.pic, ivPic, 5);
                tvDes.setText(mProductModel.i_id);
                tvType.setText(mProductModel.category);
                // A null quantity is shown as "0".
                tvNum.setText(mProductModel.qty == null ? "0" : mProductModel.qty);
                tvPrice.setText(CurrencyUtil.getCurrencyFormat(mProductModel.sale_price));


                // Adds the checkQty of every checked selected child with the same i_id; the row's
                // checkQty is overwritten only when the sum is positive, so a zero sum keeps the
                // previous value.
                int sum = 0;
                for (ChildItem temp : selectedChildItem) {
                    if (temp.i_id.equals(mProductModel.i_id) && temp.isChecked) {
                        sum += temp.checkQty;
                    }
                }
                if (sum > 0) {
                    item.checkQty = sum;
                }
                // The top block shows, and the divider hides, only on the row at adapter position
                // 0.
                setVisible(R.id.layout_top, getAdapterPosition() == 0);
                if (getAdapterPosition() == 0) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                // A blank supplier name clears the text so a recycled holder does not keep the
                // previous row's name.
                if (!StringUtil.isEmpty(mProductModel.supplier_name)) {
                    tv_supplier_name.setText(mProductModel.supplier_name);
                } else {
                    tv_supplier_name.setText("");
                }
                tvPrice.setVisibility(View.VISIBLE);
                // The status marker shows only when onsale is -1.
                statusView.setVisibility(mProductModel.onsale == -1 ? View.VISIBLE : View.GONE);
                ll_supplier_name.setVisibility(show_supplier ? View.VISIBLE : View.GONE);
                // A marker shows when the labels text contains the red or green label string; null
                // labels hide both markers.
                if (mProductModel.labels != null) {
                    redImg.setVisibility(mProductModel.labels.contains("红色标") ? View.VISIBLE : View.GONE);
                    greenImg.setVisibility(mProductModel.labels.contains("绿色标") ? View.VISIBLE : View.GONE);
                } else {
                    redImg.setVisibility(View.GONE);
                    greenImg.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getPackActivated(final boolean isGoGoods) {
        // Starts from the account-level flag; when the current warehouse list is not empty, the
        // first warehouse's own setting replaces it.
        boolean accountPackActivated = BillingDataManager.getInstance().getPackActivated();
        List<WareHouseEntity> warehouseList = WarehouseUtils.getCurrentWarehouselist();
        WareHouseEntity wareHouseEntity = null;
        if (Lists.notEmpty(warehouseList)) {
            wareHouseEntity = warehouseList.get(0);
        }
        if (wareHouseEntity != null) {
            accountPackActivated = WarehouseUtils.findWarehousePackActivated(wareHouseEntity.id, wareHouseEntity.name);
        }
        // true maps to 0 and false to 1, e.g. an active first warehouse gives packActivated 0.
        if (accountPackActivated) {
            packActivated = 0;
        } else {
            packActivated = 1;
        }
        // Only callers that pass true open the editor, using whatever mProductModel holds at that
        // moment.
        if (isGoGoods) {
            enterGoodsActivity();
        }
    }
}
