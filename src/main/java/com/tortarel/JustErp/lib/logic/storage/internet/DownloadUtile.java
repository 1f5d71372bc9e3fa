/*
 * Downloads a queue of URLs one after another into a directory and reports progress to a Handler,
 * each message carrying one of the DOWN_ constants as its what code and the instance key under
 * "Key". start() takes URLs from the front of taskDown and hands each to down_file, which streams
 * the body to disk and sends size and progress updates. start() runs the whole queue on the
 * calling thread. The static installApk passes a saved package to the system installer, and
 * toHexString and md5 turn a string into a hex digest.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtile {

    /**
     * Sent once per completed file, with the saved path under "filePath"; DOWN_FINSH_ALL follows
     * only when the whole queue is done.
     */
    public final static int DOWN_FINSH = 89001;
    /** 下载完成 */
    public final static int DOWN_FINSH_ALL = 89002;
    /** 下载大小 */
    public final static int DOWN_SIZE_COUNT = 89003;
    /** 下载大小 递增 */
    public final static int DOWN_SIZE_COUNT_IND = 89004;
    /** 下载总量 */
    public final static int DOWN_COUNT = 89005;
    /** 下载错误 */
    public final static int DOWN_ERROR = 89006;
    /**
     * Pending URLs. start() always reads and removes index 0, so the queue is processed in
     * insertion order.
     */
    public List<String> taskDown = new ArrayList<String>();
    /**
     * Used by start() for every file unless the second constructor replaces it.
     */
    private String savePath = Environment.getExternalStorageDirectory()
            .toString() + "/DownLoad";
    private boolean fileNameWidthTime = false;
    private String key = "";
    /**
     * When non-empty, this is appended to the URL's last path segment before hashing, so the same
     * URL with a new version gets a different file name.
     */
    public String version = "";

    private Handler handler;// 用于刷新界面
    /**
     * Per-file byte counters. Both are overwritten by each down_file call.
     */
    int fileSize = 0;
    int downLoadFileSize = 0;

    public DownloadUtile(Handler handler, String key) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
    }

    public DownloadUtile(Handler handler, String key, String savePath) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.savePath = savePath;
    }

    /**
     * This constructor leaves savePath at the external-storage default.
     */
    public DownloadUtile(Handler handler, String key, String fileType, boolean fileNameWidthTime) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.fileNameWidthTime = fileNameWidthTime;
    }

    public void add(String url) {
        taskDown.add(url);
    }

    public void clear() {
        taskDown.clear();
    }

    /**
     * Removes each URL whether it succeeded or failed, so a failed URL is reported once and not
     * retried, and the loop always ends.
     */
    public void start() {
        while (taskDown.size() > 0) {
            try {
                // The count includes the file about to start. With three queued URLs, the values
                // sent are "3", "2" and "1".
                sendMsg(DOWN_COUNT, "count", taskDown.size() + "");
                down_file(taskDown.get(0), this.savePath);
            } catch (Exception ex) {
                sendMsg(DOWN_ERROR, "下载失败", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
            taskDown.remove(0);
        }

        sendMsg(DOWN_FINSH_ALL);
    }

    public void down_file(String url, final String saveDirPath) throws IOException {
        Log.e("下载文件", "\n" + url + "\n" + saveDirPath);
        String saveAPKPath;

        // The name comes from the text after the last '/'. For ".../app.apk" with an empty version
        // it is "just" + md5 of "app.apk" + ".apk", and with version "2" it hashes "app.apk2".
        String fileNameE = url.substring(url.lastIndexOf("/") + 1);
        String fileName = "just";
        fileName += Tools.md5(StringUtil.isEmpty(version) ? fileNameE : (fileNameE + version));
        fileName += ".apk";
        File file = new File(saveDirPath);
        saveAPKPath = saveDirPath + "/";
        saveAPKPath += fileName;
        if (!file.exists()) {
            file.mkdirs();
        }
        File apkfile = new File(saveAPKPath);
        // An old file at the same path is deleted, so each download starts from an empty file.
        if (!apkfile.exists()) {
            apkfile.createNewFile();
        } else {
            apkfile.delete();
            apkfile.createNewFile();
        }

        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        try {

        // A length of zero or less aborts with a RuntimeException. start() catches it and sends
        // DOWN_ERROR, and the empty file created above stays on disk.
        fileSize = conn.getContentLength();// 根据响应获取文件大小
        if (fileSize <= 0)
            throw new RuntimeException("无法获知文件大小 ");

        if (is == null)
            throw new RuntimeException("stream is null");

        fos = new FileOutputStream(saveAPKPath);
        byte buf[] = new byte[1024];
        downLoadFileSize = 0;

        // Sizes are sent in whole thousands of bytes, truncated: 2,500,499 bytes is sent as
        // "2500".
        sendMsg(DOWN_SIZE_COUNT, "count", (int) (fileSize / 1000) + "");
        do {
            // 循环读取
            int numRead = is.read(buf);
            if (numRead == -1) {
                break;
            }
            fos.write(buf, 0, numRead);
            downLoadFileSize += numRead;
            // One message goes out per read of up to 1024 bytes, so a large file produces many
            // progress messages.
            sendMsg(DOWN_SIZE_COUNT_IND, "count", (int) (downLoadFileSize / 1000) + "");
        } while (true);
        sendMsg(DOWN_FINSH, "filePath", saveAPKPath);
        } finally {
        // Each stream is closed in its own try, so a failure closing the output stream still lets
        // the input stream close.
        try {
            if (fos != null)
                fos.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
        try {
            if (is != null)
                is.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
        }

    }

    private void sendMsg(int i) {
        Message msg = new Message();
        msg.what = i;
        Bundle data = new Bundle();
        data.putString("Key", this.key);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * "Key" is put first, so a key argument equal to "Key" would overwrite the instance key.
     */
    private void sendMsg(int i, String key, String value) {
        Message msg = new Message();
        msg.what = i;
        Bundle data = new Bundle();
        data.putString("Key", this.key);
        data.putString(key, value);
        msg.setData(data);
        handler.sendMessage(msg);

    }

    private void sendMsg(int i, String key1, String value1, String key2, String value2) {
        Message msg = new Message();
        msg.what = i;
        Bundle data = new Bundle();
        data.putString("Key", this.key);
        data.putString(key1, value1);
        data.putString(key2, value2);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * On API 24 and later the file is shared through a FileProvider content URI whose authority is
     * the package name plus ".fileProvider", with read permission granted. Earlier versions use a
     * plain file URI with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void installApk(File file, Activity activity) {
        // 安装应用
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // 执行动作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = activity.getApplicationContext().getPackageName() + ".fileProvider";

            Uri contentUri = FileProvider.getUriForFile(activity, authority, file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 执行的数据类型
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // The current process is ended right after the installer activity is started with request
        // code 99, so no result reaches this activity.
        activity.startActivityForResult(intent, 99);
        android.os.Process.killProcess(android.os.Process.myPid());// 关闭程序
    }

    /**
     * 通过一个字节数据获得要填充的两个字符的字节数组
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /* 字节流转换成十六进制字符串
     */
    public static String toHexString(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, high nibble first. The masks strip sign
        // extension, so byte -1 gives "ff" and 0x3C gives "3c".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Hashes the platform-default-charset bytes of s and returns 32 hex characters. If the
     * algorithm is unavailable, s is returned unchanged.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("md5");
            digest.update(s.getBytes());
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return s;
    }
}
