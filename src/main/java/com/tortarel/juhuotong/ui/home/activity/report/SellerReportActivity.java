/*
 * Shows the seller analysis report on top of the shared report base class, which supplies the
 * adapter, request model, recycler view and refresh. It adds a shop filter: a drop-down lists an
 * all-shops entry followed by the names from the shop group manager. Picking an entry rewrites the
 * request's shop_ids and calls doRefresh. The shop button's selected state marks whether a
 * single-shop filter is active.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.adapter.SellerReportAdapter;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportTypeEnum;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;

public class SellerReportActivity extends CommonReportActivity<ReportModel> {
    private View mShopBtn;
    private TextView mShopText;
    private DropMenuPopu mShopPopu;
    private ArrayList<ShopModel> mShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_report);
        init();
    }

    @Override
    public void initView() {
        // The report type, request method name, adapter and shop views are all assigned before
        // super.initView() runs, so the base initialization finds them already set.
        mReportEnum = ReportTypeEnum.SELLER;
        method = "CreatorAnalysisReport";
        initTitleLayout("业务员分析");

        mAdapter = new SellerReportAdapter();

        // The shop list is read once here, and the popup items are built from it.
        mShopList = ShopGroupManager.getInstance().getShopList();

        mShopBtn = findViewById(R.id.layout_shop);
        mShopText = findViewById(R.id.tv_shop);
        super.initView();

        // The shop filter stays visible unless the "is_show_shop" setting is stored as false.
        mShopBtn.setVisibility(mSp.getJustSettingBoolean("is_show_shop", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();

        mShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopPopu();
            }
        });
    }

    private void showShopPopu() {
        // The popup is created on the first click and then reused, so its item labels are fixed
        // from that first build.
        if (mShopPopu == null) {
            mShopPopu = new DropMenuPopu(this);
            mShopPopu.addDimView(mRecyclerView);

            // First entry selects all shops, the rest follow the shop list
            String[] itemsArr = new String[mShopList.size() + 1];
            itemsArr[0] = "全部店铺";

            for (int i = 0; i < mShopList.size(); i++) {
                itemsArr[i + 1] = mShopList.get(i).shop_name;
            }

            mShopPopu.initItems(itemsArr);

            mShopPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String item, String id) {
                    if (item.equals("全部店铺")) {
                        mRequestModel.shop_ids.clear();
                    } else {
                        // The shop is matched by display name and the first match wins; if two
                        // shops share a name, the earlier shop's id is used. With no match,
                        // shop_ids keeps its previous value.
                        for (ShopModel shopModel : mShopList) {
                            if (item.equals(shopModel.shop_name)) {
                                mRequestModel.shop_ids = new ArrayList<>();
                                mRequestModel.shop_ids.add(shopModel.shop_id);
                                break;
                            }
                        }
                    }

                    doRefresh();
                }
            });

            mShopPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mShopBtn.setSelected(mRequestModel != null &&
                            mRequestModel.shop_ids != null &&
                            !mRequestModel.shop_ids.isEmpty());
                }
            });
        }
        mShopPopu.showAsDropDown(mShopBtn);
        mShopBtn.setSelected(true);
    }

    /**
     * Taps on report rows have no effect on this screen.
     */
    @Override
    protected void onAdapterItemClick(ReportModel item, int position) {

    }
}
