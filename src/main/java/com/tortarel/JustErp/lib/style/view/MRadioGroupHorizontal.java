/*
 * Lays out radio buttons in rows that wrap, in the manner of a flow layout, instead of a single
 * line. onMeasure measures every child and fills rows from left to right, starting a new row when
 * the next child plus horizontal padding would pass the available width. It reports the widest row
 * and the sum of row heights unless the parent gives an EXACTLY size. onLayout repeats the same
 * wrapping with the view's final width and places each child inside its margins.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class MRadioGroupHorizontal extends RadioGroup {

    public MRadioGroupHorizontal(Context context) {
        super(context);
    }

    public MRadioGroupHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // In UNSPECIFIED mode the size can be 0, and then every child ends up on a row of its own.
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 测量每一个child的宽和高
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // 如果是warp_content情况下，记录宽和高
        int width = 0;
        int height = 0;
        /**
         * 记录每一行的宽度，width不断取最大宽度
         */
        int lineWidth = 0;
        /**
         * 每一行的高度，累加至height
         */
        int lineHeight = 0;
        // Each child's params are cast to MarginLayoutParams; RadioGroup's own layout params
        // extend that class, so children added through this group pass the cast.
        int cCount = getChildCount();
        // 遍历每个子元素
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // 得到child的lp
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 当前子空间实际占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 当前子空间实际占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            /**
             * 如果加入当前child，则超出最大宽度，则的到目前最大宽度给width，类加height 然后开启新行
             */
            int widthWithChild = getPaddingLeft() + lineWidth + childWidth + getPaddingRight();
            // Example: width 300, padding 10 per side, children 100 wide with no margins; the
            // first two fit (120, then 220), and the third gives 320 > 300 and opens a second row.
            // A first child that is too wide on its own also lands here, adding an empty row of
            // height 0 before its own.
            if (widthWithChild > sizeWidth) {
                width = Math.max(lineWidth, width);// 取最大的
                lineWidth = childWidth; // 重新开启新行，开始记录
                // 叠加当前高度，
                height += lineHeight;
                // 开启记录下一行的高度
                lineHeight = childHeight;
            } else
            // 否则累加值lineWidth,lineHeight取最大高度
            {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if (i == cCount - 1) {
                height += lineHeight;
                width = Math.max(lineWidth, width);
            }
        }
        int w = getPaddingLeft() + getPaddingRight() + width;
        int h = getPaddingTop() + getPaddingBottom() + height;
        /**
         * 如果是wrap_content设置为我们计算的值 否则：直接设置为父容器计算的值
         */
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : w,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : h);
    }

    @Override
    protected void onLayout(boolean changed, int mLeft, int mTop, int mRight, int mBottom) {
        int cCount = getChildCount();
        int width = 0;
        int height = 0;
        int cWidth = 0;
        int cHeight = 0;
        MarginLayoutParams cParam = null;
        // 当前的左和顶部
        int curLeft = getPaddingLeft();// 在each中更新
        int curTop = getPaddingTop();// 在每一行的换行中更新
        int rowMaxHeight = 0;// 在每一行的累加至curTop
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
            cParam = (MarginLayoutParams) child.getLayoutParams();
            cWidth = width + cParam.leftMargin + cParam.rightMargin;
            cHeight = height + cParam.topMargin + cParam.bottomMargin;
            // 如果换行
            if (curLeft + cWidth + getPaddingRight() > mRight - mLeft) {
                // 开启新的一行
                curLeft = getPaddingLeft();
                curTop += rowMaxHeight;
                // A new row's height starts from this child's full height including margins, the
                // same value as cHeight.
                rowMaxHeight = getChildAt(i).getMeasuredHeight() + cParam.topMargin + cParam.bottomMargin;
            } else {
                rowMaxHeight = Math.max(rowMaxHeight, cHeight);
            }
            // 确定坐标
            int left = curLeft + cParam.leftMargin;
            int top = curTop + cParam.topMargin;
            int right = left + width;
            int bottom = top + height;
            // Children are placed at their measured size; no gravity or weight from the params is
            // applied.
            child.layout(left, top, right, bottom);
            // 一行的累加
            curLeft += width + cParam.leftMargin + cParam.rightMargin;
        }
    }
}
