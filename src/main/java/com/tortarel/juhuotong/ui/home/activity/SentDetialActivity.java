/*
 * Shows one shipment record, passed in the launching intent under "inoutModel", and lets the user
 * collect payment, void it, copy courier details, share a link to WeChat and print two document
 * types. onCreate runs initView, initListsner and bindData in that order, because the listeners
 * and the binding need the views and the record. bindData fills the header views and groups the
 * SKU lines by product for the list adapter. It runs again after the payment page returns OK and
 * getInoutDetail reloads the amounts. The share link and share image are kept in fields, so later
 * shares skip the request.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.adapter.SentDetailAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.GoodsSortUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发货详情
 *
 */
public class SentDetialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These header text views are looked up in the adapter's header layout, not the activity
     * layout, so they exist only after initHeaderView has run.
     */
    private TextView mSentDateText;
    private TextView mSentQtyText;
    private TextView mSentQtyText2;
    private TextView mIoIdText;
    private TextView mWmsText;
    private TextView mUserText;
    private TextView mGetTypeText;
    private TextView mAmountText;
    private TextView mLessAmountText;
    private TextView mFreightText;
    private TextView mMolingText;
    private TextView mPaymentText;


    private RecyclerView mRecyclerView;

    private SentDetailAdapter mAdapter;
    /**
     * May be null if the launcher passed no extra; bindData and the request methods check for
     * this, and getInoutDetail overwrites its amount fields in place.
     */
    private OrderDetailModel.InoutBean inoutModel;

    //底部
    private View mBtnsLayout;
    private View mCopyBtn;
    /**
     * Visible only while pay_amount and paid_amount differ; see bindData.
     */
    private View mPayBtn;

    //分享需要
    private WechatShareManager mShareManager;
    /**
     * Empty until getShareUrl succeeds, and its emptiness decides whether a share tap fetches a
     * link or shares directly.
     */
    private String shareUrl;

    /**
     * Replaced on every print tap; the long-press dialogs build their own instances instead.
     */
    private PrintManager printManager;

    private ImageView mShareImg;
    /**
     * Starts empty so bindData keeps only the first non-empty SKU picture it meets; bindData never
     * resets it, so a rebind keeps the image it found first.
     */
    private String mShareImgUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_detial);
        // initView must come first: it reads the intent record and creates mPayBtn and mCopyBtn,
        // which initListsner and bindData use.
        initView();
        initListsner();
        bindData();
    }

    private void initView() {
        setWhiteBarColor();
        // The cast yields null when no extra was supplied.
        inoutModel = (OrderDetailModel.InoutBean) getIntent().getSerializableExtra("inoutModel");
        initTitleLayout("发货详情");
        mPayBtn = findViewById(R.id.btn_get_pay);
        mBtnsLayout = findViewById(R.id.layout_btns);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SentDetailAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        View headerView = getLayoutInflater().inflate(R.layout.layout_sent_msg, null);
        // The header carries the summary fields and the copy button, so initHeaderView is run on
        // it before bindData writes any text.
        mAdapter.setHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mAdapter.setFooterView(footerView);


        initHeaderView(headerView);

        // The title bar's add button is reused as the share button, with a share icon and this
        // activity as its click handler.
        mShareImg = findViewById(R.id.btn_add);
        mShareImg.setVisibility(View.VISIBLE);
        mShareImg.setImageResource(R.drawable.icon_share_black);
        mShareImg.setOnClickListener(this);

    }

    private void initHeaderView(View view) {
        mSentDateText = view.findViewById(R.id.tv_sent_date);
        mSentQtyText = view.findViewById(R.id.tv_qty_sent);
        mSentQtyText2 = view.findViewById(R.id.tv_qty_sent_2);
        mIoIdText = view.findViewById(R.id.tv_io_id);
        mWmsText = view.findViewById(R.id.tv_wms);
        mUserText = view.findViewById(R.id.tv_user);

        mGetTypeText = view.findViewById(R.id.tv_get_type);
        mAmountText = view.findViewById(R.id.tv_amount);
        mLessAmountText = view.findViewById(R.id.tv_amount_less);
        mFreightText = view.findViewById(R.id.tv_frieght);
        mMolingText = view.findViewById(R.id.tv_amount_moling);
        mPaymentText = view.findViewById(R.id.tv_payment);
        mCopyBtn = view.findViewById(R.id.btn_copy);

    }

    private void bindData() {
        if (inoutModel == null) {
            return;
        }
        mSentDateText.setText(inoutModel.io_date);
        mSentQtyText.setText("发货" + inoutModel.totalQty + "件");
        mSentQtyText2.setText(inoutModel.totalQty + "件");
        mIoIdText.setText(inoutModel.io_id);
        if (SmallApp.instance().getAdvancedEdition()) {
            mWmsText.setText(inoutModel.wms_co_name);
        } else {
            mWmsText.setText("主仓");
        }
        mUserText.setText(inoutModel.modifier_name);

        //单据金额
        mAmountText.setText(CurrencyUtil.getCurrencyFormat(inoutModel.totalAmount));
        // Outstanding amount is pay_amount minus paid_amount, computed as a decimal string: 120.00
        // and 100.00 give "20.00", shown as "(待收" plus the formatted 20.00. A zero difference
        // leaves the label blank.
        String result = CurrencyUtil.subtractBigDecimal(inoutModel.pay_amount, inoutModel.paid_amount);
        float resultFloat = StringUtil.toFloat(result);
        String lessAmount = "";
        if (resultFloat != 0) {
            lessAmount = "(待收" + CurrencyUtil.getCurrencyFormat(result) + ")";
        }
        mLessAmountText.setText(lessAmount);

        // 邮费
        mFreightText.setText(CurrencyUtil.getCurrencyFormat(inoutModel.freight));

        //抹零
        mMolingText.setText(CurrencyUtil.getCurrencyFormat(inoutModel.free_amount));

        float floatPay = StringUtil.toFloat(inoutModel.pay_amount);
        float floatPaid = StringUtil.toFloat(inoutModel.paid_amount);

        // Same difference taken as floats; any nonzero value, negative included, shows the pay
        // button. For example, 50 minus 50 hides it.
        int visibleState = floatPay - floatPaid != 0 ? View.VISIBLE : View.GONE;

        mPayBtn.setVisibility(visibleState);//判断按钮是否显示付款按钮

        // When l_id is null, only the company name and two trailing spaces are shown.
        mGetTypeText.setText(inoutModel.logistics_company + "  " + (inoutModel.l_id != null ? inoutModel.l_id : ""));

        // 按照商品分组
        ArrayList<String> iidList = new ArrayList<>();
        HashMap<String, ProductModel> productMap = new HashMap<>();

        for (SkuCheckModel item : inoutModel.items) {
            ProductModel productModel;
            if (!iidList.contains(item.i_id)) {
                iidList.add(item.i_id);
                productModel = new ProductModel();
                productModel.i_id = item.i_id;
                productModel.name = item.name;
                productModel.pic = item.pic;
                productModel.skus = new ArrayList<>();
                productMap.put(item.i_id, productModel);
            } else {
                productModel = productMap.get(item.i_id);
            }
            productModel.skus.add(item);
        }

        ArrayList<ProductModel> resultList = new ArrayList<>();
        for (String i_id : iidList) {
            ProductModel productModel = productMap.get(i_id);
            ArrayList<String> colorList = new ArrayList<>();
            ArrayList<String> sizeList = new ArrayList<>();
            //商品价格范围
            String maxPrice = productModel.skus.get(0).sale_price;
            String minPrice = productModel.skus.get(0).sale_price;
            for (SkuModel skuModel : productModel.skus) {

                //只取第一个图片做分享
                if(StringUtil.isEmpty(mShareImgUrl)&&!StringUtil.isEmpty(skuModel.pic)){
                    mShareImgUrl=skuModel.pic;
                }

                //获取商品最高最低价格
                if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(skuModel.sale_price)) {
                    maxPrice = skuModel.sale_price;
                }
                if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(skuModel.sale_price)) {
                    minPrice = skuModel.sale_price;
                }
                // setSkuColorAndSize runs before color and size are read, so the lists below use
                // whatever it sets on the SKU.
                BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
                // Distinct colors and sizes, in the order they first appear.
                if (!colorList.contains(skuModel.color))
                    colorList.add(skuModel.color);
                if (!sizeList.contains(skuModel.size))
                    sizeList.add(skuModel.size);
            }
            productModel.max_price = maxPrice;
            productModel.min_price = minPrice;
            productModel.colorList = colorList;
            productModel.sizeList = sizeList;
            // Called only after the price range and the color and size lists are set on the
            // product it receives.
            productModel.colorSkusModels = GoodsSortUtil.getColorSkusModels(productModel);
            resultList.add(productModel);
        }

        // setNewData replaces the whole list, so a rebind after getInoutDetail does not duplicate
        // rows.
        mAdapter.setNewData(resultList);
    }

    private void initListsner() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        View printJiaoJie = findViewById(R.id.btn_print_jiaojie);
        View printSent = findViewById(R.id.btn_print_sent);

        printJiaoJie.setOnClickListener(this);
        printSent.setOnClickListener(this);

        mCopyBtn.setOnClickListener(this);

        printJiaoJie.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press opens printer selection for handover printing instead of printing
                // straight away.
                new PrintManager(SentDetialActivity.this,PrintTypeEnum.PRINT_HANDOVER).showPrintersDialog(-1);
                // Returning true consumes the long press, so on release Android does not also
                // fire the normal click and print.
                return true;
            }
        });
        printSent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new PrintManager(SentDetialActivity.this, PrintTypeEnum.INOUT_ORDER).showPrintersDialog(-1);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_pay:
                // 跳转至去收款页面
                getClearAccountUrl();
                break;
            case R.id.btn_cancel:    //作废
                // Voiding runs only after the user confirms in this dialog.
                JhtDialog.showConfirm(SentDetialActivity.this, "确认作废？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelPickOrder();
                    }
                });
                break;
            case R.id.btn_copy:
                // Unlike the header text, the two spaces are added only when l_id exists, so a
                // null l_id copies the bare company name.
                String text = inoutModel.logistics_company + (inoutModel.l_id != null ? "  " + inoutModel.l_id : "");
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                cm.setPrimaryClip(clip);
                showToast("已复制快递信息到剪切板");
                break;
            case R.id.btn_add:
                //分享
                if (StringUtil.isEmpty(shareUrl)) {
                    getShareUrl();
                } else {
                    doShare();
                }
                break;
            case R.id.btn_print_jiaojie:
                printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
                // Both print buttons send the same io_id and warehouse id; only the print type
                // differs.
                printManager.printOrder(inoutModel.io_id, inoutModel.wms_co_id);
                break;
            case R.id.btn_print_sent:
                printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
                printManager.printOrder(inoutModel.io_id, inoutModel.wms_co_id);
                break;
        }
    }



    /**
     * Posts one JSON string with share_type "Inout" and share_id set to io_id. On success it
     * prefixes MapiConfig.URL_ROOT to the returned share_url, creates the share manager and shares
     * at once. mShareManager is created only here; doShare uses it only when shareUrl is
     * non-empty, and both are set together.
     */
    private void getShareUrl() {
        if (inoutModel == null) {
            return;
        }
        showProgress();

        JSONObject params = new JSONObject();
        params.put("share_type", "Inout");
        params.put("share_id", inoutModel.io_id);

        ArrayList<Object> list = new ArrayList<>();
        list.add(params.toJSONString());

        NetHelper.post("/jht/webapi/shareproxy.aspx",
                "LoadShareUrl", list, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject bean, String msg) {
                        dismissProgress();
                        // A response without share_url sets no link, so the next tap tries the
                        // request again.
                        if (bean.containsKey("share_url")) {
                            mShareManager = new WechatShareManager(SentDetialActivity.this);
                            shareUrl = MapiConfig.URL_ROOT + bean.getString("share_url");
                            doShare();
                        } else {
                            showToast("获取链接失败");
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(SentDetialActivity.this, msg);
                    }
                });
    }

    /**
     * The description is the formatted total, a newline, then io_date cut to 16 characters: a
     * 19-character value keeps only its first 16 characters.
     */
    private void doShare() {
        String desc = "";
        if (inoutModel != null) {
            desc = CurrencyUtil.getCurrencyFormat(inoutModel.totalAmount) + "\n";
            if (inoutModel.io_date != null && inoutModel.io_date.length() > 16) {
                desc += inoutModel.io_date.substring(0, 16);
            } else {
                desc += inoutModel.io_date;
            }
        }
        // The share title is the customer company name followed by "的发货分享", paired with the cached
        // image URL.
        String title = inoutModel.drp_co_name;
        if (!StringUtil.isEmpty(shareUrl)) {
            WechatShareManager.ShareContentWebpage shareContentWebpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title + "的发货分享", desc, shareUrl, mShareImgUrl);
            // 0: 分享到微信会话
            mShareManager.shareByWebchat(shareContentWebpage, 0);
        }
    }


    /**
     * Sends the single io_id; on success it returns RESULT_OK and closes, so the caller can
     * refresh its list.
     */
    private void cancelPickOrder() {
        if (inoutModel == null) {
            return;
        }

        showProgress();
        List<Object> list = new ArrayList<>();
        list.add(inoutModel.io_id);

        NetHelper.post("/jht/webapi/saleorder.aspx", "CancelPickOrder", list,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object bean, String msg) {
                        dismissProgress();
                        showToast("作废成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(SentDetialActivity.this, msg);
                    }
                });
    }

    /**
     * Requests a settlement page for just this shipment. The date range starts and ends on
     * io_date, and both the purchaser and drp ids are drp_co_id. The returned url opens in a web
     * view with request code 10, whose OK result triggers onActivityResult.
     */
    private void getClearAccountUrl() {
        if (inoutModel == null) {
            return;
        }
        showProgress();

        List<Object> ioIds = new ArrayList<>();
        ioIds.add(inoutModel.io_id);

        List<Object> list = new ArrayList<Object>();
        JSONObject params = new JSONObject();
        params.put("type", "ClearAccountByInout");
        params.put("io_ids", ioIds);
        params.put("begin_date", inoutModel.io_date);
        params.put("end_date", inoutModel.io_date);
        params.put("purchaser_co_id", inoutModel.drp_co_id);
        params.put("drp_co_id", inoutModel.drp_co_id);

        list.add(params.toJSONString());

        NetHelper.post("/jht/webapi/transfer.aspx", "CreateTransfer", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object bean, String msg) {
                dismissProgress();
                // The success body is treated as a string. If it is not JSON or has no url key,
                // nothing happens beyond dismissing the progress dialog.
                String returnJson = (String) bean;
                if (StringUtil.isJson(returnJson)) {
                    JSONObject jsonObject = JSON.parseObject(returnJson);
                    if (jsonObject.containsKey("url")) {
                        Intent intent = new Intent(SentDetialActivity.this, JstWebViewActivity.class);
                        intent.putExtra("url", jsonObject.getString("url"));
                        intent.putExtra("color", "#ffffff");
                        startActivityForResult(intent, 10);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SentDetialActivity.this, msg);
            }
        });
    }

    /**
     * Reloads the record but copies back only paid_amount, pay_amount and free_amount, so the
     * other fields and the item list stay as first passed in. It then rebinds the views and sets
     * result -2 with the updated record for the caller.
     */
    private void getInoutDetail() {
        showProgress();
        List<Object> list = new ArrayList<>();
        list.add(inoutModel.io_id);
        NetHelper.post("/jht/webapi/inout.aspx", "LoadInout", list, new RequestCallBack<OrderDetailModel.InoutBean>() {
            @Override
            public void onSuccess(OrderDetailModel.InoutBean bean, String msg) {
                inoutModel.paid_amount = bean.paid_amount;
                inoutModel.pay_amount = bean.pay_amount;
                inoutModel.free_amount = bean.free_amount;
                bindData();
                dismissProgress();
                Intent intent = new Intent();
                intent.putExtra("inoutModel", inoutModel);
                SentDetialActivity.this.setResult(-2, intent);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SentDetialActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, and only the payment page is started here, sets result -2 first so the
        // caller sees a change even if the reload fails. A successful getInoutDetail then replaces
        // it with a result that carries the record.
        if (resultCode == RESULT_OK) {
            setResult(-2);
            getInoutDetail();
        }
    }
}
