@file:JvmName("ViewEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.view.View

/**
 * 文件描述：View 的扩展 function
 */

/**
 * 判断是否与传入的 visibility 状态相等
 * @param visibility view 需要比较的状态
 */
fun View?.isEqualsVisibility(visibility: Int): Boolean {
    // A null view never matches.
    this ?: return false
    return visibility == this.visibility
}

/**
 * 设置全新的状态，传入的状态与当前状态不同时才设置
 * @param visibility view 的新状态
 */
fun View?.setNewVisibility(visibility: Int) {
    this ?: return
    // Writes only when the value changes, and a null view is ignored.
    if (visibility == this.visibility) return
    this.visibility = visibility
}
