/*
 * Wraps Glide requests: a plain load, a rounded-corner load and a lower-quality rounded load into
 * an ImageView, plus a bitmap download delivered through a callback. Glide.with ties each request
 * to the lifecycle of the given context.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderManager {

    public interface ImageLoadCallback {
        void loadSuceess(Bitmap bitmap);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 圆角图片，radius 为像素
     */
    public static void loadRounderCornerImage(Context context, String url, ImageView imageView, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image. The
        // radius is raised to at least 1 because RoundedCorners requires a positive value.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)));
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * 圆角缩略图：按控件大小的一半解码，节省内存
     */
    public static void loadRounderCornerImageLowQuality(Context context, String url, ImageView imageView, int radius) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency. RESOURCE caches the
        // transformed result on disk rather than the original download.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)))
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // thumbnail(0.5f) loads a half-size copy alongside the full request and shows it until the
        // full image replaces it.
        Glide.with(context).load(url).thumbnail(0.5f).apply(options).into(imageView);
    }

    /**
     * Downloads the picture as a Bitmap; the callback runs on the main thread, with null when the
     * download fails.
     */
    public static void downLoadImage(Context context, String url, final ImageLoadCallback callback) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.loadSuceess(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    // A failed load reaches the same callback with a null bitmap, so callers must
                    // check for null.
                    callback.loadSuceess(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
