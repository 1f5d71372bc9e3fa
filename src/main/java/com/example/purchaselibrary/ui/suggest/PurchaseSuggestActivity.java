/*
 * Lists purchase suggestions with a supplier filter drop-down and a search box. initView seeds the
 * adapter with 20 default SuggestModel rows, and initListener wires up the filter button, row
 * child clicks, search focus and the cancel button. The supplier popup is created on first use; it
 * stores the picked ZoneSupplierModel and shows that supplier's location as the title. The arrow
 * icon rotates as the popup opens and closes. getSuggestList posts the default query sorted on
 * td_sku_id.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestAdapter;
import com.example.purchaselibrary.model.SuggestModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.SuggestSupplierFilterPopu;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.Animator;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSuggestActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SuggestAdapter mAdapter;
    /**
     * Backing list for the adapter; setNewData receives this same list instance.
     */
    private ArrayList<SuggestModel> models = new ArrayList<>();
    private LinearLayout mContentLayout;
    private View mArrowImg;
    private SuggestSupplierFilterPopu mSupplierFilterPopu;
    private View mTopLayout;
    private View mSupplierFilterBtn;
    private TextView mTitleText;
    /**
     * Last supplier picked in the filter popup, null until one is chosen. It is passed back to the
     * popup each time it opens.
     */
    private ZoneSupplierModel mZoneSupplierModel;
    private View mCancelSearchBtn;
    private ClearEditText mSearchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_suggest);
        initView();
        initListener();
    }

    protected void initView() {
        initTitleLayout("全部供应商");
        mContentLayout = findViewById(R.id.layout_content);
        mArrowImg = findViewById(R.id.iv_arrow);
        mTopLayout = findViewById(R.id.layout_top);
        mSupplierFilterBtn = findViewById(R.id.layout_supplier_filter);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // A footer row is added below the list items.
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        // Fills the list with exactly 20 default-constructed SuggestModel entries.
        for (int a = 0; a < 20; a++) {
            models.add(new SuggestModel());
        }
        mAdapter.setNewData(models);

        mSearchEdit = findViewById(R.id.ed_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mTitleText = findViewById(R.id.top_title);
    }

    private void initListener() {
        mSupplierFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupplierFilterPopu();
            }
        });
        // Any child-view click opens SuggestDetialActivity without extras, so the clicked position
        // is not passed on.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PurchaseSuggestActivity.this, SuggestDetialActivity.class);
                startActivity(intent);
            }
        });

        // The cancel button is visible only while the search field has focus.
        mSearchEdit.setoOnMFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCancelSearchBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
                mSearchEdit.clearFocus();
            }
        });

    }


    private void showSupplierFilterPopu() {
        // The popup and its two listeners are created once; later calls only reset the selection
        // and show the popup again.
        if (mSupplierFilterPopu == null) {
            mSupplierFilterPopu = new SuggestSupplierFilterPopu(this, new SuggestSupplierFilterPopu.OnSupplierSelectedListener() {
                @Override
                public void onSupplierSelected(ZoneSupplierModel model) {
                    mZoneSupplierModel = model;
                    // The title switches to the supplier's location in a highlight color, and the
                    // popup closes.
                    mTitleText.setText(model.location);
                    mTitleText.setTextColor(Color.parseColor("#036dff"));
                    mSupplierFilterPopu.getmEasyPopup().dismiss();
                }
            });
            mSupplierFilterPopu.setDimView(mContentLayout);
            mSupplierFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Rotating from -180 back to 0 undoes the turn made when the popup opens.
                    Animator.rotate(mArrowImg, -180f, 0f);
                }
            });
        }
        // The arrow turns before the popup shows and the dismiss listener turns it back, so each
        // open is paired with one reverse rotation.
        Animator.rotate(mArrowImg, 0f, -180f);
        // Passes the stored choice back to the popup, which may be null before any supplier is
        // picked.
        mSupplierFilterPopu.setSelectedSupplier(mZoneSupplierModel);
        mSupplierFilterPopu.showAsDropDown(mSupplierFilterBtn);
    }


    /**
     * JSON query used by getSuggestList, parsed again on every call.
     */
    String defaultQueryParams = "{\"supplier_name\":\"示例供应商\",\"supplier_name_id\":\"66548\",\"supplier_i_id\":\"测测1\",\"qtytype\":\"purchase_qty\",\"qty1\":\"1\",\"nolabels\":\"特殊单\"}";


    /**
     * Shows progress, then builds four positional parameters in a fixed order: the numbers 1 and
     * 100, the query JSON string, and an ascending sort on td_sku_id.
     */
    private void getSuggestList() {
        showProgress();
        JSONObject queryObj = JSON.parseObject(defaultQueryParams);
        JSONObject sortObj = new JSONObject();
        sortObj.put("fld", "td_sku_id");
        sortObj.put("type", "asc");
        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(100);
        params.add(queryObj.toJSONString());
        params.add(sortObj.toJSONString());

        NetHelper.post("/app/scm/PurchaseSuggest/PurchaseSuggestNew.aspx", "LoadDataToJSON", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // Both callbacks dismiss the progress; only failure shows an error dialog.
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseSuggestActivity.this, msg);
            }
        });
    }
}
