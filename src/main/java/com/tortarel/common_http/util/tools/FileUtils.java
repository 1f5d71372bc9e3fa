/*
 * Static file helpers that total file sizes recursively, label byte counts in megabytes, and copy
 * either between files or between streams. I/O errors are printed and reported as a size of 0 or
 * as false instead of being thrown.
 */
package com.tortarel.common_http.util.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 *
 */

public final class FileUtils {
    private static final String FILE_SEPARATOR = "/";
    private static final int BYTE_BUFFER_SIZE = 65536;
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final Object mLock = new Object();

    private FileUtils() {
    }

    /**
     * Sums file sizes under a directory, recursing into subdirectories. A plain file, a missing
     * path or an unreadable directory yields 0, since listFiles returns null for them.
     */
    public static long getFileSizes(File file) {
        long size = 0;
        File flist[] = file.listFiles();
        if (flist == null) {
            return 0;
        }
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;

    }

    /**
     * The size is read as available() on a fresh stream, which is the number of bytes left to
     * read. A missing file or a failed open gives 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Formats bytes as megabytes with one truncated decimal: 0 gives "0MB", anything under 104858
     * bytes gives "0.1MB", and 524288 gives "0.5MB". For 1572864 the whole part is 1 and 15728640
     * / 1048576 = 15 gives the tenth 5, so the result is "1.5MB".
     */
    public static String getFileSizeDesc(long filesize) {
        long kb;
        String result;
        if (filesize == 0) {
            result = String.valueOf(0) + "MB";
        } else {
            kb = filesize * 10;
            if ((filesize * 10) < 1024 * 1024) {
                result = "0.1MB";
            } else {
                result = (filesize / (1024 * 1024)) + "."
                        + (kb / (1024 * 1024)) % 10 + "MB";
            }
        }
        return result;
    }

    /**
     * Returns false for a null, missing or empty source, or when an existing target cannot be
     * deleted and recreated. Exceptions from that step are only printed, and copying goes on.
     */
    public static boolean copyTo(File copyFrom, File copyTo) {
        if (copyFrom == null || !copyFrom.exists() || copyFrom.length() <= 0)
            return false;
        if (copyTo.exists()) {
            try {
                boolean delete = copyTo.delete();
                if (!delete) {
                    return false;
                }
                boolean newFile = copyTo.createNewFile();
                if (!newFile) {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(copyFrom);
            fileOutputStream = new FileOutputStream(copyTo);
            byte[] bytes = new byte[4096];
            int read;
            // Copies in 4 KB chunks until read signals the end of the stream. Any failure returns
            // false, and both streams are closed in finally.
            while ((read = fileInputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, read);
            }
            fileOutputStream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            safeClose(fileOutputStream);
            safeClose(fileInputStream);
        }
        return true;
    }

    private static void safeClose(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries to close the streams it is given on both success and failure, so callers should not
     * reuse them. Unbuffered streams are first wrapped in 8 KB buffers.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        if (in == null) {
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in, 8192);
            }
            if (!(out instanceof BufferedOutputStream)) {
                out = new BufferedOutputStream(out, 8192);
            }

            while ((len = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, len);
            }

            out.flush();
            // A failed close of the output counts as a failed copy, and the input is still closed.
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                safeClose(in);
                return false;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Throwable e1) {
                // other failures while closing still end in a failed copy
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        } catch (Throwable e) {
            try {
                out.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Throwable e1) {
                // other failures while closing still end in a failed copy
            }
            return false;
        }
    }
}
