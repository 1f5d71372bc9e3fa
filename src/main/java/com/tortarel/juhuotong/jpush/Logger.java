/*
 * Forwards tagged messages at five levels to android.util.Log, each call gated by one compile-time
 * switch.
 */
package com.tortarel.juhuotong.jpush;

import android.util.Log;

public class Logger {
  /**
   * While this is true, every call reaches Log; setting it to false silences all five methods at
   * once.
   */
  private static final boolean LOG_ENABLE = true;

  public static void i(String TAG, String message) {
    if (LOG_ENABLE)
      Log.i(TAG, message);
  }

  public static void v(String TAG, String message) {
    if (LOG_ENABLE)
      Log.v(TAG, message);
  }

  public static void d(String TAG, String message) {
    if (LOG_ENABLE)
      Log.d(TAG, message);
  }

  public static void w(String TAG, String message) {
    if (LOG_ENABLE)
      Log.w(TAG, message);
  }

  public static void e(String TAG, String message) {
    if (LOG_ENABLE)
      Log.e(TAG, message);
  }
}
