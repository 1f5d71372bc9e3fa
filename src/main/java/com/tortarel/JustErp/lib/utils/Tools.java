package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识、MD5、文件等工具
 */
public class Tools {
    private static final String PREFS = "JUST_DEVICE";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_DEVICE_UUID, "");
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * The device id for this user: the device id itself when userId is empty, else a name-based
     * UUID of device id and user id (the same pair always gives the same value).
     */
    public static String getUUIDNew(Context context, String userId) {
        String deviceUuid = getDeviceUUID(context);
        if (userId == null || userId.length() == 0) {
            return deviceUuid;
        }
        return UUID.nameUUIDFromBytes((deviceUuid + "|" + userId).getBytes()).toString();
    }

    /**
     * 32 位小写 MD5
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 以 MD5 作为缓存文件名
     */
    public static String fileNameToMd5(String fileName) {
        return md5(fileName);
    }

    /**
     * 地址的最后一段（去掉查询串），例如 "http://a/b/c.png?x=1" 得 "c.png"
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /**
     * 有可用网络
     */
    public static boolean isAccessNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Saves the bitmap as dir/fileName (PNG for a ".png" name, else JPEG), creating the folder.
     */
    public static boolean saveImageToSD(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || dir == null || fileName == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            out = new FileOutputStream(new File(folder, fileName));
            Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 90, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
