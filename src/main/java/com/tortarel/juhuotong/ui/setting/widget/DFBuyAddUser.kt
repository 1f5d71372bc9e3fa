/*
 * A bottom-sheet dialog where the user picks how many user accounts to buy, sees the price and
 * pays with WeChat or Alipay. On start it subscribes to pay events, requests the fee standard and
 * wires the controls. The fee model in mModel drives every price shown and the order sent to the
 * server, which returns the payment info for the chosen channel. WeChat success arrives later as a
 * PayCallbackEvent, while Alipay reports its result through its own callback.
 */
package com.tortarel.juhuotong.ui.setting.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.jelly.thor.maxnumberet.MaxEditTextView
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.view.JhtDialog
import com.tortarel.JustErp.lib.utils.com.ToastUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.RxBus
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.midappfeaturesmodule.event.PayCallTypeEnum
import com.tortarel.jht.midappfeaturesmodule.event.PayCallbackEvent
import com.tortarel.jht.midappfeaturesmodule.event.PayTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.R
import com.tortarel.juhuotong.ui.home.popu.PayTypeChooseDialog
import com.tortarel.juhuotong.util.AliPayHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.functions.Consumer

/**
 * 购买/新增账号
 */
class DFBuyAddUser : DFBase() {

    /**
     * These views are looked up on first use through requireView(), so they work only from
     * initView onward, while the fragment's view exists.
     */
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }

    private val mOrdersAccountReduceIv: ImageView by lazy { requireView().findViewById(R.id.orders_account_reduce_iv) }

    private val mOrdersAccountEt: MaxEditTextView by lazy { requireView().findViewById(R.id.orders_account_et) }

    private val mOrdersAccountAddIv: ImageView by lazy { requireView().findViewById(R.id.orders_account_add_iv) }

    private val mDayTv: TextView by lazy { requireView().findViewById(R.id.day_tv) }

    private val mHintV: TextView by lazy { requireView().findViewById(R.id.hint_v) }

    private val mDetailPriceTv: TextView by lazy { requireView().findViewById(R.id.detail_price_tv) }

    private val mFuwuTv: TextView by lazy { requireView().findViewById(R.id.fuwu_tv) }

    private val mYinsiTv: TextView by lazy { requireView().findViewById(R.id.yinsi_tv) }

    private val mPriceTv: TextView by lazy { requireView().findViewById(R.id.price_tv) }

    private val mPayTv: TextView by lazy { requireView().findViewById(R.id.pay_tv) }

    /**
     * Stays null until GetFeeStandard returns a non-empty list. While it is null, the price shows
     * "--" and handPay refuses to go on.
     */
    private var mModel: VersionModel.FeeModel? = null


    companion object {
        @JvmStatic
        fun newInstance() = DFBuyAddUser()
    }

    /**
     * The bus subscription comes first so a WeChat result can be received; initData starts the fee
     * request, and initEvent wires the controls.
     */
    override fun initView(view: View) {
        initBus()
        initData()
        initEvent()
    }

    override fun createView(): Int {
        return R.layout.midm_df_buy_add_user
    }


    /**
     * Only WeChat results are handled here. A success closes the dialog, and every other WeChat
     * outcome, as well as every non-WeChat event, is ignored. The subscription is tied to
     * viewLifecycleOwner.
     */
    private fun initBus() {
        RxBus.get().register(PayCallbackEvent::class.java, viewLifecycleOwner, Consumer { event: PayCallbackEvent ->
            if (event.type == PayTypeEnum.WX) {
                when (event.callBackType) {
                    PayCallTypeEnum.SUCCESS -> {
                        dismiss()
                    }
                    else -> {
                        return@Consumer
                    }
                }
            }
        }, Consumer { })
    }

    private fun initEvent() {

        mCloseIv.setOnClickListener { dismiss() }

        // Values of 1 or less are not decremented, so the minus button never takes the count below
        // 1.
        mOrdersAccountReduceIv.setOnClickListener {
            closeKeyboard()
            val v = mOrdersAccountEt.text.toString()
            val compareTo = NumberUtils.compareTo(v, "1")
            if (compareTo <= 0) return@setOnClickListener
            mOrdersAccountEt.setText(NumberUtils.sub(v, "1"))
            updatePaymentPrice()
        }

        // Edits made in the field itself also recompute the price through this callback.
        mOrdersAccountEt.setModule(0, 999999.0) {
            updatePaymentPrice()
        }
        // When focus leaves the field, any value not above 1 is reset to "1". This also covers
        // values typed in as 0.
        mOrdersAccountEt.setOnFocusChangeListener { view, b ->
            if (!b) {
                val v = mOrdersAccountEt.text.toString()
                val compareTo = NumberUtils.compareTo(v, "1")
                if (compareTo > 0) return@setOnFocusChangeListener
                mOrdersAccountEt.setText("1")
                updatePaymentPrice()
            }

        }

        // There is no upper check here; the count is raised by 1 as a number string.
        mOrdersAccountAddIv.setOnClickListener {
            closeKeyboard()
            val v = mOrdersAccountEt.text.toString()
            mOrdersAccountEt.setText(NumberUtils.add(v, "1"))
            updatePaymentPrice()
        }

        // 《服务协议》
        mFuwuTv.setOnClickListener {

            // Opens the agreement page in the app's web view, with a white color passed as an
            // extra.
            val intent = WebViewUtil.getWebIntent(activity, "https://docs.example/docs/share/service-agreement")
            intent.putExtra("color", "#ffffff")
            startActivity(intent)

        }
        // 《隐私政策》
        mYinsiTv.setOnClickListener {
            val intent = WebViewUtil.getWebIntent(activity, "https://docs.example/docs/share/privacy-policy")
            intent.putExtra("color", "#ffffff")
            startActivity(intent)

        }
        // 立即订购
        mPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // preventMultipoint on the line above throttles repeated taps, so one order flow
            // starts per tap burst.
            handPay()
        }
    }

    /**
     * Checks that the fee model is loaded and the count is at least 1, then shows the payment-type
     * chooser with the computed amount.
     */
    private fun handPay() {
        if (mModel == null) {
            ToastUtil.getInstance().showToast("会员信息获取失败，请重试！")
            return
        }

        //数量
        val v = mOrdersAccountEt.text.toString()
        val compareTo = NumberUtils.compareTo(v, "1")
        if (compareTo < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！")
            return
        }
        //需要支付的金额
        val mul = NumberUtils.mul(
            mOrdersAccountEt.text.toString(), mModel!!.spareDay, mModel!!.freePrice
        )

        PayTypeChooseDialog(context as Activity?).run {
            setAmount(mul)
            setOnClickListener {
                // The chosen option's tag is read as a Boolean and passed on as isWxPay, so true
                // means WeChat.
                getPayMsg(it.tag as Boolean)
            }
            show()
        }


    }


    /**
     * Re-reads and re-validates the count, because it may have changed while the chooser was open.
     * It relies on handPay having checked that mModel is not null.
     */
    private fun getPayMsg(isWxPay: Boolean) {
        //数量
        val v = mOrdersAccountEt.text.toString()
        val compareTo = NumberUtils.compareTo(v, "1")
        if (compareTo < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！")
            return
        }
        //需要支付的金额
        val mul = NumberUtils.mul(
            mOrdersAccountEt.text.toString(), mModel!!.spareDay, mModel!!.freePrice
        )
        // The server expects a list holding one JSON string, which carries the amount, the user
        // count, the fee autoId and the channel name.
        val param = arrayListOf<Any>().apply {
            add(JSONObject().apply {
                this["payAmount"] = mul
                this["userCount"] = v
                this["addProtocol"] = true
                this["autoId"] = mModel!!.autoId
                this["type"] = if (isWxPay) "wxpay" else "alipay"

            }.toJSONString())
        }

        // The loading dialog started here is stopped in both callbacks.
        DialogJst.startLoading(activity)
        NetHelper.post("/jht/webapi/pay.aspx", "CreatAppPay", param, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject, msg: String) {
                DialogJst.stopLoading()
                // pay_info holds the channel-specific payload: a JSON object for WeChat, or a
                // string passed straight to the Alipay helper.
                val pay_info = result.getString("pay_info")
                if (isWxPay) {
                    // The JSON fields are mapped onto PayReq by fastjson before the request is
                    // handed to the WeChat SDK.
                    var wxPayModel = JSONObject.parseObject(pay_info, PayReq::class.java)
                    wechatPay(wxPayModel)
                } else {
                    val aliPayHelper = AliPayHelper()
                    // A second argument of "0" is treated as success. Any other value shows a
                    // failure message that includes the first argument.
                    aliPayHelper.payV(activity, pay_info) { s, s1 ->


                        if (s1 == "0") {


                            // The dialog is dismissed only after the user confirms the success
                            // message.
                            JhtDialog.showConfirm(activity, "你已购买成功！") {
                                dismiss()
                            }
                        } else {

                            JhtDialog.showConfirm(
                                activity, "支付失败：$s"
                            ) {}


                        }
                    }
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.stopLoading()
                JhtDialog.showError(activity, msg)
            }

        })
    }


    /**
     * Sends the request without waiting for an answer. The result is handled only by the
     * PayCallbackEvent subscription in initBus.
     */
    internal fun wechatPay(weChatPay: PayReq) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)!!
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        // If WeChat is not installed, a toast is shown and no request is sent.
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.getInstance().showToast("未安装微信")
            return
        }
        iwxapi.sendReq(weChatPay)
    }

    private fun closeKeyboard() {
        // Skipped when the fragment is detached, because requireActivity() would throw.
        if (activity == null) return
        CommonUtils.closeKeyboard(requireActivity(), mOrdersAccountEt)

    }

    /**
     * 更新需要支付的金额
     *
     */
    private fun updatePaymentPrice() {
        // Shows "--" in both price views until the fee model has loaded.
        if (mModel == null) {
            mDetailPriceTv.text = "--"
            mPriceTv.text = "--"
        } else {
            val price =
                NumberUtils.mul(mOrdersAccountEt.text.toString(), mModel!!.spareDay, mModel!!.freePrice).formatNumber()
            // Shows the formula as count, days and unit price, followed by the formatted total.
            mDetailPriceTv.text =
                "${mOrdersAccountEt.text.toString()}用户 x ${mModel!!.spareDay}天 x ${mModel!!.freePrice}元 = ${price}元"
            mPriceTv.text = price
        }

    }


    /**
     * 获取收费标准
     */
    private fun initData() {
        // The request asks for daily-period Android pricing with spare days included.
        DialogJst.startLoading(activity)
        val param = ArrayList<Any>()
        param.add(JSONObject().apply {
            this["system"] = "android"
            this["periodType"] = "d"
            this["showSpareDay"] = "true"
        }.toJSONString())

        JustRequestUtil.post("/jht/webapi/admin.aspx", "GetFeeStandard", param,
            object : RequestCallBack<ArrayList<VersionModel.FeeModel>>() {
                override fun onSuccess(result: ArrayList<VersionModel.FeeModel>, msg: String) {
                    DialogJst.stopLoading()
                    // An empty list leaves mModel null and skips updateUi, so the day and hint
                    // texts keep their layout defaults.
                    if (result.isEmpty()) return
                    // Only the first fee entry is used.
                    mModel = result[0]
                    updateUi()
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.stopLoading()

                    // This one server message gets a dedicated hint whose confirm button closes
                    // the purchase dialog. All other failures show a generic error.
                    if (msg == "无有效合同") {
                        DFIosStyleHint.showNow(activity as BaseActivity, "当前为免费版/体验版，不支持添加员工，请在【我的】页面按账户购买专业版。", "", "确定", object : DFIosStyleHint.Callback {
                            override fun rightClick() {
                                dismiss()
                            }
                        })
                        return
                    }
                    JhtDialog.showError(activity, msg)
                }

            })
    }

    /**
     * 更新界面
     */
    private fun updateUi() {

        // Also builds the two-part hint text and refreshes the price, so all fee-based views
        // update together once the model arrives.
        mDayTv.text = if (mModel == null) "--" else "${mModel!!.spareDay}天"
        mHintV.setMoreStyle(
            TextMoreStyle.builder("请根据企业使用系统的员工数购买对应的用户数。例如：企业内仅 1 人使用本系统，购买1用户即可。若企业有 5 人使用，请购买 5 用户。").setTextColor(Color.parseColor("#7C8598")).build(),
            TextMoreStyle.builder("支持多终端同时登录使用。").setTextColor(Color.parseColor("#262A2E")).build()
        )

        updatePaymentPrice()
    }


    /**
     * Makes the dialog a full-width sheet pinned to the bottom, with height fitted to its content
     * and a slide-up animation.
     */
    override fun setDialogParams(window: Window) {
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        //用于设置底部dialog弹出动画
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params

    }
}
