/*
 * Edits one product and its colour-by-size SKU grid: it loads an existing item by its id, or
 * starts empty for a new one, then posts the edited item back to the item web API. Colours live in
 * one shared list of ColorPic that backs the colour grid and two picture grids; reflashSkus
 * crosses that list with the comma-separated size text to rebuild skuModels. Pictures are uploaded
 * to cloud storage before use, each upload first fetching a token, and their public URLs are then
 * written into the colour entries or into erpPic. Saving runs in a fixed order: a permission
 * check, an optional warehouse choice, validation in getParamList, the main-image upload, and
 * finally SaveItem. Warehouse choice changes which stock quantities are shown, and the previous
 * choice is restored if that refresh fails.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DragGridView;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.goods.RvDragAdapter;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsSkuAdaper;
import com.tortarel.juhuotong.ui.goods.bean.ColorPic;
import com.tortarel.juhuotong.ui.goods.helper.ItemDragHelperCallback;
import com.tortarel.juhuotong.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.ui.home.model.SearchModel;
import com.tortarel.juhuotong.ui.setting.activity.GoodsColorSetActivity;
import com.tortarel.juhuotong.ui.setting.activity.GoodsSizeGroupSetActivity;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页
 */

public class GoodsActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Shows the supplier name, and its tag holds the supplier_id that getParamList sends; the tag
     * is set from the server data, the intent extras or the supplier picker.
     */
    private TextView tvSupplierName;
    /**
     * Remote URL of the main product image; it is sent as "pic" and replaced after a newly picked
     * main image is uploaded.
     */
    private String erpPic;
    private TextView tvCategory;
    private DragGridView gvColor;
    private TextView tvSize;
    private EditText edKuan, edName;
    private ImageView goodImg;
    TextView deleteBtn;
    /**
     * Item id passed in the intent as "id"; empty means create mode, which drives the title,
     * delete-button visibility, permission keys and the "isnew" flag.
     */
    private String i_id;
    private RecyclerView mRecycleView;
    private GoodsSkuAdaper mAdapter;
    /**
     * Request codes for the picker screens started from onClick; onActivityResult branches on
     * them, so each must stay distinct from PictureSelectorHelper.REQUEST_CODE_PICK_PIC.
     */
    private int REQUEST_CODE_CATEGORY = 1000;
    private int REQUEST_CODE_BRAND = 1001;
    private int REQUEST_CODE_SUPPLIER = 1002;
    private int REQUEST_CODE_SIZE = 1003;
    private int REQUEST_CODE_COLOR = 1004;

    /**
     * The single colour list shared by reference with ColorAdapter, dragAdapter and
     * dragAdapterShow, so every change must be followed by notifying all of them and usually by
     * reflashSkus.
     */
    private List<ColorPic> mColorPics = new ArrayList<>();
    private ColorAdapter mColorAdapter;
    public ArrayList<SkuModel> skuModels;
    /**
     * Collects SKUs dropped from the grid: removeSku adds only those with a server sku_id and no
     * duplicates, while reflashSkus adds every old SKU it could not match.
     */
    private ArrayList<SkuModel> removedSkuModels = new ArrayList<>();
    private String auto_id;
    /**
     * Colour names shared with dragAdapter through setAllColors; they are added and removed
     * together with mColorPics entries.
     */
    private ArrayList<String> allColors = new ArrayList<>();
    private EditText allSalePriceEdit, allCostPriceEdit, allStockEdit;
    /**
     * Stock mode for the SKU adapter; onCreate overwrites this -1 with the intent extra (default
     * 1), and 0 locks the bulk stock field.
     */
    private int packActivated = -1;
    private SearchModel mSearchModel = new SearchModel();

    private RvDragAdapter dragAdapter;
    private RvDragAdapter dragAdapterShow;
    private RecyclerView picsRecycleView;
    private RecyclerView picsRecycleViewShow;
    private boolean hasUpdateStockPersmision;
    private boolean isMainAccount;

    /**
     * Click handler given to the editable picture grid: a tap on the image starts picking from
     * that colour onward, and any other view deletes the colour stored in its tag.
     */
    private View.OnClickListener onDragItemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.img_color) {
                int position = (int) view.getTag(R.id.img_color);
                imageIndex = position;
                // The count is the number of colours from the tapped one to the end, for example 5
                // colours tapped at index 2 gives 3, which is as many slots as the multi-image
                // branch of onActivityResult can fill.
                picPickHeleper.choosePicLowQuality(GoodsActivity.this,mColorPics.size()-imageIndex);
            } else {
                int position = (int) view.getTag();
                // The colour is removed from allColors before the entry is dropped, because it is
                // read through the position that the removal will shift.
                allColors.remove(mColorPics.get(position).color);
                mColorPics.remove(position);
                dragAdapter.notifyDataSetChanged();
                dragAdapterShow.notifyDataSetChanged();
                // Rebuilds the SKUs so the deleted colour's rows disappear and go to
                // removedSkuModels.
                reflashSkus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        isMainAccount = BillingDataManager.getInstance().isMainWarehouseAccout();
        doControl = false;
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        isShowInputBtn = false;
        // The stock-edit permission decides whether the bulk and per-SKU stock fields can be
        // edited.
        hasUpdateStockPersmision = mSp.isShow("@更多-商品管理-修改库存");
        packActivated = getIntent().getIntExtra("packActivated", 1);
        initView();
        initHeaderView();
        // The upload helper is initialised before any picture upload path can run.
        QnUploadHelper.init();
        if (!StringUtil.isEmpty(i_id)) {
            initTitleLayout("商品详情页");
            getSkuByIid();
        } else {
            // In create mode there is no server data, so the warehouse row is set up here; in edit
            // mode bindView does it after the load.
            refreshWarehouse();
            initTitleLayout("新增商品");
            skuModels = new ArrayList<>();
            // Gives the adapter the same list object that reflashSkus later clears and refills in
            // place.
            mAdapter.setNewData(skuModels);
        }
    }

    /**
     * Reads the item id, configures the delete action for main accounts and binds the SKU adapter
     * to the list.
     */
    private void initView() {
        i_id = getIntent().getStringExtra("id");
        deleteBtn = findViewById(R.id.right_title_text_view);
        if (isMainAccount) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setText("删除");
            // Overrides the line above: the delete button shows only when editing an existing
            // item.
            deleteBtn.setVisibility(StringUtil.isEmpty(i_id) ? View.GONE : View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSp.isShow("@更多-商品管理-删除商品")) {
                        JhtDialog.showTip(GoodsActivity.this, "您没有删除商品的权限，请联系管理员开通");
                        playTip();
                        return;
                    }
                    // The first listener is the cancel action and does nothing; only the confirm
                    // action deletes.
                    JhtDialog.showConfirm(GoodsActivity.this, "删除商品?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doDelete();
                        }
                    });
                }
            });
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        mRecycleView = findViewById(R.id.listview);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsSkuAdaper(this);
        // The adapter must be bound to the RecyclerView here, because initHeaderView adds a header
        // to it and the scroll listener is attached to this view.
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setPackActivated(packActivated);
        mAdapter.setHasUpdateStockPersmision(hasUpdateStockPersmision);
    }

    /**
     * Builds the header with the base fields, colour grid, picture grids, bulk price and stock
     * fields and the warehouse row; read-only accounts get disabled name and style fields and no
     * commit button.
     */
    private void initHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.item_addgoods_base_msg, null);
        mAdapter.addHeaderView(headerView);
        goodImg = headerView.findViewById(R.id.img_goods);
        edName = headerView.findViewById(R.id.ed_name);
        edKuan = headerView.findViewById(R.id.ed_kuan);
        if (!isMainAccount) {
            edName.setEnabled(false);
            edKuan.setEnabled(false);
        }
        tvCategory = headerView.findViewById(R.id.tv_category);
        tvSupplierName = headerView.findViewById(R.id.tv_supplier_name);
        tvSize = headerView.findViewById(R.id.tv_size);
        gvColor = headerView.findViewById(R.id.gv_color);
        mColorAdapter = new ColorAdapter(this, gvColor, mColorPics);
        gvColor.setmRecycleView(mRecycleView);
        gvColor.setAdapter(mColorAdapter);
        // Keeps colour names in place while pictures move: for example [A/p1, B/p2, C/p3] dragged
        // from 0 to 2 becomes [B/p2, C/p3, A/p1], then names are reset by index to [A/p2, B/p3,
        // C/p1].
        gvColor.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                List<String> colors = new ArrayList<>();
                for (ColorPic c : mColorPics) {
                    colors.add(c.color);
                }
                ColorPic temp = mColorPics.get(from);
                mColorPics.remove(temp);
                mColorPics.add(to, temp);
                for (int i = 0; i < colors.size(); i++) {
                    mColorPics.get(i).color = colors.get(i);
                }
                mColorAdapter.notifyDataSetChanged();
            }
        });
        headerView.findViewById(R.id.btn_add_color).setOnClickListener(this);
        headerView.findViewById(R.id.btn_size).setOnClickListener(this);
        headerView.findViewById(R.id.btn_category).setOnClickListener(this);
        headerView.findViewById(R.id.btn_supplier_name).setOnClickListener(this);
        allSalePriceEdit = headerView.findViewById(R.id.ed_sale_price_all);
        allCostPriceEdit = headerView.findViewById(R.id.ed_cost_price_all);
        allStockEdit = headerView.findViewById(R.id.ed_stock_all);
        // The bulk stock field is locked when the user lacks the permission or when packActivated
        // is 0, and a tap shows a toast with the matching reason.
        if (!hasUpdateStockPersmision || packActivated == 0) {
            allStockEdit.setFocusable(false);
            allStockEdit.setFocusableInTouchMode(false);
            allStockEdit.setAlpha(0.4f);
            allStockEdit.setCursorVisible(false);
            allStockEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasUpdateStockPersmision) {
                        showToast("您没有权限修改库存");
                    } else {
                        showToast("精细库存不能保存");
                    }
                }
            });
        }
        allCostPriceEdit.setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.tv_cost_tip).setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        if (isMainAccount) {
            findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_commit).setVisibility(View.GONE);
        }

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the keyboard only on scroll steps of at least 10 pixels, so tiny moves
                // while typing in a row do not close it.
                if (Math.abs(dy) >= 10) {
                    hideIme();
                }
            }
        });
        allSalePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Copies the typed sale price into every SKU, overwriting any per-row values, then
            // redraws the SKU rows that follow the header rows.
            @Override
            public void afterTextChanged(Editable s) {
                // skuModels is null until onCreate or the server load has set it.
                if (skuModels == null) {
                    return;
                }
                for (SkuModel skuModel : skuModels) {
                    skuModel.sale_price = s.toString();
                }
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount(), skuModels.size());
            }
        });
        allCostPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Same bulk copy as the sale price, applied to the cost price.
            @Override
            public void afterTextChanged(Editable s) {
                if (skuModels == null) {
                    return;
                }
                for (SkuModel skuModel : skuModels) {
                    skuModel.cost_price = s.toString();
                }
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount(), skuModels.size());
            }
        });
        allStockEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Same bulk copy, applied to the stock quantity; it only runs while the field is
            // editable.
            @Override
            public void afterTextChanged(Editable s) {
                if (skuModels == null) {
                    return;
                }
                for (SkuModel skuModel : skuModels) {
                    skuModel.qty = s.toString();
                }
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount() + 0, skuModels.size());
            }
        });

        initDragRecycleView(headerView);
        mWareHouseGroup = headerView.findViewById(R.id.warehouse_group);
        mWareHouseNameText = headerView.findViewById(R.id.warehouse_name);
        mWareHouseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWareHouseDialog();
            }
        });
    }

    /**
     * Sets up two three-column grids over mColorPics: a read-only display grid and an editable
     * grid with long-press drag through ItemTouchHelper.
     */
    private void initDragRecycleView(View headerView) {
        // 初始化多颜色照片
        picsRecycleViewShow = headerView.findViewById(R.id.recyclerView_pics_show);
        GridLayoutManager gridLayoutManager_show = new GridLayoutManager(this, 3);
        picsRecycleViewShow.setLayoutManager(gridLayoutManager_show);
        dragAdapterShow = new RvDragAdapter(this,mColorPics,null);
        picsRecycleViewShow.setAdapter(dragAdapterShow);
        dragAdapterShow.setJustShow(true);

        picsRecycleView = headerView.findViewById(R.id.recyclerView_pics);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        picsRecycleView.setLayoutManager(gridLayoutManager);
        // 初始化，并设置拖拽与滑动的服务（ItemDragHelperCallback类）
        ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        //设置 helper 类，附加到recycler上
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
        itemTouchHelper.attachToRecyclerView(picsRecycleView);
        dragAdapter = new RvDragAdapter(this, mColorPics,onDragItemClickListener);
        picsRecycleView.setAdapter(dragAdapter);
        // Links the display adapter to the editable one so that both work from the same colour
        // list.
        dragAdapter.setShowDragAdapter(dragAdapterShow);
        // 多颜色图模型记录
        dragAdapter.setAllColors(allColors);

    }


    /**
     * Drops every SKU whose colour (isColor true) or size equals name; those with a server sku_id
     * are also kept in removedSkuModels, once each.
     */
    private void removeSku(String name, boolean isColor) {
        ArrayList<SkuModel> removeList = new ArrayList<>();
        for (SkuModel skuModel : skuModels) {
            if (isColor) {
                if (!StringUtil.isEmpty(skuModel.color) && skuModel.color.equals(name)) {
                    removeList.add(skuModel);
                }
            } else {
                if (!StringUtil.isEmpty(skuModel.size) && skuModel.size.equals(name)) {
                    removeList.add(skuModel);
                }
            }
        }
        for (SkuModel removeSku : removeList) {
            if (!StringUtil.isEmpty(removeSku.sku_id) && !removedSkuModels.contains(removeSku)) {
                removedSkuModels.add(removeSku);
            }
        }
        // Removal happens after the loop, because changing skuModels while iterating over it would
        // throw ConcurrentModificationException.
        skuModels.removeAll(removeList);
    }


    /**
     * Returns the first SKU in currentList whose colour and size both equal the given pair; SKUs
     * missing either value are skipped, and null means no match.
     */
    private SkuModel getSameSku(String color, String size, ArrayList<SkuModel> currentList) {
        for (SkuModel skuModel : currentList) {
            if (!StringUtil.isEmpty(skuModel.color) && !StringUtil.isEmpty(skuModel.size)) {
                if (skuModel.color.equals(color) && skuModel.size.equals(size)) {
                    return skuModel;
                }
            }
        }
        return null;
    }


    /**
     * Adapter for the colour GridView that shows each colour's name and picture; for main accounts
     * it also offers picture picking and deletion with the same effect as onDragItemClickListener.
     */
    class ColorAdapter extends BaseAdapter {
        private List<ColorPic> itemBeanList;
        private Context mContext;
        private GridView mFlowLayout;

        public ColorAdapter(Context context, GridView flowLayout, List<ColorPic> colors) {
            this.itemBeanList = colors;
            this.mContext = context;
            this.mFlowLayout = flowLayout;
        }

        @Override
        public int getCount() {
            return itemBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return itemBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is ignored, so the
            // click listeners always capture the current position.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_color, mFlowLayout, false);

            TextView tvName = itemView.findViewById(R.id.tv_color);
            tvName.setText(itemBeanList.get(position).color + "");
            ImageView img = itemView.findViewById(R.id.img_color);
            if (isMainAccount) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets imageIndex before the picker opens, because onActivityResult reads
                        // it to decide which colour the chosen pictures belong to.
                        imageIndex = position;
                        picPickHeleper.choosePicLowQuality(GoodsActivity.this,mColorPics.size()-imageIndex);
                    }
                });
            }
            if (!StringUtil.isEmpty(itemBeanList.get(position).pic)) {
                Glide.with(mContext).load(itemBeanList.get(position).pic).into(img);
            }
            ImageView deleteImg = itemView.findViewById(R.id.iv_delete);
            if (isMainAccount) {
                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the colour from allColors before removing the entry, which is
                        // still needed to read the colour name.
                        allColors.remove(itemBeanList.get(position).color);
                        itemBeanList.remove(position);
                        ColorAdapter.this.notifyDataSetChanged();
                        dragAdapter.notifyDataSetChanged();
                        dragAdapterShow.notifyDataSetChanged();
                        reflashSkus();
                    }
                });
            }
            deleteImg.setVisibility(View.VISIBLE);
            return itemView;
        }
    }

    /**
     * Handles header buttons and the commit button; read-only accounts return at once, so none of
     * these actions work for them.
     */
    @Override
    public void onClick(View view) {
        if (!isMainAccount) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_goods:
                // imageIndex -1 marks a pick for the main product image rather than a colour.
                imageIndex = -1;
                picPickHeleper.choosePicLowQuality(this, 1);
                break;
            case R.id.btn_commit:
                boolean hasPerssion = false;
                // Create and edit mode check different permission keys, and the error dialog names
                // the missing action.
                if (StringUtil.isEmpty(i_id)) {
                    hasPerssion = mSp.isShow("@更多-商品管理-新增商品");
                } else {
                    hasPerssion = mSp.isShow("@更多-商品管理-修改商品");
                }
                if (!hasPerssion) {
                    JhtDialog.showTip(GoodsActivity.this, "您没有" + (StringUtil.isEmpty(i_id) ? "新增商品" : "修改商品") + "的权限，请联系管理员开通");
                    playTip();
                    return;
                }
                // A new item with stock but no chosen warehouse stops here and opens the warehouse
                // dialog; break leaves the switch, and the user must press commit again after
                // choosing.
                if (StringUtil.isEmpty(i_id) && mSelectWareHouseEntity == null && WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
                    boolean hasStock = false;
                    if (Lists.notEmpty(skuModels)) {
                        for (SkuModel skuModel : skuModels) {
                            // Stock counts as positive after StringUtil.toInt, so for example qty
                            // "3" asks for a warehouse and "0" does not.
                            if (skuModel != null && StringUtil.toInt(skuModel.qty) > 0) {
                                hasStock = true;
                                break;
                            }
                        }
                        if (hasStock) {
                            showWareHouseDialog();
                            break;
                        }
                    }
                }
                // getParamList runs here only as a check that shows its own error dialogs; the
                // list actually sent is rebuilt after the upload, so it carries the new erpPic.
                if (getParamList() != null) {
                    upErpPicToQiniu();
                }
                break;
            case R.id.btn_supplier_name:
                Intent intent = new Intent(this, ChooseSupplierActivity.class);
                startActivityForResultAni(intent, REQUEST_CODE_SUPPLIER);
                break;
            case R.id.btn_size:
                intent = new Intent(this, GoodsSizeGroupSetActivity.class);
                intent.putExtra("Action", "Select");
                startActivityForResultAni(intent, REQUEST_CODE_SIZE);
                break;
            case R.id.btn_add_color:
                // Passes the current colour names so the colour screen can show them as selected.
                ArrayList<String> colors = new ArrayList<>();
                for (ColorPic pic : mColorPics) {
                    colors.add(pic.color);
                }
                intent = new Intent(this, GoodsColorSetActivity.class);
                intent.putStringArrayListExtra("colors", colors);
                intent.putExtra("Action", "Select");
                startActivityForResultAni(intent, REQUEST_CODE_COLOR);
                break;
        }
    }

    public PictureSelectorHelper picPickHeleper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker or screen changes nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // A single picture either becomes the main image, kept locally until commit, or is
                // uploaded at once for the colour at imageIndex.
                if (selectList.size() == 1) {
                    LocalMedia localMedia = selectList.get(0);
                    if (imageIndex == -1) {
                        if (localMedia.isCompressed()) {
                            // A compressed copy is preferred over the original path when the
                            // selector produced one.
                            imageUrl = localMedia.getCompressPath();
                        } else {
                            imageUrl = localMedia.getPath();
                        }
                        Glide.with(this).load(imageUrl).into(goodImg);
                    } else {
                        if (localMedia.isCompressed()) {
                            upErpPicToQiniu(mColorPics.get(imageIndex).color, localMedia.getCompressPath());
                        } else {
                            upErpPicToQiniu(mColorPics.get(imageIndex).color, localMedia.getPath());
                        }
                    }
                } else {
                    // Several pictures are only supported for colours; they fill consecutive
                    // colours starting at imageIndex, and any extra pictures past the last colour
                    // are ignored.
                    if (imageIndex == -1) {
                        return;
                    }
                    picPathArray.clear();
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia localMedia = selectList.get(i);
                        if (imageIndex + i >= mColorPics.size()) {
                            return;
                        }
                        // Clears each target colour's picture before the queue is uploaded, so a
                        // colour whose upload is later dropped ends with no picture rather than
                        // the old one.
                        mColorPics.get(imageIndex + i).pic = "";
                        if (localMedia.isCompressed()) {
                            picPathArray.add(new ColorPic(mColorPics.get(imageIndex + i).color, localMedia.getCompressPath()));
                        } else {
                            picPathArray.add(new ColorPic(mColorPics.get(imageIndex + i).color, localMedia.getPath()));
                        }
                    }

                    // Starts the sequential upload of picPathArray, one picture at a time.
                    lotsUpErpPicToQiniu();
                }
            } else if (requestCode == REQUEST_CODE_CATEGORY) {

            } else if (requestCode == REQUEST_CODE_SUPPLIER) {
                // Supplier name and id are taken only when the returned name is not empty.
                SupplierModel model = (SupplierModel) data.getSerializableExtra("supplierModel");
                if (!StringUtil.isEmpty(model.name)) {
                    tvSupplierName.setText(model.name);
                    tvSupplierName.setTag(model.supplier_id);
                }
            } else if (requestCode == REQUEST_CODE_SIZE) {
                // The size text is the source reflashSkus splits into sizes, so it is rebuilt
                // right after.
                tvSize.setText(data.getStringExtra("size"));
                reflashSkus();
            } else if (requestCode == REQUEST_CODE_COLOR) {
                // Colours already in the list are taken out of the returned list, so only new ones
                // are added, each with an empty picture; for example [Red] plus a returned [Red,
                // Blue] adds only Blue.
                List<String> colors = data.getStringArrayListExtra("colors");
                for (ColorPic pic : mColorPics) {
                    colors.remove(pic.color);
                }
                for (String color : colors) {
                    mColorPics.add(new ColorPic(color, ""));
                    allColors.add(color);
                }
                dragAdapter.notifyDataSetChanged();
                dragAdapterShow.notifyDataSetChanged();
                reflashSkus();
            }
        }
    }

    /**
     * Loads the item for i_id, using the current warehouse id when there is one so quantities
     * match it, and hands the result to bindView.
     */
    private void getSkuByIid() {
        List<Object> paramList = new ArrayList<>();
        JSONObject paramData = new JSONObject();
        paramData.put("i_id", i_id);
        paramData.put("drp_co_id", "0");
        String warehouseId = wareHouseId();
        if (!StringUtil.isEmpty(warehouseId)) {
            paramData.put("wms_co_id", warehouseId);
        }
        paramList.add(paramData.toJSONString());
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItem", paramList, new RequestCallBack<ProductModel>() {
            @Override
            public void onSuccess(ProductModel data, String msg) {
                dismissProgress();
                if (data == null) {
                    return;
                }
                // skuModels is the same list object as data.skus whenever the server sends SKUs,
                // so the trimming below also changes what bindView reads.
                skuModels = data.skus != null ? data.skus : new ArrayList<SkuModel>();
                for (SkuModel skuModel : skuModels) {
                    if (!StringUtil.isEmpty(skuModel.properties_value)) {
                        // Strips a trailing ";" so that "Red;S;" becomes "Red;S", the same key
                        // reflashSkus builds when matching existing SKUs.
                        if (skuModel.properties_value.endsWith(";")) {
                            skuModel.properties_value = skuModel.properties_value.substring(0, skuModel.properties_value.length() - 1);
                        }
                    }
                }
                bindView(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                dismissProgress();
            }
        });
    }

    /**
     * Fills the header from the loaded item, derives the colour list from the SKUs and then sets
     * up the warehouse row.
     */
    private void bindView(ProductModel data) {
        mAdapter.setNewData(skuModels);
        erpPic = data.pic;
        edName.setText(data.name);
        edKuan.setText(data.i_id);
        tvCategory.setText(data.c_name);
        tvCategory.setTag(data.c_id);
        if (!StringUtil.isEmpty(data.supplier_name)) {
            tvSupplierName.setText(data.supplier_name);
            tvSupplierName.setTag(data.supplier_id);
        } else {
            // When the item has no supplier, falls back to the supplier passed in the intent
            // extras.
            String supplier_name = getIntent().getStringExtra("supplier_name");
            String supplier_id = getIntent().getStringExtra("supplier_id");
            if (!StringUtil.isEmpty(supplier_name)) {
                tvSupplierName.setText(supplier_name);
            }
            if (!StringUtil.isEmpty(supplier_id)) {
                tvSupplierName.setTag(supplier_id);
            }
        }
        auto_id = data.autoid;
        if (!StringUtil.isEmpty(data.pic)) {
            ImageLoaderManager.loadImage(this, data.pic, goodImg);
        }

        // Sizes are shown comma-joined, the form reflashSkus splits on.
        if (data.sizeList != null) {
            tvSize.setText(StringUtil.listToString(data.sizeList, ","));
        } else {
            tvSize.setText("");
        }

        if (data.skus != null) {
            Map<String, String> sizeColors = new HashMap<>();
            for (SkuModel skuModel : data.skus) {
                // A SKU without a colour takes it from properties_value: "Red" stays "Red",
                // "Red;S" gives "Red" through split, and a value ending in ";" has every ";"
                // removed.
                if (StringUtil.isEmpty(skuModel.color)) {
                    if (!StringUtil.isEmpty(skuModel.properties_value)) {
                        if (!skuModel.properties_value.contains(";")) {
                            skuModel.color = skuModel.properties_value;
                        } else {
                            if (skuModel.properties_value.endsWith(";")) {
                                skuModel.color = skuModel.properties_value.replace(";", "");
                            } else {
                                skuModel.color = skuModel.properties_value.split(";")[0];
                            }
                        }
                    }
                }
                if (!StringUtil.isEmpty(skuModel.color)) {
                    // Only the first SKU of each colour adds a ColorPic, so that SKU's picture
                    // becomes the colour's picture; the map is only used to check which colours
                    // were already seen.
                    if (!sizeColors.containsKey(skuModel.color)) {
                        mColorPics.add(new ColorPic(skuModel.color, skuModel.pic));
                    }
                    sizeColors.put(skuModel.color, skuModel.pic);
                }
                if (skuModel.color != null && !allColors.contains(skuModel.color)) {
                    allColors.add(skuModel.color);
                }
            }

            dragAdapter.notifyDataSetChanged();
            dragAdapterShow.notifyDataSetChanged();
        }
        refreshWarehouse();
    }

    /**
     * Builds the SaveItem request from the header fields and SKUs; it returns null after showing a
     * message when a SKU lacks a sale price or when there are no SKUs at all.
     */
    private List getParamList() {
        List paramList = new ArrayList();
        String name = edName.getText().toString();
        String c_name = tvCategory.getText().toString();
        String c_id = (String) tvCategory.getTag();
        // The style code comes from the editable field, while old_i_id carries the id the screen
        // was opened with, which lets the server relate a renamed item to the old one.
        String i_id = edKuan.getText().toString();
        JSONObject paramData = new JSONObject();
        paramData.put("i_id", i_id);
        paramData.put("old_i_id", this.i_id);
        paramData.put("name", name);
        paramData.put("auto_id", auto_id);
        paramData.put("qty", "");
        // isnew is true only when the screen was opened without an id.
        paramData.put("isnew", StringUtil.isEmpty(GoodsActivity.this.i_id));
        paramData.put("properties_value", "");
        paramData.put("pic", erpPic);
        paramData.put("supplier_id", tvSupplierName.getTag());
        paramData.put("supplier_name", tvSupplierName.getText().toString());
        JSONArray array = getSkusJsonArry();
        if (array == null) {
            return null;
        }
        if (array.isEmpty()) {
            showToast("颜色、尺码均要输入");
            return null;
        }
        paramData.put("skus", array);
        System.out.println(paramData.getString("skus"));
        paramData.put("price", "");
        paramData.put("c_price", "");
        paramData.put("c_id", "");
        paramData.put("c_name", c_name);
        // The warehouse id is sent only when the warehouse switch is on and a warehouse with an id
        // is selected.
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
            paramData.put("wms_co_id", mSelectWareHouseEntity.id);
        }
        paramList.add(paramData.toJSONString());
        // The request carries two parameters: the item JSON string and the fixed value "erp".
        paramList.add("erp");
        return paramList;
    }

    /**
     * Turns each SKU into a JSON object; it returns null and shows a dialog naming the colour and
     * size at the first SKU whose sale price is empty or parses to 0, and an empty array when
     * there are no SKUs.
     */
    private JSONArray getSkusJsonArry() {
        JSONArray array = new JSONArray();
        if (Lists.notEmpty(skuModels)) {
            for (SkuModel skuModel : skuModels) {
                String salePrice = skuModel.sale_price;
                if (StringUtil.isEmpty(salePrice) || StringUtil.toFloat(salePrice) == 0) {
                    DialogJst.sendConfrimMessage(this, "请输入售价：" + (StringUtil.isEmpty(skuModel.color) ? "" : skuModel.color) + ";" + (!StringUtil.isEmpty(skuModel.size) ? skuModel.size : ""), null);
                    return null;
                } else {
                    JSONObject optionData = new JSONObject();
                    optionData.put("name", edName.getText().toString());
                    optionData.put("c_price", skuModel.cost_price);
                    optionData.put("osku_id", skuModel.osku_id);
                    optionData.put("price", skuModel.sale_price);
                    optionData.put("properties_value", skuModel.properties_value);
                    optionData.put("qty", skuModel.qty);
                    optionData.put("sku_id", skuModel.sku_id);
                    // A server sku_id replaces osku_id in the request when present.
                    if (!StringUtil.isEmpty(skuModel.sku_id)) {
                        optionData.put("osku_id", skuModel.sku_id);
                    }
                    optionData.put("autoid", skuModel.autoid);
                    String picPath = skuModel.pic;
                    // The colour list's picture overrides the SKU's own one; when several entries
                    // share the colour, the last one wins, even if its picture is empty.
                    if (mColorPics != null && mColorPics.size() > 0) {
                        for (ColorPic pic : mColorPics) {
                            if (pic.color.equals(skuModel.color)) {
                                picPath = pic.pic;
                            }
                        }
                    }
                    optionData.put("pic", picPath);
                    array.add(optionData);
                }
            }
        }
        return array;
    }

    /**
     * Deletes the item by its id and, on success, returns RESULT_OK to the caller and closes.
     */
    private void doDelete() {
        List<Object> paramList = new ArrayList<>();
        paramList.add(i_id);
        NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "RemoveItem", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(GoodsActivity.this, msg);
            }
        });
    }

    private String token;
    private String imageUrl;

    /**
     * Main-image step of saving: without a newly picked image it commits at once; otherwise it
     * fetches a token, uploads, and commits whether the upload succeeds or fails.
     */
    private void upErpPicToQiniu() {
        if (StringUtil.isEmpty(imageUrl)) {
            doCommit(getParamList());
        } else {
            ArrayList<Object> paramList = new ArrayList<>();
            NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", paramList, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String data, String msg) {
                    token = data;
                    QnUploadHelper.uploadPic(imageUrl, DateUtil.timeStamp(), token
                            , new QnUploadHelper.UploadCallBack() {
                                @Override
                                public void success(final String shortPath) {
                                    // On success erpPic becomes the public image host prefix plus
                                    // the returned path, and the request is built only now so it
                                    // carries this URL.
                                    erpPic = "https://static.images.example/" + shortPath;
                                    doCommit(getParamList());
                                }

                                @Override
                                public void fail(String key, ResponseInfo info) {
                                    // A failed upload still commits, keeping the previous erpPic.
                                    doCommit(getParamList());
                                }
                            });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed token request shows an error and does not commit.
                    JhtDialog.showError(GoodsActivity.this, msg);
                }
            });
        }
    }

    /**
     * Queue of colour pictures still to upload; the head is always the one in progress and is
     * removed when it finishes or is given up.
     */
    private ArrayList<ColorPic> picPathArray = new ArrayList<>();
    /**
     * Colour position for the pending picture pick; -1 means the main product image.
     */
    public int imageIndex = -1;

    /**
     * Drives the queue: when it is empty the SKUs are rebuilt so they pick up the new colour
     * pictures, otherwise the head is uploaded.
     */
    private void lotsUpErpPicToQiniu() {
        if (picPathArray.isEmpty()) {
            reflashSkus();
        } else {
            upErpPicToQiniu(picPathArray.get(0));
        }
    }

    /**
     * Counts consecutive upload failures for the current queue head.
     */
    private int errorCount = 0;

    /**
     * Uploads one queued colour picture under a key made from the local path's hash and a
     * timestamp, then continues the queue from the callbacks.
     */
    private void upErpPicToQiniu(final ColorPic colorPath) {
        ArrayList<Object> paramList = new ArrayList<>();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                token = data;
                QnUploadHelper.uploadPic(colorPath.pic, colorPath.pic.hashCode() + "_" + DateUtil.timeStamp(), token
                        , new QnUploadHelper.UploadCallBack() {
                            @Override
                            public void success(final String shortPath) {
                                // A success resets the failure count, points the matching colour
                                // at the uploaded URL, removes the head and starts the next
                                // upload.
                                errorCount = 0;
                                for (int i = 0; i < mColorPics.size(); i++) {
                                    ColorPic colorPic = mColorPics.get(i);
                                    if (colorPic.color.equals(colorPath.color)) {
                                        colorPic.pic = "https://static.images.example/" + shortPath;
                                        if (picPathArray != null && picPathArray.size() > 0) {
                                            picPathArray.remove(0);
                                        }
                                        lotsUpErpPicToQiniu();
                                        dragAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void fail(String key, ResponseInfo info) {
                                // A "file exists" error is treated as success, and the upload key
                                // is used as the stored path.
                                if (info.error.equals("file exists")) {
                                    for (int i = 0; i < mColorPics.size(); i++) {
                                        ColorPic colorPic = mColorPics.get(i);
                                        if (colorPic.color.equals(colorPath.color)) {
                                            colorPic.pic = "https://static.images.example/" + key;
                                            picPathArray.remove(0);
                                            lotsUpErpPicToQiniu();
                                            dragAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // Other failures retry the same head; on the third consecutive
                                    // failure it is dropped and the count reset, for example fail,
                                    // fail, fail moves on to the next picture.
                                    errorCount += 1;
                                    if (errorCount == 3) {
                                        errorCount = 0;
                                        picPathArray.remove(0);
                                    }
                                    lotsUpErpPicToQiniu();
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                // A token failure shows an error and stops the queue, leaving the remaining
                // pictures queued.
                JhtDialog.showError(GoodsActivity.this, msg);
            }
        });
    }

    /**
     * Uploads a single picture for one colour; on success that colour's picture is set, the SKUs
     * are rebuilt and both picture grids redraw, and on upload failure the colour keeps its
     * current picture.
     */
    private void upErpPicToQiniu(final String color, final String imageurl) {
        if (StringUtil.isEmpty(imageurl)) {

        } else {
            ArrayList<Object> paramList = new ArrayList<>();
            NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", paramList, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String data, String msg) {
                    token = data;
                    QnUploadHelper.uploadPic(imageurl, DateUtil.timeStamp(), token
                            , new QnUploadHelper.UploadCallBack() {
                                @Override
                                public void success(final String shortPath) {
                                    for (ColorPic c : mColorPics) {
                                        if (c.color.equals(color)) {
                                            c.pic = "https://static.images.example/" + shortPath;
                                            reflashSkus();
                                            dragAdapter.notifyDataSetChanged();
                                            dragAdapterShow.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void fail(String key, ResponseInfo info) {
                                }
                            });
                }

                @Override
                public void onFailure(int code, String msg) {
                    JhtDialog.showError(GoodsActivity.this, msg);
                }
            });
        }
    }

    /**
     * Sends SaveItem; on success the id returned by the server goes back to the caller as the
     * "i_id" extra and the screen closes with a message for an edit or a create.
     */
    private void doCommit(List paramList) {
        showProgress();
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "SaveItem", paramList, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String i_id, String msg) {
                Intent intent = new Intent();
                intent.putExtra("i_id", i_id);
                setResult(RESULT_OK, intent);
                if (!StringUtil.isEmpty(GoodsActivity.this.i_id)) {
                    showToast("修改成功");
                } else {
                    showToast("添加成功");
                }
                finish();
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                JhtDialog.showError(GoodsActivity.this, msg);
                dismissProgress();
            }
        });
    }

    /**
     * Rebuilds skuModels as every colour in order crossed with every size, reusing an existing SKU
     * when its properties_value matches; for example Red, Blue with "S / M" gives Red;S, Red;M,
     * Blue;S, Blue;M.
     */
    private void reflashSkus() {
        // Normalises " / " and full-width commas to "," before splitting, so "S / M" and "S，M"
        // both give [S, M].
        String sizeStr = tvSize.getText().toString().replace(" / ", ",").replace("，", ",");
        // An empty size text splits into a single empty string, which makes the loop below build
        // one colour-only SKU per colour.
        String[] sizes = sizeStr.split(",");
        Map<String, SkuModel> skuModelMap = new HashMap<>();
        if (Lists.notEmpty(skuModels)) {
            for (SkuModel skuModel : skuModels) {
                // Keys are properties_value, so two SKUs with the same value collapse to the last
                // one.
                skuModelMap.put(skuModel.properties_value, skuModel);
            }
        }
        List<SkuModel> newSkuModels = new ArrayList<>();
        SkuModel newSkuModel;
        for (ColorPic colorPic : mColorPics) {
            for (String size : sizes) {
                if (StringUtil.isEmpty(size)) {
                    // Colour-only SKUs are matched by the bare colour name and take the colour's
                    // current picture.
                    if (skuModelMap.containsKey(colorPic.color)) {
                        newSkuModel = skuModelMap.get(colorPic.color);
                        newSkuModel.pic = colorPic.pic;
                        newSkuModels.add(newSkuModel);
                        skuModelMap.remove(colorPic.color);
                    } else {
                        newSkuModel = new SkuModel();
                        newSkuModel.color = colorPic.color;
                        newSkuModel.pic = colorPic.pic;
                        newSkuModel.size = size;
                        newSkuModel.properties_value =colorPic.color;
                        newSkuModels.add(newSkuModel);
                    }
                } else {
                    // A colour-and-size SKU is matched by "colour;size"; a matched entry is
                    // removed from the map so what remains at the end is the old SKUs no longer
                    // wanted.
                    if (skuModelMap.containsKey(colorPic.color + ";" + size)) {
                        newSkuModel = skuModelMap.get(colorPic.color + ";" + size);
                        newSkuModel.pic = colorPic.pic;
                        newSkuModels.add(newSkuModel);
                        skuModelMap.remove(colorPic.color + ";" + size);
                    } else {
                        newSkuModel = new SkuModel();
                        newSkuModel.color = colorPic.color;
                        newSkuModel.pic = colorPic.pic;
                        newSkuModel.size = size;
                        newSkuModel.properties_value = colorPic.color + ";" + size;
                        newSkuModels.add(newSkuModel);
                    }
                }
            }
        }
        // Every old SKU left unmatched is recorded as removed.
        removedSkuModels.addAll(skuModelMap.values());
        if (skuModels != null) {
            // skuModels is refilled in place, so the adapter, which holds the same list, sees the
            // change.
            skuModels.clear();
            skuModels.addAll(newSkuModels);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Warehouse selection state; the previous warehouse and pack mode are kept so a failed
     * quantity refresh can restore them.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private List<WareHouseEntity> mWareHouseEntities;
    private View mWareHouseGroup;
    private WareHouseSelector mWareHouseSelector;
    private TextView mWareHouseNameText;
    private WareHouseEntity mPrevWareHouseEntity;
    private int mPrevPackActivated;

    /**
     * Opens the warehouse picker; a choice with a name updates the label and the pack mode, and
     * for an existing item reloads stock quantities for that warehouse.
     */
    private void showWareHouseDialog() {
        WarehouseUtils.showWareHouseDialog(wareHouseId(), mWareHouseEntities, GoodsActivity.this, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity entity) {
                if (!TextUtils.isEmpty(entity.name)) {
                    // Saves the current selection first, because refreshItemSkus restores these
                    // values if it fails.
                    mPrevWareHouseEntity = mSelectWareHouseEntity;
                    mPrevPackActivated = packActivated;
                    mSelectWareHouseEntity = entity;
                    mWareHouseNameText.setText(mSelectWareHouseEntity.name);
                    if (mAdapter != null) {
                        // The pack mode is looked up for the chosen warehouse and then inverted
                        // before it is given to the adapter: a found match gives 0 and no match
                        // gives 1.
                        packActivated = WarehouseUtils.findWarehousePackActivated(mSelectWareHouseEntity.id, mSelectWareHouseEntity.name) ? 1 : 0;
                        packActivated = packActivated == 0 ? 1 : 0;
                        mAdapter.setPackActivated(packActivated);
                    }
                    if (!StringUtil.isEmpty(i_id)) {
                        refreshItemSkus();
                    }
                }
            }
        });
    }

    /**
     * Reloads per-SKU quantities for the chosen warehouse, copying each returned qty into the SKU
     * with the same sku_id; on failure it restores the previous warehouse and pack mode.
     */
    private void refreshItemSkus() {
        showProgress();
        List<Object> paramList = new ArrayList<>();
        JSONObject paramData = new JSONObject();
        paramData.put("i_id", i_id);
        paramData.put("drp_co_id", "0");
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && mSelectWareHouseEntity != null) {
            paramData.put("wms_co_id", mSelectWareHouseEntity.id);
        }
        paramList.add(paramData.toJSONString());
        if (mSearchModel != null) {
            NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItemSkus", paramList, new RequestCallBack<ArrayList<SkuCheckModel>>() {
                @Override
                public void onSuccess(ArrayList<SkuCheckModel> models, String msg) {
                    // Quantities are only updated when both lists are non-empty; SKUs with no
                    // returned match keep their old qty.
                    if (Lists.notEmpty(models) && Lists.notEmpty(skuModels)) {
                        for (SkuCheckModel searchModel : models) {
                            for (SkuModel checkModel : skuModels) {
                                if (TextUtils.equals(searchModel.sku_id, checkModel.sku_id)) {
                                    checkModel.qty = searchModel.qty;
                                    break;
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgress();
                    JhtDialog.showError(GoodsActivity.this, msg);
                    mSelectWareHouseEntity = mPrevWareHouseEntity;
                    mWareHouseNameText.setText(mSelectWareHouseEntity == null ? "" : "" + mSelectWareHouseEntity.name);
                    packActivated = mPrevPackActivated;
                    mAdapter.setPackActivated(packActivated);
                }
            });
        }
    }

    /**
     * Works out the warehouse id for requests and refreshes mWareHouseEntities as a side effect;
     * the id is empty unless the warehouse switch is on and warehouses exist.
     */
    private String wareHouseId() {
        String wareHouseId = "";
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
            if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.id)) {
                wareHouseId = mSelectWareHouseEntity.id;
            } else {
                // With nothing selected, the first warehouse is used only when editing an existing
                // item, so a new item starts with no warehouse.
                if (Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.get(0) != null && !StringUtil.isEmpty(i_id)) {
                    wareHouseId = mWareHouseEntities.get(0).id;
                }
            }
        }
        return wareHouseId;
    }

    /**
     * Shows the warehouse row when WarehouseUtils says to and preselects the warehouse matching
     * wareHouseId; otherwise the row is hidden, and with the switch on and exactly one warehouse
     * the globally selected one is used.
     */
    private void refreshWarehouse() {
        mWareHouseEntities = WarehouseUtils.getCurrentWarehouselist();
        if (WarehouseUtils.isShowWareHouse(mWareHouseEntities)) {
            mWareHouseGroup.setVisibility(View.VISIBLE);
            // For a new item this id is empty unless a warehouse was already chosen, so nothing is
            // preselected and commit asks for one when there is stock.
            String cacheId = wareHouseId();
            if (!TextUtils.isEmpty(cacheId)) {
                for (WareHouseEntity model : mWareHouseEntities) {
                    if (model != null && TextUtils.equals(cacheId, model.id)) {
                        setSelectWareHouseAndSetName(model);
                        break;
                    }
                }
            }
        } else {
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.size() == 1) {
                mSelectWareHouseEntity = BillingDataManager.getInstance().getSelectWareHouseEntity();
            }
            mWareHouseGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the selection and its label together; a null model changes nothing.
     */
    private void setSelectWareHouseAndSetName(WareHouseEntity model) {
        if (model != null) {
            mSelectWareHouseEntity = model;
            mWareHouseNameText.setText("" + mSelectWareHouseEntity.name);
        }
    }
}
