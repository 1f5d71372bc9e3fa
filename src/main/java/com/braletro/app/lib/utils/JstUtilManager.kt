/*
 * Holds a process-wide Context for the library. init keeps the application context, and isInit
 * tells whether init has run.
 */
package com.braletro.app.lib.utils

import android.content.Context

/**
 * 工具库的全局入口：保存 Application Context，供库内各工具使用。应用启动时调用 init。
 */
object JstUtilManager {

    @JvmStatic
    lateinit var context: Context
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** 是否已经 init 过 */
    @JvmStatic
    fun isInit(): Boolean = this::context.isInitialized
}
