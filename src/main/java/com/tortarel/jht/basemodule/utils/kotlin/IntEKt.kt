/*
 * Converts a dp value to whole pixels using the application context's display density, dropping
 * any fraction.
 */
@file:JvmName("IntEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.util.TypedValue
import com.tortarel.common_base.base.BaseApplication

fun Int.dp2px():Int{
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        BaseApplication.getAppContext().resources.displayMetrics).toInt()
}
