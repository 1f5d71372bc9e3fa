/*
 * Base fragment for the MVP layer. It attaches its presenter in onCreate and inflates one root
 * View in onCreateView, then keeps it. In onActivityCreated it runs initView, initListener, the
 * optional title bar setup, initBroadcast and initData. When the fragment's view is recreated, the
 * cached root is reused and these hooks are skipped. onLazyLoad runs once, the first time the
 * fragment is both prepared and visible, and is triggered from onActivityCreated or
 * setUserVisibleHint. onDestroy detaches the presenter and unregisters the broadcast receiver.
 */
package com.tortarel.common_base.basemvp.baseabstract;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.IntentUtil;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.utils.ActivityUtil;
import com.tortarel.common_base.R;
import com.tortarel.common_base.base.ITitleBar;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IBaseView, ITitleBar {
    /**
     * P层
     */
    public P mPresenter;
    /**
     * Assigned from getActivity() in onActivityCreated and null before that. showProgress,
     * dismissProgress, showToast and getSelfActivity all use this field.
     */
    protected FragmentActivity mFragmentActivity;
    /**
     * ContentView的根View,并且初始化多用这个View来findViewById
     */
    protected View mRootView;
    /**
     * 是否初始化
     */
    protected boolean isPrepared;
    /**
     * 是否进行了懒加载过
     */
    protected boolean isLazyLoaded;
    /**
     * Fragment是否创建过rootView了
     */
    private boolean mIsRootViewCreated = false;
    /**
     * No code here assigns it. When a subclass sets it, onActivityCreated calls initSDKTitleBar.
     */
    protected ITitleBar mSDKTitleBar;

    private BroadcastReceiver mPrReceiver; //广播接收器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    private void initPresenter() {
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

    @Override
    public void showProgress() {
        if (ActivityUtil.isAcitivityAndFragmentALive(this, mFragmentActivity)) {
            DialogJst.startLoading(mFragmentActivity);
        }
    }

    @Override
    public void dismissProgress() {
        if (ActivityUtil.isAcitivityAndFragmentALive(this, mFragmentActivity)) {
            DialogJst.stopLoading();
        }
    }


    @Override
    public Activity getSelfActivity() {
        return mFragmentActivity;
    }


    public P getPresenter() {
        return mPresenter;
    }
    /**
     * True when onCreateView reused an existing root View, which tells onActivityCreated to skip
     * every init hook.
     */
    boolean isCacheFragment;
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        // The root is inflated only once per fragment instance. On a later onCreateView, such as
        // when a pager destroys and recreates the fragment's view, the same View is returned. It
        // is first removed from its old parent, because a View cannot be added to a new parent
        // while it still has one.
        if (mRootView == null) {
            isCacheFragment=false;
            int layoutId = provideLayoutResId();
            if (layoutId > 0) {
                mRootView = pInflater.inflate(layoutId, pContainer, false);
            }


        } else {
            isCacheFragment=true;
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        mIsRootViewCreated = true;
        // Marks the view as ready, so a later setUserVisibleHint(true) can trigger onLazyLoad.
        isPrepared = true;
        setBarHeight();
        return mRootView;
    }

    private void setBarHeight() {
        if (mRootView != null) {
            // This only affects layouts that contain a view with id room_view; that view's height
            // is set to the status bar height.
            View room_view = mRootView.findViewById(R.id.room_view);
            if (room_view != null) {
                //高度设为状态栏高度
                int height = StatusBarUtil.getStatusBarHeight(getContext());
                ViewGroup.LayoutParams layoutParams = room_view.getLayoutParams();
                layoutParams.height = height;
                room_view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 是否设置了SDK标题栏
     */
    protected boolean hasSDKTitleBar() {
        return mSDKTitleBar == null ? false : true;
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);

        mFragmentActivity = getActivity();
        // Skipped for a cached root, because its views, listeners and receiver were set up on the
        // first pass. Running initBroadcast again would create and register a second receiver.
        if (!isCacheFragment){
            initView(mRootView);
            initListener();

            if (hasSDKTitleBar()) {
                initSDKTitleBar();
            }
            initBroadcast();

            initData(mRootView, pSavedInstanceState);
            // If the fragment is not yet visible, for example an off-screen page, this call does
            // nothing, and onLazyLoad waits for setUserVisibleHint(true).
            lazyLoad();
        }

    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Unchecked cast to the caller's expected type. It works only after onCreateView has
        // produced a root View, and a wrong type surfaces as a ClassCastException at the call
        // site.
        return (T) mRootView.findViewById(id);
    }



    protected View getRootView() {
        return mRootView;
    }

    /**
     * 初始化View的代码写在这个方法中
     *
     * @param pRootView 布局根View
     */
    protected abstract void initView(View pRootView);

    /**
     * 设置布局ID
     */
    protected abstract int provideLayoutResId();


    /**
     * 初始化监听 渲染之后
     */
    protected abstract void initListener();


    /**
     * 初始化数据 渲染之后
     */
    protected abstract void initData(View pRootView, Bundle pSavedInstanceState);

    /**
     * Left empty without calling super; view setup happens in onActivityCreated instead.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    protected View provideContentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return null;
    }

    public void showToast(String msg) {
        DialogJst.showError(mFragmentActivity, msg, ErrorInfoUtil.LEVEL_TOAST);
    }

    public ITitleBar getSDKTitleBar() {
        return mSDKTitleBar;
    }

    protected void initSDKTitleBar() {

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


    // 初始化广播，子类实现 provideBroadcastActions 提供广播监听 actions, 并实现onReceiveBroadcast函数接受广播
    protected void initBroadcast() {
        String[] actions = provideBroadcastActions();
        if (actions == null || actions.length == 0) {
            return;
        }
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

    /***懒加载处理 isLazyLoaded控制是否已经进行了懒加载, 当设置了true,不再进行懒加载***/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // Example: setUserVisibleHint(true) arriving before onCreateView finds isPrepared false
        // and does nothing; onActivityCreated then calls lazyLoad, and this time it fires. Once
        // isLazyLoaded is set, later visibility changes do not call onLazyLoad again.
        if (getUserVisibleHint() && isPrepared && !isLazyLoaded) {
            onLazyLoad();
            isLazyLoaded = true;
        }
    }

    /**
     * 懒加载回调 只调用一次
     */
    public abstract void onLazyLoad();



    @Override
    public void onDestroy() {

        super.onDestroy();
        // The presenter is detached and nulled so it releases its weak reference to this fragment.
        if (mPresenter != null) {
            this.mPresenter.detachView();
            mPresenter=null;
        }

        unregisterLocalReceiver(mPrReceiver);
    }

    @Override
    public void startActivity(Intent intent) {

        // Every launch goes through IntentUtil.setLocalIntent, and the intent it returns is the
        // one that is started.
        intent = IntentUtil.setLocalIntent(intent);
        super.startActivity(intent);
    }


    /**
     * 判断是否是回车键
     */
    public boolean isKeyEnter(int keyCode, KeyEvent event) {
        // The non-short-circuit | evaluates every comparison; the result is true when keyCode
        // matches any of the five listed keys.
        boolean isKeyEnter = keyCode == KeyEvent.KEYCODE_SEARCH //搜索键
                | keyCode == KeyEvent.KEYCODE_ENTER  //输入键
                | keyCode == KeyEvent.KEYCODE_DPAD_CENTER // 方向键/轨迹球中心（通常是输入）
                | keyCode == KeyEvent.KEYCODE_ENDCALL //值为6
                | keyCode == KeyEvent.KEYCODE_UNKNOWN; //未知
        // Only the key-down event counts, so one press returns true once. A null event is
        // accepted, so callers without a KeyEvent can match on keyCode alone.
        if (isKeyEnter && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            return true;
        }
        return false;
    }
}//end
