/*
 * Lays out a product's SKUs as a cross grid: colours form a vertical column on the left, sizes
 * form a header row, and the SKU cells fill a grid with one column per size. setColorSkusModels
 * flattens the grouped colour models into colour, size and SKU lists and hands them to initData,
 * which builds the grids, fills the three adapters and ties the colour column's scrolling to the
 * SKU grid's. initView runs from the constructor and inflates the layout from getContentLayoutId
 * before initAdapter, so subclasses can swap both. A click on a SKU cell is turned into a row
 * index and passed, with the grouped models, to the listener set through setOnSkuClickListener.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuBaseAdapter;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuSpecAdapter;

import java.util.ArrayList;
import java.util.List;

public class CrossSkusBaseView extends FrameLayout {

    /**
     * Passed with a chosen SKU id to the SKU adapter by setCrossShowEnum; this class does not read
     * it.
     */
    public enum CrossShowEnum{SHOW_CHECKED_QTY,SHOW_WMS_STOCK,SHOW_CHOOSE_SKU}

    protected RecyclerView mColorRecyclerView, mSizeRecyclerView, mSkusRecyclerView;
    protected CrossSkuBaseAdapter mSkusAdapter;
    protected CrossSkuSpecAdapter mColorAdapter, mSizeAdapter;
    private View mLeftLayout;
    /**
     * Grouped models from the last setColorSkusModels call; they go to the SKU-click listener and
     * to the SKU adapter, and stay null until that call.
     */
    private ArrayList<ColorSkusModel> cacheColorSkusModels;
    /**
     * Kept as fields so that each initData call can remove the listeners the previous call added.
     */
    private RecyclerView.OnScrollListener mColorScrollListener, mSkusScrollListener;

    public CrossSkusBaseView(Context context) {
        this(context, null);
    }

    public CrossSkusBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossSkusBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext())
                .inflate(getContentLayoutId(), this);
        mSizeRecyclerView = findViewById(R.id.rv_size);
        mColorRecyclerView = findViewById(R.id.rv_color);
        mSkusRecyclerView = findViewById(R.id.rv_skus);
        mLeftLayout = findViewById(R.id.layout_size_tip);
        // Only the colour column gets its layout manager here; the size row and SKU grid get
        // theirs in initData, because their span count depends on how many sizes there are.
        mColorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
    }


    public void setOnItemClickListener(BaseQuickAdapter.OnItemChildClickListener listener) {
    }

    OnCommitListener onSkuClickListener;
    public void setOnSkuClickListener(OnCommitListener l){
        onSkuClickListener = l;
        mSkusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> skus = mSkusAdapter.getData();
                // Ignores clicks that arrive with no data or with a position outside the current
                // list.
                if (skus == null || position <= -1 || position >= skus.size()) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) mSkusRecyclerView.getLayoutManager();
                // Cells fill row by row, so the row equals the colour index. With 3 sizes,
                // position 7 gives row 2. When the colours are the columns, the column is the
                // colour index.
                int rowIndex = mColorAdapter.getData().isEmpty() ? position : position / layoutManager.getSpanCount();
                if (onSkuClickListener!=null){
                    // The row index goes to the listener as a decimal string, for example "2",
                    // together with the grouped models it indexes into.
                    onSkuClickListener.onCommit(cacheColorSkusModels, rowIndex + "");
                }
            }
        });
    }

    public void initAdapter() {
        mSkusAdapter = new CrossSkuBaseAdapter();
        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);
        mColorAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_spec_cross_ver);
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);
        mSizeAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_spec_cross_hor);
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);
    }

    public void initData(List<String> colors, List<String> sizes, List<SkuCheckModel> skus) {
        // The colour column is hidden when there are no colours, which is the case after
        // setColorSkusModels has moved the colours onto the size axis.
        mLeftLayout.setVisibility(colors.isEmpty() ? GONE : VISIBLE);
        // The span count is kept at 1 or more, since GridLayoutManager rejects a span count below
        // 1.
        mSizeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, sizes.size())));
        mSkusRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, sizes.size())));
        // The size header is shown only when there is at least one size and the sizes are not a
        // single empty string.
        mSizeRecyclerView.setVisibility(sizes != null && sizes.size() > 0 && !(sizes.size() == 1 && StringUtil.isEmpty(sizes.get(0))) ? VISIBLE : GONE);
        mSizeAdapter.setNewData(sizes);
        mColorAdapter.setNewData(colors);
        mSkusAdapter.setNewData(skus);
        // Removing the old listener before adding a new one leaves exactly one listener per list
        // when initData is called again; otherwise every scroll would be forwarded once per
        // earlier call.
        mColorRecyclerView.removeOnScrollListener(mColorScrollListener);
        mColorScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwarding only while this list is itself being dragged or flung keeps the other
                // list's programmatic scrollBy, which leaves that list idle, from being sent back
                // and looping.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mSkusRecyclerView.scrollBy(dx, dy);
                    System.out.println(dy + "mColorRecyclerView" + mSkusRecyclerView.computeVerticalScrollOffset() + "   " + mColorRecyclerView.computeVerticalScrollOffset());
                }
            }
        };
        mColorRecyclerView.addOnScrollListener(mColorScrollListener);
        mSkusRecyclerView.removeOnScrollListener(mSkusScrollListener);
        mSkusScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mColorRecyclerView.scrollBy(dx, dy);
                    System.out.println(dy + "----" + mSkusRecyclerView.computeVerticalScrollOffset() + "   " + mColorRecyclerView.computeVerticalScrollOffset());
                }
            }
        };
        mSkusRecyclerView.addOnScrollListener(mSkusScrollListener);
    }

    public int getContentLayoutId() {
        return R.layout.layout_cross_skus_billing_page;
    }

    public void notifyData(){
        if (mSkusAdapter!=null)
            mSkusAdapter.notifyDataSetChanged();
    }

    public ArrayList<ColorSkusModel> getCacheColorSkusModels() {
        return cacheColorSkusModels;
    }

    public void setColorSkusModels(ArrayList<ColorSkusModel> colorSkusModels){
        this.cacheColorSkusModels = colorSkusModels;
        ArrayList<String> colors = new ArrayList<>();
        ArrayList<String> sizes = new ArrayList<>();
        ArrayList<SkuCheckModel> skus = new ArrayList<>();
        // Each colour adds one entry, its SKUs are appended in order, and each non-null size is
        // kept once in first-seen order; for example, Red{S,M} and Blue{M,L} give sizes [S, M, L].
        for (ColorSkusModel model :colorSkusModels){
            colors.add(model.color);
            if (model.skus!=null){
                for (SkuCheckModel skuCheckModel: model.skus){
                    skus.add(skuCheckModel);
                    if (skuCheckModel.size!=null
                            && !sizes.contains(skuCheckModel.size)){
                        sizes.add(skuCheckModel.size);
                    }
                }
            }
        }
        // With no real sizes the colours become the columns and the colour list is emptied. For
        // example, Red and Blue with only an empty size give sizes [Red, Blue] and no colours, so
        // the grid has 2 columns in one row.
        if (sizes.isEmpty()||(sizes.size()==1&& StringUtil.isEmpty(sizes.get(0)))){
            sizes.clear();
            sizes.addAll(colors);
            colors.clear();
        }
        initData(colors, sizes, skus);
        // The adapter gets the grouped models only after initData has loaded the flat SKU list.
        mSkusAdapter.setCacheColorSkusModels(colorSkusModels);
    }

    public void setCrossShowEnum(CrossShowEnum crossShowEnum,String chooseSkuId){
        mSkusAdapter.setCrossShowEnum(crossShowEnum,chooseSkuId);
    }

    public CrossSkuBaseAdapter getSkusAdapter(){
        return mSkusAdapter;
    }
}
