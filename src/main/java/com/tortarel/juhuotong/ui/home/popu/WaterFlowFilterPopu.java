/*
 * A filter popup for flow records. The user picks a drp entry and payees in separate chooser
 * activities and ticks document types among six checkboxes. Commit passes a map of string lists to
 * the OnCommitListener tagged "更多". Reset clears every choice and sends null with the same tag.
 * Chooser results reach the host activity, and reach this popup only through setDrpModel and
 * setSelectedModels. Box 0 means all types: ticking a specific type unticks it and leaves it
 * unclickable while any specific type stays ticked.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.activity.report.ChoosePayeeActivity;
import com.tortarel.juhuotong.ui.home.model.report.PayeeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 流水过滤弹出层
 */

public class WaterFlowFilterPopu extends BasePopu implements View.OnClickListener {
    private ClearTextView mDrpText;
    private ClearTextView mUserText;

    private View mResetBtn;
    private View mCommitBtn;
    private View mChooseUserBtn;
    private View mChooseDrpBtn;
    private String tag;

    OnCommitListener onCommitListener;

    /**
     * Index 0 is the all box. The other boxes carry their type value in the view tag, which
     * getParamsMap reads.
     */
    private CheckBox[] mTypeBoxArray; //单据类型数组
    private DrpModel mDrpModel;
    /**
     * setSelectedModels replaces this with the caller's list. Reset and the clear icon empty it in
     * place, so they empty that same list.
     */
    ArrayList<PayeeModel> mSelectedPayeeModels = new ArrayList<>();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 构造
     */
    public WaterFlowFilterPopu(Activity context) {
        super(context);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_waterflow_filter;
    }

    @Override
    protected void initView() {
        mDrpText = (ClearTextView) findViewById(R.id.tv_drp);
        mUserText = (ClearTextView) findViewById(R.id.tv_user);

        initClearEdit(mDrpText);
        initClearEdit(mUserText);

        mChooseDrpBtn = findViewById(R.id.layout_choose_drp);
        mChooseUserBtn = findViewById(R.id.layout_choose_user);

        mChooseDrpBtn.setOnClickListener(this);
        mChooseUserBtn.setOnClickListener(this);

        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        mTypeBoxArray = new CheckBox[6];
        mTypeBoxArray[0] = (CheckBox) findViewById(R.id.box_0); //全部
        mTypeBoxArray[1] = (CheckBox) findViewById(R.id.box_1);
        mTypeBoxArray[2] = (CheckBox) findViewById(R.id.box_2);
        mTypeBoxArray[3] = (CheckBox) findViewById(R.id.box_3);
        mTypeBoxArray[4] = (CheckBox) findViewById(R.id.box_4);
        mTypeBoxArray[5] = (CheckBox) findViewById(R.id.box_5);

        // A click listener rather than a checked-change one, so setChecked calls in doReset do not
        // run this logic.
        for (final CheckBox mTypeBox : mTypeBoxArray) {
            mTypeBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    // Tapping the all box itself changes no other box.
                    if (box == mTypeBoxArray[0]) {
                        //当前点击的是全部
                    } else {
                        if (box.isChecked()) {
                            mTypeBoxArray[0].setChecked(false);
                        }

                        // After each specific tap, the all box becomes clickable only when no
                        // specific box is ticked. Unticking the last one re-enables it but leaves
                        // it unticked.
                        boolean hasChecked = false;
                        for (CheckBox type : mTypeBoxArray) {
                            if (type != mTypeBoxArray[0]) {
                                if (type.isChecked()) {
                                    hasChecked = true;
                                    break;
                                }
                            }
                        }
                        mTypeBoxArray[0].setClickable(!hasChecked);
                    }
                }
            });
        }
    }

    private void initClearEdit(ClearTextView textView) {
        textView.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a field drops the matching selection, so getParamsMap no longer sends
                // it.
                if (v == mDrpText) {
                    mDrpModel = null;
                } else if (v == mUserText) {
                    if (mSelectedPayeeModels != null) {
                        mSelectedPayeeModels.clear();
                    }
                }
            }
        });
    }

    private void doReset() {
        mDrpModel = null;
        mDrpText.setText("");

        mUserText.setText("");
        if (mSelectedPayeeModels != null) {
            mSelectedPayeeModels.clear();
        }
        for (CheckBox mTypeBox : mTypeBoxArray) {
            mTypeBox.setChecked(false);
        }
        // Every box is unticked at this point, so the all box is made clickable again.
        mTypeBoxArray[0].setClickable(true);
    }

    private Map<String, ArrayList<String>> getParamsMap() {
        Map<String, ArrayList<String>> result = new HashMap<>();

        // The single drp choice is sent as a one-element list under drpIds.
        if (mDrpModel != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(mDrpModel.value);
            result.put("drpIds", list);
        }
        if (mSelectedPayeeModels != null && mSelectedPayeeModels.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            for (PayeeModel model : mSelectedPayeeModels) {
                list.add(model.creator);
            }
            result.put("payeeArray", list); //操作人的ID
        }
        ArrayList<String> typeList = new ArrayList<>();
        // If the all box is ticked, typeArray is sent empty. The key is present in every result.
        if (!mTypeBoxArray[0].isChecked()) {
            //选择的是具体类型
            for (CheckBox type : mTypeBoxArray) {
                if (type.isChecked()) {
                    typeList.add((String) type.getTag());
                }
            }
        }
        result.put("typeArray", typeList); //单据类型的集合
        return result;
    }

    @Override
    public void onClick(View v) {

        if (v == mChooseDrpBtn) {
            gotoChooseDrp();
        } else if (v == mChooseUserBtn) {
            gotoChoosePayee();
        } else if (v == mResetBtn) {
            // The listener gets null as its data, then the popup closes.
            doReset();
            if (onCommitListener != null) {
                onCommitListener.onCommit(null, "更多");
            }
            mEasyPopup.dismiss();
        } else if (v == mCommitBtn) {

            Map<String, ArrayList<String>> ret = getParamsMap();

            if (onCommitListener != null) {
                onCommitListener.onCommit(ret, "更多");
            }
            mEasyPopup.dismiss();
        }
    }


    public void setDrpModel(DrpModel model) {
        this.mDrpModel = model;
        // The model is stored even before the views exist, but the text is set only after initView
        // and only for a non-null model.
        if (mDrpText != null && mDrpModel != null) {
            mDrpText.setText(mDrpModel.text);
        }
    }

    public void setSelectedModels(ArrayList<PayeeModel> selectedModels) {
        this.mSelectedPayeeModels = selectedModels;
        if (mUserText != null && mSelectedPayeeModels != null) {
            String selectText = "";
            for (PayeeModel mSelectedPayeeModel : mSelectedPayeeModels) {
                selectText += mSelectedPayeeModel.creator_name + ",";
            }
            // Drops the trailing comma; for example, names A and B give "A,B".
            if (selectText.endsWith(",")) {
                selectText = selectText.substring(0, selectText.length() - 1);
            }
            mUserText.setText(selectText);
        }
    }

    private void gotoChooseDrp() {
        Intent intent = new Intent(activity, ChooseDrpActivity.class);
        intent.putExtra("allStatus", true);
        // Request code 99. The result goes to the host activity's onActivityResult, not to this
        // popup.
        activity.startActivityForResult(intent, 99);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void gotoChoosePayee() {
        Intent intent = new Intent(activity, ChoosePayeeActivity.class);
        // The current selection goes to the chooser through the Serializable overload of putExtra.
        // The result returns to the host under request code 98.
        intent.putExtra("selectedModels", mSelectedPayeeModels);
        activity.startActivityForResult(intent, 98);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }


    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
    }
}
