package com.tortarel.JustErp.lib.style.wheelpicker.utils;

import android.content.Context;

import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * Reads a text file from the app's assets.
 */
public class AssetsUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read (or is empty).
     */
    public static String getString(Context context, String fileName) {
        String text = StringUtil.getAssetTxt(context, fileName);
        return text.isEmpty() ? null : text;
    }
}
