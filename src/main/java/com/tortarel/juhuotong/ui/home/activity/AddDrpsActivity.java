/*
 * Runs the screen for creating a purchaser record or editing an existing one, and the boolean
 * intent extra isDefaultAddress picks the mode: true creates a record, false edits the record
 * whose id comes in the "id" extra. In create mode it fetches default debt limits for each grade
 * from GetFundRule. In edit mode it fetches the record from CustomerList, fills the form and keeps
 * hidden values to send back. The region picker, the smart address parser and the category picker
 * all write into shared state (the three region names and the category text's tag), and
 * addDataSubmit reads that state. The title-bar button validates the form and posts it to
 * SavePurchaser; on success it usually posts an AddDrpEvent and closes the screen.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.model.AddDrpEvent;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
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
import com.tortarel.juhuotong.model.DrpCategoryModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.popu.ChooseDrpCategoryDialog;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;
import com.tortarel.juhuotong.util.LoginUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 新增分销商
 */
public class AddDrpsActivity extends BaseActivity implements OnAddressSelectedListener {
    private EditText mBillingName, mUserName, mPhone, mDebtLimit, mInitDebt;
    private EditText mRemarkEdit, mSpecialicAddress, mIntellicAddress, mReceiverNameTxt, mReceiverMobileTxt;
    private LinearLayout mllDebtLimit, mLLPhone, mLLUserName, mLLState, MLLRelation, mLLTitle;
    private RadioGroup mRadioGroup;
    private TextView rightText, mTvUserName, mTvState, mTvRelation, mTvCooperation, mTvWarn, mCategoryText, mQiankuanTipText;
    private View mView, mChooseCategoryBtn;
    private View mProvinceGroup;//省市区布局
    private TextView mAddressAreaTxt;//市区文本
    private TextView mConfirmBtn;//确定按钮
    private TextView mClearBtn;//清空按钮
    private SlideSwitch mSwitchState;
    private ImageView mImgQr;
    /**
     * Default debt limits for grades 1 to 5, with index 0 holding grade 1. getFundRule fills them.
     * The debt-limit watcher then overwrites the slot of the checked grade on every edit, so
     * switching back to a grade later shows what was typed for it.
     */
    private String[] mLevelFunRule = new String[]{"0", "0", "0", "0", "0"};//等级限额数组
    private AddressSelectorBottomDialog mAddressSelectorDialog;//地址选择dialog
    /**
     * Built on the first category tap, once the tree has loaded, and reused after that, so the
     * tree is fetched only once per screen.
     */
    ChooseDrpCategoryDialog chooseDrpCategoryDialog;

    /**
     * These address values come from the CustomerList response in edit mode. They are never shown,
     * and are only sent back unchanged in the edit-mode save payload.
     */
    private String addressKey;
    private String lcId;
    private String lcName;
    private String isDefault;
    /**
     * Copied from the loaded record in edit mode and sent back as co_name and name on save,
     * because the user-name row is hidden in that mode.
     */
    private String coName;
    private String name;
    private String id;
    /**
     * Relation status from the server, such as Cancelled, Confirmed, WaitConfirm or Refuse. The
     * cooperation button changes it only locally, and the new value reaches the server only on an
     * edit-mode save.
     */
    private String status;
    private String mSelectStateName; //省
    private String mSelectCityName;//市
    private String mSelectDistrictName; //区
    /**
     * Grade "1" to "5". Only the radio-group listener sets it, so it stays null until some grade
     * is checked.
     */
    private String level;
    /**
     * Address opened by the QR icon. A tap on the icon does nothing while it is empty.
     */
    private String urlStr;
    /**
     * State of the enable switch. It is sent as "enabled" only when editing.
     */
    private boolean enabled;
    /**
     * True in create mode and false in edit mode. Most branches in this class depend on it.
     */
    private boolean isDefaultAddress;
    private DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Views must be bound before listeners are attached, and listeners before initData. Both data
     * loads later call mRadioGroup.check and rely on the grade listener to set level and the tip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drps);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mCategoryText = findViewById(R.id.tv_category);
        rightText = findViewById(R.id.right_title_text_view);
        mRemarkEdit = findViewById(R.id.et_remark);
        mProvinceGroup = findViewById(R.id.province_view);
        mAddressAreaTxt = findViewById(R.id.address_area);
        mIntellicAddress = findViewById(R.id.intellic_address);
        mReceiverNameTxt = findViewById(R.id.receiver_name);
        mReceiverMobileTxt = findViewById(R.id.receiver_mobile);
        mConfirmBtn = findViewById(R.id.confirm_intellic);
        mClearBtn = findViewById(R.id.clear_intellic);
        mSpecialicAddress = findViewById(R.id.specialic_address);
        mRadioGroup = findViewById(R.id.rg_grade);
        mDebtLimit = findViewById(R.id.et_debt_limit);
        mInitDebt = findViewById(R.id.et_init_debt);
        mBillingName = findViewById(R.id.et_billing_name);
        mUserName = findViewById(R.id.et_user_name);
        mPhone = findViewById(R.id.et_phone);
        mLLUserName = findViewById(R.id.ll_user_name);
        mLLPhone = findViewById(R.id.ll_phone);
        mView = findViewById(R.id.view);
        mLLTitle = findViewById(R.id.ll_title);
        mTvWarn = findViewById(R.id.tv_warn);
        mllDebtLimit = findViewById(R.id.ll_debt_limit);
        mLLState = findViewById(R.id.ll_state);
        MLLRelation = findViewById(R.id.ll_relation);
        mImgQr = findViewById(R.id.img_qr);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvState = findViewById(R.id.tv_state);
        mSwitchState = findViewById(R.id.switch_state);
        mTvRelation = findViewById(R.id.tv_relation);
        mTvCooperation = findViewById(R.id.tv_cooperation);
        mChooseCategoryBtn = findViewById(R.id.layout_category);
        mQiankuanTipText = findViewById(R.id.tv_qiankuan_tip);
    }

    private void initListener() {
        // The first tap loads the category tree and builds the dialog from it. Later taps reuse
        // the existing dialog, where the null argument is never read, because bindData runs only
        // when the dialog is first created.
        mChooseCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseDrpCategoryDialog == null) {
                    getAllCategory();
                } else {
                    showChooseCategoryDialog(null);
                }
            }
        });

        mSwitchState.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                enabled = true;
                mTvState.setText("启用");
            }

            @Override
            public void close() {
                // Turning the switch off asks for confirmation. The first callback sets the switch
                // back on and leaves enabled unchanged. The second marks the record disabled and
                // updates the label.
                JhtDialog.showConfirm(AddDrpsActivity.this, "停用后无法使用该客户继续开单？", view -> mSwitchState.setState(true, false), view -> {
                    enabled = false;
                    mTvState.setText("停用");
                });
            }
        });

        mInitDebt.addTextChangedListener(new FloatTextWatcher(8, 2));

        // Each grade button maps to the mLevelFunRule slot one below its grade number. In create
        // mode, that slot's value becomes the debt field's tag, which feeds the tip. For example,
        // if GetFundRule returned max_ar_3 and the user checks grade 3, the tip ends with that
        // value as formatted by formatNumber. In edit mode no tag is set, and the tip view is
        // hidden.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_grade1) {
                    if (isDefaultAddress) {
                        mDebtLimit.setTag(StringEKt.formatNumber(mLevelFunRule[0], 2));
                    }
                    level = "1";
                } else if (checkedId == R.id.rb_grade2) {
                    if (isDefaultAddress) {
                        mDebtLimit.setTag(StringEKt.formatNumber(mLevelFunRule[1], 2));
                    }
                    level = "2";
                } else if (checkedId == R.id.rb_grade3) {
                    if (isDefaultAddress) {
                        mDebtLimit.setTag(StringEKt.formatNumber(mLevelFunRule[2], 2));
                    }
                    level = "3";
                } else if (checkedId == R.id.rb_grade4) {
                    if (isDefaultAddress) {
                        mDebtLimit.setTag(StringEKt.formatNumber(mLevelFunRule[3], 2));
                    }
                    level = "4";
                } else if (checkedId == R.id.rb_grade5) {
                    if (isDefaultAddress) {
                        mDebtLimit.setTag(StringEKt.formatNumber(mLevelFunRule[4], 2));
                    }
                    level = "5";
                }
                // Moves the cursor to the end of any existing debt text after a grade switch.
                if (isDefaultAddress && !TextUtils.isEmpty(mDebtLimit.getText().toString())) {
                    mDebtLimit.setSelection(mDebtLimit.getText().toString().length());
                }
                // The tag stays null until a create-mode grade check sets it, so the tip text is
                // written only after that.
                if (mDebtLimit.getTag() != null) {
                    String debtTag = (String) mDebtLimit.getTag();
                    mQiankuanTipText.setText("若未设置欠款额度，系统会自动取客户对应等级的欠款额度(" + debtTag + ")");
                }
            }
        });

        //输入框监听器
        mIntellicAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Both smart-address buttons are enabled only while the input holds text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || StringUtil.isEmpty(s.toString())) {
                    mConfirmBtn.setEnabled(false);
                    mClearBtn.setEnabled(false);
                } else {
                    mConfirmBtn.setEnabled(true);
                    mClearBtn.setEnabled(true);
                }
            }
        });
        // Copies the typed limit into the slot of the checked grade, and stores "0" when the field
        // is cleared. For example, typing 1200 while grade 2 is checked sets mLevelFunRule[1] to
        // formatNumber("1200", 2). If no grade is checked, getCheckedRadioButtonId returns -1 and
        // no slot changes.
        mDebtLimit.addTextChangedListener(new FloatTextWatcher(8, 2) {
            @Override
            public void afterTextChanged(Editable s) {
                // The base FloatTextWatcher handles the edit first, before the value is copied.
                super.afterTextChanged(s);
                int checkId = mRadioGroup.getCheckedRadioButtonId();
                String checkString = "0";
                if (!StringUtil.isEmpty(s.toString())) {
                    checkString = StringEKt.formatNumber(s.toString(), 2);
                }
                if (checkId == R.id.rb_grade1) {
                    mLevelFunRule[0] = checkString;
                } else if (checkId == R.id.rb_grade2) {
                    mLevelFunRule[1] = checkString;
                } else if (checkId == R.id.rb_grade3) {
                    mLevelFunRule[2] = checkString;
                } else if (checkId == R.id.rb_grade4) {
                    mLevelFunRule[3] = checkString;
                } else if (checkId == R.id.rb_grade5) {
                    mLevelFunRule[4] = checkString;
                }
            }
        });
        // The remaining views share one click listener that dispatches on view id. That field is
        // declared further down, but field initializers run when the object is constructed, so it
        // is already set before onCreate calls this method.
        mConfirmBtn.setOnClickListener(onMultiClickListener);
        mClearBtn.setOnClickListener(onMultiClickListener);
        mProvinceGroup.setOnClickListener(onMultiClickListener);
        mAddressAreaTxt.setOnClickListener(onMultiClickListener);
        rightText.setOnClickListener(onMultiClickListener);
        mImgQr.setOnClickListener(onMultiClickListener);
        mTvCooperation.setOnClickListener(onMultiClickListener);
    }

    private void initData() {
        // Defaults to false, so a launch without the extra opens in edit mode.
        isDefaultAddress = getIntent().getBooleanExtra("isDefaultAddress", false);
        if (isDefaultAddress) {
            rightText.setText("保存");
            initTitleLayout("新增采购商");
            // Its success handler checks grade 1, which sets level and the first tip.
            getFundRule();
        } else {
            // Edit mode hides the debt tip, warning, user-name, phone and debt-limit rows, so
            // those fields are never sent. It shows the divider and title views instead.
            mQiankuanTipText.setVisibility(View.GONE);
            rightText.setText("完成");
            initTitleLayout("编辑采购商");
            mTvWarn.setVisibility(View.GONE);
            mLLUserName.setVisibility(View.GONE);
            mLLPhone.setVisibility(View.GONE);
            mllDebtLimit.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            mLLTitle.setVisibility(View.VISIBLE);
            // Id of the record being edited. loadData sends it, and addDataSubmit sends it back as
            // drp_co_id.
            id = getIntent().getStringExtra("id");
            loadData();
        }
    }

    /**
     * Requests a single record of type partner_a by id and fills the form. The address block and
     * the partner_a array are handled independently, so a response carrying only one of them still
     * fills that part.
     */
    private void loadData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "partner_a");
        jsonObject.put("id", id);
        List<Object> args = new ArrayList<>();
        args.add(jsonObject.toJSONString());
        DialogJst.startLoading(this);
        // The request arguments are one JSON string inside a list.
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "CustomerList", args, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String res, String encrypt) {
                // The spinner is stopped before parsing, so it closes even when the response
                // parses to null.
                DialogJst.stopLoading();
                JSONObject jsonObjectRes = JSONObject.parseObject(res);
                if (jsonObjectRes == null) {
                    return;
                }
                if (jsonObjectRes.containsKey("address")) {
                    JSONObject object = jsonObjectRes.getJSONObject("address");
                    addressKey = object.getString("key");
                    lcId = object.getString("lc_id");
                    lcName = object.getString("lc_name");
                    isDefault = object.getString("is_default");
                    mSelectStateName = object.getString("receiver_state");
                    mSelectCityName = object.getString("receiver_city");
                    mSelectDistrictName = object.getString("receiver_district");
                    // Shows whichever region names came back. The label keeps its previous text
                    // when all three are empty.
                    refreshAddressDistictText();
                    if (!StringUtil.isEmpty(object.getString("receiver_address"))) {
                        mSpecialicAddress.setText(object.getString("receiver_address"));
                    }
                    if (!StringUtil.isEmpty(object.getString("receiver_name"))) {
                        mReceiverNameTxt.setText(object.getString("receiver_name"));
                    }
                    if (!StringUtil.isEmpty(object.getString("receiver_mobile"))) {
                        mReceiverMobileTxt.setText(object.getString("receiver_mobile"));
                    }
                }
                if (jsonObjectRes.containsKey("partner_a")) {
                    List<DistributorModel> list = JSON.parseArray(jsonObjectRes.getString("partner_a"), DistributorModel.class);
                    // An empty array leaves the record fields blank; any address details already
                    // filled above stay.
                    if (list.size() == 0) {
                        return;
                    }
                    DistributorModel model = list.get(0);
                    mRemarkEdit.setText(model.remark);
                    coName = model.co_name;
                    name = model.name;
                    mTvUserName.setText(model.co_name);
                    if (!TextUtils.isEmpty(model.alias)) {
                        mBillingName.setText(model.alias);
                        mBillingName.setSelection(mBillingName.getText().toString().length());
                    }
                    // Checking a radio button fires the grade listener, which sets level. Any
                    // level value other than 1 to 5 falls back to grade 1.
                    if (model.level.equals("1")) {
                        mRadioGroup.check(R.id.rb_grade1);
                    } else if (model.level.equals("2")) {
                        mRadioGroup.check(R.id.rb_grade2);
                    } else if (model.level.equals("3")) {
                        mRadioGroup.check(R.id.rb_grade3);
                    } else if (model.level.equals("4")) {
                        mRadioGroup.check(R.id.rb_grade4);
                    } else if (model.level.equals("5")) {
                        mRadioGroup.check(R.id.rb_grade5);
                    } else {
                        mRadioGroup.check(R.id.rb_grade1);
                    }
                    // Only the exact string "true" counts as enabled. Any other value shows the
                    // switch off.
                    if (model.enabled.equals("true")) {
                        mSwitchState.setState(true);//打开
                        enabled = true;
                        mTvState.setText("启用");
                    } else {
                        mSwitchState.setState(false, false);//关闭
                        enabled = false;
                        mTvState.setText("停用");
                    }
                    // The status decides the label and what the cooperation button offers.
                    // Confirmed offers ending cooperation and WaitConfirm offers agreeing.
                    // Cancelled, Refuse or any other value hides the button.
                    status = model.status;
                    if (status.equals("Cancelled")) {//作废
                        mTvRelation.setText("作废");
                        mTvCooperation.setVisibility(View.GONE);
                    } else if (status.equals("Confirmed")) {//生效
                        mTvRelation.setText("生效");
                        mTvCooperation.setText("终止合作");
                        mTvCooperation.setVisibility(View.VISIBLE);
                    } else if (status.equals("WaitConfirm")) {//待审核
                        mTvRelation.setText("待审核");
                        mTvCooperation.setText("同意");
                        mTvCooperation.setVisibility(View.VISIBLE);
                    } else if (status.equals("Refuse")) {//拒绝
                        mTvRelation.setText("申请被拒绝");
                        mTvCooperation.setVisibility(View.GONE);
                    } else {
                        mTvRelation.setText("");
                        mTvCooperation.setText("");
                        mTvCooperation.setVisibility(View.GONE);
                    }
                    // begin_ar is shown through the #.## pattern, with at most two decimals and no
                    // trailing zeros. For example, 100.00 shows as 100 and 12.5 as 12.5.
                    double beginAr = StringUtil.toFloat(model.begin_ar);
                    DecimalFormat df = new DecimalFormat("#.##");
                    mInitDebt.setText(df.format(beginAr));

                    // The category id is kept as the text view's tag and later sent as
                    // category_id.
                    mCategoryText.setText(model.category_name);
                    mCategoryText.setTag(model.category_id);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(AddDrpsActivity.this, message);
            }
        });
    }

    /**
     * Validates in order and stops at the first failure with a toast. A billing name is always
     * required. In create mode, a typed phone must pass StringUtil.isPhoneNum. Receiver details
     * are either left empty or fully completed. It then builds the payload and posts it to
     * SavePurchaser.
     */
    private void addDataSubmit() {
        if (TextUtils.isEmpty(mBillingName.getText().toString())) {
            showToast("请输入开单名称");
            return;
        }
        if (isDefaultAddress) {
            if (!TextUtils.isEmpty(mPhone.getText().toString()) && !StringUtil.isPhoneNum(mPhone.getText().toString())) {
                showToast("请输入正确的采购商手机号");
                return;
            }
        }
        // 收货信息全部为空时不校验
        if(TextUtils.isEmpty(mReceiverNameTxt.getText().toString())&&TextUtils.isEmpty(mReceiverMobileTxt.getText().toString())&&
                TextUtils.isEmpty(mSelectStateName)&&TextUtils.isEmpty(mSpecialicAddress.getText().toString())){

        }  else{
            // Once the receiver name, receiver mobile, province or detailed address holds
            // anything, every check here must pass, in this order: receiver name, mobile, all
            // three region names, then the detailed address. The emptiness test looks only at the
            // province among the region names, so a city or district on its own does not start
            // these checks.
            if (TextUtils.isEmpty(mReceiverNameTxt.getText().toString())) {
                showToast("请输入收货人姓名");
                return;
            }else if(!StringUtil.isPhoneNum(mReceiverMobileTxt.getText().toString())){
                showToast("请输入正确的手机号");
                return;
            }else if (TextUtils.isEmpty(mSelectStateName)||TextUtils.isEmpty(mSelectCityName)||TextUtils.isEmpty(mSelectDistrictName)) {
                showToast("请选择正确的省市区");
                return;
            }else if(TextUtils.isEmpty(mSpecialicAddress.getText().toString())){
                showToast("请输入详细地址");
                return;
            }
        }

        JSONObject object = new JSONObject();
        object.put("alias", mBillingName.getText().toString());
        object.put("level", level);
        // amount is sent only when the initial-debt field has text. A non-empty waitpay_ar takes
        // precedence over that text.
        if (!TextUtils.isEmpty(mInitDebt.getText().toString())) {
            if (!StringUtil.isEmpty(waitpay_ar)) {
                object.put("amount", waitpay_ar);
            } else {
                object.put("amount", mInitDebt.getText().toString());
            }
        }
        // Create mode sends only the optional fields the user filled. Edit mode instead sends back
        // what loadData stored, plus the current switch state and status, because the create-only
        // rows are hidden there.
        if (isDefaultAddress) {
            if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                object.put("mobile", mPhone.getText().toString());
            }
            if (!TextUtils.isEmpty(mDebtLimit.getText().toString())) {
                object.put("max_ar", mDebtLimit.getText().toString());
            }
            if (!TextUtils.isEmpty(mUserName.getText().toString())) {
                object.put("co_name", mUserName.getText().toString());
            }
        } else {
            object.put("co_name", coName);
            object.put("name", name);
            object.put("drp_co_id", id);
            object.put("enabled", enabled);
            object.put("status", status);
            object.put("key", addressKey);
            object.put("lc_id", lcId);
            object.put("lc_name", lcName);
            object.put("is_default", isDefault);
        }
        object.put("receiver_name", mReceiverNameTxt.getText().toString());
        object.put("receiver_mobile", mReceiverMobileTxt.getText().toString());
        object.put("receiver_state", mSelectStateName);
        object.put("receiver_city", mSelectCityName);
        // The tag stays null until a category is loaded or chosen. fastjson leaves null values out
        // of toJSONString by default, so the key is then omitted; the same applies to an unset
        // level.
        object.put("category_id", (String) mCategoryText.getTag());
        object.put("receiver_district", mSelectDistrictName);
        object.put("receiver_address", mSpecialicAddress.getText().toString());
        object.put("sc", true);
        object.put("hasbind", false);
        // remark is sent only when editing, while remark1 carries the same text in both modes.
        if (!isDefaultAddress) {
            object.put("remark", mRemarkEdit.getText().toString());
        }
        object.put("remark1", mRemarkEdit.getText().toString());
        List<Object> args = new ArrayList<>();
        args.add(object.toJSONString());
        DialogJst.startLoading(AddDrpsActivity.this);
        // The result is handled differently in each mode.
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "SavePurchaser", args, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String res, String encrypt) {
                DialogJst.stopLoading();
                if (isDefaultAddress) {
                    JSONObject json = JSONObject.parseObject(res);
                    // In create mode, a non-empty msg in the response is shown in a dialog. The
                    // screen then stays open with no result set, so the user can correct the form
                    // and resubmit.
                    if (json.containsKey("msg") && !json.getString("msg").isEmpty()) {
                        String msg = json.getString("msg");
                        showDfIosHint(msg);
                        return;
                    }
                    // Hands the new record's id and billing name back to the calling screen.
                    Intent intent = new Intent();
                    intent.putExtra("id", json.getString("drp_co_id"));
                    intent.putExtra("name", mBillingName.getText().toString());
                    setResult(RESULT_OK, intent);
                    // When the has_bind_drps setting is true, the tip offers only a logout action.
                    // The early return skips the event and finish.
                    if (JustSP.getInstance().getJustSettingBoolean("has_bind_drps", false)) {
                        JhtDialog.showTipConfirmNoCloseBtn(AddDrpsActivity.this, "新建成功，退出重新登录后生效。",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoginUtil.loginOut(AddDrpsActivity.this);
                                    }
                                });
                        return;
                    } else {
                        showToast("新增采购商成功");
                    }
                } else {
                    showToast("修改成功");
                }
                // Reached after a create without that setting, or after any edit. The event goes
                // to any EventBus subscribers before this screen closes.
                EventBus.getDefault().post(new AddDrpEvent());
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(AddDrpsActivity.this, message);
            }
        });
    }

    private void showDfIosHint(String message) {
        DFIosStyleHint.showNow(this, message, "", "确定");
    }

    /**
     * Handles the clicks registered in initListener, dispatching on view id.
     */
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if(id == R.id.province_view ||id ==R.id.address_area){
                showAddressSelectDialog();
            }else if(id == R.id.confirm_intellic){
                // Starts parsing only when AddressController reports that the input has content.
                if (AddressController.getInstance().isEditTextHaveContent(mIntellicAddress)) {
                    getIntellectAddressInput(mIntellicAddress.getText().toString());
                }
            }else if(id == R.id.clear_intellic){
                mIntellicAddress.setText("");
            }else if(id == R.id.right_title_text_view){
                addDataSubmit();
            }else if(id == R.id.img_qr){
                // Opens the image viewer with a zoom transition only when an address is present.
                if (TextUtils.isEmpty(urlStr)){
                    return;
                }else{
                    Intent imageIntent = new Intent(AddDrpsActivity.this, ShowImageActivity.class);
                    imageIntent.putExtra("qrStr",urlStr);
                    startActivity(imageIntent);
                    overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
                }
            }else if(id == R.id.tv_cooperation){
                // Changes status locally only: Confirmed becomes Cancelled, WaitConfirm becomes
                // Confirmed, and anything else is cleared. The button then hides, so only one
                // change is possible until the screen is reopened, and the server sees it only on
                // save.
                if (status.equals("Confirmed")){
                    status="Cancelled";
                    mTvRelation.setText("作废");
                }else if (status.equals("WaitConfirm")){
                    status="Confirmed";
                    mTvRelation.setText("生效");
                }else{
                    mTvRelation.setText("");
                    mTvCooperation.setText("");
                    status ="";
                }
                mTvCooperation.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When non-empty, addDataSubmit sends this as amount in place of the initial-debt text.
     */
    private String waitpay_ar = "";

    /**
     * 获取各等级欠款额度默认值
     */
    private void getFundRule() {
        // Posts with no arguments and expects keys max_ar_1 to max_ar_5 in the response.
        DialogJst.startLoading(AddDrpsActivity.this);
        NetHelper.getInstance().post("/jht/webapi/Fund.aspx", "GetFundRule", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String res, String encrypt) {
                DialogJst.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(res);
                // Each grade's default falls back to "0" when its key is missing or empty.
                // Otherwise it is passed through formatNumber with 2.
                mLevelFunRule[0] = TextUtils.isEmpty(jsonObject.getString("max_ar_1")) ? "0" : StringEKt.formatNumber(jsonObject.getString("max_ar_1"), 2);
                mLevelFunRule[1] = TextUtils.isEmpty(jsonObject.getString("max_ar_2")) ? "0" : StringEKt.formatNumber(jsonObject.getString("max_ar_2"), 2);
                mLevelFunRule[2] = TextUtils.isEmpty(jsonObject.getString("max_ar_3")) ? "0" : StringEKt.formatNumber(jsonObject.getString("max_ar_3"), 2);
                mLevelFunRule[3] = TextUtils.isEmpty(jsonObject.getString("max_ar_4")) ? "0" : StringEKt.formatNumber(jsonObject.getString("max_ar_4"), 2);
                mLevelFunRule[4] = TextUtils.isEmpty(jsonObject.getString("max_ar_5")) ? "0" : StringEKt.formatNumber(jsonObject.getString("max_ar_5"), 2);
                // Checking grade 1 runs the grade listener, which sets level to "1" and puts grade
                // 1's default into the tip. RadioGroup.check does not fire the listener again if
                // grade 1 is already checked.
                mRadioGroup.check(R.id.rb_grade1);
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(AddDrpsActivity.this, message);
            }
        });
    }

    /**
     * Called by the selector dialog. The three names are replaced only when province, city and
     * county are all non-null, and the street is ignored. The dialog is dismissed in every case.
     */
    @Override
    public void onAddressSelected(ProvinceModel province, CityModel city, CountryModel county, StreeModel street) {
        if (province != null && city != null && county != null) {
            mSelectStateName = province.name;
            mSelectCityName = city.name;
            mSelectDistrictName = county.name;
            refreshAddressDistictText();
        }
        if (mAddressSelectorDialog != null && mAddressSelectorDialog.isShowing()) {
            mAddressSelectorDialog.dismiss();
        }
    }

    /**
     * 拼装省市区地址
     */
    private void refreshAddressDistictText() {
        // Joins the three names with single spaces, turning empty parts into empty strings. For
        // example, A, empty, C gives "A  C" with two spaces. When all three are empty, the label
        // keeps its current text instead of being cleared.
        if (mAddressAreaTxt != null) {
            String stateName = StringUtil.isEmpty(mSelectStateName) ? "" : mSelectStateName;
            String cityName = StringUtil.isEmpty(mSelectCityName) ? "" : mSelectCityName;
            String countyName = StringUtil.isEmpty(mSelectDistrictName) ? "" : mSelectDistrictName;
            if (!StringUtil.isEmpty(stateName + cityName + countyName)) {
                mAddressAreaTxt.setText(stateName + " " + cityName + " " + countyName);
            }
        }
    }

    /**
     * 显示省市区地址选择dialog
     */
    private void showAddressSelectDialog() {
        // A new dialog is built on each open. Create mode starts with no preset, and edit mode
        // presets the current region names.
        if (isDefaultAddress) {
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, null);
        } else {
            AddressModel model = new AddressModel();
            model.receiver_state = mSelectStateName;
            model.receiver_city = mSelectCityName;
            model.receiver_district = mSelectDistrictName;
            mAddressSelectorDialog = new AddressSelectorBottomDialog(this, model);
        }
        mAddressSelectorDialog.setOnAddressSelectedListener(this);
        mAddressSelectorDialog.show();
    }

    /**
     * 根据输入的详细地址解析省市区地址以及收货人信息
     *
     * @param address 输入的详细地址
     */
    private void getIntellectAddressInput(String address) {
        // Sends the free text to AddressController for parsing, showing progress until the
        // callback arrives.
        showProgress();
        AddressController.getInstance().getIntellectAddress(this, address, new JHTAPICallback<IntellectAddressModel>() {
            @Override
            public void onSuccess(IntellectAddressModel data, String msg) {
                dismissProgress();
                if (data != null) {
                    // If the parser found no province, city or district, the previous selection is
                    // kept and a toast asks for a proper address. Otherwise all three are
                    // overwritten together, even if only some came back.
                    if (StringUtil.isEmpty(data.state) && StringUtil.isEmpty(data.city) && StringUtil.isEmpty(data.district)) {
                        showToast("请输入正确的省市区地址");
                    } else {
                        mSelectStateName = data.state;
                        mSelectCityName = data.city;
                        mSelectDistrictName = data.district;
                    }
                    refreshAddressDistictText();
                    // Detailed address, name and mobile are filled only with non-empty parsed
                    // values, so existing text is never wiped.
                    if (!StringUtil.isEmpty(data.address)) {
                        mSpecialicAddress.setText(data.address);
                    }
                    if (!StringUtil.isEmpty(data.name)) {
                        mReceiverNameTxt.setText(data.name);
                    }
                    if (!StringUtil.isEmpty(data.mobile)) {
                        mReceiverMobileTxt.setText(data.mobile);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(AddDrpsActivity.this, msg);
            }
        });
    }

    /**
     * Fetches the category tree for the picker. The result goes through initCategoryModels before
     * the dialog is built.
     */
    private void getAllCategory() {
        showProgress();
        // Unlike the other requests here, this one uses the static post with a typed callback, so
        // the response arrives already as a list.
        NetHelper.post("/Jht/webapi/BaseCategory.aspx", "LoadCategoryTreeForApp", new RequestCallBack<ArrayList<DrpCategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<DrpCategoryModel> res, String encrypt) {
                dismissProgress();
                showChooseCategoryDialog(initCategoryModels(res));
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                JhtDialog.showError(AddDrpsActivity.this, message);
            }

        });
    }

    /**
     * Adds a 不限 entry at the front of the top level, of each top-level node's children, and of
     * each second-level node's children. Each entry carries its parent's name and id and has no id
     * of its own. For a tree A with child A1, the result is [不限 (parent empty), A [不限 (parent A),
     * A1 [不限 (parent A1)]]]. A null list yields just the top-level entry.
     */
    private ArrayList<DrpCategoryModel> initCategoryModels(ArrayList<DrpCategoryModel> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        for (DrpCategoryModel model : list) {
            if (model.children == null) {
                model.children = new ArrayList<>();
            }
            for (DrpCategoryModel secondModel : model.children) {
                if (secondModel.children == null) {
                    secondModel.children = new ArrayList<>();
                }
                secondModel.children.add(0, getNoCategoryModel(secondModel.name, secondModel.id));
            }
            // This insert comes after the inner loop ends, because adding to a list while a
            // for-each walks it throws ConcurrentModificationException. The top-level insert below
            // comes after the outer loop for the same reason.
            model.children.add(0, getNoCategoryModel(model.name, model.id));
        }
        list.add(0, getNoCategoryModel("", ""));
        return list;
    }

    /**
     * Builds a 不限 node whose parent fields, not its id, identify the category it stands for.
     */
    private DrpCategoryModel getNoCategoryModel(String parentName, String parentId) {
        DrpCategoryModel parentNode = new DrpCategoryModel();
        parentNode.name = "不限";
        parentNode.parentName = parentName;
        parentNode.parentId = parentId;
        return parentNode;
    }

    /**
     * bindData and the commit listener are set only when the dialog is first created, so models is
     * read only on that first call.
     */
    private void showChooseCategoryDialog(ArrayList<DrpCategoryModel> models) {
        if (chooseDrpCategoryDialog == null) {
            chooseDrpCategoryDialog = new ChooseDrpCategoryDialog(this);
            chooseDrpCategoryDialog.bindData(models);
            chooseDrpCategoryDialog.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object o, String ext) {
                    DrpCategoryModel category = (DrpCategoryModel) o;
                    // A node without an id is a 不限 entry, so its parent is selected instead. The
                    // top-level entry has empty parent fields, so choosing it clears the category
                    // text and sets an empty id as the tag.
                    if (StringUtil.isEmpty(category.id)) {
                        mCategoryText.setText(category.parentName);
                        mCategoryText.setTag(category.parentId);
                    } else {
                        mCategoryText.setText(category.name);
                        mCategoryText.setTag(category.id);
                    }
                }
            });
        }
        chooseDrpCategoryDialog.show();
    }
}
