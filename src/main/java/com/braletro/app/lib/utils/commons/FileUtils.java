/*
 * Creates a directory path along with any missing parents.
 */
package com.braletro.app.lib.utils.commons;

import java.io.File;

/**
 * 文件工具。
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 创建目录（含上级目录）。
     *
     * @return 目录已存在或创建成功时为 true；路径为空或被同名文件占用时为 false
     */
    public static boolean createDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        // mkdirs returns false if another thread or process created the directory first, so
        // isDirectory is checked again.
        return dir.mkdirs() || dir.isDirectory();
    }
}
