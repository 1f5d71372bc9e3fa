/*
 * Declares an empty class with no fields or methods.
 */
package com.tortarel.juhuotong.ui;

public class VersionUpdateUtil {
}
