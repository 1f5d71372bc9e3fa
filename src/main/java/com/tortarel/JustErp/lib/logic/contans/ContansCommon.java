/*
 * Maps courier codes to Chinese display names through a table built on first use. getExpressId
 * turns a raw code into a key of that table, and getExpressName looks up the name for that key.
 */
package com.tortarel.JustErp.lib.logic.contans;

import java.util.HashMap;

/**
 * 普通逻辑
 */
public class ContansCommon {
    private static void initExPress() {
        expressMap = new HashMap<String, String>();
        expressMap.put("EMS", "EMS");
        expressMap.put("SF", "顺丰");
        expressMap.put("YTO", "圆通");
        expressMap.put("STO", "申通");
        expressMap.put("JD", "京东");
        expressMap.put("YUNDA", "韵达");
        expressMap.put("DBKD", "德邦");
        expressMap.put("ZTO", "中通");
        expressMap.put("TTKDEX", "天天");
        expressMap.put("HTKY", "汇通");
        expressMap.put("UC", "优速");
        expressMap.put("OTHER", "其它");
        expressMap.put("POSTB", "邮政包裹");
        expressMap.put("PACK", "箱唛");
    }

    private static HashMap<String, String> expressMap;

    /**
     * Any input ends up as a table key: null becomes "" and then "OTHER", "eyb" in any case
     * becomes "EMS", and codes starting with "SF", such as "SF_EXP", become "SF". Other lookups
     * are case-sensitive, so "ems" falls to "OTHER".
     */
    public static String getExpressId(String expressId) {
        if (expressMap == null) {
            initExPress();
        }
        if (expressId == null) {
            expressId = "";
        }

        if (expressId.equalsIgnoreCase("EYB")) {
            expressId = "EMS";
        } else if (expressId.startsWith("SF")) {
            expressId = "SF";
        }

        if (!expressMap.containsKey(expressId)) {
            expressId = "OTHER";
        }

        return expressId;
    }

    public static String getExpressName(String expressId) {
        if (expressMap == null) {
            initExPress();
        }
        expressId = getExpressId(expressId);
        if (expressMap.containsKey(expressId)) {
            return expressMap.get(expressId);
        }

        return "";
    }
}
