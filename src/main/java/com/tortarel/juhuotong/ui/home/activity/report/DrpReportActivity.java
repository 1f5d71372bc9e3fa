/*
 * Purchaser report screen built on CommonReportActivity. It sets the DRP type, the "DrpReport"
 * server method and a DrpReportAdapter before the base class sets up its views. It adds a filter
 * button that opens DrpReportFilterPopu. Tapping a row opens DrpReportDetailActivity with that
 * purchaser, the current date range and the date strip's state. Committing the popup replaces
 * mRequestModel and reloads page one. A returned "drpModel" result is forwarded to the popup.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.DrpReportAdapter;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportTypeEnum;
import com.tortarel.juhuotong.ui.home.popu.DrpReportFilterPopu;

public class DrpReportActivity extends CommonReportActivity<ReportModel> {

    private View mFilterBtn;
    private DrpReportFilterPopu mDrpReportFilterPopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_report);
        init();
    }

    @Override
    public void initView() {
        // These three must be set before super.initView, which reads mReportEnum and binds
        // mAdapter. getData later reads method.
        mReportEnum = ReportTypeEnum.DRP;
        method = "DrpReport";
        mAdapter = new DrpReportAdapter();
        super.initView();
        initTitleLayout("采购商分析");
        mFilterBtn = findViewById(R.id.layout_filter);
    }

    @Override
    public void initListener() {
        super.initListener();
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrpReportFilterPopu();
            }
        });
    }

    @Override
    protected void onAdapterItemClick(ReportModel data, int position) {
        Intent intent = new Intent(this, DrpReportDetailActivity.class);
        intent.putExtra("drp_co_id", data.drp_co_id);
        intent.putExtra("drp_co_name", data.drp_co_name);
        intent.putExtra("date_type", mRequestModel.date_type);
        intent.putExtra("begin_date", mRequestModel.begin_date);
        intent.putExtra("end_date", mRequestModel.end_date);
        // Passing the date strip's checked position and scroll offset gives the detail screen the
        // same strip state.
        intent.putExtra("checkDatePosition", mHorDateView.getCheckPosition());
        intent.putExtra("scrollX", mHorDateView.getScrollOffset());
        startActivity(intent);
    }

    public void showDrpReportFilterPopu() {
        // The popup and its listeners are created only on first use and are reused on later opens.
        if (mDrpReportFilterPopu == null) {
            mDrpReportFilterPopu = new DrpReportFilterPopu(this);
            mDrpReportFilterPopu.addDimView(mRecyclerView);
            mDrpReportFilterPopu.addDimView(mSortView);
            mDrpReportFilterPopu.setTag("更多");
            mDrpReportFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            mDrpReportFilterPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object object, String tag) {
                    // The committed object replaces the request model outright. doRefresh then
                    // resets it to page one.
                    mRequestModel = (ReportRequestModel) object;
                    doRefresh();
                }
            });
            mDrpReportFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // keep the filter button highlighted while a shop or drp filter is active
                    boolean isFilterShop = mRequestModel != null && mRequestModel.shop_ids != null && mRequestModel.shop_ids.size() > 0;
                    boolean isFilterDrp = mRequestModel != null && mRequestModel.drp_co_ids != null && mRequestModel.drp_co_ids.size() > 0;
                    // With no shop or purchaser ids, for example both lists empty, the button goes
                    // back to unselected.
                    mFilterBtn.setSelected(isFilterShop || isFilterDrp);
                }
            });
        }

        mDrpReportFilterPopu.showAsDropDown(mFilterBtn);
        // The popup receives the current request each time it opens. The button stays highlighted
        // while it is open, and the dismiss listener recomputes that state.
        mDrpReportFilterPopu.setRequestModel(mRequestModel);
        mFilterBtn.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            // The result is dropped if the popup has never been opened or the extra is missing.
            if (mDrpReportFilterPopu != null && drpModel != null) {
                mDrpReportFilterPopu.setDrpModel(drpModel);
            }
        }
    }
}
