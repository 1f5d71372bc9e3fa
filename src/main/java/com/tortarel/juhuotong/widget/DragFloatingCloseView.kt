/*
 * Makes a floating panel that can be dragged inside its parent and, when released, slides to the
 * nearer left or right edge. It inflates a layout with a content image and a close image. Clicks
 * on the content image go to the Callback, and clicks on the close image hide the whole view; both
 * are throttled and held in a CompositeDisposable. onInterceptTouchEvent and onTouchEvent share
 * the last pointer position, the drag flag and the parent size and margins captured at
 * ACTION_DOWN. A gesture becomes a drag only after moving more than 3 px.
 */
package com.tortarel.juhuotong.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.juhuotong.R
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt

class DragFloatingCloseView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle:Int=0): RelativeLayout(context, attributeSet, defStyle) {

    /**
     * Parent size is read again at every ACTION_DOWN. While it is zero, move events fall through
     * to default handling and the view is not dragged.
     */
    private var mParentWidth = 0
    private var mParentHeight = 0
    private var mParent: ViewGroup? = null
    /**
     * Left and right margins bound the horizontal drag range and are also the snap targets at each
     * edge.
     */
    private var mMarginLeft = 0
    private var mMarginRight = 0
    /**
     * Raw screen coordinates of the last applied pointer position, from which each move delta is
     * measured.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Set once a move passes the 3 px threshold and cleared on release.
     */
    private var isDrag = false

    private var callback:Callback?=null

    interface Callback{
        fun click()
    }


    fun setCallback(callback:Callback){
        this.callback=callback
    }

    /**
     * Cleared on detach, so an empty container on the next attach signals that the subscriptions
     * must be made again.
     */
    protected val cd by lazy { CompositeDisposable() }

    init {
        // Passing this as root attaches the inflated children directly to this layout.
        val view = LayoutInflater.from(context).inflate(layoutId,this)
        initView(view)
    }

    private val layoutId:Int
        get()=R.layout.drag_floating_close_v

    private fun initView(view:View){
        view.findViewById<ImageView>(R.id.content_iv).let {iv->
            cd.add(iv.clicks().throttleFirst(1,TimeUnit.SECONDS).subscribe {
                callback?.click()
            })
        }

        view.findViewById<ImageView>(R.id.close_iv).let {iv->
            cd.add(iv.clicks().throttleFirst(1,TimeUnit.SECONDS).subscribe {
                // Hides the whole floating view, not only the close button.
                this@DragFloatingCloseView.visibility= GONE
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribes again only when the container is empty, such as after a detach. This avoids
        // doubled subscriptions on the first attach, because init has already made them.
        if (cd.size() == 0) {
            initView(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the subscriptions but keeps the container usable for the next attach.
        cd.clear()
    }

    /**
     * Intercepts only after a drag has started, so taps still reach the image views while real
     * drags are routed to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.rawX
        val y = ev.rawY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                //刚按下的时候不拖动
                isDrag = false
                // Asks ancestors, such as a scrolling container, not to take over this gesture.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                if (parent != null) {
                    mParent = parent as ViewGroup
                    //获取父容器的宽高
                    mParentWidth = (parent as ViewGroup).width
                    mParentHeight = (parent as ViewGroup).height
                    val marginLayoutParams =
                        layoutParams as MarginLayoutParams
                    mMarginLeft = marginLayoutParams.leftMargin
                    mMarginRight = marginLayoutParams.rightMargin
                }
            }

            MotionEvent.ACTION_MOVE -> {

                if (mParentWidth < 0.2 || mParentHeight < 0.2) {
                    return super.onInterceptTouchEvent(ev)
                }

                val dx = x - lastX
                val dy = y - lastY
                val distance =
                    sqrt((dx * dx + dy * dy).toDouble())
                // For example, dx = 2 and dy = 2 give a distance of about 2.83, which is under 3,
                // so the gesture still counts as a tap.
                if (distance < 3) {
                    //当移动距离小于3像素的时候，默认为消耗事件
                    return super.onTouchEvent(ev)
                }
                isDrag = true
            }

            MotionEvent.ACTION_UP ->                 //手指放开后恢复可拖动
                if (isDrag) {
                    isDrag = false
                }
        }
        // Returning true on a move takes the rest of the gesture away from the children.
        return isDrag || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.rawX
        val y = ev.rawY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                //刚按下的时候不拖动
                isDrag = false
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                if (parent != null) {
                    mParent = parent as ViewGroup
                    //获取父容器的宽高
                    mParentWidth = (parent as ViewGroup).width
                    mParentHeight = (parent as ViewGroup).height
                    val marginLayoutParams =
                        layoutParams as MarginLayoutParams
                    mMarginLeft = marginLayoutParams.leftMargin
                    mMarginRight = marginLayoutParams.rightMargin
                }
            }

            MotionEvent.ACTION_MOVE -> {

                if (mParentWidth < 0.2 || mParentHeight < 0.2) {
                    return super.onTouchEvent(ev)
                }

                val dx = x - lastX
                val dy = y - lastY
                val distance =
                    sqrt((dx * dx + dy * dy).toDouble())
                // lastX and lastY are not updated here, so small moves add up until together they
                // pass 3 px.
                if (distance < 3) {
                    //当移动距离小于3像素的时候，默认为消耗事件
                    return super.onTouchEvent(ev)
                }
                isDrag = true

                //计算移动后的位置
                var nextX =
                    this.x + dx
                var nextY =
                    this.y + dy

                //不允许拖出边界
                if (nextX < mMarginLeft) {
                    nextX = mMarginLeft.toFloat()
                } else if (nextX > mParentWidth - width - mMarginRight) {
                    nextX =
                        (mParentWidth - width - mMarginRight)
                            .toFloat()
                }

                //不允许拖出边界
                if (nextY < 0) {
                    nextY = 0f
                } else if (nextY > mParentHeight - height) {
                    nextY = (mParentHeight - height).toFloat()
                }

                //移动View
                this.x = nextX
                this.y = nextY
                // Updated only after a move is applied, so the next delta is measured from here.
                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_UP -> {
                // Stays pressed for a tap; the pressed state is cleared when the gesture was a
                // drag.
                isPressed = !isDrag
                //手指放开后恢复可拖动
                if (isDrag) {
                    isDrag = false
                    val snapAnimator: ObjectAnimator
                    // Compares the raw finger x with half the parent width. A finger at 600 in a
                    // 1080-wide parent snaps right.
                    if (x > mParentWidth / 2) {//贴边至右
                        snapAnimator = ObjectAnimator
                            .ofFloat(
                                this, "x",
                                //为了避免越界
                                if (this.x > mParentWidth - width - mMarginRight) {
                                    (mParentWidth - width - mMarginRight).toFloat()
                                } else {
                                    this.x
                                },
                                (mParentWidth - width - mMarginRight)
                                    .toFloat()
                            )
                    } else {//贴边至左
                        // The start value is clamped to the margin so the animation never starts
                        // outside the allowed range.
                        snapAnimator = ObjectAnimator
                            .ofFloat(
                                this, "x",
                                //为了避免越界
                                if (this.x < mMarginLeft) {
                                    mMarginLeft.toFloat()
                                } else {
                                    this.x
                                },
                                mMarginLeft.toFloat()
                            )
                    }
                    snapAnimator.interpolator =
                        DecelerateInterpolator()
                    //动画时间
                    snapAnimator.duration = 500
                    snapAnimator.start()
                }
            }
        }
        // Claims the event while a drag is running; otherwise default handling applies.
        return isDrag || super.onTouchEvent(ev)
    }
}
