package com.tortarel.jht.midappfeaturesmodule.event

/**
 * desc   : 支付回调事件
 */
data class PayCallbackEvent @JvmOverloads constructor(val type: PayTypeEnum, val callBackType: PayCallTypeEnum, val msg: String = "")
