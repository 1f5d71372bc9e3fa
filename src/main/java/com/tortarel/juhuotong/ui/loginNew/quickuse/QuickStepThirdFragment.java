/*
 * Third quick-start tab, which points to reports. Clicks on two layouts open native report
 * activities. A third opens a web view of the stock report page under the configured URL root. The
 * copy-labelled button shows the host's consult dialog instead of copying anything.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.activity.report.JyfxActivity;
import com.tortarel.juhuotong.ui.home.activity.report.WaterFlowActivity;

public class QuickStepThirdFragment extends BaseFragment implements View.OnClickListener {

    private View mJyfxLayout;
    private View mLszdLayout;
    private View mKcfxLayout;
    private View mCopyBtn;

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
        // The lookups happen here rather than in initView and must come before the listeners are
        // set. onClick tells the views apart by reference, comparing them with these fields.
        mCopyBtn = findViewById(R.id.btn_copy);
        mJyfxLayout = findViewById(R.id.layout_jyfx);
        mLszdLayout = findViewById(R.id.layout_lszd);
        mKcfxLayout = findViewById(R.id.layout_kcfx);
        mCopyBtn.setOnClickListener(this);
        mJyfxLayout.setOnClickListener(this);
        mLszdLayout.setOnClickListener(this);
        mKcfxLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v == mCopyBtn) {
            // Leaves intent null, so no activity starts for this button.
            showZiXunDialog();
        } else if (v == mJyfxLayout) {
            intent = new Intent(getActivity(), JyfxActivity.class);
        } else if (v == mLszdLayout) {
            intent = new Intent(getActivity(), WaterFlowActivity.class);
        } else if (v == mKcfxLayout) {
            // The page URL is built from MapiConfig.URL_ROOT, and a white color extra is added to
            // the web intent.
            intent = WebViewUtil.getWebIntent(getActivity(), MapiConfig.URL_ROOT + "/jht/h5/report/stock.html");
            intent.putExtra("color", "#ffffff");
        }
        if (intent != null) {
            startActivity(intent);
        }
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
        return R.layout.fragment_quick_user_step_third;
    }
}
