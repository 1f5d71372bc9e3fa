/*
 * Holds an icon, title, tip and visibility flag; enable starts true unless changed.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

public class CommonFucModel {
    public int icon;
    public String title;
    public String tip;
    public boolean isVisible;
    public boolean enable = true;
}
