/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.tortarel.juhuotong;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.tortarel.juhuotong.permission.JPUSH_MESSAGE";
  }
}
