/*
 * Builds the "mine" page: a header with company and user names, a plan card styled by the plan
 * VersionManager reports, and a grid of menu entries that may have a banner above it.
 * getVersionMenu runs on resume and when the page becomes visible. It posts a menu request and,
 * unless the plan is the top tier, a banner request, and pushes each result or failure into one of
 * two PublishSubjects. initOb zips those subjects pairwise into one GroupItem list for MineAdapter
 * and shows an error dialog for any failed half. Taps on tagged layout views and on adapter
 * children both end in onItemClick, which maps the tag to an Intent and starts it through the host
 * BaseActivity.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding4.view.RxView;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.utils.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFAppletMyShop;
import com.tortarel.jht.midappfeaturesmodule.model.response.VersionModel;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.customservice.SobotClient;
import com.tortarel.juhuotong.customservice.permission.ZCPermission;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.goods.activity.ErpProductListActivity;
import com.tortarel.juhuotong.ui.home.activity.BasicSettingActivity;
import com.tortarel.juhuotong.ui.home.activity.CustomerListActivity;
import com.tortarel.juhuotong.ui.home.activity.InoutOrdersActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.ui.home.activity.VersionPayActivity;
import com.tortarel.juhuotong.ui.home.adapter.MineAdapter;
import com.tortarel.juhuotong.ui.home.contract.MineContract;
import com.tortarel.juhuotong.ui.home.model.MenuGroupModel;
import com.tortarel.juhuotong.ui.home.model.MenuItemModel;
import com.tortarel.juhuotong.ui.home.model.bean.Advert;
import com.tortarel.juhuotong.ui.home.presenter.MinePresenter;
import com.tortarel.juhuotong.ui.home.weidget.ConnectQRDialog;
import com.tortarel.juhuotong.ui.loginNew.quickuse.QuickUseActivity;
import com.tortarel.juhuotong.ui.mine.activity.CollectionSettingsActivity;
import com.tortarel.juhuotong.ui.mine.activity.PersonInfoActivity;
import com.tortarel.juhuotong.ui.msg.activity.MsgActivity;
import com.tortarel.juhuotong.ui.purchaseOrder.PurchaseOrderActivity;
import com.tortarel.juhuotong.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.widget.DragFloatingCloseView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MineNewFragment extends BaseFragment<MinePresenter> implements MineContract.IMineView {

    private TextView mCompanyNameText;
    private TextView mUserNameText;
    private View mSwitchTypeBtn;

    private RecyclerView mRecyclerView;
    private MineAdapter mAdapter;

    private LinearLayout mTechnicalSupportChangeVersionLl;

    /**
     * Dialog options for the plan switcher: free, normal and top tier, in that order. The instance
     * initializer fills it before any method can read it.
     */
    private final List<DFModelBeanImpl> mTechnicalSupportChangeVersionList;

    /**
     * Grid column count. The span lookup gives layout-type-1 items one cell each and every other
     * item a full row, and initHorizontalData pads type-1 groups to a multiple of this value.
     */
    private int SPAN_SIZE = 4;
    /**
     * QR code cached after the first successful GetMyMpQrCode call; while it is empty, tapping the
     * shop entry fetches it again.
     */
    private String mAppletShopQrCode = "";

    /**
     * Stays null until the switcher first opens and resolves it from the current version name;
     * after that it holds the last choice.
     */
    private DFModelBeanImpl mSelectTechnicalSupportChangeVersionModel = null;

    {
        mTechnicalSupportChangeVersionList = new ArrayList<>();
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl(GlobalConfig.VERSION_FREE));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl(GlobalConfig.VERSION_NORMAL));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl(GlobalConfig.VERSION_SUPPER));
    }


    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.mine_fragment_layout_new;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView(View view) {
        mTechnicalSupportChangeVersionLl = findViewById(R.id.technical_support_change_version_ll);
        mCompanyNameText = findViewById(R.id.tv_co_name);
        mUserNameText = findViewById(R.id.tv_u_name);
        initVersionInfo();
        mCompanyNameText.setText(JustSP.getInstance().getUserCoName());
        mUserNameText.setText(JustSP.getInstance().getUserName());

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_SIZE));
        mAdapter = new MineAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // With SPAN_SIZE 4, type-1 items sit four to a row. The banner (type 10010) and type-2
        // rows take all four columns.
        mAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            // The cast relies on every adapter item being a GroupItem, which is the only type
            // initOb builds.
            if (((GroupItem) mAdapter.getData().get(position)).getItemType() == 1) {
                return 1;
            }
            return SPAN_SIZE;
        });

        initClickListener(view);

        mSwitchTypeBtn = findViewById(R.id.btn_type_switch);
        mSwitchTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission keyed by this string, the user gets a toast and nothing
                // is cleared or changed.
                if (!JustSP.getInstance().isShow("@我是采购商")) {
                    showToast("您无访问该页面权限，请联系管理员开通");
                    return;
                }

                // The purchaser home activity is looked up by class name at run time. If the class
                // is absent, the exception is printed and both the company type and the current
                // activity stay as they were, because setCompanyType and finish come after
                // startActivity.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
                try {
                    Intent intent = new Intent(getActivity(), Class.forName("com.example.purchaselibrary.ui.PurchaseHomeActivity"));
                    startActivity(intent);
                    JustSP.getInstance().setCompanyType(CompanyType.PURCHASER);
                    getActivity().finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        //技术测试使用,显示切换版本
        Observable.just(JustSP.getInstance().getJustSetting("ReturnValue"))
                .map(s -> {
                    // The setting JSON is parsed on the io thread. Any exception goes to the empty
                    // error handler, so the row keeps the visibility set in its layout.
                    JSONObject json = JSONObject.parseObject(s);
                    if (json.containsKey("u_co_type")) {
                        return "技术测试".equals(json.getString("u_co_type"));
                    }
                    return false;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(aBoolean -> {
                    // This only ever makes the row visible; no branch hides it again.
                    if (aBoolean) {
                        ViewEKt.setNewVisibility(mTechnicalSupportChangeVersionLl, View.VISIBLE);
                    }
                }, throwable -> {
                });

        // Clicks are throttled by preventMultipoint, and the subscription is disposed with the
        // view lifecycle.
        RxView.clicks(mTechnicalSupportChangeVersionLl)
                .compose(RxJavaCompose.preventMultipoint()) // 防多连点
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(unit -> showDFChangeVersion());

        // initOb must subscribe before getVersionMenu emits, because a PublishSubject does not
        // replay items sent before a subscriber attaches.
        requestCustomServicePermissions();
        initZiXun(view);
        initOb();
    }

    @SuppressLint("SetTextI18n")
    private void initVersionInfo() {
        // Styles the plan card in one of three branches: free, normal, or anything else (top
        // tier). The three differ in background, text colour and button label.
        View payLayout = findViewById(R.id.layout_version_pay);
        TextView versionText = findViewById(R.id.tv_version_pay_version);
        TextView endTimeText = findViewById(R.id.tv_version_pay_time);
        TextView endTimeStiText = findViewById(R.id.tv_version_pay_time_str);
        TextView payText = findViewById(R.id.tv_version_pay);
        //免费版
        if (VersionManager.isFreeVersion()) {
            payLayout.setBackgroundResource(R.drawable.ic_version_bg_ji);
            versionText.setTextColor(Color.WHITE);
            versionText.setText("一天一块钱，解锁专业版");
            ViewEKt.setNewVisibility(endTimeText, View.GONE);
            ViewEKt.setNewVisibility(endTimeStiText, View.GONE);
            payText.setBackgroundResource(R.drawable.mine_pay_bg);
            payText.setTextColor(Color.parseColor("#3A3B34"));
            payText.setText("去开通");

        } else if (VersionManager.isNormalVersion()) {//专业版
            payLayout.setBackgroundResource(R.drawable.ic_version_bg_zhuan);
            versionText.setTextColor(Color.WHITE);
            versionText.setText("专业版");
            ViewEKt.setNewVisibility(endTimeText, View.VISIBLE);
            endTimeText.setTextColor(Color.WHITE);
            String date = VersionManager.getVersionEndDate();
            endTimeText.setText(date);
            // "--" counts as "no date": the label beside the date is hidden, but the date view
            // still shows "--".
            if (date.equals("--")) {
                ViewEKt.setNewVisibility(endTimeStiText, View.GONE);
            } else {
                ViewEKt.setNewVisibility(endTimeStiText, View.VISIBLE);
                endTimeStiText.setTextColor(Color.WHITE);
            }
            payText.setBackgroundResource(R.drawable.mine_pay_bg);
            payText.setTextColor(Color.parseColor("#3A3B34"));
            payText.setText("去续费");
        } else {//高阶版
            payLayout.setBackgroundResource(R.drawable.ic_version_bg_gao);
            // One brown tone is shared by the version text, the date, the label and the pay button
            // in the top-tier branch.
            int color = Color.parseColor("#A3603D");
            versionText.setTextColor(color);
            versionText.setText("高阶版");
            ViewEKt.setNewVisibility(endTimeText, View.VISIBLE);
            endTimeText.setTextColor(color);
            String date = VersionManager.getVersionEndDate();
            endTimeText.setText(date);
            if (date.equals("--")) {
                ViewEKt.setNewVisibility(endTimeStiText, View.GONE);
            } else {
                ViewEKt.setNewVisibility(endTimeStiText, View.VISIBLE);
                endTimeStiText.setTextColor(color);
            }
            payText.setBackgroundResource(R.drawable.rectangle_w_40dr);
            payText.setTextColor(Color.parseColor("#A3603D"));
            payText.setText("去续费");
        }
        // Every branch opens the same payment page when the card is tapped.
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VersionPayActivity.class);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void showDFChangeVersion() {
        // Matches the current GlobalConfig version name against the three options. If none
        // matches, the selection stays null, the dialog opens with nothing preselected, and the
        // lookup runs again on the next open.
        if (mSelectTechnicalSupportChangeVersionModel == null) {
            for (DFModelBeanImpl bean : mTechnicalSupportChangeVersionList) {
                if (bean.getName().equals(GlobalConfig.getVersion())) {
                    mSelectTechnicalSupportChangeVersionModel = bean;
                    break;
                }
            }
        }
        // The raw cast works because the list was created as an ArrayList in the initializer.
        DFModelBottom dialogFragment = DFModelBottom.newInstance("切换版本", (ArrayList) mTechnicalSupportChangeVersionList, mSelectTechnicalSupportChangeVersionModel);
        dialogFragment.setCallback(new DFModelBottom.Callback<DFModelBeanImpl>() {
            @Override
            public void callback(DFModelBeanImpl model) {
                // Writes the chosen name into jht_v, saves the global config and recreates the
                // activity, so the header card and menus rebuild under the new version. The cache
                // is cleared first so stale data from the old version is dropped.
                mSelectTechnicalSupportChangeVersionModel = model;
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
                GlobalConfig config = SmallApp.instance().getGlobalConfig();
                config.jht_v = mSelectTechnicalSupportChangeVersionModel.getName();
                SmallApp.instance().saveLocalGlobalConfig(config);
                getActivity().recreate();
                showToast("已切换至" + mSelectTechnicalSupportChangeVersionModel.getName());
            }
        });
        // showNow commits the dialog right away rather than queueing the transaction.
        dialogFragment.showNow(getChildFragmentManager(), "DFModelBottom");
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * 取了最后一个才显示
     */
    private final PublishSubject<ArrayList<MenuGroupModel>> mMenuOb = PublishSubject.create();

    /**
     * Carries banner ads, or a one-element marker list with sort -1 holding the error text. It is
     * zipped with mMenuOb in initOb.
     */
    private final PublishSubject<ArrayList<VersionModel.AdModel>> mBannerOb = PublishSubject.create();


    @SuppressLint("CheckResult")
    private void initOb() {
        // zip pairs the nth menu emission with the nth banner emission. Each getVersionMenu call
        // sends one item into each subject, so the two stay in step, and a render waits until both
        // halves have arrived. A failure marker is a one-element list whose layoutType or sort is
        // negative.
        Observable.zip(mMenuOb, mBannerOb, (list, adModels) -> {
                    boolean hasMenu = true;
                    boolean hasBanner = true;
                    String errorMsg = "";
                    // Example: the menu fails and the banner returns three ads. Then hasMenu is
                    // false, errorMsg is the menu error, and a Pair of that message and the banner
                    // row is returned. If both fail, the menu message wins because the banner name
                    // is used only when errorMsg is still empty.
                    if (list.size() == 1 || adModels.size() == 1) {
                        if (list.size() == 1 && list.get(0).layoutType < 0) {
                            hasMenu = false;
                            errorMsg = list.get(0).groupName;
                        }
                        if (adModels.size() == 1 && adModels.get(0).sort < 0) {
                            hasBanner = false;
                            errorMsg = errorMsg.isEmpty() ? adModels.get(0).name : errorMsg;
                        }
                    }

                    // The banner is added first, so it sits at the top of the grid.
                    List<GroupItem> arrayList = new ArrayList<>();
                    if (hasBanner && !adModels.isEmpty()) {
                        List<Advert> adverts = new ArrayList<>();
                        for (VersionModel.AdModel model : adModels) {
                            Advert advert = new Advert();
                            advert.url = model.pic;
                            advert.destUrl = model.url;
                            adverts.add(advert);
                        }
                        GroupItem groupItem = new GroupItem();
                        // 10010 is not 1, so the span lookup gives the banner a full row.
                        groupItem.setType(10010);
                        groupItem.setData(adverts);
                        arrayList.add(groupItem);
                    }


                    if (hasMenu) {
                        // Groups are ordered by groupName. When either name is null, compare
                        // returns 0.
                        Collections.sort(list, new Comparator<MenuGroupModel>() {
                            @Override
                            public int compare(MenuGroupModel o1, MenuGroupModel o2) {
                                if (o1.groupName == null || o2.groupName == null) {
                                    return 0;
                                }
                                return o1.groupName.compareTo(o2.groupName);
                            }
                        });

                        for (MenuGroupModel result : list) {
                            // Padding changes result.data before the loop below, so filler items
                            // get GroupItems and cells too.
                            initHorizontalData(result);
                            if (result.data == null) {
                                continue;
                            }
                            for (MenuItemModel model : result.data) {
                                GroupItem groupItem = new GroupItem();
                                groupItem.setType(result.layoutType);
                                groupItem.setData(model);
                                // isTop and isBottom mark the first and last items of a group,
                                // position found by indexOf. In a padded type-1 group the last
                                // filler is the bottom item.
                                groupItem.isTop = result.data.indexOf(model) == 0;
                                groupItem.isBottom = result.data.indexOf(model) == result.data.size() - 1;
                                arrayList.add(groupItem);
                            }
                        }
                    }
                    // The zip result is a Pair when one half failed, a String when both failed,
                    // and a List otherwise. The subscriber dispatches on these with instanceof.
                    if (!hasMenu || !hasBanner) {
                        if (hasMenu || hasBanner) {
                            return new Pair<>(errorMsg, arrayList);
                        } else {
                            return errorMsg;
                        }
                    }
                    return arrayList;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(o -> {
                    // Hides the progress that getVersionMenu showed on the first load.
                    dismissProgress();
                    if (o instanceof String) {
                        JhtDialog.showError(getActivity(), (String) o);
                    } else if (o instanceof Pair) {
                        // A partial failure shows the error and still renders whichever half
                        // loaded.
                        JhtDialog.showError(getActivity(), ((Pair<String, ?>) o).first);
                        //noinspection unchecked
                        mAdapter.setNewData(((Pair<String, List<GroupItem>>) o).second);
                    } else {
                        mAdapter.setNewData((List<GroupItem>) o);
                    }
                }, throwable -> {
                    // On error the chain ends, so a new zip is subscribed to keep receiving later
                    // loads. Items emitted before it attaches are not replayed.
                    initOb();
                });

    }

    private void initZiXun(View parent) {
        // Tapping the draggable floating view opens the same QR dialog as the non-top-tier support
        // entry.
        DragFloatingCloseView ziXunImgView = parent.findViewById(R.id.zi_xun_dfcv);
        ziXunImgView.setCallback(new DragFloatingCloseView.Callback() {
            @Override
            public void click() {
                showZiXunDialog();
            }
        });
    }

    private void showZiXunDialog() {
        // Guards against the fragment being detached before the dialog is built.
        if (getActivity() == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_zi_xun);
        ConnectQRDialog connectQRDialog = new ConnectQRDialog(getActivity());
        connectQRDialog.setImgDrable(drawable)
                .setContentStr("扫码添加，立即为您解答")
                .show();
        // The save result is handled through runOnUiThread. The loading indicator stops and the
        // dialog view resets in both cases, but the dialog closes only on success.
        connectQRDialog.setIClickListener(isSuccess -> mFragmentActivity.runOnUiThread(() -> {
            DialogJst.stopLoading();
            if (isSuccess) {
                showToast("图片保存到本地相册");
                connectQRDialog.dismiss();
            } else {
                showToast("下载失败，请稍后再试");
            }
            connectQRDialog.resetView();
        }));
    }

    /**
     * Walks the whole view tree recursively, and gives every view that has a non-null tag the
     * shared throttled listener.
     */
    private void initClickListener(View parentView) {
        if (parentView == null || !(parentView instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) parentView;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childItem = parent.getChildAt(i);
            if (childItem.getTag() != null) {
                childItem.setOnClickListener(onMultiClickListener);
            }
            initClickListener(childItem);
        }
    }

    OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Tags on these views are expected to be Strings, because the cast assumes it.
            String tag = (String) v.getTag();
            if (tag == null) {
                return;
            }
            onItemClick(tag);
        }
    };

    /**
     * Lets getVersionMenu show the progress dialog only on the first load; later reloads update
     * silently.
     */
    boolean isFirstLoad = true;

    @Override
    public void onLazyLoad() {

    }

    /**
     * 页面点击事件
     */
    private void onItemClick(String tag) {
        // When intent stays null, nothing is started at the end. In the gated cases,
        // gotoVersionDetailActivity returning true means no intent is built here.
        Intent intent = null;
        switch (tag) {
            case "消息":
                intent = new Intent(getActivity(), MsgActivity.class);
                break;
            case "出库单":
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "出库单")) {
                    intent = new Intent(getActivity(), InoutOrdersActivity.class);
                }
                break;
            case "进货单":
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "进货单")) {
                    intent = new Intent(getActivity(), PurchaseOrderActivity.class);
                }
                break;
            case "销售单":
                // The sales-order entry does not start an activity. It broadcasts a jump to the
                // order page with the ALL tab, so intent stays null.
                Intent main = new Intent();
                main.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                main.putExtra("orderTabEnum", OrderTabEnum.ALL);
                LocalBroadcasts.sendLocalBroadcast(main);
                break;
            case "调拨单":
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "调拨单")) {
                    // Opens a web page under MapiConfig.URL_ROOT with a white colour extra.
                    intent = WebViewUtil.getWebIntent(getActivity(), MapiConfig.URL_ROOT + "/jht/h5/transfer/list.html");
                    intent.putExtra("color", "#ffffff");
                }
                break;
            case "供应商管理":
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "供应商管理")) {
                    intent = new Intent(getActivity(), CustomerListActivity.class);
                    intent.putExtra("index", 1);
                }
                break;
            case "采购商管理":
                intent = new Intent(getActivity(), CustomerListActivity.class);
                break;
            case "个人中心":
                intent = new Intent(getActivity(), PersonInfoActivity.class);
                break;
            case "切回旧版":
                intent = new Intent(getActivity(), MainOldActivity.class);
                // Going back to the old home stores isNewVersion false, logs the event and
                // broadcasts a bill reset before MainOldActivity starts.
                JustSP.getInstance().addJustSettingBoolean("isNewVersion", false);
                UMengEvent.addNewVersionEvent(getActivity(), true);
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL);
                break;
            case "商品管理":
                intent = new Intent(getActivity(), ErpProductListActivity.class);
                break;
            case "员工管理":
                intent = new Intent(getActivity(), UserListActivity.class);
                break;
            case "系统设置":
                intent = new Intent(getActivity(), BasicSettingActivity.class);
                break;
            case "客服":
                // Below the top tier, support shows the QR dialog and returns without starting the
                // chat.
                if (!VersionManager.isSupperVersion()) {
                    showZiXunDialog();
                    return;
                }
                intent = getCustomServiceIntent();
                break;
            case "客户签收":
                intent = new Intent(getActivity(), VersionPayActivity.class);
                break;
            case "打印设置":
                intent = WebViewUtil.getWebIntent(getActivity(), MapiConfig.URL_ROOT + "/jht/h5/print/cloudPrint.html");
                break;
            case "收款设置":
                if (!VersionManager.gotoVersionDetailActivity(getActivity(), "收款设置")) {
                    intent = new Intent(getActivity(), CollectionSettingsActivity.class);
                }
                break;
            case "我的小程序店铺":
                // The first tap fetches the QR code, and getMyMpQrCode opens the dialog once it
                // arrives. Later taps reuse the cached code.
                if (TextUtils.isEmpty(mAppletShopQrCode)) {
                    getMyMpQrCode();
                } else {
                    showMiniImgDialog();
                }
                break;
            case "快速入门":
                intent = new Intent(getActivity(), QuickUseActivity.class);
                break;
        }
        if (intent != null) {
            ((BaseActivity) getActivity()).startActivityWithAnim(intent);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initListener() {
        // Ignores stale positions and blocks menu items that lack permission. After that, a URL
        // tag stored under R.id.layout_item opens a web page and takes priority over the plain tag
        // routed to onItemClick.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<GroupItem> data = mAdapter.getData();
            if (view == null || position <= -1 || position >= data.size()) {
                return;
            }
            GroupItem item = data.get(position);
            Object object = item.getData();
            if (object instanceof MenuItemModel) {
                MenuItemModel menuItemModel = ((MenuItemModel) object);
                if (!menuItemModel.hasPermission) {
                    showToast("您没有" + menuItemModel.name + "的权限，请联系管理员开通");
                    return;
                }
            }
            String cTag = (String) view.getTag(R.id.layout_item);
            if (!StringUtil.isEmpty(cTag)) {
                Intent intent = WebViewUtil.getWebIntent(getActivity(), cTag);
                startActivity(intent);
                return;
            }
            String tag = (String) view.getTag();
            if (tag != null) {
                onItemClick(tag);
            }
        });
    }

    /**
     * Returns true only when PackageManager has info for pkgName. NameNotFoundException is printed
     * and gives false.
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    private Intent getCustomServiceIntent() {
        String providerUrl;
        // Above API 23, the chat page URL includes a group id. Both branches append the company id
        // and the URI-encoded company name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            providerUrl = "https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&groupid=YOUR_SOBOT_GROUP_ID&source=2&partnerId=" + JustSP.getInstance().getUserCoID() + "&uname=" + Uri.encode(JustSP.getInstance().getUserCoName());
        } else {
            providerUrl = "https://chat.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2&partnerId=" + JustSP.getInstance().getUserCoID()  + "&uname=" + Uri.encode(JustSP.getInstance().getUserCoName());
        }
        return SobotClient.getInstance().getSobotMainActivity(getActivity().getApplicationContext(), providerUrl);
    }

    private void requestCustomServicePermissions() {
        // Requests storage and camera permissions. Both callbacks are empty, so the outcome is not
        // acted on here.
        ZCPermission.with(getActivity())
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request(new ZCPermission.ZCPermissionCallback() {
                    @Override
                    public void permissionSuccess(int requestCode) {
                    }

                    @Override
                    public void permissionFail(int requestCode) {
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whenever the page becomes visible to the user. Together with onResume, this can
        // trigger more than one load, and each load feeds one pair into the zip.
        if (isVisibleToUser) {
            getVersionMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getVersionMenu();
    }

    @Override
    public void onDestroy() {
        // No extra teardown is needed here because the Rx subscriptions are auto-disposed with the
        // view lifecycle.
        super.onDestroy();
    }

    private void showMiniImgDialog() {
        DFAppletMyShop dialog = DFAppletMyShop.newInstance(mAppletShopQrCode);
        dialog.showNow(getChildFragmentManager(), "DFAppletMyShop");
    }

    private void getMyMpQrCode() {
        // Posts a single empty-string parameter. On success the code is cached and shown, a
        // response without a qrcode key shows a toast, and a failure shows an error dialog.
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add("");
        NetHelper.post("/jht/webapi/user.aspx?mp_app_id=YOUR_MP_APP_ID", "GetMyMpQrCode", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content, String message) {
                dismissProgress();
                if (content.containsKey("qrcode")) {
                    mAppletShopQrCode = content.getString("qrcode");
                    showMiniImgDialog();
                } else {
                    showToast("获取图片出错");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                JhtDialog.showError(getActivity(), message);
            }
        });
    }

    private void getVersionMenu() {
        // Shows progress only on the first call; initOb's subscriber dismisses it.
        if (isFirstLoad) {
            showProgress();
            isFirstLoad = false;
        }

        List<Object> params = new ArrayList<>();
        JSONObject req = new JSONObject();

        // The menu request sends an empty JSON object as its only parameter.
        params.add(req.toJSONString());
        NetHelper.post("/jht/webapi/menu.aspx", "LoadVersionMenu", params, new RequestCallBack<ArrayList<MenuGroupModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuGroupModel> result, String message) {
                mMenuOb.onNext(result);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Turns the failure into a one-element marker list with layoutType -1 and the
                // error text as groupName, so initOb still receives a menu item to pair.
                ArrayList<MenuGroupModel> resultList = new ArrayList<>();
                MenuGroupModel result = new MenuGroupModel();
                result.layoutType = -1;
                result.groupName = errorMessage;
                resultList.add(result);
                mMenuOb.onNext(resultList);
            }
        });

        // Top-tier plans get no banner. An empty list is emitted at once so the zip still pairs
        // with the menu result.
        if (VersionManager.isSupperVersion()) {
            mBannerOb.onNext(new ArrayList<>());
            return;
        }
        List<Object> params_pic = new ArrayList<>();
        JSONObject req_pic = new JSONObject();
        req_pic.put("system", "android");
        params_pic.add(req_pic.toJSONString());

        NetHelper.post("/jht/webapi/admin.aspx", "LoadUserCenterAd", params_pic, new RequestCallBack<ArrayList<VersionModel.AdModel>>() {
            @Override
            public void onSuccess(ArrayList<VersionModel.AdModel> result, String message) {
                mBannerOb.onNext(result);
            }

            @Override
            public void onFailure(int code, String error) {
                // Same marker idea as the menu failure: sort -1 and the error text in name.
                ArrayList<VersionModel.AdModel> resultList = new ArrayList<>();
                VersionModel.AdModel model = new VersionModel.AdModel();
                model.sort = -1;
                model.name = error;
                resultList.add(model);
                mBannerOb.onNext(resultList);
            }
        });

    }

    private void initHorizontalData(MenuGroupModel result) {
        // unknown layout types count as type 2; only type 1 rows are padded to a full span
        int layoutType = result.layoutType;
        if (layoutType != 1 && layoutType != 2) {
            layoutType = 2;
        }
        // Example: 6 items and SPAN_SIZE 4 give 6 % 4 = 2, so loop = 2 fillers, making 8 cells in
        // two full rows. The normalized layoutType is local only; result.layoutType keeps its
        // original value for the GroupItems.
        if (layoutType == 1 && result.data != null) {
            if (result.data.size() % SPAN_SIZE != 0) {
                int loop = SPAN_SIZE - result.data.size() % SPAN_SIZE;
                for (int i = 0; i < loop; i++) {
                    MenuItemModel model = new MenuItemModel();
                    model.layoutType = 1;
                    model.isJustFillRoom = true;
                    result.data.add(model);
                }
            }
        }
    }

    @Override
    public void refreshUI() {

    }

    private void showPageRefresh() {
    }

}
