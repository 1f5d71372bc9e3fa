/*
 * Shows a bottom dialog listing printers so the user can pick one. The constructor builds the
 * views and then wires the listeners. A tap on a row or its radio marks that printer selected,
 * clears the others in the caller's list, refreshes the list, and passes the printer and the
 * dialog to the click listener, which decides whether to close the dialog. The close button
 * dismisses the dialog and broadcasts that the print popup closed.
 */
package com.tortarel.juhuotong.ui.setting.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;

import java.util.List;

public class PrinterSelectorDialog {

    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Must be set before the user taps a printer; the tap handler calls it without a null check.
     */
    private OnBottomDialogClickListener mBottomDialogClickListener;
    private CustomBottomDialog mCustomBottomDialog;
    private List<PrinterModel> mprinterModelList;
    private View mView;
    private View mCloseBtn;
    private PrinterAdapter mAdapter;

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener onBottomDialogClickListener) {
        mBottomDialogClickListener = onBottomDialogClickListener;
    }

    public interface OnBottomDialogClickListener {
        void dialogClick(Object value, CustomBottomDialog customBottomDialog);
    }

    /**
     * Position to scroll to when the list first shows; any value below 0 skips scrolling.
     */
    int index = -1;

    public PrinterSelectorDialog(Context context, List<PrinterModel> printerModelList, int index) {
        this.mContext = context;
        this.mprinterModelList = printerModelList;
        // Assigned before initView, which reads it.
        this.index = index;
        initView();
        initListener();
    }

    Handler mHandler = new Handler();

    private void initView() {
        mView = android.view.View.inflate(mContext, R.layout.logistic_company_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        // The view is attached before build() so the dialog is built with this content.
        mCustomBottomDialog.setView(mView).build();
        mCustomBottomDialog.setCanceledOnTouchOutside(false);
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new PrinterAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mprinterModelList);
        if (index > -1) {
            mRecyclerView.scrollToPosition(index);
        }
        TextView printerTypeTV = mView.findViewById(R.id.tv_title);

        printerTypeTV.setText("选择打印机");
    }


    private void initListener() {

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.content_group || id == R.id.radio_check) {
                    // The tag is the PrinterModel that PrinterAdapter set on both clickable views.
                    if (view.getTag() instanceof PrinterModel) {

                        PrinterModel tappedModel = (PrinterModel) view.getTag();
                        if (tappedModel != null) {

                            // Matched by instance: every other printer is cleared, so only the
                            // tapped one stays selected.
                            tappedModel.selected = true;
                            for (PrinterModel printerModel : mprinterModelList) {
                                if (printerModel != null && printerModel != tappedModel) {
                                    printerModel.selected = false;
                                }
                            }

                            // The list is refreshed before the listener runs, so the new choice is
                            // already drawn. The dialog stays open unless the listener dismisses
                            // it.
                            mAdapter.notifyDataSetChanged();
                            mBottomDialogClickListener.dialogClick(tappedModel, mCustomBottomDialog);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only the close button sends this broadcast; calling dismiss() directly does not.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });
    }

    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    public void dismiss() {
        // Dismisses only a showing dialog, so repeated calls do nothing.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }
}
