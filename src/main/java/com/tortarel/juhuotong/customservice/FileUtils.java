package com.tortarel.juhuotong.customservice;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地文件工具
 */
public class FileUtils {

    /**
     * Root directory to browse for files: the shared external storage when it is mounted, else
     * the app's own files directory.
     */
    public static String getRootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
