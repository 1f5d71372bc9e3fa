package com.tortarel.jht.midappfeaturesmodule.event

/**
 * desc   : 支付类型
 */
enum class PayTypeEnum {

    /**
     * 微信支付
     */
    WX,

    /**
     * 支付宝支付
     */
    ZFB

}
