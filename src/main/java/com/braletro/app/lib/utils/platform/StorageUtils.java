/*
 * Resolves directories for device and app storage: the shared external root, the system root, the
 * app's internal cache and files directories, and its external files and cache directories. Each
 * app-directory getter asks the Context first and, only when that returns null, builds a fixed
 * path from the package name, so callers always get a File whether or not it exists on disk.
 * getCacheDirectory(Context, String) and getExternalFilePath build on those getters.
 */
package com.braletro.app.lib.utils.platform;

import android.content.Context;
import android.os.Environment;

import com.braletro.app.lib.utils.commons.FileUtils;

import java.io.File;

/**
 * 获取存储相关的跟目录，该方法可以获取内置卡和外置卡的路径
 */
public class StorageUtils {
    /**
     * 获取SDCard根目录路径
     */
    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取Android系统根目录路径
     */
    public static String getRootDirectoryPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean isSdCardExist() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 判断外部存储媒体是否已经加载并可读
     */
    public static boolean isExternalStorageMounted() {
        // Unlike isSdCardExist, this needs the directory to be readable and rejects only the
        // read-only and unmounted states, so any other state still passes when the directory can
        // be read.
        if (Environment.getExternalStorageDirectory().canRead()
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取内部系统缓存文件夹
     */
    public static File getCacheDirectory(Context context) {
        File cacheDirectory = context.getCacheDir();

        if (cacheDirectory == null) {
            // Fallback used only when the Context reports no cache directory; nothing is created
            // on disk here.
            cacheDirectory = new File("/data/data/" + context.getPackageName() + "/cache/");
        }

        return cacheDirectory;
    }

    /**
     * 获取内部系统缓存文件夹，在缓存文件夹内可以创建指定类型的文件夹
     *
     * @param type    指定文件夹的名称
     * @return 创建失败时返回null
     */
    public static File getCacheDirectory(Context context, String type) {
        // type becomes a child of the internal cache directory, e.g. "img" gives <cache>/img.
        File cacheDirectory = new File(getCacheDirectory(context).getAbsolutePath(), type);
        // Returns null when FileUtils.createDir reports failure, so callers must check for null.
        if (FileUtils.createDir(cacheDirectory.getAbsolutePath()))
            return cacheDirectory;
        return null;
    }


    /**
     * 获取内部系统文件文件夹
     */
    public static File getFileDirectory(Context context) {
        File fileDir = context.getFilesDir();
        if (fileDir == null) {
            fileDir = new File("/data/data/" + context.getPackageName() + "/files/");
        }
        return fileDir;
    }

    /**
     * 获取扩展设备（SDCard）的应用程序私有文件目录。
     *
     * @return 系统未提供目录时返回默认的 /mnt/sdcard 下的应用目录
     */
    public static File getExternalFileDirectory(Context context) {
        File fileDir = null;
        // An empty type asks for the root of the app's external files directory; the /mnt/sdcard
        // path is used only when the system returns null, for example when external storage is not
        // available.
        if (context.getExternalFilesDir("") != null)
            fileDir = context.getExternalFilesDir("");
        else
            fileDir = new File("/mnt/sdcard/" + "Android/data/" + context.getPackageName() + "/files/");

        return fileDir;
    }

    /**
     * 返回External的fileRelativeName参数对应的欲存储文件的绝对路径
     *
     * @return 返回path+filename路径
     */
    public static String getExternalFilePath(Context context, String fileRelativeName) {
        // Example: "logs/a.txt" yields <external files dir>/logs/a.txt; no directory is created.
        return new StringBuilder(getExternalFileDirectory(context).getAbsolutePath()).append(File.separator).append(fileRelativeName).toString();
    }

    /**
     * 获取扩展存储（SDCard）中某个应用程序缓存专用的文件夹路径。
     *
     * @return 系统未提供目录时返回默认的 /mnt/sdcard 下的应用缓存目录
     */
    public static File getExternalCacheDirectory(Context context) {
        File cacheDir = null;
        // Same pattern as getExternalFileDirectory: the system directory when available, otherwise
        // the fixed /mnt/sdcard path.
        if (context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir();
        } else
            cacheDir = new File("/mnt/sdcard/" + "Android/data/" + context.getPackageName() + "/cache/");

        return cacheDir;
    }
}
