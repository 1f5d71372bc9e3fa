/*
 * Shows a paged stock-out report in two tabs, one listing products and one listing customers, each
 * with its own request model, adapter, RecyclerView and totals. mCurRequestModel and mCurAdapter
 * alias the active tab's pair, and every sort, date, filter, refresh and load-more action changes
 * that model and then calls getData. getData posts a request as JSON to the report endpoint.
 * Depending on its argument, it fills or appends the active list, loads a product's SKU rows under
 * its group row, or exports rows. Export writes an .xls file through ExcelUtil and then posts a
 * Handler message that shares the file through WechatShareManager.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.constants.ReuqestConstant;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.InoutGoodsModel;
import com.tortarel.juhuotong.model.InoutReportModel;
import com.tortarel.juhuotong.model.InoutReportQtyModel;
import com.tortarel.juhuotong.model.InoutReportRequestModel;
import com.tortarel.juhuotong.model.InoutType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.InoutReportAdapter;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.home.popu.InoutReportFilterPopu;
import com.tortarel.juhuotong.util.ExcelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 出入库统计
 */
public class InoutReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Arrow image of the product-tab sort column that was tapped last; onClick resets it to the
     * gray two-way arrow when another column is tapped, then points it at the new column's arrow.
     */
    private ImageView mSortingArrowImg;
    private TextView mSortText;
    private TextView mDateText;
    private TextView mDrpQtyText;
    private TextView mLessQtyText;
    private TextView mSendQtyText;

    private View mExportBtn;
    private View mDateSortBtn;
    private View mDateChooseBtn;
    private View mFilterBtn;
    private LinearLayout mDrpSortBtn;
    private LinearLayout mLessSortBtn;
    private LinearLayout mStockSortBtn;
    private LinearLayout mSentSortBtn;
    private LinearLayout mCustomerLessSortBtn;
    private LinearLayout mCustomerSentSortBtn;
    private LinearLayout mRvLayout;
    private View mGoodsTipLayout;
    private View mCustomerTipLayout;
    private RadioGroup mTypeGroup;

    /**
     * Independent copy of a tab's request, regrouped by sku_id with page_size 10000 and page_index
     * 1; getData posts it instead of mCurRequestModel whenever its argument is not -1.
     */
    private InoutReportRequestModel mSkuRequestModel;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Totals are kept per tab, so switching tabs can show the last counts again without a new
     * request.
     */
    private InoutReportQtyModel mGoodsQtyModel;
    private InoutReportRequestModel mGoodsRequestModel;
    private RecyclerView mGoodsRecyclerView;
    private InoutReportAdapter mGoodsAdapter;

    private InoutReportQtyModel mCustomerQtyModel;
    private InoutReportRequestModel mCustomerRequestModel;
    private RecyclerView mCustomerRecyclerView;
    private InoutReportAdapter mCustomerAdapter;

    DatePickerWindow datePickerWindow;
    DropMenuPopu mDateSortPopu, mDateChoosePopu;
    InoutReportFilterPopu mFilterPopu;

    /**
     * mCurAdapter and mCurRequestModel are compared by reference (==) throughout to tell which tab
     * is active, so replacing a tab's model must also update this alias, as the filter commit
     * does.
     */
    private InoutReportAdapter mCurAdapter;
    private InoutReportRequestModel mCurRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout_report);


        // initView must run before initListener, because the listeners are attached to views and
        // adapters that initView finds and creates.
        initView();
        initListener();

        // initView makes the product tab current, so this first call loads page 1 of the product
        // list.
        getData(-1);
    }


    private void initView() {
        initTitleLayout("");

        mExportBtn = findViewById(R.id.btn_export);
        // Both totals models exist before any response arrives, so setQtyText on a tab switch
        // never reads a null model.
        mGoodsQtyModel = new InoutReportQtyModel();
        mCustomerQtyModel = new InoutReportQtyModel();

        mTypeGroup = findViewById(R.id.group_type);
        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.blue_text2);

        mDateSortBtn = findViewById(R.id.layout_sort);
        mDateChooseBtn = findViewById(R.id.layout_date);
        mFilterBtn = findViewById(R.id.layout_filter);
        mRvLayout = findViewById(R.id.layout_rv);

        mSortText = findViewById(R.id.tv_sort);
        mDateText = findViewById(R.id.tv_date);
        mDrpQtyText = findViewById(R.id.tv_qty_drp);
        mLessQtyText = findViewById(R.id.tv_qty_less);
        mSendQtyText = findViewById(R.id.tv_qty_send);

        mSortingArrowImg = findViewById(R.id.iv_arrow_less);
        mDrpSortBtn = findViewById(R.id.btn_sort_drp);
        mLessSortBtn = findViewById(R.id.btn_sort_less);
        mStockSortBtn = findViewById(R.id.btn_sort_stock);
        mSentSortBtn = findViewById(R.id.btn_sort_sent);
        mCustomerLessSortBtn = findViewById(R.id.btn_sort_less_customer);
        mCustomerSentSortBtn = findViewById(R.id.btn_sort_sent_customer);

        //商品统计
        mGoodsTipLayout = findViewById(R.id.layout_tip_goods);
        mCustomerTipLayout = findViewById(R.id.layout_tip_customer);

        mGoodsRequestModel = new InoutReportRequestModel();

        mGoodsRecyclerView = findViewById(R.id.rv_goods);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mGoodsAdapter = new InoutReportAdapter();
        mGoodsAdapter.bindToRecyclerView(mGoodsRecyclerView);
        // The empty view appears when getData clears the list with setNewData(null) after an empty
        // first page.
        mGoodsAdapter.setEmptyView(R.layout.layout_empty);

        //客户统计
        mCustomerRequestModel = new InoutReportRequestModel();
        // The customer request groups by drp_co_id; getData only binds list rows when group_fld is
        // i_id or drp_co_id.
        mCustomerRequestModel.group_fld = "drp_co_id";

        mCustomerRecyclerView = findViewById(R.id.rv_customer);
        mCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCustomerAdapter = new InoutReportAdapter();
        mCustomerAdapter.bindToRecyclerView(mCustomerRecyclerView);
        mCustomerAdapter.setEmptyView(R.layout.layout_empty);


        // The product tab is the starting tab; onCreate's first getData posts this model.
        mCurRequestModel = mGoodsRequestModel;
        mCurAdapter = mGoodsAdapter;
    }

    private void initListener() {

        mExportBtn.setOnClickListener(this);
        mDateSortBtn.setOnClickListener(this);
        mDateChooseBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mDrpSortBtn.setOnClickListener(this);
        mLessSortBtn.setOnClickListener(this);
        mStockSortBtn.setOnClickListener(this);
        mSentSortBtn.setOnClickListener(this);
        mCustomerLessSortBtn.setOnClickListener(this);
        mCustomerSentSortBtn.setOnClickListener(this);

        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Repointing both aliases makes every later sort, date, filter and paging action
                // apply to the chosen tab only.
                mCurRequestModel = checkedId == R.id.rbtn_left ? mGoodsRequestModel : mCustomerRequestModel;
                mCurAdapter = checkedId == R.id.rbtn_left ? mGoodsAdapter : mCustomerAdapter;

                mGoodsRecyclerView.setVisibility(checkedId == R.id.rbtn_left ? View.VISIBLE : View.GONE);
                mCustomerRecyclerView.setVisibility(checkedId == R.id.rbtn_left ? View.GONE : View.VISIBLE);
                mGoodsTipLayout.setVisibility(checkedId == R.id.rbtn_left ? View.VISIBLE : View.GONE);
                mCustomerTipLayout.setVisibility(checkedId == R.id.rbtn_left ? View.GONE : View.VISIBLE);

                // Each tab keeps its own time type, date label, totals and filters, so the shared
                // header is redrawn from the newly active model.
                setSortText();
                setDateText();
                setQtyText();
                setFilterSelect();

                List<MultiItemEntity> lists = mCurAdapter.getData();

                // A tab that already has rows keeps its list and page_index; only a tab with no
                // rows is fetched from page 1.
                if (lists == null || lists.isEmpty()) {
                    mCurRequestModel.page_index = 1;
                    getData(-1);
                }


            }
        });


        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes addData replace the list instead of appending to it.
                mCurRequestModel.page_index = 1;
                getData(-1);
            }
        });


        mGoodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each adapter advances its own model's page_index, while getData posts
                // mCurRequestModel, which is the same object as long as this tab is active.
                mGoodsRequestModel.page_index++;
                getData(-1);
            }
        }, mGoodsRecyclerView);

        mCustomerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mCustomerRequestModel.page_index++;
                getData(-1);
            }
        }, mCustomerRecyclerView);

        mGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter Adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.layout_item) {
                    // Tapping a product row loads its SKUs on the first tap and toggles them on
                    // later taps; the SKU rows are fetched only once per group row and then reused
                    // by expand and collapse.
                    GroupItem groupItem = (GroupItem) mGoodsAdapter.getData().get(position);
                    List<ChildItem> childItems = groupItem.getSubItems();
                    InoutGoodsModel model = (InoutGoodsModel) groupItem.getData();

                    if (childItems == null || childItems.isEmpty()) {
                        // The JSON round trip produces a separate object, so changing group_fld,
                        // the paging fields and i_id leaves the product tab's own request
                        // untouched.
                        mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
                        mSkuRequestModel.group_fld = "sku_id";
                        // page_size 10000 with page_index 1 fetches every SKU of the product in
                        // one response; child rows are never paged.
                        mSkuRequestModel.page_size = 10000;
                        mSkuRequestModel.page_index = 1;
                        mSkuRequestModel.i_id = model.i_id;
                        // A non-negative argument makes getData post mSkuRequestModel and pass the
                        // rows to addChildData for this position.
                        getData(position);
                    } else {
                        if (groupItem.isExpanded()) {
                            mGoodsAdapter.collapse(position);
                        } else {
                            mGoodsAdapter.expand(position);
                        }
                    }
                } else if (id == R.id.layout_sku) {
                    // Only ChildItem rows carry a SKU model; tapping one opens the detail screen
                    // narrowed to that sku_id.
                    MultiItemEntity entity = mGoodsAdapter.getData().get(position);
                    if (entity instanceof ChildItem) {
                        InoutGoodsModel model = (InoutGoodsModel) ((ChildItem) entity).getData();
                        gotoDetialActivity(model, InoutType.DRP_CO_ID);
                    }
                }
            }
        });

        mCustomerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter Adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.layout_drp) {

                    GroupItem groupItem = (GroupItem) mCustomerAdapter.getData().get(position);
                    InoutGoodsModel model = (InoutGoodsModel) groupItem.getData();
                    // A customer row opens the detail screen narrowed to that customer through
                    // InoutType.I_ID.
                    gotoDetialActivity(model, InoutType.I_ID);
                }
            }
        });
    }


    private void gotoDetialActivity(InoutGoodsModel model, InoutType type) {
        // The detail screen receives three extras: the InoutType, the tapped row's model, and a
        // copy of the current request narrowed to that row.
        Intent intent = new Intent(this, InoutReportDetailActivity.class);
        intent.putExtra("inoutType", type);
        intent.putExtra("inoutGoodsModel", model);

        // Copies the active request so the narrowing below does not change the list's filters;
        // group_fld is replaced by the type's tag.
        InoutReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
        requestModel.group_fld = type.tag;
        if (type == InoutType.I_ID) {
            // The customer filter in the copy is replaced by a new list holding only the tapped
            // customer, along with its name.
            requestModel.drp_co_ids = new ArrayList<>();
            requestModel.drp_co_ids.add(model.drp_co_id);
            requestModel.drp_name = model.drp_co_name;
        } else {
            requestModel.sku_id = model.sku_id;
        }

        intent.putExtra("requestModel", requestModel);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        if (v == mExportBtn) {
            // The product tab exports through getData(-2), which posts the SKU-grouped copy to
            // SettlProductReport. The customer tab prepares the same kind of copy and posts it to
            // GetSettlCustomerExportData.
            if (mCurRequestModel == mGoodsRequestModel) {
                mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
                mSkuRequestModel.group_fld = "sku_id";
                mSkuRequestModel.page_size = 10000;
                mSkuRequestModel.page_index = 1;
                getData(-2);
            } else {
                mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
                mSkuRequestModel.group_fld = "sku_id";
                mSkuRequestModel.page_size = 10000;
                mSkuRequestModel.page_index = 1;
                getSettlCustomerExportData();
            }

        } else if (v == mDateSortBtn) {
            showDateSortPopu();
        } else if (v == mDateChooseBtn) {
            showDateChoosePopu();
        } else if (v == mFilterBtn) {
            showFilterPopu();
        } else if (v == mDrpSortBtn || v == mLessSortBtn || v == mStockSortBtn || v == mSentSortBtn) {
            // Each product-tab sort button carries the server field name as its tag, and its
            // second child is its arrow image.
            String tag = (String) v.getTag();
            ViewGroup viewGroup = (ViewGroup) v;
            ImageView iv = (ImageView) viewGroup.getChildAt(1);
            // Re-tapping the sorted column shows the direction that sort() is about to switch to.
            // For example, a current "desc" shows the up arrow because sort() flips it to "asc". A
            // new column starts with a down arrow, matching the "desc" that sort() sets.
            if (mCurRequestModel.orderBy.field_name.equals(tag)) {
                iv.setImageResource(mCurRequestModel.orderBy.sort_type.equals("desc") ? R.drawable.arrow_long_up_blue : R.drawable.arrow_long_down_blue);
            } else {
                mSortingArrowImg.setImageResource(R.drawable.arrow_updown_gray);
                iv.setImageResource(R.drawable.arrow_long_down_blue);
                mSortingArrowImg = iv;
            }

            sort(tag);
        } else if (v == mCustomerLessSortBtn || v == mCustomerSentSortBtn) {
            String tag = (String) v.getTag();

            ImageView tappedArrow;
            ImageView otherArrow;
            // The other button's arrow goes back to gray.
            if (v == mCustomerLessSortBtn) {
                tappedArrow = (ImageView) mCustomerLessSortBtn.getChildAt(1);
                otherArrow = (ImageView) mCustomerSentSortBtn.getChildAt(1);
            } else {
                otherArrow = (ImageView) mCustomerLessSortBtn.getChildAt(1);
                tappedArrow = (ImageView) mCustomerSentSortBtn.getChildAt(1);
            }

            otherArrow.setImageResource(R.drawable.arrow_updown_gray);
            // Shows the down arrow when the next sort will be "desc": either the field changes
            // (sort() starts at "desc") or the current order is "asc" (sort() flips it).
            // Re-tapping a field already sorted "desc" shows the up arrow.
            tappedArrow.setImageResource(mCurRequestModel.orderBy.sort_type.equals("asc") || !tag.equals(mCurRequestModel.orderBy.field_name) ? R.drawable.arrow_long_down_blue : R.drawable.arrow_long_up_blue);
            sort(tag);
        }
    }


    /**
     * The orderBy object and its field_name and sort_type must be non-null here, because .equals
     * is called on them.
     */
    private void sort(String fieldName) {

        InoutReportRequestModel.OrderBy orderBy = mCurRequestModel.orderBy;
        // The same field toggles between "asc" and "desc"; a different field always starts at
        // "desc".
        if (orderBy.field_name.equals(fieldName)) {
            orderBy.sort_type = orderBy.sort_type.equals("asc") ? "desc" : "asc";
        } else {
            orderBy.field_name = fieldName;
            orderBy.sort_type = "desc";
        }

        // A new order changes every page, so the list restarts at page 1 and is replaced.
        mCurRequestModel.page_index = 1;
        getData(-1);
    }

    private void showDateSortPopu() {
        // The popup is built once and reused; both drop-down menus share onItemClickListener, and
        // the tag "排序" routes clicks to the time-type branch.
        if (mDateSortPopu == null) {
            mDateSortPopu = new DropMenuPopu(this);
            mDateSortPopu.addDimView(mRvLayout);
            mDateSortPopu.initItems("按下单时间", "按发货时间", "按出库时间");
            mDateSortPopu.setTag("排序");
            mDateSortPopu.setOnItemClickListener(onItemClickListener);
            mDateSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After the menu closes, the label stays highlighted only when a time type
                    // other than 按下单时间 is chosen.
                    mSortText.setSelected(!mSortText.getText().toString().equals("按下单时间"));
                }
            });
        }

        mSortText.setSelected(true);
        // The checked item mirrors time_type; a value outside the three known types falls back to
        // 按下单时间.
        String sort = "按下单时间";
        if (mCurRequestModel.time_type.equals("order_date")) {
            sort = "按下单时间";
        } else if (mCurRequestModel.time_type.equals("send_date")) {
            sort = "按发货时间";
        } else if (mCurRequestModel.time_type.equals("io_date")) {
            sort = "按出库时间";
        }
        mDateSortPopu.setCheckItem(sort);
        mDateSortPopu.showAsDropDown(mDateSortBtn);
    }

    private void showDateChoosePopu() {
        // Built once; the tag "日期" routes clicks to the date branch of the shared listener.
        if (mDateChoosePopu == null) {
            mDateChoosePopu = new DropMenuPopu(this);
            mDateChoosePopu.addDimView(mRvLayout);
            mDateChoosePopu.initItems("今天", "昨天", "近7天", "近30天", "自定义");
            mDateChoosePopu.setTag("日期");
            mDateChoosePopu.setOnItemClickListener(onItemClickListener);
            mDateChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    String text = mDateText.getText().toString();
                    mDateText.setSelected(!text.equals("今天"));
                }
            });
        }

        mDateText.setSelected(true);
        String date = mCurRequestModel.dateStr;
        // A custom range is stored as "MM.dd-MM.dd", which contains "-", while preset labels do
        // not, so any custom label checks the 自定义 item.
        if (date.contains("-")) {
            date = "自定义";
        }
        mDateChoosePopu.setCheckItem(date);
        // All three popups drop down from mDateSortBtn.
        mDateChoosePopu.showAsDropDown(mDateSortBtn);
    }

    private void showFilterPopu() {
        if (mFilterPopu == null) {
            mFilterPopu = new InoutReportFilterPopu(this);
            mFilterPopu.addDimView(mRvLayout);
            mFilterPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object model) {
                    if (mCurAdapter == mGoodsAdapter) {
                        mGoodsRequestModel = (InoutReportRequestModel) model;
                    } else {
                        mCustomerRequestModel = (InoutReportRequestModel) model;
                    }
                    mCurRequestModel = (InoutReportRequestModel) model;
                    mCurRequestModel.page_index = 1;
                    getData(-1);
                }
            });

            mFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setFilterSelect();
                }
            });
        }

        mFilterBtn.setSelected(true);
        // The popup is loaded with the active tab's current request each time it opens.
        mFilterPopu.bindData(mCurRequestModel);
        mFilterPopu.showAsDropDown(mDateSortBtn);
    }

    /**
     * One listener serves both drop-down menus; the tag passed with each click picks the branch.
     * Both branches end by restarting at page 1, except 自定义, which returns early.
     */
    DropMenuPopu.onItemClickListener onItemClickListener = new DropMenuPopu.onItemClickListener() {
        @Override
        public void onItemClick(String data, String tag) {
            if (tag.equals("排序")) {
                if (data.equals("按下单时间")) {
                    mCurRequestModel.time_type = "order_date";
                } else if (data.equals("按发货时间")) {
                    mCurRequestModel.time_type = "send_date";
                } else if (data.equals("按出库时间")) {
                    mCurRequestModel.time_type = "io_date";
                }

                setSortText();
            } else if (tag.equals("日期")) {

                switch (data) {
                    case "今天":
                        // getNextDay offsets count from today: 近7天 spans offsets -6 to 0, which is
                        // seven days including today, and 近30天 spans -29 to 0.
                        mCurRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mCurRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case "昨天":
                        mCurRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mCurRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                        break;
                    case "近7天":
                        mCurRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mCurRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case "近30天":
                        mCurRequestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -29);
                        mCurRequestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case "自定义":
                        // The picker's own callback performs the fetch and sets the label, so this
                        // returns before the shared reload below.
                        showDatePickerWindow();
                        return;
                }
                // The preset label itself is stored; showDateChoosePopu later uses it to check the
                // matching item.
                mCurRequestModel.dateStr = data;
                setDateText();
            }

            mCurRequestModel.page_index = 1;
            getData(-1);
        }
    };


    private void setSortText() {
        // Maps time_type to its label; any unknown value shows 按下单时间. Only the other two labels
        // are highlighted.
        String sort = "";
        if (mCurRequestModel.time_type.equals("order_date")) {
            sort = "按下单时间";
        } else if (mCurRequestModel.time_type.equals("send_date")) {
            sort = "按发货时间";
        } else if (mCurRequestModel.time_type.equals("io_date")) {
            sort = "按出库时间";
        } else {
            sort = "按下单时间";
        }

        mSortText.setSelected(!sort.equals("按下单时间"));
        mSortText.setText(sort);
    }

    private void setDateText() {
        // The date label is highlighted for any range other than 今天.
        mDateText.setSelected(!mCurRequestModel.dateStr.equals("今天"));
        mDateText.setText(mCurRequestModel.dateStr);
    }

    private void setFilterSelect() {
        // The filter button is highlighted when any filter is set: i_id, at least one customer id,
        // shop_id, or a wms_co_id above 0.
        if (!StringUtil.isEmpty(mCurRequestModel.i_id) || (mCurRequestModel.drp_co_ids != null && mCurRequestModel.drp_co_ids.size() > 0) || !StringUtil.isEmpty(mCurRequestModel.shop_id) || mCurRequestModel.wms_co_id > 0) {
            mFilterBtn.setSelected(true);
        } else {
            mFilterBtn.setSelected(false);
        }
    }

    private void showDatePickerWindow() {
        // The picker opens on the current range; choosing a range triggers a page-1 reload before
        // the label is rebuilt.
        datePickerWindow = new DatePickerWindow(this, mCurRequestModel.begin_date, mCurRequestModel.end_date, new DatePickerWindow.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String begin_date, String end_date) {

                mCurRequestModel.begin_date = begin_date;
                mCurRequestModel.end_date = end_date;
                mCurRequestModel.page_index = 1;
                getData(-1);

                // substring(5) drops the first five characters, which is the "yyyy-" part of a
                // yyyy-MM-dd date, so a yyyy-MM-dd pair becomes "MM.dd-MM.dd". If either string is
                // five characters or shorter, the old label is kept.
                if (begin_date.length() > 5 && end_date.length() > 5) {
                    mCurRequestModel.dateStr = begin_date.substring(5, begin_date.length()).replace("-", ".") + "-" + end_date.substring(5, end_date.length()).replace("-", ".");
                    setDateText();
                }
            }
        });

        datePickerWindow.show();
        datePickerWindow.initDate(mCurRequestModel.begin_date, mCurRequestModel.end_date);
    }


    /**
     * itemPosition selects the job: -1 loads a page of the active list from mCurRequestModel, -2
     * exports product rows from mSkuRequestModel, and 0 or more loads SKU rows under that group
     * row.
     */
    private void getData(int itemPosition) {
        showProgress();

        final List<Object> params = new ArrayList<>();
        if (itemPosition == -1) {
            params.add(JSON.toJSONString(mCurRequestModel));
        } else {
            params.add(JSON.toJSONString(mSkuRequestModel));
        }

        // For example, the customer tab with -1 calls SettlCustomerReport, while the product tab
        // with a row position, or -2 from either tab, calls SettlProductReport.
        String method = mCurRequestModel == mGoodsRequestModel || itemPosition == -2 ? "SettlProductReport" : "SettlCustomerReport";
        NetHelper.post("/jht/webapi/report.aspx", method, params, new RequestCallBack<InoutReportModel>() {
            @Override
            public void onSuccess(InoutReportModel model, String msg) {
                dismissProgress();

                if (itemPosition == -1) {

                    // A first page with no rows shows a toast, updates the totals and clears the
                    // list. A later page with no rows falls through to the branch below, where
                    // loadMoreEnd stops further paging.
                    if (model.datas == null && mCurRequestModel.page_index == 1) {
                        showToast("暂无数据");
                        bindQtyData(model);
                        mCurAdapter.setNewData(null);
                    } else if (mCurRequestModel.group_fld.equals("i_id") || mCurRequestModel.group_fld.equals("drp_co_id")) {

                        if (model.datas != null) addData(model.datas);
                        bindQtyData(model);

                        // Fewer rows than page_size marks the last page. For example, with
                        // page_size 20 and 13 rows returned, loadMoreEnd stops further load-more
                        // calls.
                        if (model.datas == null || model.datas.size() < mCurRequestModel.page_size) {
                            mCurAdapter.loadMoreEnd();
                        } else {
                            mCurAdapter.loadMoreComplete();
                        }
                    }

                } else if (itemPosition < 0) {
                    exportExcel(InoutReportActivity.this, model.datas);
                } else {
                    addChildData(model.datas, itemPosition);
                }

                // Stops the pull-to-refresh spinner after every kind of request, including exports
                // and SKU loads.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();

                JhtDialog.showError(InoutReportActivity.this, msg);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }

                // Undoes the load-more increment so the next attempt asks for the same page again;
                // a failed first page keeps page_index at 1.
                if (itemPosition == -1 && mCurRequestModel.page_index > 1) {
                    mCurRequestModel.page_index--;
                    mCurAdapter.loadMoreFail();
                }
            }
        });
    }


    /**
     * 导出 收货客户
     */
    private void getSettlCustomerExportData() {
        showProgress();

        final List<Object> params = new ArrayList<>();
        // Posts the copy prepared in onClick and passes the rows straight to exportExcel, leaving
        // the list, totals and refresh spinner untouched.
        params.add(JSON.toJSONString(mSkuRequestModel));
        NetHelper.post("/jht/webapi/report.aspx", "GetSettlCustomerExportData", params, new RequestCallBack<InoutReportModel>() {
            @Override
            public void onSuccess(InoutReportModel model, String msg) {
                dismissProgress();

                exportExcel(InoutReportActivity.this, model.datas);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();

                JhtDialog.showError(InoutReportActivity.this, msg);
            }
        });
    }

    private void addData(ArrayList<InoutGoodsModel> data) {
        // Group rows are numbered across pages. Page 1 starts at 0 and replaces the list. A later
        // page counts the existing GroupItems and skips expanded ChildItems, so with 20 groups and
        // 5 SKU rows already shown, the new rows are numbered 20, 21, and so on.
        int size = 0;
        List<MultiItemEntity> items = mCurAdapter.getData();
        if (items != null && items.size() > 0 && (mCurRequestModel.page_index > 1)) {
            size = 0;
            for (MultiItemEntity entity : items) {
                if (entity instanceof GroupItem)
                    size++;
            }
        }

        List<MultiItemEntity> entities = new ArrayList<>();
        for (InoutGoodsModel model : data) {
            GroupItem groupItem = new GroupItem();
            // View type 0 marks a product group row and 2 a customer group row; addChildData uses
            // 1 for SKU rows.
            groupItem.setType(mCurAdapter == mGoodsAdapter ? 0 : 2);
            groupItem.setData(model);
            groupItem.position = size;
            size++;
            entities.add(groupItem);
        }

        if (mCurRequestModel.page_index == 1) {
            mCurAdapter.setNewData(entities);
        } else {
            mCurAdapter.addData(entities);
        }
    }

    private void addChildData(ArrayList<InoutGoodsModel> datas, int pos) {
        // A null SKU response leaves the group row without children and unexpanded, so the next
        // tap on it fetches again.
        if (datas == null) {
            return;
        }
        // The position is looked up in mCurAdapter, so it must still refer to the same group row
        // when the response arrives.
        GroupItem groupItem = (GroupItem) mCurAdapter.getData().get(pos);

        List<ChildItem> childItems = new ArrayList<>();
        for (InoutGoodsModel model : datas) {
            ChildItem childItem = new ChildItem();
            childItem.setType(1);
            childItem.setParentItem(groupItem);
            childItem.setData(model);

            childItems.add(childItem);
        }

        groupItem.setSubItems(childItems);
        // Each ChildItem is linked to its parent, and expanding inserts the new rows directly
        // beneath the group row.
        mCurAdapter.expand(pos);
    }

    private void bindQtyData(InoutReportModel model) {
        InoutReportQtyModel qtyModel;
        // Response totals go into the active tab's model, so the other tab's last totals survive
        // for the next tab switch.
        if (mCurAdapter == mGoodsAdapter) {
            qtyModel = mGoodsQtyModel;
        } else {
            qtyModel = mCustomerQtyModel;
        }

        qtyModel.drp_co_id_qty = model.drp_co_id_qty;
        qtyModel.lack_qty = model.lack_qty;
        qtyModel.out_qty = model.out_qty;

        setQtyText();
    }

    private void setQtyText() {

        InoutReportQtyModel qtyModel;
        if (mCurAdapter == mGoodsAdapter) {
            qtyModel = mGoodsQtyModel;
        } else {
            qtyModel = mCustomerQtyModel;
        }

        // Empty or missing totals are shown as "0".
        mLessQtyText.setText(!StringUtil.isEmpty(qtyModel.lack_qty) ? qtyModel.lack_qty : "0");
        mDrpQtyText.setText(!StringUtil.isEmpty(qtyModel.drp_co_id_qty) ? qtyModel.drp_co_id_qty : "0");
        mSendQtyText.setText(!StringUtil.isEmpty(qtyModel.out_qty) ? qtyModel.out_qty : "0");
    }


    /**
     * exportExcel turns filePath into the full file path, and shareFile reads both fields
     * afterwards.
     */
    String filePath = "", excelFileName;

    private void exportExcel(Context context, List<InoutGoodsModel> items) {
        // The calling callbacks have already dismissed the progress dialog, so an empty export
        // only shows a toast.
        if (items == null || items.isEmpty()) {
            showToast("无可分享数据");
            return;
        }

        filePath = "/sdcard/0聚货通Excel";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        boolean isGoodsTab = mCurRequestModel == mGoodsRequestModel;
        // The name is a tab-specific prefix, a yyyyMMddHHmmss timestamp and .xls. The leading "/"
        // joins it to the folder, and shareFile strips it to get the bare file name.
        excelFileName = (isGoodsTab ? "/出库商品统计-" : "/出库客户统计-") + DateUtil.getNowTime("yyyyMMddHHmmss") + ".xls";
        // The header row depends on the tab: six columns for products and ten for customers. The
        // writer called below must fill rows in the same column order.
        String[] goodsTitle = {"款号", "颜色规格", "欠货客户数", "欠货数", "库存", "已发数"};
        String[] customerTitle = {"采购商", "店铺", "订单号", "款号", "商品名称", "颜色规格", "已发数", "欠货数", "业务员", "发货仓"};
        String sheetName = isGoodsTab ? "商品统计" : "客户统计";
        String[] title = isGoodsTab ? goodsTitle : customerTitle;
        filePath = filePath + excelFileName;

        // initExcel creates the sheet with its header row at filePath before either writer adds
        // the data rows.
        ExcelUtil.initExcel(filePath, sheetName, title);

        boolean result;
        if (isGoodsTab) {
            result = ExcelUtil.writeInoutSkuListToExcel(items, filePath, context);
        } else {
            result = ExcelUtil.writeInoutDrpListToExcel2(items, filePath, context);
        }

        // The result reaches the user through mHandler: 0 shares the file and 1 shows an export
        // error.
        mHandler.sendEmptyMessage(result ? 0 : 1);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the progress dialog again before sharing or reporting the error.
            dismissProgress();
            if (msg.what == 0) {
                shareFile();
            } else {
                JhtDialog.showError(InoutReportActivity.this, "导出Excel失败");
            }
        }
    };


    private void shareFile() {
        try {
            WechatShareManager wechatShareManager = new WechatShareManager(getApplicationContext());
            // Shares the file written by the last export; any exception from the share call is
            // shown as a 分享失败 error dialog instead.
            wechatShareManager.shareFile(filePath, 0, excelFileName.replace("/", ""));
        } catch (Exception e) {
            JhtDialog.showError(InoutReportActivity.this, "分享失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request SELECT_GOODS, result 0 (RESULT_CANCELED) returns a whole product, with i_id used as
        // both label and id and no SKU. Result -1 (RESULT_OK) returns one SKU, labelled with its
        // style and properties.
        if (requestCode == ReuqestConstant.SELECT_GOODS && data != null) {

            if (resultCode == 0) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                if (productModel != null && mFilterPopu != null) {
                    mFilterPopu.setGoodsText(productModel.i_id, productModel.i_id, "");
                }
            } else if (resultCode == RESULT_OK) {
                SkuCheckModel skuModel = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mFilterPopu != null && skuModel != null) {
                    String title = skuModel.i_id + " " + skuModel.properties_value;
                    mFilterPopu.setGoodsText(title, "", skuModel.sku_id);
                }
            }
        } else if (requestCode == 99 && resultCode == RESULT_OK) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            // Results that arrive before the filter popup has been created are ignored.
            if (mFilterPopu != null) {
                mFilterPopu.setDrpModel(drpModel);
            }
        }
    }
}
