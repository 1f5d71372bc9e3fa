package com.tortarel.JustErp.lib.logic.model;

/**
 * WMS 拣货方式
 */
public enum PickType {
    None
}
