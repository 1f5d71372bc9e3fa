/*
 * Holds one named menu group, its layout type, and the menu items it contains.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.util.ArrayList;

public class MenuGroupModel {

    public String groupName;
    public int layoutType;
    public ArrayList<MenuItemModel> data;
}
