/*
 * Walks the user through matching each SKU that arrived without a binding to an item looked up on
 * the server. The incoming list is filtered to entries whose exists flag is false, and these are
 * shown one at a time in list order. For the shown entry, the user scans a code or types one and
 * presses Enter. LoadSkuInfo then queries GetSkus with that code and the drpId from the intent,
 * and notifySku swaps the first match into the full list in the entry's place and records the
 * pairing. After the last entry, the updated list, the hasSameSku flag and the pairing JSON are
 * returned with RESULT_OK and the activity closes.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.util.ArrayList;
import java.util.List;

public class ScanBindSkuActivity extends MainBaseActivity {
    /**
     * Full list from the caller; entries are replaced in place as they are bound, and the list is
     * handed back in the result.
     */
    private ArrayList<SkuCheckModel> skus;
    private EditText searchEdit;
    private String drpId;
    /**
     * The unbound entry currently shown and waiting for a match; it stays null until the first one
     * is shown, and while null notifySku does nothing.
     */
    private SkuCheckModel curDrpSku;
    /**
     * Original unbound entries in list order; it is not changed after creation, so indexOf on the
     * current entry gives the position used to pick the next one.
     */
    private ArrayList<SkuCheckModel> unbindSkus;
    private boolean hasSameSku = false;
    /**
     * Collects the pairings in a "map" array that is returned as a JSON string.
     */
    private JSONObject needBindSkuJson = new JSONObject();
    ImageView goodImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_sku);
        initView();
        initListener();
        skus = (ArrayList<SkuCheckModel>) getIntent().getSerializableExtra("skus");
        if (skus != null) {
            unbindSkus = getUnbinSkus();//获取没绑定的商品
            // If no entry is unbound, nothing is shown and curDrpSku stays null, so later lookups
            // are ignored and this code never sets a result.
            if (unbindSkus.size() > 0) {
                bindSku(unbindSkus.get(0));
            }
        }
    }

    private void bindSku(SkuCheckModel drpSku) {
        curDrpSku = drpSku;
        setText(R.id.tv_i_id, curDrpSku.i_id);
        setText(R.id.tv_sku_id, curDrpSku.sku_id);
        setText(R.id.tv_spec, curDrpSku.properties_value);
        // The image view is looked up once and reused for later entries.
        if (null == goodImg) {
            goodImg = findViewById(R.id.iv_goods);
        }
        gotoShowImgActUrl(curDrpSku.pic, goodImg);
    }

    private ArrayList<SkuCheckModel> getUnbinSkus() {
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        for (SkuCheckModel sku : skus) {
            // The comparison ignores case, so "False" also counts; exists must be non-null or this
            // call throws.
            if (sku.exists.equalsIgnoreCase("false")) {
                list.add(sku);
            }
        }
        return list;
    }

    private void initView() {
        initTitleLayout("选择商品");
        drpId = getIntent().getStringExtra("drpId");
        searchEdit = findViewById(R.id.ed_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME_NULL action with an Enter key-down starts a lookup, so the matching
                // key-up does not send a second request; returning false leaves the event to
                // default handling.
                if (i == EditorInfo.IME_NULL) {
                    if (null != keyEvent && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                            keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        LoadSkuInfo(searchEdit.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    public void initListener() {
        //条码
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanBindSkuActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 40 is what onActivityResult matches in order to read the scanned
                // text.
                startActivityForResult(intent, 40);
            }
        });

    }

    /**
     * 绑定商品
     */
    private void notifySku(SkuCheckModel purchaserSku) {
        if (curDrpSku == null) {
            return;
        }
        // Both positions are taken before skus changes: index drives bindNext, and oldIndex is
        // where the replacement goes.
        int index = unbindSkus.indexOf(curDrpSku);
        int oldIndex = skus.indexOf(curDrpSku);
        // A lookup without a sku_id leaves the current entry shown and records nothing.
        if (purchaserSku == null || StringUtil.isEmpty(purchaserSku.sku_id)) {
            return;
        }
        // Quantities, order origin, bill type and shop SKU carry over from the replaced entry,
        // while price takes the looked-up sale price, which LoadSkuInfo set to the distribution
        // price.
        purchaserSku.isFromOrder = curDrpSku.isFromOrder;
        purchaserSku.checked_qty = curDrpSku.checked_qty;
        purchaserSku.initQty = curDrpSku.initQty;
        purchaserSku.updateQty = curDrpSku.updateQty;
        purchaserSku.billType = curDrpSku.billType;
        purchaserSku.price = purchaserSku.sale_price;
        purchaserSku.shop_sku_id = curDrpSku.shop_sku_id;
        purchaserSku.exists = "true";
        if (curDrpSku != null) {
            if (curDrpSku.oldUnBindSku != null) {//多次切换sku时取第一次拿到的unBindsku
                purchaserSku.oldUnBindSku = curDrpSku.oldUnBindSku;
            } else {
                purchaserSku.oldUnBindSku = curDrpSku;
            }
        }
        Log.d("choosesku", "-----notifySku");
        // Removing and then inserting at the same position keeps the list order; if the entry is
        // not found in skus, nothing is replaced but the pairing is still recorded.
        if (oldIndex > -1) {
            skus.remove(oldIndex);
            skus.add(oldIndex, purchaserSku);
        }
        playEnd();
        addNeedBindSku(purchaserSku.sku_id, curDrpSku.sku_id, curDrpSku.oi_id);
        bindNext(index);
    }

    private void bindNext(int index) {
        // Example: with three unbound entries, index 0 or 1 shows the next entry, and index 2
        // returns the result.
        if (index < unbindSkus.size() - 1) {
            bindSku(unbindSkus.get(index + 1));
        } else {//最后一个
            Intent intent = new Intent();
            intent.putExtra("skus", skus);
            intent.putExtra("hasSameSku", hasSameSku);
            intent.putExtra("needBindSkuJson", needBindSkuJson.toJSONString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void addNeedBindSku(String purchaserSkuId, String drpSkuId, String oiId) {
        JSONArray jsonArray;
        // Reusing the existing array makes pairings accumulate in binding order; each entry stores
        // the looked-up id under sku_id, the bound entry's id under purchaser_sku_id, and the
        // bound entry's oi_id.
        if (needBindSkuJson.containsKey("map")) {
            jsonArray = needBindSkuJson.getJSONArray("map");
        } else {
            jsonArray = new JSONArray();
        }
        JSONObject json = new JSONObject();
        json.put("sku_id", purchaserSkuId);
        json.put("purchaser_sku_id", drpSkuId);
        json.put("oi_id", oiId);
        jsonArray.add(json);
        needBindSkuJson.put("map", jsonArray);
    }

    /**
     * 获取有没有相同SKU
     */
    private SkuCheckModel getSameSku(SkuCheckModel model) {
        for (SkuCheckModel sku : skus) {
            // Ids are compared ignoring case, and the current entry is skipped by identity, so
            // this returns the first other entry with the same id, or null.
            if (sku.sku_id.equalsIgnoreCase(model.sku_id) && sku != curDrpSku) {
                return sku;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 40:
                // Only result code 7 from request 40 is handled, and its data must carry the
                // "text" extra.
                if (resultCode == 7) {
                    String input = data.getStringExtra("text");
                    LoadSkuInfo(input);
                }
                break;
            default:
                break;
        }
    }

    public void LoadSkuInfo(String text) {
        // The field is cleared before the request so the next code can be entered at once.
        searchEdit.setText("");
        List<Object> list = new ArrayList<Object>();
        JSONObject json = new JSONObject();
        json.put("sku_id", text);
        json.put("drp_co_id", drpId);
        // The query is sent as one JSON string forming the single argument.
        list.add(json.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", list, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> list, String msg) {
                if (null != list && list.size() > 0) {
                    // Only the first match is used, and any further matches are ignored.
                    SkuCheckModel model = list.get(0);
                    model.sale_price = model.drp_price;//分销价作为销售价
                    notifySku(model);
                } else {
                    showToast("没查询到相关商品");
                    playAir();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the current entry stays shown so another code can be tried.
                JhtDialog.showError(ScanBindSkuActivity.this, msg);
            }
        });
    }
}
