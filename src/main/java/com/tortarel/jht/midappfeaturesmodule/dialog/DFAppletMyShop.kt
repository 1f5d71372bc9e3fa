/*
 * Shows a Base64-encoded image from the "qrcode" argument in a bottom dialog and lets the user
 * save it to the device. newInstance stores the string, and initView calls initIv to decode it off
 * the main thread into the shared bitmap field. The save button then shows a loading dialog,
 * writes that same bitmap on an io thread, and reports the result with a toast. onDestroyView
 * recycles the bitmap once the view is gone.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.ViewShotUtil
import com.tortarel.JustErp.lib.utils.com.ToastUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.R

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class DFAppletMyShop : DFBase() {


    private val mCloseIv: ImageView by lazy {
        requireView().findViewById(R.id.close_iv)
    }
    private val mAppletIv: ImageView by lazy {
        requireView().findViewById(R.id.applet_iv)
    }
    private val mSaveTv: TextView by lazy {
        requireView().findViewById(R.id.save_tv)
    }

    /**
     * Falls back to an empty string when the fragment was created without the arguments that
     * newInstance sets.
     */
    private val qrcode: String by lazy {
        arguments?.getString("qrcode") ?: ""
    }

    /**
     * Written by initIv on a computation thread and read by the save chain on an io thread; while
     * it is null, saving reports failure.
     */
    private var bitmap: Bitmap? = null

    override fun onDestroyView() {
        super.onDestroyView()
        bitmap?.recycle()
    }

    override fun initView(view: View) {
        initIv()
        mCloseIv.setOnClickListener {
            dismiss()
        }
        // Loading starts before the switch to io, so the spinner is visible while the file is
        // written.
        mSaveTv.preventMultipoint()
            .map {
                DialogJst.startLoading(activity)
            }
            .observeOn(Schedulers.io())
            .map {
                // Reading the field into a local makes the null check and the save use the same
                // reference.
                val bp = bitmap
                if (bp == null) {
                    return@map false
                }
                val saveBitmap = ViewShotUtil.saveBitmap(
                    "jht_minipro_img",
                    bp,
                    activity
                )
                // An empty path from saveBitmap counts as a failed save.
                if (StringUtil.isEmpty(saveBitmap)) {
                    return@map false
                }
                return@map true
            }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe {
                // Always stops the loading dialog, whichever toast follows.
                DialogJst.stopLoading()
                if (it) {
                    ToastUtil.getInstance().showToast("图片保存到本地相册")
                } else {
                    ToastUtil.getInstance().showToast("下载失败，请稍后再试")
                }
            }
    }


    private fun initIv() {

        Observable.just(qrcode)
            .map {
                val decode = Base64.decode(it, Base64.DEFAULT)
                // Kept in the field so saving can reuse it without decoding again; decodeByteArray
                // returns null for bytes that are not an image.
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size);
                BitmapDrawable(bitmap)
            }
            .subscribeOn(Schedulers.computation())
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                mAppletIv.setImageDrawable(it)
            }, {
                // Decode errors, such as invalid Base64, are only logged, and the image view stays
                // empty.
                Timber.tag("123===").e(it)
            })
    }


    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val params = window.attributes
        // On a 2000px-tall screen maxHeight is 1800, so a 1900px view is capped at 1800 and a
        // 1200px view wraps its content.
        val maxHeight = (size.y * 0.9).toInt()
        if (requireView().height > maxHeight) {
            params.height = maxHeight
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250

        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.midm_df_applet_my_shop
    }

    companion object {
        @JvmStatic
        fun newInstance(qrcode: String): DFAppletMyShop {
            // The "qrcode" key must match the one read by the qrcode property.
            val args = Bundle()
            args.putString("qrcode", qrcode)
            val fragment = DFAppletMyShop()
            fragment.arguments = args
            return fragment
        }
    }
}
