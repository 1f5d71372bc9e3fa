/*
 * Collects the action strings that parts of the app use to name broadcasts and in-app signals, so
 * that senders and receivers match on the same text. The first seven values are bare literals. All
 * the rest are built by putting the running app's package name and a dot in front, so they differ
 * for each installed package. The prefixed values are computed once, when the class is first
 * loaded, by calling getPackageName on the application context, so that context must already be
 * non-null by then.
 */
package com.tortarel.common_base.base;

public class ActionConstant {
    //登出时发送的广播
    public final static String ACTION_LOGIN_OUT = "action_login_out";
    // 新增商品，失败的broadcast
    public final static String ACTION_ADD_GOODS_RESULT = "action_add_goods_result";
    //出入排序状态修改
    public static final String ACTION_CHANGEWAREHOUSE_FROM_ORIGIN = "change_warehouse_from";
    /**
     * This and the other bare values from the top down to ACTION_CHANGE_WAREHOUSE_NAME are
     * compile-time constants, so they read the same in every installed package and can serve as
     * switch labels.
     */
    public static final String ACTION_CHANGE_ODERTYPE = "change_ordertype";
    //切换仓库
    public static final String ACTION_CHANGE_WAREHOUSE = "action_change_warehouse";
    //切换绑定仓库
    public static final String ACTION_CHANGE_BIND_WAREHOUSE = "action_change_bind_warehouse";
    //更新仓库名称
    public static final String ACTION_CHANGE_WAREHOUSE_NAME = "action_change_warehouse_name";

    /**
     * Declared before every prefixed constant because static fields initialise in text order, and
     * a simple-name use above this line would not compile. With a package of, say,
     * com.example.app, ACTION_ADD_NEW_GOODS becomes com.example.app.action_add_new_goods.
     */
    private static final String PREFIX = BaseApplication.getAppContext().getPackageName() + ".";
    //创建商品后,跳转到单据页,THIS 为新创建的SKU
    public final static String ACTION_ADD_NEW_GOODS = PREFIX + "action_add_new_goods";
    public static final String ACTION_TEXT_SHOW = PREFIX + "action_search_text_show";
    public static final String ACTION_CHECK_GOODS_SWITCH = PREFIX + "action_check_goods_switch";
    /**
     * The value reads action_khqs_goods_switch, so senders and receivers should both use this
     * constant rather than a string built from its name.
     */
    public static final String ACTION_CHECK_KHQS_SWITCH = PREFIX + "action_khqs_goods_switch";
    public static final String ACTION_KUAIDI_JIAOJIE_SWITCH = PREFIX + "action_kuaidi_jiaojie_switch";
    //清除缓存数据
    public static final String ACTION_CHECK_GOODS_CLEAR = PREFIX + "action_check_goods_clear";
    /**
     * Holds exactly the same string as ACTION_TEXT_SHOW, so a receiver filtering on either
     * constant also receives broadcasts sent with the other.
     */
    public static final String ACTION_TEXT_SHOW1 = PREFIX + "action_search_text_show";

    //通知默认的仓库赠送的默认供应商改变
    public static final String ACTION_NOTIFY_DEFAULTDRP_CHANGE = PREFIX + "action_notify_defaultdrp_change";

    //单据收银界面被打开时发出这个广播信息
    public static final String BILLING_NOTIFY_DATA = PREFIX + "action_billing_notify_data";
    //清除缓存数据
    public static final String ACTION_CLEAR_CACHE = PREFIX + "action_clear_cache_data";
    //清除商品数据（old）
    public static final String ACTION_RESET_BILL_OLD = PREFIX + "action_reset_bill_old";
    //清除商品数据
    public static final String ACTION_RESET_BILL = PREFIX + "action_reset_bill";
    //清空搜索的单据list
    public static final String ACTION_CLEAR_SEARCHPAGE = PREFIX + "action_clear_searchpage";
    //更新orderlist页面
    public static final String ACTION_NOTITY_ORDERlIST_PAGE = PREFIX + "action_notify_orderlist_page";
    //刷新billingfragment分页的单据(出库和入库)
    public static final String ACTION_NOTIFY_BILLING_PAGE = PREFIX + "action_notify_billing_page";
    //刷新单据列表
    public static final String ACTION_ORDER_REFRESH = PREFIX + "action_order_refresh";
    //刷新筛选看板中的数据
    public static final String ACTION_ORDER_REFRESH_FILTER = PREFIX + "action_order_refresh_filter";

    //修改数量成功之后通知收银页面处理“完成”和“继续扫码”按钮
    public static final String ACTION_BILLING_MODIFY_QTY = PREFIX + "action_billing_modify_qty";
    //数量加一个修改成功，更新收银台界面
    public static final String ACTION_BILLING_UPDATE_QTY = PREFIX + "action_billing_update_qty";
    //从搜索界面添加商品至购物车
    public static final String ACTION_ADDGOODS_TOCART = PREFIX + "action_addgoods_tocart";
    //搜索界面显示第一条数据
    public static final String ACTION_SEARCH_SHOW_HOT = PREFIX + "action_search_show_hot";

    //跳转至单据页面
    public static final String ACTION_MAIN_JUMP_ORDER = PREFIX + "action_jump_order";

    //跳转至搜索页面
    public static final String ACTION_MAIN_JUMP_SEARCH = PREFIX + "action_jump_search";

    //跳转至扫描收银界面
    public static final String ACTION_MAIN_JUMP_SCANBILLING = PREFIX + "action_jump_scanbilling";
    //跳转billingfragment 从订单进入
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER = PREFIX + "action_jump_billingfragment_with_order";
    //跳转billingfragment 从商品页进入
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS = PREFIX + "action_jump_billingfragment_with_goods";
    //跳转billingfragment 从扫描选择商品进入
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS_FROM_SCAN_CHOOSE = PREFIX + "action_jump_billingfragment_with_goods_from_scan_choose";
    //跳转billingfragment 采购页进入
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE = PREFIX + "action_jump_billingfragment_purchase";

    //关闭打印pop
    public static final String ACTION_PRINT_POPU_DISMISS = PREFIX + "action_print_popu_dismiss";

    //打印时将数据传回结束时
    public static final String ACTION_PRINT_OVER = PREFIX + "action_print_over";

    //通知刷新订阅message消息fragment
    public static final String ACTION_REFRESH_NEW_MSG = PREFIX + "action_refresh_new_msg";

    //通知待扣商品编辑刷新列表
    public static final String ACTION_QKQS_REFRESH = PREFIX + "action_qkqs_refresh";

    public static final String ACTION_EDITALLOCATE_ORDER = PREFIX + "action_editallocate_order";

}
