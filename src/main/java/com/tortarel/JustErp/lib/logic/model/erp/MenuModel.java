/*
 * One node of a menu permission tree. subMenus starts as an empty list, so children can be added
 * without a null check.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.ArrayList;

/**
 * 一个菜单权限项。name 以 "-" 分级，如 "@单据-入库单-修改订单"
 */
public class MenuModel {
    public int menu_id;
    public String name;
    /**
     * 用户是否拥有该菜单
     */
    public boolean has;
    /**
     * 管理员角色不可修改
     */
    public boolean isManageRoleForbid;
    /**
     * 包装启用时强制关闭
     */
    public boolean isPackActivated;
    /**
     * 下级菜单（由页面组装）
     */
    public ArrayList<MenuModel> subMenus = new ArrayList<MenuModel>();
}
