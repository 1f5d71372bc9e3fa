/*
 * Shows a list of SKUs so their sale and cost prices can be edited row by row or all at once, then
 * hands the edited list back to the caller as an activity result. The SKU list arrives as the
 * skuModels intent extra or, when that is absent, through the shared static field
 * GoodsNewActivity.staticModels. The commit button returns it by one of those same two routes,
 * depending on its size. A bottom popup collects batch prices, writes them into every SKU and then
 * redraws the list.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.adapter.EditGoodsPriceAdapter;
import com.tortarel.juhuotong.ui.goods.popu.MulSetGoodsPricePopu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditGoodsPriceActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditGoodsPriceAdapter mAdapter;
    private ArrayList<SkuModel> skuModels;
    /**
     * Created on the first batch-edit tap and reused afterwards, so its commit listener is
     * registered only once.
     */
    MulSetGoodsPricePopu mMulSetGoodsPricePopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_goods_price);

        initView();
    }

    private void initView() {

        setWhiteBarColor();
        initTitleLayout("价格");

        // The intent extra takes priority. The static field is read only when no list was sent,
        // which mirrors the size-based split the commit button uses when returning data.
        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");

        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }

        // With neither source there is nothing to edit, so the screen shows an error toast and
        // closes. Returning here keeps the adapter and buttons from being set up.
        if (skuModels == null) {
            showToast("商品出错");
            finish();
            return;
        }

        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new EditGoodsPriceAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);
        // Inflated with no parent, so the footer's root layout attributes are not applied before
        // it is appended after the last row.
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_room, null);
        mAdapter.addFooterView(footer);

        // The cost column header is shown only when BillingDataManager allows cost prices to be
        // displayed.
        findViewById(R.id.tv_cost_title).setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_mul_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMulSetPricePopu();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<SkuModel> data = mAdapter.getData();

                // Lists of more than 100 rows go back through the static field instead of the
                // result intent. For example, 150 rows leave the intent without extras, while 100
                // rows or fewer travel as the skuModels extra. The result is RESULT_OK either way.
                if (data != null && data.size() > 100) {
                    GoodsNewActivity.staticModels = (ArrayList) data;
                } else {
                    intent.putExtra("skuModels", (ArrayList) data);
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showMulSetPricePopu() {
        if (mMulSetGoodsPricePopu == null) {
            mMulSetGoodsPricePopu = new MulSetGoodsPricePopu(EditGoodsPriceActivity.this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mMulSetGoodsPricePopu.setOnCommitListener(new OnCommitListener() {

                @Override
                public void onCommit(Object o, String name) {
                    // The popup returns a map with salePrice and costPrice keys. An empty value
                    // means that price was left blank and is not applied.
                    Map<String, String> map = (Map<String, String>) o;
                    String salePrice = map.get("salePrice");
                    String costPrice = map.get("costPrice");

                    if (skuModels != null) {
                        for (SkuModel skuModel : skuModels) {
                            // Each price is applied independently. Entering only a sale price
                            // overwrites sale_price on every SKU and leaves every cost_price
                            // untouched.
                            if (!StringUtil.isEmpty(salePrice)) {
                                skuModel.sale_price = salePrice;
                            }

                            if (!StringUtil.isEmpty(costPrice)) {
                                skuModel.cost_price = costPrice;
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        mMulSetGoodsPricePopu.show(Gravity.BOTTOM);
    }
}
