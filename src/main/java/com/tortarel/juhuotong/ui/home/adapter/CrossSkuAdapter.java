/*
 * Binds a grid of SKU cells whose quantity fields are typed through a shared KeyBordView instead
 * of the system keyboard. In NORMAL mode the focus listener moves the keyboard and the MWatcher
 * text watcher onto the focused cell, and each keystroke writes that cell's checked_qty. In the
 * other modes the typed text is kept in mUnNormalQtyStr, and doMuilInputListener copies it, capped
 * by available stock, into every selected cell and then rebinds the list. convert, the listeners
 * and the watcher share focusIndex, curFocusEdit and mIsDoingWitch, and each text change the
 * watcher handles ends in onQtyChangedListener.onCommit.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SaleStockFilter;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.ui.home.model.CheckTypeEnum;

import java.util.List;

public class CrossSkuAdapter extends CrossSkuBaseAdapter {
    private KeyBordView mKeyboardView;
    /**
     * setCheckTypeEnum sets mIsDoingWitch and the next typed change clears it; while it is true,
     * convert shows each cell's stored checked_qty instead of the shared typed quantity.
     */
    private boolean mIsFromBillingPage, mIsDoingWitch = false;
    /**
     * The quantity field that last gained focus, or else the first bound cell with a sku_id; the
     * watcher only acts on text coming from this field.
     */
    private EditText curFocusEdit;

    /**
     * Uses the editable cell layout instead of the base's billing-page layout; clicks on the
     * quantity field, registered in convert, reach onItemChildClickListener.
     */
    public CrossSkuAdapter(){
        super(R.layout.item_sku_cross);
        setOnItemChildClickListener(onItemChildClickListener);
    }

    /**
     * Read by convert at bind time, where it is built into each cell's SaleStockFilter, and on
     * every focus change and keystroke, where it controls the minus key and the RETURN sign.
     */
    public void setmIsFromBillingPage(boolean mIsFromBillingPage) {
        this.mIsFromBillingPage = mIsFromBillingPage;
    }

    /**
     * The focus listener, the click listener and convert use this without a null check, so it must
     * be set before the list binds; only the delayed first-focus task tolerates null.
     */
    public void bindKeyboardView(KeyBordView mKeyboardView){
        this.mKeyboardView=mKeyboardView;
    }
    private CheckTypeEnum mCheckTypeEnum =CheckTypeEnum.NORMAL;
    public void setCheckTypeEnum(CheckTypeEnum mCheckTypeEnum){
        this.mCheckTypeEnum=mCheckTypeEnum;
        // Stops convert from showing the shared typed quantity until the user types again, so
        // after a mode switch the cells show their stored checked_qty.
        mIsDoingWitch=true;
        List<SkuCheckModel> dataSource=getData();
        if(dataSource!=null){

            // When entering a multi-cell mode with no focus yet, this picks the first cell with a
            // sku_id; focusIndex only moves past empty cells at its own index. Example: sku_ids
            // "", "", "A" give focusIndex 2. If every sku_id is empty, it ends at the list size
            // and no cell is selected below.
            if(mCheckTypeEnum!=CheckTypeEnum.NORMAL&&focusIndex==-1){
                focusIndex=0;
                for(int i=0;i<dataSource.size();i++ ){
                    SkuCheckModel skuCheckModel=dataSource.get(i);
                    if(!StringUtil.isEmpty(skuCheckModel.sku_id)&&i==focusIndex){
                        break;
                    }else{
                        if(StringUtil.isEmpty(skuCheckModel.sku_id)&&i==focusIndex){
                            focusIndex=focusIndex+1;
                        }
                    }
                }
            }

            // ALL selects each cell with a sku_id and leaves the flags of empty cells as they
            // were; the other modes select only the focus cell, which means none in NORMAL while
            // focusIndex is -1.
            if(mCheckTypeEnum==CheckTypeEnum.ALL){
                for(SkuCheckModel sku:dataSource){
                    if(!StringUtil.isEmpty(sku.sku_id)){
                        sku.isSelected=true;
                    }
                }
            }else{
                for(int i=0;i< dataSource.size();i++){
                    dataSource.get(i).isSelected=i==focusIndex;
                }
            }
        }
        notifyDataSetChanged();
    }

    public CheckTypeEnum getCheckTypeEnum(){
        return mCheckTypeEnum;
    }
    /**
     * All quantity fields share this listener. On gaining focus it records the cell position,
     * moves the watcher off the keyboard's previous edit onto this one so only one field feeds it,
     * and prepares the text for replacement.
     */
    View.OnFocusChangeListener mQtyFocusChangeLister =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only in NORMAL mode does the highlight follow focus; the other modes drive it from
            // isSelected.
            if(mCheckTypeEnum==CheckTypeEnum.NORMAL){
                v.setSelected(hasFocus);
            }
            EditText textView =(EditText)v;
            String qty=textView.getText().toString();
            if(hasFocus){
                focusIndex=(Integer) textView.getTag(R.id.ed_qty_cross);
                curFocusEdit=textView;
                EditText editText=mKeyboardView.getInputEdit();
                // The keyboard's point key enters a minus sign, except on the billing page or for
                // an inbound purchase order, where the key is blanked.
                mKeyboardView.setPointText("-");
                if(editText!=null) {
                    editText.removeTextChangedListener(mWatcher);
                }
                mKeyboardView.bindEdit((EditText) v);
                mKeyboardView.getInputEdit().addTextChangedListener(mWatcher);
                textView.setSelection(qty.length());
                SkuCheckModel skuCheckModel=(SkuCheckModel)textView.getTag();
                BillingDataManager billingDataManager=BillingDataManager.getInstance();
                boolean isPurchaseIn=!mIsFromBillingPage&&billingDataManager.orderType==OrderType.PURCHASE_ORDER&&billingDataManager.hasOrder()&&billingDataManager.inOutEnum==InOutEnum.IN;
                if(mIsFromBillingPage||isPurchaseIn){
                    mKeyboardView.setPointText("");
                }
                // A zero value is cleared with the watcher detached, so the clear neither writes 0
                // back to the model nor fires onCommit; any other value is selected whole so the
                // next key replaces it.
                if(qty.equals("0")||qty.equals("-0")){
                    mKeyboardView.getInputEdit().removeTextChangedListener(mWatcher);
                    textView.setText("");
                    mKeyboardView.getInputEdit().addTextChangedListener(mWatcher);
                }else{
                    Selection.selectAll(textView.getText());
                }
            }else{
                // A field left empty or holding only a minus sign goes back to 0.
                if(qty.equals("")||qty.equals("-")){
                    textView.setText("0");
                }
            }
        }
    };
    /**
     * Adapter position of the cell that takes keyboard input in non-NORMAL modes; -1 until a cell
     * is focused, clicked or chosen by setCheckTypeEnum.
     */
    private int focusIndex=-1;
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener =new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
            if(mCheckTypeEnum!=CheckTypeEnum.NORMAL){
                if(!mKeyboardView.isShowing){
                    mKeyboardView.show();
                }
            }
            // If there is no focus cell yet, the clicked cell becomes the focus cell and takes the
            // keyboard.
            if(mCheckTypeEnum!=CheckTypeEnum.NORMAL&&focusIndex==-1){
                focusIndex=position;
                EditText curEditText=(EditText)adapter.getViewByPosition(position,R.id.ed_qty_cross);
                mKeyboardView.bindEdit(curEditText);
            }
            // In GROUP mode, clicking any other cell with a sku_id toggles it in or out of the
            // group that shares the typed quantity; the view's tag is the cell's model, set in
            // convert.
            if(mCheckTypeEnum==CheckTypeEnum.GROUP){

                if(focusIndex!=position){
                    SkuCheckModel skuCheckModel=(SkuCheckModel) view.getTag();

                    if(!StringUtil.isEmpty(skuCheckModel.sku_id)){
                        boolean split=!skuCheckModel.isSelected;
                        skuCheckModel.isSelected=split;
                        view.setSelected(skuCheckModel.isSelected);
                        if(split&&!mKeyboardView.isShowing){
                            if(curFocusEdit!=null) {
                                mKeyboardView.bindEdit(curFocusEdit);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, final SkuCheckModel item) {
        // The base binding runs first; the quantity text and colour it sets are replaced below.
        super.convert(helper, item);
        final EditText qtyView = helper.getView(R.id.ed_qty_cross);

        // A new filter is built on every bind, using the billing-page flag as it is at that
        // moment.
        qtyView.setFilters(new InputFilter[] { new SaleStockFilter(qtyView,mIsFromBillingPage) });
        // Two tags: the default tag holds the model for the listeners and watcher, and the keyed
        // tag holds the adapter position that the focus listener reads into focusIndex.
        qtyView.setTag(item);
        qtyView.setTag(R.id.ed_qty_cross, helper.getAdapterPosition());
        qtyView.setSelected(item.isSelected);
        helper.addOnClickListener(R.id.ed_qty_cross);
        // Recycled views keep their listener, so it is attached only once.
        if(qtyView.getOnFocusChangeListener()==null) {
            qtyView.setOnFocusChangeListener(mQtyFocusChangeLister);
        }

        // Red marks an over-stock count: stock "5" with checked_qty 7 gives 5-7=-2, and 7>0, so
        // the text is red.
        helper.setTextColor(R.id.ed_qty_cross, Color.parseColor((StringUtil.toInt(item.stock_qty)-item.checked_qty<0&&item.checked_qty>0) ?"#F95757":"#262A2E"));

        // While curFocusEdit is null, the first bound cell with a sku_id becomes the initial
        // focus; binding the keyboard and requesting focus run 100 ms later through the view's
        // message queue.
        if(curFocusEdit==null&&!StringUtil.isEmpty(item.sku_id)){
            if(qtyView.getText().toString().equals("0")){
                qtyView.setText("");
            }
            curFocusEdit=qtyView;
            qtyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mKeyboardView!=null) {
                        mKeyboardView.bindEdit(qtyView);
                        qtyView.requestFocus();
                    }
                }
            },100);
        }

        // In a multi-cell mode, a selected cell shows the typed quantity capped at its available
        // stock, with negative stock counted as 0. With available 3, typed "5" shows "3", typed
        // "2" shows "2", and an empty typed string shows "". Cells without a sku_id show 0.
        if(mCheckTypeEnum!=CheckTypeEnum.NORMAL&&item.isSelected&&!mIsDoingWitch){
            int muiQty=StringUtil.toInt(mUnNormalQtyStr);
            int saleStk= MinSaleStockHelper.getAvailAbleQty(item,mIsFromBillingPage);
            if(saleStk<0){
                saleStk=0;
            }
            String qty=!StringUtil.isEmpty(item.sku_id)?(saleStk<=muiQty&&!StringUtil.isEmpty(mUnNormalQtyStr)? "" + saleStk: mUnNormalQtyStr):"0";
            qtyView.setText(qty);
        }else{
            String qty=!StringUtil.isEmpty(item.sku_id)?item.checked_qty+"":"0";
            qtyView.setText(qty);
        }


        // Only cells in NORMAL mode, or the focus cell, can take focus, and only if they have a
        // sku_id; the other cells in multi-cell modes cannot be focused, so keyboard input reaches
        // the focus cell alone.
        if(mCheckTypeEnum==CheckTypeEnum.NORMAL||helper.getAdapterPosition()==focusIndex){
            qtyView.setFocusable(!StringUtil.isEmpty(item.sku_id));
            qtyView.setFocusableInTouchMode(!StringUtil.isEmpty(item.sku_id));
            qtyView.setCursorVisible(!StringUtil.isEmpty(item.sku_id));

            if(item.isSelected){
                qtyView.requestFocus();
                mKeyboardView.bindEdit(qtyView);
            }
        }else{
            qtyView.setCursorVisible(false);
            qtyView.setFocusable(false);
            qtyView.setFocusableInTouchMode(false);
        }

        // Cells without a sku_id are faded.
        qtyView.setAlpha(StringUtil.isEmpty(item.sku_id)?0.2f:1.0f);

    }
    public void setOnQtyChangedListener(OnCommitListener onQtyChangedListener) {
        this.onQtyChangedListener = onQtyChangedListener;
    }
    /**
     * Called with two empty strings after each multi-cell update and after each text change the
     * watcher handles.
     */
    OnCommitListener onQtyChangedListener;
    public int getFocusIndex(){
        return focusIndex;
    }
    /**
     * The last text typed in a multi-cell mode, which convert and setColorCheckedQty apply to the
     * selected cells.
     */
    private String  mUnNormalQtyStr="";
    private void doMuilInputListener(String qty){
        if(mCheckTypeEnum!=CheckTypeEnum.NORMAL){
            mUnNormalQtyStr=qty;
            List<SkuCheckModel> skuCheckModels=getData();
            for(SkuCheckModel sku:skuCheckModels){
                if(sku.isSelected&&!StringUtil.isEmpty(sku.sku_id)){
                    int qtyInt=StringUtil.toInt(qty);
                    // Only input without a minus is capped: available 4 with qty "10" gives 4, and
                    // negative available stock gives 0. Input containing "-" is stored as parsed.
                    if(!qty.contains("-")) {
                        int maxStk = MinSaleStockHelper.getAvailAbleQty(sku, mIsFromBillingPage);
                        qtyInt = maxStk <= qtyInt ? maxStk : qtyInt;
                        if (qtyInt < 0) {
                            qtyInt = 0;
                        }
                    }
                    // On the billing page a RETURN line stores the negated value, so 4 becomes -4.
                    if(mIsFromBillingPage){
                        boolean isMinus=sku.billType==BillType.RETURN;
                        qtyInt= isMinus?-qtyInt:qtyInt;
                        sku.checked_qty=qtyInt;
                    }else{
                        sku.checked_qty=qtyInt;
                    }
                }
            }
            // 0: the list is idle (not scrolling)
            if(getRecyclerView().getScrollState()==RecyclerView.SCROLL_STATE_IDLE && !getRecyclerView().isComputingLayout()) {
                notifyDataSetChanged();
            }
            setColorCheckedQty();
        }
        if(onQtyChangedListener!=null){
            onQtyChangedListener.onCommit("","");
        }
    }

    /**
     * In ALL mode, each cached colour total is set to the parsed typed quantity, without the
     * per-cell stock cap.
     */
    private void setColorCheckedQty() {
        if(mCheckTypeEnum==CheckTypeEnum.ALL && cacheColorSkusModels!=null){
            for(ColorSkusModel colorSkusModel:cacheColorSkusModels)
                colorSkusModel.color_checked_qty= StringUtil.toInt(mUnNormalQtyStr);
        }
    }

    /**
     * A single watcher instance that the focus listener moves from field to field.
     */
    private MWatcher mWatcher=new MWatcher();
    class MWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Text is ignored unless it comes from the focused field that is also curFocusEdit, so
            // text set on any other field changes no model.
            if(mCheckTypeEnum==CheckTypeEnum.NORMAL){
                View view= getRecyclerView().findFocus();
                if(view!=null&&curFocusEdit!=null&&curFocusEdit==view){
                    String qty=editable.toString();
                    SkuCheckModel skuCheckModel=(SkuCheckModel)curFocusEdit.getTag();
                    if(skuCheckModel!=null){
                        // Parses the text into checked_qty and recolours the field with the same
                        // over-stock rule that convert uses.
                        skuCheckModel.checked_qty=StringUtil.toInt(qty);
                        curFocusEdit.setTextColor(Color.parseColor(StringUtil.toInt(skuCheckModel.stock_qty)-skuCheckModel.checked_qty<0 && skuCheckModel.checked_qty>0  ?"#F95757":"#262A2E"));

                        BillingDataManager dataManager = BillingDataManager.getInstance();
                        boolean showMinusBillPage = false;
                        if(!mIsFromBillingPage&&dataManager.orderType==OrderType.PURCHASE_ORDER&&dataManager.hasOrder()&&dataManager.inOutEnum==InOutEnum.OUT){
                            showMinusBillPage = true;
                        }
                        // For an outbound purchase order off the billing page, or a RETURN line on
                        // it, a positive count is rewritten with a leading minus. The rewrite
                        // re-enters this watcher, which then parses a negative value and stops;
                        // typing 5 shows "-5" and stores -5, and the caret moves to the end 100 ms
                        // later.
                        if(showMinusBillPage || (mIsFromBillingPage&&skuCheckModel.billType==BillType.RETURN)){
                            if(skuCheckModel.checked_qty>0) {
                                curFocusEdit.setText("-" + skuCheckModel.checked_qty);
                                curFocusEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                    }
                                }, 100);
                            }
                        }
                    }
                }
            }else{
                View view= getRecyclerView().findFocus();
                if(view!=null&&curFocusEdit!=null&&curFocusEdit==view){
                    // Typing ends the suppression set by setCheckTypeEnum, so convert shows the
                    // shared quantity again.
                    mIsDoingWitch=false;
                    String  qty=editable.toString();
                    doMuilInputListener(qty);
                }
            }
            if(onQtyChangedListener!=null){
                onQtyChangedListener.onCommit("","");
            }
        }
    }
}
