/*
 * Inflates home_fragment_layout and nothing more: its view, data, listener and lazy-load hooks are
 * all empty and it creates no presenter, so it only shows the layout's static contents.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;

public class TestFragment extends BaseFragment {
    @Override
    protected int provideLayoutResId() {
        return R.layout.home_fragment_layout;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
