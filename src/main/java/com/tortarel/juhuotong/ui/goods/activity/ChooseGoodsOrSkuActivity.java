/*
 * Lets the user search the locally stored product table and pick either a whole style or one SKU,
 * then returns the pick to the calling screen. The text of mTypeText doubles as the mode flag:
 * "款号" means style mode, anything else means SKU mode, and the choice is saved under the
 * "checkSku" setting. Search results come from the local database in pages of pageSize rows, with
 * the adapter's load-more callback advancing pageIndex. In SKU mode, tapping a product fetches its
 * SKUs from the server, groups them by color and attaches them to that product so the adapter can
 * show a SKU grid. The commit button puts the current selection into the result intent and
 * finishes.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.adapter.ChooseGoodsOrSkuAdapter;
import com.tortarel.juhuotong.ui.home.popu.CrossChooseSkuView;
import com.tortarel.juhuotong.ui.home.popu.DropMenu2Popu;
import com.tortarel.juhuotong.util.GoodsSortUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class ChooseGoodsOrSkuActivity extends BaseActivity {

    /**
     * Rows fetched per database page; also the threshold that decides whether more pages may
     * exist.
     */
    private int pageSize = 20;
    /**
     * One-based page number; getGoods turns it into an offset, so page 3 gives offset 40 and rows
     * 41 to 60.
     */
    private int pageIndex = 1;
    private RecyclerView mRecyclerView;
    private ChooseGoodsOrSkuAdapter mSearchAdapter;
    private EditText mSearchEdit;
    private View mCommitBtn;

    private View mTypeChooseBtn;
    private TextView mTypeText;
    /**
     * The single selected product, or null; kept so the previous one can be deselected and so SKU
     * responses know which product to attach to.
     */
    private ProductModel mLastCheckGoods;
    /**
     * The single selected SKU, or null; cleared whenever a new SKU list replaces the old grid.
     */
    private SkuCheckModel mLastCheckSku;
    /**
     * Created lazily on first use and then reused, so its items and listener are set up only once.
     */
    private DropMenu2Popu mTypePopu;
    /**
     * Read from the launching intent; when present it is sent as drp_co_id in SKU requests.
     */
    private String drpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_or_sku);
        initView();
        initListener();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("选择商品");
        mTypeChooseBtn = findViewById(R.id.btn_type_choose);
        mTypeText = findViewById(R.id.tv_type);
        drpId = getIntent().getStringExtra("drpId");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchAdapter = new ChooseGoodsOrSkuAdapter(null);
        mSearchAdapter.bindToRecyclerView(mRecyclerView);
        mSearchEdit = findViewById(R.id.ed_search);
        mCommitBtn = findViewById(R.id.btn_commit);
        // An empty keyword matches every row through the LIKE "%%" pattern, so the list opens with
        // the first page of products.
        doSearch("");//默认显示前20条商品
        // Restores the last chosen mode so the label and adapter agree before any user action.
        boolean isCheckSku = mSp.getJustSettingBoolean("checkSku", false);
        mTypeText.setText(isCheckSku ? "商品编码" : "款号");
        mSearchAdapter.setSkuTypeChoose(isCheckSku);
    }

    public void initListener() {
        mTypeChooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeChoosePopu();
            }
        });
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every text change restarts the search from page 1 with the whole current text.
                doSearch(mSearchEdit.getText().toString());
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard action key does
                // nothing extra here.
                return true;
            }
        });

        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel item = mSearchAdapter.getData().get(position);
                // Keeps at most one product selected: the earlier one is cleared unless it is the
                // same item being toggled again.
                if (mLastCheckGoods != null && mLastCheckGoods != item) {
                    mLastCheckGoods.isSelected = false;
                }

                item.isSelected = !item.isSelected;
                // Tapping a selected item deselects it and leaves no current product.
                mLastCheckGoods = item.isSelected ? item : null;
                if (mTypeText.getText().toString().equals("款号")) {
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    // SKUs already loaded for this product are reused; only products without a
                    // color grid trigger a network request.
                    if (item.colorSkusModels != null && !item.colorSkusModels.isEmpty()) {
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        getSkus(item.i_id);
                        // Clearing focus takes the cursor off the search box while the SKU request
                        // runs.
                        mSearchEdit.clearFocus();
                    }
                }
            }
        });

        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the query, so getGoods reads the next offset with
                // the same keyword.
                pageIndex += 1;
                List<ProductModel> datas = getGoods(mSearchEdit.getText().toString());
                if (datas != null && datas.size() > 0) {
                    // A short page means the table is exhausted; e.g. 12 rows ends loading, while
                    // exactly 20 allows one more request, which then comes back empty and ends it.
                    if (datas.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }
                    mSearchAdapter.addData(datas);
                } else {
                    mSearchAdapter.loadMoreEnd();
                }
            }
        }, mRecyclerView);
        mSearchAdapter.setEmptyView(R.layout.layout_empty);
        mSearchAdapter.setOnSkuCheckListener(new CrossChooseSkuView.OnSkuCheckListener() {
            @Override
            public void onSkuCheck(SkuCheckModel skuCheckModel) {
                // Only one SKU stays selected across all products: the earlier one is unmarked
                // before the new one is stored.
                if (mLastCheckSku != null) {
                    mLastCheckSku.isSelected = false;
                }
                mLastCheckSku = skuCheckModel;

            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In style mode the selected product is returned; in SKU mode the selected SKU is
                // returned with RESULT_OK.
                if (mTypeText.getText().toString().equals("款号")) { //订货款式
                    if (mLastCheckGoods != null) {
                        Intent intent = new Intent();
                        intent.putExtra("productModel", mLastCheckGoods);
                        setResult(0, intent);
                    }
                } else {//商品sku
                    if (mLastCheckSku != null) {
                        Intent intent = new Intent();
                        intent.putExtra("sku", mLastCheckSku);
                        setResult(RESULT_OK, intent);
                    }
                }
                // The screen always closes, even when nothing was selected and no result intent
                // was set.
                playEnd();
                finish();
            }
        });
    }

    /**
     * Resets paging and replaces the adapter's whole list with the first page for the keyword.
     */
    private void doSearch(String keyword) {
        pageIndex = 1;
        List<ProductModel> datas = getGoods(keyword);
        mSearchAdapter.setNewData(datas);
    }

    /**
     * Matches the keyword anywhere in the name or the i_id column and returns one page; returns
     * null when the database throws.
     */
    private List<ProductModel> getGoods(String keyword) {
        List<ProductModel> lastData = null;
        try {
            lastData = DbHelper.getDb().selector(ProductModel.class)
                    .where("name", "like", "%" + keyword + "%")
                    .or("i_id", "like", "%" + keyword + "%")
                    .limit(pageSize)
                    .offset((pageIndex - 1) * pageSize)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return lastData;
    }

    private void getSkuByIid(String iid) {
        List<Object> nameValuePairs = new ArrayList<>();
        JSONObject skuObj = new JSONObject();
        skuObj.put("i_id", iid);
        if (!StringUtil.isEmpty(drpId)) {
            skuObj.put("drp_co_id", drpId);
        } else {
            skuObj.put("drp_co_id", "0");
        }
        nameValuePairs.add(skuObj.toJSONString());

        if (!StringUtil.isEmpty(drpId)) {
            DialogJst.startLoading(this);
            NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItemSkus", nameValuePairs, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                @Override
                public void onSuccess(ArrayList<SkuCheckModel> data, String message) {
                    DialogJst.stopLoading();
                    if (data != null && !data.isEmpty() && mLastCheckGoods != null) {
                        setSkusData(data);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    DialogJst.stopLoading();
                    JhtDialog.showError(ChooseGoodsOrSkuActivity.this, message);
                }
            });
        } else {
            DialogJst.startLoading(this);
            NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetItem", nameValuePairs, new RequestCallBack<ProductModel>() {
                @Override
                public void onSuccess(ProductModel data, String message) {
                    DialogJst.stopLoading();
                    if (data != null && data.skus != null && mLastCheckGoods != null) {
                        List<SkuCheckModel> skuList = JSON.parseArray(JSON.toJSONString(data.skus), SkuCheckModel.class);
                        setSkusData(skuList);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    DialogJst.stopLoading();
                    JhtDialog.showError(ChooseGoodsOrSkuActivity.this, message);
                }
            });
        }

    }


    /**
     * Requests the product's SKUs with has_size_list set, passing the JSON as the only element of
     * the parameter list.
     */
    private void getSkus(String i_id) {
        List<Object> nameValuePairs = new ArrayList<>();
        JSONObject skuObj = new JSONObject();
        skuObj.put("i_id", i_id);
        if (!StringUtil.isEmpty(drpId)) {
            skuObj.put("drp_co_id", drpId);
        }
        skuObj.put("has_size_list", true);
        nameValuePairs.add(skuObj.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSkus", nameValuePairs, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel productModel, String message) {
                // Grouping the SKUs by color is done on a background thread; only the result is
                // handed back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<ColorSkusModel> colorSkusModels =
                                productModel != null && Lists.notEmpty(productModel.skus)
                                        ? GoodsSortUtil.getColorSkusModels(productModel) : null;
                        ChooseGoodsOrSkuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // mLastCheckGoods is checked again because the user may have
                                // deselected the product while the request ran; a missing SKU list
                                // or a deselected product both lead to the sync dialog.
                                if (colorSkusModels != null && mLastCheckGoods != null) {
                                    mLastCheckGoods.colorSkusModels = colorSkusModels;
                                    mSearchAdapter.notifyDataSetChanged();
                                    // A newly loaded grid invalidates any SKU chosen earlier, so
                                    // that selection is unmarked and dropped.
                                    if (mLastCheckSku != null) {
                                        mLastCheckSku.isSelected = false;
                                        mLastCheckSku = null;
                                    }
                                } else {
                                    showNoGoodsDialog();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // These two server messages get a tip telling the user to sync product data; any
                // other message is shown as a plain error.
                if (message.equals("该款商品已禁用")) {
                    JhtDialog.showTip(ChooseGoodsOrSkuActivity.this, "该款商品已禁用，请去系统设置里同步商品信息");
                } else if (message.equals("该款商品不存在或已删除")) {
                    JhtDialog.showTip(ChooseGoodsOrSkuActivity.this, "该款商品不存在或已删除，请去系统设置里同步商品信息");
                } else {
                    JhtDialog.showError(ChooseGoodsOrSkuActivity.this, message);
                }
                dismissProgress();
            }
        });
    }

    /**
     * Offers to resync product data; confirming starts uploadGoods with begin set, so the stored
     * goods_begin_date setting is overwritten first.
     */
    private void showNoGoodsDialog() {
        JhtDialog dialog = new JhtDialog(ChooseGoodsOrSkuActivity.this).
                setType(JhtDialog.TYPE.CONFIRM);
        dialog.setSureText("同步商品信息");
        dialog.setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadGoods(true);
                    }
                })
                .setContent("该款商品不存在或已禁用，请点击同步更新商品信息")
                .show();
    }


    /**
     * Downloads product data into the local store through GoodsDbHelper; on success the current
     * search is rerun only when the billing order type is SALE_ORDER.
     */
    private void uploadGoods(boolean begin) {
        GoodsDbHelper goodsDbHelper = new GoodsDbHelper();
        showProgress();
        if (begin) {
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
        }
        goodsDbHelper.downloadSelfGoods(this, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String message) {
                DialogJst.stopLoading();
                String keyword = mSearchEdit.getText().toString();
                OrderType orderType = BillingDataManager.getInstance().orderType;
                if (orderType == OrderType.SALE_ORDER) {
                    doSearch(keyword);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseGoodsOrSkuActivity.this, message);
            }
        });
    }

    /**
     * Converts the flat SKU list into color groups through BillingDataManager, attaches them to
     * the selected product and clears the SKU selection; callers must ensure mLastCheckGoods is
     * non-null.
     */
    private void setSkusData(List<SkuCheckModel> sortSkuList) {
        ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance().getColorSkusModels((ArrayList<SkuCheckModel>) sortSkuList);
        mLastCheckGoods.colorSkusModels = colorSkusModels;
        mSearchAdapter.notifyDataSetChanged();
        mLastCheckSku = null;
    }

    private void showTypeChoosePopu() {
        String item1 = "款号";
        String item2 = "商品编码";
        String[] items = new String[]{item1, item2};
        // The popup's initial checked item comes from the saved setting only when it is first
        // built; later picks update it through the listener.
        if (mTypePopu == null) {
            mTypePopu = new DropMenu2Popu(this);
            mTypePopu.initItems(items);
            mTypePopu.setOnItemClickListener(new DropMenu2Popu.onItemClickListener() {
                @Override
                public void onItemClick(String item, String value) {
                    mTypeText.setText(item);

                    // Choosing "商品编码" switches the adapter to SKU mode and saves that mode; "款号"
                    // switches back to style mode.
                    mSearchAdapter.setSkuTypeChoose(item.equals(item2));
                    mSearchAdapter.notifyDataSetChanged();
                    mSp.addJustSettingBoolean("checkSku", item.equals(item2));
                }
            });
            boolean isCheckSku = mSp.getJustSettingBoolean("checkSku", false);
            mTypePopu.setCheckItem(isCheckSku ? item2 : item1);
        }
        mTypePopu.getmEasyPopup().showAsDropDown(mTypeChooseBtn);
    }
}
