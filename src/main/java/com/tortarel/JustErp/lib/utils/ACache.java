/*
 * Holds one process-wide cache directory inside the app's cache folder; get creates it lazily and
 * clear deletes its files.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存，每个应用一个目录（cacheDir/ACache）
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // Only the first caller's context decides the folder, and later calls get the same
            // instance.
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    /**
     * 删除全部缓存文件
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
