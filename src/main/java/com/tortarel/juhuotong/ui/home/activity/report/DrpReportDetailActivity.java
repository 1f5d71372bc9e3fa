/*
 * Shows a goods analysis report for one distributor company whose id, name and date range arrive
 * as intent extras, as a two-level list of goods rows that can be expanded into detail rows.
 * initView seeds the shared request model and the horizontal date view from those extras. Tapping
 * a goods row either toggles rows it already holds or fetches them once through ItemDetailReport
 * and stores them as its sub-items. Switching between the sale, return and profit tabs changes
 * what the adapter shows and collapses any open row whose quantity for the new tab is zero, since
 * such rows cannot be opened in that tab.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.DrpGoodsReportAdapter;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportResultModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;
import com.tortarel.juhuotong.ui.home.model.report.ReportTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class DrpReportDetailActivity extends CommonReportActivity<GroupItem>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_report_detail);
        init();
    }

    @Override
    public void initView()
    {
        // These fields are assigned before super.initView() runs, so anything it reads from them
        // already sees the goods report type, the ItemAnalysisReport method and this adapter.
        mReportEnum = ReportTypeEnum.GOODS;
        method = "ItemAnalysisReport";
        mAdapter = new DrpGoodsReportAdapter();
        super.initView();

        String drp_co_id = getIntent().getStringExtra("drp_co_id");
        // The filter always holds exactly one company id, the one passed in; a missing extra adds
        // a null entry rather than leaving the list empty.
        mRequestModel.drp_co_ids = new ArrayList<>();
        mRequestModel.drp_co_ids.add(drp_co_id);

        mRequestModel.date_type = getIntent().getStringExtra("date_type");
        mRequestModel.begin_date = getIntent().getStringExtra("begin_date");
        mRequestModel.end_date = getIntent().getStringExtra("end_date");

        int checkPosition = getIntent().getIntExtra("checkDatePosition", 0);
        int scrollX = getIntent().getIntExtra("scrollX", 0);
        // The checked position and scroll offset default to 0 when absent, so the date bar opens
        // at its first entry unless the caller passed its own state.
        mHorDateView.initData(mRequestModel.date_type, checkPosition, mRequestModel.begin_date, mRequestModel.end_date, scrollX);

        String title = getIntent().getStringExtra("drp_co_name");
        initTitleLayout(title);

    }

    @Override
    public void initListener()
    {
        super.initListener();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                List<MultiItemEntity> entitys = mAdapter.getData();
                // Guards against a stale or out-of-range position before indexing into the
                // adapter's data list.
                if (entitys != null && position > -1 && position < entitys.size())
                {
                    MultiItemEntity groupEntity = entitys.get(position);
                    // Only goods rows react here; taps on child rows fall through and do nothing.
                    if (groupEntity instanceof GroupItem)
                    {
                        GroupItem groupItem = (GroupItem) groupEntity;
                        ReportModel reportModel = (ReportModel) groupItem.getData();
                        // A row that already has sub-items is toggled locally with no request; a
                        // row without them goes through getSkusData.
                        if (groupItem.hasSubItem())
                        {
                            if (groupItem.isExpanded())
                            {//展开状态   -> 闭合状态
                                mAdapter.collapse(position);
                            }
                            else
                            {//关闭状态   -> 展开状态
                                //如果数量为0展开不了
                                if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE &&
                                        StringUtil.toInt(reportModel.sale_qty) == 0)
                                {
                                    return;
                                }
                                if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN &&
                                        StringUtil.toInt(reportModel.return_qty) == 0)
                                {
                                    return;
                                }
                                mAdapter.expand(position);
                            }
                        }
                        else
                        {


                            //如果数量为0不能展开
                            if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE &&
                                    StringUtil.toInt(reportModel.sale_qty) == 0)
                            {
                                return;
                            }
                            if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN &&
                                    StringUtil.toInt(reportModel.return_qty) == 0)
                            {
                                return;
                            }
                            ReportModel data = (ReportModel) groupItem.getData();
                            getSkusData(data.i_id, position);
                        }
                    }
                }
            }

        });

    }

    /**
     * Maps the tapped tab button to a show type; an id matching none of the three leaves the
     * current type unchanged.
     */
    @Override
    public void onCheckChanged(int checkedId)
    {
        //重置状态
        DrpGoodsReportAdapter goodsAdapter = (DrpGoodsReportAdapter) mAdapter;
        if (checkedId == R.id.btn_sale)
        {
            goodsAdapter.setShowTypeEnum(ReportShowTypeEnum.SALE);
        }
        else if (checkedId == R.id.btn_return)
        {
            goodsAdapter.setShowTypeEnum(ReportShowTypeEnum.RETURN);
        }
        else if (checkedId == R.id.btn_profit)
        {
            goodsAdapter.setShowTypeEnum(ReportShowTypeEnum.PROFIT);
        }
        // The show type is set before the base handler runs, so whatever it does already uses the
        // new tab.
        super.onCheckChanged(checkedId);

        //过滤不可展开item，每次关闭一个后重新扫描
        boolean collapsed = true;
        while (collapsed)
        {
            collapsed = false;
            List<MultiItemEntity> entitys = goodsAdapter.getData();
            for (MultiItemEntity entity : entitys)
            {
                //如果数量为0要做关闭处理
                if (entity instanceof GroupItem)
                {
                    GroupItem item = (GroupItem) entity;
                    if (item.isExpanded())
                    {
                        ReportModel data = (ReportModel) item.getData();
                        //如果切换到销量 数量为 0  关闭状态
                        if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE &&
                                StringUtil.toInt(data.sale_qty) == 0)
                        {
                            // indexOf gives the row's current position in the list as it stands
                            // after earlier collapses.
                            int position = entitys.indexOf(entity);
                            goodsAdapter.collapse(position);
                            collapsed = true;
                            break;
                        }

                        //如果切换到退货 数量为 0  关闭状态
                        if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN &&
                                StringUtil.toInt(data.return_qty) == 0)
                        {
                            int position = entitys.indexOf(entity);
                            goodsAdapter.collapse(position);
                            collapsed = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps each result item in a GroupItem whose position is its index in the result, e.g. the
     * third item gets 2; a null result or item list gives an empty list.
     */
    @Override
    protected ArrayList getList(ReportResultModel result)
    {
        List<GroupItem> data = new ArrayList<GroupItem>();
        if (result != null && result.items != null)
        {
            for (int i = 0; i < result.items.size(); i++)
            {
                GroupItem groupItem = new GroupItem();
                groupItem.position = i;
                groupItem.setData(result.items.get(i));
                data.add(groupItem);
            }
        }

        return (ArrayList) data;
    }

    /**
     * Left empty because row taps are handled by the listener set in initListener.
     */
    @Override
    protected void onAdapterItemClick(GroupItem groupItem, int position)
    {

    }

    /**
     * Loads the detail rows for one goods id and attaches them under the row at the given adapter
     * position, then expands it.
     */
    private void getSkusData(String i_id, final int position)
    {
        List<Object> params = new ArrayList<>();
        // A JSON round trip copies the shared request model, so setting i_id and paging here does
        // not change the filter used by the main report.
        ReportRequestModel model = JSON.parseObject(JSON.toJSONString(mRequestModel), ReportRequestModel.class);
        model.i_id = i_id;
        model.page_index = 1;
        // A page size of 10000 with page 1 asks for all detail rows in a single request.
        model.page_size = 10000;

        params.add(JSON.toJSONString(model));
        showProgress();
        NetHelper.post("/jht/webapi/reportnew.aspx", "ItemDetailReport", params, new RequestCallBack<ReportResultModel>()
        {
            @Override
            public void onSuccess(ReportResultModel result, String message)
            {
                dismissProgress();
                // With a null result or item list the progress is dismissed and the row stays
                // closed without sub-items, so the next tap fetches again.
                if (result != null && result.items != null)
                {
                    GroupItem parentItem = (GroupItem) mAdapter.getData().get(position);

                    ArrayList<ChildItem> child = new ArrayList<>();
                    for (ReportModel item : result.items)
                    {
                        ChildItem childItem = new ChildItem();
                        // Children copy the parent's index within the result list, not their own
                        // index or the adapter position.
                        childItem.position = parentItem.position;
                        childItem.setData(item);
                        child.add(childItem);
                    }

                    parentItem.setSubItems(child);
                    mAdapter.expand(position);
                }

            }

            @Override
            public void onFailure(int statusCode, String msg)
            {
                dismissProgress();
                // Failures only show the message; the row keeps no sub-items and can be retried by
                // tapping again.
                JhtDialog.showError(DrpReportDetailActivity.this, msg);
            }
        });

    }
}
