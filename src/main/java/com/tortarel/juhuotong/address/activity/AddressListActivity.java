/*
 * Lists the receiving addresses for the id passed in the intent, lets the user filter them locally
 * by keyword, and opens ModifyAddressActivity to add or edit one. onCreate builds the views, reads
 * the extras, attaches listeners and then fetches the list, so the request always sees the id read
 * from the intent. The full server result is kept in mAddressListSource, and the adapter shows
 * either that list or a filtered copy of it. When opened with the native flag, the screen acts as
 * a picker: a tapped address, or one returned from the edit screen, is sent back under
 * "address_select_key" and the screen finishes.
 */
package com.tortarel.juhuotong.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.adapter.AddressListAdapter;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.constants.ReuqestConstant;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends MainBaseActivity {

    public static final String TAG = "AddressListActivity";

    private RecyclerView mRecyclerView;

    private AddressListAdapter mAdapter;

    /**
     * Read from the extra keyed by TAG and may be null if it is absent; it is sent as the first
     * request parameter, copied onto a model before editing, and passed as DROP_KEY when adding.
     */
    private String mDrpCoId;

    /**
     * Unfiltered rows from the last non-empty server response; null until then, and every search
     * filters against it rather than against what is on screen.
     */
    private List<AddressModel> mAddressListSource;

    private TextView mAddressView;

    private EditText searchEdit;

    /**
     * Intent extra key whose boolean value switches the screen into picker mode.
     */
    public static final String NATIVEORIGIN = "NATIVE_ORIGIN";
    //原生入口
    private boolean isFromNative = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);
        // The order matters: initListener attaches to views and the adapter created in initView,
        // and getAddressList sends mDrpCoId, which initData sets.
        initView();
        initData();
        initListener();
        getAddressList();
    }

    private void initData() {
        if (getIntent() != null) {
            mDrpCoId = getIntent().getStringExtra(TAG);
            isFromNative = getIntent().getBooleanExtra(NATIVEORIGIN, false);
        }
    }

    private void initView() {
        initTitleLayout("地址管理");
        searchEdit = (EditText) findViewById(R.id.ed_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.address_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAddressView = (TextView) findViewById(R.id.new_address);
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int viewId = view.getId();
            // Row taps act only in picker mode; the model comes from the view's tag rather than
            // the position, and a null tag does nothing.
            if (viewId == R.id.content_group && isFromNative){  //选择地址
                AddressModel addressModel = (AddressModel) view.getTag();
                if (addressModel != null){
                    // An address is rejected only when all four location fields are empty, so a
                    // record with just a district filled in is still returned.
                    if (StringUtil.isEmpty(addressModel.receiver_state)
                            && StringUtil.isEmpty(addressModel.receiver_city)
                            && StringUtil.isEmpty(addressModel.receiver_district)
                            && StringUtil.isEmpty(addressModel.receiver_address)) {
                        showToast("无地址信息，请重新选择");
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("address_select_key", addressModel);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }else if (viewId == R.id.edit) {
                // The position indexes the adapter's current data, which is the filtered list
                // while a search is active, so it matches the tapped row; the filtered list holds
                // the same objects, so drp_co_id is set on the source entry too.
                AddressModel addressModel = mAdapter.getData().get(position);
                addressModel.drp_co_id = mDrpCoId;
                goToModifyAddressActivity(addressModel);
            }
        }
        });

        mAddressView.setOnClickListener(onMultiClickListener);
        searchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Each text change re-filters with the whole current text, not just the edited
                // part.
                doSearch(searchEdit.getText().toString());
            }
        });
    }

    private void doSearch(String keyword) {
        // With no loaded rows nothing is filtered; an empty keyword restores the full source list,
        // and any other keyword builds a new list of matches.
        if (Lists.notEmpty(mAddressListSource)) {
            List<AddressModel> data = null;
            if (StringUtil.isNotEmpty(keyword)) {
                data = new ArrayList<>();
                for (AddressModel addressModel : mAddressListSource) {
                    if (findAddress(addressModel, keyword)) {
                        data.add(addressModel);
                    }
                }
                mAdapter.setNewData(data);
            } else {
                mAdapter.setNewData(this.mAddressListSource);
            }
        }
    }
    /**
     * 是否包含关键字
     */
    private boolean findAddress(AddressModel addressModel, String keyword) {
        // Fields are checked in order (name, mobile, state, city, district, address), and the
        // first case-sensitive substring hit returns true. Separately, any keyword containing "默认"
        // also matches every default address; for example, "默认地址" matches a default entry even if
        // none of its fields contains that text.
        if (addressModel == null) {
            return false;
        }
        //1.姓名
        boolean findName = validateContainKeyWorld(addressModel.receiver_name, keyword);
        if (findName) {
            return true;
        }
        //2.电话
        boolean findMoblie = validateContainKeyWorld(addressModel.receiver_mobile, keyword);
        if (findMoblie) {
            return true;
        }
        //3.省份
        boolean findProvince = validateContainKeyWorld(addressModel.receiver_state, keyword);
        if (findProvince) {
            return true;
        }
        //4.城市
        boolean findCity = validateContainKeyWorld(addressModel.receiver_city, keyword);
        if (findCity) {
            return true;
        }
        //5.区县
        boolean findDistrict = validateContainKeyWorld(addressModel.receiver_district, keyword);
        if (findDistrict) {
            return true;
        }
        //6.地址
        boolean findAddress = validateContainKeyWorld(addressModel.receiver_address, keyword);
        if (findAddress) {
            return true;
        }
        //7.默认地址
        if (keyword.contains("默认")) {
            boolean findDefault = addressModel.is_default;
            if (findDefault) {
                return true;
            }
        }

        return false;
    }

    public boolean validateContainKeyWorld(String content, String keyword) {
        // Null or empty content never matches; otherwise it is a plain, case-sensitive
        // String.contains.
        return StringUtil.isNotEmpty(content) && (content.contains(keyword));
    }

    private void getAddressList() {
        DialogJst.startLoading(this);
        // The parameters are positional: first the id, then a JSON string whose address, name and
        // mobile filters are all empty; keyword filtering is done locally in doSearch instead.
        List<Object> objectList = new ArrayList<>();
        objectList.add(mDrpCoId);
        JSONObject filterJson = new JSONObject();
        filterJson.put("address", "");
        filterJson.put("name", "");
        filterJson.put("mobile", "");
        objectList.add(filterJson.toJSONString());
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadDrpReceivers", objectList,
                new RequestCallBack<List<AddressModel>>() {
                    @Override
                    public void onSuccess(List<AddressModel> result, String msg) {
                        DialogJst.stopLoading();
                        // A null or empty result leaves the previous list and adapter data in
                        // place; in picker mode it opens the add screen instead, so the user can
                        // create the first address.
                        if (Lists.notEmpty(result)) {
                            mAddressListSource = result;
                            mAdapter.setNewData(result);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            if (isFromNative){ //如果选择的地址为空的使用，则去地址添加页面
                                addNewAddress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.stopLoading();
                        // Both callbacks stop the loading dialog started at the top of this
                        // method; on failure the server message is shown and the current list is
                        // kept.
                        JhtDialog.showError(AddressListActivity.this, msg);
                    }
                });
    }

    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Only the new-address button is handled; other view ids are ignored.
            int viewId = v.getId();
            if (viewId == R.id.new_address) {
                addNewAddress();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit and add both start with ADD_EDIT_ADDRESS_REQUEST_CODE. In native mode a returned
        // model is handed straight back to the caller and this screen closes; otherwise the list
        // is reloaded.
        if ((requestCode == ReuqestConstant.ADD_EDIT_ADDRESS_REQUEST_CODE || requestCode == ReuqestConstant.DELETE_ADDRESS_REQUEST_CODE) && resultCode == RESULT_OK) {
            if (isFromNative && data != null){  //原生使用
                AddressModel addressModel = (AddressModel) data.getSerializableExtra("addressModel");
                // If the edit screen returns no model, nothing happens in picker mode: the screen
                // stays open and the list is not reloaded.
                if (addressModel != null){
                    Intent intent = new Intent();
                    intent.putExtra("address_select_key", addressModel);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else {
                getAddressList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 修改收货地址
     */
    private void goToModifyAddressActivity(AddressModel addressModel) {
        // Passes a clone rather than the listed instance; any exception, including a failed clone,
        // is swallowed, and then no screen opens.
        try {
            Intent intent = new Intent(AddressListActivity.this, ModifyAddressActivity.class);
            intent.putExtra("ModifyAddressActivity", (AddressModel) addressModel.clone());
            // Edit mode: ADD is false and the pay-add flag is always false here, unlike
            // addNewAddress, which passes the picker flag.
            intent.putExtra("ADD",false);
            intent.putExtra("mIsFromPayAdd",false);
            startActivityForResultAni(intent, ReuqestConstant.ADD_EDIT_ADDRESS_REQUEST_CODE);
        } catch (Exception ignored) {
        }
    }

    /**
     * 添加新地址
     */
    private void addNewAddress() {
        // Uses the same request code as editing, so onActivityResult handles an added address the
        // same way: in picker mode it is returned to the caller, otherwise the list is reloaded.
        Intent intent = new Intent(AddressListActivity.this, ModifyAddressActivity.class);
        intent.putExtra("ADD", true);
        intent.putExtra("DROP_KEY", mDrpCoId);
        intent.putExtra("mIsFromPayAdd", isFromNative);
        startActivityForResultAni(intent, ReuqestConstant.ADD_EDIT_ADDRESS_REQUEST_CODE);
    }

}
