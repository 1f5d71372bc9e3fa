/*
 * A filter popup for a customer list with four checkbox groups (level, status, bind, owe status)
 * and a category picker. bindData collects each group's checkboxes and checks those whose tags are
 * in the model's lists; on commit the checked tags and the chosen category id are written back
 * into the same model. Reset replaces the model with an initial one for the list type. After
 * commit or reset, the listener gets the model and the popup closes. The category tree is fetched
 * from the server on the first tap, and the dialog built from it is then reused.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.CustomerFilterModel;
import com.tortarel.juhuotong.model.DrpCategoryModel;
import com.tortarel.juhuotong.model.OnCommitListener;

import java.util.ArrayList;

public class CustomerFilterPopu extends BasePopu implements View.OnClickListener{
    private ArrayList<CheckBox> mLevelBoxArray = new ArrayList<>();
    private ArrayList<CheckBox> mStatusBoxArray = new ArrayList<>();
    private ArrayList<CheckBox> mBindBoxArray = new ArrayList<>();
    private ArrayList<CheckBox> mStatuOweBoxArray = new ArrayList<>();
    private CustomerFilterModel mFilterModel;
    OnFilterCommitListener onFilterCommitListener;
    boolean isDrpList;
    /**
     * Category, level and bind sections appear only for the Drp list; the status and owe-status
     * groups are always shown.
     */
    public void setIsDrpList(boolean isDrpList){
        this.isDrpList=isDrpList;
        findViewById(R.id.layout_category).setVisibility(isDrpList?View.VISIBLE:View.GONE);
        findViewById(R.id.tv_level).setVisibility(isDrpList?View.VISIBLE:View.GONE);
        findViewById(R.id.layout_level).setVisibility(isDrpList?View.VISIBLE:View.GONE);
        findViewById(R.id.tv_bind).setVisibility(isDrpList?View.VISIBLE:View.GONE);
        findViewById(R.id.layout_bind).setVisibility(isDrpList?View.VISIBLE:View.GONE);
    }

    public CustomerFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        mLevelBoxArray=new ArrayList<>();
        mStatusBoxArray=new ArrayList<>();
        mBindBoxArray=new ArrayList<>();
        mStatuOweBoxArray=new ArrayList<>();
        mCategoryText = findViewById(R.id.tv_category);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.layout_category).setOnClickListener(this);
        // Clearing the text drops the tag to null, so the next commit writes a null category_id.
        mCategoryText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCategoryText.setTag(null);
            }
        });
    }

    /**
     * Refills the list from the container's direct children, each of which is cast to CheckBox and
     * matched later by its String tag.
     */
    private void initBoxes(int layoutId, ArrayList<CheckBox> boxArray) {
        ViewGroup layout = findViewById(layoutId);
        boxArray.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox box = (CheckBox) layout.getChildAt(i);
            boxArray.add(box);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.layout_category){
            if (chooseDrpCategoryDialog==null){
                // The first tap loads the tree from the server and builds the dialog; later taps
                // reopen the cached dialog, which keeps its earlier data and selection. This path
                // returns early so that the popup stays open.
                getAllCategory();
            }else {
                showChooseCategoryDialog(null);
            }
            return;
        }else if (v.getId()==R.id.btn_commit) {
            setBindedModel();
        }else {
            // Any other clicked view, which is the reset button, swaps in a fresh initial model,
            // empties the category text and tag, and clears the dialog's selection if the dialog
            // exists.
            mFilterModel=isDrpList?CustomerFilterModel.getDrpInitFilterModel():CustomerFilterModel.getSupplierInitFilterModel();
            mCategoryText.setText("");
            mCategoryText.setTag("");
            if (chooseDrpCategoryDialog!=null){
                chooseDrpCategoryDialog.resetSelectPosition();
            }
        }
        // Commit and reset both reach here, so both send the current model and close the popup.
        if (onFilterCommitListener!=null)
            onFilterCommitListener.onFilterCommit(mFilterModel);
        getmEasyPopup().dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_customer_filter;
    }

    public void bindData(CustomerFilterModel filterModel) {
        mFilterModel = filterModel;
        initBoxes(R.id.layout_level, mLevelBoxArray);
        initBoxes(R.id.layout_statu, mStatusBoxArray);
        initBoxes(R.id.layout_bind, mBindBoxArray);
        initBoxes(R.id.layout_owe_statu, mStatuOweBoxArray);
        // A null list in the model leaves that group's boxes in their previous state.
        bindBox(mFilterModel.levelArray, mLevelBoxArray);
        bindBox(mFilterModel.statuArray, mStatusBoxArray);
        bindBox(mFilterModel.bindArray, mBindBoxArray);
        bindBox(mFilterModel.oweStatuArray, mStatuOweBoxArray);
    }

    private void bindBox(ArrayList<String> list, ArrayList<CheckBox> boxArray) {
        if (list == null || boxArray == null) {
            return;
        }
        for (int i = 0; i < boxArray.size(); i++) {
            CheckBox box = boxArray.get(i);
            String tag = (String) box.getTag();
            // A box is checked exactly when its tag appears in the list; an untagged box has a
            // null tag and is checked only if the list contains null.
            box.setChecked(list.contains(tag));
        }
    }

    ChooseDrpCategoryDialog chooseDrpCategoryDialog;
    private ClearTextView mCategoryText;

    private void setBindedModel() {
        if (mFilterModel == null) {
            mFilterModel = new CustomerFilterModel();
        }
        // The tag holds the chosen category id, an empty string after a reset, or null after the
        // clear button or before any choice.
        mFilterModel.category_id= (String) mCategoryText.getTag();

        setBoxData(mFilterModel.levelArray, mLevelBoxArray);
        setBoxData(mFilterModel.statuArray, mStatusBoxArray);
        setBoxData(mFilterModel.bindArray, mBindBoxArray);
        setBoxData(mFilterModel.oweStatuArray, mStatuOweBoxArray);

    }

    private void setBoxData(ArrayList<String> list, ArrayList<CheckBox> boxArray) {
        if (list == null || boxArray == null) {
            return;
        }
        // Replaces the list's contents in place with the tags of the checked boxes, in box order,
        // so the model object passed to bindData is the one modified.
        list.clear();
        for (int i = 0; i < boxArray.size(); i++) {
            CheckBox box = boxArray.get(i);
            if (box.isChecked()) {
                String tag = (String) box.getTag();
                list.add(tag);
            }
        }
    }

    public void setOnFilterCommitListener(OnFilterCommitListener listener) {
        this.onFilterCommitListener = listener;
    }

    public interface OnFilterCommitListener {
        void onFilterCommit(CustomerFilterModel customerFilterModel);
    }

    private void getAllCategory() {
        ((BaseActivity) activity).showProgress();
        // A progress indicator stays up until either callback dismisses it; a failure shows the
        // server message and builds no dialog.
        NetHelper.post("/Jht/webapi/BaseCategory.aspx", "LoadCategoryTreeForApp", new RequestCallBack<ArrayList<DrpCategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<DrpCategoryModel> data, String srcJson) {
                ((BaseActivity) activity).dismissProgress();
                data = initCategoryModels(data);
                showChooseCategoryDialog(data);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                ((BaseActivity) activity).dismissProgress();
                JhtDialog.showError(activity, message);
            }
        });
    }

    private void showChooseCategoryDialog(ArrayList<DrpCategoryModel> allGroupModel) {
        // The dialog is created and bound to data only once; later calls pass null and merely show
        // it again.
        if (chooseDrpCategoryDialog == null) {
            chooseDrpCategoryDialog = new ChooseDrpCategoryDialog(activity);
            chooseDrpCategoryDialog.bindData(allGroupModel);
            chooseDrpCategoryDialog.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object object, String key) {
                    DrpCategoryModel categoryModel= (DrpCategoryModel) object;
                    // A "不限" entry has no id, so choosing it selects its parent category; the
                    // top-level one sets empty text and an empty tag.
                    if (StringUtil.isEmpty(categoryModel.id)){
                        mCategoryText.setText(categoryModel.parentName);
                        mCategoryText.setTag(categoryModel.parentId);
                    }else {
                        mCategoryText.setText(categoryModel.name);
                        mCategoryText.setTag(categoryModel.id);
                    }
                }
            });
        }


        chooseDrpCategoryDialog.show();
    }

    /**
     * Adds a "不限" entry at the head of every first- and second-level children list, and one at the
     * top of the whole tree; third-level lists get none. For example, [Shoes > Sneakers] becomes
     * ["不限", Shoes > ["不限"(Shoes), Sneakers > ["不限"(Sneakers)]]].
     */
    private ArrayList<DrpCategoryModel> initCategoryModels(ArrayList<DrpCategoryModel> data){
        if (data==null){
            data=new ArrayList<>();
        }
        for (DrpCategoryModel model :data){
            if (model.children==null){
                model.children=new ArrayList<>();
            }
            for (DrpCategoryModel model1:model.children){
                if (model1.children==null){
                    model1.children=new ArrayList<>();
                }
                model1.children.add(0,getNoCategoryModel(model1.name,model1.id));
            }
            model.children.add(0,getNoCategoryModel(model.name,model.id));
        }
        data.add(0,getNoCategoryModel("",""));
        return data;
    }

    /**
     * Builds an entry with no id that carries its parent's name and id, for the dialog listener to
     * fall back on.
     */
    private DrpCategoryModel getNoCategoryModel(String parentName,String parentId){
        DrpCategoryModel model=new DrpCategoryModel();
        model.name = "不限";
        model.parentName = parentName;
        model.parentId = parentId;
        return model;
    }
}
