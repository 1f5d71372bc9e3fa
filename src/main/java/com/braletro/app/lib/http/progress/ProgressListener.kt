package com.braletro.app.lib.http.progress

/**
 * 下载进度回调，均在主线程调用。total 为 -1 表示长度未知。
 */
interface ProgressListener {
    /** 开始传输 */
    fun onStart(total: Long)

    /** 已传输 current 字节 */
    fun onProgress(current: Long, total: Long)

    /** 传输完成 */
    fun onDone(current: Long, total: Long)
}
