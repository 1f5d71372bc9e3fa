/*
 * Lets the user build a list of colors, each optionally with an uploaded picture, and returns that
 * list to the caller. On start it loads the company's color catalog from the server, merges in
 * colors passed through the intent, and can open a popup to choose among them; the popup's result
 * replaces the adapter data. Images picked for a row go to that row and the rows below it, then
 * are uploaded one at a time from the shared queue picPathArray, with an upload token fetched
 * first if none is cached. The commit button sends the adapter's current list back as the activity
 * result.
 */
package com.tortarel.juhuotong.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ItemModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.goods.adapter.ChooseColorAdapter;
import com.tortarel.juhuotong.ui.goods.bean.ColorPic;
import com.tortarel.juhuotong.ui.goods.popu.ChooseColorPopu;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

//选择颜色
public class ChooseColorActivity extends BaseActivity {
    private ImageView mAddImg;
    private TextView mRightText;
    private RecyclerView mRecyclerView;
    private ChooseColorAdapter mAdapter;
    private ChooseColorPopu mChooseColorPopu;
    /**
     * Row whose picture button was last tapped, -1 before any tap; onActivityResult gives the
     * first picked image to this row and the rest to the rows after it.
     */
    private int mChoosePicPosition = -1;
    private ArrayList<ItemModel> mColorArray = new ArrayList<>();//传递过来的已经选择的颜色
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();//存在的全部颜色
    private ArrayList<String> mColorList =  new ArrayList<>();//获取的颜色数组String类型
    /**
     * ADD and DELETE are the type values sent by editColor, and its success callback compares
     * against ADD with equals.
     */
    public String ADD = "add";
    public String DELETE = "delete";
    public PictureSelectorHelper picPickHeleper;
    /**
     * Upload queue pairing a color name with a local file path; index 0 is always the upload in
     * progress and is removed on success, on "file exists", or after three failures in a row.
     */
    private ArrayList<ColorPic> picPathArray = new ArrayList<>();
    private String token;//七牛上传用的token;
    /**
     * Consecutive failures of the current queue head; reset to 0 on success and when it reaches 3.
     */
    private int errorCount = 0;
    /**
     * Each upload key is timeStamp followed by the incremented uploadSeq, e.g. stamp "T" gives
     * keys "T1", "T2", so keys differ within one screen instance.
     */
    int uploadSeq =0;
    String timeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);
        initView();
        initListener();
        QnUploadHelper.init();
        getColors();
    }

    private void initView() {
        timeStamp = DateUtil.timeStamp();
        setWhiteBarColor();
        initTitleLayout("颜色");
        // Null when the caller passed no colorModels; getColors checks for null before merging and
        // before deciding whether to open the popup.
        mColorArray = (ArrayList<ItemModel>) getIntent().getSerializableExtra("colorModels");
        picPickHeleper = PictureSelectorHelper.getInstance();
        mRightText = findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");
        mAddImg = findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseColorAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_choose_color);
        mAdapter.setNewData(mColorArray);
    }

    private void initListener() {
        mAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty catalog, for example after a failed load, triggers a fresh fetch
                // instead of showing an empty popup; getColors opens the popup itself only when
                // mColorArray is null or empty.
                if (itemBeans == null || itemBeans.isEmpty()) {
                    getColors();
                } else {
                    showChooseColorPopu();
                }
            }
        });
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between browse and edit mode: entering edit with an empty list is
                // refused, and while editing, the add button is hidden and not clickable. The
                // labels keep trailing spaces because the delete handler compares the text
                // exactly.
                boolean isEdit = mAdapter.getIsEditStatus();
                //点击编辑
                if (!isEdit && (mAdapter.getData() == null || mAdapter.getData().isEmpty())) {
                    showToast("请先选择颜色");
                    return;
                }
                mRightText.setText(isEdit ? "编辑    " : "完成    ");
                mAddImg.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
                mAddImg.setClickable(isEdit);
                mAdapter.setEditStatus(!isEdit);
                mAdapter.notifyDataSetChanged();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                List<ItemModel> datas = mAdapter.getData();

                // Ignores positions outside the current list, such as a click that arrives after
                // the list has shrunk.
                if (position > -1 && position < datas.size()) {
                    ItemModel model = datas.get(position);
                    //点击上传图片
                    if (viewId == R.id.iv_choose_pic || viewId == R.id.iv_pic) {
                        mChoosePicPosition = position;
                        // The picker is limited to the rows from the tapped one to the end; e.g.
                        // with 5 rows and a tap on row 2 it allows up to 3 images, for rows 2, 3
                        // and 4.
                        int count = mAdapter.getData().size() - position;
                        picPickHeleper.choosePicLowQuality(ChooseColorActivity.this, count);
                    } else if (viewId == R.id.iv_cancel) {
                        //图片删除
                        model.pic = "";
                        // Clears only the remote picture; the model's local path field is left
                        // untouched.
                        mAdapter.notifyItemChanged(position);
                    } else if (viewId == R.id.iv_delete) {
                        //颜色删除
                        model.mIsChecked = false;
                        // The model is marked unchecked before it is removed from the adapter.
                        mAdapter.remove(position);
                        // When the last color is deleted in edit mode, the edit button's own
                        // handler is invoked; isEdit is true there, so it leaves edit mode instead
                        // of refusing with the empty-list toast.
                        if ((mAdapter.getData() == null || mAdapter.getData().size()==0) && mRightText.getText().toString().equals("完成    ")) {
                            mRightText.callOnClick();
                        }
                    }
                }
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on the adapter holding an ArrayList; the list goes back under
                // "colors" as a Serializable extra.
                ArrayList<ItemModel> datas = (ArrayList<ItemModel>) mAdapter.getData();
                if (datas == null || datas.isEmpty()) {
                    showToast("请至少选择一个颜色");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("colors", datas);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void getColors() {
        DialogJst.startLoading(this);
        // The loading dialog started above is stopped in both callbacks.
        NetHelper.post("/jht/webapi/item.aspx", "GetItemColors", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String msg) {
                DialogJst.stopLoading();
                JSONObject jsResult = (JSONObject) obj;
                if (jsResult != null) {
                    if (jsResult.containsKey("colors")) {
                        //颜色数组
                        JSONArray skuValues = jsResult.getJSONArray("colors");
                        // Each catalog name becomes an unchecked ItemModel appended to itemBeans.
                        mColorList = (ArrayList<String>) JSONObject.parseArray(skuValues.toJSONString(), String.class);
                        for (String colorName : mColorList) {
                            ItemModel model = new ItemModel(colorName, false);
                            itemBeans.add(model);
                        }
                        // Preselected colors missing from the catalog, compared by mName, are
                        // inserted at the front so the popup can show them; e.g. catalog [红, 蓝]
                        // and passed [绿] gives [绿, 红, 蓝].
                        if (mColorArray != null) {
                            for (ItemModel model : mColorArray) {
                                boolean contain = false;
                                for (ItemModel existing : itemBeans) {
                                    if (model.mName.equals(existing.mName)) {
                                        contain = true;
                                        break;
                                    }
                                }
                                if (!contain) {
                                    itemBeans.add(0, model);
                                }

                            }
                        }
                    }
                    // With nothing preselected, the popup opens automatically once the catalog has
                    // loaded.
                    if (mColorArray == null || mColorArray.isEmpty()) {
                        showChooseColorPopu();
                    }

                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseColorActivity.this, msg);
            }
        });
    }

    /**
     * Sends one JSON string holding type and color, wrapped in a list, to SaveCompanyItemColor. On
     * success an ADD puts the new color first in itemBeans as checked and pushes the list to the
     * popup if it exists; any other type removes the adapter row at position. The add path passes
     * -1 because ADD never reads position.
     */
    private void editColor(String color, String type, int position) {
        List<Object> colorData = new ArrayList<>();
        JSONObject colorJson = new JSONObject();
        colorJson.put("type", type);
        colorJson.put("color", color);
        colorData.add(colorJson.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "SaveCompanyItemColor", colorData, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                dismissProgress();
                if (type.equals(ADD)) {
                    showToast("添加成功");
                    ItemModel model = new ItemModel(color, true);
                    itemBeans.add(0, model);
                    if (mChooseColorPopu != null) {
                        mChooseColorPopu.setItemBeans(itemBeans);
                    }
                } else {
                    mAdapter.remove(position);
                    showToast("删除成功");
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseColorActivity.this, msg);
            }
        });
    }

    /**
     * The popup is built once and reused. Its "addColor" callback saves a typed name through
     * editColor, and "commit" replaces the adapter data with the chosen models.
     */
    private void showChooseColorPopu() {
        if (mChooseColorPopu == null) {
            mChooseColorPopu = new ChooseColorPopu(this, itemBeans);
            mChooseColorPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object object, String tag) {
                    if (tag.equals("addColor")) {
                        String result = (String) object;
                        editColor(result, ADD, -1);
                    } else if (tag.equals("commit")) {
                        ArrayList<ItemModel> models = (ArrayList<ItemModel>) object;
                        mAdapter.setNewData(models);
                    }
                }
            });
        }
        mChooseColorPopu.show();
        // After each show, the popup gets the adapter's current list as its selected set, so it
        // reflects deletions made on this screen.
        List<ItemModel> datas = mAdapter.getData();
        mChooseColorPopu.setSelectedModels((ArrayList<ItemModel>) datas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the picture picker are handled; a cancelled pick does nothing.
        if (resultCode == RESULT_OK && requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            showProgress();
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            // The queue is rebuilt from this pick; the image at index i maps to row
            // mChoosePicPosition + i.
            picPathArray.clear();
            List<ItemModel> models = mAdapter.getData();
            for (int i = 0; i < images.size(); i++) {
                LocalMedia media = images.get(i);
                // The picker's count limit keeps images within the remaining rows; if one falls
                // past the end, the method returns before any upload starts.
                if (mChoosePicPosition + i >= models.size()) {
                    return;
                }
                // Uses the compressed file when the picker produced one, otherwise the original
                // path.
                if (media.isCompressed()) {
                    picPathArray.add(new ColorPic(models.get(mChoosePicPosition + i).mName, media.getCompressPath()));
                } else {
                    picPathArray.add(new ColorPic(models.get(mChoosePicPosition + i).mName, media.getPath()));
                }
            }
            lotsUpErpPicToQiniu();
        }

    }

    //循环上传图片
    private void lotsUpErpPicToQiniu() {
        // Drives the queue: each upload callback removes the head and calls back here, so uploads
        // run strictly one after another. An empty queue hides the progress and refreshes every
        // row.
        if (picPathArray.isEmpty()) {
            dismissProgress();
            mAdapter.notifyDataSetChanged();
        } else {
            uploadPicToQiniu(picPathArray.get(0));
        }
    }

    //获取七牛上传凭证
    private void getToken(final ColorPic pic) {
        // On success the token is cached in the field and the same picture is retried; later
        // uploads reuse the cached token without another request.
        showProgress();
        ArrayList<Object> data = new ArrayList<Object>();
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", data, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String msg) {
                token = s;
                uploadPicToQiniu(pic);
            }

            @Override
            public void onFailure(int erroCode, String msg) {
                dismissProgress();
                JhtDialog.showError(ChooseColorActivity.this, msg);
            }
        });
    }
    //上传图片
    private void uploadPicToQiniu(final ColorPic pic) {
        if (StringUtil.isEmpty(token)) {
            getToken(pic);
        } else {
            uploadSeq++;
            // The key is a string concatenation of timeStamp and the new uploadSeq, not a numeric
            // sum.
            QnUploadHelper.uploadPic(pic.pic, timeStamp +uploadSeq, token, new QnUploadHelper.UploadCallBack() {
                @Override
                public void success(String shipicKey) {
                    // Finds the row by color name, stores the local path and the remote URL built
                    // from the returned key, then removes the head and starts the next upload.
                    List<ItemModel> datas = mAdapter.getData();
                    errorCount = 0;
                    for (int i = 0; i < datas.size(); i++) {
                        ItemModel model = datas.get(i);
                        if ((model.mName != null) && model.mName.equals(pic.color)) {
                            model.path = pic.pic;
                            model.pic = "https://static.cdn.example/" + shipicKey;
                            if (picPathArray != null && picPathArray.size() > 0) {
                                picPathArray.remove(0);
                            }
                            lotsUpErpPicToQiniu();
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }


                }

                @Override
                public void fail(String shipicKey, ResponseInfo info) {
                    // "file exists" is treated as success: the row gets the URL for that key and
                    // the queue moves on.
                    if (info.error.equals("file exists")) {
                        List<ItemModel> datas = mAdapter.getData();
                        for (int i = 0; i < datas.size(); i++) {
                            ItemModel model = datas.get(i);
                            if ((model.mName != null) && model.mName.equals(pic.color)) {
                                model.pic = "https://static.cdn.example/" + shipicKey;
                                model.path = pic.pic;
                                picPathArray.remove(0);
                                lotsUpErpPicToQiniu();
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    } else {
                        // Any other error retries the same head; after a third consecutive failure
                        // it is dropped and the next item starts, e.g. fail, fail, fail removes it
                        // and resets errorCount to 0.
                        errorCount++;
                        if (errorCount == 3) {
                            errorCount = 0;
                            picPathArray.remove(0);
                        }
                        lotsUpErpPicToQiniu();
                    }
                }
            });
        }

    }


}
