/*
 * Three printer kinds: CLOUNDPRINT, PCPRINT and BLUETOOTHPRINT.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public enum  PrinterEnum {
    CLOUNDPRINT,PCPRINT,BLUETOOTHPRINT;

    PrinterEnum () {
    }
}
