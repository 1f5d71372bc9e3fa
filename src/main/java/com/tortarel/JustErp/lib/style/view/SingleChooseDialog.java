/*
 * Shows a non-cancelable dialog that lists strings as radio buttons in a RecyclerView and
 * remembers which one is chosen. setData supplies the list and the starting index. The adapter
 * checks only the row at chooseIndex; when the user checks another row, it moves chooseIndex there
 * and rebinds the old row so it unchecks. Sure, cancel and close all dismiss the dialog, and the
 * setters replace the sure and cancel actions with a caller listener followed by dismissal.
 * getChooseIndex reads the result.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.style.R;

import java.util.ArrayList;

/**
 * 单选弹出窗
 */
public class SingleChooseDialog {

    private AlertDialog mEasyPopup;
    View contentView;
    private TextView titleText;
    private Button sureBtn;
    private Button cancelBtn;
    private View closeBtn;
    private RecyclerView mRecyclerView;
    private SingleChooseAdapter mAdapter;
    private Activity activity;
    /**
     * Adapter position of the checked row, read on every bind. It is not bounds-checked, so an
     * index outside the list simply leaves no row checked.
     */
    private int chooseIndex = 0;
    private int lastChooseIndex = 0;

    public SingleChooseDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {

        mEasyPopup = new AlertDialog.Builder(activity, R.style.AlertDialog2).create();

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_singlechoose, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setView(contentView);
        // Also blocks the back key, so the dialog closes only through its buttons or dismiss.
        mEasyPopup.setCancelable(false);//点击外部不能关闭弹窗
        titleText = contentView.findViewById(R.id.tv_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        // The default sure action only dismisses; setOnSureClickListener replaces this listener.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });

        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SingleChooseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * The index is stored before setNewData because that call rebinds the rows, and each bind
     * reads chooseIndex.
     */
    public void setData(ArrayList<String> data, int chooseIndex) {
        this.chooseIndex = chooseIndex;
        mAdapter.setNewData(data);
    }

    public void setTitle(String str) {
        titleText.setText(str);
    }

    class SingleChooseAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SingleChooseAdapter() {
            super(R.layout.raddiobtn_sigle_choose);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RadioButton rb = helper.getView(R.id.radiobtn);
            helper.setText(R.id.radiobtn, item);

            // A recycled row still carries the listener from its previous binding when setChecked
            // runs here, so this call can fire that old listener.
            rb.setChecked(helper.getAdapterPosition() == chooseIndex);

            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) return;
                    // Skips updates fired during scrolling or layout, such as the rebinding above;
                    // calling notifyItemChanged while RecyclerView is computing layout throws an
                    // IllegalStateException.
                    if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isComputingLayout()) {
                        lastChooseIndex = chooseIndex;
                        // For example, going from row 2 to row 5 sets chooseIndex to 5 and rebinds
                        // row 2, whose bind then finds it no longer matches and unchecks it.
                        chooseIndex = helper.getAdapterPosition();
                        // 刷新上次选中项，取消其选中状态
                        notifyItemChanged(lastChooseIndex);
                    }
                }
            });

        }
    }

    public SingleChooseDialog setOnSureClickListener(View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public SingleChooseDialog setOnCancelClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void show() {
        mEasyPopup.show();
    }

    /**
     * Returns the last row the user checked, whichever button closed the dialog.
     */
    public int getChooseIndex() {
        return chooseIndex;
    }
}
