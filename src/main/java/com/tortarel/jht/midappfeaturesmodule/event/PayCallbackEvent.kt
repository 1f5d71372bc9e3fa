package com.tortarel.jht.midappfeaturesmodule.event

/**
 * desc   : 支付回调事件
 */
data class PayCallbackEvent(val type: PayTypeEnum, val callBackType: PayCallTypeEnum, val msg: String = "")
