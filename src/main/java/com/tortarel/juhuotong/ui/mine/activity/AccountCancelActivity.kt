/*
 * Lets the user request deletion of their account. Selecting the agreement row records consent,
 * and the link text opens the agreement in a web screen. The confirm button shows a two-button
 * confirmation dialog only once consent is set. Confirming posts the user and company IDs to a
 * logout endpoint, and a success response opens AccountCancelingActivity.
 */
package com.tortarel.juhuotong.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.logic.config.MapiConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.jht.basemodule.utils.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.R
import kotlin.jvm.JvmStatic

class AccountCancelActivity : BaseActivity() {

    /**
     * These views are looked up lazily on first use, so nothing may touch them before
     * setContentView in onCreate.
     */
    private val mCancellationAgreementLl: LinearLayout by lazy { findViewById(R.id.cancellation_agreement_ll) }
    private val mCancellationAgreementTv: TextView by lazy { findViewById(R.id.cancellation_agreement_tv) }
    private val mEnsureTv: TextView by lazy { findViewById(R.id.ensure_tv) }

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            val intent = Intent(activity, AccountCancelActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barColor = "#FFFFFF"
        setContentView(R.layout.appm_a_account_cancel)
        initTitleLayout("注销账号")

        initEvent()
    }
    private fun initEvent() {
        // The row's selected flag is the only record of consent, and each tap flips it, so a
        // second tap withdraws agreement.
        mCancellationAgreementLl.preventMultipointNo(this).subscribe {
            mCancellationAgreementLl.isSelected = !mCancellationAgreementLl.isSelected
        }
        mCancellationAgreementTv.preventMultipoint(this).subscribe {
            startActivity(
                WebViewUtil.getWebIntent(this, "注销协议",
                    "https://docs.vendor.example/docs/share/0cbd10ff-dbde-4740-8ae1-b6e8d7b8e016?#《APP-注销协议》" )
            )
        }
        mEnsureTv.preventMultipoint(this).subscribe {
            // Without consent only a toast is shown. The dialog, and with it the network request,
            // is never reached.
            if (!mCancellationAgreementLl.isSelected) {
                showToast("请先阅读并同意《注销协议》")
            } else {
                showDFIosHint()
            }
        }
    }

    private fun showDFIosHint() {
        DFIosStyleHint.showNow(
            this,
            "注销确认",
            "注销后，你的账号将无法继续使用，会清空所有的数据且不可恢复，是否确认注销？",
            "取消",
            "<font color='#F95757'>确认</font>",
            object : DFIosStyleHint.Callback {
                // Only the right-hand confirm button starts the request. The left-hand cancel
                // button keeps the Callback's default behaviour.
                override fun rightClick() {
                    super.rightClick()
                    netAccountCancel()
                }
            }
        )
    }

    private fun netAccountCancel(){
        showProgress()
        // The body carries the stored user ID as uid, the company ID as coid, and an empty data
        // object.
        val jsonObject = JSONObject().apply {
            this["uid"] = JustSP.getInstance().userID
            this["coid"] = JustSP.getInstance().userCoID
            this["data"] = JSONObject()
        }
        // The endpoint follows MapiConfig.URL_ROOT. In test mode it is that root itself; a root
        // containing the retail domain uses that host, and every other root falls back to the dev host.
        val url = if (JustSP.getInstance().isTest) {
            MapiConfig.URL_ROOT + "/usercenterapi/Passport/ApplyLogout"
        } else if (MapiConfig.URL_ROOT.contains("retail.example")){
            "https://api.retail.example/usercenterapi/Passport/ApplyLogout"
        }else{
            "https://dev-api.vendor.example/usercenterapi/Passport/ApplyLogout"
        }
        // The progress indicator shown above is dismissed in both the success and the failure
        // callback, so it never stays on screen.
        JustRequestUtil.postJson(url, jsonObject, object : RequestCallBack<Any>(){
            override fun onSuccess(data: Any, msg: String?) {
                dismissProgress()
                // The payload is re-parsed from its string form. A code of 0 counts as success,
                // and any other code shows the server's msg as a toast.
                val json = JSONObject.parseObject(data.toString())
                if (json.getIntValue("code")==0){
                    showToast("已成功申请注销")
                    // This activity is not finished here. The next screen's own setup finishes
                    // every other tracked activity, this one included.
                    AccountCancelingActivity.startActivity(this@AccountCancelActivity)
                }else{
                    showToast(json.getString("msg"))
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                dismissProgress()
                // A null failure message becomes an empty toast rather than skipping the toast.
                showToast(msg?:"")
            }
        })

    }
}
