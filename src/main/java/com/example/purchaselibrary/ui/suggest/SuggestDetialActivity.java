/*
 * Shows a purchase detail screen as an expandable list: each product row is a group and its SKUs
 * are child rows, loaded from a bundled JSON asset on a worker thread and handed to the adapter on
 * the UI thread. One click handler dispatches the toolbar, filter, batch and bottom-bar buttons,
 * and a second listener handles taps inside list rows (expand, two-step delete, select, date and
 * price entry). Expand state and select-all state live in the buttons themselves, as label text
 * and selected flag. The supplier list is fetched from the server only on the first
 * change-supplier tap, and a popup is then built from it.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestDetialAdapter;
import com.example.purchaselibrary.model.ProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SupplierModel;
import com.example.purchaselibrary.popu.AcceptDatePopu;
import com.example.purchaselibrary.popu.ChangeSupplierPopu;
import com.example.purchaselibrary.popu.DetialMorePopu;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.example.purchaselibrary.popu.SuggestStatusFilterPap;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.ChildItem;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.Animator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one purchase suggestion; it both builds the list data and reacts to every click on
 * the screen, so all state below is shared between those paths.
 */
public class SuggestDetialActivity extends BaseActivity implements View.OnClickListener {

    private View mSearchLayout;
    private View mCancelSearchBtn;
    private EditText mSearchEdit;
    private View mContentLayout;
    private View mStatuFilterBtn;
    private View mAllSelecedBtn;
    private TextView mExpandBtn;
    private TextView mMulHandleText;
    private RecyclerView mRecycleView;
    private SuggestDetialAdapter mAdapter;
    private SuggestStatusFilterPap mStatuFilterPopu;
    /**
     * Filled on the worker thread in initData and then passed to the adapter, which keeps it as
     * its flat list of groups and any expanded children.
     */
    private ArrayList<MultiItemEntity> items;
    private ImageView mSearchImg;
    private ImageView mMenuImg;
    private View mDataLayout;
    private View mBtnsLayout;
    private Button mCommitBtn;
    private Button mPrintTagBtn;
    private Button mChangeSupplierBtn;
    private Button mMarkLessGoodsBtn;

    private ChangeSupplierPopu mChangeSupplierPopu;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;
    /**
     * Batch-mode flag; it only changes the batch button's label and selection and the visibility
     * of the data layout.
     */
    private boolean isMulHandling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_detial);
        // Views must be bound before initListener attaches handlers to them, so this order is
        // required.
        initView();
        initListener();
    }

    protected void initView() {

        initTitleLayout("采购详情");

        mSearchLayout = findViewById(R.id.layout_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchEdit = findViewById(R.id.ed_search);
        mContentLayout = findViewById(R.id.layout_content);
        mAllSelecedBtn = findViewById(R.id.layout_all_selected);
        mExpandBtn = (TextView) findViewById(R.id.tv_expanded);
        mMulHandleText = (TextView) findViewById(R.id.btn_mul_handle);
        mStatuFilterBtn = findViewById(R.id.layout_statu_filter);

        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestDetialAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.openLoadAnimation();
        View footer = getLayoutInflater().inflate(R.layout.footer_room, null);
        mAdapter.setEmptyView(footer);
        // Reading the asset and parsing JSON run off the main thread; the adapter is updated
        // afterwards through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();


        // btn_1 and btn_2 come from the shared title layout and are hidden until made visible here
        // as the search and menu icons.
        mSearchImg = (ImageView) findViewById(R.id.btn_1);
        mMenuImg = (ImageView) findViewById(R.id.btn_2);
        mSearchImg.setVisibility(View.VISIBLE);
        mMenuImg.setVisibility(View.VISIBLE);

        mDataLayout = findViewById(R.id.layout_data);
        mBtnsLayout = findViewById(R.id.layout_btns);

        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mPrintTagBtn = (Button) findViewById(R.id.btn_print_tag);
        mChangeSupplierBtn = (Button) findViewById(R.id.btn_change_supplier);
        mMarkLessGoodsBtn = (Button) findViewById(R.id.btn_mark_less_goods);

    }

    private void initListener() {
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

        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
    }

    /**
     * Reads goods.json one byte at a time into a buffer, closing the stream in the finally block
     * even when a read fails. On an IOException the trace is printed and the adapter is never
     * given data, so the footer set as the empty view stays in place.
     */
    private void initData() {
        try {
            items = new ArrayList<>();
            InputStream is = getAssets().open("goods.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = -1;
            try {
                while ((i = is.read()) != -1) {
                    bos.write(i);
                }
            } finally {
                is.close();
            }
            // Decodes the bytes with the platform default charset.
            String json = bos.toString();

            // Three groups named "1", "2" and "3" are built from the same JSON; each getItem call
            // parses it again, so the groups get their own SkuModel objects rather than sharing
            // them.
            items.add(getItem("1", json));
            items.add(getItem("2", json));
            items.add(getItem("3", json));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setNewData(items);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one group from a JSON array of SKUs. The product's id, picture and cost price are
     * copied from the first SKU, so the array must hold at least one element or get(0) throws.
     * Each child is linked back to the group so a child's delete handler can reach its parent.
     */
    private GroupItem getItem(String name, String json) {
        List<SkuModel> skus = JSONObject.parseArray(json, SkuModel.class);
        ProductModel pro = new ProductModel();
        pro.i_id = skus.get(0).i_id;
        pro.name = name;
        pro.pic = skus.get(0).pic;
        pro.cost_price = skus.get(0).cost_price;
        pro.skus = (ArrayList<SkuModel>) skus;

        GroupItem group = new GroupItem();
        group.setData(pro);
        List<ChildItem> children = new ArrayList<>();
        for (SkuModel sku : skus) {
            ChildItem item = new ChildItem();
            item.setData(sku);
            item.setParentItem(group);
            children.add(item);
        }

        group.setSubItems(children);
        return group;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by object identity against the stored fields, not by view id.
        if (v == mSearchImg) {
            showSearchLayout();
        } else if (v == mCancelSearchBtn) {
            hideSearchLayout();
        } else if (v == mMenuImg) {
            showMenuPopu();
        } else if (v == mStatuFilterBtn) {
            showStatusFilterPopu();
        } else if (v == mMulHandleText) {
            // Each tap flips batch mode; for example, the first tap sets it true, labels the
            // button "完成" and hides the data layout, and the next tap restores "批量操作" and shows
            // the layout.
            isMulHandling = !isMulHandling;
            mMulHandleText.setText(isMulHandling ? "完成" : "批量操作");
            mMulHandleText.setSelected(isMulHandling);
            mDataLayout.setVisibility(isMulHandling ? View.GONE : View.VISIBLE);
        } else if (v == mExpandBtn) {
            expandChildItem();
        } else if (v == mAllSelecedBtn) {
            doAllSelect();
        } else if (v == mCommitBtn) {
            Intent intent = new Intent(this, OrderPayActivity.class);
            startActivityAni(intent);
        } else if (v == mPrintTagBtn) {

        } else if (v == mChangeSupplierBtn) {
            // The supplier list is fetched only while it is null or empty; once loaded, later taps
            // go straight to the popup.
            if ( mAllSuppliers == null || mAllSuppliers.isEmpty()) {
                getSuppliers();
            } else {
                showChangeSupplierPopu();
            }
        } else if (v == mMarkLessGoodsBtn) {
            showMarkLessGoodsPopu();
        }
    }



    /**
     * A new menu popup is created on every tap and dropped down from the menu icon.
     */
    private void showMenuPopu() {
        DetialMorePopu popu = new DetialMorePopu(this);
        LinearLayout layout = new LinearLayout(this);
        popu.setDimView(layout);
        popu.showAsDropDown(mMenuImg);
    }

    /**
     * The current state is read from the button label: "收起" means the list is expanded. For
     * example, with the label "展开", isExpanded is false, the label becomes "收起", the button is
     * marked selected and every group is expanded.
     */
    private void expandChildItem() {
        String text = mExpandBtn.getText().toString();
        boolean isExpanded = text.equals("收起");
        mExpandBtn.setText(isExpanded ? "展开" : "收起");
        mExpandBtn.setSelected(!isExpanded);
        if (!isExpanded) {
            mAdapter.expandAll();
            mAdapter.notifyDataSetChanged();
        } else {
            // The size is read again on each pass because collapsing a group takes its children
            // out of the adapter's flat list. With a group at 0 whose two children sit at 1 and 2,
            // collapse(0) removes them, and the next group moves from 3 to 1, which is where the
            // loop looks next.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                MultiItemEntity item = mAdapter.getData().get(i);
                if (item instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) item;
                    if (groupItem.isExpanded()) {
                        mAdapter.collapse(i);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The button's selected flag is the only record of select-all state; it is read before being
     * flipped, and the new value is then pushed to every group and all its sub-items.
     */
    private void doAllSelect() {
        boolean isAllSelected = mAllSelecedBtn.isSelected();
        mAllSelecedBtn.setSelected(!isAllSelected);
        if (mAdapter.getData() != null) {
            for (MultiItemEntity entity : mAdapter.getData()) {
                if (entity instanceof GroupItem) {
                    GroupItem group = (GroupItem) entity;
                    group.isSelected = !isAllSelected;
                    // Children are reached through the group rather than the flat list, so
                    // collapsed children, which are not in the adapter data, are updated as well.
                    List<ChildItem> subItems = group.getSubItems();
                    if (subItems != null) {
                        for (ChildItem item : subItems) {
                            item.isSelected = !isAllSelected;
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The filter popup is built once and reused. Its dismiss listener clears the button's selected
     * state, so the highlight set when showing lasts only while the popup is open.
     */
    private void showStatusFilterPopu() {
        if (mStatuFilterPopu == null) {
            mStatuFilterPopu = new SuggestStatusFilterPap(this);
            mStatuFilterPopu.setDimView((ViewGroup) mContentLayout);
            mStatuFilterPopu.getmEasyPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mStatuFilterBtn.setSelected(false);
                }
            });
        }
        mStatuFilterPopu.showAsDropDown(mStatuFilterBtn);
        mStatuFilterBtn.setSelected(true);
    }


    /**
     * Must only be reached once mAllSuppliers is loaded; getSuppliers nulls the cached popup first
     * so it is rebuilt with the new list.
     */
    private void showChangeSupplierPopu() {
        if (mChangeSupplierPopu == null) {
            // The popup is created once per fetched list and keeps the supplier list it is given here.
            mChangeSupplierPopu = new ChangeSupplierPopu(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, mAllSuppliers);

        }
        mChangeSupplierPopu.show(Gravity.BOTTOM);
    }

    /**
     * The mark-less-goods popup is created on first use and reused after that.
     */
    private void showMarkLessGoodsPopu() {
        if (mMarkLessGoodsPopu == null) {
            mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        }
        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }

    /**
     * Handles taps on child views inside list rows; position indexes the adapter's flat list,
     * where a group is followed by its children when expanded.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            // The entity is looked up before checking the id; it is not used on the first-delete
            // path.
            MultiItemEntity entity = mAdapter.getData().get(position);
            // The first delete tap only slides the confirm button in from the view's right edge to
            // 170 dp left of it over 300 ms; the return keeps this tap from reaching the row's own
            // handlers.
            if (id == R.id.btn_del) {
                View btn = mAdapter.getViewByPosition(position, R.id.btn_del_twice);
                if (btn != null) {
                    Animator.translate(btn, view.getRight(), view.getRight()
                            - ViewUtil.dp2px(SuggestDetialActivity.this, 170), 0, 0, 300);
                }
                return;
            }
            if (entity instanceof GroupItem) {
                GroupItem item = (GroupItem) entity;
                // Groups without sub-items ignore all of these taps.
                if (item.hasSubItem()) {
                    if (id == R.id.layout_group) {
                        if (item.isExpanded()) {
                            mAdapter.collapse(position);
                        } else {
                            mAdapter.expand(position);
                        }
                    } else if (id == R.id.btn_del_twice) {
                        // An expanded group is collapsed first so its children leave the flat
                        // list; only then does removing the item at position take the group itself
                        // out.
                        if (item.isExpanded()) {
                            mAdapter.collapse(position);
                            mAdapter.remove(position);
                        } else {
                            mAdapter.remove(position);
                        }
                    } else if (id == R.id.iv_check) {
                        // The new model value is taken from the view's state before the view
                        // toggles, so after both lines the model and the view agree.
                        item.isSelected = !view.isSelected();
                        view.setSelected(!view.isSelected());
                    }
                }

            } else {
                ChildItem item = (ChildItem) entity;
                SkuModel sku = (SkuModel) item.getData();
                if (id == R.id.layout_accept_date) {
                    new AcceptDatePopu(SuggestDetialActivity.this).show(Gravity.BOTTOM);
                } else if (id == R.id.btn_del_twice) {
                    // The child is removed from both the flat list and its parent. If that leaves
                    // the parent empty, the deleted child was its only child and sat right after
                    // it, so the group is at position - 1; for a group at 4 with its single child
                    // at 5, deleting 5 leaves the group at 4, which is then removed.
                    mAdapter.remove(position);
                    GroupItem parentItem = item.getParentItem();
                    parentItem.removeSubItem(item);
                    if (parentItem.getSubItems() == null || parentItem.getSubItems().isEmpty()) {
                        int groupPosition = position - 1;
                        if (groupPosition > -1 && mAdapter.getData().size() > groupPosition) {
                            mAdapter.remove(groupPosition);
                        }
                    }
                } else if (id == R.id.iv_check) {
                    item.isSelected = !view.isSelected();
                    view.setSelected(!view.isSelected());
                } else if (id == R.id.btn_change_price) {
                    // Opens an input dialog for a decimal price, using the SKU's properties_value
                    // as the subtitle. The confirm handler gets the EditText from the clicked
                    // view's tag, hides the keyboard and shows the entered text as a toast.
                    jhtDialog = new JhtDialog(SuggestDetialActivity.this).setType(JhtDialog.TYPE.INPUT)
                            .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                            .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText editText = (EditText) v.getTag();
                            String price = editText.getText().toString();
                            hideInputSoft(editText);
                            showToast(price + "");
                        }
                    })
                            .setTitle("更改价格")
                            .setHint("输入价格")
                            .setSubTitle(sku.properties_value);
                    jhtDialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
                }
            }
        }
    };
    /**
     * Holds the most recently created price dialog.
     */
    JhtDialog jhtDialog;
    /**
     * Stays null until the supplier request succeeds and its response holds a "supplier" key.
     */
    List<SupplierModel> mAllSuppliers;
    /**
     * Posts a single JSON string with an empty status and type "supplier" to the customer list
     * endpoint while a progress indicator is shown. Both callbacks dismiss the progress first; on
     * failure the message is shown in an error dialog.
     */
    private void getSuppliers() {
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "");
        jsonObject.put("type", "supplier");
        params.add(jsonObject.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String path) {
                dismissProgress();
                JSONObject jsonObject = JSON.parseObject(data);
                // If the response cannot be parsed or has no "supplier" key, nothing more happens
                // and the list stays empty, so the next tap requests it again.
                if (jsonObject != null && jsonObject.containsKey("supplier")) {
                    mAllSuppliers = JSONObject.parseArray(jsonObject.getString("supplier"), SupplierModel.class);
                    mChangeSupplierPopu = null;
                    showChangeSupplierPopu();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestDetialActivity.this, msg);
            }
        });
    }

    /**
     * The layout is made visible before fading from 0 to 1 over 300 ms, and the keyboard is raised
     * for the search field.
     */
    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0, 1, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // The layout stays visible while it fades out over 300 ms and is set to GONE only when the
        // animation ends; focus is cleared at once, without waiting for the fade.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        mSearchEdit.clearFocus();
    }

}
