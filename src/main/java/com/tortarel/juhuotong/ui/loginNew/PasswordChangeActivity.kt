/*
 * Screen for resetting an account password with a phone number, an SMS code and a new password.
 * Text-change streams from the three fields decide whether the code button and the confirm button
 * are enabled, and they drive the password-format hint. A code-button click posts a code request.
 * When the server reports the code as sent, a countdown starts, and a flag blocks new requests
 * until it ends. Confirm posts the reset; on success the phone number and new password go back to
 * the caller as the activity result and the screen closes. Both requests send one User-Agent built
 * when the activity is constructed.
 */
package com.tortarel.juhuotong.ui.loginNew

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.purchaselibrary.BaseActivity
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.logic.config.MapiConfig
import com.tortarel.JustErp.lib.utils.DebugLog
import com.tortarel.JustErp.lib.utils.OtherUtils
import com.tortarel.JustErp.lib.utils.XUtil
import com.tortarel.jht.basemodule.utils.RxJavaCompose
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyMsgCode
import com.tortarel.jht.basemodule.utils.kotlin.verifyPassword
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.juhuotong.R
import io.reactivex.rxjava3.core.Observable
import org.xutils.common.Callback
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 密码修改页面
 *
 */
class PasswordChangeActivity : BaseActivity() {

    /**
     * Flipped on each eye-icon click; true selects the visible-text transformation in
     * changePasswordStyle.
     */
    private var isShowPassword = false
    /**
     * These lazy views must first be read after setContentView, because each lazy caches whatever
     * its first lookup returns.
     */
    private val mBackIv by lazy { findViewById<ImageView>(R.id.back_iv) }
    private val mTitleNameTv by lazy { findViewById<TextView>(R.id.title_name_tv) }
    private val mPhoneNumberEt by lazy { findViewById<PhoneNumberEditText>(R.id.phone_number_et) }
    private val mCodeEt by lazy { findViewById<CleanEditText>(R.id.code_et) }
    private val mCodeTv by lazy { findViewById<TextView>(R.id.code_tv) }
    private val mPasswordEt by lazy { findViewById<CleanEditText>(R.id.password_et) }
    private val mPasswordIv by lazy { findViewById<ImageView>(R.id.password_iv) }
    private val mPasswordHintTv by lazy { findViewById<TextView>(R.id.password_hint_tv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }
    /**
     * Runs during construction, before onCreate. Every "Android" becomes "JustErp Android", so
     * "Linux; Android 10" turns into "Linux; JustErp Android 10". If no "Android" was present, the
     * tag is appended with no separating space.
     */
    private val userAgent: String = run {
        var userAgent = OtherUtils.getUserAgent(null)
        userAgent = userAgent.replace("Android", "JustErp Android")
        if (userAgent.indexOf("JustErp Android") < 0) userAgent += "JustErp Android"
        userAgent
    }

    /**
     * setContentView must come first, since initEvent and initEt read the lazily looked-up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_password_change)
        initEvent()
        initEt()
    }

    /**
     * RxBinding's textChanges emits the current text on subscription, so every derived state below
     * is set at once and then again on each edit. Each observable is subscribed twice, once on its
     * own and once in combineLatest.
     */
    private fun initEt() {
        // Maps each change to the widget's string property instead of the emitted text, and the
        // reset request reads the same property.
        val phoneNumberObservable = mPhoneNumberEt.textChanges().map { mPhoneNumberEt.string }
        val codeObservable = mCodeEt.textChanges().map { it.toString() }
        val passwordObservable = mPasswordEt.textChanges().map { it.toString() }

        //检测手机号输入，决定验证码按钮是否可点
        phoneNumberObservable.to(RxJavaCompose.getAutoDispose(this)).subscribe {
            // Tracks only phone validity; during a countdown the button can stay enabled, and the
            // click handler's flag ignores taps instead.
            mCodeTv.isEnabled = it.verifyPhoneNumber()
        }

        //检测密码输入，输入密码格式，并提示
        passwordObservable.to(RxJavaCompose.getAutoDispose(this)).subscribe {
            // Three cases: empty hides the hint and uses a 40dp top margin for the confirm button.
            // Valid shows green text with 36dp. Invalid shows the red rule text with 20dp. The
            // margin changes only when the hint goes from not visible to visible.
            if (it.isEmpty()) {
                mPasswordHintTv.setNewVisibility(View.GONE)
                val params = mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(params.leftMargin, 40.dp2px(), params.rightMargin, params.bottomMargin)
                mEnsureTv.layoutParams = params
            } else if (it.verifyPassword()) {
                if (!mPasswordHintTv.isEqualsVisibility(View.VISIBLE)) {
                    mPasswordHintTv.setNewVisibility(View.VISIBLE)
                    val params = mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(params.leftMargin, 36.dp2px(), params.rightMargin, params.bottomMargin)
                    mEnsureTv.layoutParams = params
                }
                mPasswordHintTv.text = "密码格式正确"
                mPasswordHintTv.setTextColor(Color.parseColor("#20CD69"))
            } else {
                if (!mPasswordHintTv.isEqualsVisibility(View.VISIBLE)) {
                    mPasswordHintTv.setNewVisibility(View.VISIBLE)
                    val params = mEnsureTv.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(params.leftMargin, 20.dp2px(), params.rightMargin, params.bottomMargin)
                    mEnsureTv.layoutParams = params
                }
                mPasswordHintTv.text = "密码至少8位，需同时包含大小写字母、数字、特殊字符；连续或重复的字母、数字、字符不能超过2位，且不能包含手机号。"
                mPasswordHintTv.setTextColor(Color.parseColor("#F95757"))
            }
        }

        //检测所有输入是否正确，决定确认按钮是否可点
        Observable.combineLatest(phoneNumberObservable, codeObservable, passwordObservable) { phoneNumber, code, password ->
            phoneNumber.verifyPhoneNumber() && code.verifyMsgCode() && password.verifyPassword()
        }.to(RxJavaCompose.getAutoDispose(this)).subscribe {
            // combineLatest emits only after all three fields have emitted, which the initial
            // textChanges values provide. Confirm is enabled only while phone, code and password
            // all pass their checks.
            mEnsureTv.isEnabled = it
        }
    }

    private fun initEvent() {
        mBackIv.setOnClickListener {
            finish()
        }

        //获取验证码
        mCodeTv.clicks().compose(RxJavaCompose.preventMultipoint()).to(RxJavaCompose.getAutoDispose(this)).subscribe {
            // False while a countdown runs, so clicks before it completes send nothing.
            if (!isMsgCodeCountDownSuccess) return@subscribe
            getMsgCodeNet()
        }

        //改变格式
        mPasswordIv.setOnClickListener {
            changePasswordStyle()
        }

        //确定修改
        mEnsureTv.clicks().compose(RxJavaCompose.preventMultipoint()).to(RxJavaCompose.getAutoDispose(this)).subscribe {
            // The request reads the field values at click time, not the values that last enabled
            // the button.
            getEnsureNet()
        }
    }

    //修改密码
    private fun getEnsureNet() {
        // The server receives the phone as login_id along with the SMS code and the plain new
        // password.
        val body: HashMap<String, Any> = HashMap()
        body["login_id"] = mPhoneNumberEt.string
        body["verify_code"] = mCodeEt.text.toString()
        body["password"] = mPasswordEt.text.toString()
        val headers: HashMap<String, String> = HashMap()
        headers["User-Agent"] = userAgent
        // The progress indicator is dismissed in onSuccess or onError and again in onFinished, so
        // dismissal may run twice per request.
        showProgress()
        XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.resetPwd", headers, body, object : Callback.CommonCallback<String> {
            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onFinished() {
                dismissProgress()
            }

            override fun onSuccess(result: String) {
                DebugLog.i("result=$result")
                dismissProgress()
                val obj = JSONObject.parseObject(result)
                val err_code = obj.getInteger("err_code")
                // A positive err_code is a failure and shows the server's message; zero or below
                // counts as success.
                if (err_code > 0) {
                    showToast(obj.getString("err_message"))
                } else {
                    showToast("修改成功！")
                    // The caller gets the phone number and new password under the companion keys.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(RESULT_KEY_PHONE_NUMBER, mPhoneNumberEt.string)
                        putExtra(RESULT_KEY_PWD, mPasswordEt.text.toString())
                    })
                    finish()
                    // The transition animation is set right after finish so it applies to this
                    // screen's exit.
                    overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right)
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                dismissProgress()
                // Transport or parsing errors show only the exception message; the countdown is
                // not started.
                showToast(ex.message)
            }
        })
    }

    //获取验证码
    private fun getMsgCodeNet() {
        val body: HashMap<String, Any> = HashMap()
        body["login_id"] = mPhoneNumberEt.string
        //修改密码类型为 reset
        body["type"] = "reset"
        val headers: HashMap<String, String> = HashMap()
        headers["User-Agent"] = userAgent
        showProgress()
        XUtil.Post(MapiConfig.URL_ROOT + MapiConfig.URL_CODE, headers, body, object : Callback.CommonCallback<String?> {
            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onFinished() {
                dismissProgress()
            }

            override fun onSuccess(result: String?) {
                dismissProgress()
                val obj = JSONObject.parseObject(result)
                val err_code = obj.getInteger("err_code")
                if (err_code > 0) {
                    showToast(obj.getString("err_message"))
                } else {
                    // Only succeed == 1 starts the countdown. 0 and 2 show a toast, and any other
                    // value shows nothing.
                    val succeed = obj.getInteger("succeed")
                    if (succeed == 0) {
                        showToast("发送失败！")
                    } else if (succeed == 1) {
                        startCountDown()
                        showToast("发送成功！")
                    } else if (succeed == 2) {
                        showToast("请不要重复请求！")
                    }
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                dismissProgress()
                showToast(ex.message)
            }
        })
    }

    /**
     * True means no countdown is running, so a new code may be requested.
     */
    private var isMsgCodeCountDownSuccess = true
    private fun startCountDown() {
        isMsgCodeCountDownSuccess = false
        // interval(0, 1s).take(60) emits 0 through 59 at once and then each second, and the label
        // shows 60-1-n: "59s" first, "0s" last. Completion or error restores the label and the
        // flag, so the button is usable again after about 59 seconds.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(COUNT_DOWN_TIME.toLong()).compose(RxJavaCompose.other2Main()).to(RxJavaCompose.getAutoDispose(this)).subscribe({ aLong: Long? -> mCodeTv.text = (COUNT_DOWN_TIME - 1 - aLong!!).toString() + "s" }, {
            isMsgCodeCountDownSuccess = true
            mCodeTv.text = "重新获取"
        }, {
            isMsgCodeCountDownSuccess = true
            mCodeTv.text = "重新获取"
        })
    }

    private fun changePasswordStyle() {
        isShowPassword = !isShowPassword
        if (isShowPassword) {
            mPasswordIv.setImageResource(R.drawable.ic_password_show)
            // HideReturnsTransformationMethod shows the password as plain text.
            mPasswordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            mPasswordIv.setImageResource(R.drawable.ic_password_hint)
            mPasswordEt.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor to the end after the transformation swap, e.g. to 8 for an 8-character
        // password.
        mPasswordEt.setSelection(mPasswordEt.text.toString().length)
    }

    companion object {
        const val RESULT_KEY_PHONE_NUMBER = "result_key_phone_number"
        const val RESULT_KEY_PWD = "result_key_pwd"
        /**
         * In seconds; sets both the number of ticks and the starting label value.
         */
        const val COUNT_DOWN_TIME = 60
    }
}
