/*
 * Turns a Drawable into a Bitmap. A BitmapDrawable gives back the bitmap it already holds; any
 * other drawable is drawn onto a new ARGB_8888 canvas at its intrinsic size.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片转换
 */
public class ImageUtile {
    /**
     * Drawable 转 Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, so recycling it also affects the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, is drawn at 1×1
        // instead of making createBitmap throw.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
