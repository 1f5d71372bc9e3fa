/*
 * Shows one purchase take order as a summary header above a list where each product row is
 * followed by its SKU rows. On creation it reads the order id, supplier title and status from the
 * launching intent, then fetches the detail from the server and fills both the header and the
 * list. Tapping a SKU row opens a numeric input dialog, sends the typed value as the new quantity,
 * then fetches the whole detail again. When the status is present and not 取消, a menu button offers
 * voiding the order after a confirmation. Both a quantity change and voiding set RESULT_OK so the
 * launching screen can reload.
 */
package com.example.purchaselibrary.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.OrderDetialModel;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PurchaseOrderDetialAdapter mAdapter;
    private View mHeaderView;
    /**
     * Looked up and made visible only when the launching status allows voiding, so it stays null
     * otherwise; showCancelPopu anchors its popup to it and can only be reached through this
     * button.
     */
    private View mMenuBtn;
    /**
     * Order id read from the intent in initView; every request here sends it, inside the JSON body
     * for the quantity update and as the sole argument for the others.
     */
    String io_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        initView();
        // Runs after initView so io_id has already been taken from the intent.
        getOrderDetial();
    }


    private void initView() {
        initTitleLayout(getIntent().getStringExtra("supplier"));
        io_id = getIntent().getStringExtra("io_id");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setShowMenuImgBtn(true);
        // Inflated without a parent and kept in mHeaderView so the overridden setText can look the
        // summary fields up there rather than in the activity layout.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_order_detail_header, null);
        mAdapter.setHeaderView(mHeaderView);
        String status = getIntent().getStringExtra("status");
        // The void menu appears only for a known status other than 取消; an order with that status
        // or none at all gets no button.
        if (!StringUtil.isEmpty(status) && !status.equals("取消")) {
            mMenuBtn = findViewById(R.id.btn_2);
            mMenuBtn.setVisibility(View.VISIBLE);
            mMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelPopu();
                }
            });
        }

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows come from bindData, so each entity is either a product group or a SKU
                // child, and only SKU rows open the dialog.
                MultiItemEntity entity = mAdapter.getData().get(position);
                if (entity instanceof ChildItem) {
                    final SkuModel skuModel = (SkuModel) entity.getData();
                    new JhtDialog(OrderDetailActivity.this).setType(JhtDialog.TYPE.INPUT)
                            .setOnSureClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog hands its input field over through the clicked
                                    // view's tag; an empty entry is ignored and no request is
                                    // sent.
                                    EditText et_text = (EditText) v.getTag();
                                    String wave_put_qty = et_text.getText().toString();
                                    hideInputSoft(et_text);
                                    if (!StringUtil.isEmpty(wave_put_qty)) {
                                        updateTakeSkuQty(skuModel, wave_put_qty, position);
                                    }
                                }
                            }).setTitle("更改数量").setSubTitle(skuModel.properties_value).setHint("请输入更改数值").showIme(JhtDialog.INPUT_TYPE.NUMBER_SINGLE);
                }
            }
        });
    }

    private void showCancelPopu() {
        // Single-entry menu whose only item asks for confirmation before cancelOrder runs.
        final MenuItemPopu menuItemPopu = new MenuItemPopu(this, new String[]{"作废"});
        menuItemPopu.setDimView(new LinearLayout(this));
        menuItemPopu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemPopu.dismiss();
                JhtDialog.showConfirm(OrderDetailActivity.this, "确定作废此清单吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
            }
        });
        menuItemPopu.showAsDropDown(mMenuBtn);
    }


    private void getOrderDetial() {
        showProgress();
        List<Object> objects = new ArrayList<>();
        objects.add(io_id);

        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchTakeDetail", objects, new RequestCallBack<OrderDetialModel>() {
            @Override
            public void onSuccess(OrderDetialModel orderDetialModel, String msg) {
                dismissProgress();
                bindData(orderDetialModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

    /**
     * Sends one JSON string holding io_id, the row's ioi_id and the qty text exactly as typed; on
     * success the whole detail is fetched again instead of patching the row, and RESULT_OK tells
     * the list screen to reload.
     */
    private void updateTakeSkuQty(final SkuModel item, String qty, final int position) {
        showProgress();
        List<Object> objects = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("io_id", io_id);
        object.put("ioi_id", item.ioi_id);
        object.put("qty", qty);
        objects.add(object.toJSONString());
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateTakeSkuQty", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                dismissProgress();
                getOrderDetial();
                setResult(RESULT_OK);
                showToast("修改成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }


    @Override
    public void setText(int id, String text) {
        // Searches the list header rather than the content view; an id not present in the header
        // is skipped without error.
        TextView tv_text = mHeaderView.findViewById(id);
        if (tv_text != null) {
            tv_text.setText(text);
        }
    }


    private void bindData(OrderDetialModel orderDetialModel) {
        // 添加数据
        setText(R.id.tv_qty, orderDetialModel.qty);
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormatCn(orderDetialModel.amount));
        setText(R.id.tv_other_fee, CurrencyUtil.getCurrencyFormatCn(orderDetialModel.freight));
        setText(R.id.tv_date, orderDetialModel.created);
        setText(R.id.tv_io_id, orderDetialModel.io_id);
        setText(R.id.tv_user, orderDetialModel.creator_name);
        setText(R.id.tv_remark, orderDetialModel.remark);
        // Flattens the two levels into one row list, each product followed directly by its SKUs:
        // products A with two SKUs and B with one give A, a1, a2, B, b1.
        List<MultiItemEntity> items = new ArrayList<>();
        for (ProductModel product : orderDetialModel.items) {
            GroupItem entity = new GroupItem();
            entity.setData(product);
            items.add(entity);
            for (SkuModel sku : product.items) {
                ChildItem childEntity = new ChildItem();
                childEntity.setData(sku);
                items.add(childEntity);
            }
        }
        // Replaces rather than appends, so a reload after a quantity change shows only fresh rows.
        mAdapter.setNewData(items);
    }

    /**
     * Voids the order by id; success only shows a message and sets RESULT_OK, leaving this screen
     * open.
     */
    private void cancelOrder() {
        showProgress();
        List<Object> objects = new ArrayList<>();
        objects.add(io_id);
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "CancelTake", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                showToast("作废成功");
                setResult(RESULT_OK);
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this, msg);
            }
        });
    }

}
