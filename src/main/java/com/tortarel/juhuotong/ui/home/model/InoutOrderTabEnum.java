package com.tortarel.juhuotong.ui.home.model;

/**
 * 订单管理顶部tab栏
 */
public enum InoutOrderTabEnum {



    WAIT_CONFIRMED,//待确认
    PRIORITY_DELIVERY,//优先发货
    NOPRIORITY_DELIVERY,//非优先发货
    CONFIRMED,//已确认
    CANCELLED,//已取消
}
