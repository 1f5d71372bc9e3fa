/*
 * Empty-state kinds, each pairing an id with optional hint text and image.
 */
package com.tortarel.jht.basemodule.constant

enum class NoDataTypeEnum(val id: Int, val hintStr: String?, val imageResourceId: Int?) {
    /**
     * NULL uses id -1 and leaves both hint and image unset.
     */
    NULL(-1, null, null),
    NO_DATA(1, "暂无数据", null),
    NO_NET(2, "暂无网络", null),
}
