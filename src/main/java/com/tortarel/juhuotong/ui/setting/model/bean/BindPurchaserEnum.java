/*
 * Three purchaser-binding states, NONE, LOTS_BIND and LOTS_CANCEL_BIND, whose constructor does
 * nothing.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public enum BindPurchaserEnum {
    NONE,LOTS_BIND,LOTS_CANCEL_BIND;

    BindPurchaserEnum() {
    }
}
