/*
 * Behaves like a drop-down list. setItemTextArray fills a RadioGroup with one 50dp-high button per
 * text. A click on a button reports its text to the OnItemChooseListener and dismisses the popup,
 * and setCheckItem checks the button whose text matches.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.OnItemChooseListener;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

/**
 * 类似下拉框的选择弹框
 */

public class PullDownItemPopu extends BasePopu {
    public PullDownItemPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_pull_down;
    }

    private RadioGroup mGroup;

    @Override
    protected void initView() {
        mGroup = findViewById(R.id.group);
    }

    private String itemTextArray[];

    public void setItemTextArray(String... itemTextArray) {
        this.itemTextArray = itemTextArray;
        // Removing the old buttons first lets repeated calls replace the list rather than append
        // to it.
        mGroup.removeAllViews();
        // Ids start at 100 and rise by one per button, so three texts get ids 100, 101 and 102;
        // setCheckItem passes these ids to RadioGroup.check.
        int id = 100;
        for (String text : itemTextArray) {
            RadioButton view = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_pull_down, null);
            view.setText(text);
            view.setId(id++);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton radioButton = (RadioButton) v;
                    if (radioButton != null && onItemChooseListener != null) {
                        onItemChooseListener.onItemChoose(radioButton.getText().toString());
                    }
                    dismiss();
                }
            });
            mGroup.addView(view, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,ViewUtil.dp2px(activity, 50f)));
        }
    }

    public void setCheckItem(String itemText){
        final int count = mGroup.getChildCount();
        // Stops at the first button whose text matches; with no match, the group's check state is
        // left as it was.
        if (count > 0){
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = (RadioButton) mGroup.getChildAt(i);
                if (radioButton.getText().toString().equals(itemText)) {
                    mGroup.check(radioButton.getId());
                    return;
                }
            }
        }
    }

    OnItemChooseListener onItemChooseListener;

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener;
    }
}
