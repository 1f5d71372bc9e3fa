@file:JvmName("ImageViewEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * 文件描述：ImageView 的扩展 function
 */

/**
 * 用 Glide 以 Bitmap 方式加载图片到 ImageView，居中裁剪并把四个角切成圆角。
 * @param path 图片来源：网络地址、本地路径、File、Uri 或 drawable 资源 id
 * @param radius 圆角半径，单位 dp，0 为直角
 */
fun ImageView.glideIntoAsBitmapPathMoreRound(path: Any?, radius: Int = 0) {
    val builder = Glide.with(this).asBitmap().load(path)
    if (radius > 0) {
        builder.transform(CenterCrop(), RoundedCorners(radius.dp2px())).into(this)
    } else {
        builder.transform(CenterCrop()).into(this)
    }
}
