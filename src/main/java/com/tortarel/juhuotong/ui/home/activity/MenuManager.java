/*
 * Drives the side-drawer menu of MainOldActivity. On construction it fills in the company name,
 * sizes the status-bar spacer and greys out report entries the user may not open. Each menu click
 * reaches onMeunItemClick with the clicked view, and that view's String tag selects the action.
 * Permission state is read back from a second tag that setReportPermission wrote earlier. Order
 * entries switch tabs by local broadcast, and other entries build an Intent that the activity then
 * starts: a native screen, a web page via getWebIntent, or the chat page via
 * getCustomServiceIntent.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.customservice.SobotClient;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.NormalWebActivity;
import com.tortarel.juhuotong.ui.goods.activity.ErpProductListActivity;
import com.tortarel.juhuotong.ui.home.activity.report.DrpReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.GoodsReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.JyfxActivity;
import com.tortarel.juhuotong.ui.home.activity.report.SellerReportActivity;
import com.tortarel.juhuotong.ui.home.activity.report.WaterFlowActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.util.UMengEvent;

public class MenuManager {
    /**
     * Every action (view lookup, toasts, drawer control, starting screens) runs through this
     * activity.
     */
    public MainOldActivity mainActivity;
    private LinearLayout mReportLayout;

    /**
     * Tags of entries that count as reports; clicking one of these that yields an Intent also logs
     * a report event through UMengEvent before the screen starts.
     */
    String[] reportArray = new String[]{"流水账单", "经营分析", "采购商分析", "业务员分析", "商品分析", "出库报表", "库存报表"};

    /**
     * init runs inside the constructor, so the activity's content view must already be set, or the
     * findViewById lookups in init find nothing.
     */
    public MenuManager(MainOldActivity mainActivity) {
        this.mainActivity = mainActivity;
        init();
    }

    private void init() {
        mainActivity.setText(R.id.tv_co_name, JustSP.getInstance().getUserCoName());
        mReportLayout = mainActivity.findViewById(R.id.layout_report);
        View statusBarSpace = mainActivity.findViewById(R.id.bar_room);
        // The spacer's height is set to the measured status bar height so the drawer content
        // starts below the bar.
        statusBarSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BarUtils.getStatusBarHeight(mainActivity)));
        setReportPermission();
    }

    private void setReportPermission() {
        // Only direct children of layout_report are checked, and only ViewGroups with a non-null
        // String tag; all other views get no permission tag and are never blocked by
        // onMeunItemClick.
        int count = mReportLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mReportLayout.getChildAt(i);
            if (view instanceof ViewGroup) {
                String tag = (String) view.getTag();
                if (tag != null) {
                    // The permission key is the fixed prefix plus the tag, so a child tagged 商品分析
                    // is looked up as "@更多-商品分析".
                    boolean isShow = JustSP.getInstance().isShow("@更多-" + tag);
                    view.setAlpha(isShow ? 1f : 0.4f);
                    // Stored as the string "true" or "false" under a separate tag key, leaving the
                    // plain tag free for the click switch.
                    view.setTag(R.id.permission_show, "" + isShow);
                }
            }
        }
    }

    /**
     * The view must carry a non-null String tag, since a switch on a null String throws
     * NullPointerException. A tag with no matching case leaves intent null, so the click does
     * nothing.
     */
    public void onMeunItemClick(View view) {
        String permission = (String) view.getTag(R.id.permission_show);
        // Only an explicit "false" blocks the click; views that setReportPermission never marked
        // have no such tag and pass through.
        if (permission != null && permission.equalsIgnoreCase("false")) {
            mainActivity.showToast(mainActivity.getString(R.string.no_premisson));
            return;
        }
        Intent intent = null;
        String tag = (String) view.getTag();
        switch (tag) {
            case "扫一扫":
                mainActivity.closeDraw();
                // Switches within the main activity; intent stays null, so nothing is started
                // after the break.
                mainActivity.switchChooseGoodsFrament(1);
                break;
            // The four order entries broadcast ACTION_MAIN_JUMP_ORDER with the OrderTabEnum to
            // open and then return, which skips both the activity start and the report event; only
            // this entry closes the drawer first.
            case "销售单":
                mainActivity.closeDraw();
                Intent jumpIntent = new Intent();
                jumpIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                jumpIntent.putExtra("orderTabEnum", OrderTabEnum.ALL);
                LocalBroadcasts.sendLocalBroadcast(jumpIntent);
                return;
            case "待发货":
                jumpIntent = new Intent();
                jumpIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                jumpIntent.putExtra("orderTabEnum", OrderTabEnum.UNSENT);
                LocalBroadcasts.sendLocalBroadcast(jumpIntent);
                return;
            case "欠款订单":
                jumpIntent = new Intent();
                jumpIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                jumpIntent.putExtra("orderTabEnum", OrderTabEnum.NOPAY);
                LocalBroadcasts.sendLocalBroadcast(jumpIntent);

                return;
            case "推单":
                jumpIntent = new Intent();
                jumpIntent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                jumpIntent.putExtra("orderTabEnum", OrderTabEnum.PUSH);
                LocalBroadcasts.sendLocalBroadcast(jumpIntent);
                return;
            case "出库单":
                intent = new Intent(mainActivity, InoutOrdersActivity.class);
                mainActivity.closeDraw();
                break;
            case "入库单":
                intent = new Intent(mainActivity, PurchaseOrderActivity.class);
                break;
            case "出库报表":
                intent = new Intent(mainActivity, InoutReportActivity.class);
                break;
            case "流水账单":
                intent = new Intent(mainActivity, WaterFlowActivity.class);
                break;
            case "经营分析":
                intent = new Intent(mainActivity, JyfxActivity.class);
                break;
            case "采购商分析":
                intent = new Intent(mainActivity, DrpReportActivity.class);
                break;
            case "业务员分析":
                intent = new Intent(mainActivity, SellerReportActivity.class);
                break;
            case "商品分析":
                intent = new Intent(mainActivity, GoodsReportActivity.class);
                break;
            case "员工管理":
                intent = new Intent(mainActivity, UserListActivity.class);
                break;
            case "商品管理":
                intent = new Intent(mainActivity, ErpProductListActivity.class);
                break;
            case "客户管理":
                intent = new Intent(mainActivity, CustomerListActivity.class);
                break;
            case "基础设置":
                intent = new Intent(mainActivity, BasicSettingActivity.class);
                break;
            case "综合报表":
                // Web entries go through getWebIntent with a path under MapiConfig.URL_ROOT; the
                // "color" extra is passed on to the resulting web screen.
                intent = getWebIntent(MapiConfig.URL_ROOT + "/jht/h5/report/index.html");
                intent.putExtra("color", "#ffffff");
                break;
            case "库存报表":
                intent = getWebIntent(MapiConfig.URL_ROOT + "/jht/h5/report/stock.html");
                intent.putExtra("color", "#ffffff");
                break;
            case "账单":
                intent = getWebIntent(MapiConfig.URL_ROOT + "/jht/h5/report/order/bill.html");
                break;
            case "交易流水":
                intent = getWebIntent(MapiConfig.URL_ROOT + "/jht/h5/report/tradepay/supplier.html");
                break;
            case "销售主题分析":
                intent = getWebIntent(MapiConfig.URL_ROOT + "/Jht/report/order/default.aspx?landscape=2");
                intent.putExtra("hideTitleLayout", false);
                break;
            case "人工客服":
                intent = getCustomServiceIntent();
                break;
            case "调拨单":
                intent = getWebIntent(MapiConfig.URL_ROOT + "/jht/h5/transfer/list.html");
                intent.putExtra("color", "#ffffff");
                break;
            case "工厂出库":
                intent = new Intent(mainActivity, ScanXiangMaiActivity.class);
                break;
            case "工厂进度":
                intent = getWebIntent(MapiConfig.URL_ROOT+"/Jht/h5/factory/purchaser.html");
                intent.putExtra("color", "#ffffff");
                break;
            case "申请入驻聚货选":
                // The test flag picks the host. The %s slots are filled in order with company ID,
                // company name (URL-encoded) and login name by String.format.
                String formt = JustSP.getInstance().getIsTest()?"https://test.portal.example/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s":"https://portal.example/app/enterSupplier.html?supplierId=%s&shopName=%s&phone=%s";
                intent = new Intent(mainActivity, NormalWebActivity.class);
                intent.putExtra("url", String.format(formt, JustSP.getInstance().getUserCoID(), Uri.encode(JustSP.getInstance().getUserCoName()), JustSP.getInstance().getJustSetting("login_name_text")));
                break;
            case "切换采购商模式":
                try{
                    // The purchaser home screen is looked up by class name at runtime, so this
                    // module holds no compile-time reference to it. If the class is absent, the
                    // exception is only printed, and the company type and the current screen stay
                    // unchanged.
                    Class<?> mainActivityClass = Class.forName("com.example.purchaselibrary.ui.PurchaseHomeActivity");
                    Intent purchaseHomeIntent = new Intent(mainActivity, mainActivityClass);
                    mainActivity.startActivity(purchaseHomeIntent);
                    // The company type switches to PURCHASER only after the new screen has been
                    // started, and this activity finishes last.
                    JustSP.getInstance().setCompanyType(CompanyType.PURCHASER);
                    mainActivity.finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns directly, so no report event is logged for this entry.
                return;
        }
        if (intent != null) {
            // Linear search of reportArray: tag 经营分析 matches and logs an event before the screen
            // starts, while 员工管理 starts without one.
            for (String item : reportArray) {
                if (item.equals(tag)) {
                    UMengEvent.addReportEvent(mainActivity, tag);
                    break;
                }
            }
            mainActivity.startActivityAni(intent);
        }
    }

    private Intent getWebIntent(String url) {
        return WebViewUtil.getWebIntent(mainActivity, url);
    }

    /**
     * Builds the chat page URL with the company ID as partnerId and the URL-encoded company name
     * as uname, then has SobotClient wrap it in an Intent.
     */
    private Intent getCustomServiceIntent() {
        String url;
        // Devices above API 23 (M) get the v2 page, which also carries a groupid parameter; API 23
        // and below get the older page without it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            url = "https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&groupid=YOUR_SOBOT_GROUPID&source=2&partnerId="+JustSP.getInstance().getUserCoID()+"&uname="+Uri.encode(JustSP.getInstance().getUserCoName());
        }else {
            url = "https://chat.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2&partnerId="+JustSP.getInstance().getUserCoID()+"&uname="+Uri.encode(JustSP.getInstance().getUserCoName());
        }

        SobotClient sobotClient = SobotClient.getInstance();
        return sobotClient.getSobotMainActivity(mainActivity.getApplicationContext(), url);
    }
}
