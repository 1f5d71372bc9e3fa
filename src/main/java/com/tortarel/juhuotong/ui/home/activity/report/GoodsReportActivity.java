/*
 * Shows the goods analysis report, filtered by date, by a goods id typed into a search box and
 * optionally by one shop chosen from a drop-down. Searching and shop selection both write into the
 * shared request model and then call doRefresh. Tapping a row opens GoodsReportDetailActivity with
 * the goods id, the date range and the date bar's position and scroll offset. The shop list is
 * read once in initView, and the drop-down is built on first use from that list.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.adapter.GoodsReportAdapter;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportTypeEnum;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;

public class GoodsReportActivity extends CommonReportActivity<ReportModel>
{
    private View mCancelSearchBtn;
    private View mSearchBtn;
    private EditText mSearchEdit;
    private View mSearchLayout;
    private View mShopBtn;
    private DropMenuPopu mShopPopu;
    private ArrayList<ShopModel> mShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report);
        init();
    }

    @Override
    public void initView()
    {
        // The shop list is taken once here; the shop drop-down built later uses this list and does
        // not read it again.
        mShopList = ShopGroupManager.getInstance().getShopList();
        mReportEnum = ReportTypeEnum.GOODS;
        method = "ItemAnalysisReport";
        mAdapter = new GoodsReportAdapter();
        super.initView();
        initTitleLayout("商品分析");
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchBtn = findViewById(R.id.btn_1);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mShopBtn = findViewById(R.id.layout_shop);

        // The shop button appears unless the is_show_shop setting is false, defaulting to shown.
        boolean isShowShop = mSp.getJustSettingBoolean("is_show_shop", true);
        mShopBtn.setVisibility(!isShowShop ? View.GONE : View.VISIBLE);

        if (isShowShop)
        {
            // Only when the shop button is visible is the search button moved 72dp in from the
            // right.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchBtn.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.dip2px(this, 72);
            mSearchBtn.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void initListener()
    {
        super.initListener();
        mSearchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSearchLayout();
            }
        });

        mCancelSearchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSearchLayout();
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The search runs on the enter or search key; returning false lets the editor's
                // default handling continue.
                if (isKeyEnter(actionId, event))
                {
                    doSearch();
                }
                return false;
            }
        });

        mShopBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showShopPopu();
            }
        });
    }

    /**
     * Passes the date range along with the date bar's checked position and scroll offset, under
     * the same keys DrpReportDetailActivity reads, so the detail screen can open with the same
     * date selection.
     */
    @Override
    protected void onAdapterItemClick(ReportModel reportModel, int position)
    {
        Intent intent = new Intent(this, GoodsReportDetailActivity.class);
        intent.putExtra("i_id", reportModel.i_id);
        intent.putExtra("date_type", mRequestModel.date_type);
        intent.putExtra("begin_date", mRequestModel.begin_date);
        intent.putExtra("end_date", mRequestModel.end_date);

        intent.putExtra("checkDatePosition", mHorDateView.getCheckPosition());
        intent.putExtra("scrollX", mHorDateView.getScrollOffset());
        startActivity(intent);
    }

    private void doSearch()
    {
        // The raw text becomes the goods id filter, so an empty box sends an empty id.
        mRequestModel.i_id = mSearchEdit.getText().toString();
        doRefresh();
    }

    private void showSearchLayout()
    {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0f, 1f, 300);
        showIme(mSearchEdit);

    }

    private void hideSearchLayout()
    {
        // The layout is set to GONE only when the fade-out ends, so it stays visible during the
        // 300ms animation.
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(new android.animation.Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(android.animation.Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation)
            {
            }
        });
        // Clearing the text before doSearch means closing the search also drops the goods id
        // filter and reloads the full list.
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        doSearch();
    }

    private void showShopPopu()
    {
        // The drop-down is built only once, on first open; later opens reuse it, along with the
        // shop list read in initView.
        if (mShopPopu == null)
        {
            mShopPopu = new DropMenuPopu(this);
            mShopPopu.addDimView(mRecyclerView);
            // Slot 0 holds the all-shops entry and each shop name is shifted up by one, so two
            // shops give three labels.
            String[] shops = new String[mShopList.size() + 1];
            shops[0] = "全部店铺";
            for (int i = 0; i < mShopList.size(); i++)
            {
                shops[i + 1] = mShopList.get(i).shop_name;
            }
            mShopPopu.initItems(shops);
            mShopPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener()
            {
                @Override
                public void onItemClick(String title, String typeId)
                {
                    if (!title.equals("全部店铺"))
                    {
                        for (ShopModel shop : mShopList)
                        {
                            // Shops are matched by name, so if two share a name the first one in
                            // the list is used; the filter then holds just that shop id.
                            if (title.equals(shop.shop_name))
                            {
                                mRequestModel.shop_ids = new ArrayList<>();
                                mRequestModel.shop_ids.add(shop.shop_id);
                                break;
                            }
                        }
                    }
                    else
                    {
                        mRequestModel.shop_ids.clear();
                    }
                    // Refreshes after every pick, including picking the all-shops entry again.
                    doRefresh();
                }
            });

            mShopPopu.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    // After dismissal the button stays highlighted only while a shop filter is
                    // set.
                    mShopBtn.setSelected(mRequestModel != null && mRequestModel.shop_ids != null && !mRequestModel.shop_ids.isEmpty());
                }
            });
        }
        mShopPopu.showAsDropDown(mShopBtn);
        // The button is highlighted while the drop-down is open, whatever filter is active.
        mShopBtn.setSelected(true);
    }

}
