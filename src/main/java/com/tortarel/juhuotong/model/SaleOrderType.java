package com.tortarel.juhuotong.model;

public enum SaleOrderType {
    PAY,      //待付款
 YUPEIHUO//预配货
}
