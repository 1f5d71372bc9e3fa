/*
 * Binds a product SKU to a bin location, or clears that binding, on the server. A lookup code
 * comes from typing in the search box, from a scan in CaptureActivity, or from a product picked in
 * ChooseSkuActivity; getBinMsg sends it to LoadBin and initBinMsg turns the reply into rows for
 * BinMsgAdapter. A reply with "sku" gives one product row in single mode, which LoadSkuInfoNodrp
 * then fills in with picture and stock, while a reply with "skuList" gives every listed product in
 * list mode. A row's bin text, submitted with enter or its commit button, goes through bindBin to
 * setSkuBinding, which updates that row's model on success. The adapter's list-mode flag decides
 * what clearing does and where focus goes.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.goods.activity.ChooseSkuActivity;
import com.tortarel.juhuotong.ui.goods.activity.GoodsBinListActivity;
import com.tortarel.juhuotong.ui.setting.adapter.BinMsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓位商品绑定界面
 * 1.可根据商品编码查询商品后绑定仓位
 * 2.可通过扫码或者手动输入，根据仓位查询出商品信息后绑定仓位
 */
public class BindBinActivity extends MainBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private BinMsgAdapter mAdapter;
    private TextView chooseSkuBtn;
    private EditText searchEdit;
    private View mClearBtn;
    private TextView checkText;//查看已绑定仓位商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置白色状态栏
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bin);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("仓位商品绑定");
        chooseSkuBtn = findViewById(R.id.btn_choose_sku);
        searchEdit = findViewById(R.id.ed_search);
        chooseSkuBtn.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BinMsgAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mClearBtn = findViewById(R.id.btn_clear);
        checkText = findViewById(R.id.right_title_text_view);
        checkText.setText("查看");
        // Focus starts in the search box, where the lookup code is entered.
        setFoucs(searchEdit, true);
    }

    private void initListener() {
        //编辑框的事件监听（扫描定位条码）
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an enter action triggers a lookup, and returning true marks every editor
                // action as handled.
                if (isKeyEnter(actionId, event)) {
                    if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
                        getBinMsg(searchEdit.getText().toString(), null);
                    } else {
                        showToast("请输入商品编码或仓位");
                    }
                }
                return true;
            }
        });
        //点击清空时的处理
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does nothing in list mode, where the button is dimmed; in single mode
                // it unbinds the one shown product by sending an empty bin.
                if (mAdapter.isSkuListModuel()) {
                    return;
                }
                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    SkuCheckModel model = mAdapter.getData().get(0);
                    if (StringUtil.isEmpty(model.bin)) {
                        showToast("当前商品没有绑定仓位");
                        return;
                    }
                    // No EditText is passed here, so a failed unbind has no row field to reset.
                    setSkuBinding("", model.sku_id, model, null);
                }
            }
        });
        //点击查看时的跳转界面-已绑定的列表
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkIntent = new Intent(BindBinActivity.this, GoodsBinListActivity.class);
                startActivityAni(checkIntent);
            }
        });
        //布局中的reset
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFoucs(searchEdit, true);
                searchEdit.setText("");
                mAdapter.setNewData(null);
            }
        });
        //扫一扫时操作
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BindBinActivity.this, CaptureActivity.class);
                // The scanner answers under request code 20, and onActivityResult reads its text
                // from the "text" extra only when the result code is 7.
                i.putExtra("from", "js");
                i.putExtra("jsFun", "");
                startActivityForResult(i, 20);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        //列表按钮的点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the commit button is handled; it reads the bin text from the ed_bin field
                // of the same row.
                SkuCheckModel model = mAdapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.btn_commit:
                        EditText binEdit = (EditText) adapter.getViewByPosition(position, R.id.ed_bin);
                        bindBin(binEdit, model);
                        break;
                }
            }
        });
        //列表编辑框的事件监听（手工录入绑定仓位 或者 扫描商品时 绑定仓位）
        mAdapter.setOnEditKeyEnterListener(new BinMsgAdapter.OnEditKeyEnterListener() {
            @Override
            public void onEditKeyEnter(EditText editText) {
                // The adapter keeps each row's model in its bin field's tag, so pressing enter in
                // a row binds that row's product.
                bindBin(editText, (SkuCheckModel) editText.getTag());
            }
        });
    }

    //仓位绑定事件：扫描仓位条码/点击后方按钮&清空仓位
    private void bindBin(EditText editText, SkuCheckModel model) {
        //绑定 - 清空 - 输入框列表
        if (editText != null && StringUtil.isEmpty(editText.getText().toString())) {
            // An empty field in list mode means unbind that product; in single mode an empty bin
            // is rejected, so there unbinding goes only through the clear button.
            if (mAdapter.isSkuListModuel()) {
                setSkuBinding("", model.sku_id, model, editText);
            } else {
                showToast("请输入仓位");
            }
            return;
        }
        // Non-empty text is sent as typed; setSkuBinding upper-cases it only for the local model,
        // after the server accepts it.
        setSkuBinding(editText.getText().toString(), model.sku_id, model, editText);
    }

    //设置输入框获取焦点
    private void setFoucs(EditText editText, boolean focus) {
        if (editText == null) {
            return;
        }
        // Both focusable flags are set together so the field can take focus both from code and
        // from touch.
        editText.setFocusableInTouchMode(focus);
        editText.setFocusable(focus);
        if (focus) {
            editText.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == chooseSkuBtn) {
            Intent chooseIntent = new Intent(this, ChooseSkuActivity.class);
            // The picked product comes back under request code 10 as a serializable "sku" extra.
            chooseIntent.putExtra("onlyChooseKuan", true);
            startActivityForResultAni(chooseIntent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The chosen product is passed on as lastModel, so initBinMsg reuses it instead of
            // building a new one and skips the detail reload.
            SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
            getBinMsg(skuCheckModel.sku_id, skuCheckModel);
        }
        if (requestCode == 20 && resultCode == 7) {
            String resultStr = data.getStringExtra("text");
            // The scanned text is put in the search box first, so the lookup behaves the same as
            // typing it and pressing enter.
            searchEdit.setText(resultStr);
            getBinMsg(searchEdit.getText().toString(), null);
        }
    }

    //根据接口返回的 仓位商品信息列表
    private void initBinMsg(JSONObject object, SkuCheckModel lastModel) {
        ArrayList<SkuCheckModel> datas = new ArrayList<>();
        //如果(直接扫描请求) || 点击选款(已有对象了)
        if (object.containsKey("sku")) {
            SkuCheckModel model = null;
            if (lastModel != null) {
                model = lastModel;
            } else {
                model = new SkuCheckModel();
                initSkuModel(model, object.getJSONObject("sku"));
                // When present, qtyInfo's qty replaces the qty that initSkuModel read from the sku
                // object.
                if(object.containsKey("qtyInfo")){
                    model.stock_actualqty = object.getJSONObject("qtyInfo").getString("qty");
                }
            }
            if (object.containsKey("bin")) {
                model.bin = object.getString("bin");
            }
            datas.add(model);
            mAdapter.setIsSkuListModuel(false);
            if (lastModel == null) {
                // Only a freshly built model needs its picture and stock filled in by the second
                // request.
                LoadSkuInfoNodrp(model.sku_id);
            }
        } else if (object.containsKey("skuList")) {
            // Bin reply: each listed product gets the searched text, upper-cased, as its bin; this
            // reads the search box before it is cleared further down.
            JSONArray skuList = object.getJSONArray("skuList");
            for (int i = 0; i < skuList.size(); i++) {
                JSONObject sku = skuList.getJSONObject(i);
                SkuCheckModel model = new SkuCheckModel();
                initSkuModel(model, sku);
                model.bin = searchEdit.getText().toString().toUpperCase();
                datas.add(model);
            }
            mAdapter.setIsSkuListModuel(true);
            playEnd();
        }
        // A reply with neither key leaves datas empty, which clears the list while keeping the
        // previous list-mode flag.
        mAdapter.setNewData(datas);
        // The clear button is dimmed in list mode, where its handler returns without acting.
        mClearBtn.setAlpha(mAdapter.isSkuListModuel() ? 0.4f : 1.0f);
        //请求到数据就获取焦点
        if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            // The search box is cleared only when rows came back, so a code that matched nothing
            // stays in the box.
            searchEdit.setText("");
            if (mAdapter.isSkuListModuel() == false) {
                // The delay gives the RecyclerView time to lay out the new row before its bin
                // field is looked up and focused.
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditText binEdit = (EditText) mAdapter.getViewByPosition(0, R.id.ed_bin);
                        setFoucs(binEdit, true);
                    }
                }, 300);
            }
        }
    }

    //数据初始化
    private void initSkuModel(SkuCheckModel model, JSONObject sku) {
        model.sku_id = sku.getString("skuId");
        // The parent id is accepted under either i_id or iId, whichever key the reply carries.
        if (sku.containsKey("i_id")) {
            model.i_id = sku.getString("i_id");
        } else {
            model.i_id = sku.getString("iId");
        }
        model.properties_value = sku.getString("propertiesValue");
        model.pic = sku.getString("pic");
        model.stock_actualqty = sku.getString("qty");
    }

    //根据商品条码或者仓位获取数据 API
    private void getBinMsg(String code, SkuCheckModel lastModel) {
        List<Object> objects = new ArrayList<>();
        // The raw code is sent as the only argument, and the shape of the reply (sku or skuList)
        // tells initBinMsg how to build the rows.
        objects.add(code);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "LoadBin", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String des) {
                DialogJst.stopLoading();
                if (response != null) {
                    // The reply is a JSON string; if parsing yields null the screen is left
                    // unchanged.
                    JSONObject object = JSONObject.parseObject((String) response);
                    if (object == null)
                        return;
                    initBinMsg(object, lastModel);
                }
            }

            @Override
            public void onFailure(int errorId, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BindBinActivity.this, msg);
            }
        });
    }

    //根据商品编码获取商品信息（图片、库存）
    public void LoadSkuInfoNodrp(String skuId) {
        List<Object> objects = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("sku_id", skuId);
        object.put("drp_co_id", "0");
        objects.add(object.toJSONString());
        String url = "/jht/webapi/item.aspx" + "#isAllowReturnValue=true";
        NetHelper.post(url, "GetSkus", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String des) {
                dismissProgress();
                String result = (String) response;
                List<SkuCheckModel> list = null;
                if (!StringUtil.isEmpty(result)) {
                    list = JSON.parseArray(result, SkuCheckModel.class);
                }
                if (list == null || list.size() <= 0) {
                    JhtDialog.showError(BindBinActivity.this, "没查询到相关商品");
                    return;
                }
                SkuCheckModel sku = list.get(0);
                List<SkuCheckModel> dataList = mAdapter.getData();
                // The details are applied only while the first row is still the same SKU, so an
                // answer that arrives after another lookup replaced the list does not overwrite
                // it.
                if (dataList != null && dataList.size() > 0 && dataList.get(0).sku_id.equals(sku.sku_id)) {
                    dataList.get(0).pic = sku.pic;
                    dataList.get(0).stock_actualqty = sku.stock_actualqty;
                    mAdapter.notifyDataSetChanged();
                    EditText binEdit = (EditText) mAdapter.getViewByPosition(0, R.id.ed_bin);
                    if (binEdit != null) {
                        // Focus goes back to the bin field shortly after the redraw caused by
                        // notifyDataSetChanged.
                        binEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binEdit.requestFocus();
                            }
                        }, 100);
                    }
                }
                playEnd();
            }

            @Override
            public void onFailure(int errorId, String msg) {
                JhtDialog.showError(BindBinActivity.this, msg);
            }
        });
    }

    //设置仓位绑定：设置或清空
    private void setSkuBinding(final String bin, String skuId, final SkuCheckModel skuModel, final EditText binEdit) {
        JSONObject object = new JSONObject();
        object.put("bin", bin);
        object.put("sku_id", skuId);
        List<Object> objects = new ArrayList<>();
        objects.add(object.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/Jht/webapi/combine.aspx", "SetSkuBinding", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String des) {
                DialogJst.stopLoading();
                String result = (String) response;
                // Only a reply of "true", in any case, counts as success; any other reply leaves
                // the model and fields as they were and shows no message.
                if (result.equalsIgnoreCase("true")) {
                    if (!StringUtil.isEmpty(bin)) {
                        showToast("绑定成功");
                        // The stored bin is upper-cased, e.g. a1 is kept as A1, matching how
                        // list-mode rows upper-case the searched bin.
                        skuModel.bin = bin.toUpperCase();
                    } else {
                        skuModel.bin = "";
                        showToast("解绑成功");
                    }
                    // After success, focus returns to the emptied search box, ready for the next
                    // code, and the redraw shows the model's new bin.
                    setFoucs(searchEdit, true);
                    searchEdit.setText("");
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorId, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(BindBinActivity.this, msg);
                // On failure only the row's bin field is emptied; the clear-button path passes
                // null, so it has no field to reset.
                if (binEdit != null) {
                    binEdit.setText("");
                }
            }
        });
    }
}
