/*
 * Shows one purchase order's items grouped by product and lets the user act on them according to
 * the order's status string. getOrderDetial loads the order for the po_id from the launching
 * intent. initStatus then decides which buttons, menu entries and totals apply, and bindData
 * builds group and child rows after applying the search text and the delivery-date filter.
 * Selection runs through doSkuSelected, which keeps the row flags, SkuModel.isSelected and
 * mSelectedSkus in step, and calucateQtyAndAmount recomputes the bottom totals from them. Edits,
 * deletes, status changes and scans post to the server, then reload the order and set RESULT_OK so
 * the caller can refresh.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.PoOrderDetialModel;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SupplierModel;
import com.example.purchaselibrary.model.TakeRecordModel;
import com.example.purchaselibrary.popu.AcceptDatePopu;
import com.example.purchaselibrary.popu.ChangeSupplierPopu;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.example.purchaselibrary.popu.SuggestStatusFilterPap;
import com.example.purchaselibrary.popu.TakeRecordPopu;
import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick handles every header and bottom button by
 * comparing the clicked view against the stored fields.
 */
public class PurchaseOrderDetialActivity extends BaseActivity implements View.OnClickListener{
    private View mSearchLayout;
    private ImageView mSearchImg, mMenuImg;
    private EditText mSearchEdit;
    private View mCancelSearchBtn;
    private View mContentLayout, mAllSelecedBtn, mStatuFilterBtn, mTakeRecordBtn,mExpandArrowImg;
    private MTextView mExpandBtn, mMulHandleText, mFilterStatuText;
    private LinearLayout mAddLayout;
    private RecyclerView mRecycleView;
    private PurchaseOrderDetialAdapter mAdapter;
    private boolean isMulHandling = false;// 是否开启批量操作
    /**
     * Labels for the top-right menu. initStatus replaces the array for each status, and
     * doHandleItem switches on these exact strings, so a changed label must be changed in both
     * places.
     */
    private String[] mMenuItemArray = {"基本信息","分享或报货","作废采购单"};
    /**
     * Read from the launching intent in initView. Every request in this activity sends it as the
     * order key.
     */
    private String po_id = "";
    /**
     * SKUs checked for taking or for marking a delivery date. The totals, the mark-date request
     * and bindData's quantity reset read it, and each successful reload empties it.
     */
    private ArrayList<SkuModel> mSelectedSkus = new ArrayList<>();
    /**
     * Delivery-date filter chosen in the status popup. bindData applies it only while the order is
     * in the status "等待拿货" or "部分拿货".
     */
    private FilterEnum mFilterEnum = FilterEnum.ALL;
    private TextView mIIdQtyText, mSkusQtyText, mAmountText, mStatusText;
    List<SupplierModel> mAllSuppliers;
    private View mDataLayout, mBtnsLayout;
    private Button mCommitBtn, mPrintTagBtn, mChangeSupplierBtn, mMarkLessGoodsBtn;
    WechatShareManager mShareManager;
    /**
     * Stays null until the first load succeeds. While it is null, onClick turns every button tap
     * into a reload instead of an action.
     */
    private PoOrderDetialModel mOrderDetial;
    private SuggestStatusFilterPap mStatuFilterPopu;
    private ChangeSupplierPopu mChangeSupplierPopu;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;
    /**
     * Result of getTakeList, cached so the record popup can open again without a second request.
     */
    private ArrayList<TakeRecordModel> mTakeRecordModels;
    TakeRecordPopu mTakeRecordPopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_detial);
        // initView must run first. It reads po_id, which getOrderDetial sends, and it creates the
        // adapter and views that initListener attaches to.
        initView();
        initListener();
        getOrderDetial();
    }
    protected void initView(){
        // No default is applied, so a missing extra leaves po_id null for every request.
        po_id = getIntent().getStringExtra("po_id");
        String supplierName = getIntent().getStringExtra("supplierName");

        initTitleLayout(supplierName);
        mStatusText = findViewById(R.id.tv_status);
        mSearchLayout = findViewById(R.id.layout_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchEdit = findViewById(R.id.ed_search);
        mContentLayout = findViewById(R.id.layout_content);
        mAllSelecedBtn = findViewById(R.id.layout_all_selected);
        mExpandBtn = findViewById(R.id.tv_expanded);
        mMulHandleText = findViewById(R.id.btn_mul_handle);
        mFilterStatuText = findViewById(R.id.tv_filter_statu);
        mStatuFilterBtn = findViewById(R.id.layout_statu_filter);
        mAddLayout = findViewById(R.id.layout_add_goods);
        mTakeRecordBtn = findViewById(R.id.btn_take_record);
        mExpandArrowImg = findViewById(R.id.iv_arrow_expanded);
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.openLoadAnimation();
        // The adapter shows this layout when bindData leaves no rows, for example when a search
        // matches nothing.
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mSearchImg = findViewById(R.id.btn_1);
        mMenuImg  = findViewById(R.id.btn_2);
        // The menu icon starts visible. initStatus hides it only for voided orders.
        mMenuImg.setVisibility(View.VISIBLE);
        mDataLayout = findViewById(R.id.layout_data);
        mBtnsLayout = findViewById(R.id.layout_btns);
        mIIdQtyText = findViewById(R.id.tv_qty_i_id);
        mSkusQtyText = findViewById(R.id.tv_qty_sku);
        mAmountText = findViewById(R.id.tv_amount);
        mCommitBtn = findViewById(R.id.btn_commit);
        mPrintTagBtn = findViewById(R.id.btn_print_tag);
        mChangeSupplierBtn = findViewById(R.id.btn_change_supplier);
        mMarkLessGoodsBtn = findViewById(R.id.btn_mark_less_goods);

    }

    /**
     * Rebuilds every adapter row from the given products. Each product becomes a GroupItem, and
     * each SKU that passes the filter becomes a ChildItem linked back to its group. It also resets
     * the per-SKU and per-product taking counts, so it must run after initStatus has set
     * mOrderDetial.
     */
    private void bindData(ArrayList<ProductModel> products){
        ArrayList<MultiItemEntity> entitys = new ArrayList<>();
        for(ProductModel productModel : products){
            GroupItem item = new GroupItem();
            item.setData(productModel);
            List<ChildItem> childItems = new ArrayList<>();
            // The product total is summed again from its SKUs below, so it starts at zero on every
            // bind.
            productModel.taking_qty = 0;
            for(SkuModel skuModel : productModel.items){
                // Quantity already taken is the ordered qty minus take_qty, the amount still open.
                // Example: qty "10" and take_qty "4" give takedQty 6.
                skuModel.takedQty = StringUtil.toInt(skuModel.qty) - StringUtil.toInt(skuModel.take_qty);
                // A checked SKU keeps its edited quantity when the list is bound again.
                if (!mSelectedSkus.contains(skuModel)){
                    skuModel.taking_qty = StringUtil.toInt(skuModel.take_qty);
                }
                productModel.taking_qty+=skuModel.taking_qty;
                // The ALL, NORMAL and LESS_GOODS filter applies only in the two taking statuses.
                // In every other status, all SKUs are shown.
                if (mOrderDetial.status.equals("等待拿货")||mOrderDetial.status.equals("部分拿货")){
                    // 过滤
                    boolean isFilter = false;
                    if(mFilterEnum == FilterEnum.ALL){
                        isFilter = true;
                    }
                    // NORMAL keeps SKUs with no delivery_date, or those where compareDate(now,
                    // delivery_date) holds.
                    if(mFilterEnum == FilterEnum.NORMAL && ( StringUtil.isEmpty(skuModel.delivery_date) || !StringUtil.isEmpty(skuModel.delivery_date)&& DateUtil.compareDate(DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"),skuModel.delivery_date))){
                        isFilter = true;
                    }
                    // LESS_GOODS keeps only SKUs that have a delivery_date for which
                    // compareDate(delivery_date, now) holds.
                    if(mFilterEnum == FilterEnum.LESS_GOODS && !StringUtil.isEmpty(skuModel.delivery_date)&& DateUtil.compareDate(skuModel.delivery_date,DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"))){
                        isFilter = true;
                    }
                    // A SKU with nothing left to take is hidden under every filter while the order
                    // is being taken.
                    if (StringUtil.toInt(skuModel.take_qty)==0){
                        isFilter = false;
                    }
                    if(!isFilter){
                        continue;
                    }
                }
                ChildItem childItem = new ChildItem();
                childItem.setData(skuModel);
                childItem.setParentItem(item);
                childItems.add(childItem);
            }
            // A product whose SKUs were all filtered out gets no group row at all, so the list
            // never shows an empty header.
            if (!childItems.isEmpty()){
                item.setSubItems(childItems);
                entitys.add(item);
            }

        }
        mAdapter.setNewData(entitys);
        // Groups start expanded after each bind, even if the user had collapsed them before.
        mAdapter.expandAll();

    }
    /**
     * Drives the screen from mOrderDetial.status. It sets the adapter's mode, the visible buttons,
     * the status badge colour, the menu entries and the initial totals. Statuses not matched below
     * keep whatever the earlier branches and the layout defaulted to.
     */
    private void initStatus(){
        // Select-all is always shown in the two taking statuses. For other statuses the else
        // branch below makes it follow batch mode.
        mAllSelecedBtn.setVisibility(mOrderDetial.status.equals("等待拿货") || mOrderDetial.status.equals("部分拿货")?View.VISIBLE:View.GONE);
        if(mOrderDetial.status.equals("部分拿货") || mOrderDetial.status.equals("等待拿货")){
            mMulHandleText.setVisibility(View.VISIBLE);
            mAdapter.setMulHandling(true);
            mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.EDIT_ORDER_DETIAL);
        }else {
            mMulHandleText.setVisibility(View.GONE);
            mAdapter.setMulHandling(false);
            mAllSelecedBtn.setVisibility(isMulHandling?View.VISIBLE:View.GONE);
            mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.NORMAL);
        }
        // The first-date column shows in the two taking statuses and in "待审核".
        mAdapter.setIsFirstDateVisible((mOrderDetial.status.equals("部分拿货")|| mOrderDetial.status.equals("等待拿货")||mOrderDetial.status.equals("待审核"))?true:false);

        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setText(mOrderDetial.status);
        mAdapter.setStatus(mOrderDetial.status);
        mAddLayout.setVisibility(mOrderDetial.status.equals("待审核")?View.VISIBLE:View.GONE);
        mTakeRecordBtn.setVisibility(mOrderDetial.status.equals("部分拿货")?View.VISIBLE:View.GONE);
        mStatuFilterBtn.setVisibility(mOrderDetial.status.equals("待审核")?View.GONE:View.VISIBLE);
        mMarkLessGoodsBtn.setVisibility(mOrderDetial.status.equals("待审核")?View.GONE:View.VISIBLE);

        // For "待审核", items can be added, the commit button confirms the order, and the menu offers
        // voiding.
        if (mOrderDetial.status.equals("待审核")){
            mStatusText.setBackgroundColor(Color.parseColor("#F95757"));
            mCommitBtn.setText("确认审核");
            mMenuItemArray = new String[]{"基本信息","分享或报货","作废采购单"};
            findViewById(R.id.layout_top_btns).setVisibility(View.VISIBLE);
            mCommitBtn.setVisibility(View.VISIBLE);
            mSearchImg.setVisibility(View.VISIBLE);
        }else if (mOrderDetial.status.equals("等待拿货")||mOrderDetial.status.equals("部分拿货")){
            if (mOrderDetial.status.equals("部分拿货")){
                mMenuItemArray = new String[]{"基本信息","分享或报货","改为已完成"};
            }else {
                mMenuItemArray = new String[]{"基本信息","分享或报货","改为待审核"};
            }
            mStatusText.setBackgroundColor(Color.parseColor("#507CF7"));
            findViewById(R.id.layout_top_btns).setVisibility(View.VISIBLE);
            mCommitBtn.setText("确认拿货");
            mCommitBtn.setVisibility(View.VISIBLE);
            mSearchImg.setVisibility(View.VISIBLE);
        }else if (mOrderDetial.status.contains("全部拿货")){
            mStatusText.setBackgroundColor(Color.parseColor("#7C8598"));
            mMenuItemArray = new String[]{"基本信息"};
            mCommitBtn.setText("查看拿货记录");
            mCommitBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_top_btns).setVisibility(View.GONE);
            // The commit button is widened to 120dp here because it is the only action left.
            ViewGroup.LayoutParams layoutParams = mCommitBtn.getLayoutParams();
            layoutParams.width = ViewUtil.dp2px(this,120);
            mCommitBtn.setLayoutParams(layoutParams);
        }else if (mOrderDetial.status.equals("已完成")){
            mStatusText.setBackgroundColor(Color.parseColor("#20CD69"));
            mMenuItemArray = new String[]{"基本信息"};
            mCommitBtn.setText("查看拿货记录");
            mCommitBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_top_btns).setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mCommitBtn.getLayoutParams();
            layoutParams.width = ViewUtil.dp2px(this,120);
            mCommitBtn.setLayoutParams(layoutParams);
        }else if (mOrderDetial.status.contains("作废")){
            mMenuItemArray = null;
            mStatusText.setBackgroundColor(Color.parseColor("#D6D9DE"));
            mSearchImg.setVisibility(View.GONE);
            mMenuImg.setVisibility(View.GONE);
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            // With the bottom bar gone, the list's bottom margin is removed so it reaches the
            // screen edge.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecycleView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mRecycleView.setLayoutParams(layoutParams);
        }

        // In the taking statuses, totals describe the current selection. A reload clears the
        // selection, so they start at zero.
        if (mOrderDetial.status.equals("等待拿货")||mOrderDetial.status.equals("部分拿货")){
            mIIdQtyText.setText("0");
            mSkusQtyText.setText("0");
            mAmountText.setText("0.00");
        }else {
            // Other statuses total the whole order: the style count is the number of products, the
            // piece count sums SKU qty, and the amount adds each product's server-side amount.
            int qty = 0;
            String amount = "0";
            for(ProductModel productModel: mOrderDetial.list){
                amount = CurrencyUtil.addBigDecimal(amount,productModel.amount);
                for(SkuModel skuModel :productModel.items){
                    qty+= StringUtil.toInt(skuModel.qty);

                }
            }
            mIIdQtyText.setText(""+mOrderDetial.list.size());
            mSkusQtyText.setText(""+qty);
            mAmountText.setText(amount);
        }
    }
    // 重新计算数量和金额
    private void calucateQtyAndAmount(){
        // Taking statuses total only the selected SKUs, using the quantity the user is about to
        // take.
        if (mOrderDetial.status.equals("等待拿货")||mOrderDetial.status.equals("部分拿货")){
            String amount = "0";
            int qty = 0;
            ArrayList<String> iIds = new ArrayList<>();
            for(SkuModel skuModel :mSelectedSkus){
                // Counts distinct i_id values. SKUs with a null i_id are counted together as one
                // entry.
                if (skuModel.i_id!=null && !iIds.contains(skuModel.i_id)){
                    iIds.add(skuModel.i_id);
                }else if(skuModel.i_id==null && !iIds.contains("")){
                    iIds.add("");
                }
                qty+= skuModel.taking_qty;
                // Example: two selected SKUs of one style, taking 2 and 1 at cost "3.50", give 1
                // style, 3 pieces and 10.50.
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuModel.cost_price,""+skuModel.taking_qty));
            }
            mIIdQtyText.setText("" +iIds.size());
            mSkusQtyText.setText(""+qty);
            mAmountText.setText(CurrencyUtil.getPurchasePriceFormat(amount));
        }else {
            // Outside the taking statuses, totals cover every SKU at its ordered qty times
            // cost_price. This is unlike initStatus, which uses the product amount field.
            int qty = 0;
            String amount = "0";
            for(ProductModel productModel: mOrderDetial.list){
                for(SkuModel skuModel :productModel.items){
                    qty+= StringUtil.toInt(skuModel.qty);
                    amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuModel.qty, skuModel.cost_price));
                }
            }
            mIIdQtyText.setText(""+mOrderDetial.list.size());
            mSkusQtyText.setText(""+qty);
            mAmountText.setText(amount);
        }

    }
    private void initListener(){
        mSearchImg.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);
        mMenuImg.setOnClickListener(this);
        mExpandBtn.setOnClickListener(this);
        mMulHandleText.setOnClickListener(this);
        mAllSelecedBtn.setOnClickListener(this);
        mStatuFilterBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mPrintTagBtn.setOnClickListener(this);
        mChangeSupplierBtn.setOnClickListener(this);
        mMarkLessGoodsBtn.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        mTakeRecordBtn.setOnClickListener(this);

        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
        // Every text change re-runs the search through doFilter.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {
            @Override
            public void afterTextChanged(Editable editable) {
                doFilter();
            }
        });
    }
    // 执行搜索
    private void doFilter(){
        // Typing before the first load succeeds does nothing.
        if(mOrderDetial==null||mOrderDetial.list==null){
            return;
        }
        ArrayList<ProductModel> productModels = new ArrayList<>();
        // Matching ignores case. Example: "ab" matches a product named "TAB-1" or an i_id "xAbc".
        String name = mSearchEdit.getText().toString().toLowerCase();
        // An empty search binds the full list, so the delivery-date filter still applies.
        if (name.equals("")){
            productModels = mOrderDetial.list;
        }else {
            for(ProductModel productModel:mOrderDetial.list){
                if (productModel.name!=null && productModel.name.toLowerCase().contains(name)||
                        (productModel.i_id!=null && productModel.i_id.toLowerCase().contains(name))){
                    productModels.add(productModel);
                }
            }
        }
        bindData(productModels);

    }


    /**
     * Opens an input dialog for a SKU's taking quantity, limited to take_qty, the amount still
     * open. After confirming, it updates the row, the parent total and the SKU's selection.
     */
    private void showQtyDiolag(ChildItem item, int position){
        SkuModel skuModel = (SkuModel)item.getData();
        int maxQty = StringUtil.toInt(skuModel.take_qty);
        // A SKU with nothing open cannot be edited, so the dialog is never shown for it.
        if (maxQty == 0){
            showToast("该商品已拿完");
            return;
        }
        JhtDialog dialog = new JhtDialog(this)
                .setType(JhtDialog.TYPE.INPUT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = (EditText)view.getTag();
                        String qty = editText.getText().toString();
                        hideInputSoft(editText);
                        if (StringUtil.isEmpty(qty)){
                            // Confirming an empty field takes everything that is open. Example:
                            // take_qty "5" sets taking_qty to 5.
                            qty = ""+maxQty;
                        }
                        skuModel.taking_qty = StringUtil.toInt(qty);
                        mAdapter.notifyItemChanged(position);
                        refreshParentQty(item);
                        // A positive quantity selects the SKU and zero deselects it. doSkuSelected
                        // then recomputes the totals.
                        if (!item.isSelected && StringUtil.toInt(qty)>0){
                            doSkuSelected(item,true,true);
                        }else if (item.isSelected&&StringUtil.toInt(qty)==0){
                            doSkuSelected(item,false,true);
                        }
                        playEnd();
                    }
                })
                .setTitle("拿货数量")
                .setSubTitle(skuModel.properties_value)
                .setHint("请输入拿货数量(最大数量"+maxQty+")");

        dialog.getInputEdit().setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        // Rejects any single insertion longer than one character, such as a paste,
                        // so each keystroke is checked on its own.
                        if(end>1){
                            return "";
                        }
                        String dValue = dest.toString();
                        StringBuilder stringBuilder = new StringBuilder(dValue);
                        stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());
                        // Checks the text as it would read after this edit. Example: with a
                        // maximum of 5, typing "1" then "2" would make "12", so the "2" is refused
                        // with a toast.
                        if (StringUtil.toInt(stringBuilder.toString()) > maxQty) {
                            showToast("填写数量超过拿货数量");
                            return "";
                        }
                        // Returning null keeps the typed character unchanged.
                        return null;
                    }
                }
        });
        dialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }
    /**
     * Opens a price dialog for either a whole product (skuModel null) or a single SKU
     * (productModel null). The entered price is passed to updatePrice with the same arguments.
     */
    private void showChangePriceDialog(int position, ProductModel productModel, SkuModel skuModel){
        JhtDialog dialog = new JhtDialog(this)
                .setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = (EditText)view.getTag();
                        String price = editText.getText().toString();
                        hideInputSoft(editText);
                        // An empty entry closes without sending anything.
                        if (StringUtil.isEmpty(price)){
                            return;
                        }
                        updatePrice(position,productModel,skuModel, price);
                    }
                })
                .setTitle("更改价格")
                .setHint("输入价格");

        // The subtitle names the product's i_id, or the SKU's properties_value when a single SKU
        // is being priced.
        dialog.setSubTitle(productModel!=null? productModel.i_id:skuModel.properties_value);
        dialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
    }


    /**
     * Handles taps inside list rows. position indexes the adapter's flattened data, where groups
     * and their expanded children share one index space.
     */
    BaseQuickAdapter.OnItemChildClickListener  onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener(){

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            MultiItemEntity item = mAdapter.getData().get(position);
            // The first delete tap slides the confirm button in by 170dp over 300ms. Only a tap on
            // that button, btn_del_twice, calls delItem.
            if(id == R.id.btn_del){
                View viewByPosition = mAdapter.getViewByPosition(position,R.id.btn_del_twice);
                if (viewByPosition!=null){
                    Animator.translate(viewByPosition,view.getRight(),view.getRight()-ViewUtil.dp2px(PurchaseOrderDetialActivity.this,170),0,0,300);
                }
            }else if(item instanceof GroupItem){
                GroupItem groupItem = (GroupItem) item;
                ProductModel productModel = (ProductModel) groupItem.getData();
                // Group actions apply only to groups that have children. bindData never adds a
                // group without them.
                if(groupItem.hasSubItem()){
                    if (id == R.id.layout_group){
                        if (groupItem.isExpanded()){
                            mAdapter.collapse(position);
                        }else {
                            mAdapter.expand(position);
                        }
                    }else if(id == R.id.btn_del_twice){
                        delItem(position,groupItem,null);
                    }else if (id == R.id.iv_check){
                        doProductSelected(groupItem,!groupItem.isSelected,true);
                    }else if(id == R.id.btn_change_price){
                        showChangePriceDialog(position, productModel,null);
                    }
                }
            }else {
                ChildItem childItem = (ChildItem) item;
                SkuModel skuModel = (SkuModel) childItem.getData();
                if (id == R.id.layout_accept_date){
                    new AcceptDatePopu(PurchaseOrderDetialActivity.this).show(Gravity.BOTTOM);

                }else if(id == R.id.btn_del_twice){
                    delItem(position,null,childItem);
                }else if(id == R.id.iv_check){
                    // The check view's state is flipped directly, and doSkuSelected flips the
                    // model flag, so the two stay mirrored.
                    boolean selected = !view.isSelected();
                    view.setSelected(selected);
                    doSkuSelected(childItem, !childItem.isSelected,true);
                    refreshParentQty(childItem);
                }else if (id == R.id.btn_change_price){
                    showChangePriceDialog(position,null,skuModel);
                }else if (id == R.id.btn_minus){
                    addQty(position,childItem,false,view);
                }else if (id == R.id.btn_add){
                    addQty(position,childItem,true, view);
                }else if(id == R.id.layout_mark_date){
                    // Marking a date from one row replaces any batch selection with just this SKU
                    // before the popup opens.
                    mSelectedSkus.clear();
                    mSelectedSkus.add(skuModel);
                    showMarkLessGoodsPopu();
                }else if (id == R.id.btn_input){
                    showQtyDiolag(childItem, position);
                }
            }
        }
    };
    /**
     * Steps a SKU's taking quantity by one, staying within 0 and take_qty. It dims the plus or
     * minus button at either bound, rewrites the row's "taking/qty" text, and keeps the selection
     * and totals in step.
     */
    private void addQty(int position, ChildItem childItem, boolean isAdd,View v){
        SkuModel skuModel = (SkuModel) childItem.getData();
        int qty = skuModel.taking_qty;
        if(isAdd){
           // Leaving zero brings the minus button back to full opacity.
           if(qty==0){
                View viewByPosition = mAdapter.getViewByPosition(position,
                       R.id.btn_minus);
                if (viewByPosition!=null){
                    viewByPosition.setAlpha(1);
                }
            }
            qty++;
            // A tap past take_qty is ignored, and the stored quantity is left as it was.
            if(qty > StringUtil.toInt(skuModel.take_qty)){
               return;
            }
            // Reaching the maximum dims the plus button. Example: take_qty "3" and taking 2
            // becomes 3, and plus fades to 0.3.
            if(qty == StringUtil.toInt(skuModel.take_qty)){
               v.setAlpha(0.3f);
            }
            playAdd();
        }else {
            // Minus at zero is ignored.
            if(qty<=0){
                return;
            }
            qty--;
            if(qty==0){
                v.setAlpha(0.3f);
            }
            View viewByPosition = mAdapter.getViewByPosition(position,
                    R.id.btn_add);
            if (viewByPosition!=null){
                viewByPosition.setAlpha(1);
            }
            playMul();
        }
        skuModel.taking_qty = qty;
        TextView viewByPosition = (TextView) mAdapter.getViewByPosition(position,
                R.id.tv_qty_color);
        if (viewByPosition!=null){
            String qtyText = skuModel.taking_qty+"/"+skuModel.qty;
            viewByPosition.setText(qtyText);
            StringUtil.setSignedTxtSpan(viewByPosition, 0, Color.parseColor("#7C8598"),0,
                    "/"+skuModel.qty);
            // Long texts use a smaller font. Example: "10/100" has 6 characters, so it is shown at
            // 12.
            viewByPosition.setTextSize(qtyText.length()>5?12:14);
        }


        // Selection follows the quantity: above zero selects and zero deselects. Both calls
        // recompute the totals, so only an unchanged selection needs the explicit recalculation
        // below.
        if(!childItem.isSelected && skuModel.taking_qty>0 ){
            doSkuSelected(childItem, true, true);
            View checkView = mAdapter.getViewByPosition(position, R.id.iv_check);
            if (checkView!=null){
                checkView.setSelected(true);
            }
        }else if(childItem.isSelected && skuModel.taking_qty == 0){
            doSkuSelected(childItem, false, true);
            View checkView = mAdapter.getViewByPosition(position, R.id.iv_check);
            if (checkView!=null){
                checkView.setSelected(false);
            }
        }else {
            calucateQtyAndAmount();
        }
        // The group header's total is refreshed on every step.
        refreshParentQty(childItem);
    }

    /**
     * Re-sums the product's taking_qty from all of its SKUs, including SKUs hidden by the filter,
     * and redraws the group row if it is still in the adapter.
     */
    private void refreshParentQty(ChildItem childItem){
        GroupItem parentItem = (GroupItem) childItem.getParentItem();
        if (parentItem!=null){
            ProductModel productModel = (ProductModel) parentItem.getData();
            productModel.taking_qty = 0;
            for(SkuModel skuModel : productModel.items){
                productModel.taking_qty+=skuModel.taking_qty;
            }
            // The search is by identity in the current data. A group dropped by a rebind gives -1,
            // and no redraw follows.
            int parentPosition = mAdapter.getData().indexOf(parentItem);
            if (parentPosition>-1){
                mAdapter.notifyItemChanged(parentPosition);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Until the order has loaded, any button just retries the load.
        if (mOrderDetial == null){
            getOrderDetial();
            return;
        }
        if (view == mSearchImg){ // 搜索
            showSearchLayout();
        }else if (view == mCancelSearchBtn){// 取消搜索
            hideSearchLayout();
        }else if (view == mMenuImg){ // 展示菜单
            showMenuPopu();
        }else if (view == mStatuFilterBtn){// 状态过滤

            showStatusFilterPopu();
        } else if (view == mAddLayout){ // 添加商品
            showAddGoodsPopu();
        } else if (view == mMulHandleText){ // 批量操作
            showMulHandle();
        }else if (view == mExpandBtn){// 展开按钮
            expandChildItem();
        }else if (view == mAllSelecedBtn){ // 全选
            doAllSelect();
        }else if (view == mPrintTagBtn){

        }else if (view == mChangeSupplierBtn){// 更换供应商
            // Suppliers are fetched once. getSuppliers opens the popup itself after a successful
            // fetch.
            if (mAllSuppliers!=null && !mAllSuppliers.isEmpty()){
                showChangeSupplierPopu();
            }else {
                getSuppliers();
            }
        }else if (view == mMarkLessGoodsBtn){// 标记缺货
            showMarkLessGoodsPopu();
        }else if (view == mCommitBtn){ // 提交
            // The commit button's meaning depends on status: confirm in "待审核", view take records
            // when finished, and go to the taking screen in the taking statuses.
            if (mOrderDetial!=null && mOrderDetial.status.equals("待审核")){
                confirmPurchase();
            }else if (mOrderDetial!=null && (mOrderDetial.status.equals("已完成")|| mOrderDetial.status.equals("全部拿货"))){//  查看拿货记录
                // Take records are fetched only on the first view and then come from
                // mTakeRecordModels.
                if (mTakeRecordModels!=null && !mTakeRecordModels.isEmpty()){
                    showTakeRecordPopu(mTakeRecordModels, null);
                }else {
                    getTakeList();
                }
            }else {
                goToTakingActivity();
            }
        }else if (view == mTakeRecordBtn){// 查看已拿商品
            // Builds the already-taken list locally from takedQty instead of asking the server.
            showTakeRecordPopu(getTakedGoodsList(), "查看已拿商品");
        }
    }

    /**
     * Returns a single TakeRecordModel whose items are the products with at least one taken SKU,
     * each limited to those SKUs.
     */
    private ArrayList<TakeRecordModel> getTakedGoodsList() {
        TakeRecordModel takeRecordModel = new TakeRecordModel();
        ArrayList<ProductModel> productModels = new ArrayList<>();
        for(ProductModel productModel:mOrderDetial.list){
            // Each product is rebuilt from its own JSON, so replacing items on the copy leaves the
            // live order list as it is.
            ProductModel pModel  = JSON.parseObject(JSON.toJSONString(productModel), ProductModel.class);
            ArrayList<SkuModel> skuModels = new ArrayList<>();
            for(SkuModel skuModel:pModel.items){
                // Keeps only SKUs with a positive taken amount, as computed in bindData.
                if(skuModel.takedQty>0){
                    skuModels.add(skuModel);
                }
            }
            if (skuModels.size()>0){
                pModel.items = skuModels;
                productModels.add(pModel);
            }

        }
        takeRecordModel.items = productModels;
        ArrayList<TakeRecordModel> takeRecordModels = new ArrayList<>();
        takeRecordModels.add(takeRecordModel);
        return  takeRecordModels;
    }

    /**
     * Packs the selected SKUs with a positive taking_qty into product copies and opens
     * OrderPayActivity with them and the order's supplier and id. Request code 9 makes
     * onActivityResult reload the order on RESULT_OK.
     */
    private void goToTakingActivity(){
        ArrayList<ProductModel> goodsList = new ArrayList<>();
        for(ProductModel productModel:mOrderDetial.list){
            ProductModel pModel  = JSON.parseObject(JSON.toJSONString(productModel), ProductModel.class);
            // The copy's qty becomes the sum of its selected taking quantities. Example: SKUs
            // taking 2 and 3 give qty "5".
            pModel.qty="0";
            ArrayList<SkuModel> skuModels = new ArrayList<>();
            for(SkuModel skuModel:pModel.items){
                // On the copied SKUs, qty is replaced by the quantity being taken, so the next
                // screen sees only this take.
                if(skuModel.isSelected && skuModel.taking_qty>0){
                    skuModels.add(skuModel);
                    skuModel.qty = ""+skuModel.taking_qty;
                    pModel.qty = ""+(StringUtil.toInt(skuModel.qty)+StringUtil.toInt(pModel.qty));
                }
            }
            if (skuModels.size()>0){
                pModel.items = skuModels;
                goodsList.add(pModel);
            }

        }

        // Nothing selected with a quantity means there is nothing to pay for, so a toast is shown
        // and nothing is opened.
        if (goodsList.isEmpty()){
            showToast("请操作拿货数量");
            return;
        }
        Intent intent = new Intent(this, OrderPayActivity.class);
        intent.putExtra("goodsList", goodsList);
        intent.putExtra("supplierName", mOrderDetial.supplier_name);
        intent.putExtra("supplierId", mOrderDetial.supplier_id);
        intent.putExtra("po_id", mOrderDetial.po_id);
        startActivityForResultAni(intent, 9);
    }

    // 批量操作模式
    private void showMulHandle(){
        // Toggles batch mode, and the button's label and selected state follow it. The totals
        // layout is hidden while batch mode is on.
        isMulHandling = !isMulHandling;
        mMulHandleText.setText(isMulHandling?"完成":"批量操作");
        mMulHandleText.setSelected(isMulHandling);
        mDataLayout.setVisibility(isMulHandling?View.GONE:View.VISIBLE);
        // Only "待审核" switches the adapter's checkboxes and the select-all button here. The taking
        // statuses always have them on, as set in initStatus.
        if (mOrderDetial.status.equals("待审核")){
            mAdapter.setMulHandling(isMulHandling);
            mAllSelecedBtn.setVisibility(isMulHandling?View.VISIBLE:View.GONE);
        }

        // Leaving batch mode in "待审核" drops all selections and zeroes the totals through
        // clearSelecteSkus.
        if (!isMulHandling && mOrderDetial.status.equals("待审核")){
            clearSelecteSkus();
        }
        mAdapter.notifyDataSetChanged();
    }
    private void showMenuPopu(){
        // mMenuItemArray must already be set by initStatus, so this menu is only reachable after a
        // successful load.
        MenuItemPopu morePopu = new MenuItemPopu(this,mMenuItemArray);
        morePopu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                doHandleItem(text);
                morePopu.dismiss();
            }
        });
        // A new LinearLayout is given as the dim view each time the menu opens.
        morePopu.setDimView(new LinearLayout(this));
        morePopu.showAsDropDown(mMenuImg);
    }

    /**
     * Runs the menu entry whose label was tapped. The cases must match the labels that initStatus
     * puts in mMenuItemArray.
     */
    private void doHandleItem(String code){
        switch (code){
            case "基本信息":
                Intent baseMsgIntent = new Intent(this, PurchaseBaseMsgActivity.class);
                baseMsgIntent.putExtra("po_id",po_id);
                startActivity(baseMsgIntent);
                break;
            // This entry opens OrderCrossShowActivity and passes the supplier name only when the
            // order has loaded.
            case "分享或报货":
                Intent crossShowIntent = new Intent(this, OrderCrossShowActivity.class);
                crossShowIntent.putExtra("po_id",po_id);
                if (mOrderDetial!=null){
                    crossShowIntent.putExtra("supplierName",mOrderDetial.supplier_name);
                }
                startActivity(crossShowIntent);
                break;
            case "作废采购单":
                JhtDialog.showConfirm(this, "确认作废该采购单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelPurchase();
                    }
                });
                break;
            // Both status changes go through changeConfirmStatus: 0 sends UnConfirm and any other
            // value sends FinishPurchase.
            case "改为待审核":
                changeConfirmStatus(0);
                break;
            case "改为已完成":
                changeConfirmStatus(1);
                break;
        }
    }

    /**
     * Asks the share router for a link to this order, then hands data.share_url to doShareOrder.
     */
    private void getShareUrl(){
        showProgress();
        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("share_type","PurchaseItem");
        object.put("po_id",po_id);
        params.add(object.toJSONString());
        JustRequestUtil.post("/jht/router/share.aspx", "LoadShareUrl", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject $result, String $context) {
                dismissProgress();
                JSONObject data = $result.getJSONObject("data");
                String shareUrl = data.getString("share_url");
                doShareOrder(shareUrl);
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);
            }
        });
    }
    /**
     * Builds a webpage share whose text holds the supplier name and the order id, with the
     * launcher icon, and passes it to the share manager with scene 0.
     */
    private void doShareOrder(String url){
        mShareManager = new WechatShareManager(this);
        WechatShareManager.ShareContentWebpage content = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag("采购单分享",
                "供应商:"+mOrderDetial.supplier_name+"\n采购单号："+po_id, url,R.mipmap.ic_launcher);
        mShareManager.shareByWebchat(content, 0);
    }
    /**
     * Offers manual or scan adding. Manual opens AddGoodsActivity with request code 9. Scan opens
     * CaptureActivity with request code 10, and its result is read in onActivityResult.
     */
    private void showAddGoodsPopu(){
        MenuItemPopu addPopu = new MenuItemPopu(this,new String[]{"手动添加","扫描添加"});
        addPopu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                switch (text){
                    case "手动添加":
                        Intent intent = new Intent(PurchaseOrderDetialActivity.this, AddGoodsActivity.class);
                        intent.putExtra("poId", po_id);
                        // The products are copied before being changed, so the live order keeps
                        // its items list.
                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) JSON.parseArray(JSON.toJSONString(mOrderDetial.list), ProductModel.class);
                        for(ProductModel productModel:products){
                            // AddGoodsActivity receives the SKUs under skus, with items cleared on
                            // each copy.
                            productModel.skus = productModel.items;
                            productModel.items = null;
                        }
                        intent.putExtra("products", products);
                        startActivityForResult(intent, 9);
                        break;
                    case "扫描添加":
                        Intent scanIntent = new Intent(PurchaseOrderDetialActivity.this, CaptureActivity.class);
                        scanIntent.putExtra("from", "js");
                        startActivityForResult(scanIntent, 10);
                        break;
                }
                addPopu.dismiss();
            }
        });
        addPopu.setDimView(new LinearLayout(this));
        addPopu.showAsDropDown(mAddLayout);
    }
    private void expandChildItem(){
        // The current state is read from the button text: "收起" means groups are expanded now, so
        // this tap collapses them.
        boolean isExpand = mExpandBtn.getText().toString().equals("收起");
        mExpandBtn.setText(isExpand?"展开":"收起");
        // The arrow turns between 0 and 180 degrees in step with the text.
        Animator.rotate(mExpandArrowImg, isExpand?0:180, !isExpand?0:180,0);
        mExpandBtn.setSelected(!isExpand);
        if (!isExpand){
            mAdapter.expandAll();
            mAdapter.notifyDataSetChanged();
        }else {
            // Collapsing at index i removes that group's child rows after it, so the next group
            // moves to i+1. The size is read again on each pass.
            for(int i = 0;i<mAdapter.getData().size(); i++){
                MultiItemEntity item = mAdapter.getData().get(i);
                if(item instanceof GroupItem && ((GroupItem) item).isExpanded()){
                    mAdapter.collapse(i);
                }
            }
            mAdapter.notifyDataSetChanged();

        }
    }
    private void doAllSelect(){
        // The button's selected state is the toggle: a selected button means this tap deselects
        // everything.
        boolean isAllSelect = mAllSelecedBtn.isSelected();
        mAllSelecedBtn.setSelected(!isAllSelect);
        if (mAdapter.getData()!=null){
            for(MultiItemEntity entity:mAdapter.getData()){
                if (entity instanceof GroupItem){
                    GroupItem groupItem = (GroupItem) entity;
                    // Groups are updated with refresh off, so the totals and the redraw happen
                    // once below instead of once per group.
                    doProductSelected(groupItem, !isAllSelect,false);
                }
            }
            calucateQtyAndAmount();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isRefreshNow true recalculates the totals and redraws at once. Batch callers pass false and
     * do that themselves.
     */
    private void doProductSelected(GroupItem groupItem, boolean isSelected, boolean isRefreshNow){
        // The group's flag and every child's flag are set to the same value. Each child is handled
        // by doSkuSelected with its totals update turned off.
        groupItem.isSelected = isSelected;
        List<ChildItem> childItems = groupItem.getSubItems();
        if (childItems!=null){
            for(ChildItem childItem:childItems){
                doSkuSelected(childItem, isSelected,false);
            }
        }
        if (isRefreshNow){
            calucateQtyAndAmount();
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sets the row's flag and SkuModel.isSelected, and adds or removes the SKU in mSelectedSkus.
     * The contains checks keep the list free of duplicates and make repeated calls harmless. When
     * isCalAmount is true, the totals are recomputed.
     */
    private void doSkuSelected(ChildItem childItem, boolean isSelected,boolean isCalAmount){
        SkuModel skuModel = (SkuModel) childItem.getData();
        childItem.isSelected = isSelected;
        skuModel.isSelected = isSelected;
        if(isSelected && !mSelectedSkus.contains(skuModel)){
            mSelectedSkus.add(skuModel);
        }
        if(!isSelected && mSelectedSkus.contains(skuModel)){
            mSelectedSkus.remove(skuModel);
        }
        if (isCalAmount){
           calucateQtyAndAmount();
        }
    }


    private void showStatusFilterPopu(){
        // The popup and its listeners are created once and reused on later opens.
        if (mStatuFilterPopu==null){
            mStatuFilterPopu = new SuggestStatusFilterPap(this);
            mStatuFilterPopu.hidePrint();
            mStatuFilterPopu.setDimView((ViewGroup)mContentLayout);
            mStatuFilterPopu.getmEasyPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // When the popup closes, the button stays highlighted only if a filter other
                    // than "全部" is active, shown by its text no longer being "筛选".
                    mStatuFilterBtn.setSelected(!mFilterStatuText.getText().equals("筛选"));
                }
            });
            mStatuFilterPopu.setOnCheckChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    RadioButton rb = radioGroup.findViewById(i);
                    if (rb!=null){
                        String s = rb.getText().toString();
                        if (s.equals("全部")){
                            mFilterEnum = FilterEnum.ALL;
                            mFilterStatuText.setText("筛选");
                        }else if (s.equals("缺货")){
                            mFilterEnum = FilterEnum.LESS_GOODS;
                            mFilterStatuText.setText("缺货");
                        }else {
                            mFilterStatuText.setText("正常供货");
                            mFilterEnum = FilterEnum.NORMAL;
                        }
                        // Re-filters using the current search text, so the search and the date
                        // filter combine.
                        doFilter();
                    }
                    mStatuFilterPopu.dismiss();
                }
            });
        }
        // The button is highlighted while the popup is open. The dismiss listener sets its final
        // state.
        mStatuFilterPopu.showAsDropDown(mStatuFilterBtn);
        mStatuFilterBtn.setSelected(true);
    }

    private void showChangeSupplierPopu(){
        if (mChangeSupplierPopu==null){
            // The supplier list is given when the popup is created. getSuppliers clears this field
            // so a fresh list builds a new popup.
            mChangeSupplierPopu = new ChangeSupplierPopu(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,mAllSuppliers);
        }
        mChangeSupplierPopu.show(Gravity.BOTTOM);
    }
    /**
     * Opens the delivery-date popup for the current selection. The chosen date goes to
     * markArriveDate.
     */
    private void showMarkLessGoodsPopu(){
        if (mMarkLessGoodsPopu == null){
            mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
            mMarkLessGoodsPopu.setOnReceiveDateListener(new MarkLessGoodsPopu.OnReceiveDateListener() {
                @Override
                public void onReceiveDate(String date) {
                    mMarkLessGoodsPopu.dismiss();
                    markArriveDate(date);
                }
            });
        }
        // Checked after the lazy creation, so the popup exists even when this returns early with a
        // toast.
        if (mSelectedSkus == null|| mSelectedSkus.isEmpty()){
            showToast("请至少选择一条明细");
            return;
        }
        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }
    /**
     * Sends one entry per selected SKU with its poi_id, sku_id and the chosen delivery_date. On
     * success it updates the local SKUs without reloading.
     */
    private void markArriveDate(String date){
        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("po_id",po_id);
        JSONArray itemArray = new JSONArray();
        for(SkuModel skuModel:mSelectedSkus){
            JSONObject item = new JSONObject();
            item.put("poi_id",skuModel.poi_id);
            item.put("sku_id",skuModel.sku_id);
            item.put("delivery_date",date);
            itemArray.add(item);
        }
        object.put("items",itemArray);
        params.add(object.toJSONString());
        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SetTakeSkuArrivalTime", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                // Storing the date locally lets the NORMAL and LESS_GOODS filters see it on the
                // next bind.
                for(SkuModel sku : mSelectedSkus){
                    sku.delivery_date = date;
                }
                // The selection is cleared after a successful mark, so a second mark needs a new
                // selection.
                clearSelecteSkus();
                mAdapter.notifyDataSetChanged();
                dismissProgress();
                showToast("标记成功");
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });
    }


    /**
     * 功能：显示搜索布局
     */
    private void showSearchLayout(){
        // Fades the search bar in over 300ms and opens the keyboard on the search field.
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout,0,1,300);
        showIme(mSearchEdit);
    }
    /**
     * 功能：隐藏搜索布局
     */
    private void hideSearchLayout(){
        // The bar fades out over 300ms and is set to GONE only when the animation ends, so it
        // stays in layout during the fade.
        Animator.alpha(mSearchLayout,1,0,300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                mSearchLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        // The typed text is kept in the field. The next text change filters by it again.
        mSearchEdit.clearFocus();
        // Rebinds the full order list so the search no longer narrows it. The status filter still
        // applies.
        if(mOrderDetial!=null && mOrderDetial.list!=null){
            bindData(mOrderDetial.list);
        }

    }

    /**
     * Fetches the supplier list, with status "" and type "supplier", and opens the change-supplier
     * popup with it.
     */
    private void getSuppliers(){
        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("status" ,"");
        object.put("type","supplier");
        params.add(object.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String $result, String $context) {
                dismissProgress();
                JSONObject jsonObject = JSON.parseObject($result);
                // A response without a supplier key just closes the progress, and no popup
                // appears.
                if (jsonObject != null && jsonObject.containsKey("supplier")) {
                    mAllSuppliers = JSONObject.parseArray(jsonObject.getString("supplier"), SupplierModel.class);
                    // Dropping the cached popup makes showChangeSupplierPopu build a new one with
                    // the new list.
                    mChangeSupplierPopu = null;
                    showChangeSupplierPopu();
                }
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });
    }
    /**
     * Loads the order for po_id and rebuilds the whole screen. Every successful edit in this
     * activity calls it again.
     */
    private void getOrderDetial(){
        showProgress();
        JSONObject object = new JSONObject();
        object.put("po_id",po_id);
        List<Object> params = new ArrayList<>();
        params.add(object.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", params, new RequestCallBack<PoOrderDetialModel>() {
            @Override
            public void onSuccess(PoOrderDetialModel $result, String $context) {
                dismissProgress();
                // A null result or list only closes the progress. The screen keeps its previous
                // state.
                if ($result!=null && $result.list != null) {
                    mSelectedSkus.clear();
                    mOrderDetial = $result;
                    // The id is copied from the activity onto the model, which goToTakingActivity
                    // later sends on.
                    mOrderDetial.po_id = po_id;
                    // A reload leaves batch mode so the mode matches the freshly built rows.
                    if (isMulHandling){
                        showMulHandle(); //取消多选
                    }
                    // initStatus must come before bindData, because bindData's filter reads status
                    // and the adapter's show type is set here.
                    initStatus();
                    bindData(mOrderDetial.list);
                }
            }

            @Override
            public void onFailure(int $code, String $error) {
               dismissProgress();
               JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);
            }
        });
    }

    /**
     * 功能：删除
     */
    private void delItem(int position, GroupItem groupItem, ChildItem childItem){
        // Deletes either every SKU of a group or one SKU. On success it reloads the order and sets
        // RESULT_OK.
        showProgress();
        String poiId = "";
        // A group sends all of its children's poi_ids joined by commas. Example: SKUs 11, 12 and
        // 13 give "11,12,13" once the trailing comma is removed.
        if (groupItem!=null){
            ArrayList<ChildItem> childItems = (ArrayList<ChildItem>) groupItem.getSubItems();
            for(ChildItem item:childItems){
                SkuModel skuModel = (SkuModel) item.getData();
                poiId+=skuModel.poi_id+",";
            }
            if (poiId.endsWith(",")){
                poiId = poiId.substring(0,poiId.length()-1);
            }
        }else {
            SkuModel skuModel = (SkuModel) childItem.getData();
            poiId = skuModel.poi_id;
        }


        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("po_id",po_id);
        object.put("poi_ids",poiId);
        params.add(object.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "DeletePurchaseItem", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                dismissProgress();
                showToast("删除成功");
                // The list is not edited locally. The reload rebuilds it from the server.
                getOrderDetial();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });
    }
    /**
     * 功能：确认审核(待审核)
     */
    private void confirmPurchase(){
        // Confirms an order in "待审核". The order id is sent as a plain string parameter, not as
        // JSON, and success reloads the new status.
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(po_id);
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "ConfirmPurchase", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                dismissProgress();
                showToast("审核成功");
                getOrderDetial();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);
            }
        });
    }
    // 作废采购单
    private void cancelPurchase(){
        // Voids the order and closes the screen with RESULT_OK, so there is no reload.
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(po_id);
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "CancelPurchase", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                dismissProgress();
                showToast("作废成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);
            }
        });
    }

    // 清除选中sku
    private void clearSelecteSkus(){
        // Clears the group, row and SkuModel.isSelected flags, empties mSelectedSkus and
        // recalculates the totals.
        List<MultiItemEntity> list = mAdapter.getData();
        // None of this redraws the rows. Callers call notifyDataSetChanged themselves when needed.
        if (list!=null){
            for(MultiItemEntity entity:list){
                if (entity instanceof GroupItem){
                    GroupItem item = (GroupItem) entity;
                    item.isSelected = false;
                    List<ChildItem> subItems = item.getSubItems();
                    if (subItems!=null){
                        for(ChildItem childItem: subItems){
                            childItem.isSelected = false;
                            ((SkuModel) childItem.getData()).isSelected = false;
                        }
                    }
                }
            }
            // Emptied after the flags are cleared, so the totals recalculated next are zero in the
            // taking statuses.
            mSelectedSkus.clear();
            calucateQtyAndAmount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the scanner. A result code of 7 carries the scanned text, which is used as
        // a sku_id.
        if (requestCode == 10 && resultCode == 7){
            String skuId = data.getStringExtra("text");
            getSkuInfo(skuId);
        }else if (requestCode == 9 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            getOrderDetial();
        }
    }

    /**
     * Filters used by bindData, set from the status popup.
     */
    enum FilterEnum {
        ALL,NORMAL,LESS_GOODS
    }

    /**
     * 功能：更改价格
     * productModel  :更改商品子项价格则为null，更改整个商品下的所有子项的价格
     * skuModel ： 子项价格
     */
    private void updatePrice(int position, ProductModel productModel, SkuModel skuModel, String price){
        // Builds price-changed copies of the SKU or SKUs to send, so the live models change only
        // after the server accepts the update.
        ArrayList<SkuModel> items = new ArrayList<>();
        if (skuModel!=null){
            SkuModel item = JSON.parseObject(JSON.toJSONString(skuModel), SkuModel.class);
            item.cost_price = price;
            items.add(item);
        }else {
            for(SkuModel productSku : productModel.items){
                SkuModel item = JSON.parseObject(JSON.toJSONString(productSku), SkuModel.class);
                item.cost_price = price;
                items.add(item);
            }
        }

        // updateOrder reports failures in its own error dialog. The empty onFailure below leaves
        // the local prices unchanged.
        updateOrder(items, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                if(skuModel!=null){
                    skuModel.cost_price = price;
                    // A single SKU change can move its product's price range, so min and max are
                    // recomputed for the product with the same i_id.
                    restProductPrice(skuModel.i_id);
                    calucateQtyAndAmount();
                    mAdapter.notifyItemChanged(position);
                    // The full refresh runs 100ms after the row redraw so the group header's
                    // totals catch up.
                    mRecycleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();//刷新合计数量价格等
                        }
                    },100);

                }else {
                    productModel.cost_price = price;
                    productModel.max_cost_price = price;
                    productModel.min_cost_price = price;
                    for(SkuModel skuModel:productModel.items){
                        skuModel.cost_price = price;
                    }
                    // position is the group's index, because the product variant is only started
                    // from a group row.
                    GroupItem groupItem = (GroupItem) mAdapter.getData().get(position);
                    if (groupItem!=null && groupItem.isExpanded()){
                        // An expanded group's rows are the header plus its children. Example: 3
                        // SKUs redraw 4 rows starting at position.
                        int size = productModel.items.size()+1;
                        mAdapter.notifyItemRangeChanged(position, size);
                    }else {
                        mAdapter.notifyItemChanged(position);
                    }
                    calucateQtyAndAmount();

                }

            }

            @Override
            public void onFailure(int $code, String $error) {

            }
        });
    }

    /**
     * Finds the first product whose i_id equals id and recomputes its cost range. It returns
     * quietly before the first load.
     */
    private void restProductPrice(String id){
        if (mOrderDetial == null|| mOrderDetial.list==null){
            return;
        }
        for(ProductModel productModel:  mOrderDetial.list){
            if (productModel.i_id.equals(id)){
                setMinAndMaxCostPrice(productModel);
                break;
            }
        }
    }

    /**
     * Sets a product's min_cost_price and max_cost_price from its SKUs, comparing the prices as
     * floats but storing the original strings.
     */
    private void setMinAndMaxCostPrice(ProductModel productModel) {
        ArrayList<SkuModel> skuModels = null;
        String maxPrice = "0";
        String minPrice = "0";
        if (productModel != null) {

            // Loaded orders keep SKUs in items. Copies prepared for AddGoodsActivity keep them in
            // skus.
            if (productModel.items != null) {
                skuModels = productModel.items;
            } else {
                skuModels = productModel.skus;
            }

            // With no SKUs, both prices stay "0".
            if (skuModels != null && skuModels.size() > 0) {
                maxPrice = skuModels.get(0).cost_price;
                minPrice = skuModels.get(0).cost_price;

                for (SkuModel skuModel : skuModels) {
                    // Example: prices "3.5", "2" and "4" give a min of "2" and a max of "4".
                    if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(skuModel.cost_price)) {
                        maxPrice = skuModel.cost_price;
                    }
                    if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(skuModel.cost_price)) {
                        minPrice = skuModel.cost_price;
                    }
                }
            }
        }
        productModel.min_cost_price=minPrice;
        productModel.max_cost_price=maxPrice;
    }

        // 根据skuid 查询商品
    public void getSkuInfo(String skuId){
        // Looks up a scanned sku_id and adds the first match to the order with qty "1", then
        // reloads. The drp_co_id is sent empty.
        List<Object> parameters = new ArrayList<>();
        JSONObject parameter = new JSONObject();
        parameter.put("sku_id", skuId);
        parameter.put("drp_co_id", "");
        parameters.add(parameter.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", parameters, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                    String result = (String) $result;
                    ArrayList<SkuModel> skuModels = null;
                    // The response body is read as a JSON array string. An empty string means no
                    // match.
                    if (!StringUtil.isEmpty(result)){
                        skuModels = (ArrayList<SkuModel>) JSON.parseArray(result,SkuModel.class);
                    }
                    if (skuModels==null ||skuModels.size()==0){
                        showToast("没查询到相关商品");
                        dismissProgress();
                        return;
                    }
                    // Only the first returned SKU is added, at a quantity of one.
                    skuModels.get(0).qty = "1";
                    // If the order already holds this sku_id, its current cost price is reused, so
                    // the scan does not reset the price.
                    SkuModel skuModelOfTheSameSkuId = getSameSkuIdModel(skuModels.get(0));
                    if (skuModelOfTheSameSkuId!=null){
                        skuModels.get(0).cost_price = skuModelOfTheSameSkuId.cost_price;
                    }
                    // Success reloads the order. Failures are shown by updateOrder.
                    updateOrder(skuModels, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object result, String context) {
                            getOrderDetial();
                        }

                        @Override
                        public void onFailure(int code, String error) {

                        }
                    });
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });

    }

    /**
     * Sends the given SKUs with po_id to UpdateItemsAndQtyPrice and calls
     * requestCallBack.onSuccess only after the server accepts them.
     */
    private void updateOrder(ArrayList<SkuModel> skuModels, RequestCallBack requestCallBack){
        showProgress();
        List<Object> parameters = new ArrayList<>();
        JSONObject parameter = new JSONObject();
        parameter.put("po_id", po_id);
        parameter.put("items", skuModels);
        parameters.add(parameter.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateItemsAndQtyPrice", parameters, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                dismissProgress();
                playEnd();
                // The caller's callback runs after the progress closes and the end sound plays.
                requestCallBack.onSuccess($result,$context);
            }

            // Failures are handled here with an error dialog. The caller's onFailure is never
            // called by this method.
            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);
            }
        });
    }

    /**
     * Returns the order's SKU with the same sku_id inside the first product with the same i_id, or
     * null. The search stops after that product even if no SKU matched there.
     */
    private SkuModel getSameSkuIdModel(SkuModel skuModel){
        for(ProductModel productModel:mOrderDetial.list){
            if (productModel.i_id.equals(skuModel.i_id)){
                for(SkuModel orderSku:productModel.items){
                    if (orderSku.sku_id.equals(skuModel.sku_id)){
                        return orderSku;
                    }
                }
                break;
            }
        }
        return null;
    }

    private void changeConfirmStatus(int type){
        showProgress();
        List<Object> params = new ArrayList<>();
        params.add(po_id);
        // Type 0 moves the order back to "待审核". Any other value finishes it. Both reload on
        // success.
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", type == 0?"UnConfirm":"FinishPurchase", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object $result, String $context) {
                getOrderDetial();
                dismissProgress();
                showToast("修改状态成功");
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });
    }

    /**
     * Fetches the order's take records by po_id, caches them in mTakeRecordModels and shows them.
     */
    private void getTakeList(){
        List<Object> parameters = new ArrayList<>();
        parameters.add(po_id);
        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "TakeListByPoId", parameters, new RequestCallBack<ArrayList<TakeRecordModel>>() {
            @Override
            public void onSuccess(ArrayList<TakeRecordModel> $result, String $context) {
                dismissProgress();
                mTakeRecordModels  = $result;
                showTakeRecordPopu(mTakeRecordModels,null);
            }

            @Override
            public void onFailure(int $code, String $error) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this,$error);

            }
        });
    }

    /**
     * Creates the record popup on first use and reuses it afterwards. It is shared by the
     * take-record and taken-goods views.
     */
    private void showTakeRecordPopu(ArrayList<TakeRecordModel> takeRecordModels,String title){
        if (mTakeRecordPopu == null){
            mTakeRecordPopu = new TakeRecordPopu(this);
            // The title is applied only when the popup is created, so the first caller's title
            // stays for the life of this activity.
            if (title!=null){
                mTakeRecordPopu.setTitle(title);
            }
        }
        mTakeRecordPopu.show(Gravity.BOTTOM);
        // The popup is shown before its data is set. A null list leaves whatever data it already
        // held.
        if (takeRecordModels!=null){
            mTakeRecordPopu.setTakeRecordModels(takeRecordModels);
        }
    }

}
