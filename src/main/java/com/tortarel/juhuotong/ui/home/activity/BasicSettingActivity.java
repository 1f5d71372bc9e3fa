/*
 * Builds the settings screen: it binds each settings row to a screen or an in-app web page, and
 * shows, hides or dims rows based on stored settings and account flags. Two switches hold state.
 * The push switch reads and writes through LoginUtil and the stored "doPush" flag. The sent-order
 * switch is loaded from the server on start, and every toggle posts its new state back. The rows
 * that refresh goods and distributors show a progress indicator, start a helper download and close
 * the indicator in both callbacks. The layout can route further clicks to onItemClick, which picks
 * an action by view id.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;
import com.tortarel.juhuotong.ui.mine.activity.ClientLabelsSetActivity;
import com.tortarel.juhuotong.ui.mine.activity.OrderUpdateDateSetActivity;
import com.tortarel.juhuotong.ui.order.activity.SplitOrderSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.BaseColorSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.BaseSizeSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.BinSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.BindBinActivity;
import com.tortarel.juhuotong.ui.setting.activity.DefaultBillingDrpSet2Activity;
import com.tortarel.juhuotong.ui.setting.activity.DrpListActivity;
import com.tortarel.juhuotong.ui.setting.activity.GoodSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.GoodsSaleLimitActivity;
import com.tortarel.juhuotong.ui.setting.activity.JstBlueThPrinterActivity;
import com.tortarel.juhuotong.ui.setting.activity.PriceSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.PrintTemplateListActivity;
import com.tortarel.juhuotong.ui.setting.activity.SkuRoleSettingActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tortarel.juhuotong.util.VersionUpdateUtil;
import com.tortarel.juhuotong.warehouse.activity.WarehouseListActivity;

import java.util.ArrayList;
import java.util.List;

public class BasicSettingActivity extends BaseActivity {

    /**
     * Reflects the server-side "edit sent order" setting: getEditSentOrder fills it, and its
     * listener sends its current state back through setEditSentOrder.
     */
    private SlideSwitch mEnableUpdateOrderSwitch;
    /**
     * Its initial position and the label beside it both come from the stored "doPush" flag, which
     * counts as on when the flag was never saved.
     */
    private SlideSwitch mClosePushSwitch;

    /**
     * No presenter is used; the screen calls NetHelper and the data helpers directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected int provideLayoutResId() {
        return R.layout.basic_setting_layout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The views must be looked up before the server call, because getEditSentOrder's success
        // callback writes into mEnableUpdateOrderSwitch.
        initView();

        getEditSentOrder();
    }

    @Override
    protected void initListener() {
        // Needs initView to have run first; until then mEnableUpdateOrderSwitch is null and this
        // call would throw.
        mEnableUpdateOrderSwitch.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                // Both directions call the same method, because setEditSentOrder reads the
                // switch's current state rather than taking a parameter; turning the switch on
                // sends true.
                setEditSentOrder();
            }

            @Override
            public void close() {
                setEditSentOrder();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    private void initData() {
        getIntent().getExtras();
    }

    private void initView() {
        initTitleLayout("设置");
        mEnableUpdateOrderSwitch = findViewById(R.id.switch_enable_update_order);
        mClosePushSwitch = findViewById(R.id.switch_close_push);
        // The default true means a user who never touched the switch sees push as on, and the
        // label text below uses the same default so the two agree.
        mClosePushSwitch.setState(mSp.getJustSettingBoolean("doPush", true), false);

        final TextView mPushText = findViewById(R.id.tv_push);
        mPushText.setText(mSp.getJustSettingBoolean("doPush", true) ? "推送已开启" : "推送已关闭");
        // Each direction first tells LoginUtil to turn push on or off, then updates the label; the
        // final variable mPushText is what lets the anonymous listener reach the label.
        mClosePushSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch switchView) {
                LoginUtil.doPush(BasicSettingActivity.this, true);
                mPushText.setText("推送已开启");
            }

            @Override
            public void close(SlideSwitch switchView) {
                LoginUtil.doPush(BasicSettingActivity.this, false);
                mPushText.setText("推送已关闭");
            }
        });

        //sku角色设置
        findViewById(R.id.ll_sku_role_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each row below follows one pattern: build an explicit intent for its screen and
                // launch it through the base class helper.
                Intent intent = new Intent(BasicSettingActivity.this, SkuRoleSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });

        //用户管理
        findViewById(R.id.layout_user_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        UserListActivity.class);
                startActivityWithAnim(intent);
            }
        });
        //经销商管理
        findViewById(R.id.layout_drp_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        DrpListActivity.class);
                startActivityWithAnim(intent);
            }
        });
        //打印模板管理
        findViewById(R.id.layout_printtemplate_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this, PrintTemplateListActivity.class);
                startActivityWithAnim(intent);
            }
        });
        //货品管理
        findViewById(R.id.ll_goods_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        GoodSettingActivity.class);
                startActivityWithAnim(intent);

            }
        });
        //颜色管理
        findViewById(R.id.ll_color_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        BaseColorSetActivity.class);
                startActivityWithAnim(intent);
            }
        });
        //尺码管理
        findViewById(R.id.ll_size_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        BaseSizeSetActivity.class);
                startActivityWithAnim(intent);

            }

        });


        //结款日设置
        findViewById(R.id.layout_change_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Settings hosted as web pages open in JstWebViewActivity, which gets the page
                // address (the server root joined to a page path) under "url" and a colour string
                // under "color".
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/settlement.html");
                intent.putExtra("color", "#ffffff");
                startActivityWithAnim(intent);
            }
        });

        //收货提醒
        findViewById(R.id.layout_getgoods_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/setmessagetemp.html");
                intent.putExtra("color", "#ffffff");
                startActivityWithAnim(intent);
            }
        });

        //打印设置
        findViewById(R.id.layout_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        JstBlueThPrinterActivity.class);

                startActivityWithAnim(intent);
            }
        });

        //商品限卖
        findViewById(R.id.ll_goods_sale_limit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, GoodsSaleLimitActivity.class);
                startActivityWithAnim(intent);
            }
        });

        //订单自动拆分
        findViewById(R.id.layout_order_split).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, SplitOrderSetActivity.class);
                startActivityWithAnim(intent);
            }
        });

        //默认开单经销商
        findViewById(R.id.layout_default_billing_drp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this,
                        DefaultBillingDrpSet2Activity.class);
                startActivityWithAnim(intent);
            }
        });

        //欠款计算设置
        findViewById(R.id.arrears_calc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/ArrearsCalc.html");
                intent.putExtra("color", "#ffffff");
                startActivityWithAnim(intent);
            }
        });

        //商品绑定仓位
        findViewById(R.id.ll_goods_bind_bin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row checks a permission first: if JustSP reports that the named feature is
                // not shown, a no-permission toast appears and the method returns before any
                // screen opens.
                if (!JustSP.getInstance().isShow("@更多-商品仓位绑定及查询")) {
                    showToast(getString(R.string.no_premisson));
                    return;
                }
                Intent intent = new Intent(BasicSettingActivity.this, BindBinActivity.class);
                startActivityWithAnim(intent);
            }
        });

        //@更多 - 价格设置
        findViewById(R.id.ll_price_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, PriceSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });

        //刷新
        findViewById(R.id.layout_download_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress indicator goes up before the download starts, and both callbacks
                // take it down, so every finished request closes it once.
                showProgress();
                // The stored goods begin date is set to an empty string before the download helper
                // runs, and downloadSelfGoods gets this activity as its context.
                mSp.addJustSetting("goods_begin_date", "");
                new GoodsDbHelper().downloadSelfGoods(BasicSettingActivity.this,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object result, String msg) {
                                showToast("同步成功");
                                dismissProgress();
                            }


                            @Override
                            public void onFailure(int code, String msg) {
                                // A failed goods sync closes the progress indicator and shows the
                                // server message in a dialog, as the distributor refresh in
                                // onItemClick does.
                                dismissProgress();
                                // The message passed to the dialog is the one from the failure
                                // callback.
                                JhtDialog.showError(BasicSettingActivity.this, msg);
                            }
                        });
            }
        });

        //软件升级
        if (mSp.getJustSetting("URL_W").equalsIgnoreCase("w")) {
            // The upgrade row is made visible and clickable only when the stored "URL_W" setting
            // equals "w", ignoring case; otherwise its visibility is left as the layout defines it
            // and it gets no listener here.
            View view = findViewById(R.id.layout_update);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new VersionUpdateUtil(BasicSettingActivity.this).checkVersion();
                }
            });
        }

        //采购员角色的时候隐藏
        if (mSp.getJustSetting("billType").equals("buyer")) {
            // When the stored bill type is exactly "buyer", these five rows are hidden. Their
            // click listeners stay attached, but a row that is GONE cannot be tapped.
            findViewById(R.id.ll_goods_info).setVisibility(View.GONE);//货品信息
            findViewById(R.id.layout_change_price).setVisibility(View.GONE);//商品定价
            findViewById(R.id.ll_color_setting).setVisibility(View.GONE);//颜色管理
            findViewById(R.id.ll_size_setting).setVisibility(View.GONE);//尺码管理
            findViewById(R.id.layout_printtemplate_manager).setVisibility(View.GONE);//打印模板管理
        }

        //@设置-仓位设置
        findViewById(R.id.layout_bin_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, BinSettingActivity.class);
                // These two rows use startActivityAni rather than startActivityWithAnim, the
                // helper used by most other rows.
                startActivityAni(intent);
            }
        });
        //@设置-欠款额度设置
        findViewById(R.id.layout_qiankuanerdu_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, QianKuanEDuSettingActivity.class);
                startActivityAni(intent);
            }
        });

        //@设置-打印设置
        findViewById(R.id.layout_print_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                // The web page gets the server root twice: inside the full URL and again as a
                // separate "URL_ROOT" extra.
                String url = MapiConfig.URL_ROOT + "/jht/h5/print/cloudPrint.html";
                intent.putExtra("url", url);
                intent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(intent);
                // overridePendingTransition has to come straight after startActivity to apply to
                // this launch; the same pairing is repeated in the handlers below.
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //@库存权限设置
        findViewById(R.id.ll_check_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/InventoryPermissions.html");
                intent.putExtra("color", "#ffffff");
                intent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //@设置-退货设置
        findViewById(R.id.layout_return_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/userset/setreturnpermission.html");
                intent.putExtra("color", "#ffffff");
                intent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //设置-版本更新信息
        findViewById(R.id.layout_update_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "2.0.0" is only a fallback, used when the package lookup throws
                // NameNotFoundException; in every other case the installed versionName replaces
                // it.
                String version = "2.0.0";
                try {
                    version = BasicSettingActivity.this.getPackageManager().getPackageInfo(BasicSettingActivity.this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                // The version is added as a query parameter; with a versionName of 3.1.2 the page
                // path ends in "?version=3.1.2".
                intent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/system/updatelist.html?version=" + version);
                intent.putExtra("color", "#036dff");
                intent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });


        //多仓设置
        if (BillingDataManager.getInstance().isMainWarehouseAccout()) {
            // There are three cases. For a main-warehouse account on the advanced edition the row
            // is fully opaque. For a main-warehouse account without it, the row is dimmed to half
            // opacity but still shown. For any other account the row is hidden.
            if (BillingDataManager.getInstance().getAdvancedEdition()) {
                findViewById(R.id.layout_warehouse_set).setAlpha((float) 1.0);
            } else {
                findViewById(R.id.layout_warehouse_set).setAlpha((float) 0.5);
            }
        } else {
            findViewById(R.id.layout_warehouse_set).setVisibility(View.GONE);
        }
        findViewById(R.id.layout_warehouse_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edition is checked again at click time, so a dimmed row still answers taps,
                // but with a toast instead of opening the warehouse list.
                if (BillingDataManager.getInstance().getAdvancedEdition()) {
                    Intent intent = new Intent(BasicSettingActivity.this, WarehouseListActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    showToast("多仓模式为聚货通高阶版本，请联系售后开通");
                }
            }
        });

        //下载新版
        findViewById(R.id.layout_new_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare ACTION_VIEW intent with an https Uri leaves the choice of app to the
                // system, so the download page opens outside this app.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://app.vendor.example/sdrms/home/download/45");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        //下载二维码
        findViewById(R.id.img_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShowImageActivity gets the download address as text under "qrStr" and opens with
                // a zoom animation instead of the slide used elsewhere.
                Intent intent = new Intent(BasicSettingActivity.this, ShowImageActivity.class);
                String content = "https://app.vendor.example/views/download/index.html?android=45&ios=46";
                intent.putExtra("qrStr", content);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        //新版显示
        findViewById(R.id.layout_new_version).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The same row has two actions: a tap opens the external download page, and a long
                // press opens NewVersionActivity inside the app.
                Intent intent = new Intent(BasicSettingActivity.this, NewVersionActivity.class);
                startActivityWithAnim(intent);
                // Returning true consumes the long press, so the click listener does not also run
                // when the finger lifts.
                return true;
            }
        });

        //自定义付款方式
        findViewById(R.id.ll_custom_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicSettingActivity.this, CustomPaymentActivity.class);
                startActivityWithAnim(intent);
            }
        });

        // The automatic settlement row is only made visible here, for the advanced edition; its
        // click is handled in onItemClick.
        if (BillingDataManager.getInstance().getAdvancedEdition()) {
            findViewById(R.id.ll_clear_account).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    public void onItemClick(View view) {
        // Cases are matched on view ids, and ids with no case fall to the default branch and do
        // nothing. Some cases wrap their body in braces with the break after the closing brace,
        // which still ends the case.
        switch (view.getId()) {
            case R.id.layout_cost_price_set://成本价权限
                // Unlike most cases, this one adds the slide transition; the order-update and
                // client-label cases just below start their screens with plain startActivity.
                Intent intent = new Intent(BasicSettingActivity.this, CostPriceSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_order_update_set:
                startActivity(new Intent(BasicSettingActivity.this, OrderUpdateDateSetActivity.class));
                break;
            case R.id.layout_client_labels_set: {
                startActivity(new Intent(BasicSettingActivity.this, ClientLabelsSetActivity.class));
            }
            break;
            case R.id.layout_download_drps: {
                // This mirrors the goods refresh in initView: the stored distributor begin date is
                // set to empty, the progress indicator goes up, and both callbacks take it down.
                // The setting is written through JustSP.getInstance() rather than mSp.
                DrpsHelper drpsHelper = new DrpsHelper();
                JustSP.getInstance().addJustSetting("drp_begin_date", "");
                showProgress();
                drpsHelper.getDrpList(new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        showToast("刷新成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        // On failure, the progress indicator closes first and then the server
                        // message appears in an error dialog.
                        JhtDialog.showError(BasicSettingActivity.this, msg);
                    }
                });
            }
            break;
            case R.id.ll_goods_choose_set:
                startActivity(new Intent(BasicSettingActivity.this, GoodsChooseSetActivity.class));
                break;
            case R.id.layout_statement_export_content_settings:
                //对账单导出内容设置
                Intent reconciliationIntent = WebViewUtil.getWebIntent(this, MapiConfig.URL_ROOT + "/jht/h5/userset/Reconciliation.html");
                // WebViewUtil builds the intent from the page address, and the colour and root
                // extras are then added to it in the same way as the hand-built web intents.
                reconciliationIntent.putExtra("color", "#ffffff");
                reconciliationIntent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(reconciliationIntent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_express_set:
                //快递设置
                startActivity(new Intent(BasicSettingActivity.this, ExpressSetActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.ll_clear_account:
                //订单自动结款设置
                startActivity(new Intent(BasicSettingActivity.this, ClearAccountSetActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_order_share_set:
                //订单分享设置
                Intent shareSetIntent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                // The same three extras as the other web settings pages: full page URL, a white
                // colour string and the server root.
                shareSetIntent.putExtra("url", MapiConfig.URL_ROOT + "/Jht/h5/userset/setshare.html");
                shareSetIntent.putExtra("color", "#ffffff");
                shareSetIntent.putExtra("URL_ROOT", MapiConfig.URL_ROOT);
                startActivity(shareSetIntent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            default:
                break;
        }
    }



    /**
     * 获取已发出订单是否可修改
     */
    private void getEditSentOrder() {
        // The request runs without showing a progress indicator here, and each callback closes any
        // indicator that may be open.
        dismissProgress();
        // The action name "GetEditSentOrder" is sent to the sale-order endpoint with no
        // parameters, and the callback is typed to receive the result as a String.
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx",
                "GetEditSentOrder",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        // Only the text "true", in any case, turns the switch on. A reply of
                        // "TRUE" sets it on; "false", an empty string or any other text sets it
                        // off.
                        mEnableUpdateOrderSwitch.setState(result
                                .equalsIgnoreCase("true") ? true : false, false);
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        // On failure the switch keeps whatever state it had before the request.
                        JhtDialog.showError(BasicSettingActivity.this, msg);

                    }
                });
    }

    /**
     * 设置已发出订单是否可修改
     */
    private void setEditSentOrder() {
        // Called from both directions of the switch listener, so each toggle makes one request.
        showProgress();
        List<Object> params = new ArrayList<Object>();
        // The single parameter is the switch's state after the toggle, so turning it off sends
        // [false].
        params.add(mEnableUpdateOrderSwitch.getState());
        NetHelper.getInstance().post("/jht/webapi/saleorder.aspx",
                "SetEditSentOrder", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        dismissProgress();
                        // The toast appears only after the server confirms.
                        showToast("设置成功");

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgress();
                        // On failure only the error dialog is shown; the switch keeps the position
                        // the user moved it to.
                        JhtDialog.showError(BasicSettingActivity.this, msg);

                    }
                });
    }
}
