/*
 * Exports the SKUs of the products picked on this screen to an .xls file, then either shows where
 * it was saved or shares it. On start it opens ChooseProductsActivity with request code 10, and
 * the returned list replaces the adapter's rows. The export and share buttons only differ in the
 * doShare flag they set before calling LoadSkusByIIdss. That method posts the selected i_id values
 * to the server and hands the returned SKUs to exportExcel through mHandler. exportExcel writes
 * the file and sends mHandler message 0 or 1, which reads doShare, filePath and excelFileName to
 * decide what to show.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.goods.adapter.ProductAdapter;
import com.tortarel.juhuotong.util.ExcelUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportGoodsActivity extends BaseActivity {

    private Button mCommitBtn, mShareBtn;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ProductAdapter mAdapter;
    private TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_2);
        initView();
        initListener();
        // The chooser opens straight away, so the list starts from what the user picks there;
        // request code 10 is the one onActivityResult accepts.
        Intent intent = new Intent(this, ChooseProductsActivity.class);
        startActivityForResultAni(intent, 10);
    }

    private void initView() {
        initTitleLayout("导出Excel");
        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mCommitBtn.setText("确认导出");
        mShareBtn = (Button) findViewById(R.id.btn_share);
        mShareBtn.setVisibility(View.VISIBLE);
        mEditText = (EditText) findViewById(R.id.edit_product);
        mEditText.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mAdapter = new ProductAdapter();
        mAdapter.setSelectType(ProductAdapter.NONE);
        mAdapter.bindToRecyclerView(mRecyclerView);

        rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("选择商品");

    }


    /**
     * Set by whichever button was tapped last and read later in mHandler, after the asynchronous
     * load and the file write have finished.
     */
    private boolean doShare;

    private void initListener() {

        mRefreshLayout.setEnableRefresh(false);

        //导出数据
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare = false;
                // This check only decides whether to show the toast; LoadSkusByIIdss gathers the
                // selected rows again itself.
                List<String> ids = getSelectedIIds();
                if (!ids.isEmpty()) {
                    LoadSkusByIIdss();
                } else {
                    showToast("请至少选择一个商品");
                }
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare = true;
                List<String> ids = getSelectedIIds();
                if (!ids.isEmpty()) {
                    LoadSkusByIIdss();
                } else {
                    showToast("请至少选择一个商品");
                }

            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ExportGoodsActivity.this, ChooseProductsActivity.class);
                // The cast relies on the adapter holding an ArrayList. The current rows go to the
                // chooser under "models", the same key onActivityResult reads back.
                ArrayList<ProductModel> list = (ArrayList<ProductModel>) mAdapter.getData();
                i.putExtra("models", list);
                startActivityForResult(i, 10);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_del) {
                    // Only the row at the tapped position is removed; the selection state of the
                    // other rows stays as it was.
                    mAdapter.remove(position);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled chooser, leaves the current rows unchanged. On
        // success the returned list replaces all rows.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            ArrayList<ProductModel> list = (ArrayList<ProductModel>) data.getSerializableExtra("models");
            mAdapter.setNewData(list);
        }
    }

    /**
     * Returns the i_id of each selected row in adapter order, or an empty list when there are no
     * rows or none are selected.
     */
    private ArrayList<String> getSelectedIIds() {

        ArrayList<String> iIds = new ArrayList<>();
        List<ProductModel> list = mAdapter.getData();
        if (list != null && list.size() > 0) {
            for (ProductModel pm : list) {
                if (pm.isSelected) {
                    iIds.add(pm.i_id);
                }
            }
        }
        return iIds;
    }

    /**
     * 按选中的款号加载商品SKU
     */
    private void LoadSkusByIIdss() {

        List<Object> params = new ArrayList<>();

        List<ProductModel> list = mAdapter.getData();
        // Builds a comma-joined id string. For example, selected rows A1 and B2 give "A1,B2,", and
        // the trailing comma is cut below to give "A1,B2".
        String iids = "";
        if (list != null && list.size() > 0) {
            for (ProductModel pm : list) {
                if (pm.isSelected) {
                    iids += pm.i_id + ",";
                }
            }
        }
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }
        // Catches the case where no row is selected, so no request is sent with an empty id list.
        if (StringUtil.isEmpty(iids)) {
            showToast("请至少选择一个商品");
            return;
        }
        // The query goes out as one JSON string element, with oper_type "export" and the joined
        // ids under "i_id".
        JSONObject param = new JSONObject();
        param.put("oper_type", "export");
        param.put("i_id", iids);

        params.add(param.toJSONString());

        DialogJst.startLoading(this);
        // When the result is null or empty, the loading dialog closes and nothing is exported or
        // shown.
        NetHelper.post("/jht/webapi/item.aspx", "SearchItemSkus", params, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(final ArrayList<SkuModel> data, String message) {
                DialogJst.stopLoading();
                if (data != null && data.size() > 0) {

                    // exportExcel is queued on mHandler rather than called directly inside the
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exportExcel(ExportGoodsActivity.this, (data));
                        }
                    });

                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(ExportGoodsActivity.this, message);

            }
        });
    }


    /**
     * filePath first holds the directory and then the full file path; mHandler and shareFile both
     * read the full path.
     */
    String filePath = "";
    String excelFileName = "";

    private void exportExcel(Context context, List<SkuModel> dataList) {

        // The directory is reassigned on every export so the new file name is never appended to
        // the previous file path.
        filePath = "/sdcard/0聚货通Excel";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String nowTime = DateUtil.getNowTime("yyyyMMddHHmmss");
        // The name carries a second-resolution yyyyMMddHHmmss stamp, so two exports within the
        // same second get the same name.
        excelFileName = "/商品资料" + nowTime + ".xls";

        // These are the four column headers of the sheet.
        String[] title = {"款号", "颜色", "商品编码", "售价"};

        filePath = filePath + excelFileName;

        // The sheet has to be created with its headers before the rows are written to the same
        // path.
        ExcelUtil.initExcel(filePath, "商品资料", title);
        boolean isSuccess = ExcelUtil.writeObjListToExcel(dataList, filePath, context);
        // Message 0 means the write succeeded and 1 means it failed; handleMessage chooses between
        // share, tip and error on this code.
        mHandler.sendEmptyMessage(isSuccess ? 0 : 1);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed before any result dialog or share starts.
            dismissProgress();
            if (msg.what == 0) {
                if (doShare) {
                    shareFile();
                } else {
                    JhtDialog.showTip(ExportGoodsActivity.this, "导出成功，Excel目录:\n"
                            + filePath);
                }

            } else {
                JhtDialog.showError(ExportGoodsActivity.this, "导出Excel失败");
            }

        }
    };

    private void shareFile() {
        try {
            WechatShareManager wechatShareManager = new WechatShareManager(getApplicationContext());
            // The share title is the file name with every '/' removed. A failed share shows an
            // error.
            wechatShareManager.shareFile(filePath, WechatShareManager.WECHAT_SHARE_TYPE_TALK, "" + excelFileName.replace("/", ""));
        } catch (Exception e) {
            JhtDialog.showError(ExportGoodsActivity.this, "分享失败");
        }
    }


}
