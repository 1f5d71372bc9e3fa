/*
 * Shows a subscription purchase page built from a VersionModel passed in the fragment arguments
 * under "model". initView reads the model and calls bindData, which fills in the feature tiles,
 * the banner, the message list and, when the model has fee options, the seat-count and period
 * picker. That picker keeps the selected period in mSelectFeeModel and the seat count in
 * mOrdersAccountEt; both feed updatePaymentPrice and later getPayMsg. Pressing pay checks the
 * count, lets the user pick WeChat or Alipay, then asks the server for pay info and hands it to
 * the matching payment SDK.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jelly.thor.maxnumberet.MaxEditTextView;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MImageView;
import com.tortarel.JustErp.lib.style.view.xbanner.XBanner;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.activity.VersionDetailActivity;
import com.tortarel.juhuotong.ui.home.adapter.VersionMsgAdapter;
import com.tortarel.juhuotong.ui.home.model.bean.Advert;
import com.tortarel.juhuotong.ui.home.popu.PayTypeChooseDialog;
import com.tortarel.juhuotong.ui.home.weidget.ConnectQRDialog;
import com.tortarel.juhuotong.util.AliPayHelper;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class DingyuePayFragment extends BaseFragment<BasePresenter> {
    private View mPayBtn;
    private View mConnectBtn;
    /**
     * True when the model carries at least one fee option. It decides whether the buy section or
     * the contact section is shown, and it is also passed to VersionDetailActivity.
     */
    private boolean isFreeVersion;
    private MaxEditTextView mOrdersAccountEt;
    /**
     * Lowest seat count the user may buy, kept as a numeric string because every comparison and
     * arithmetic step goes through NumberUtils on strings.
     */
    private String mOrdersAccountInputMin = "1";
    private TextView mPayAmountText;
    /**
     * Pixel width given to each period card. It stays 0 until the post in bindChooseOrderData
     * measures the page, so cards bound before that run get width 0.
     */
    private int mAccountPaymentItemWidth = 0;

    @Override
    protected BasePresenter createPresenter() {
        // This page has no presenter; its network work is done directly through NetHelper.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_version_pay;
    }


    private VersionModel mVersionModel;
    private TextView mVipTitleText;
    private FlowLayout mItemsFlowLayout;
    private FlowLayout mVipItemsFlowLayout;
    private LinearLayout mOrdersLayout;

    @Override
    protected void initView(View view) {
        mVersionModel = getArguments().getParcelable("model");
        // Takes buyUserCount as the minimum when it is at least 1, otherwise falls back to "1".
        // For example, "5" gives a minimum of 5, while "0" or a null model gives 1.
        mOrdersAccountInputMin = mVersionModel != null && NumberUtils.compareTo(mVersionModel.buyUserCount, "1") >= 0 ? mVersionModel.buyUserCount : "1";
        mPayBtn = view.findViewById(R.id.btn_pay);
        mConnectBtn = view.findViewById(R.id.btn_connect);
        mVipTitleText = findViewById(R.id.tv_vip_title);
        mItemsFlowLayout = findViewById(R.id.layout_items);
        mVipItemsFlowLayout = findViewById(R.id.layout_items_vip);
        mBanner = findViewById(R.id.banner);
        mOrdersLayout = findViewById(R.id.layout_orders);
        mPayAmountText = findViewById(R.id.tv_pay_amount);
        // Binding runs here, right after the views are looked up, because bindData and its helpers
        // rely on these fields being set.
        bindData();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeChooseDialog();
            }
        });
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMiniImgDialog(getResources().getDrawable(R.drawable.pic_connect));
            }
        });
        ((View) findViewById(R.id.tv_fuwuxieyi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewUtil.getWebIntent(getActivity(), "https://docs.example/docs/share/9d55629a-e66a-40e7-87af-eba1cf83a81d");
                intent.putExtra("color", "#ffffff");
                startActivity(intent);
            }
        });
        ((View) findViewById(R.id.tv_yinsixieyi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewUtil.getWebIntent(getActivity(), "https://docs.example/docs/share/a7d0243f-7702-414c-a182-2d874fb79f4c");
                intent.putExtra("color", "#ffffff");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(View mRoot, Bundle savedInstanceState) {

    }

    public void bindData() {
        if (mVersionModel == null) {
            return;
        }
        // A non-empty fee list turns on the buy layout and hides the connect layout; an absent or
        // empty list does the reverse.
        isFreeVersion = mVersionModel.fee != null && mVersionModel.fee.size() > 0;
        ((View) findViewById(R.id.layout_buy)).setVisibility(isFreeVersion ? View.VISIBLE : View.GONE);
        ((View) findViewById(R.id.layout_connect)).setVisibility(isFreeVersion ? View.GONE : View.VISIBLE);
        mVipTitleText.setText(mVersionModel.vipTitle);
        // Tiles from vipBlock go into the VIP flow layout (isGaojie true), and tiles from vip go
        // into the plain one.
        if (mVersionModel.vipBlock != null) {
            addItemView(true,mVersionModel.vipBlock);
        }
        if (mVersionModel.vip != null) {
            addItemView(false,mVersionModel.vip);
        }
        // The whole ad area is hidden when there are no ads, so no empty banner is left on the
        // page.
        if (mVersionModel.ad != null && mVersionModel.ad.size() > 0) {
            bindAdData(mVersionModel.ad);
        } else {
            ((View) findViewById(R.id.layout_ad)).setVisibility(View.GONE);
        }

        // The period picker is only bound when fee options exist, which is the same condition that
        // makes the buy layout visible.
        if (isFreeVersion) {
            bindChooseOrderData(mVersionModel.fee);
        }
        if (mVersionModel.message != null && mVersionModel.message.size() > 0) {
            bindMsgData(mVersionModel.message);
        }

    }

    private XBanner mBanner;

    /**
     * Each ad is copied into an Advert, with pic as the image and url as the click target. The
     * banner only auto-plays when there is more than one slide.
     */
    private void bindAdData(ArrayList<VersionModel.AdModel> adModelList) {
        ArrayList<Advert> adverts = new ArrayList<>();
        for (VersionModel.AdModel adModel : adModelList) {
            Advert advert = new Advert();
            advert.url = adModel.pic;
            advert.destUrl = adModel.url;
            adverts.add(advert);
        }
        mBanner.setAutoPlayAble(adverts.size() > 1);
        mBanner.setBannerData(R.layout.recmd_banner_item_layout, adverts);
        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, final int position) {
                final MImageView draweeView = view.findViewById(R.id.sdv_img_banner);
                if (model instanceof Advert) {
                    final Advert advert = (Advert) model;
                    ImageLoaderManager.loadImage(getActivity(), advert.url, draweeView);
                    // The destination is stored on the view under its own id key. The click
                    // handler reads it back from the tag instead of capturing the model.
                    draweeView.setTag(R.id.sdv_img_banner, advert.destUrl);
                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) draweeView.getTag(R.id.sdv_img_banner);
                            if (!StringUtil.isEmpty(url)) {
                                // Invite pages get the user's company id appended as invitecoid,
                                // so the opened page knows who is inviting.
                                if (url.contains("fuli/Inviteregister")) {
                                    url += "?invitecoid=" + JustSP.getInstance().getUserCoID();
                                }
                                startActivity(WebViewUtil.getWebIntent(getActivity(), url));
                            }
                        }
                    });
                }
            }
        });


    }

    //根据rv自适应3个半宽
    private void bindChooseOrderData(final ArrayList<VersionModel.FeeModel> feeModels) {
        // Returns without binding when the fragment has no root view yet. In that case the order
        // section stays as the layout defines it.
        final View contentView = getView();
        if (contentView == null) {
            return;
        }
        if (feeModels != null && !feeModels.isEmpty()) {
            // The first fee option is preselected at index 0. An empty list returns before the
            // order layout is made visible.
            mSelectFeeModel = new Pair<>(0, feeModels.get(0));
        } else {
            return;
        }
        mOrdersLayout.setVisibility(View.VISIBLE);
        mOrdersAccountEt = contentView.findViewById(R.id.orders_account_et);
        // The editor accepts 0 to 999999, and each text change recomputes the displayed total.
        mOrdersAccountEt.setModule(0,999999,true, text -> updatePaymentPrice());
        mOrdersAccountEt.setOnFocusChangeListener(new MaxEditTextView.FocusChangeListenerCallback() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the field, a count above the minimum is kept. Anything equal
                // to or below the minimum is replaced with the minimum, so a typed 0 becomes, say,
                // 5 when the minimum is 5.
                if (!hasFocus) {
                    if (NumberUtils.compareTo(mOrdersAccountEt.getText().toString(), mOrdersAccountInputMin) > 0) {
                        return;
                    }
                    mOrdersAccountEt.setText(mOrdersAccountInputMin);
                }
            }
        });
        mOrdersAccountEt.setText(mOrdersAccountInputMin);
        contentView.findViewById(R.id.orders_account_reduce_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                String current = mOrdersAccountEt.getText().toString();
                // Decrement stops at the minimum. With minimum 5, pressing minus at 5 does
                // nothing, and at 6 it sets 5.
                if (NumberUtils.compareTo(current, mOrdersAccountInputMin) <= 0) {
                    return;
                }
                mOrdersAccountEt.setText(NumberUtils.sub(current,"1"));
            }
        });
        contentView.findViewById(R.id.orders_account_add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment has no check here; the upper bound depends on the editor's 999999
                // setting.
                String current = mOrdersAccountEt.getText().toString();
                mOrdersAccountEt.setText(NumberUtils.add(current,"1"));
                closeKeyboard();
            }
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.orders_rv);
        recyclerView.addItemDecoration(new UniversalItemDecoration(IntEKt.dp2px(10)));
        final BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<VersionModel.FeeModel>(R.layout.layout_teuqan_orders_msg, feeModels, NoDataTypeEnum.NULL) {
            @Override
            public void convert(BaseViewHolder helper, final VersionModel.FeeModel item, final int position) {
                // Each card is forced to the computed width, so the row shows a fixed number of
                // cards regardless of how long the text is.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
                lp.width = mAccountPaymentItemWidth;
                helper.itemView.setLayoutParams(lp);
                ((TextView) helper.getView(R.id.tv_time)).setText(item.periodName);
                ((TextView) helper.getView(R.id.tv_amount)).setText(item.freePrice);
                // Selection is tracked by adapter position in mSelectFeeModel.first, not by a flag
                // on the item.
                helper.itemView.setSelected(position == mSelectFeeModel.getFirst());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeKeyboard();
                        // Only the old and new positions are refreshed. The non-empty payload
                        // sends them to the payload overload below, which just toggles the
                        // selected state instead of rebinding the whole card.
                        int lastSelectIdx = mSelectFeeModel.getFirst();
                        mSelectFeeModel = new Pair<>(position, item);
                        notifyItemChanged(lastSelectIdx, "");
                        notifyItemChanged(position, "");
                        updatePaymentPrice();
                    }
                });
            }

            @Override
            protected void convert(BaseViewHolder helper, VersionModel.FeeModel item, List<Object> payloads) {
                // Uses the holder's current binding position, so the selection stays correct even
                // when the captured position is out of date.
                helper.itemView.setSelected(mSelectFeeModel.getFirst() == helper.getBindingAdapterPosition());
            }
        };
        recyclerView.setAdapter(adapter);
        // Posted so that it runs after layout, when contentView has a measured width. It then
        // recomputes the card width, refreshes the total and rebinds every card with that width.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int fillWidth = contentView.getWidth();

                // More than three options: three and a half cards fit the width after 55dp of
                // padding, hinting that the row scrolls. For example, at 1080px and 3x density:
                // (1080 − 165) / 3.5 = 261px.
                if (feeModels.size() > 3) {
                    mAccountPaymentItemWidth = (int) ((fillWidth - IntEKt.dp2px(55)) / 3.5);
                } else {
                    // Three or fewer options share the width after 20dp of padding plus 10dp of
                    // decoration per card. For example, two cards at 1080px and 3x density: (1080
                    // − 60 − 60) / 2 = 480px.
                    int decorationWidth = 0;
                    for (int i = 0; i < feeModels.size(); i++) {
                        decorationWidth += IntEKt.dp2px(10);
                    }
                    mAccountPaymentItemWidth = (fillWidth - IntEKt.dp2px(20) - decorationWidth) / feeModels.size();
                }
                Timber.tag("123===").e("获取当前界面宽度======" + contentView.getWidth());
                updatePaymentPrice();
                RecyclerView recyclerView = contentView.findViewById(R.id.orders_rv);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

    }

    private void closeKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // Hides the keyboard tied to the seat-count editor; skipped when the fragment is detached
        // from its activity.
        CommonUtils.closeKeyboard(getActivity(), mOrdersAccountEt);
    }

    /**
     * Pairs the selected adapter position with its fee option. It is set in bindChooseOrderData
     * and replaced on each card tap.
     */
    private Pair<Integer, VersionModel.FeeModel> mSelectFeeModel;

    private void updatePaymentPrice() {
        if (mSelectFeeModel != null && mSelectFeeModel.getSecond() != null) {
            // Total = the selected period's price × the typed seat count. For example, "199" × "3"
            // gives 597 before formatNumber formats it for display.
            String payAmount = NumberUtils.mul(mSelectFeeModel.getSecond().freePrice, mOrdersAccountEt.getText().toString());
            mPayAmountText.setText(StringEKt.formatNumber(payAmount));
        }
    }

    private void bindMsgData(ArrayList<VersionModel.MsgModel> msgModelList) {
        // Flattens groups into one list: type 1 rows are group titles and type 2 rows are their
        // messages. Two groups holding two and zero messages give title, msg, msg, title.
        RecyclerView rvMsg = findViewById(R.id.rv_msg);
        rvMsg.setLayoutManager(new LinearLayoutManager(getActivity()));
        VersionMsgAdapter msgAdapter = new VersionMsgAdapter();
        msgAdapter.bindToRecyclerView(rvMsg);
        List<GroupItem> datas = new ArrayList<>();
        for (VersionModel.MsgModel msgModel : msgModelList) {
            GroupItem title = new GroupItem();
            title.setType(1);
            title.setData(msgModel.title);
            datas.add(title);
            if (msgModel.data != null) {
                for (VersionModel.MessageModel messageModel : msgModel.data) {
                    GroupItem child = new GroupItem();
                    child.setType(2);
                    child.setData(messageModel.message);
                    datas.add(child);
                }
            }
        }
        msgAdapter.setNewData(datas);
    }

    private ConnectQRDialog mMiniProImageDialogSelector;

    private void showMiniImgDialog(Drawable drawable) {
        // The dialog is created once and reused. Each call swaps its image and re-attaches the
        // listener.
        if (mMiniProImageDialogSelector == null) {
            mMiniProImageDialogSelector = new ConnectQRDialog(mFragmentActivity);
        }
        mMiniProImageDialogSelector.setImgDrable(drawable);
        mMiniProImageDialogSelector.show();
        mMiniProImageDialogSelector.setIClickListener(new ConnectQRDialog.IClickListener() {
            @Override
            public void downLoadImgClick(final boolean downloadSuccess) {
                // The download result is handled on the UI thread, because toasts and dismissing
                // the dialog must run there. The dialog view is reset whether or not the download
                // succeeded.
                mFragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogJst.stopLoading();
                        if (downloadSuccess) {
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

    /**
     * Sends the chosen period, seat count, amount and pay channel to CreatAppPay as one JSON
     * string. It then passes the returned pay_info to the WeChat or Alipay flow chosen by isWxPay.
     * It does nothing when no period is selected.
     */
    protected void getPayMsg(final boolean isWxPay) {
        if (mSelectFeeModel != null && mSelectFeeModel.getSecond() != null) {
            // The count is read once. The same value goes into the request and into the payment
            // amount.
            final String userCount = mOrdersAccountEt.getText().toString();
            VersionModel.FeeModel feeModel = mSelectFeeModel.getSecond();
            String payAmount = NumberUtils.mul(feeModel.freePrice, userCount);
            List<Object> models = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("userCount", userCount);
            jsonObject.put("addProtocol", false);
            jsonObject.put("autoId",feeModel.autoId);
            jsonObject.put("type", isWxPay ? "wxpay" : "alipay");
            models.add(jsonObject.toJSONString());
            showProgress();
            NetHelper.post("/jht/webapi/pay.aspx", "CreatAppPay", models, new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    dismissProgress();
                    // pay_info is an embedded JSON string for WeChat, parsed into a PayReq. For
                    // Alipay it is passed to the SDK as it is.
                    String payInfo = response.getString("pay_info");
                    if (isWxPay) {
                        wechatPay(JSONObject.parseObject(payInfo, PayReq.class));
                    } else {
                        new AliPayHelper().payV(getActivity(), payInfo, new OnCommitListener() {
                            @Override
                            public void onCommit(Object ob, String result) {
                                // A result of "0" is treated as success: the confirm dialog tells
                                // the user to sign in again, and confirming logs out. Any other
                                // result is shown as a failure with the raw result appended.
                                if (result.equals("0")) {
                                    JhtDialog.showConfirm(getActivity(), "你已购买成功，请退出后重新登录。确认后返回登录页面重新登录", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LoginUtil.loginOut(getActivity());
                                        }
                                    });

                                } else {
                                    JhtDialog.showConfirm(getActivity(), "支付失败：" + result, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }

                        });

                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Both outcomes dismiss the progress shown before the request; a failure shows
                    // the server's message.
                    dismissProgress();
                    JhtDialog.showError(getActivity(), errorMsg);
                }
            });
        }

    }

    private void showDFHint(String msg) {
        DFIosStyleHint.showNow(this, msg, "", "确定");
    }

    private void showPayTypeChooseDialog() {
        // Two checks run before the payment dialog: the count must be at least 1 (otherwise a
        // toast), and it must reach mOrdersAccountInputMin (otherwise a hint dialog that shows
        // both numbers).
        String userCount = mOrdersAccountEt.getText().toString();
        if (NumberUtils.compareTo(userCount, "1") < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！");
            return;
        }
        if (NumberUtils.compareTo(userCount, mOrdersAccountInputMin) < 0) {
            showDFHint("当前输入的员工数为" + userCount + "，续费员工数要大于等于" + mOrdersAccountInputMin);
            return;
        }
        final PayTypeChooseDialog payTypeChooseDialog = new PayTypeChooseDialog(getActivity());
        // The dialog shows the total already displayed on the page rather than recomputing it.
        payTypeChooseDialog.setAmount(mPayAmountText.getText().toString());
        payTypeChooseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment dialog marks each option view with a Boolean tag: true for WeChat,
                // false for Alipay.
                boolean isWxPay = (boolean) v.getTag();
                getPayMsg(isWxPay);
            }
        });
        payTypeChooseDialog.show();
    }

    /**
     * App id used both to create the WeChat API instance and to register the app before sending
     * the pay request.
     */
    private final String WECHAR_APPID = "YOUR_WECHAT_APP_ID";

    private void wechatPay(PayReq req) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), WECHAR_APPID, true);
        msgApi.registerApp(WECHAR_APPID);
        // The request is only sent when WeChat is installed; otherwise a toast says so.
        if (msgApi != null && msgApi.isWXAppInstalled()) {
            msgApi.sendReq(req);
        } else {
            ToastUtil.getInstance().showToast("未安装微信");
        }

    }

    /**
     * Inflates one tile per VIP entry into the flow layout for its group. It tags each tile with
     * the entry name and the group flag, which the click handler reads to open
     * VersionDetailActivity.
     */
    private void addItemView(boolean isGaojie,ArrayList<VersionModel.VipModel> vipModelList) {
        for (final VersionModel.VipModel vipModel : vipModelList) {
            LinearLayout itemView;
            if (isGaojie) {
                itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_teuqan_item_gaojie, null);
                LinearLayout itemLayout = itemView.findViewById(R.id.layout_item_gaojie);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
                // Alternating margins by list index give a two-column look. Even indexes get 16dp
                // left and 10dp right, odd indexes 10dp left and 16dp right.
                lp.leftMargin = vipModelList.indexOf(vipModel) % 2 == 0 ? ViewUtil.dip2px(getActivity(), 16) : ViewUtil.dip2px(getActivity(), 10);
                lp.rightMargin = vipModelList.indexOf(vipModel) % 2 == 0 ? ViewUtil.dip2px(getActivity(), 10) : ViewUtil.dip2px(getActivity(), 16);
                itemLayout.setLayoutParams(lp);
            } else {
                itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_teuqan_item, null);
            }
            if (isGaojie) {
                mVipItemsFlowLayout.addView(itemView);
            } else {
                mItemsFlowLayout.addView(itemView);
            }
            TextView tv_name = itemView.findViewById(R.id.tv_name_vip);
            ImageView ivIcon = itemView.findViewById(R.id.iv_icon_vip);
            tv_name.setText(vipModel.name);
            ImageLoaderManager.loadImage(getActivity(), vipModel.pic, ivIcon);
            // The untagged slot holds the name and the btn_print_tag key holds the group flag; the
            // click handler reads both back from the view.
            itemView.setTag(vipModel.name);
            itemView.setTag(R.id.btn_print_tag, isGaojie);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String menuName = (String) v.getTag();
                    boolean isVip = (boolean) v.getTag(R.id.btn_print_tag);
                    Intent intent = new Intent(getActivity(), VersionDetailActivity.class);
                    intent.putExtra("menuName", menuName);
                    intent.putExtra("isGaojie", isVip);
                    intent.putExtra("isFreeVersion", isFreeVersion);
                    startActivity(intent);
                }
            });
        }


    }


}
