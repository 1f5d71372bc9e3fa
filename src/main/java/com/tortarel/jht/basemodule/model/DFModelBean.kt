/*
 * Row type for DFModelBottom: description gives the text, and idStr is the match key.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcelable

/**
 * 说明：DFModelBottom 列表类型
 */
abstract class DFModelBean : Parcelable {
    abstract val description: String

    open val idStr: String
        get() = ""
}
