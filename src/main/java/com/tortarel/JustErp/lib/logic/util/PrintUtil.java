/*
 * Holds printer settings keyed by printer code in insertion order. Adding a code again replaces
 * its settings but keeps its original position.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

/**
 * 打印机设置表：打印机编码 → 设置（WMSHttpUtil 从 PrinterSetting 填充）
 */
public class PrintUtil {
    private final LinkedHashMap<String, JSONObject> printInfos = new LinkedHashMap<String, JSONObject>();

    public void AddPrintInfo(String printerCode, JSONObject printInfo) {
        printInfos.put(printerCode, printInfo);
    }
}
