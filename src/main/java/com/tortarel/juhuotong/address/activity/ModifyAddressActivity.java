/*
 * Creates a new receiver address or edits one passed in the Intent, then posts it with
 * SaveDrpReceiver, or deletes it with RemoveDrpReceiver. onCreate binds the views, reads the
 * Intent flags, sets the title and listeners, and then starts a background thread that initialises
 * AddressController's region data. The chosen province, city and district are kept only as three
 * name strings. Those names come from the Intent model, the bottom selector callback, the
 * smart-parse response or fixed defaults, and refreshAddressDistictText shows them. All clicks go
 * through one listener that dispatches by view id; a successful save or delete sets RESULT_OK and
 * finishes.
 */
package com.tortarel.juhuotong.address.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.OnAddressSelectedListener;
import com.tortarel.juhuotong.address.controller.AddressController;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.IntellectAddressModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;
import com.tortarel.juhuotong.address.model.StreeModel;
import com.tortarel.juhuotong.address.widget.AddressSelectorBottomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ModifyAddressActivity extends MainBaseActivity implements OnAddressSelectedListener {

    public static final String TAG = ModifyAddressActivity.class.getSimpleName();
    /**
     * Read as a boolean extra; when it is absent, the screen opens in add mode.
     */
    public static final String ADD_KEY = "ADD";
    /**
     * Key of the extra that holds the company id; it is read only in add mode, because edit mode
     * takes the id from the model's drp_co_id.
     */
    public static final String DROP_ID_KEY = "DROP_KEY";
    private EditText mReceiverNameTxt;
    private EditText mReceiverMobileTxt;
    private TextView mAddressAreaTxt;

    private EditText mSpecialicAddress;
    private EditText mIntellicAddress;
    private TextView mClearBtn;
    private TextView mConfirmBtn;
    private CheckBox mDefauluSwitch;

    private AddressSelectorBottomDialog mAddressSelectorDialog;
    /**
     * isDefaultAddress follows the checkbox through the listener set in initListener and is copied
     * into the model on save.
     */
    private boolean isAddAddress, isDefaultAddress;

    private View mProvinceGroup;
    private ProvinceModel mSelectorProvinceModel;
    private CityModel mSelectorCityModel;
    private CountryModel mSelectorCountyModel;
    /**
     * These three names are the only source for the area text and for receiver_state,
     * receiver_city and receiver_district on save; they stay null until something sets them.
     */
    private String mSelectStateName;
    private String mSelectCityName;
    private String mSelectDistrictName;
    /**
     * Set only in edit mode, from the Intent; modifyAddress and deleteAddress read it directly.
     */
    private AddressModel mCurrentaddressModel;
    private LinearLayout mDeletGroup;
    private TextView mDeleteBtn;
    private TextView rightText;
    /**
     * Sent as the second positional parameter with every save and delete request.
     */
    private String mDrpCoId;
    /**
     * Kept so onDestroy can interrupt it.
     */
    private LoadCityThread mLoadCityThread;
    private boolean mIsFromBillingPage = false;
    private boolean mIsFromPayAdd = false;

    /**
     * 加载城市数据的线程
     */
    public static class LoadCityThread extends Thread {

        /**
         * Weak reference, so the thread does not keep the activity alive; only the application
         * context is passed to init.
         */
        private WeakReference<Context> context;

        public LoadCityThread(Context context) {
            this.context = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            super.run();
            // If the activity has already been collected, region data is not initialised by this
            // thread.
            if (context.get() != null) {
                AddressController.getInstance().init(context.get().getApplicationContext());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_detail_layout);
        // initView must run first because initData writes to rightText, mDeletGroup and the other
        // views; initData must run before the title is set because the title depends on
        // isAddAddress.
        initView();
        initData();
        initTitleLayout(isAddAddress ? "添加新地址" : "编辑地址");
        initListener();
        // The region data load starts only after the views are ready, and it runs off the main
        // thread.
        mLoadCityThread = new LoadCityThread(this);
        mLoadCityThread.start();
    }

    private void initData() {
        if (getIntent() != null) {
            mIsFromBillingPage = getIntent().getBooleanExtra("isFromBillingPage", false);
            isAddAddress = getIntent().getBooleanExtra(ADD_KEY, true);

            // Defaults to true when the extra is absent, so the save label becomes "保存并使用" unless
            // the caller passes false; the flag also makes onSuccess return the saved model.
            mIsFromPayAdd = getIntent().getBooleanExtra("mIsFromPayAdd", true);
            if (mIsFromPayAdd) {
                rightText.setText("保存并使用");
            }

            if (isAddAddress) {
                // In add mode the company id comes from the Intent; in edit mode bindData copies
                // it from the model.
                mDrpCoId = getIntent().getStringExtra(DROP_ID_KEY);
                mDeletGroup.setVisibility(View.GONE);
                if(mIsFromBillingPage){
                    setAddDefaultMsg();
                }
            } else {
                mDeletGroup.setVisibility(View.VISIBLE);
                // The model is stored under this class's simple name, which is the same string as
                // TAG.
                mCurrentaddressModel = (AddressModel) getIntent().getSerializableExtra(ModifyAddressActivity.class.getSimpleName());
                bindData();
            }
            // Coming from the billing page hides the delete button in both add and edit mode.
            if(mIsFromBillingPage){
                mDeleteBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pre-fills a fixed province, city and district, forces the default flag on and locks the
     * checkbox. Fallback name and address go into the hints, and beginAddNewAddressData uses those
     * hints when the fields are left empty on the billing page.
     */
    private void setAddDefaultMsg(){
        mSelectStateName="浙江省";
        mSelectCityName="嘉兴市";
        mSelectDistrictName="南湖区";
        mDefauluSwitch.setChecked(true);
        mDefauluSwitch.setFocusable(false);
        mDefauluSwitch.setClickable(false);
        // Dimmed to show the checkbox cannot be changed, since clicks and focus are disabled
        // above.
        mDefauluSwitch.setAlpha(0.40f);
        String drpName=getIntent().getStringExtra("drpName");
        if(!StringUtil.isEmpty(drpName)){
            mReceiverNameTxt.setHint(drpName);
        }else{
            mReceiverNameTxt.setHint("默认收货人");
        }
        mSpecialicAddress.setHint("默认地址");
        refreshAddressDistictText();
    }

    private void bindData() {
        mDrpCoId = mCurrentaddressModel.drp_co_id;
        mSelectStateName = mCurrentaddressModel.receiver_state;
        mSelectCityName = mCurrentaddressModel.receiver_city;
        mSelectDistrictName = mCurrentaddressModel.receiver_district;
        if (!TextUtils.isEmpty(mCurrentaddressModel.receiver_name)) {
            mReceiverNameTxt.setText(mCurrentaddressModel.receiver_name);
            // Moves the cursor to the end of the pre-filled name.
            mReceiverNameTxt.setSelection(mCurrentaddressModel.receiver_name.length());
        }
        mReceiverMobileTxt.setText(mCurrentaddressModel.receiver_mobile);
        refreshAddressDistictText();
        mSpecialicAddress.setText(mCurrentaddressModel.receiver_address);
        mDefauluSwitch.setChecked(mCurrentaddressModel.is_default);
        // Set directly because the checked-change listener that normally updates this flag is
        // attached later, in initListener.
        isDefaultAddress = mCurrentaddressModel.is_default;
    }

    /**
     * 刷新省市区文本内容
     */
    private void refreshAddressDistictText() {
        // Blank parts become "" so the text never shows "null". If all three are empty, the old
        // text is left in place. Example: state "A", city and district null gives "A  ".
        if (mAddressAreaTxt != null) {
            String proName = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
            String cityName = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
            String distName = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;
            if (!StringUtil.isEmpty(proName + cityName + distName)) {
                mAddressAreaTxt.setText(proName + " " + cityName + " " + distName);
            }
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        rightText = (TextView) findViewById(R.id.right_title_text_view);
        // The right title text works as the save button; initData may relabel it.
        rightText.setText("保存");
        rightText.setOnClickListener(onMultiClickListener);

        mProvinceGroup = findViewById(R.id.province_view);
        mProvinceGroup.setOnClickListener(onMultiClickListener);
        mReceiverNameTxt = (EditText) findViewById(R.id.receiver_name);
        mReceiverMobileTxt = (EditText) findViewById(R.id.receiver_mobile);
        mAddressAreaTxt = (TextView) findViewById(R.id.address_area);
        mAddressAreaTxt.setOnClickListener(onMultiClickListener);
        mSpecialicAddress = (EditText) findViewById(R.id.specialic_address);
        mIntellicAddress = (EditText) findViewById(R.id.intellic_address);
        mClearBtn = (TextView) findViewById(R.id.clear_intellic);
        mConfirmBtn = (TextView) findViewById(R.id.confirm_intellic);
        mDefauluSwitch = (CheckBox) findViewById(R.id.switch_default);
        mDeletGroup = (LinearLayout) findViewById(R.id.delete_group);
        mDeleteBtn = (TextView) findViewById(R.id.delect_btn);
        mDeleteBtn.setOnClickListener(onMultiClickListener);
    }

    private void showDeleteAddressDialog() {
        JhtDialog.showConfirm(this, "确定要删除该地址吗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
    }

    private void showAddressSelectDialog() {
        // In edit mode the current names are passed to the dialog as its preselection. In add mode
        // nothing is passed, even when billing defaults were filled in.
        if (!isAddAddress) {
            AddressModel selectAddressModel = new AddressModel();
            selectAddressModel.receiver_state = mSelectStateName;
            selectAddressModel.receiver_city = mSelectCityName;
            selectAddressModel.receiver_district = mSelectDistrictName;
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, selectAddressModel);
        } else {
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, null);
        }
        // The dialog reports the picked region back through onAddressSelected on this activity.
        mAddressSelectorDialog.setOnAddressSelectedListener(this);
        mAddressSelectorDialog.show();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mDefauluSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDefaultAddress = isChecked;
            }
        });

        mIntellicAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parse and clear are enabled only while the smart-input box has text; the check
                // runs on every text change.
                if (s == null || StringUtil.isEmpty(s.toString())) {
                    mConfirmBtn.setEnabled(false);
                    mClearBtn.setEnabled(false);
                } else {
                    mConfirmBtn.setEnabled(true);
                    mClearBtn.setEnabled(true);
                }
            }
        });
        mConfirmBtn.setOnClickListener(onMultiClickListener);
        mClearBtn.setOnClickListener(onMultiClickListener);
    }

    private void addOrModifyAddress() {
        if (isAddAddress) {
            beginAddNewAddressData();
        } else {
            modifyAddress();
        }
    }

    /**
     * 上传新的收货信息
     */
    public void beginAddNewAddressData() {
        // A fresh model with key "" marks a new record, and onSuccess uses the empty key to pick
        // the "添加成功" toast.
        final AddressModel newAddress = new AddressModel();
        newAddress.receiver_name = mReceiverNameTxt.getText().toString();
        // On the billing page an empty name falls back to the hint, which is either drpName or the
        // default-receiver label.
        if(mIsFromBillingPage&&StringUtil.isEmpty(newAddress.receiver_name)){
            newAddress.receiver_name = mReceiverNameTxt.getHint().toString();
        }
        newAddress.receiver_mobile = mReceiverMobileTxt.getText().toString();
        newAddress.receiver_state = mSelectStateName;
        newAddress.receiver_city = mSelectCityName;
        newAddress.receiver_district = mSelectDistrictName;
        // When the detail field is empty outside the billing page, receiver_address stays null and
        // uploadAddress rejects the save.
        if (!StringUtil.isEmpty(mSpecialicAddress.getText().toString())) {
            newAddress.receiver_address = mSpecialicAddress.getText().toString();
        } else {
            if(mIsFromBillingPage){
                newAddress.receiver_address = mSpecialicAddress.getHint().toString();
            }
        }
        newAddress.is_default = isDefaultAddress;
        newAddress.key = "";
        uploadAddress(newAddress);
    }

    /**
     * 提交保存收货信息
     */
    private void uploadAddress(final AddressModel newAddress) {
        // Checks run in order (name, then mobile via StringUtil.isPhoneNum, then detail address),
        // and the first failure shows a toast and sends nothing. Province, city and district are
        // not checked.
        if (newAddress == null) {
            return;
        }
        if (TextUtils.isEmpty(newAddress.receiver_name)) {
            showToast("请输入收货人姓名");
            return;
        }
        if (!StringUtil.isPhoneNum(newAddress.receiver_mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(newAddress.receiver_address)) {
            showToast("请输入详细地址");
            return;
        }
        // Positional parameters for SaveDrpReceiver: the model as a JSON string first, then the
        // company id.
        List<Object> paramList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("receiver_name", newAddress.receiver_name);
        jsonObject.put("receiver_mobile", newAddress.receiver_mobile);
        jsonObject.put("receiver_state", newAddress.receiver_state);
        jsonObject.put("receiver_city", newAddress.receiver_city);
        jsonObject.put("receiver_district", newAddress.receiver_district);
        jsonObject.put("receiver_address", newAddress.receiver_address);
        jsonObject.put("is_default", newAddress.is_default);
        jsonObject.put("key", newAddress.key);
        paramList.add(jsonObject.toJSONString());
        paramList.add(mDrpCoId);
        // The loading dialog opens before the request, and both callbacks close it.
        DialogJst.startLoading(this);
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SaveDrpReceiver", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                DialogJst.stopLoading();
                // An edited model keeps its non-empty key, so it gets "修改成功" instead.
                showToast(StringUtil.isEmpty(newAddress.key) ? "添加成功" : "修改成功");
                // Billing and payment callers receive the saved model under "addressModel"; other
                // callers only get RESULT_OK.
                if(mIsFromBillingPage ||mIsFromPayAdd){
                    Intent intent=new Intent();
                    intent.putExtra("addressModel",newAddress);
                    setResult(Activity.RESULT_OK, intent);
                }else{
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                DialogJst.stopLoading();
                DialogJst.showError(ModifyAddressActivity.this, failureMsg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * 修改地址
     */
    private void modifyAddress() {
        // Edit mode writes straight into the model from the Intent, so its key is kept and the
        // server gets it back with the request.
        mCurrentaddressModel.receiver_name = mReceiverNameTxt.getText().toString();
        mCurrentaddressModel.receiver_mobile = mReceiverMobileTxt.getText().toString();
        // Null area names are sent as "" in edit mode, whereas add mode sends them as they are.
        mCurrentaddressModel.receiver_state = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
        mCurrentaddressModel.receiver_city = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
        mCurrentaddressModel.receiver_district = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;
        // An empty detail field becomes "" here, which uploadAddress then rejects.
        if (mSpecialicAddress.getText() != null) {
            mCurrentaddressModel.receiver_address = mSpecialicAddress.getText().toString();
        }

        mCurrentaddressModel.is_default = isDefaultAddress;
        uploadAddress(mCurrentaddressModel);
    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        // Positional parameters for RemoveDrpReceiver: the record key, then the company id; no
        // loading dialog is shown for this request.
        List<Object> paramList = new ArrayList<>();
        paramList.add(mCurrentaddressModel.key);
        paramList.add(mDrpCoId);
        JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "RemoveDrpReceiver", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                showToast("删除成功");
                // RESULT_OK with no data tells the caller to reload its list.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                DialogJst.showError(ModifyAddressActivity.this, failureMsg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    @Override
    public void onAddressSelected(ProvinceModel provinceModel, CityModel cityModel, CountryModel countyModel, StreeModel streeModel) {
        // All three levels are required for the names to change; the street level is ignored. The
        // dialog is dismissed either way.
        if (provinceModel != null && cityModel != null && countyModel != null) {
            mSelectorProvinceModel = provinceModel;
            mSelectorCityModel = cityModel;
            mSelectorCountyModel = countyModel;
            mSelectStateName = mSelectorProvinceModel.name;
            mSelectCityName = mSelectorCityModel.name;
            mSelectDistrictName = mSelectorCountyModel.name;
            refreshAddressDistictText();
            Log.d("onAddressSelected", "------------->" + (provinceModel == null ? "" : provinceModel.name + (cityModel == null ? "" : "\n" + cityModel.name) + (countyModel == null ? "" : "\n" + countyModel.name + (streeModel == null ? "" : "\n" + streeModel.name))));
        }
        if (mAddressSelectorDialog != null && mAddressSelectorDialog.isShowing()) {
            mAddressSelectorDialog.dismiss();
        }
    }

    /**
     * 智能识别地址
     */
    private void getIntellectAddressInput(String address) {
        // The progress indicator is closed in both callbacks.
        showProgress();
        AddressController.getInstance().getIntellectAddress(this, address, new JHTAPICallback<IntellectAddressModel>() {
            @Override
            public void onSuccess(IntellectAddressModel result, String Msg) {
                dismissProgress();
                if (result != null) {
                    Log.d("IntellectAddressModel", "state:" + result.state + ",city:" + result.city + ",distict:" + result.district);
                    // If any one part is non-empty, all three names are replaced together.
                    // Example: state "", city "X", district "" gives names "", "X", "" and the
                    // area text " X ".
                    if (!StringUtil.isEmpty(result.state) || !StringUtil.isEmpty(result.city) || !StringUtil.isEmpty(result.district)) {
                        mSelectStateName = result.state;
                        mSelectCityName = result.city;
                        mSelectDistrictName = result.district;
                    } else {
                        showToast("请输入正确的省市区地址");
                    }
                    // Runs in the toast branch too; since the names did not change there, the text
                    // stays as it was.
                    refreshAddressDistictText();
                    // Name, mobile and detail address are overwritten only when the response has a
                    // non-empty value, so typed input is kept otherwise.
                    if (!StringUtil.isEmpty(result.address)) {
                        mSpecialicAddress.setText(result.address);
                    }
                    if (!StringUtil.isEmpty(result.name)) {
                        mReceiverNameTxt.setText(result.name);
                    }
                    if (!StringUtil.isEmpty(result.mobile)) {
                        mReceiverMobileTxt.setText(result.mobile);
                    }
                }
            }

            @Override
            public void onFailed(int statusCode, String errorMssage) {
                dismissProgress();
                DialogJst.showError(ModifyAddressActivity.this, errorMssage, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * One listener is shared by the save, delete, area, parse and clear views and dispatches on
     * the clicked view's id.
     */
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v != null) {
                int viewId = v.getId();
                if (viewId == R.id.right_title_text_view) {
                    //保存地址信息
                    addOrModifyAddress();
                } else if (viewId == R.id.delect_btn) {
                    showDeleteAddressDialog();
                } else if (viewId == R.id.province_view
                        || viewId == R.id.address_area) {
                    Log.d("onAddressSelected", "province_view");
                    showAddressSelectDialog();
                } else if (viewId == R.id.confirm_intellic) {
                    //智能识别解析地址
                    if (AddressController.getInstance().isEditTextHaveContent(mIntellicAddress)) {
                        getIntellectAddressInput(mIntellicAddress.getText().toString());
                    }
                } else if (viewId == R.id.clear_intellic) {
                    // Clearing the text fires afterTextChanged, which disables the parse and clear
                    // buttons again.
                    mIntellicAddress.setText("");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller's state is cleared each time this screen is destroyed.
        AddressController.getInstance().clear();
        if (mLoadCityThread != null) {
            // Thread.interrupt only sets the interrupt flag; init is not forced to stop, and the
            // reference is dropped afterwards.
            mLoadCityThread.interrupt();
            mLoadCityThread = null;
        }
    }
}
