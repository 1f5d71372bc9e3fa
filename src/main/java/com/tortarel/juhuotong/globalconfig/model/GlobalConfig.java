/*
 * Holds the company and account settings as a serializable object with public mutable fields,
 * mostly option flags and strings. The two static helpers do not take an instance. They read the
 * app-wide copy returned by SmallApp.instance().getGlobalConfig(), so their results depend on
 * whatever config the app last stored there. Both fall back to a fixed string when that copy or
 * its field is missing or empty.
 */
package com.tortarel.juhuotong.globalconfig.model;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.ui.home.model.OrderTabModel;

import java.io.Serializable;
import java.util.ArrayList;

public class GlobalConfig implements Serializable {

    /**
     * Edition label returned by getVersion. When it is null or empty, getVersion falls back to a
     * label with the same text as VERSION_NORMAL.
     */
    public String jht_v;

    public static String VERSION_FREE = "基础版";
    public static String VERSION_NORMAL = "专业版";
    public static String VERSION_SUPPER = "高阶版";

    public String contract_e_date; //合同到期日

    public String tb_link;   //淘宝链接

    public String downloadUrl;  //版本升级下载地址

    public String company_min_Stock;//最小库存预警库存

    public boolean take_all; //进货按批发价一键补货

    public String owner_co_id; //店的i

    public String bus_no; //店的编号

    public boolean show_owner; //是否有企业

    public String choose_cus_type; //选客户时的来源

    public boolean useCustomer;   //是否使用化妆品停用客户权限  true 使用停用大客户   false 不使用

    public String useCustomerTip; //化妆品停用客户提示

    public boolean auto_choose_anoner = true;//进货，销货，盘点补货中选择货品自动推荐使用最近一次进货的供应商作为供应商，没有则是默认供应商

    public boolean enable_mobile_message = false;//上传工单时是否可以修改手机号

    public boolean is_purchase_push_calc_ar = true;//采购单贷推收牌时是不还冲减应付账款

    public boolean pack_activated;//是是否开通生产功能

    public boolean is_show_shop;  //是否显示所有线所店铺员工才能看到 true 不显示 false 显示

    public int giftDays;//剩余天数

    public ArrayList<OrderTabModel> order_list_labels;

    public boolean enable_order_date;//是否启用订单时间

    public boolean is_custom_paydate; //付定金是否先分批发起付款

    public boolean is_only_use_arrears; //仅使用代收款抵冲欠款

    public boolean is_save_his_cost_price = false; //是否使用历史进价 true：使用  false：不使用

    public boolean enable_pick_changesku = false; //是否允许仓库盘点场景下尝试同款同尺寸匹配 true: 允许  false：不允许

    public boolean isInviteFirstLogin;   //判断是否是用邀请码注册后的 第一次登录

    public String company_payment_code;   //是否设置过微信支付密码

    public String companyCreated; //登陆企业创建时间
    public VersionOverTip versionOverTip; //版本过期提醒

    public boolean show_cost_price = true; //单据详情是否显示成本价 true 是

    public boolean showSalePrice = true; //货品其他商铺信息 true 展示售价

    public boolean enable_up_collection_files = false;//是否允许上传收款凭证 true 允许

    /**
     * Returns the stored edition label, or the VERSION_NORMAL text when there is no config yet or
     * jht_v is empty.
     */
    public static String getVersion() {
        GlobalConfig version = SmallApp.instance().getGlobalConfig();
        if( version != null && !StringUtil.isEmpty( version.jht_v )) {
            return version.jht_v;
        } else {
            return "专业版";
        }
    }

    /**
     * 取合同到期结束日期
     */
    public static String getEndDate() {

        // Operates on the shared instance itself, not a copy, so any trimming below persists for
        // later readers.
        GlobalConfig version = SmallApp.instance().getGlobalConfig();
        try {
            if( version != null && !StringUtil.isEmpty( version.contract_e_date )) {
                // The space split runs only inside this branch, so a value with a space but no dot
                // is returned whole.
                if( version.contract_e_date.contains(".")) {
                    // Keeps the text before the first dot, then the text before the first space.
                    // For example "A B.C" becomes "A B", then "A".
                    String[] strList = version.contract_e_date.split( "\\." );
                    // The trimmed value is written back into the field, so later calls find no dot
                    // and return it unchanged.
                    version.contract_e_date = strList[0];
                    if( version.contract_e_date.contains(" ")) {
                        strList = version.contract_e_date.split( " " );
                        version.contract_e_date = strList[0];
                    }
                }
                return version.contract_e_date;
            }
        } catch( Exception e ) {

        }
        // Also returned when the config is missing or the date is null or empty.
        return "--";
    }

    /**
     * 版本过期提醒信息
     */
    public static class VersionOverTip {
        /**
         * Title and message text for the version-expiry reminder.
         */
        public String title;
        public String msg;
    }
}
