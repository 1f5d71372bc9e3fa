/*
 * Shows a four-column grid of tag check boxes and keeps a list of the checked tag texts, which it
 * hands to an OnCommitListener. setLabelsArray fills the grid, and setSelectedText seeds the
 * checked list from a comma-joined string. As boxes are toggled, the adapter's child-click
 * callback adds or removes entries. Reset empties the list before committing, commit sends it as
 * it stands, and both then dismiss the popup.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.LabelsAdapter;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class LabelsPopu extends BasePopu {

    private LabelsAdapter mAdapter;
    ArrayList<String> mLabelsArray; // 所有标签
    /**
     * One list instance, handed to the adapter by setSelectedText and to the listener by both
     * buttons; it is cleared and edited in place, never replaced.
     */
    private ArrayList<String> mSelectedArray = new ArrayList<>();    // 选中了的标签

    public LabelsPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_labels;
    }

    private RecyclerView mRecyclerView;

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mAdapter = new LabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast assumes the clicked child is the CheckBox, and its text is the tag
                // value. The contains checks keep each tag in the list at most once.
                CheckBox checkBox = (CheckBox) view;
                String item = checkBox.getText().toString();
                if (checkBox.isChecked() && mSelectedArray != null && !mSelectedArray.contains(item)) {
                    mSelectedArray.add(item);
                } else if (!checkBox.isChecked() && mSelectedArray != null && mSelectedArray.contains(item)) {
                    mSelectedArray.remove(item);
                }
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Committing right after clearing tells the listener that no tags are selected.
                mSelectedArray.clear();
                if (onCommitListener != null) {
                    onCommitListener.onCommit(mSelectedArray);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null) {
                    onCommitListener.onCommit(mSelectedArray);
                }
                dismiss();
            }
        });
    }

    /**
     * Needs initView to have run first, since mAdapter is created there.
     */
    public void setLabelsArray(ArrayList<String> labelsArray) {
        mLabelsArray = labelsArray;
        mAdapter.setNewData(labelsArray);
    }

    public void setSelectedText(String selectedText) {
        mSelectedArray.clear();
        if (!StringUtil.isEmpty(selectedText)) {
            String selectedArray[] = selectedText.split(",");
            // A string with no comma splits into one piece, so the else branch adds the whole
            // text; "a,b" instead yields the two entries "a" and "b".
            if (selectedArray != null && selectedArray.length > 1) {
                for (String selected : selectedArray) {
                    mSelectedArray.add(selected);
                }
            } else {
                mSelectedArray.add(selectedText);
            }
        }
        mAdapter.setSelectedArray(mSelectedArray);
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
