/*
 * Creates a new goods item or shows and edits an existing one, depending on whether the "id" extra
 * is present. In edit mode onCreate loads the item from the server and bindView fills the fields,
 * the colour list and the SKU lists. Picking colours and sizes rebuilds mSkuModels as every colour
 * × size pair, reusing entries in mCachedSkuModels so earlier edits survive. The price, stock and
 * SKU-code screens take the list and return an edited one, either as an intent extra or through
 * staticModels. Submitting checks permissions and fields, builds JSON from the views and SKUs, and
 * posts it. mHasChangedData decides whether submit proceeds and whether leaving asks for
 * confirmation.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.StockModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GoodsNewActivity extends BaseActivity {
    /**
     * Filled from the loaded item's autoid in bindView and sent back as auto_id on commit; stays
     * null when creating.
     */
    private String auto_id;//编辑时用到   
    /**
     * The "id" extra; empty means create mode. It also picks the title, the permission keys, the
     * "isnew" flag and old_i_id, and is the id used for delete, enable and disable.
     */
    private String i_id;
    private EditText mIIdEdit;//商品款号
    private EditText mGoodsNameEdit;//商品名称
    private EditText mSalePriceEdit;
    private EditText mCostPriceEdit;
    private TextView mSalePriceText;
    private TextView mCostPriceText;
    private ImageView mSalePriceImg;
    private ImageView mCostPriceImg;
    private ImageView moreBtn;
    private TextView mColorText;//商品颜色
    private TextView mSizeText;//商品尺码
    private TextView mStockText;
    private TextView mLabelText;
    private ImageView mIIdPicImg;//款号图片
    private TextView mRemarkText;
    private TextView mSupplierText;
    /**
     * Request codes that route results in onActivityResult. The picture-picker code is checked
     * before these, so a code equal to it would be handled as a picture result.
     */
    private int REQUEST_COLOR = 10;
    private int REQUEST_SIZE = 11;
    private int REQUEST_EDIT_PRICE = 12;
    private int REQUEST_EDIT_STOCK = 13;
    private int REQUEST_CODE_SUPPLIER = 14;
    private int REQUEST_CODE_LABELS = 15;
    private int REQUEST_EDIT_SKUID = 16;//商品编码编辑
    private LinearLayout mContentLayout;
    private LinearLayout mEnableLayout;
    public PictureSelectorHelper picPickHeleper;
    private View mDelImgBtn;
    private SlideSwitch mSwitch;
    /**
     * Set by focused edits, the remark dialog and every RESULT_OK result. Submit refuses to run
     * while it is false, and doFinishPage asks for confirmation while it is true.
     */
    private boolean mHasChangedData;//是否编辑

    /**
     * Every SKU built or loaded on this screen. getSameSpecSkuModel looks here by colour and size,
     * so a colour or size that is dropped and picked again gets back its earlier prices and stock.
     */
    ArrayList<SkuModel> mCachedSkuModels = new ArrayList<>();//使用缓存，以控制尺寸色码
    /**
     * SKUs for the currently chosen colour × size pairs; this is the list sent on commit. It is
     * replaced by the list each edit screen returns.
     */
    ArrayList<SkuModel> mSkuModels = new ArrayList<>();
    /**
     * Used when a list has more than 100 SKUs: the enter* methods store it here instead of in the
     * intent. onActivityResult falls back to it when the result has no "skuModels" extra, and
     * onDestroy clears it.
     */
    public static ArrayList<SkuModel> staticModels;
    /**
     * Chosen colours, each with its picture. The colour picker receives this list, and
     * getSkusJsonArry copies its pictures onto the SKUs.
     */
    private ArrayList<ItemModel> mColorArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener, because the listeners attach to the views it
        // looks up and because it reads i_id.
        setContentView(R.layout.activity_goods_new);
        initView();
        initListener();
        QnUploadHelper.init();
        // The more-menu and the detail request exist only in edit mode.
        if (!StringUtil.isEmpty(i_id)) {
            initMoreBtn();
            getGoodsDetial();
        }
    }

    private void initView() {
        setWhiteBarColor();
        // "i_id_string" only prefills the style-number field; it does not switch the screen into
        // edit mode.
        i_id = getIntent().getStringExtra("id");
        String idStr = getIntent().getStringExtra("i_id_string");
        initTitleLayout(StringUtil.isEmpty(i_id) ? "新增商品" : "商品详情");
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
        mEnableLayout = (LinearLayout) findViewById(R.id.layout_enable);
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        mDelImgBtn = findViewById(R.id.btn_del_img);
        mIIdPicImg = (ImageView) findViewById(R.id.iv_pic_iid);
        mIIdEdit = (EditText) findViewById(R.id.ed_i_id);
        if (idStr != null)
            mIIdEdit.setText(idStr);
        mGoodsNameEdit = (EditText) findViewById(R.id.ed_goods_name);
        mSalePriceEdit = (EditText) findViewById(R.id.ed_sale_price);
        mCostPriceEdit = (EditText) findViewById(R.id.ed_cost_price);
        mSalePriceText = (TextView) findViewById(R.id.tv_sale_price);
        mCostPriceText = (TextView) findViewById(R.id.tv_cost_price);
        mSalePriceImg = (ImageView) findViewById(R.id.iv_arrow_sale);
        mCostPriceImg = (ImageView) findViewById(R.id.iv_arrow_cost);
        mColorText = (TextView) findViewById(R.id.tv_color);
        mSizeText = (TextView) findViewById(R.id.tv_size);
        mStockText = (TextView) findViewById(R.id.tv_stock);
        mSupplierText = (TextView) findViewById(R.id.tv_supplier);
        mSwitch = (SlideSwitch) findViewById(R.id.slide);
        // The cost-price row is hidden entirely when BillingDataManager turns off cost display.
        findViewById(R.id.layout_cost).setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        mLabelText = (TextView) findViewById(R.id.tv_labels);
        mRemarkText = (TextView) findViewById(R.id.tv_remark);
    }

    /**
     * Runs only in edit mode. setChildViewClickAble dereferences moreBtn, which is assigned only
     * here, so that method must not be reached before this one.
     */
    private void initMoreBtn() {
        moreBtn = (ImageView) findViewById(R.id.btn_2);
        moreBtn.setVisibility(View.VISIBLE);
        Animator.rotate(moreBtn, 0, 90, 0);

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MenuItemPopu menuItemPopu = new MenuItemPopu(GoodsNewActivity.this, new String[]{"停用商品", "删除商品"});
                menuItemPopu.setDimView(new LinearLayout(GoodsNewActivity.this));
                menuItemPopu.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen item is matched by its text. Anything other than the delete
                        // entry is treated as disabling, which passes true to
                        // setGoodsEnableStatus.
                        if (((TextView) v).getText().equals("删除商品")) {
                            deleteGoods();
                        } else {
                            setGoodsEnableStatus(true);
                        }
                        menuItemPopu.dismiss();
                    }
                });
                menuItemPopu.showAsDropDown(moreBtn);
            }
        });
        // btn_enable lives in mEnableLayout, which bindView shows only for disabled items; it
        // passes false to re-enable.
        findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGoodsEnableStatus(false);
            }
        });
    }

    private void initListener() {
        mIIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user typing counts as a change. bindView and setRangPriceText set text
                // while the field is unfocused, so they do not mark the data as edited.
                if (mIIdEdit.isFocused()) {
                    mHasChangedData = true;
                    String str = mIIdEdit.getText().toString();
                    // Cuts input to 20 characters and moves the cursor to the end. The nested
                    // setText fires this watcher again, but with 20 characters or fewer it stops
                    // there.
                    if (str.length() > 20) {
                        mIIdEdit.setText(str.substring(0, 20));
                        mIIdEdit.setSelection(mIIdEdit.getText().toString().length());
                        showToast("最多只能输入20个文字");
                    }
                }

            }
        });
        mGoodsNameEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mGoodsNameEdit.isFocused()) {
                    mHasChangedData = true;
                }
            }
        });
        mIIdPicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under
                // PictureSelectorHelper.REQUEST_CODE_PICK_PIC and is then uploaded.
                picPickHeleper.choosePicLowQuality(GoodsNewActivity.this, 1);
            }
        });
        mSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Opening the switch shows the per-SKU price texts with their arrows (see
                // setPriceState); closing it shows the single editable price fields.
                clearFocus();
                setPriceState(false);
            }

            @Override
            public void close() {
                clearFocus();
                // setRangPriceText writes a "min-max" text when the SKU prices differ, so a "-" in
                // either text means the SKUs do not all share one price.
                boolean isMulitPrice = mSalePriceText.getText().toString().contains("-") || mCostPriceText.getText().toString().contains("-");//是否存在多个价格
                if (isMulitPrice) {//存在多个价格时需提示切换后的价格显示
                    JhtDialog.showConfirm(GoodsNewActivity.this, "切换后将以最高价作为统一价格", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling the dialog puts the switch back to the open state, so the
                            // per-SKU prices are kept.
                            mSwitch.setState(true, false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPriceState(true);
                            //取最高值
                            String[] salePrices = mSalePriceText.getText().toString().split("-");
                            String[] costPrices = mCostPriceText.getText().toString().split("-");
                            String salePrice = "";
                            String costPrice = "";
                            if (salePrices.length == 1) {
                                salePrice = salePrices[0].replace("¥", "").trim();
                            } else if (salePrices.length == 2) {
                                salePrice = salePrices[1].replace("¥", "").trim();
                            }

                            if (costPrices.length == 1) {
                                costPrice = costPrices[0].replace("¥", "").trim();
                            } else if (costPrices.length == 2) {
                                costPrice = costPrices[1].replace("¥", "").trim();
                            }

                            // Each field is focused before setText. That lets its watcher's
                            // setMulPriceText pass the focus check and write the price into every
                            // SKU and mark the data changed. Focus is then dropped.
                            mSalePriceEdit.requestFocus();
                            mSalePriceEdit.setText(salePrice);
                            mCostPriceEdit.requestFocus();
                            mCostPriceEdit.setText(costPrice);
                            mCostPriceEdit.clearFocus();
                        }
                    });
                } else {
                    setPriceState(true);
                }
            }
        });
        // Typing a unified price copies it into every current SKU through setMulPriceText.
        mSalePriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setMulPriceText(mSalePriceEdit, true);
            }
        });
        mCostPriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setMulPriceText(mCostPriceEdit, false);
            }
        });
        View backBtn = findViewById(R.id.top_back_btn);
        // The layout may lack a top back button, so the listener is attached only when it exists.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFinishPage();
                }
            });
        }
        mDelImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIIdPicImg.setImageBitmap(null);
                // With mImageUrl cleared, commit and getEmptySku send a null picture.
                mImageUrl = null;
                mDelImgBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignores changes made in code, for which the field is unfocused. Otherwise it writes the same
     * price into every current SKU and shows it as a single formatted value. With an empty list,
     * nothing is written and the text is not updated.
     */
    private void setMulPriceText(EditText editText, boolean saleOrCost) {
        if (!editText.isFocused()) return;
        mHasChangedData = true;
        String price = editText.getText().toString();
        if (mSkuModels != null) {
            for (SkuModel skuModel : mSkuModels) {
                if (saleOrCost) {//售价
                    skuModel.sale_price = price;
                    mSalePriceText.setText(CurrencyUtil.getCurrencyFormat(price));
                } else {
                    skuModel.cost_price = price;
                    mCostPriceText.setText(CurrencyUtil.getCurrencyFormat(price));
                }
            }
        }
    }

    /**
     * true shows the editable unified price fields; false shows the read-only range texts with
     * arrows, which lead to the per-SKU price screen.
     */
    private void setPriceState(boolean state) {
        mSalePriceImg.setVisibility(state ? View.GONE : View.VISIBLE);
        mCostPriceImg.setVisibility(state ? View.GONE : View.VISIBLE);
        mCostPriceText.setVisibility(state ? View.GONE : View.VISIBLE);
        mSalePriceText.setVisibility(state ? View.GONE : View.VISIBLE);
        mSalePriceEdit.setVisibility(state ? View.VISIBLE : View.GONE);
        mCostPriceEdit.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Click handler shared by the layout rows; it dispatches on each view's tag string, so the
     * tags must match these literals exactly.
     */
    public void onItemClick(View view) {
        String tag = (String) view.getTag();
        if (tag.equals("提交")) {
            if (!mHasChangedData) {
                showToast(StringUtil.isEmpty(i_id) ? "请输入内容" : "未做修改");
                return;
            }
            // Adding and editing are checked against different permission keys in mSp.
            boolean hasRight = StringUtil.isEmpty(i_id) ? mSp.isShow("@更多-商品管理-新增商品") : mSp.isShow("@更多-商品管理-修改商品");
            if (hasRight) {
                // getParamList returns null after showing its own message when validation fails.
                List paramList = getParamList();
                if (paramList != null) {
                    doCommit(paramList);
                }
            } else {
                JhtDialog.showTip(this, "您没有" + (StringUtil.isEmpty(i_id) ? "新增商品" : "修改商品") + "的权限，请联系管理员开通");
                playTip();
            }
        } else if (tag.equals("删除")) {
            deleteGoods();

        } else if (tag.equals("颜色")) {
            chooseColor();

        } else if (tag.equals("尺码")) {
            chooseSize();

        } else if (tag.equals("商品编码")) {
            enterEditSkuIdsActivity();

        } else if (tag.equals("编辑价格")) {
            enterEditPriceActivity();

        } else if (tag.equals("库存")) {
            enterEditStockActivity();

        } else if (tag.equals("供应商")) {
            enterChooseSupplierActivity();

        } else if (tag.equals("商品标签")) {
            enterChooseLabelsActivity();

        } else if (tag.equals("备注")) {
            // Titled as adding a remark for a new item or when there is no remark yet, and as
            // changing it otherwise.
            showAddRemarkPopu(StringUtil.isEmpty(i_id) || StringUtil.isEmpty(mRemarkText.getText().toString()) ? "添加备注" : "修改备注");
        }

    }

    private void showAddRemarkPopu(String titleString) {
        JhtDialog.showHighInputText(this, titleString, mRemarkText.getText().toString(), new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                mHasChangedData = true;
                mRemarkText.setText(content);
            }
        });
    }

    private void chooseColor() {
        Intent intent = new Intent(this, ChooseColorActivity.class);
        // Passes the current colour models so the picker starts from the present choice.
        intent.putExtra("colorModels", mColorArray);//颜色
        startActivityForResultAni(intent, REQUEST_COLOR);
    }

    private void chooseSize() {
        Intent intent = new Intent(this, ChooseSizeActivity.class);
        intent.putExtra("sizeGroup", mSizeText.getText().toString());
        startActivityForResultAni(intent, REQUEST_SIZE);
    }

    /**
     * The three enter*Activity methods share one hand-off. Up to 100 SKUs travel in the intent;
     * more go through staticModels, since large extras risk exceeding the Binder transaction size.
     * For example, 3 colours × 40 sizes gives 120 SKUs and uses the static field. With no SKUs,
     * one placeholder from getEmptySku is sent.
     */
    private void enterEditSkuIdsActivity() {
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditSkuIdActivity.class);
            if (mSkuModels.size() > 0) {
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> temp = new ArrayList<>();
                temp.add(getEmptySku());
                intent.putExtra("skuModels", temp);
            }
            startActivityForResultAni(intent, REQUEST_EDIT_SKUID);
        } else {
            showToast("请选择颜色");
        }
    }

    private void enterEditPriceActivity() {
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditGoodsPriceActivity.class);
            if (mSkuModels.size() > 0) {
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> temp = new ArrayList<>();
                temp.add(getEmptySku());
                intent.putExtra("skuModels", temp);
            }
            startActivityForResultAni(intent, REQUEST_EDIT_PRICE);
        } else {
            showToast("请选择颜色");
        }
    }

    private void enterEditStockActivity() {
        if (mSkuModels != null) {
            Intent intent = new Intent(this, EditGoodsStockActivity.class);
            if (mSkuModels.size() > 0) {
                if (mSkuModels.size() > 100) {
                    staticModels = mSkuModels;
                } else {
                    intent.putExtra("skuModels", mSkuModels);
                }
            } else {
                ArrayList<SkuModel> temp = new ArrayList<>();
                temp.add(getEmptySku());
                intent.putExtra("skuModels", temp);
            }
            // The stock screen also gets the current warehouse and the item id; it returns the
            // chosen warehouse as "wms".
            intent.putExtra("wms", mSelectWareHouseEntity);
            intent.putExtra("i_id", i_id);
            startActivityForResultAni(intent, REQUEST_EDIT_STOCK);
        } else {
            showToast("请选择颜色");
        }
    }

    private void enterChooseSupplierActivity() {
        Intent intent = new Intent(this, ChooseSupplierActivity.class);
        startActivityForResultAni(intent, REQUEST_CODE_SUPPLIER);
    }

    private void enterChooseLabelsActivity() {
        Intent intent = new Intent(this, ChooseLabelsActivity.class);
        if (mLabels != null) {
            intent.putExtra("selectedLabels", mLabels);
        }

        startActivityForResultAni(intent, REQUEST_CODE_LABELS);
    }

    /**
     * Rebuilds mSkuModels as every colour × size pair from the two "、"-joined texts. For example,
     * colours 红、蓝 and sizes S、M give four SKUs: 红;S, 红;M, 蓝;S, 蓝;M. With no sizes, there is one
     * SKU per colour.
     */
    private void initSkusByColorOrSize() {
        String colorString = mColorText.getText().toString();
        String sizeString = mSizeText.getText().toString();
        // Without colours, mSkuModels is left as it was and only a message is shown.
        if (StringUtil.isEmpty(colorString)) {
            showToast("请选择颜色");
            return;
        }
        String[] sizeArray = null;
        if (!StringUtil.isEmpty(sizeString)) {
            sizeArray = sizeString.split("、");
        }
        String array[] = colorString.split("、");
        mSkuModels.clear();
        for (String color : array) {
            if (sizeArray != null) {
                for (String size : sizeArray) {
                    SkuModel sizeModel = getSameSpecSkuModel(color, size);
                    mSkuModels.add(sizeModel);
                }
            } else {
                SkuModel sizeModel = getSameSpecSkuModel(color, "");
                mSkuModels.add(sizeModel);
            }
        }
        // With the switch closed (one price for all), every SKU takes the unified field prices
        // before the summary texts are refreshed.
        if (!mSwitch.getState() && mSkuModels != null) {
            String price = mSalePriceEdit.getText().toString();
            String costPrice = mCostPriceEdit.getText().toString();
            for (SkuModel skuModel : mSkuModels) {
                skuModel.sale_price = price;
                skuModel.cost_price = costPrice;
            }
        }
        setRangPriceText(mSkuModels);
        setStockText(mSkuModels);
    }

    /**
     * Returns the cached SKU with this exact colour and size, or creates one. A new SKU gets
     * properties_value "colour;size", or just the colour when size is empty, and is added to the
     * cache so later rebuilds reuse it.
     */
    private SkuModel getSameSpecSkuModel(String color, String size) {
        SkuModel ret = null;
        for (SkuModel skuModel : mCachedSkuModels) {
            if (skuModel.color.equals(color) && skuModel.size.equals(size)) {
                ret = skuModel;
                break;
            }
        }
        if (ret == null) {
            ret = new SkuModel();
            ret.color = color;
            ret.size = size;
            if (!StringUtil.isEmpty(size)) {
                ret.properties_value = color + ";" + size;
            } else {
                ret.properties_value = color;
            }
            mCachedSkuModels.add(ret);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result marks the form as changed, even if the user returned the same
        // choice.
        if (resultCode == RESULT_OK) {
            mHasChangedData = true;
            if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                // Only a result with exactly one picture is used; the compressed path is preferred
                // when there is one.
                if (picList.size() == 1) {
                    LocalMedia image = picList.get(0);
                    String path;
                    if (image.isCompressed()) {
                        path = image.getCompressPath();
                    } else {
                        path = image.getPath();
                    }
                    uploadPicToQiniu(path);
                }
            } else if (requestCode == REQUEST_COLOR) {
                // The returned colour list replaces the old one completely.
                mColorArray = (ArrayList) data.getSerializableExtra("colors");
                onChooseColorsResult();
            } else if (requestCode == REQUEST_SIZE) {
                String sizes = data.getStringExtra("sizeGroup");
                mSizeText.setText(sizes);
                initSkusByColorOrSize();
            } else if (requestCode == REQUEST_EDIT_SKUID) {
                // A missing extra means the list went through staticModels.
                mSkuModels = (ArrayList<SkuModel>) data.getSerializableExtra("skuModels");
                if (mSkuModels == null) {
                    mSkuModels = staticModels;
                }
                // The returned SKUs are new, deserialized objects, so the cache entries are
                // swapped for them; a later rebuild then reuses the edited values.
                notifyCacheModels();
            } else if (requestCode == REQUEST_EDIT_PRICE || requestCode == REQUEST_EDIT_STOCK) {
                mSkuModels = (ArrayList<SkuModel>) data.getSerializableExtra("skuModels");
                if (mSkuModels == null) {
                    mSkuModels = staticModels;
                }
                if (requestCode == REQUEST_EDIT_PRICE) {
                    setRangPriceText(mSkuModels);
                } else {//编辑库存选择仓库
                    // The chosen warehouse is later used by getWareHouseId and added to the commit
                    // as wms_co_id.
                    mSelectWareHouseEntity = (WareHouseEntity) data.getSerializableExtra("wms");
                    setStockText(mSkuModels);
                }
                notifyCacheModels();
            } else if (requestCode == REQUEST_CODE_SUPPLIER) {
                SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                // The supplier id is kept in the view's tag and read back by getParamList; a
                // supplier with an empty name is ignored.
                if (!StringUtil.isEmpty(supplierModel.name)) {
                    mSupplierText.setText(supplierModel.name);
                    mSupplierText.setTag(supplierModel.supplier_id);
                }
            } else if (requestCode == REQUEST_CODE_LABELS) {
                mLabels = data.getStringArrayListExtra("labels");
                mLabelText.setText(StringUtil.listToString(mLabels,","));
            }
        }
    }
    /**
     * For each current SKU, replaces the cache entry with the same colour and size by that SKU, so
     * the cache follows lists returned from the edit screens.
     */
    private void notifyCacheModels() {
        if (mCachedSkuModels != null && mSkuModels != null) {
            for (SkuModel model : mSkuModels) {
                for (SkuModel cache : mCachedSkuModels) {
                    if (model.color.equals(cache.color) && model.size.equals(cache.size)) {
                        Collections.replaceAll(mCachedSkuModels, cache, model);
                    }
                }
            }
        }
    }

    /**
     * Joins the colour names with "、" and copies each colour's picture onto existing SKUs of that
     * colour, then rebuilds the SKUs. For example, [红, 蓝] gives "红、蓝、", trimmed to "红、蓝". An empty
     * list gives "", and initSkusByColorOrSize then asks for a colour.
     */
    private void onChooseColorsResult() {
        String colorString = "";
        for (ItemModel model : mColorArray) {
            colorString += model.mName + "、";
            if (mSkuModels != null) {
                for (SkuModel skuModel : mSkuModels) {
                    if (skuModel.color != null && skuModel.color.equals(model.mName)) {
                        skuModel.pic = model.pic;//保持颜色与图片同步
                    }
                }
            }
        }
        if (colorString.endsWith("、")) {
            colorString = colorString.substring(0, colorString.length() - 1);
        }
        mColorText.setText(colorString);
        initSkusByColorOrSize();

    }

    /**
     * Finds the minimum and maximum sale and cost prices. If they differ, it shows "min-max". If
     * not, it shows one value and, when it is non-zero, also writes it to the edit field. For
     * example, prices 10, 25, 10 show the range 10–25, while all 12 shows 12 and puts "12.0" in
     * the field (float concatenation). The field is unfocused then, so setMulPriceText ignores it.
     */
    private void setRangPriceText(ArrayList<SkuModel> data) {
        if (data != null && data.size() > 0) {
            float minPrice = StringUtil.toFloat(data.get(0).sale_price);
            float maxPrice = StringUtil.toFloat(data.get(0).sale_price);
            float minCostPrice = StringUtil.toFloat(data.get(0).cost_price);
            float maxCostPrice = StringUtil.toFloat(data.get(0).cost_price);
            for (SkuModel model : data) {
                if (minPrice > StringUtil.toFloat(model.sale_price)) {
                    minPrice = StringUtil.toFloat(model.sale_price);
                }
                if (maxPrice < StringUtil.toFloat(model.sale_price)) {
                    maxPrice = StringUtil.toFloat(model.sale_price);
                }
                if (minCostPrice > StringUtil.toFloat(model.cost_price)) {
                    minCostPrice = StringUtil.toFloat(model.cost_price);
                }
                if (maxCostPrice < StringUtil.toFloat(model.cost_price)) {
                    maxCostPrice = StringUtil.toFloat(model.cost_price);
                }
            }
            String salePriceStr = CurrencyUtil.getCurrencyFormat(minPrice);
            if (minPrice < maxPrice) {
                salePriceStr = CurrencyUtil.getCurrencyFormat(minPrice) + "-" + CurrencyUtil.getCurrencyFormat(maxPrice);
            } else if (minPrice != 0) {
                mSalePriceEdit.setText(minPrice + "");
            }
            mSalePriceText.setText(salePriceStr);
            String costPriceStr = CurrencyUtil.getCurrencyFormat(minCostPrice);
            if (minCostPrice < maxCostPrice) {
                costPriceStr = CurrencyUtil.getCurrencyFormat(minCostPrice) + "-" + CurrencyUtil.getCurrencyFormat(maxCostPrice);
            } else if (minCostPrice != 0) {
                mCostPriceEdit.setText(minCostPrice + "");
            }
            mCostPriceText.setText(costPriceStr);
        }
    }

    /**
     * Adds up stock per SKU, using the per-warehouse qty_map when present and qty otherwise. For
     * example, qty_map {A:"5", B:"3"} adds 8. An empty list leaves the text unchanged.
     */
    private void setStockText(ArrayList<SkuModel> data) {
        if (data != null && data.size() > 0) {
            int qty = 0;
            for (SkuModel model : data) {
                if (model.qty_map != null) {
                    Set<String> set = model.qty_map.keySet();
                    for (String key : set) {
                        qty += StringUtil.toInt(model.qty_map.get(key));
                    }
                } else {
                    qty += StringUtil.toInt(model.qty);
                }
            }
            mStockText.setText(qty + "");
        }
    }

    private void getGoodsDetial() {
        List<Object> list = new ArrayList<Object>();
        JSONObject param = new JSONObject();
        param.put("i_id", i_id);
        // The request is one JSON string; wms_co_id is added only when getWareHouseId returns a
        // non-empty id.
        param.put("drp_co_id", "0");
        param.put("is_multiple_warehouse", true);
        String id = getWareHouseId();
        if (!StringUtil.isEmpty(id)) {
            param.put("wms_co_id", id);
        }
        list.add(param.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItemFillWarehouseStock", list, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel result, String msg) {
                dismissProgress();
                if (result != null) {
                    // The cache becomes the server's list, and mSkuModels gets the same SKU
                    // objects in a separate list, so edits to one SKU show up in both.
                    mCachedSkuModels = result.skus;
                    mSkuModels.addAll(result.skus);
                    for (SkuModel skuModel : mCachedSkuModels) {//去掉末尾多余的分号
                        // A trailing ";" is removed (for example "红;S;" becomes "红;S") to match
                        // the format getSameSpecSkuModel produces.
                        if (!StringUtil.isEmpty(skuModel.properties_value) && skuModel.properties_value.endsWith(";")) {
                            skuModel.properties_value = skuModel.properties_value.substring(0, skuModel.properties_value.length() - 1);
                        }
                    }
                    bindView(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                JhtDialog.showError(GoodsNewActivity.this, error_msg);
                dismissProgress();
            }
        });
    }

    /**
     * Turns clicking and focus on or off for every touchable view in the content area, plus the
     * switch, the more button and the image-delete button. bindView uses it to lock disabled
     * items.
     */
    private void setChildViewClickAble(boolean able) {
        ArrayList<View> touchables = mContentLayout.getTouchables();
        for (int i = 0; i < touchables.size(); i++) {
            View view = touchables.get(i);
            view.setClickable(able);
            view.setFocusable(able);
        }
        mSwitch.setSlideable(able);
        moreBtn.setClickable(able);
        mDelImgBtn.setClickable(able);
    }

    private void bindView(ProductModel model) {
        // initColorModels runs first and passes each SKU it visits through
        // BillingDataManager.setSkuColorAndSize before reading its colour.
        initColorModels(model);
        mLabels = model.item_labels;
        if (mLabels != null) {
            mLabelText.setText(StringUtil.listToString(mLabels,","));
        }
        mRemarkText.setText(model.remark);
        // onsale -1 is treated as disabled: the enable bar is shown, the content is dimmed to 0.7
        // alpha and its inputs are locked.
        mEnableLayout.setVisibility(model.onsale == -1 ? View.VISIBLE : View.GONE);
        mContentLayout.setAlpha(model.onsale == -1 ? 0.7f : 1);
        setChildViewClickAble(model.onsale == -1 ? false : true);
        auto_id = model.autoid;
        mIIdEdit.setText(model.i_id);
        mGoodsNameEdit.setText(model.name);
        // Joined with "、", the same separator initSkusByColorOrSize splits on.
        mColorText.setText(StringUtil.listToString(model.colorList, "、"));
        mSizeText.setText(StringUtil.listToString(model.sizeList, "、"));
        mSupplierText.setText(model.supplier_name);
        mSupplierText.setTag(model.supplier_id);
        mImageUrl = model.pic;
        ImageLoaderManager.loadRounderCornerImage(this, model.pic, mIIdPicImg, 2);
        if (!StringUtil.isEmpty(model.pic)) {
            mDelImgBtn.setVisibility(View.VISIBLE);
        }
        // One pass checks whether every SKU shares the first SKU's sale and cost price. It also
        // turns each qty_mp list into qty_map keyed by wms_co_id, which setStockText and
        // getWmsStockList read.
        if (model.skus != null && !model.skus.isEmpty()) {
            boolean allSame = true;
            float salePrice = StringUtil.toFloat(model.skus.get(0).sale_price);
            float costPrice = StringUtil.toFloat(model.skus.get(0).cost_price);
            if (model.skus.size() > 0) {
                for (SkuModel skuModel : model.skus) {//检查价格是否一致
                    if (salePrice != StringUtil.toFloat(skuModel.sale_price) || costPrice != StringUtil.toFloat(skuModel.cost_price)) {
                        allSame = false;
                    }
                    if (skuModel.qty_mp != null) {
                        if (skuModel.qty_map == null) {
                            skuModel.qty_map = new HashMap<>();
                        }
                        for (StockModel stockModel : skuModel.qty_mp) {
                            skuModel.qty_map.put(stockModel.wms_co_id, stockModel.qty);
                        }
                    }
                }
            }
            // Differing prices open the switch into per-SKU mode and show ranges. Matching prices
            // go into the unified fields and texts.
            if (!allSame) {//多价
                mSwitch.setState(true, true);
                setRangPriceText(model.skus);
            } else {
                mSalePriceEdit.setText(model.skus.get(0).sale_price);
                mCostPriceEdit.setText(model.skus.get(0).cost_price);
                mSalePriceText.setText(CurrencyUtil.getCurrencyFormat(model.skus.get(0).sale_price));
                mCostPriceText.setText(CurrencyUtil.getCurrencyFormat(model.skus.get(0).cost_price));
            }
        }
        setStockText(model.skus);
    }

    /**
     * Makes one ItemModel per colour in colorList. Its picture is the first non-empty picture
     * among the SKUs of that colour, and the break stops the scan at that SKU.
     */
    private void initColorModels(ProductModel model) {
        if (model.colorList != null) {
            for (String colorItem : model.colorList) {
                ItemModel itemModel = new ItemModel(colorItem, true);
                if (model.skus != null) {
                    for (SkuModel skuModel : model.skus) {//取该颜色的首张图片
                        {
                            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
                        }
                        if (skuModel.color.equals(colorItem)) {
                            if (!StringUtil.isEmpty(skuModel.pic)) {
                                itemModel.pic = skuModel.pic;
                                break;
                            }
                        }
                    }
                }
                mColorArray.add(itemModel);
            }
        }
    }

    /**
     * Warehouse chosen on the stock screen; null until that screen returns one.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    /**
     * Also refreshes mWareHouseEntities. It returns "" unless the warehouse switch is on and there
     * are warehouses. Then the chosen warehouse's id wins; without a choice, the first warehouse's
     * id is used, and only in edit mode.
     */
    private String getWareHouseId() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        String id = "";
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
            if (mSelectWareHouseEntity == null || StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
                if (Lists.notEmpty(mWareHouseEntities)) {
                    if (mWareHouseEntities.get(0) != null && !StringUtil.isEmpty(i_id)) {
                        id = mWareHouseEntities.get(0).id;
                    }
                }
            } else {
                id = mSelectWareHouseEntity.id;
            }
        }
        return id;
    }

    private List<WareHouseEntity> mWareHouseEntities;

    /**
     * On success, returns the saved item's id as a result. For a new item it also starts the local
     * goods download and broadcasts ACTION_ADD_NEW_GOODS on the same intent before closing.
     */
    private void doCommit(List paramList) {
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "SaveItemMoreWarehouse", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String iid, String msg) {
                Intent intent = new Intent();
                intent.putExtra("i_id", iid);
                setResult(RESULT_OK, intent);
                if (!StringUtil.isEmpty(i_id)) {
                    showToast("修改成功");
                } else {
                    showToast("添加成功");
                    GoodsDbHelper helper = new GoodsDbHelper();
                    helper.downloadSelfGoods(GoodsNewActivity.this, null);
                    intent.setAction(ActionConstant.ACTION_ADD_NEW_GOODS);
                    LocalBroadcasts.sendLocalBroadcast(intent);
                }
                finish();
                dismissProgress();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                JhtDialog.showError(GoodsNewActivity.this, error_msg);
                dismissProgress();
            }
        });
    }

    private ArrayList<String> mLabels;

    /**
     * Requires a style number and rejects sizes without colours. It returns a two-item list, the
     * JSON string followed by "erp", or null when validation fails. old_i_id carries the id the
     * screen was opened with, which is empty for a new item.
     */
    private List getParamList() {
        List list = new ArrayList();
        String name = mGoodsNameEdit.getText().toString();
        String iid = mIIdEdit.getText().toString();
        if (StringUtil.isEmpty(iid)) {
            showToast("请输入款号");
            return null;
        }
        String color = mColorText.getText().toString();
        String sizeGroup = mSizeText.getText().toString();
        if (StringUtil.isEmpty(color) && !StringUtil.isEmpty(sizeGroup)) {
            showToast("请选择颜色");
            return null;
        }
        JSONObject param = new JSONObject();
        param.put("i_id", iid);
        param.put("old_i_id", i_id);
        param.put("name", name);
        param.put("auto_id", auto_id);
        param.put("qty", "");
        param.put("isnew", StringUtil.isEmpty(i_id));
        param.put("properties_value", "");
        param.put("pic", mImageUrl);
        param.put("supplier_id", mSupplierText.getTag());
        param.put("supplier_name", mSupplierText.getText().toString());
        param.put("item_labels",mLabels);
        param.put("remark",mRemarkText.getText().toString());
        // A null result means getSkusJsonArry has already shown why it stopped, so the commit is
        // cancelled.
        JSONArray skus = getSkusJsonArry();
        if (skus == null) {
            return null;
        }
        param.put("skus", skus);
        System.out.println(param.getString("skus"));
        param.put("price", mSalePriceEdit.getText().toString());
        param.put("c_price", mCostPriceEdit.getText().toString());
        param.put("c_id", "");
        // wms_co_id is sent only when the warehouse switch is on and a warehouse was actually
        // chosen.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            param.put("wms_co_id", mSelectWareHouseEntity.id);
        }
        list.add(param.toJSONString());
        list.add("erp");
        return list;
    }

    /**
     * With SKUs, it builds one object per SKU and each needs a non-zero sale price; for example
     * "0" or "" stops it with a tip naming colour;size. Without SKUs, it builds one object from
     * the unified fields, and here only an empty sale price is refused.
     */
    private JSONArray getSkusJsonArry() {
        JSONArray skus = new JSONArray();
        if (Lists.notEmpty(mSkuModels)) {
            for (SkuModel model : mSkuModels) {
                String sale_price = model.sale_price;
                if (StringUtil.isEmpty(sale_price) || StringUtil.toFloat(sale_price) == 0) {
                    JhtDialog.showTip(this, "请输入销售价：" + (StringUtil.isEmpty(model.color) ? "" : model.color) + ";" + (StringUtil.isEmpty(model.size) ? "" : model.size));
                    return null;
                }
                JSONObject sku = new JSONObject();
                sku.put("name", mGoodsNameEdit.getText().toString());
                sku.put("c_price", model.cost_price);
                sku.put("osku_id", model.osku_id);
                sku.put("price", model.sale_price);
                sku.put("properties_value", model.properties_value);
                sku.put("qty", model.qty);
                sku.put("sku_id", model.sku_id);
                // An existing SKU sends its sku_id as osku_id, replacing the value set above.
                if (!StringUtil.isEmpty(model.sku_id)) {//非新增要传osku_id
                    sku.put("osku_id", model.sku_id);
                }
                sku.put("autoid", model.autoid);
                ArrayList<StockModel> stockModels = getWmsStockList(model);
                // qty_mp is included only when getWmsStockList finds entries to send.
                if (stockModels != null && !stockModels.isEmpty()) {
                    sku.put("qty_mp", stockModels);
                }
                // The SKU's picture is replaced by its colour's current picture before sending.
                for (ItemModel colorModel : mColorArray) {
                    if (model.color != null && model.color.equals(colorModel.mName)) {
                        model.pic = colorModel.pic;//保持颜色与图片同步
                        break;
                    }
                }
                sku.put("pic", model.pic);
                skus.add(sku);
            }
        } else {
            String salePrice = mSalePriceEdit.getText().toString();
            if (StringUtil.isEmpty(salePrice)) {
                JhtDialog.showTip(this, "请输入销售价");
                return null;
            }
            JSONObject sku = new JSONObject();
            sku.put("name", mGoodsNameEdit.getText().toString());
            sku.put("c_price", mCostPriceEdit.getText().toString());
            sku.put("price", mSalePriceEdit.getText().toString());
            sku.put("properties_value", "");
            sku.put("qty", mStockText.getText().toString());
            sku.put("sku_id", "");
            sku.put("autoid", "");
            sku.put("pic", mImageUrl);
            skus.add(sku);
        }
        return skus;
    }

    /**
     * Returns null when qty_map is empty. For an existing SKU it sends only the warehouses in the
     * loaded qty_mp whose quantity changed. For example, loaded A:5 with map A:5 is skipped, while
     * map A:7 is sent with the old stock_qty. A new SKU sends every map entry.
     */
    private ArrayList<StockModel> getWmsStockList(SkuModel model) {
        ArrayList<StockModel> list = null;
        HashMap<String, String> map = model.qty_map;
        if (map != null && !map.isEmpty()) {
            Set<String> set = map.keySet();
            list = new ArrayList<>();
            if (!StringUtil.isEmpty(model.sku_id)) {
                if (model.qty_mp != null) {
                    for (StockModel stockModel : model.qty_mp) {
                        if (map.containsKey(stockModel.wms_co_id) && map.get(stockModel.wms_co_id).equals(stockModel.qty)) {
                            continue;
                        }
                        StockModel changed = new StockModel();
                        changed.wms_co_id = stockModel.wms_co_id;
                        changed.stock_qty = stockModel.stock_qty;
                        changed.qty = map.get(stockModel.wms_co_id);
                        list.add(changed);
                    }
                }

            } else {
                for (String key : set) {
                    StockModel stockModel = new StockModel();
                    stockModel.wms_co_id = key;
                    stockModel.qty = map.get(key);
                    list.add(stockModel);
                }
            }
        }
        return list;
    }

    /**
     * Qiniu upload token, fetched on the first upload and reused for later ones.
     */
    private String token;

    private void getToken(final String imageUrl) {
        showProgress();
        List<Object> list = new ArrayList<Object>();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // Stores the token and calls the upload again, which now goes past the token
                // check.
                token = result;
                uploadPicToQiniu(imageUrl);
                dismissProgress();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissProgress();
                JhtDialog.showError(GoodsNewActivity.this, error_msg);
            }
        });
    }

    /**
     * Without a token it fetches one first and returns; getToken then calls this method again.
     */
    private void uploadPicToQiniu(final String imageUrl) {
        if (StringUtil.isEmpty(this.token)) {
            getToken(imageUrl);
            return;
        }
        showProgress();
        QnUploadHelper.uploadPic(imageUrl, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
            @Override
            public void success(String shortPath) {
                dismissProgress();
                // On success the picked local file is shown, the delete button appears, and
                // mImageUrl becomes the remote URL built from the returned short path.
                ImageLoaderManager.loadRounderCornerImage(GoodsNewActivity.this, imageUrl, mIIdPicImg, 2);
                mDelImgBtn.setVisibility(View.VISIBLE);
                mImageUrl = "https://static.example/" + shortPath;
            }

            @Override
            public void fail(String key, ResponseInfo info) {
                dismissProgress();
                JhtDialog.showError(GoodsNewActivity.this, info.error);
            }
        });
    }

    private String mImageUrl;

    /**
     * Placeholder SKU for an item without colours, so the edit screens still have one row, built
     * from the unified fields and the current picture.
     */
    private SkuModel getEmptySku() {
        SkuModel skuModel = new SkuModel();
        skuModel.name = mGoodsNameEdit.getText().toString();
        skuModel.cost_price = mCostPriceEdit.getText().toString();
        skuModel.sale_price = mSalePriceEdit.getText().toString();
        skuModel.properties_value = "";
        skuModel.qty = mStockText.getText().toString();
        skuModel.pic = mImageUrl;
        return skuModel;
    }

    private void deleteGoods() {
        // Needs the delete permission, and then a confirmation, before doDelete posts i_id.
        if (!mSp.isShow("@更多-商品管理-删除商品")) {
            JhtDialog.showTip(this, "您没有删除商品的权限，请联系管理员开通");
            playTip();
            return;
        }
        JhtDialog.showConfirm(this, "删除商品?", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doDelete();
            }
        });

    }

    private void doDelete() {
        showProgress();
        List<Object> list = new ArrayList<Object>();
        list.add(i_id);
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "RemoveItem", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                dismissProgress();
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                JhtDialog.showError(GoodsNewActivity.this, error_msg);
                dismissProgress();
            }
        });
    }

    /**
     * true sends type -1, the same onsale value bindView treats as disabled, and false sends 1.
     * Both need the enable/disable permission, and a success closes the screen with RESULT_OK.
     */
    private void setGoodsEnableStatus(boolean isOn) {
        if (!mSp.isShow("@更多-商品管理-启用/停用商品")) {
            JhtDialog.showTip(this, "您没有启用/停用商品的权限，请联系管理员开通");
            playTip();
            return;
        }
        showProgress();
        List<Object> list = new ArrayList<Object>();
        JSONObject param = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.add(i_id);
        param.put("i_ids", ids);
        param.put("type", isOn ? -1 : 1);
        list.add(param.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SetItemsOnSale", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                dismissProgress();
                if (isOn) {
                    showToast("停用成功");
                } else {
                    showToast("启用成功");
                }
                getGoodsDetial();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                JhtDialog.showError(GoodsNewActivity.this, error_msg);
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through doFinishPage so unsaved changes ask for confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishPage();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void doFinishPage() {
        if (mHasChangedData) {
            JhtDialog.showConfirm(this, "确认退出编辑？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        } else {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    /**
     * Clears the static hand-off list so it does not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (staticModels != null) {
            staticModels.clear();
            staticModels = null;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        clearFocus();
    }

    /**
     * Only clears focus held by a view inside mContentLayout.
     */
    private void clearFocus() {
        View view = mContentLayout.findFocus();
        if (view != null)
            view.clearFocus();
    }
}
