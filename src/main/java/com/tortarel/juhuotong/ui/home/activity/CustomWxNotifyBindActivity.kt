/*
 * Screen with two actions: copying a fixed link to the clipboard, and saving a bundled drawable to
 * the photo album. The save decodes and writes the image on a background thread while a progress
 * indicator is shown. onCreate sets the layout and title before initEvent subscribes to both
 * buttons.
 */
package com.tortarel.juhuotong.ui.home.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.jht.basemodule.utils.preventMultipointNo
import com.tortarel.juhuotong.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 收银提醒 （微信绑定步骤）
 */
class CustomWxNotifyBindActivity : BaseActivity() {

    /**
     * These lazy lookups work only after setContentView, which is why initEvent runs last in
     * onCreate.
     */
    private val mCopyTv: TextView by lazy { findViewById(R.id.copy_tv) }
    private val mSaveImageTv: TextView by lazy { findViewById(R.id.save_image_tv) }

    companion object {

        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            val intent = Intent(activity, CustomWxNotifyBindActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_custom_wx_notify_bind)
        barColor = "#FFFFFF"
        initTitleLayout("客户满意你省事")
        initEvent()
    }

    @SuppressLint("CheckResult")
    private fun initEvent() {
        mCopyTv.preventMultipointNo(this).subscribe {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", "https://pc.shop.example/shop_pc/buyer/management")
            clipboard.setPrimaryClip(clip)
            // The clip label is fixed, and only the link text matters to the user.
            showToast("已复制")
        }
        // showProgress runs before observeOn, on the thread the click arrives on. The decode and
        // save steps after it run on the io scheduler.
        val saveImageObservable: Observable<String> = mSaveImageTv.preventMultipoint().doOnNext { showProgress() }.observeOn(Schedulers.io()).map {
            // 保存图片到相册
            try {
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_zi_xun)
                ViewShotUtil.saveBitmap("jht_minipro_img", bitmap, this@CustomWxNotifyBindActivity)
            } catch (e: Exception) {
                ""
            }
        }
        // Both branches dismiss the progress indicator. A non-empty result counts as a successful
        // save.
        saveImageObservable.autoDispose2MainE(this).subscribe({
            dismissProgress()
            if (it.isNotEmpty()) {
                showToast("图片保存到本地相册")
            } else {
                showToast("下载失败，请稍后再试")
            }
        }, {
            dismissProgress()
            showToast("下载失败，请稍后再试")
        })
    }
}
