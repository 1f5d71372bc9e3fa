/*
 * Renders one row of a SKU grid in one of three forms, chosen by the constructor: size labels, a
 * non-editable color header column, or editable quantity cells. Quantity editing goes through a
 * shared KeyBordView. When a cell gains focus, the focus listener binds that cell to the keyboard
 * and moves mWatcher onto the keyboard's input edit. In NORMAL mode, MWatcher writes the typed
 * number into the focused cell's SkuCheckModel; in other check modes, doMuilInputListener applies
 * it to all selected cells and redraws. setKeyBordView must be called before cells are clicked,
 * focused or bound selected, because the listeners and convert dereference it.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.style.view.xbanner.OnMultiTouchListener;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.ui.home.model.SkuCheckChangeMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

// 商品表格中的横向 详情 首行

public class GoodsCrossSkusAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    /**
     * showSize makes cells show item.size; showColor, set when the int constructor receives 0,
     * makes them a read-only color column; when both are false, cells are editable quantities.
     */
    private boolean showSize, showColor;
    private KeyBordView mKeyBordView;
    private boolean mIsFromBillingPage;
    /**
     * In NORMAL mode each cell is edited on its own; any other mode makes one input apply to every
     * selected cell.
     */
    private CheckTypeEnum mCheckTypeEnum = CheckTypeEnum.NORMAL;
    /**
     * convert redraws selected cells with this value during a multi-cell edit, so they all show
     * the text being typed.
     */
    private String mUnNormalQtyStr = ""; //暂存在其他模式下输入的值
    /**
     * True right after setCheckTypeEnum, so the next redraw shows each model's stored checked_qty;
     * MWatcher clears it when input arrives in a non-NORMAL mode.
     */
    private boolean mIsDoingWitch = false;
    /**
     * Adapter position of the quantity cell that last took focus, or -1 before any; in non-NORMAL
     * modes convert leaves only this position focusable.
     */
    private int foucusIndex = -1;
    /**
     * MWatcher acts only while this is still the RecyclerView's focused view, which keeps it from
     * reacting to text set on other cells.
     */
    private EditText curFocusEdit;

    public void setIsFromBillingPage(boolean isFromBillingPage) {
        this.mIsFromBillingPage = isFromBillingPage;
    }

    /**
     * Only this constructor registers the child click listener and creates mWatcher.
     */
    public GoodsCrossSkusAdapter(int type) {
        super(R.layout.item_goods_cross);
        showColor = type == 0;
        setOnItemChildClickListener(onItemChildClickListener);
        mWatcher = new MWatcher();

    }

    /**
     * In non-NORMAL modes a click shows the keyboard, and the first click (foucusIndex -1) binds
     * that cell and becomes the focus position, so it is not toggled. In GROUP mode any other
     * clicked cell with a sku_id flips its selection. For example, with focus at 3, clicking cell
     * 5 flips model 5's isSelected and its view state.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
                if (!mKeyBordView.isShowing) {
                    mKeyBordView.show();
                }
            }
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
                if (foucusIndex == -1) {
                    foucusIndex = position;
                    EditText editText = (EditText) adapter.getViewByPosition(position, R.id.tv_qty_size);
                    mKeyBordView.bindEdit(editText);
                }
            }
            if (mCheckTypeEnum == CheckTypeEnum.GROUP && foucusIndex != position) {
                // The tag is the SkuCheckModel that convert stores on editable cells.
                SkuCheckModel model = (SkuCheckModel) view.getTag();
                if (StringUtil.isEmpty(model.sku_id)) {
                    return;
                }
                model.isSelected = !model.isSelected;
                view.setSelected(model.isSelected);
            }
        }
    };

    public void setCheckTypeEnum(CheckTypeEnum checkTypeEnum) {
        mCheckTypeEnum = checkTypeEnum;
        mIsDoingWitch = true;
    }

    public void setIsDoingWitch(boolean isDoingWitch) {
        mIsDoingWitch = isDoingWitch;
    }

    public int getFoucusIndex() {
        return foucusIndex;
    }

    public CheckTypeEnum getCheckTypeEnum() {
        return mCheckTypeEnum;
    }

    public GoodsCrossSkusAdapter(boolean showSize) {
        super(R.layout.item_search_sku_size_tipnew);
        this.showSize = showSize;
    }

    public void setKeyBordView(KeyBordView mKeyBordView) {
        this.mKeyBordView = mKeyBordView;
    }

    @Override
    protected void convert(final BaseViewHolder holder, SkuCheckModel item) {
        if (showSize) {
            holder.setText(R.id.tv_qty_size, "" + item.size);
        } else if (showColor) {
            // On the billing page the color header is tinted by bill type: red for SALE, green for
            // everything else.
            if (mIsFromBillingPage)
                holder.setTextColor(R.id.tv_qty_size, item.billType == BillType.SALE ? Color.parseColor("#D9353C")  : Color.parseColor("#04C56A") );
            holder.setText(R.id.tv_qty_size, "" + item.color);
            holder.setVisible(R.id.line, true);
            holder.getView(R.id.tv_qty_size).setFocusable(false);
            holder.getView(R.id.tv_qty_size).setFocusableInTouchMode(false);
            holder.setTag(R.id.tv_qty_size, item.color);
            if (onMultiTouchListener != null) {
                holder.getView(R.id.tv_qty_size).setOnTouchListener(onMultiTouchListener);
            }
        } else {
            final EditText view = holder.getView(R.id.tv_qty_size);
            view.setTag(item);
            // The position is stored under the view id key for the focus listener, while the plain
            // tag carries the model.
            view.setTag(R.id.tv_qty_size, holder.getAdapterPosition());

            //色码表选中状态
            view.setSelected(item.isSelected);

            holder.addOnClickListener(R.id.tv_qty_size);
            // The listener reads everything from tags, so a recycled view keeps its listener
            // across binds.
            if(view.getOnFocusChangeListener() == null) {
                view.setOnFocusChangeListener(mQtyFocusChangeLister);
            }

            // Only a selected cell in a multi-edit mode, with no mode change pending, shows
            // mUnNormalQtyStr; for example, in GROUP mode after typing "5", every selected cell
            // shows "5".
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL || !item.isSelected || mIsDoingWitch) {
                view.setText("" + item.checked_qty);
            } else {
                view.setText(mUnNormalQtyStr);
            }

            // 标品显示全部
            if(mCheckTypeEnum == CheckTypeEnum.NORMAL || holder.getAdapterPosition() == foucusIndex) {
                view.setFocusable(!StringUtil.isEmpty(item.sku_id));
                view.setFocusableInTouchMode(!StringUtil.isEmpty(item.sku_id));
                view.setCursorVisible( !StringUtil.isEmpty(item.sku_id));
                if (item.isSelected) {
                    view.requestFocus();
                    mKeyBordView.bindEdit(view);
                }
            } else {
                view.setCursorVisible(false);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }

            //颜色，正数红，零灰，负数绿
            if(item.checked_qty == 0 ) {
                view.setTextColor(Color.parseColor("#999999"));
            }
            else if(item.checked_qty > 0) {
                view.setTextColor(Color.parseColor("#D9353C"));
            }
            else {
                view.setTextColor(Color.parseColor("#04C56A"));
            }

            //没有sku的格子半透明
            view.setAlpha(StringUtil.isEmpty(item.sku_id) ? 0.2f : 1.0f);
        }
    }

    OnMultiTouchListener onMultiTouchListener;

    public void setOnMultiTouchListener(OnMultiTouchListener onMultiTouchListener) {
        this.onMultiTouchListener = onMultiTouchListener;
    }

    MWatcher mWatcher;

    /**
     * Focus gain moves keyboard binding and watcher to this cell; focus loss restores "0" for an
     * empty or lone "-" entry.
     */
    View.OnFocusChangeListener mQtyFocusChangeLister = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // 标品颜色模式
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                view.setSelected(hasFocus);
            }
            EditText textView = (EditText) view;
            String str = textView.getText().toString();
            if(hasFocus) {
                foucusIndex = (int) textView.getTag(R.id.tv_qty_size);
                curFocusEdit = textView;
                // Detaching from the previous input edit before attaching to the new one keeps a
                // single mWatcher registered; otherwise each focus change would add another copy
                // and afterTextChanged would run several times.
                EditText inputEt = mKeyBordView.getInputEdit();
                if(inputEt != null)
                    inputEt.removeTextChangedListener(mWatcher);
                mKeyBordView.bindEdit(textView);
                mKeyBordView.getInputEdit().addTextChangedListener(mWatcher);

                textView.setSelection(str.length());
                SkuCheckModel model = (SkuCheckModel)textView.getTag();
                BillingDataManager manager = BillingDataManager.getInstance();
                boolean isPurchaseIn = !mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER && manager.hasOrder() && manager.inOutEnum == InOutEnum.IN);
                if(mIsFromBillingPage || isPurchaseIn ) {
                    mKeyBordView.setPointText(isPurchaseIn ? "" : "");
                }

                // A zero value is cleared so the next key starts fresh, with the watcher detached
                // so the clearing isn't treated as input; any other value is fully selected so
                // typing replaces it.
                if(str.equals("0") || str.equals("-0")){
                    mKeyBordView.getInputEdit().removeTextChangedListener(mWatcher);
                    textView.setText("");
                    mKeyBordView.getInputEdit().addTextChangedListener(mWatcher);
                }
                else{
                   Selection.selectAll(textView.getText());

                }
            }
            else{
                // Only the displayed text and its grey color are reset here; the model is not
                // written.
                if(str.equals("") || str.equals("-")) {
                    textView.setText("0");
                    textView.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    };

    /**
     * In non-NORMAL modes, parses numStr and writes it to every selected model that has a sku_id.
     * On the billing page the sign follows the bill type: "7" or "-7" gives -7 for RETURN and 7
     * otherwise; elsewhere the value is used as typed. It then redraws all rows, and every mode
     * posts a change message with an empty color.
     */
    private void doMuilInputListener(String numStr) {
        int integerNum = StringUtil.toInt(numStr);
        if(mCheckTypeEnum != CheckTypeEnum.NORMAL) {
            mUnNormalQtyStr = numStr;
            //先改model再更新布局
            List<SkuCheckModel> dataList = getData();
            for (SkuCheckModel mod : dataList) {
                if (mod.isSelected) {
                    if(StringUtil.isEmpty(mod.sku_id)) {
                        continue;
                    }
                    if(mIsFromBillingPage) {
                        mod.checked_qty = mod.billType == BillType.RETURN ? -Math.abs(integerNum) : Math.abs(integerNum);
                    }
                    else {
                        mod.checked_qty = StringUtil.toInt(numStr);
                    }
                }
            }
            notifyDataSetChanged();
        }
        EventBus.getDefault().post(new SkuCheckChangeMessage(""));
    }

    /**
     * Attached to the keyboard's input edit, not to the cells.
     */
    class MWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Writes the parsed quantity into the focused cell's model and posts the change with
            // that model's color.
            if(mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                final View view = getRecyclerView().findFocus();
                if(view != null && curFocusEdit != null) {
                    if( curFocusEdit == view) {
                        String str = editable.toString();
                        SkuCheckModel model = (SkuCheckModel)curFocusEdit.getTag();
                        if(model != null) {
                            model.checked_qty = StringUtil.toInt(str);
                            EventBus.getDefault().post(new SkuCheckChangeMessage(model.color));

                            curFocusEdit.setTextColor(Color.parseColor(curFocusEdit.getText().toString().contains("-") ? "#04C56A" : "#D9353C"));

                            BillingDataManager manager = BillingDataManager.getInstance();
                            boolean isPurchaseOut = !mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER && manager.hasOrder() && manager.inOutEnum == InOutEnum.OUT);
                            // For purchase-out outside the billing page, or a RETURN line on it, a
                            // positive entry is rewritten with a leading "-" (typing "3" shows
                            // "-3"). The cursor is moved to the end after a 100 ms delay.
                            if(isPurchaseOut || (mIsFromBillingPage && model.billType == BillType.RETURN) ) {
                                if(model.checked_qty > 0) {
                                    curFocusEdit.setText("-"+model.checked_qty);

                                    curFocusEdit.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                        }
                                    },100 );
                                }
                            }

                        }
                    }
                }
            }
            else {
                // Clears mIsDoingWitch so convert shows the typed value on selected cells, then
                // spreads the input to all selected cells.
                final View view = getRecyclerView().findFocus();
                if(view != null && curFocusEdit != null) {
                    if(curFocusEdit == view) {
                        mIsDoingWitch = false;
                        String str = editable.toString();
                        doMuilInputListener(str);
                    }
                }

            }

        }
    }

}
