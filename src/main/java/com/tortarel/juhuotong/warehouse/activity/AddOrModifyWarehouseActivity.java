/*
 * Creates a new warehouse or edits an existing one, depending on whether the launching intent
 * carries a WareHouseEntity under the TAG key. In add mode the owner phone, SMS code and password
 * fields are shown. In modify mode those fields are hidden and the phone is locked. Province, city
 * and district names live in three string fields, filled from the edited entity, from the
 * bottom-sheet picker through onAddressSelected, or from free text parsed by AddressController.
 * getContractAddress copies these names and the contact fields into the entity sent to the
 * presenter. The presenter's answers arrive through the view callbacks, which dismiss progress,
 * toast, and finish with a result.
 */
package com.tortarel.juhuotong.warehouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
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
import com.tortarel.juhuotong.util.PermissionUtil;
import com.tortarel.juhuotong.warehouse.contract.WareHouseContract;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.presenter.AddWarehousePresenter;

import java.lang.ref.WeakReference;

/**
 * 功能描述:添加仓库
 */
public class AddOrModifyWarehouseActivity extends BaseActivity<AddWarehousePresenter> implements WareHouseContract.IAddWareHouseView, OnAddressSelectedListener{
    /**
     * Also used as the intent extra key: initData reads the warehouse to edit with
     * getSerializableExtra(TAG), so callers must put it under this same string.
     */
    public static final String TAG = "AddOrModifyWarehouseActivity";
    private EditText mWarehouseEdit;
    private EditText mPhoneEdit;
    private EditText mValidateCodeEdit;
    private EditText mPwdEdit;
    private View mPwdTip;
    /**
     * Starts true and is set false only in initData when an entity is passed. It then drives field
     * visibility, the title, the save checks and whether add or modify is requested.
     */
    private boolean mIsAdd = true;
    private ImageView newImg;
    private CountDownButton mobileCode;
    private View mValidateGroup;
    private View mValidateLine;
    private ImageView mDeletePhoneImg;
    private ImageView mDeleteValidateImg;
    /**
     * Holds a clone of the entity passed in for editing; getModifyWarhouse writes the form values
     * into it. It stays null if clone throws, even though mIsAdd is still set false.
     */
    private WareHouseEntity mModifyWarehouseEntity;
    private View mPwdGroup;
    private View mPhoneLine;
    private View mPhoneGroup;
    private EditText mReceiverMobileTxt;
    private EditText mReceiverNameTxt;
    private TextView mAddressAreaTxt;
    private EditText mSpecialicAddress;

    private View mProvinceGroup;
    /**
     * Last picker selections, kept only from onAddressSelected; afterwards only their names are
     * copied into the three string fields below.
     */
    private CountryModel mSelectorCountyModel;
    private CityModel     mSelectorCityModel;
    private ProvinceModel mSelectorProvinceModel;

    private AddressSelectorBottomDialog mAddressSelectorDialog;

    /**
     * These three names are the one source for both the area label and the saved entity. Null or
     * empty values become "" when copied by getContractAddress.
     */
    private String mSelectStateName;
    private String mSelectCityName;
    private String mSelectDistrictName;

    private EditText mIntellicAddress;
    private TextView mClearBtn;
    private TextView mConfirmBtn;
    /**
     * Created and started at the end of initData.
     */
    private LoadAddressThread mLoadAddressThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mWarehouseEdit = findViewById(R.id.warehouse_edit);
        mPhoneGroup = findViewById(R.id.phone_group);
        mPhoneEdit  = findViewById(R.id.input_phone_edit);
        mPhoneLine  = findViewById(R.id.phone_line);
        mDeletePhoneImg = findViewById(R.id.delete_phone);

        mValidateGroup = findViewById(R.id.validate_group);
        mValidateLine = findViewById(R.id.validate_line);
        mValidateCodeEdit = findViewById(R.id.validate_edit);
        mDeleteValidateImg     = findViewById(R.id.delete_validatecode);
        mobileCode      = findViewById(R.id.btn_yzm);

        mPwdGroup = findViewById(R.id.pwd_group);
        mPwdEdit = findViewById(R.id.input_pwd_edit);
        newImg = findViewById(R.id.iv_new);
        // The tag links the eye icon to the password field so the shared click listener can fetch
        // it with getTag.
        newImg.setTag(mPwdEdit);

        mPwdTip = findViewById(R.id.pwd_tip);
        mProvinceGroup = findViewById(R.id.province_view);
        // The province row and the area text are wired here, while the other click targets are
        // wired in initListener; both lead to showAddressSelectDialog.
        mProvinceGroup.setOnClickListener(onMultiClickListener);
        mReceiverNameTxt = findViewById(R.id.receiver_name);
        mReceiverMobileTxt = findViewById(R.id.receiver_mobile);

        mAddressAreaTxt = findViewById(R.id.address_area);
        mAddressAreaTxt.setOnClickListener(onMultiClickListener);
        mSpecialicAddress = findViewById(R.id.specialic_address);

        mIntellicAddress = findViewById(R.id.intellic_address);
        mClearBtn = findViewById(R.id.clear_intellic);
        mConfirmBtn = findViewById(R.id.confirm_intellic);
    }

    /**
     * A new picker is built on every call. In modify mode it is seeded with the current three
     * names so it can open at them; in add mode null is passed even after a pick was made.
     */
    private void showAddressSelectDialog() {
        if (!mIsAdd){
            AddressModel model = new AddressModel();
            model.receiver_state = mSelectStateName;
            model.receiver_city = mSelectCityName;
            model.receiver_district = mSelectDistrictName;
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, model);
        }else {
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, null);
        }
        // The chosen address comes back through onAddressSelected, which also dismisses this
        // dialog.
        mAddressSelectorDialog.setOnAddressSelectedListener(this);
        mAddressSelectorDialog.show();
    }

    /**
     * Sends the pasted free text to AddressController and fills the form from the parsed result.
     * Progress is shown first and dismissed in both callbacks; a failure shows the error message
     * in a dialog.
     */
    private void getIntellectAddressInput(String addressInput) {
        showProgress();
        AddressController.getInstance().getIntellectAddress(this, addressInput, new JHTAPICallback<IntellectAddressModel>() {
            @Override
            public void onSuccess(IntellectAddressModel model, String response) {
                dismissProgress();
                if (model != null){
                    Log.d("IntellectAddressModel", "state:"+model.state+",city:"+model.city+",distict:"+model.district);

                    // If all three parts are empty, the previous names are kept and only a toast
                    // is shown. Otherwise all three are replaced together, so a result with state
                    // "A" and an empty city also clears a previously chosen city.
                    if (StringUtil.isEmpty(model.state) && StringUtil.isEmpty(model.city) && StringUtil.isEmpty(model.district)){
                        showToast("请输入正确的省市区地址");
                    }else{
                        mSelectStateName    = model.state;
                        mSelectCityName     = model.city;
                        mSelectDistrictName = model.district;
                    }
                    // This runs in both branches; after the toast it just redraws the unchanged
                    // names.
                    refreshAddressDistictText();

                    // Detail address, name and mobile overwrite the form only when the parser
                    // returned a non-empty value, so text the user already typed is kept
                    // otherwise.
                    if(!StringUtil.isEmpty(model.address)){
                        mSpecialicAddress.setText(model.address);
                    }
                    if (!StringUtil.isEmpty(model.name)){
                        mReceiverNameTxt.setText(model.name);
                    }
                    if (!StringUtil.isEmpty(model.mobile)){
                        mReceiverMobileTxt.setText(model.mobile);
                    }
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                dismissProgress();
                DialogJst.showError(AddOrModifyWarehouseActivity.this, errorMsg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; views outside these
     * ids fall through to default and do nothing.
     */
    private final OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {

        @Override
        public void onMultiClick(View v) {
            switch (v.getId()){
                case R.id.clear_intellic:
                    mIntellicAddress.setText("");
                    break;
                case R.id.confirm_intellic:
                    // The parse request is sent only when isEditTextHaveContent accepts the field.
                    if (AddressController.getInstance().isEditTextHaveContent(mIntellicAddress)){
                        getIntellectAddressInput(mIntellicAddress.getText().toString());
                    }
                    break;
                case R.id.province_view:
                case R.id.address_area://省市区
                    showAddressSelectDialog();
                    break;
                // The icon's selected state records whether the password is shown. On the first
                // tap isSelected is false, so HideReturns makes the text visible and the icon
                // becomes selected; the next tap masks it again.
                case R.id.iv_new:
                    EditText pwdEdit = (EditText) v.getTag();
                    if (pwdEdit != null) {
                        boolean isPlainText = v.isSelected();
                        if (!isPlainText) {
                            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                        } else {
                            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        v.setSelected(!isPlainText);
                        // Moves the cursor back to the end of the text after the transformation
                        // method is swapped.
                        pwdEdit.setSelection(pwdEdit.getText().toString().length());
                    }
                    break;
                case R.id.btn_yzm:
                    // A code is requested only for a number that passes isPhoneNum; otherwise a
                    // toast is shown and no countdown starts.
                    if (validateMobile()){
                        getMobileCode();
                    }else{
                        showToast("请输入正确的手机号");
                    }
                    break;
                case R.id.delete_phone:
                    mPhoneEdit.setText("");
                    break;
                case R.id.delete_validatecode:
                    mValidateCodeEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    private boolean validateMobile(){
        // Returns false for null text as well as for any string isPhoneNum rejects.
        return mPhoneEdit.getText() != null && StringUtil.isPhoneNum(mPhoneEdit.getText().toString());
    }

    @Override
    protected void initListener() {
        mDeletePhoneImg.setOnClickListener(onMultiClickListener);
        mDeleteValidateImg.setOnClickListener(onMultiClickListener);
        mobileCode.setOnClickListener(onMultiClickListener);
        newImg.setOnClickListener(onMultiClickListener);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only in add mode and only while the field has text,
                // matching the phone field being disabled in modify mode.
                if (mIsAdd && !StringUtil.isEmpty(s.toString())){
                    mDeletePhoneImg.setVisibility(View.VISIBLE);
                }else {
                    mDeletePhoneImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mValidateCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtil.isEmpty(s.toString())){
                    mDeleteValidateImg.setVisibility(View.VISIBLE);
                }else {
                    mDeleteValidateImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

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
                // Confirm and clear are enabled only while the free-text field is non-empty; this
                // is re-evaluated after every edit.
                if (s == null || StringUtil.isEmpty(s.toString())){
                    mConfirmBtn.setEnabled(false);
                    mClearBtn.setEnabled(false);
                }else{
                    mConfirmBtn.setEnabled(true);
                    mClearBtn.setEnabled(true);
                }
            }
        });

        mConfirmBtn.setOnClickListener(onMultiClickListener);
        mClearBtn.setOnClickListener(onMultiClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The instanceof test is also false when the extra is missing, which leaves the screen in
        // add mode.
        if (getIntent() != null && getIntent().getSerializableExtra(AddOrModifyWarehouseActivity.TAG) instanceof WareHouseEntity){
            try {
                // Edits go into the clone rather than into the deserialized extra.
                mModifyWarehouseEntity = (WareHouseEntity) (((WareHouseEntity)getIntent().getSerializableExtra(AddOrModifyWarehouseActivity.TAG)).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            mIsAdd = false;
        }
        // The title and view refresh both read mIsAdd, so they must run after the mode is decided
        // above.
        initTitleBar();
        refreshView();
        // Address data for the picker is initialised off the main thread; see LoadAddressThread.
        mLoadAddressThread = new LoadAddressThread(this);
        mLoadAddressThread.start();
    }

    private void refreshView(){
        // Password tip, SMS code group and line, password group and phone divider are shown only
        // when adding.
        mPwdTip.setVisibility(mIsAdd ?View.VISIBLE : View.GONE);
        mValidateGroup.setVisibility(mIsAdd?View.VISIBLE:View.GONE);
        mValidateLine.setVisibility(mIsAdd?View.VISIBLE:View.GONE);
        mPwdGroup.setVisibility(mIsAdd?View.VISIBLE:View.GONE);
        if(!mIsAdd){
            mDeletePhoneImg.setVisibility(View.GONE);
        }
        mPhoneLine.setVisibility(mIsAdd?View.VISIBLE:View.GONE);
        if (!mIsAdd){
            refreshMofdifyInforView();
        }
    }

    /**
     * Fills the form from the edited entity. A null name becomes "" so the cursor can be placed at
     * its end. The phone is shown but disabled and dimmed, with a hint when the entity has none.
     * The three address names are loaded before the area label is redrawn.
     */
    private void refreshMofdifyInforView() {
        if (mModifyWarehouseEntity != null){
            String name = (mModifyWarehouseEntity.name != null) ? mModifyWarehouseEntity.name : "";
            mWarehouseEdit.setText(name);
            mWarehouseEdit.setSelection(name.length());
            if(!StringUtil.isEmpty(mModifyWarehouseEntity.mobile)) {
                mPhoneEdit.setText(mModifyWarehouseEntity.mobile);
            }else{
                mPhoneEdit.setHint("暂无手机号");
            }
            mPhoneEdit.setEnabled(false);
            PermissionUtil.setAlaph(mPhoneGroup, false);

            mSelectStateName    = mModifyWarehouseEntity.warehouse_state;
            mSelectCityName     = mModifyWarehouseEntity.warehouse_city;
            mSelectDistrictName = mModifyWarehouseEntity.warehouse_district;

            if (!TextUtils.isEmpty(mModifyWarehouseEntity.warehouse_person)){
                mReceiverNameTxt.setText(mModifyWarehouseEntity.warehouse_person);
            }
            // The contact phone is set as is, unlike the contact name, which is set only when
            // non-empty.
            mReceiverMobileTxt.setText(mModifyWarehouseEntity.warehouse_phone);

            refreshAddressDistictText();

            mSpecialicAddress.setText(mModifyWarehouseEntity.warehouse_address);
        }
    }

    /**
     * Joins the three names with single spaces, keeping the gaps, so "A", "" and "C" become "A
     * C". When all three are empty the label is left untouched.
     */
    private void refreshAddressDistictText(){
        if(mAddressAreaTxt != null){
            String state = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
            String city = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
            String distict = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;

            if (!StringUtil.isEmpty(state+city+distict)){
                mAddressAreaTxt.setText(state + " "+city + " "+distict);
            }
        }
    }

    /**
     * Builds the title and the save action. Save does nothing while mPresenter is null. The checks
     * run in order and stop at the first failure: the warehouse name is required, and the contact
     * mobile is optional but must pass isPhoneNum if present. In add mode the phone and code are
     * also required, and a non-empty password must make volidatePwd return "OK", with any other
     * return shown as the toast. Modify mode skips these add-only checks.
     */
    void initTitleBar() {
        initTitleLayout(mIsAdd ? "新建仓库" : "修改仓库");
        ((TextView)findViewById(R.id.right_text_view)).setText("保存");
        findViewById(R.id.right_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPresenter != null) {
                    if (StringUtil.isEmpty(mWarehouseEdit.getText().toString())) {
                        showToast("请输入仓库名称");
                        return;
                    }
                    if (!StringUtil.isEmpty(mReceiverMobileTxt.getText().toString()) && !StringUtil.isPhoneNum(mReceiverMobileTxt.getText().toString())) {
                        showToast("联系人手机号不正确");
                        return;
                    }
                    if (mIsAdd) {
                        if (StringUtil.isEmpty(mPhoneEdit.getText().toString())) {
                            showToast("请输入手机号");
                            return;
                        }
                        if (StringUtil.isEmpty(mValidateCodeEdit.getText().toString())) {
                            showToast("请输入验证码");
                            return;
                        }
                        // Both branches end in the same request; the password check only adds an
                        // early exit for an invalid non-empty password.
                        if(!StringUtil.isEmpty(mPwdEdit.getText().toString())) {
                            String errorMsg = PasswordUtil.volidatePwd(mPwdEdit.getText().toString());
                            if (!TextUtils.equals("OK", errorMsg)){
                                showToast(errorMsg);
                                return;
                            }
                            requestAddWarehouse();
                        }else{
                            requestAddWarehouse();
                        }
                    } else {
                        showProgress();
                        mPresenter.modifyWareHouse(getModifyWarhouse());
                    }
                }
            }
        });
    }

    private void requestAddWarehouse() {
        showProgress();
        mPresenter.addWareHouse(getAddWarhouse());
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.add_warehouse_layout;
    }

    /**
     * Builds a fresh entity from the add-mode fields; an empty password is sent as an empty
     * string, then the contact and address fields are added.
     */
    private WareHouseEntity getAddWarhouse() {
        WareHouseEntity wareHouseEntity = new WareHouseEntity();
        String warhouseName = mWarehouseEdit.getText().toString();
        String phoneNo = mPhoneEdit.getText().toString();
        String validateNo = mValidateCodeEdit.getText().toString();
        wareHouseEntity.name = warhouseName;
        wareHouseEntity.mobile = phoneNo;
        wareHouseEntity.VerificationCode = validateNo;
        wareHouseEntity.password = mPwdEdit.getText().toString();

        return getContractAddress(wareHouseEntity);
    }

    /**
     * Mutates the held clone, copies id into co_id, adds contact and address data, and returns
     * that same object.
     */
    private WareHouseEntity getModifyWarhouse() {
        mModifyWarehouseEntity.name = mWarehouseEdit.getText().toString();
        mModifyWarehouseEntity.co_id = mModifyWarehouseEntity.id;
        mModifyWarehouseEntity = getContractAddress(mModifyWarehouseEntity);
        return mModifyWarehouseEntity;
    }

    /**
     * Writes the contact and address fields into the given entity in place and returns it. The
     * detail address is copied only when the field's text is non-null.
     */
    public WareHouseEntity getContractAddress(WareHouseEntity wareHouseEntity) {
        wareHouseEntity.warehouse_person = mReceiverNameTxt.getText().toString();
        wareHouseEntity.warehouse_phone = mReceiverMobileTxt.getText().toString();
        wareHouseEntity.warehouse_state     = StringUtil.isEmpty(mSelectStateName) ?  "" : mSelectStateName;
        wareHouseEntity.warehouse_city      = StringUtil.isEmpty(mSelectCityName) ?  "" : mSelectCityName;
        wareHouseEntity.warehouse_district  = StringUtil.isEmpty(mSelectDistrictName) ?  "" : mSelectDistrictName;
        if (mSpecialicAddress.getText() != null){
            wareHouseEntity.warehouse_address  = mSpecialicAddress.getText().toString();
        }
        return wareHouseEntity;
    }

    @Override
    protected AddWarehousePresenter createPresenter() {
        return new AddWarehousePresenter();
    }

    @Override
    public void loadFail(String code, String msg) {
        dismissProgress();
        JhtDialog.showError(this, msg);
    }

    @Override
    public void modifySuccess() {
        showToast("修改成功");
        goBack();
    }

    @Override
    public void addSuccess() {
        showToast("创建成功");
        goBack();
    }

    @Override
    public void getVerificationCodeSuccess() {
        dismissProgress();
        showToast("验证码发送成功");
    }

    @Override
    public void verificationFail(String errorMsg) {
        dismissProgress();
        if(mobileCode != null){
            showToast(errorMsg);
            mobileCode.setTime(0);
        }
    }

    /**
     * Shared by both success callbacks. It returns RESULT_OK with change_warehouse_from set to
     * true after an add and false after a modify, then finishes.
     */
    private void goBack() {
        dismissProgress();
        Intent intent = new Intent();
        intent.putExtra("change_warehouse_from", mIsAdd ? true : false);
        AddOrModifyWarehouseActivity.this.setResult(Activity.RESULT_OK, intent);
        AddOrModifyWarehouseActivity.this.finish();
    }

    /**
     * The countdown starts before the request is sent; progress is dismissed later in
     * getVerificationCodeSuccess or verificationFail.
     */
    private void getMobileCode() {
        if (mPresenter != null) {
            showProgress();
            mobileCode.start();
            mPresenter.getVerificationCode(mPhoneEdit.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mobileCode != null){
            // Lets the countdown button stop its own work when the screen goes away.
            mobileCode.onDestroyed();
        }
    }

    @Override
    public void onAddressSelected(ProvinceModel provinceModel, CityModel cityModel, CountryModel districtModel, StreeModel streeModel) {
        if (provinceModel != null && cityModel != null && districtModel != null){
            mSelectorProvinceModel = provinceModel;
            mSelectorCityModel = cityModel;
            mSelectorCountyModel = districtModel;

            mSelectStateName    = mSelectorProvinceModel.name;
            mSelectCityName     = mSelectorCityModel.name;
            mSelectDistrictName = mSelectorCountyModel.name;

            refreshAddressDistictText();

            Log.d("onAddressSelected", "------------->"+((provinceModel == null) ? "" : (provinceModel.name))
                    +((cityModel == null) ? "" : "\n"+cityModel.name)
                    +((districtModel == null) ? "" : "\n"+districtModel.name)
                    +((streeModel == null) ? "" : "\n"+streeModel.name));
        }

        if (mAddressSelectorDialog != null && mAddressSelectorDialog.isShowing()){
            mAddressSelectorDialog.dismiss();
        }
    }

    /**
     * Static, and holds the context weakly, so the running thread keeps no strong reference to the
     * activity. It passes the application context to AddressController, and skips the init if the
     * activity has already been collected when run starts.
     */
    public static class LoadAddressThread extends Thread{
        private WeakReference<Context> context;

        public LoadAddressThread(Context context) {
            this.context = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            super.run();
            if (context.get() != null){
                AddressController.getInstance().init(context.get().getApplicationContext());
            }
        }
    }
}
