/*
 * One row of a settings list: label, value, background color and flags for arrow, separator and
 * selection.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 设置列表中的一行菜单
 */
public class NavInfo {
    /**
     * Only text, value and selected have setters; bgColor, nav and spt keep null, false and false
     * unless they are assigned some other way.
     */
    private String text;
    private String value;
    /**
     * 背景色，如 "#ffffff"
     */
    private String bgColor;
    /**
     * 是否带跳转箭头
     */
    private boolean nav;
    /**
     * 是否为分隔行
     */
    private boolean spt;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isNav() {
        return nav;
    }

    public boolean isSpt() {
        return spt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
