/*
 * Cleans up codes scanned or typed into warehouse screens: it recognises bin codes, validates pack
 * ids, strips leading zeros and cuts a SKU down to a configured part. The formatSkuEx overloads
 * read cutting rules from the SkuSubstringSetting list of the WmsConfig singleton. Each stops at
 * the first rule whose length and prefix conditions fit, cuts by a 1-based start_position and an
 * optional sub_len, and passes the result through StringUtil.formatInput. The EditText overloads
 * also write the result back into the field. If anything throws while rules are matched, they fall
 * back to formatting the text as it stood.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.widget.EditText;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {

    /**
     * A bin code is recognised only by having at least three dash-separated parts. For example,
     * "A-01-02" gives 3 parts and is a bin, while "A-01" gives 2 and is not. split drops trailing
     * empty parts, so "A-B--" also counts as 2.
     */
    public static boolean isBin(String code) {
        if (code == null || code.isEmpty()) return false;

        return code.split("-").length > 2;
    }

    /**
     * Invalid ids come back as "", so callers test the result for emptiness. The id is trimmed,
     * loses one leading dot, must hold only ASCII letters and digits, and must be no longer than
     * codeLength. For example, ".AB12" with codeLength 6 gives "AB12", and "AB-12" gives ""
     * because of the dash.
     */
    public static String formatPackId(String id, int codeLength) {
        try {
            if (StringUtil.isEmpty(id)) return "";
            id = id.trim();
            if (id.startsWith(".")) {
                id = id.substring(1);
            }
            if (!id.matches("^[a-zA-Z0-9]+$")) {
                return "";
            }
            int length = id.length();
            if (length > codeLength) {
                return "";
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化
     */
    public static String formatSkuSn(String skuSn) {
        // Leading zeros are removed after trimming, so " 000123 " becomes "123" and "000" becomes
        // "". Input that StringUtil.isEmpty rejects is returned unchanged.
        if (!StringUtil.isEmpty(skuSn)) {
            return skuSn.trim().replaceFirst("^0*", "");
        } else {
            return skuSn;
        }

    }

    /**
     * Replaces anything StringUtil.isEmpty rejects with "". Other text passes through untrimmed.
     */
    public static String getSkuSn(String skuSn) {
        if (StringUtil.isEmpty(skuSn)) {
            return "";
        }
        return skuSn;
    }

    /**
     * This overload only considers rules whose enabled flag is set, and it writes nothing to any
     * view.
     */
    public static String formatSkuEx(String sku) {
        try {
            for (WMSSettingModel.SkuSubstringSettingBean skuSubstringSettingEntity : WmsConfig.getInstance().getConfig().SkuSubstringSetting) {
                if (!skuSubstringSettingEntity.enabled) {
                    continue;
                }
                // A rule is skipped only when both tests fail, so a matching length or a matching
                // prefix is enough on its own.
                if (sku.trim().length() != skuSubstringSettingEntity.sku_len && sku.trim().toUpperCase().indexOf(skuSubstringSettingEntity.sku_first.toUpperCase()) != 0) {
                    continue;
                }
                String format = sku;
                // The cut is made only when it fits the trimmed text. For example, start 3 and
                // length 4 on "AB123456" (8 chars) give 3+4-1=6 ≤ 8, so substring(2,6) returns
                // "1234". If it does not fit, the matching rule still ends the search with the
                // uncut text.
                if (skuSubstringSettingEntity.start_position + skuSubstringSettingEntity.sub_len - 1 <= sku.trim().length()) {
                    format = sku.trim().substring(skuSubstringSettingEntity.start_position - 1, (skuSubstringSettingEntity.start_position - 1) + skuSubstringSettingEntity.sub_len);
                }
                return StringUtil.formatInput(format);
            }
        } catch (Exception ex) {

        }
        // Reached when no rule matched or when matching threw.
        return StringUtil.formatInput(sku);
    }

    /**
     * This overload ignores the enabled flag. A null or non-positive sku_len imposes no length
     * test, and a blank sku_first imposes no prefix test; every test that is set must pass.
     */
    public static String formatSkuEx(EditText widgetInput) {
        String sku = widgetInput.getText().toString().trim();
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> list = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (list != null && list.size() > 0) {
                for (WMSSettingModel.SkuSubstringSettingBean skuSubstringSettingEntity : list) {
                    if (skuSubstringSettingEntity.sku_len == null || skuSubstringSettingEntity.sku_len <= 0) {
                        // 未限制长度
                    } else if (sku.trim().length() != skuSubstringSettingEntity.sku_len) {
                        continue;
                    }
                    if (skuSubstringSettingEntity.sku_first == null || skuSubstringSettingEntity.sku_first.trim().length() <= 0) {
                        // 未限制前缀
                    } else if (!sku.trim().toUpperCase().startsWith(skuSubstringSettingEntity.sku_first.trim().toUpperCase())) {
                        continue;
                    }
                    // Without a positive sub_len, everything from start_position to the end is
                    // kept. For example, start 3 on "AB1234" gives "1234". A start or length
                    // beyond the text throws, and the catch then formats the uncut text.
                    if (skuSubstringSettingEntity.sub_len != null && skuSubstringSettingEntity.sub_len > 0) {
                        sku = sku.substring(skuSubstringSettingEntity.start_position - 1, (skuSubstringSettingEntity.start_position - 1) + skuSubstringSettingEntity.sub_len);
                    } else {
                        sku = sku.substring(skuSubstringSettingEntity.start_position - 1);
                    }
                    break;
                }

                sku = StringUtil.formatInput(sku);
            } else {
                sku = StringUtil.formatInput(sku);
            }

        } catch (Exception ex) {
            sku = StringUtil.formatInput(sku);
        }
        // The field is overwritten, so the user sees the code that will be used.
        widgetInput.setText(sku);

        return sku;
    }

    /**
     * Matches rules the same way as the String overload (enabled flag, length or prefix, bounds
     * check before cutting), then applies the activity's serial-number handling.
     */
    public static String formatSkuEx(EditText widgetInput, BaseActivity activity) {
        String sku = widgetInput.getText().toString().trim();
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> list = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (list != null && list.size() > 0) {
                for (WMSSettingModel.SkuSubstringSettingBean skuSubstringSettingEntity : list) {
                    if (!skuSubstringSettingEntity.enabled) {
                        continue;
                    }
                    if (sku.trim().length() != skuSubstringSettingEntity.sku_len && sku.trim().toUpperCase().indexOf(skuSubstringSettingEntity.sku_first.toUpperCase()) != 0) {
                        continue;
                    }
                    String format = sku;
                    if (skuSubstringSettingEntity.start_position + skuSubstringSettingEntity.sub_len - 1 <= sku.trim().length()) {
                        format = sku.substring(skuSubstringSettingEntity.start_position - 1, (skuSubstringSettingEntity.start_position - 1) + skuSubstringSettingEntity.sub_len);
                    }
                    sku = format;
                    break;
                }

                sku = StringUtil.formatInput(sku);
            } else {
                sku = StringUtil.formatInput(sku);
            }


        } catch (Exception ex) {
            sku = StringUtil.formatInput(sku);
        }
        // In serial mode, leading zeros go and the last _NumSkuSNLength characters are dropped.
        // For example, "00ABC12345" with length 5 becomes "ABC12345", then 8-5=3 leaves "ABC".
        // Text no longer than the serial length is kept whole.
        if (activity._SkuSnActivated) {
            sku = formatSkuSn(sku);
            final int len = sku.length() - activity._NumSkuSNLength;
            if (len > 0) {
                sku = sku.substring(0, len);
            }
        }
        widgetInput.setText(sku);

        return sku;
    }

    /**
     * Works like the single-argument EditText overload, but also returns the characters before
     * start_position. The map always holds the keys "sku" and "perFix". For example, start 3 on
     * "AB1234" gives perFix "AB" and sku "1234"; perFix stays "" when no rule matched.
     */
    public static Map<String, String> formatSkuExWithPerfix(EditText widgetInput) {
        Map<String, String> map = new HashMap<String, String>();
        String sku = widgetInput.getText().toString().trim();
        String perFix = "";
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> list = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (list != null && list.size() > 0) {
                for (WMSSettingModel.SkuSubstringSettingBean skuSubstringSettingEntity : list) {
                    if (skuSubstringSettingEntity.sku_len == null || skuSubstringSettingEntity.sku_len <= 0) {
                        // 未限制长度
                    } else if (sku.trim().length() != skuSubstringSettingEntity.sku_len) {
                        continue;
                    }
                    if (skuSubstringSettingEntity.sku_first == null || skuSubstringSettingEntity.sku_first.trim().length() <= 0) {
                        // 未限制前缀
                    } else if (!sku.trim().toUpperCase().startsWith(skuSubstringSettingEntity.sku_first.trim().toUpperCase())) {
                        continue;
                    }
                    // A start_position of 1 gives an empty prefix. Below 1, no prefix is taken and
                    // the following substring throws into the catch.
                    if (skuSubstringSettingEntity.start_position >= 1) {
                        perFix = sku.substring(0, skuSubstringSettingEntity.start_position - 1);
                    }
                    if (skuSubstringSettingEntity.sub_len != null && skuSubstringSettingEntity.sub_len > 0) {
                        sku = sku.substring(skuSubstringSettingEntity.start_position - 1, (skuSubstringSettingEntity.start_position - 1) + skuSubstringSettingEntity.sub_len);
                    } else {
                        sku = sku.substring(skuSubstringSettingEntity.start_position - 1);
                    }
                    break;
                }

                sku = StringUtil.formatInput(sku);
            } else {
                sku = StringUtil.formatInput(sku);
            }
        } catch (Exception ex) {
            sku = StringUtil.formatInput(sku);
        }

        widgetInput.setText(sku);
        map.put("sku", sku);
        map.put("perFix", perFix);

        return map;
    }
}
