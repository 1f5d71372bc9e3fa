/*
 * Shows a modal alert-style dialog on top of DFBase with up to two lines of HTML text and up to
 * two buttons. Each showNow overload builds an instance through newInstance, which passes
 * everything to getNew. getNew packs the texts into the arguments Bundle, attaches the callback,
 * and the dialog is then shown synchronously under the fixed tag "DFIosStyleHint". When the view
 * is set up, initView reads the cached arguments, hides every part whose text is empty, and wires
 * each button to call the callback and then dismiss. The dialog cannot be cancelled from outside
 * and is 70% of the screen width.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.kotlin.setDefaultFromStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility

/**
 * 类描述：仿ios弹框静态方法快速显示
 */
class DFIosStyleHint : DFBase() {

    /**
     * Each text is read from the arguments Bundle once, on first access, and then cached by lazy.
     * A missing Bundle or key gives an empty string, which initView treats as a signal to hide
     * that part.
     */
    private val oneContextStr: String by lazy { arguments?.getString("oneContextStr") ?: "" }
    private val twoContextStr: String by lazy {
        arguments?.getString(
            "twoContextStr"
        ) ?: ""
    }
    private val leftButtonStr: String by lazy { arguments?.getString("leftButtonStr") ?: "" }
    private val rightButtonStr: String by lazy { arguments?.getString("rightButtonStr") ?: "" }
    private val downCount: Int by lazy { arguments?.getInt("downCount", 0) ?: 0 }

    private lateinit var oneContextTv: TextView
    private lateinit var twoContextTv: TextView
    private lateinit var leftButtonTv: TextView
    private lateinit var rightButtonTv: TextView
    private lateinit var bV: View

    /**
     * Replaces any callback set earlier. If no callback is set, a button tap only dismisses the
     * dialog.
     */
    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * The callback lives only in this field and is not stored in the arguments Bundle, so it must
     * be set on the instance itself, as getNew does.
     */
    private var mCallback: Callback? = null

    override fun initView(view: View) {
        oneContextTv = view.findViewById(R.id.one_context_tv)
        twoContextTv = view.findViewById(R.id.two_context_tv)
        leftButtonTv = view.findViewById(R.id.left_button_tv)
        rightButtonTv = view.findViewById(R.id.right_button_tv)
        bV = view.findViewById(R.id.b_v)
        // Texts are parsed with Html.fromHtml, so tags in the strings are rendered as styled text
        // instead of shown literally.
        if (oneContextStr.isEmpty()) {
            oneContextTv.setNewVisibility(View.GONE)
        } else {
            oneContextTv.text = Html.fromHtml(oneContextStr)
            // The first line is bold only when a second line follows. For example, "Delete?" with
            // an empty second line stays normal weight, but "Delete?" with "This cannot be undone"
            // becomes a bold title above the detail text.
            if (twoContextStr.isNotEmpty()) {
                oneContextTv.setDefaultFromStyle(Typeface.BOLD)
            }
        }
        if (twoContextStr.isEmpty()) {
            twoContextTv.setNewVisibility(View.GONE)
        } else {
            twoContextTv.text = Html.fromHtml(twoContextStr)
        }
        // Hiding either button also hides b_v. This means b_v stays visible only when both buttons
        // have text.
        if (leftButtonStr.isEmpty()) {
            leftButtonTv.setNewVisibility(View.GONE)
            bV.setNewVisibility(View.GONE)
        } else {
            leftButtonTv.text = Html.fromHtml(leftButtonStr)
            // The callback runs before dismiss is requested, so leftClick executes while the
            // dialog is still showing.
            leftButtonTv.setOnClickListener {
                mCallback?.leftClick()
                dismiss()
            }
        }
        if (rightButtonStr.isEmpty()) {
            rightButtonTv.setNewVisibility(View.GONE)
            bV.setNewVisibility(View.GONE)
        } else {
            rightButtonTv.text = Html.fromHtml(rightButtonStr)
            // Works the same way as the left button but calls rightClick.
            rightButtonTv.setOnClickListener {
                mCallback?.rightClick()
                dismiss()
            }
        }
    }

    override fun setOutClick() {
        super.setOutClick()
        // This is set after super so it overrides whatever the base class chose. As a result, a
        // back press or a tap outside the dialog does not close it.
        isCancelable = false
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val size = Point()
        // getSize fills the point with the display size in pixels. The width is scaled by 0.7 and
        // truncated by toInt, so a 1080-pixel-wide display gives 756, while the height wraps the
        // content.
        window.windowManager.defaultDisplay.getSize(size)
        window.setLayout((size.x * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun createView() = R.layout.bm_df_ios_style_hint

    /**
     * Both methods have empty default bodies, so an implementer overrides only the button it cares
     * about.
     */
    interface Callback {
        /**
         * 左键响应函数
         */
        fun leftClick() {}

        /**
         * 右键响应函数
         */
        fun rightClick() {}
    }

    companion object {
        /**
         * 仿ios弹框的静态方法，快速显示一个弹框
         * @param fragment 要显示弹框的fragment
         * @param oneContextStr 弹框上的一级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(
            fragment: Fragment,
            oneContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ) {
            // The dialog is shown through the fragment's childFragmentManager, so it is attached
            // to that fragment. showNow commits the transaction immediately rather than queuing
            // it.
            newInstance(oneContextStr, leftButtonStr, rightButtonStr, callback).showNow(
                fragment.childFragmentManager,
                "DFIosStyleHint"
            )
        }

        /**
         * 仿ios弹框的静态方法，快速显示一个弹框
         * @param fragment 要显示弹框的fragment
         * @param oneContextStr 弹框上的一级注释文本
         * @param twoContextStr 弹框上的二级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(
            fragment: Fragment,
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ) {
            newInstance(
                oneContextStr,
                twoContextStr,
                leftButtonStr,
                rightButtonStr,
                callback
            ).showNow(
                fragment.childFragmentManager,
                "DFIosStyleHint"
            )
        }

        /**
         * 仿ios弹框的静态方法，快速显示一个弹框
         * @param activity 要显示弹框的activity
         * @param oneContextStr 弹框上的一级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(
            activity: BaseActivity,
            oneContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ) {
            // The activity variants use supportFragmentManager but otherwise work like the
            // fragment overloads.
            newInstance(oneContextStr, leftButtonStr, rightButtonStr, callback).showNow(
                activity.supportFragmentManager,
                "DFIosStyleHint"
            )
        }

        /**
         * 仿ios弹框的静态方法，快速显示一个弹框
         * @param activity 要显示弹框的activity
         * @param oneContextStr 弹框上的一级注释文本
         * @param twoContextStr 弹框上的二级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(
            activity: BaseActivity,
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ) {
            newInstance(
                oneContextStr,
                twoContextStr,
                leftButtonStr,
                rightButtonStr,
                callback
            ).showNow(
                activity.supportFragmentManager,
                "DFIosStyleHint"
            )
        }

        /**
         * 仿ios弹框的静态方法，创建一个弹框
         * @param oneContextStr 弹框上的一级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            oneContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ): DFIosStyleHint {
            // Passes an empty second line, so initView hides twoContextTv and leaves the first
            // line in normal weight.
            return getNew(oneContextStr, "", leftButtonStr, rightButtonStr, callback)
        }

        /**
         * 仿ios弹框的静态方法，创建一个弹框
         * @param oneContextStr 弹框上的一级注释文本
         * @param twoContextStr 弹框上的二级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null
        ): DFIosStyleHint {
            return getNew(
                oneContextStr,
                twoContextStr,
                leftButtonStr,
                rightButtonStr,
                callback
            )
        }

        /**
         * 创建一个弹框并设置参数
         * @param oneContextStr 弹框上的一级注释文本
         * @param twoContextStr 弹框上的二级注释文本
         * @param leftButtonStr 弹框的左按钮文字
         * @param rightButtonStr 弹框的右按钮文字
         * @param callback 左右按钮的响应函数
         */
        private fun getNew(
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback?
        ): DFIosStyleHint {
            // These keys must match the ones the lazy fields read, or the corresponding text comes
            // back empty and its view is hidden.
            val bundle = Bundle()
            bundle.putString("oneContextStr", oneContextStr)
            bundle.putString("twoContextStr", twoContextStr)
            bundle.putString("leftButtonStr", leftButtonStr)
            bundle.putString("rightButtonStr", rightButtonStr)
            // The arguments are assigned right after construction, before any lazy field is read.
            // The callback is attached only when one was given.
            return DFIosStyleHint().apply {
                callback?.let {
                    setCallback(it)
                }
                arguments = bundle
            }
        }
    }
}
