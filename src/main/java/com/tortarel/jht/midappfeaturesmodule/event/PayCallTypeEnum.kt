package com.tortarel.jht.midappfeaturesmodule.event

/**
 * desc   : 支付回调类型
 */
enum class PayCallTypeEnum {

    /**
     * 成功
     */
    SUCCESS,

    /**
     * 失败
     */
    FAILURE,

    /**
     * 取消
     */
    CANCEL
}
