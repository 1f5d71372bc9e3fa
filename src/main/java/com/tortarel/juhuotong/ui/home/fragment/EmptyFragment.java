/*
 * Placeholder fragment: it gives BaseFragment no presenter, a layout id of 0 and empty lazy-load,
 * view, listener and data hooks, so it carries no content or behaviour of its own.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;

public class EmptyFragment extends BaseFragment {


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    protected int provideLayoutResId() {
        return 0;
    }

    @Override
    protected void initView(View v) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(View v, Bundle savedInstanceState) {

    }
}
