/*
 * Shows one subscription version's title, remark, picture and message list, and lets the user
 * either buy it or open a contact QR dialog. The host sets the model and the gaojie and
 * free-version flags before initView, which picks colors and sections from them. The purchase path
 * runs from the pay button to showPayDialog, which fetches the fee standards once and keeps them
 * in mFeeModels. The fee dialog returns a fee plan and user count, the pay-type dialog shows price
 * times count, and getPayMsg asks the server to create a payment whose pay_info goes to the WeChat
 * or Alipay SDK.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.SupperVersionMsgAdapter;
import com.tortarel.juhuotong.ui.home.model.VersionDetailModel;
import com.tortarel.juhuotong.ui.home.popu.PayTypeChooseDialog;
import com.tortarel.juhuotong.ui.home.popu.VersionFeeDialog;
import com.tortarel.juhuotong.ui.home.weidget.ConnectQRDialog;
import com.tortarel.juhuotong.util.AliPayHelper;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class VersionDetailFragment extends BaseFragment {
    private View mPayBtn;
    private TextView mTitleText;
    private TextView mContentText;
    private ImageView mImg;
    private ImageView mImg2;
    /**
     * May stay null; initView and bindData then skip every model-based binding.
     */
    private VersionDetailModel model;
    private LinearLayout mContentLayout;
    private RecyclerView mRecycleView;
    private SupperVersionMsgAdapter mAdapter;
    /**
     * Both flags are read only in initView and bindData, so they must be set before the view is
     * created.
     */
    private boolean isGaojie = false;
    private boolean isFreeVersion = false;
    private ConnectQRDialog mMiniProImageDialogSelector;
    /**
     * Null until the first fee request succeeds with a non-null list; while null, showPayDialog
     * fetches instead of opening a dialog.
     */
    private ArrayList<VersionModel.FeeModel> mFeeModels;
    /**
     * Set from the fee dialog's commit object: the first item is the chosen fee plan, the second
     * the user count as a string.
     */
    private Pair<VersionModel.FeeModel, String> feeModel;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_version_detail;
    }

    @Override
    protected void initView(View view) {
        mPayBtn = view.findViewById(R.id.btn_pay);
        mTitleText = view.findViewById(R.id.tv_title);
        mContentText = view.findViewById(R.id.tv_content);
        mImg = view.findViewById(R.id.img);
        mImg2 = view.findViewById(R.id.img2);
        mContentLayout = view.findViewById(R.id.layout_content);
        // The gaojie version uses dark grey text, any other the brown tone.
        mTitleText.setTextColor(isGaojie ? Color.parseColor("#262A2E") : Color.parseColor("#834D13"));
        mContentText.setTextColor(isGaojie ? Color.parseColor("#262A2E") : Color.parseColor("#834D13"));
        view.findViewById(R.id.iv_gaojie_tag).setVisibility(isGaojie ? View.VISIBLE : View.GONE);
        // A free version shows the pay section and hides the contact section; a paid one does the
        // opposite.
        view.findViewById(R.id.layout_pay).setVisibility(isFreeVersion ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.layout_connect).setVisibility(isFreeVersion ? View.GONE : View.VISIBLE);

        mContentLayout.setBackgroundColor(Color.parseColor(isFreeVersion ? "#ffffff" : "#FEF8F1"));
        // mAdapter is still null here, so bindData skips its list branch and the list is filled at
        // the end of initView instead.
        bindData();
        view.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the QR dialog with the bundled connect picture.
                showMiniImgDialog(getResources().getDrawable(R.drawable.pic_connect));
            }
        });
        mRecycleView = view.findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SupperVersionMsgAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        if (model != null) {
            mAdapter.setNewData(model.message);
        }
    }

    @Override
    protected void initListener() {
        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDialog();
            }
        });
    }

    public void setModel(VersionDetailModel model) {
        this.model = model;
    }

    public void setGaojie(boolean gaojie) {
        isGaojie = gaojie;
    }

    public void setFreeVersion(boolean freeVersion) {
        isFreeVersion = freeVersion;
    }

    /**
     * Can be called again after setModel to refresh a created view; it needs initView to have run,
     * since it writes to the text views directly. The picture goes into both image views, and
     * gaojie decides which one is visible.
     */
    public void bindData() {
        if (model != null) {
            mTitleText.setText(model.typeTitle);
            mContentText.setText(model.remark);
            ((BaseActivity) getActivity()).gotoShowImgActUrl(model.pic, mImg);
            ((BaseActivity) getActivity()).gotoShowImgActUrl(model.pic, mImg2);
            mImg.setVisibility(isGaojie ? View.GONE : View.VISIBLE);
            mImg2.setVisibility(isGaojie ? View.VISIBLE : View.GONE);
            if (null != mAdapter) {
                mAdapter.setNewData(model.message);
            }
        }
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * The body is one JSON string with the system and periodType fields.
     */
    protected void getVersionPrice() {
        List<Object> paramsList = new ArrayList<>();
        JSONObject js = new JSONObject();
        js.put("system", "android");
        js.put("periodType", "d");
        paramsList.add(js.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/admin.aspx", "GetFeeStandard",
                paramsList, new RequestCallBack<ArrayList<VersionModel.FeeModel>>() {
                    @Override
                    public void onSuccess(ArrayList<VersionModel.FeeModel> temp, String s) {
                        dismissProgress();
                        // A null result leaves mFeeModels null, so no dialog opens and the next
                        // tap fetches again.
                        mFeeModels = temp;
                        if (mFeeModels != null)
                            showPayDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        JhtDialog.showError(getActivity(), msg);
                    }
                });
    }

    private void showPayDialog() {
        // Once the fetch succeeds it calls back into this method with a non-null list, so the
        // request is made at most once per successful load.
        if (mFeeModels == null) {
            getVersionPrice();
            return;
        }
        VersionFeeDialog dialog = new VersionFeeDialog((BaseActivity) getActivity());
        dialog.setFeeModels(mFeeModels);
        dialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object obj, String str) {
                // A non-empty string asks for a document: "服务协议" (service agreement) opens one
                // page, any other text opens the other, both in a web view with a white color
                // extra.
                if (!StringUtil.isEmpty(str)) {
                    String url = "https://docs.example" + (str.equals("服务协议") ? "/docs/share/9d55629a-e66a-40e7-87af-eba1cf83a81d"
                            : "/docs/share/a7d0243f-7702-414c-a182-2d874fb79f4c");
                    Intent intent = WebViewUtil.getWebIntent(getContext(), url);
                    intent.putExtra("color", "#ffffff");
                    startActivity(intent);
                    return;
                }
                // An empty string means a plan was picked, and obj is the fee plan and user count
                // pair.
                feeModel = (Pair) obj;
                showPayTypeChooseDialog();
            }
        });
        dialog.show();
    }

    private void showPayTypeChooseDialog() {
        String num = feeModel.getSecond();
        // Counts that compare below "1" are refused with a toast asking for the user count.
        if (NumberUtils.compareTo(num, "1") < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！");
            return;
        }
        // The amount is the plan's freePrice times the count, e.g. price 50 and count 3 give 150.
        String money = NumberUtils.mul(feeModel.getFirst().freePrice, num);
        PayTypeChooseDialog dialog = new PayTypeChooseDialog((Activity) getContext());
        dialog.setAmount(money);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag holds a Boolean, true for WeChat Pay and false for
                // Alipay.
                boolean isWxPay = (boolean) view.getTag();
                getPayMsg(isWxPay);
            }
        });
        dialog.show();
    }

    protected void getPayMsg(boolean isWxPay) {
        // The count is checked and the amount recomputed again, so the request carries the same
        // figures the pay-type dialog showed.
        String num = feeModel.getSecond();
        if (NumberUtils.compareTo(num, "1") < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！");
            return;
        }
        String money = NumberUtils.mul(feeModel.getFirst().freePrice, num);
        List<Object> paramsList = new ArrayList<>();
        JSONObject js = new JSONObject();
        js.put("payAmount", money);
        js.put("userCount", num);
        js.put("addProtocol", false);
        js.put("autoId", feeModel.getFirst().autoId);
        js.put("type", isWxPay ? "wxpay" : "alipay");
        paramsList.add(js.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/pay.aspx", "CreatAppPay", paramsList,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result, String s) {
                        DialogJst.stopLoading();
                        // pay_info is parsed into a PayReq for WeChat but passed as a raw string
                        // to Alipay.
                        String payMsg = result.getString("pay_info");
                        if (isWxPay) {
                            wechatPay(JSONObject.parseObject(payMsg, PayReq.class));
                        } else {
                            new AliPayHelper().payV(getActivity(), payMsg, new OnCommitListener() {
                                @Override
                                public void onCommit(Object result, String msg) {
                                    // An Alipay result of "0" shows a dialog telling the user to
                                    // log in again, and confirming it logs out.
                                    if (msg.equals("0")) {
                                        JhtDialog.showConfirm(getActivity(), "你已购买成功，请退出后重新登录。确认后返回登录页面重新登录", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                LoginUtil.loginOut(getActivity());
                                            }
                                        });
                                    } else {
                                        // Any other result shows a failure dialog whose confirm
                                        // button does nothing.
                                        JhtDialog.showConfirm(getActivity(), "支付失败：" + result, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.stopLoading();
                        JhtDialog.showError(getActivity(), msg);
                    }
                });
    }

    private void wechatPay(PayReq req) {
        // Creates and registers the WeChat API, and toasts instead of sending the request when
        // WeChat is not installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        if (null == msgApi || !msgApi.isWXAppInstalled()) {
            ToastUtil.getInstance().showToast("未安装微信");
            return;
        }
        msgApi.sendReq(req);
    }

    //弹出小程序大图弹窗
    private void showMiniImgDialog(Drawable drawable) {
        // The QR dialog is built once and reused on later taps.
        if (mMiniProImageDialogSelector == null) {
            mMiniProImageDialogSelector = new ConnectQRDialog(mFragmentActivity);
        }
        mMiniProImageDialogSelector.setImgDrable(drawable);
        mMiniProImageDialogSelector.show();
        mMiniProImageDialogSelector.setIClickListener(new ConnectQRDialog.IClickListener() {
            @Override
            public void downLoadImgClick(boolean isBitmap) {
                // The download result is handled on the UI thread: on success a toast is shown and
                // the dialog closes, on failure a toast asks to retry and the dialog stays open,
                // and either way its view is reset.
                mFragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogJst.stopLoading();
                        if (isBitmap) {
                            showToast("图片保存到本地相册");
                            mMiniProImageDialogSelector.dismiss();
                        } else {
                            showToast("下载失败，请稍后再试");
                        }
                        mMiniProImageDialogSelector.resetView();
                    }
                });
            }
        });
    }

}
