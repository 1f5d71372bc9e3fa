/*
 * Shows a bottom popup for adding one product's SKUs with per-SKU quantities, a color filter, a
 * shared "all quantity" field and a custom number keyboard. setProductModel must run after
 * construction: it loads the SKUs into the adapter, builds the color-to-SKU map and fills the
 * header. Every quantity change, whether from row buttons, the all-quantity field or its buttons,
 * writes the string qty on each SkuModel and then recalculates totals over every SKU of the
 * product. Committing keeps only SKUs with a quantity or a poi_id and passes the product to
 * OnCommitListener, with type 1 from the keyboard button and 0 from the commit buttons.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SkusAdapter;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGoodsPopu extends BasePopu implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SkusAdapter mAdapter;
    private EditText mAllQtyEdit;
    private View mMinusAllBtn;
    private View mAddAllBtn;
    private ImageView mGoodsImg;
    private TextView mSpecTipText;
    private TextView mIIdText;
    private TextView mGoodsPriceText;
    private ImageView mIvClose;
    private TextView mTotalQtyText;
    private TextView mTotalAmountText;
    private Button mCommitBtn;
    /**
     * Stays null until setOnCommitListener is called; while it is null, commits only show the
     * "select at least one item" toast.
     */
    OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_add_goods;
    }

    /**
     * Holds the product shown; getSelectedModel replaces its skus list with the selected subset.
     */
    private ProductModel productModel;

    public AddGoodsPopu(Activity activity) {
        super(activity);
    }

    /**
     * Must be called after construction, because mAdapter only exists once initView has run from
     * the superclass constructor.
     */
    public void setProductModel(ProductModel productModel) {
        this.productModel = productModel;
        mAdapter.setNewData(productModel.skus);
        initData();
    }

    private ColorCheckManager colorCheckManager;
    /**
     * Maps each color name, plus the "全部" entry inserted at position 0, to the SKUs shown when
     * that color chip is checked.
     */
    private Map<String, ArrayList<SkuModel>> mAllSkusMap;

    /**
     * Runs from the BasePopu constructor, before this class's field initializers; the fields it
     * assigns have no initializers, so the values it stores are kept.
     */
    @Override
    protected void initView() {
        // Position 0 is the "全部" entry that initData inserts, so only that chip puts the adapter
        // in show-all mode; the bounds check skips positions past the color list.
        colorCheckManager = new ColorCheckManager(activity, (FlowLayout) findViewById(R.id.layout_colors), new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                if (position < productModel.colorList.size()) {
                    String color = productModel.colorList.get(position);
                    mAdapter.setShowAllSkus(position == 0);
                    mAdapter.setNewData(mAllSkusMap.get(color));
                }
            }
        });
        mMinusAllBtn = findViewById(R.id.btn_minus_all);
        mAddAllBtn = findViewById(R.id.btn_add_all);
        mAllQtyEdit = (EditText) findViewById(R.id.ed_qty_all);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_skus);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mKeyBordView = (KeyBordView) findViewById(R.id.keybord);
        mKeyBordView.setDismiss();
        // setMaxNum(8, 4) is passed to the keyboard as is.
        mKeyBordView.setMaxNum(8, 4);
        mKeyBordView.setPayBtnStr("立即\n添加");
        mAdapter = new SkusAdapter();
        mAdapter.setKeyBordView(mKeyBordView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mGoodsImg = (ImageView) findViewById(R.id.iv_goods);
        mIIdText = (TextView) findViewById(R.id.tv_i_id);
        mGoodsPriceText = (TextView) findViewById(R.id.tv_price);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mTotalQtyText = (TextView) findViewById(R.id.tv_qty_total);
        mTotalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        initListener();
    }

    private KeyBordView mKeyBordView;

    /**
     * Wires the keyboard, the row buttons, the all-quantity field and the buttons; every quantity
     * path ends in calucateQtyAndAmount.
     */
    private void initListener() {
        mAllQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyBordView.setPointText("");
                    mKeyBordView.bindEdit(mAllQtyEdit);
                }
            }
        });
        // Pressing the keyboard's commit key while a row field has focus moves focus to the next
        // field below. It closes the keyboard only when the all-quantity field has focus, nothing
        // has focus, or no field lies below.
        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getmEasyPopup().getContentView().findFocus();
                if (view != null && view != mAllQtyEdit) {//下一个
                    View nextFocus = ((ViewGroup) getmEasyPopup().getContentView()).focusSearch(view, View.FOCUS_DOWN);
                    if (nextFocus != null) {
                        nextFocus.requestFocus();
                        return;
                    }
                }
                mKeyBordView.dismiss();
            }
        });
        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {
                // Shifts the popup by the keyboard height less two commit-button heights and 10dp,
                // over 200 ms. For example, a 600px keyboard with 100px buttons at density 3 gives
                // 600 - 200 - 30 = 370px.
                int offset = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(activity, 10);
                Animator.translate(getmEasyPopup().getContentView(), 0, 0, getmEasyPopup().getContentView().getTop() + offset, getmEasyPopup().getContentView().getTop(), 200);
            }

            @Override
            public void onDismiss() {
                int offset = mKeyBordView.getHeight() - mCommitBtn.getHeight() * 2 - ViewUtil.dp2px(activity, 10);
                Animator.translate(getmEasyPopup().getContentView(), 0, 0, getmEasyPopup().getContentView().getTop(), getmEasyPopup().getContentView().getTop() + offset, 200);
                // Clearing focusability means the all-quantity field only regains focus through
                // its click handler, which turns focusability back on.
                mAllQtyEdit.setFocusable(false);
                mAllQtyEdit.setFocusableInTouchMode(false);
            }
        });
        mAdapter.setOnQtyChangedListener(new SkusAdapter.OnQtyChangedListener() {
            @Override
            public void onQtyChanged() {
                calucateQtyAndAmount();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the count from the model rather than the row's view, because the view is
                // looked up by position and may be null.
                SkuModel skuModel = mAdapter.getData().get(position);
                int qty = StringUtil.toInt(skuModel.qty);
                EditText editText = (EditText) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
                if (view.getId() == R.id.btn_minus) {
                    // Minus stops at zero, so a row never goes negative, and the sound plays only
                    // when the count actually drops.
                    if (qty > 0) {
                        qty--;
                        ((BaseActivity) activity).playMul();
                    }
                } else {
                    // Leaving zero restores the row's minus button to full opacity.
                    if (qty == 0) {
                        View minusBtn = mAdapter.getViewByPosition(position, R.id.btn_minus);
                        if (minusBtn != null) {
                            minusBtn.setAlpha(1f);
                        }
                    }
                    qty++;
                    ((BaseActivity) activity).playAdd();
                }
                // The model is updated even when no row view is found, so totals and commit use
                // the new count either way.
                skuModel.qty = qty + "";
                if (editText != null) {
                    editText.setText(qty + "");
                }
                calucateQtyAndAmount();
            }
        });
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                // The focus check means only typing into the field spreads the value to the rows,
                // not a setText from the add/minus-all buttons while the field is unfocused.
                if (mAllQtyEdit.isFocused()) {
                    doAllQtyChange(StringUtil.toInt(mAllQtyEdit.getText().toString()));
                }
            }
        });
        mAddAllBtn.setOnClickListener(this);
        mMinusAllBtn.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mAllQtyEdit.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // The keyboard's pay button is routed into onClick as btn_pay, which commits with type 1.
        mKeyBordView.setPayListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_all) {
            int qty = StringUtil.toInt(mAllQtyEdit.getText().toString());
            qty++;
            doAllQtyChange(qty);
            mAllQtyEdit.setText(qty + "");
            ((BaseActivity) activity).playAdd();

        } else if (v.getId() == R.id.btn_minus_all) {
            int qty = StringUtil.toInt(mAllQtyEdit.getText().toString());
            // At zero the minus-all button does nothing, so the shared quantity never drops below
            // 0.
            if (qty == 0) return;
            qty--;
            doAllQtyChange(qty);
            mAllQtyEdit.setText(qty + "");
            if (qty > -1) {
                ((BaseActivity) activity).playMul();
            }
        } else if (v.getId() == R.id.ed_qty_all) {
            mAllQtyEdit.setFocusable(true);
            mAllQtyEdit.setFocusableInTouchMode(true);
            mAllQtyEdit.requestFocus();
            mKeyBordView.bindEdit(mAllQtyEdit);
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_pay) {
            // Commits with type 1 and closes; with nothing selected or no listener, it shows a
            // toast and plays the tip sound instead.
            ProductModel productModel = getSelectedModel();
            if (productModel != null && onCommitListener != null) {
                onCommitListener.onCommit(productModel, 1);
                dismiss();
            } else {
                ToastUtil.getInstance().showToast("请至少选择一件商品");
                ((BaseActivity) activity).playTip();
            }
        } else if (v.getId() == R.id.btn_next || v.getId() == R.id.btn_commit) {
            ProductModel productModel = getSelectedModel();
            if (productModel != null && onCommitListener != null) {
                onCommitListener.onCommit(productModel, 0);
                dismiss();
            } else {
                ToastUtil.getInstance().showToast("请至少选择一件商品");
                ((BaseActivity) activity).playTip();
            }
        }
    }

    /**
     * Negative values are ignored. Otherwise every SKU currently in the adapter, which may be only
     * the checked color's list, gets this count, and the minus-all button is dimmed to 0.3 at
     * zero.
     */
    private void doAllQtyChange(int qty) {
        if (qty < 0) return;
        if (qty == 0) {
            mMinusAllBtn.setAlpha(0.3f);
        } else {
            mMinusAllBtn.setAlpha(1f);
        }
        for (SkuModel skuModel : mAdapter.getData()) {
            skuModel.qty = qty + "";
        }
        mAdapter.notifyDataSetChanged();
        calucateQtyAndAmount();
    }

    /**
     * The SKU number and cost price shown come from the first SKU; when the list is empty they are
     * left unchanged.
     */
    private void initData() {
        if (productModel != null && productModel.skus != null) {
            if (productModel.skus.size() > 0) {
                mIIdText.setText(productModel.skus.get(0).i_id);
                mGoodsPriceText.setText(productModel.skus.get(0).cost_price);
            }
            mAdapter.setHasSize(hasSize(productModel.skus));
            if (productModel.colorList != null) {
                mAllSkusMap = new HashMap<>();
                // Inserts "全部" into the product's own color list, and mAllSkusMap maps it to the
                // full SKU list.
                productModel.colorList.add(0, "全部");
                mAllSkusMap.put("全部", productModel.skus);
                colorCheckManager.initData(productModel.colorList);
                for (String color : productModel.colorList) {
                    ArrayList<SkuModel> skuModels;
                    if (mAllSkusMap.containsKey(color)) {
                        skuModels = mAllSkusMap.get(color);
                    } else {
                        skuModels = new ArrayList<>();
                        mAllSkusMap.put(color, skuModels);
                    }
                    // Color and size are re-parsed for each SKU before matching, so SKUs that only
                    // carry properties_value get a color to compare against.
                    for (SkuModel skuModel : productModel.skus) {
                        setSkuColorAndSize(skuModel);
                        if (skuModel.color.equals(color)) {
                            skuModels.add(skuModel);
                        }
                    }
                }
            }
            // Falls back to the first SKU that has a picture when the first SKU has none; pic
            // stays null if no SKU has one.
            String pic = productModel.skus.isEmpty() ? null : productModel.skus.get(0).pic;
            if (StringUtil.isEmpty(pic)) {
                for (SkuModel skuModel : productModel.skus) {
                    if (!StringUtil.isEmpty(skuModel.pic)) {
                        pic = skuModel.pic;
                        break;
                    }
                }
            }
            ((BaseActivity) activity).gotoShowRoundImgActUrl(pic, mGoodsImg, 10);
        }
    }

    /**
     * Returns true once any SKU has a non-empty size, and false for an empty list.
     */
    private boolean hasSize(List<SkuModel> datas) {
        for (SkuModel data : datas) {
            if (!StringUtil.isEmpty(data.size)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 从 properties_value 解析颜色和尺码
     *
     * @param data
     */
    public void setSkuColorAndSize(SkuModel data) {
        // Tracks whether properties_value originally held a separator, so that an added ";" is
        // removed again at the end.
        boolean isContainSplit = true;
        if (StringUtil.isEmpty(data.properties_value)) {
            data.properties_value = ";";
            isContainSplit = false;
        }
        // A full-width "；" is turned into ";" only when no ASCII ";" is already present.
        if (!StringUtil.isEmpty(data.properties_value) && !data.properties_value.contains(";") && data.properties_value.contains("；")) {
            data.properties_value = data.properties_value.replace("；", ";");
        }
        if (!data.properties_value.contains(";")) {
            data.properties_value = data.properties_value + ";";
            isContainSplit = false;
        }
        if (data.properties_value.contains(";") && data.properties_value.split(";").length == 1) {
            data.properties_value = "" + data.properties_value;
            isContainSplit = false;
        }
        // Existing color and size are kept, trimmed, only when both are non-empty. Otherwise both
        // are split from properties_value around the first ";": "Red;L" gives "Red" and "L", and
        // "Red" becomes "Red;", giving "Red" and "", then "Red" again.
        if (!StringUtil.isEmpty(data.color) && !StringUtil.isEmpty(data.size)) {
            data.color = data.color.trim();
            data.size = data.size.trim();
        } else {
            data.color = data.properties_value.substring(0, data.properties_value.indexOf(";")).trim();
            data.size = data.properties_value.substring(data.properties_value.indexOf(";") + 1, data.properties_value.length()).trim();
        }
        if (isContainSplit == false) {
            data.properties_value = data.properties_value.replace(";", "");
        }
    }


    //计算总数和总金额展示
    private void calucateQtyAndAmount() {
        // Sums over every SKU of the product, not just the visible color, using decimal string
        // math. For example, cost 12.5 x 2 plus 3 x 1 gives a quantity of 3 and an amount of 28.
        int totalQty = 0;
        String totalAmount = "0";
        for (SkuModel datum : productModel.skus) {
            totalQty += StringUtil.toInt(datum.qty);
            String multiply = CurrencyUtil.multiplyBigDecimal(datum.cost_price, StringUtil.toInt(datum.qty) + "");
            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, multiply);
        }
        mTotalQtyText.setText(totalQty + "");
        mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
    }

    public interface OnCommitListener {
        //type 1 键盘上的立即添加  0 提交按钮
        void onCommit(ProductModel productModel, int type);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Keeps SKUs with a positive quantity or a non-empty poi_id, stores that list back into
     * productModel.skus and returns the same object, or null when none match.
     */
    private ProductModel getSelectedModel() {
        ArrayList<SkuModel> list = new ArrayList<>();
        for (SkuModel skuModel : productModel.skus) {
            if (StringUtil.toInt(skuModel.qty) > 0 || !StringUtil.isEmpty(skuModel.poi_id)) {//有数量 或者 有 poi_id
                list.add(skuModel);
            }
        }
        if (!list.isEmpty()) {
            productModel.skus = list;
            return productModel;
        }
        return null;
    }
}
