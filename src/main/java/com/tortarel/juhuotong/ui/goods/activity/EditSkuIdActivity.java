/*
 * Edits the codes (sku_id) of a list of SKUs, using a barcode scanner as input for each row, and
 * returns the list to the caller after checking that codes are unique. onCreate loads the list
 * from the intent or GoodsNewActivity.staticModels and closes if neither has one. initView binds
 * the list to the adapter, and initListener wires the per-row scan icon and the commit button.
 * Tapping a row's scan icon records the row in mScanPosition and starts CaptureActivity;
 * onActivityResult later writes the scanned text into that same row, so the two steps share
 * mScanPosition.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.goods.adapter.EditSkuIdAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditSkuIdActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditSkuIdAdapter mAdapter;
    private ArrayList<SkuModel> skuModels;

    /**
     * Row awaiting a scan result, where -1 means none. onActivityResult ignores positions outside
     * the current data.
     */
    private int mScanPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_sku_id);

        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");

        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }

        // With no list from either source, the screen closes silently before any view setup.
        if (skuModels == null) {
            finish();
            return;
        }

        initView();
        initListener();
    }

    private void initView() {

        setWhiteBarColor();
        initTitleLayout("商品编码");

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new EditSkuIdAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);
    }

    private void initListener() {

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                List<SkuModel> data = mAdapter.getData();
                if (data == null && !(position > -1 && position < data.size())) {
                    return;
                }

                // Only the scan icon reacts. Rows with a non-empty autoid are refused with a toast
                // saying old codes cannot be edited; other rows store their position before the
                // scanner opens.
                if (view.getId() == R.id.iv_scan) {
                    SkuModel skuModel = data.get(position);
                    if (!StringUtil.isEmpty(skuModel.autoid)) {
                        showToast("旧商品编码不可编辑");
                    } else {
                        mScanPosition = position;
                        enterScanActivity();
                    }
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<SkuModel> skuModels = mAdapter.getData();

                List<String> list = new ArrayList<>();
                // Codes are compared after trimming, so "A1" and " A1 " count as duplicates, and
                // empty codes are skipped. The first duplicate shows a tip and aborts the commit
                // without setting a result.
                for (SkuModel skuModel : skuModels) {
                    if (!StringUtil.isEmpty(skuModel.sku_id)) {
                        if (!list.contains(skuModel.sku_id.trim())) {
                            list.add(skuModel.sku_id.trim());
                        } else {
                            JhtDialog.showTip(EditSkuIdActivity.this, "商品编码【" + skuModel.sku_id + "】已经存在，请修改商品编码！");
                            return;
                        }
                    }
                }

                // Lists of more than 100 rows go back through the static field; otherwise they
                // travel as the skuModels extra.
                if (skuModels != null && skuModels.size() > 100) {
                    GoodsNewActivity.staticModels = (ArrayList) skuModels;
                } else {
                    intent.putExtra("skuModels", (ArrayList) skuModels);
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void enterScanActivity() {
        Intent barScanIntent = new Intent(this, CaptureActivity.class);
        barScanIntent.putExtra("from", "js");
        barScanIntent.putExtra("jsFun", "");
        // Request code 10 ties the scanner's answer to the check in onActivityResult.
        startActivityForResult(barScanIntent, 10);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 7 for request 10 carries a scan. The text extra is trimmed and stored
        // in the remembered row, and only that row is redrawn.
        if (requestCode == 10 && resultCode == 7) {
            //扫码结果写入对应行的商品编码
            String code = data.getStringExtra("text");

            List<SkuModel> datas = mAdapter.getData();

            if (mScanPosition > -1 && mScanPosition < datas.size()) {
                SkuModel skuModel = datas.get(mScanPosition);
                skuModel.sku_id = code.trim();
                mAdapter.notifyItemChanged(mScanPosition);
            }
        }
    }
}
