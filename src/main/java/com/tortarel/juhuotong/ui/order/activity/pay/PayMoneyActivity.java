/*
 * Collects payment for an order: it loads the available payment methods, lets the user split the
 * amount due across them with an in-app numeric keypad, lets the user attach pictures, and submits
 * the order through PayRequestHelper. The order entity comes from DataControllerManager's pass
 * data; initView derives the amount due from it and keeps a copy of its existing pays. Payment
 * rows and picture cells share one grid adapter, and the text watcher on the focused field writes
 * each amount into its PaymentModel, so getPayments, fillLeftAmount and checkPaysOk all read the
 * same models. Request results come back through requestCommitListener keyed by a string, and a
 * successful checkout returns the order id and pays to the caller.
 */
package com.tortarel.juhuotong.ui.order.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel;
import com.tortarel.common_base.manager.DataControllerManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.manager.RequestManager;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.order.adapter.MulPaymentAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderEntity;
import com.tortarel.juhuotong.ui.order.model.bean.OrderPayTypeModel;
import com.tortarel.juhuotong.ui.order.widget.PriceRuleSelector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nineoldandroids.animation.ValueAnimator;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class PayMoneyActivity extends BaseActivity {

    /**
     * Holds payment rows (type 0), picture cells (type 1) and a picture count cell (type 2) in one
     * list; bindData rebuilds it from mPaymentModels and mPicUrls.
     */
    private MulPaymentAdapter   mAdapter;
    private KeyBordView         mKeyBoardView;
    private RecyclerView        mRecyclerView;
    /**
     * Full measured height of the keypad in pixels; showOrHieKeyBoard scales the keypad container
     * between a 60dp strip and this height.
     */
    private int                 mKeyBoardHeight;

    //订单实体
    private OrderEntity         mRequestEntity;
    //支付方式
    private List<PaymentModel>  mPaymentModels;
    /**
     * Performs the payment-method, balance and checkout requests and reports back through
     * requestCommitListener.
     */
    private PayRequestHelper    mRequestHelper;
    private View                mKeyBoardLayout;
    //待收金额
    private String              mTotalAmount   = "";
    private String              mBalance;                //客户余额
    /**
     * Pays already on the entity when this screen opened; checkPaysOk starts each attempt from
     * this list, and onDestroy puts it back.
     */
    private List<OrderPayTypeModel>   initPays;
    private String              mPayDate;
    /**
     * Name of a payment method to prefill with the full amount due once the methods load.
     */
    private String              mLastPayment;
    private View                mPayBtn;

    public final static String PAY_CASH ="现金支付";
    public final static String PAY_BANK ="银行转账";
    public final static String PAY_YUER ="余额支付";


    public PictureSelectorHelper picPickHeleper;
    private ArrayList<SkuCheckModel> changePriceSkuList;

    /**
     * Stops after initView when no entity was passed, because initView then calls finish before
     * creating mRequestHelper, so initListener and getPayment would hit null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money);
        initView();
        if (mRequestEntity == null) {
            return;
        }
        initListener();
        mRequestHelper.getPayment();
    }

    /**
     * Reads the entity and intent extras, works out the amount due and builds the grid and keypad;
     * initListener and the first request depend on the fields set here.
     */
    private void initView() {
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        QnUploadHelper.init();

        changePriceSkuList = (ArrayList<SkuCheckModel>) getIntent().getSerializableExtra("changePriceSkuList");
        // The entity is kept by reference, so checkPaysOk writes its pays and pics straight into
        // this object.
        mRequestEntity = (OrderEntity) DataControllerManager.getInstance().getPassData();
        if (mRequestEntity == null) {
            finish();
            return;
        }
        initPays = new ArrayList<>();
        // Copies the existing pays instead of holding the same list, since checkPaysOk clears
        // mRequestEntity.pays and must still be able to restore them.
        if(mRequestEntity.pays != null && mRequestEntity.pays.size() > 0){
            initPays.addAll(mRequestEntity.pays);
        }
        if(mRequestEntity.pics!=null&&mRequestEntity.pics.size()>0){
            for (String url : mRequestEntity.pics) {
                // Stored picture paths may be relative; the host prefix is added for display and
                // stripped again in initPicParams before sending.
                if(url!=null&&!url.startsWith("https://static.example/")){
                    url = "https://static.example/"+url;
                }
                mPicUrls.add(url);
            }

        }

        // A checked discount takes precedence over the plain free_amount.
        String mDiscount = mRequestEntity.checked_free_amount;
        if(StringUtil.isEmpty(mDiscount)) {
            mDiscount = mRequestEntity.free_amount;
        }
        // Amount due is amount minus discount minus already paid, e.g. 200 - 20 - 50 = 130.00.
        mTotalAmount = CurrencyUtil.getAmountFormat(CurrencyUtil.subtractBigDecimal((mRequestEntity.amount), mDiscount));
        mTotalAmount = CurrencyUtil.getAmountFormat(CurrencyUtil.subtractBigDecimal((mTotalAmount), mRequestEntity.paid_amount));

        mRequestEntity.wait_pay_amount=mTotalAmount;   //赋值给请求参数的待收金额

        mBalance = mRequestEntity.pre_fund;
        // A missing or non-positive customer balance is treated as "0" so balance caps and labels
        // never work with an empty string.
        if (StringUtil.isEmpty(mBalance) || StringUtil.toDouble(mBalance) <= 0) {
            mBalance = "0";
        }

        setText(R.id.tv_wait_pay_amount, CurrencyUtil.getAmountFormat(mTotalAmount));
        mPayDate = getIntent().getStringExtra("payDate");
        mLastPayment = getIntent().getStringExtra("lastPayment");
        setWhiteBarColor();
        initTitleLayout("立即收款");
        mRecyclerView = findViewById(R.id.layout_content_payment);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new MulPaymentAdapter();
        // On the four-column grid a payment row spans the whole width, while picture and count
        // cells take one column each.
        mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                GroupItem item=mAdapter.getData().get(position);
                if(item.getItemType()==0){
                    return 4;
                }else{
                    return 1;
                }
            }
        });
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnFocusChangeListener(onFocusChangeListener);
        mKeyBoardLayout = findViewById(R.id.layout_keyboard);
        mKeyBoardView = (KeyBordView)findViewById(R.id.keyboard_view);
        mKeyBoardView.setCommitText("确认\n支付");
        // A negative amount due means money goes back, so the keypad's point key also offers a
        // minus sign.
        mKeyBoardView.setPointText(mTotalAmount.contains("-") ? "-/." : ".");
        mKeyBoardView.isShowing = false;
        // Measuring with unspecified specs gives the keypad's natural height before layout, which
        // the show/hide animation needs as its full size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mKeyBoardView.measure(widthSpec, heightSpec);
        mKeyBoardHeight = mKeyBoardView.getMeasuredHeight();
        mPayBtn = this.findViewById(R.id.btn_pay);
        mRequestHelper = new PayRequestHelper(this, requestCommitListener);
    }

    /**
     * Wires the keypad buttons, the grid's child views and the pay button; it needs initView to
     * have created the adapter, keypad and request helper.
     */
    private void initListener() {
        mKeyBoardView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHieKeyBoard(false);
            }
        });
        mKeyBoardView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Amount fields are only made focusable when tapped; focus then triggers
                // onFocusChangeListener, which attaches the keypad.
                if(view.getId()==R.id.ed_amount){
                    EditText payEdit = (EditText) mAdapter.getViewByPosition(position, R.id.ed_amount);
                    if(payEdit != null){
                        payEdit.setFocusable(true);
                        payEdit.setFocusableInTouchMode(true);
                        payEdit.requestFocus();
                    }
                }else if(view.getId()==R.id.btn_charge){
                        Intent intent = new Intent(PayMoneyActivity.this, ChargeBalanceActivity.class);
                        intent.putExtra("balance", mBalance);
                        intent.putExtra("drpId", mRequestEntity.drp_co_id);
                        intent.putExtra("drpName", mRequestEntity.drp_co_name);
                        // The JSON round trip builds new PaymentModel objects, so blanking their
                        // amounts and dropping the balance method leaves the adapter's rows
                        // untouched.
                        ArrayList<PaymentModel> payments = (ArrayList<PaymentModel>) JSON.parseArray(JSON.toJSONString(getPayments()), PaymentModel.class);
                        PaymentModel out = null;
                        for (PaymentModel model : payments) {
                            if (model.getPayment().equals(PAY_YUER)) {
                                out = model;
                            }
                            model.amount = "";
                        }
                        if(out != null){
                            payments.remove(out);
                        }
                        intent.putExtra("payments", payments);
                        // Any non-picture result handled in onActivityResult reloads the balance,
                        // which is how a top-up from this screen updates the balance row.
                        startActivityForResultAni(intent, 10);
                }else if(view.getId()==R.id.iv_del){
                    GroupItem model=mAdapter.getData().get(position);
                    // GroupItem.position is the index into mPicUrls; bindData rebuilds the cells
                    // after removal so the remaining positions become contiguous again.
                    int removePosition=model.position;
                    mAdapter.remove(position);
                    mPicUrls.remove(removePosition);
                    bindData();
                }else if(view.getId()==R.id.btn_take_photo){
                    GroupItem model=mAdapter.getData().get(position);
                    int removePosition=model.position;
                    // The add cell's position equals the number of pictures already attached, so
                    // this asks for the remaining slots, e.g. 1 picture gives 3 - 1 = 2.
                    picPickHeleper.choosePicLowQuality(PayMoneyActivity.this,3-removePosition);
                }
            }
        });

        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    /**
     * Returns the PaymentModel objects held by the payment rows, in grid order; they are the same
     * instances the text watcher writes into.
     */
    private ArrayList<PaymentModel> getPayments(){
        List<GroupItem> data = mAdapter.getData();
        ArrayList<PaymentModel> paymentModels=new ArrayList<>();
        for (GroupItem item : data) {
            if(item.getItemType()==0){
                paymentModels.add((PaymentModel)item.getData());
            }
        }
        return paymentModels;
    }


    /**
     * Attaches the keypad and prefills the remainder on focus; on blur it makes the field
     * unfocusable again so only a tap can reopen it, and clears a zero so the "0.00" hint shows.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText payEdit = (EditText)v;
            payEdit.setHint(hasFocus ? "" : "0.00");
            if (hasFocus) {
                bindFocus(payEdit);
                fillLeftAmount(payEdit);
            } else {
                payEdit.setFocusable(false);
                payEdit.setFocusableInTouchMode(false);
                if(StringUtil.toFloat(payEdit.getText().toString()) == 0){
                    payEdit.setText("");
                }
            }
        }
    };


    /**
     * Only one watcher instance exists; bindFocus moves it to the field being edited, and it
     * copies the text into the PaymentModel stored as that field's tag.
     */
    private FloatTextWatcher textWatcher = new FloatTextWatcher(8, 2){
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // The focused field is looked up again here instead of using the Editable, because the
            // tag carrying the PaymentModel sits on the EditText.
            View viewWithFocus =  mRecyclerView.findFocus();
            if(viewWithFocus != null && viewWithFocus instanceof EditText){
                EditText payEdit = (EditText)viewWithFocus;
                ((PaymentModel) payEdit.getTag()).amount = payEdit.getText().toString();
            }
        }
    };


    /**
     * 绑定键盘
     * @param bindView
     */
    private void bindFocus(EditText bindView){
        // Removing the watcher from the previously bound field keeps it from writing into the
        // wrong PaymentModel.
        EditText oldEdit = mKeyBoardView.getInputEdit();
        if(oldEdit != null){
            oldEdit.removeTextChangedListener(textWatcher);
        }
        bindView.addTextChangedListener(textWatcher);
        if(mKeyBoardView.getVisibility() == View.GONE){
            mKeyBoardView.setVisibility(View.VISIBLE);
        }
        mKeyBoardView.bindEdit(bindView);
        showOrHieKeyBoard(true);
    }

    /**
     * 填充剩余待收金额到当前输入框
     */
    private void fillLeftAmount(final EditText editText) {
        // Remainder = amount due minus every other method's amount, e.g. due 100 with cash 30
        // gives 70 for the focused field.
        List<PaymentModel> payments = getPayments();
        PaymentModel model = (PaymentModel)editText.getTag();
        String allAmount = "0";
        for (PaymentModel paymentModel : payments) {
            if (model != paymentModel) {
                allAmount = CurrencyUtil.addBigDecimal(allAmount, paymentModel.amount);
            }
        }
        String leftAmount = CurrencyUtil.subtractBigDecimal(mTotalAmount, allAmount);
        // A balance method is capped at the customer balance, so with balance 50 and remainder 70
        // it gets 50.
        if(model.getPayment().contains("余额")
                && StringUtil.toFloat(leftAmount) > StringUtil.toFloat(mBalance)) {
            leftAmount = mBalance;
        }
        // Fills only an empty field with a non-zero remainder; when the amount due is positive a
        // negative remainder (overpaid) is skipped, but when the amount due is negative any
        // remainder is allowed.
        if(StringUtil.toFloat(leftAmount) != 0
                && leftAmount.length()>0
                && StringUtil.isEmpty(editText.getText().toString())
                && ((!mTotalAmount.contains("-") && !leftAmount.contains("-")) || mTotalAmount.contains("-"))) {
            editText.setText(leftAmount);
            // The delayed selection lets the keypad replace the prefilled value with the next key
            // press once the text has settled.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(0, editText.getText().toString().length());
                }
            }, 100);
        }
    }

    /**
     * @param isShown 键盘的显示or消失
     */
    private void showOrHieKeyBoard(final boolean isShown) {
        // Calls that match the current isShowing state are ignored; since isShowing is set right
        // after the animation starts, repeated taps do not stack animations.
        if(isShown && mKeyBoardView.isShowing || !isShown && !mKeyBoardView.isShowing){
            return;
        }
        // 收起时键盘区域保留的高度比例
        final float collapsedFraction = (float)ViewUtil.dp2px(this.getApplicationContext(), 60)/(float)mKeyBoardHeight;
        final float startFraction = isShown ? collapsedFraction : 1;
        final float endFraction = isShown ? 1 : collapsedFraction;
        ValueAnimator va = ValueAnimator.ofFloat(startFraction, endFraction);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mKeyBoardLayout.getLayoutParams();
                layoutParams.height = (int)(mKeyBoardHeight *(float)animation.getAnimatedValue());
                mKeyBoardLayout.setLayoutParams(layoutParams);
                if (!isShown) {
                    // Float animation values may not land exactly on the end value, so hiding also
                    // happens when the first five characters of both values match as text.
                    if ((float)animation.getAnimatedValue() == collapsedFraction) {
                        mKeyBoardView.setVisibility(View.GONE);
                        return;
                    }
                    String value1 = animation.getAnimatedValue() + "";
                    String value2 = collapsedFraction + "";
                    if (value1.length() > 5 && value2.length() > 5
                            && value1.substring(0, 5).equals(value2.substring(0, 5))) {
                        mKeyBoardView.setVisibility(View.GONE);
                    }
                }
            }
        });
        va.start();
        mKeyBoardView.isShowing = isShown;
        if(!isShown){
            // Unbinding on hide means the next focused field starts with a fresh binding through
            // bindFocus.
            mKeyBoardView.releaseBindEdit();
        }
    }


    /**
     * 处理支付金额
     */
    private boolean checkPaysOk() {
        // Without any payment rows the methods are requested again and the submit is refused.
        List<PaymentModel> payments = getPayments();
        if(payments == null || payments.isEmpty()){
            mRequestHelper.getPayment();
            return false;
        }
        // Resetting pays to the initial copy on every attempt stops repeated submits from piling
        // up duplicate entries.
        if(initPays != null && initPays.size()>0){
            mRequestEntity.pays.clear();
            mRequestEntity.pays.addAll(initPays);
        }else{
            mRequestEntity.pays = new ArrayList<>();
        }

        mTotalPaidAmount = "0";
        for (PaymentModel model : payments) {
            String amount = model.amount;
            // Methods left empty or at zero add no pay entry and nothing to the paid total.
            if (StringUtil.toFloat(amount) == 0) {
                continue;
            }
            mTotalPaidAmount = CurrencyUtil.addBigDecimal(mTotalPaidAmount, amount);
            OrderPayTypeModel payModel = new OrderPayTypeModel();
            payModel.amount = amount;
            if (BillingDataManager.getInstance().getEnablePayDate() && !StringUtil.isEmpty(mPayDate)) {
                payModel.pay_date = mPayDate;
            }
            // Display names are mapped to the payment values PAY_YUER, PAY_BANK and PAY_CASH; any
            // other name is sent unchanged.
            String payment = model.getName();
            if (payment.contains("余额")) {
                payment = "余额支付";
            } else if (payment.equals("银行卡")) {
                payment = "银行转账";
            } else if (payment.equals("现金")) {
                payment = "现金支付";
            }
            payModel.payment = payment;
            mRequestEntity.pays.add(payModel);
        }
        // For isSanke() orders the sum entered must match the amount due exactly; other customers
        // may pay part of it.
        if (isSanke() && StringUtil.toFloat(mTotalAmount) != StringUtil.toFloat(mTotalPaidAmount)) {
            JhtDialog.showTip(this, "散客支付金额必须等于订单待收金额");
            return false;
        }
        return true;
    }

    /**
     * 创建订单
     */

    private void createOrder() {
        // Orders with price-changed SKUs go through the price rule dialog first, whose both
        // choices still submit.
        if(checkPaysOk()){
            if(changePriceSkuList!=null&& changePriceSkuList.size()>0){
                showPriceRuleTypeDialog(changePriceSkuList);
            }else{
                initPicParams();
                mRequestHelper.createOrder(mRequestEntity);
            }

        }
    }

    public void showPriceRuleTypeDialog(List<SkuCheckModel> changePriceList){
        PriceRuleSelector selector=new PriceRuleSelector(this, changePriceList);
        selector.showDialog();
        selector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
            @Override
            public void leftClick() {
                // The left and right choices differ only in this flag, which is sent with the
                // order.
                mRequestEntity.isautosaverule=true;
                initPicParams();
                mRequestHelper.createOrder(mRequestEntity);
            }

            @Override
            public void rightClick() {
                mRequestEntity.isautosaverule=false;
                initPicParams();
                mRequestHelper.createOrder(mRequestEntity);

            }
        });

    }

    /**
     * Rebuilds pics from the picture cells, stripping the host prefix and skipping the add-picture
     * placeholder; the count cell is type 2 and is not read.
     */
    private void initPicParams(){
        List<GroupItem> data = mAdapter.getData();
        mRequestEntity.pics=new ArrayList<>();
        for (GroupItem mulPicModel : data) {
            if(mulPicModel.getItemType()==1){
                String url=(String)mulPicModel.getData();
                if(!StringUtil.isEmpty(url)&&!url.equals("添加图片")){
                    String picUrl=url.replace("https://static.example/","");
                    mRequestEntity.pics.add(picUrl);
                }
            }
        }

    }


    /**
     * 请求回调：加载支付方式、下单成功（返回订单号）、客户余额
     */
    OnCommitListener requestCommitListener = new OnCommitListener() {
        @Override
        public void onCommit(Object data, String way) {
            // "LoadPayment" carries the payment methods, "ConfirmCheckout" the new order id, and
            // "CustomerList" the refreshed customer balance.
            if(way.equals("LoadPayment")){
                mPaymentModels = (List<PaymentModel>)data;
                if(mPaymentModels != null && !mPaymentModels.isEmpty()){
                    for(PaymentModel model : mPaymentModels){
                        // Only the first balance method is handled, and the break right after the
                        // removal stops the loop from going on over the changed list.
                        if(model.getPayment().equals(PAY_YUER)){
                            if(!isSanke()){
                                // Non-isSanke customers see the current balance in the method's
                                // name, while isSanke orders have the balance method removed.
                                model.setName("余额（" + CurrencyUtil.getCurrencyFormat(StringUtil.toDouble(mBalance))+")");
                                model.setPayment(PAY_YUER);
                            }else{
                                mPaymentModels.remove(model);
                            }
                            break;
                        }
                    }
                    if(!StringUtil.isEmpty(mLastPayment)){
                        for(PaymentModel model : mPaymentModels){
                            if(model.getName().equals(mLastPayment)){
                                // Prefilling the last used method with the whole amount due means
                                // a single-method payment needs no typing.
                                model.amount = mTotalAmount;
                                break;
                            }
                        }
                    }
                    bindData();
                }else{
                    JhtDialog.showError(PayMoneyActivity.this, "请去员工管理里绑定支付方式");
                }
            }else if(way.equals("ConfirmCheckout")){
                Intent intent = new Intent();
                intent.putExtra("orderId", (String)data);
                // The caller receives the pays built by checkPaysOk together with the order id.
                intent.putExtra("pays", mRequestEntity.pays);
                PayMoneyActivity.this.setResult(RESULT_OK, intent);
                finish();
            }else if(way.equals("CustomerList")){
                List<PaymentModel> paymentModels= getPayments();
                // The balance label is rewritten in place and only that row is refreshed, so other
                // rows keep their typed amounts.
                for (int i=0;i<paymentModels.size();i++) {
                    mBalance = (String)data;
                    PaymentModel model = paymentModels.get(i);
                    if(model.getPayment().startsWith("余额")) {
                        model.setName("余额（" + CurrencyUtil.getCurrencyFormat(StringUtil.toDouble(mBalance))+")");
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };



    //绑定支付方式数据
    private void bindData(){
        // Payment rows come first, flagged top and bottom for the first and last method, followed
        // by the picture cells from getPicList.
        List<GroupItem> dataList=new ArrayList<>();
        if(mPaymentModels!=null){
            for (PaymentModel model : mPaymentModels) {
                GroupItem groupItem=new GroupItem();
                groupItem.setType(0);
                groupItem.setData(model);
                groupItem.isTop=mPaymentModels.indexOf(model)==0;
                groupItem.isBottom=mPaymentModels.indexOf(model)==mPaymentModels.size()-1;
                dataList.add(groupItem);
            }
        }
        dataList.addAll(getPicList());
        mAdapter.setNewData(dataList);
    }
    /**
     * Local paths waiting to be uploaded; the head is always the one currently in progress.
     */
    private ArrayList<String> mPicPaths=new ArrayList<>();
    /**
     * Full URLs of uploaded pictures shown in the grid and later sent as pics.
     */
    private ArrayList<String> mPicUrls=new ArrayList<>();

    private List getPicList(){
        List<GroupItem> picList=new ArrayList<>();
        GlobalConfig globalConfig = SmallApp.instance().getGlobalConfig();
        // Picture cells appear only when the global config enables collection files; otherwise the
        // list is empty and no add cell is shown.
        if(globalConfig!=null&&globalConfig.enable_up_collection_files){
            int i=0;
            for (String url : mPicUrls) {

                GroupItem picItem = new GroupItem();
                picItem.position=i;
                i++;
                picItem.setType(1);
                picItem.setData(url);
                picList.add(picItem);
            }
            // The add cell is offered while fewer than three pictures are attached and takes the
            // next position index.
            if(mPicUrls.size()<3){
                GroupItem addItem = new GroupItem();
                addItem.setType(1);
                addItem.position=i;
                addItem.setData("添加图片");
                picList.add(addItem);
            }
            GroupItem countItem = new GroupItem();
            countItem.setType(2);
            countItem.setData(mPicUrls.size());
            picList.add(countItem);
        }
        return picList;
    }

    /**
     * True when the customer name is the isSanke label alone or the customer id followed by that
     * label; balance payment and partial payment are both blocked for these orders.
     */
    private boolean isSanke() {
        return mRequestEntity != null && (mRequestEntity.drp_co_name.equals("散客") || mRequestEntity.drp_co_name.equals(mRequestEntity.drp_co_id + "散客"));
    }



    private String  mTotalPaidAmount = "0";



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both the picture picker and the top-up screen.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if(requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                List<LocalMedia> pictureList = PictureSelector.obtainMultipleResult(data);
                for (int i=0;i<pictureList.size();i++) {
                    LocalMedia localMedia = pictureList.get(i);
                    // A compressed copy is preferred so the smaller file is uploaded.
                    if(localMedia.isCompressed()){
                        mPicPaths.add(localMedia.getCompressPath());
                    }else{
                        mPicPaths.add(localMedia.getPath());
                    }
                }
                lotsUpErpPicToQiniu();

            } else {
                mRequestHelper.getBalance(mRequestEntity.drp_co_id);
            }
        }
    }

    /**
     * Starts or continues the upload queue with its head; each successful or dropped item removes
     * the head and calls this again until the queue is empty.
     */
    private void lotsUpErpPicToQiniu(){
        if(mPicPaths.size()>0){
            String picPath = mPicPaths.get(0);
            upErpPicToQiniu(picPath);
        }
    }


    private void upErpPicToQiniu(final String path){
        showProgress();
        // A fresh upload token is requested for each picture; if that request fails the error is
        // shown and the queue stops with its paths kept.
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken"
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(final String token, String msg) {
                        // The storage key combines the path's hash with a timestamp, so picking
                        // the same file again still gets a new key.
                        String key = path.hashCode()+"_" + DateUtil.timeStamp();
                        QnUploadHelper.uploadPic(path, key, token, new QnUploadHelper.UploadCallBack() {
                            @Override
                            public void success(String key) {
                                dismissProgress();
                                errorCount = 0;
                                // The loop checks that the uploaded path is still queued, since a
                                // failed content check clears the queue in between.
                                for (String mPath : mPicPaths) {
                                    if(mPath.equals(path)) {
                                        // The content check runs before the URL is accepted; only
                                        // a passing check adds it and moves on to the next path.
                                        checkPic(token, "https://static.example/"+key, key, new RequestManager.OnLoadSuccessListener() {
                                            @Override
                                            public void onLoadSuccess(final Object urlStr) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPicUrls.add((String) urlStr);
                                                        mPicPaths.remove(0);
                                                        lotsUpErpPicToQiniu();
                                                        bindData();
                                                    }
                                                });
                                            }
                                        });
                                        break;
                                    }

                                }
                            }

                            @Override
                            public void fail(String key, ResponseInfo info) {
                                dismissProgress();
                                // A "file exists" error is treated like success and its URL is
                                // used without a content check.
                                if(info.error.equals("file exists")){
                                    for (String mPath : mPicPaths) {
                                        if(mPath.equals(path)) {
                                            mPicUrls.add("https://static.example/"+key);
                                            mPicPaths.remove(0);
                                            lotsUpErpPicToQiniu();
                                            bindData();
                                            break;
                                        }
                                    }
                                }else{
                                    // Other failures retry the same head; after three failures in
                                    // a row it is dropped and the counter reset.
                                    errorCount++;
                                    if(errorCount==3){
                                        errorCount=0;
                                        mPicPaths.remove(0);
                                    }
                                    lotsUpErpPicToQiniu();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        JhtDialog.showError(PayMoneyActivity.this, msg);
                    }
                });
    }

    /**
     * Consecutive upload failures for the current head of mPicPaths; any success resets it.
     */
    private int errorCount=0;

    /**
     * Reports imgUrl to the listener unless the check result suggests something other than "pass";
     * a null result counts as passing, and a rejection clears the whole queue and shows the error.
     */
    private void checkPic(String token,String imgUrl,String key,final RequestManager.OnLoadSuccessListener listener) {
        QnUploadHelper.postAsynHttp(this, token, imgUrl, key, new QnUploadHelper.OnCheckPicResultListener() {
            @Override
            public void onCheckPicResult(final CheckPicResultModel resultModel) {
                if(resultModel!=null&&!resultModel.result.suggestion.equals("pass")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPicPaths.clear();
                            String errorMsg = QnUploadHelper.getErrorMsg(resultModel);
                            JhtDialog.showError(PayMoneyActivity.this, errorMsg + ",未能审核通过，请重新选择图片上传");
                        }
                    });
                }else{
                    // This callback may run off the main thread, which is why the success path in
                    // upErpPicToQiniu wraps its list changes in runOnUiThread.
                    listener.onLoadSuccess(imgUrl);
                }
            }
        });
    }

    /**
     * Restores the entity's pays to the list captured in initView, dropping the entries
     * checkPaysOk added to the passed entity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRequestEntity!=null){
            mRequestEntity.pays= (ArrayList<OrderPayTypeModel>) initPays;
        }

    }
}
