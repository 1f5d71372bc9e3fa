/*
 * Bottom-sheet dialog built on DFBase. createView supplies the layout, setDialogParams sizes and
 * positions the window, and initView wires the confirm button. The confirm button only closes the
 * dialog.
 */
package com.tortarel.juhuotong.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.juhuotong.R

/**
 * 收款设置 默认收款方式
 */
class DFCollectionSettingsDefaultPayment : DFBase() {
    companion object {
        fun newInstance(): DFCollectionSettingsDefaultPayment {
            return DFCollectionSettingsDefaultPayment()
        }
    }

    override fun createView(): Int {
        return R.layout.appm_df_collection_settings_default_payment
    }

    /**
     * Makes the window full-width and content-height, pinned to the screen bottom with a
     * bottom-to-top animation.
     */
    override fun setDialogParams(window: Window) {
        val layoutParams = window.attributes
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.anim_bottom_top_250
        // The edited params are assigned back so the window applies them.
        window.attributes = layoutParams
    }

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.ensure_tv).setOnClickListener { dismiss() }
    }
}
