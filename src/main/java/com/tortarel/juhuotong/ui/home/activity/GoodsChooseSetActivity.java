/*
 * Edits which item labels decide the goods shown when choosing styles. It fetches all labels with
 * LoadItemLabels and lists them unchecked, then chains GetSelectItemLabel to check the saved ones
 * and restore the mode. One progress indicator spans both requests. The user toggles labels and
 * picks "show only" or "do not show" from a drop-down whose text is also the mode flag. Commit
 * posts the checked ids under showLabels or notShowLabels. On success it clears the
 * goods_begin_date setting and starts a goods download. Returning from ChooseLabelsActivity
 * reloads the whole list.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.goods.activity.ChooseLabelsActivity;
import com.tortarel.juhuotong.ui.goods.adapter.GoodsLabelsAdapter;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选款商品设置页面
 */
public class GoodsChooseSetActivity extends BaseActivity {


    private View mTopLayout;
    private TextView mShowTypeText;
    private RecyclerView mRecyclerView;
    private GoodsLabelsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_choose_set);
        initView();
        getLabel();
        initListener();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("选款商品设置");
        mTopLayout = findViewById(R.id.layout_top_show);
        mShowTypeText = findViewById(R.id.tv_chow_type);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The empty view set last is the one whose btn_add_label gets a click listener in
        // initListener, so that button must exist in empty_add_label.
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        View view = getLayoutInflater().inflate(R.layout.empty_add_label, null);
        mAdapter.setEmptyView(view);
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> data = mAdapter.getData();
                // Taps do nothing while the adapter is in edit status or when the position is
                // outside the list.
                if (mAdapter.getIsEditStatus() || data == null || position < 0 || position >= data.size()) return;
                ItemModel item = data.get(position);
                item.mIsChecked = !item.mIsChecked;
                mAdapter.notifyItemChanged(position);
            }
        });

        mShowTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShowTypePopu();
            }
        });

        //前往添加标签
        mAdapter.getEmptyView().findViewById(R.id.btn_add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsChooseSetActivity.this, ChooseLabelsActivity.class);
                // Request code 10 is not checked on return; onActivityResult reloads labels for
                // any result.
                startActivityForResultAni(intent, 10);
            }
        });

        //设置选款展示商品
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ItemModel> list = mAdapter.getData();
                if (list != null) {
                    JSONObject jsonObject = new JSONObject();
                    ArrayList<String> labelIds = new ArrayList<>();
                    // Only checked items contribute ids, in adapter order.
                    for (ItemModel itemModel : list) {
                        if (itemModel.mIsChecked){
                            labelIds.add(itemModel.id);
                        }
                    }

                    // With nothing checked, an empty object "{}" is posted, carrying neither key.
                    if (!labelIds.isEmpty()){
                        // The mode comes from comparing the displayed text with TAG_SHOW, and any
                        // other text, including TAG_NOT_SHOW, posts notShowLabels. For example,
                        // ids 3 and 7 checked in show mode post a showLabels string built from
                        // them with a comma separator.
                        if (mShowTypeText.getText().toString().equals(TAG_SHOW)){
                            jsonObject.put("showLabels", StringUtil.listToString(labelIds,","));
                        }else {
                            jsonObject.put("notShowLabels", StringUtil.listToString(labelIds,","));
                        }
                    }
                    setSelectItemLabel(jsonObject.toJSONString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilding through getLabel marks every label unchecked and then reapplies only the
        // server's saved selection, so unsaved checks are lost.
        getLabel();
    }

    private DropMenuPopu showTypePopu;
    /**
     * These strings are shown as drop-down items and also compared against the mode text, so
     * changing one changes both the display and the mode test.
     */
    public final String TAG_SHOW = "仅展示以下标签的商品";
    public final String TAG_NOT_SHOW = "不展示以下标签的商品";
    private void showShowTypePopu(){
        // The popup is built once and reused; later calls only refresh the checked item and show
        // it again.
        if (showTypePopu == null) {
            showTypePopu = new DropMenuPopu(this);
            showTypePopu.initItems(TAG_SHOW, TAG_NOT_SHOW);
            showTypePopu.addDimView(mRecyclerView);
            showTypePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String top, String bottom) {
                    // Only the first argument is used as the new mode text.
                    mShowTypeText.setText(top);
                }
            });
        }
        showTypePopu.setCheckItem(mShowTypeText.getText().toString());
        showTypePopu.showAsDropDown(mTopLayout);
    }

    private void getLabel(){
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "LoadItemLabels", new RequestCallBack<ArrayList<ChooseLabelsActivity.LabelModel>>(){

            @Override
            public void onSuccess(ArrayList<ChooseLabelsActivity.LabelModel> response, String extMsg) {
                // Each label is rebuilt as unchecked, and the saved selection is applied
                // afterwards by getSelectItemLabel.
                ArrayList<ItemModel> labelModels = new ArrayList<>();
                for (ChooseLabelsActivity.LabelModel labelModel : response) {
                    labelModels.add(new ItemModel(labelModel.id, labelModel.label, false));
                }
                mAdapter.setNewData(labelModels);
                // Progress is dismissed in getSelectItemLabel instead of here, so it stays up
                // until the selection has loaded.
                getSelectItemLabel();
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }

    private void getSelectItemLabel(){
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSelectItemLabel", new RequestCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject jsonObject, String extMsg) {
                dismissProgress();
                String[] labels = null;
                String text;
                // notShowLabels takes priority; when it is non-empty, showLabels is not read and
                // the mode text is left unchanged.
                if (jsonObject.containsKey("notShowLabels")){
                    text = jsonObject.getString("notShowLabels");
                    if (!StringUtil.isEmpty(text)) labels = text.split(",");
                }
                // Example: {"notShowLabels":"","showLabels":"2,5"} gives labels 2 and 5 and sets
                // the mode text to TAG_SHOW.
                if (labels == null && jsonObject.containsKey("showLabels")){
                    text = jsonObject.getString("showLabels");
                    if (!StringUtil.isEmpty(text)) {
                        labels = text.split(",");
                        mShowTypeText.setText(TAG_SHOW);
                    }
                }
                List<ItemModel> list = mAdapter.getData();
                if (labels != null && list != null) {
                    for (String label : labels) {
                        for (ItemModel itemModel : list) {
                            // Each saved id is matched against every item; ids with no matching
                            // item are ignored, and items already checked stay checked.
                            if (itemModel.id.equals(label)) {
                                itemModel.mIsChecked = true;
                            }
                        }
                    }
                    // A single full refresh follows all the matches instead of one refresh per
                    // item.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }

    private void setSelectItemLabel(String items){
        List<Object> arrayList = new ArrayList<>();
        // The JSON text is wrapped as the only element of the request list.
        arrayList.add(items);
        NetHelper.post("/jht/webapi/item.aspx", "SetSelectItemLabel",arrayList, new RequestCallBack<Object>(){
            @Override
            public void onSuccess(Object response, String extMsg) {
                dismissProgress();
                showToast("设置成功");
                //清空商品同步起始时间
                mSp.addJustSetting("goods_begin_date", "");
                //开始同步商品信息
                new GoodsDbHelper().downloadSelfGoods(GoodsChooseSetActivity.this, null);
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }
}
