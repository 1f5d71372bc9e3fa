package com.tortarel.jht.midappfeaturesmodule.event

/**
 * desc   : 开单规格弹框的价格改变了，收到后重新计算价格区间（EventBus 事件，不带数据）
 */
class BillingSkusDialogChangePriceEvent
