/*
 * Base activity for the MVP layer. onCreate builds the content view from a layout id or a supplied
 * View, attaches the presenter from createPresenter, then runs initView, initListener,
 * initBroadcast and initData in that fixed order, so each later hook can rely on the earlier ones.
 * Local broadcasts for the actions from provideBroadcastActions are forwarded to
 * onReceiveBroadcast. onDestroy detaches the presenter and unregisters the receiver. getResources
 * pins the font scale to 1 so the system font size setting does not resize the UI.
 */
package com.tortarel.common_base.basemvp.baseabstract;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.common_base.base.ITitleBar;
import com.tortarel.common_base.base.LifeCycleHandledActivity;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;
import com.tortarel.common_base.manager.DataControllerManager;

/**
 * @desc 说明 基类 加入mvp
 */
public abstract class BaseActivity<P extends BasePresenter> extends LifeCycleHandledActivity
        implements ITitleBar, IBaseView {

    public P mPresenter;
    /**
     * getClass() is resolved at runtime, so this holds the concrete subclass's full class name,
     * not BaseActivity's.
     */
    public final String TAG = getClass().getName();  //当前类的完整类名
    protected View mRootView;

    /**
     * Created only when provideBroadcastActions returns a non-empty array; otherwise it stays
     * null.
     */
    private BroadcastReceiver mPrReceiver; //广播接收器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = provideLayoutResId();
        // A value of 0 or below skips inflation, so a subclass can build its view through
        // provideContentView instead.
        if (layoutId > 0) {
            mRootView = getLayoutInflater().inflate(layoutId, null);
            setContentView(mRootView);
        }

        View content = provideContentView();
        // This runs after the layout branch, so when both are supplied the View from
        // provideContentView replaces the inflated layout as content and root. If neither is
        // supplied, mRootView stays null.
        if (content != null) {
            mRootView = content;
            setContentView(mRootView);
        }

        // The presenter is attached before initView so views and listeners can already call
        // mPresenter. initData runs last because it may depend on the views, listeners and
        // receivers set up before it.
        initPresenter();  //presenter
        initView(savedInstanceState);
        initListener();
        initBroadcast();
        initData(savedInstanceState);//最后
    }//end

    @Override
    protected void onStart() {
        super.onStart();
    } //end

    @Override
    protected void onStop() {
        super.onStop();
    } //end
    protected View getRootView(){
        return mRootView;
    }

    protected View provideContentView() {
        return null;
    }

    // 初始化广播，子类实现 provideBroadcastActions 提供广播监听 actions, 并实现onReceiveBroadcast函数接受广播
    protected void initBroadcast() {
        String[] actions = provideBroadcastActions();
        if (actions == null || actions.length == 0) {
            return;
        }
        // The receiver only pulls out the action, so subclasses can switch on it in
        // onReceiveBroadcast.
        mPrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                onReceiveBroadcast(action, intent);
            }
        };
        registerLocalBroadcastReceiver(mPrReceiver, actions);
    }

    protected void onReceiveBroadcast(String action, Intent intent) {

    }

    protected String[] provideBroadcastActions() {
        return null;
    }

    /**
     * 按动作 注册本地广播
     */
    protected void registerLocalBroadcastReceiver(BroadcastReceiver receiver, String... actions) {
        LocalBroadcasts.registerLocalReceiver(receiver, actions);
    }

    /**
     * 按IntentFilter 注册本地广播
     */
    protected void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter... filters) {
        LocalBroadcasts.registerLocalReceiver(receiver, filters);
    }

    /**
     * 取消注册广播
     */
    protected void unregisterLocalReceiver(BroadcastReceiver receiver) {

        LocalBroadcasts.unregisterLocalReceiver(receiver);
    }

    //禁止APP字体大小跟随系统字体大小调节
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fontScale of 1 is the default. For example, a system setting of 1.3 is overwritten
        // with 1 and applied with updateConfiguration, so sp-sized text renders at its normal
        // size. Once the value is 1, later calls skip the update.
        if (resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().fontScale != 1) {
            //非默认值
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1; //设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void initPresenter() {
        // A presenter already set before onCreate is kept. If createPresenter returns null, no
        // view is attached and mPresenter stays null.
        if (this.mPresenter == null) {
            this.mPresenter = createPresenter();
        }
        if (this.mPresenter != null) {
            this.mPresenter.attachView(this);
        }
    }

    /**
     * 绑定持有者.可以传P P可以做为业务层入口
     */
    protected abstract P createPresenter();

    /**
     * 设置布局ID
     */
    protected abstract int provideLayoutResId();

    /**
     * 初始化布局整体 包括布局、标题栏、布局中的控件
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化监听 渲染之后
     */
    protected abstract void initListener();

    /**
     * 初始化数据 渲染之后
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void showProgress() {
        try {
            // Exceptions from showing or hiding the loading dialog are printed and swallowed, so
            // they do not reach the caller.
            DialogJst.startLoading(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Activity getSelfActivity() {
        return this;
    }

    @Override
    public void dismissProgress() {
        try {
            DialogJst.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);

    }

    public String getTAG() {
        return TAG;
    }

    @Override
    public void onLeftClicked() {

    }

    @Override
    public void onTitleClicked() {

    }

    @Override
    public void onRightClicked() {

    }
    //打开页面并传递参数
    protected void goActivity(Class<?> cls, String params) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The target activity reads this string under the "PARAMS" extra key.
        intent.putExtra("PARAMS", params);
        startActivityWithAnim(intent);
    }

    public void startActivityWithAnim(Intent intent) {
        this.startActivityAni(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so these two animation resources replace the default
        // closing transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached and nulled so it drops its weak reference to this activity.
        // The receiver field is passed to unregisterLocalReceiver whether or not it was created.
        if (mPresenter != null) {
            this.mPresenter.detachView();
            mPresenter=null;
        }
        DataControllerManager.getInstance().clear();//清除数据控制器中的数据

        unregisterLocalReceiver(mPrReceiver);
    }
}//end
