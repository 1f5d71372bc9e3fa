/*
 * Base dialog fragment. It inflates the layout id from createView, lets the subclass wire up views
 * in initView, then applies setOutClick. On each start it clears the window background before
 * handing the window to setDialogParams, so subclasses override only the hooks they need and the
 * lifecycle fixes their order.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * 对话框基类：无标题、透明窗口背景。
 * 子类给出布局（createView）并在 initView 里初始化；窗口的大小、位置、动画在 setDialogParams 里设置，
 * 点外部/返回键是否关闭在 setOutClick 里设置（默认点外部可关闭）。
 */
abstract class DFBase : DialogFragment() {

    @LayoutRes
    abstract fun createView(): Int

    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built for the no-title flag to take effect,
        // which is why this happens in onCreate.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view itself.
        return inflater.inflate(createView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        setOutClick()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the background and params are reapplied each time. With no
        // dialog or window, both steps are skipped.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDialogParams(it)
        }
    }

    /**
     * 点对话框外部是否关闭。默认可关闭。
     */
    open fun setOutClick() {
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * 窗口参数（大小、位置、动画），在窗口背景设为透明之后调用。默认不改。
     */
    open fun setDialogParams(window: Window) {
    }
}
