/*
 * Holds one menu entry: its id and parent menu id, display name, url, icon, layout, sort order and
 * several flags.
 */
package com.tortarel.juhuotong.ui.home.model;

public class MenuItemModel {

    public int menuId;
    public int parentMenuId;
    public String name = "";//显示的名称
    public String url;
    public String icon;
    public int layoutType;
    public boolean open;
    public boolean has;
    public boolean isUse;
    public int sort;
    /**
     * Defaults to true, so an item counts as permitted unless set otherwise.
     */
    public boolean hasPermission=true;
    public boolean isJustFillRoom;
    public String groupName;
}
