/*
 * Shows a dialog anchored to the bottom of the screen that lists DFModelBean items and reports the
 * tapped one through a callback. newInstance packs the title, the list and an optional selected
 * item into the arguments bundle. The lazy properties read these back the first time initView uses
 * them. initView binds the views, hides the title row when the title is empty, wires the close
 * button and builds the list, marking any row that matches the selected item. setDialogParams pins
 * the window to the bottom at full width and limits its height to 80% of the screen.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

/**
 * 说明：可自定义 item 底部弹窗
 */
class DFModelBottom<T : DFModelBean> constructor() : DFBase() {

    /**
     * This is null when newInstance got no selected item, so no row is marked.
     */
    private val mSelectModel: T? by lazy { arguments?.getParcelable("selectModel") }
    /**
     * The fallback applies only when the key is missing. An empty title passed to newInstance
     * stays empty, and initView then hides the title row.
     */
    private val mTitle: String by lazy {
        arguments?.getString("title") ?: "我是标题"
    }
    private val mList: ArrayList<T>? by lazy { arguments?.getParcelableArrayList("list") }

    private lateinit var titleRl: RelativeLayout
    private lateinit var titleTv: TextView
    private lateinit var rv: RecyclerView
    private lateinit var closeTv: TextView

    interface Callback<T : DFModelBean> {
        fun callback(t: T)
    }

    /**
     * This stays null until setCallback is called. Until then a tap only dismisses the dialog.
     */
    private var mCallback: Callback<T>? = null

    fun setCallback(callback: Callback<T>) {
        mCallback = callback
    }

    override fun createView(): Int {
        return R.layout.bm_df_model_bottom
    }

    override fun initView(view: View) {
        titleRl = view.findViewById(R.id.title_rl)
        titleTv = view.findViewById(R.id.title_tv)
        rv = view.findViewById(R.id.rv)
        closeTv = view.findViewById(R.id.close_tv)

        if (mTitle.isNotEmpty()) {
            titleTv.text = mTitle
        } else {
            titleRl.setNewVisibility(View.GONE)
        }

        initEvent()
        initRv()
    }

    private fun initRv() {
        rv.addItemDecoration(
            UniversalItemDecoration(
                1.dp2px(),
                ColorDrawable(Color.parseColor("#EFF1F5"))
            )
        )
        rv.adapter = object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_model_bottom, mList) {
            override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                val itemNameTv = holder.getView(R.id.name_tv) as TextView
                // A row is selected when it is the same object as the selected item, or when both
                // share a non-empty idStr. For example, two items whose idStr is "" match only if
                // identical, while two items with "7" always match.
                itemNameTv.isSelected = if (mSelectModel != null) {
                    mSelectModel === t || (mSelectModel!!.idStr.isNotEmpty() &&
                            mSelectModel!!.idStr == t.idStr)
                } else {
                    false
                }
                itemNameTv.text = t.description
                holder.itemView.setOnClickListener {
                    // The callback receives the item before dismiss is requested.
                    mCallback?.callback(t)
                    dismiss()
                }
            }
        }
    }

    private fun initEvent() {
        closeTv.setOnClickListener { dismiss() }
    }

    override fun setDialogParams(window: Window) {
        val p = Point()
        // 获取屏幕尺寸
        window.windowManager.defaultDisplay.getSize(p)

        val params = window.attributes
        // 设置内容高度
        if (requireView().height > (p.y * 0.8).toInt()) {
            params.height = (p.y * 0.8).toInt()
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        // 设置显示动画
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    companion object {
        /**
         * @param list        列表
         * @param selectModel 选中项
         * @param title       标题，为空时不显示
         */
        @JvmStatic
        @JvmOverloads
        fun <T : DFModelBean> newInstance(
            title: String,
            list: ArrayList<T>, selectModel: T? = null
        ): DFModelBottom<T> {
            val bundle = Bundle()
            // The key is left out for a null selection, so mSelectModel later reads null.
            if (selectModel != null) {
                bundle.putParcelable("selectModel", selectModel)
            }
            bundle.putString("title", title)
            bundle.putParcelableArrayList("list", list)
            val fragment = DFModelBottom<T>()
            fragment.arguments = bundle
            return fragment
        }
    }
}
