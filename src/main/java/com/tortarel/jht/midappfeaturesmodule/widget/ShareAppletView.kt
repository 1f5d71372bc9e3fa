/*
 * Builds a shareable order card view that is filled with an order's price, time and lId. The
 * constructor inflates the layout, so createOrder can look up the child TextViews right after
 * constructing the view. createOrder measures and lays out the view by hand at a fixed 210 by 168
 * dp. This gives the view a size without it ever being attached to a window.
 */
package com.tortarel.jht.midappfeaturesmodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.midappfeaturesmodule.R

class ShareAppletView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.midm_widget_share_applet_view, this)
    }


    companion object {

        /**
         * create 订单支付信息
         * @param orderPrice   订单金额
         * @param orderDate    订单时间
         * @param lId          Lid
         */
        @JvmStatic
        fun createOrder(
            context: Context, orderPrice: String?, orderDate: String?, lId: String?
        ): ShareAppletView {
            val view = ShareAppletView(context)
            // EXACTLY specs force this size, whatever width and height the inflated layout asks
            // for.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(210.dp2px(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(168.dp2px(), View.MeasureSpec.EXACTLY)
            )
            val measuredWidth = view.measuredWidth
            val measuredHeight = view.measuredHeight
            // Without this layout pass, the children would have no positions, and anything drawing
            // this detached view would get empty bounds.
            view.layout(0, 0, measuredWidth, measuredHeight)
            val orderPriceTv = view.findViewById<TextView>(R.id.order_price_tv)
            // A null or empty price skips formatNumber and leaves the text blank.
            orderPriceTv.text = if (orderPrice.isNullOrEmpty()) "" else orderPrice.formatNumber(2, true)
            val orderTimeTv = view.findViewById<TextView>(R.id.order_time_tv)
            orderTimeTv.text = when {
                orderDate.isNullOrEmpty() -> {
                    ""
                }
                // A longer date is cut to its first 16 characters, so a 19-character value loses
                // its last three. A date of 16 characters or fewer is shown unchanged.
                orderDate.length > 16 -> {
                    orderDate.substring(0, 16)
                }
                else -> {
                    orderDate
                }
            }
            val orderPickupCodeTv = view.findViewById<TextView>(R.id.order_pikup_code_tv)
            // A null or empty lId shows blank text.
            orderPickupCodeTv.text = if (lId.isNullOrEmpty()) "" else lId
            return view
        }
    }
}
