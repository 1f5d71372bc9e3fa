/*
 * Extension helpers for a nullable TextView that do nothing when it is null. setMoreStyle appends
 * each TextMoreStyle segment to one SpannableStringBuilder, covers that segment's range with spans
 * for color, style, pixel size, self-drawn vertical gravity or an invisible line-enlarging spacer,
 * then assigns the text once. setShowAllText waits for layout and, if the last line is ellipsized,
 * shrinks the size until the text fits the padded width, never below 11dp.
 */
@file:JvmName("TextViewEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import com.tortarel.jht.basemodule.model.TextMoreStyle

/**
 * 设置多种样式的文本 type && typefaces 枚举来自Java
 * 支持文字颜色，风格，大小，居中，段落间距
 * @param itemArray TextMoreStyle 袋装了 对应的样式等参数
 */
fun TextView?.setMoreStyle(vararg itemArray: TextMoreStyle?) {
    this ?: return
    // A null array or no segments clears the text.
    if (itemArray.isNullOrEmpty()) {
        text = ""
        return
    }
    val str = SpannableStringBuilder()
    itemArray.forEachIndexed { index, item ->
        item ?: return@forEachIndexed
        str.append(item.textStr)
        // Start of the segment just appended: after "ab" then "cde" the length is 5, so the second
        // starts at 5 - 3 = 2. Skipped null items append nothing, so later starts stay correct.
        val itemStart = if (0 == index) 0 else str.length - item.textStr.length
        // -1 means "not set" for every attribute but color, which is set only if setTextColor was
        // called (-1 is opaque white).
        if (item.isColorSet)
            // INCLUSIVE_EXCLUSIVE: text later inserted at a span's start takes the style, text
            // inserted at its end does not.
            str.setSpan(
                ForegroundColorSpan(item.color),
                itemStart,
                str.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        if (item.style != -1)
            str.setSpan(StyleSpan(item.style), itemStart, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (item.textSize != -1)
            // The int constructor takes pixels.
            str.setSpan(
                AbsoluteSizeSpan(item.textSize),
                itemStart,
                str.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        if (item.gravity != -1)
            // Draws the segment itself to choose the baseline; since it paints with its own paint
            // p, this item's size and color are copied onto p, falling back to the TextView's own.
            str.setSpan(object : ReplacementSpan() {
                val p: TextPaint = TextPaint(paint).also {
                    it.textSize = (if (item.textSize != -1) item.textSize else textSize.toInt()).toFloat()
                    it.color = if (item.isColorSet) item.color else currentTextColor
                }

                override fun getSize(
                    paint: Paint,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    fm: Paint.FontMetricsInt?
                ): Int {
                    // Width is measured with p; fm is left alone, so line height comes from the
                    // surrounding text.
                    return p.measureText((text?.subSequence(start, end) ?: "").toString()).toInt()
                }

                override fun draw(
                    canvas: Canvas,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    x: Float,
                    top: Int,
                    y: Int,
                    bottom: Int,
                    paint: Paint
                ) {
                    val value = text?.subSequence(start, end) ?: ""
                    val metrics: Paint.FontMetricsInt = p.fontMetricsInt
                    when (item.gravity) {
                        // Places the baseline so the text's ascent starts at the line's top. The
                        // CENTER numbers give 20.
                        Gravity.TOP -> {
                            canvas.drawText(
                                value.toString(),
                                x,
                                (top - metrics.ascent).toFloat(),
                                p
                            )
                        }
                        Gravity.CENTER -> {
                            // Moves the glyph box midpoint onto the line midpoint, using integer
                            // division. With top 0, bottom 40, y 30, ascent -16, descent 4:
                            // (4+60-16)/2 = 24, 40/2 = 20, baseline 30 - 4 = 26, so glyphs span
                            // 10..30 around 20.
                            canvas.drawText(
                                value.toString(),
                                x,
                                (y - ((metrics.descent + y + y + metrics.ascent) / 2 - (bottom + top) / 2)).toFloat(),
                                p
                            )
                        }
                        else -> {
                            // Any other gravity draws on the line's normal baseline y.
                            canvas.drawText(value.toString(), x, y.toFloat(), p)
                        }
                    }
                }
            }, itemStart, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (item.paragraphHeight != -1) {
            // Zero width and an empty draw hide this segment's characters; it only makes its line
            // taller.
            str.setSpan(object : ReplacementSpan() {
                override fun getSize(
                    paint: Paint,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    fm: Paint.FontMetricsInt?
                ): Int {
                    fm?.also {
                        // getFontMetricsInt fills fm and returns the font's line spacing; top and
                        // ascent move up by that plus paragraphHeight, while bottom and descent
                        // become 0. With spacing 19 and paragraphHeight 10, top = -29.
                        it.top = -item.paragraphHeight - paint.getFontMetricsInt(it)
                        it.ascent = it.top
                        it.bottom = 0
                        it.descent = it.bottom
                    }
                    return 0
                }

                override fun draw(
                    canvas: Canvas,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    x: Float,
                    top: Int,
                    y: Int,
                    bottom: Int,
                    paint: Paint
                ) {
                }
            }, itemStart, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
    text = str
}

/**
 * 设置字体 默认加粗
 * @param typefaceType 字体风格
 */
fun TextView?.setDefaultFromStyle(typefaceType: Int = Typeface.BOLD) {
    this ?: return
    // Default family in the given style, bold unless another style is passed.
    typeface = Typeface.defaultFromStyle(typefaceType)
}

/**
 * 文本显示不全时缩小字号，使其完整显示（最小 11dp）
 */
fun TextView?.setShowAllText() {
    val textView = this ?: return
    // post defers the check until after layout; if there is still no layout, nothing changes.
    textView.post {
        val layout = textView.layout
        layout ?: return@post
        // Acts only when the last line was cut by ellipsizing.
        val count = layout.getEllipsisCount(textView.lineCount - 1)
        if (count > 0) {
            var textSize = textView.textSize
            val textPaint = TextPaint(textView.paint)
            textPaint.textSize = textSize
            var textWidth = textPaint.measureText(textView.text.toString())
            val width = textView.width - textView.paddingLeft - textView.paddingRight
            while (width.toFloat() < textWidth) {
                // Scale by the ratio and re-measure, since width isn't exactly proportional to
                // size: width 300 and text 400 at 40px gives 30px; if that measures 302, the next
                // pass gives about 29.8px.
                textSize *= (width.toFloat() / textWidth)
                textPaint.textSize = textSize
                textWidth = textPaint.measureText(textView.text.toString())
            }
            val minSize = 11.dp2px().toFloat()
            if (textSize < minSize) {
                // Sizes are already pixels, so COMPLEX_UNIT_PX avoids a second sp scaling.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize)
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
    }
}
