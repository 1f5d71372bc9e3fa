/*
 * Second quick-start tab, about creating orders. Its consult button asks the host activity for the
 * consult dialog. The add-order button opens the main screen, sends a local broadcast with the
 * jump-to-search action and then finishes the quick-start activity.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;

public class QuickStepSecondFragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    protected void initListener() {
        // Views are looked up in initListener, not initView, so this method must run after the
        // layout is in place.
        View copyBtn = findViewById(R.id.btn_copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZiXunDialog();
            }
        });
        View addOrderBtn = findViewById(R.id.btn_add_order);
        addOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // The broadcast follows the start of the main screen, and the quick-start activity
                // is then finished so it does not stay behind it.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                getActivity().finish();
            }
        });
    }


    private void showZiXunDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof QuickUseActivity) {
                ((QuickUseActivity) activity).showZiXunDialog();
            }
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_quick_user_step_second;
    }
}
