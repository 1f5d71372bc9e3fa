/*
 * A bottom popup that lists printers for one print type. Tapping a row body selects that printer,
 * but only if it has a configured template. Tapping its edit view opens a web settings page for
 * that printer and print type. The choice is kept in each model's selected flag and read back
 * through getSelectedPrinter. The commit and add-printer buttons both go to one external listener,
 * and notifyData swaps in a new printer list.
 */
package com.tortarel.juhuotong.ui.setting.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;
import com.tortarel.juhuotong.ui.setting.adapter.PrinterAdapter2;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import java.util.List;

public class PrinterSelectorDialog2 extends BasePopu {

    private PrinterAdapter2 mAdapter;
    private List<PrinterModel> mprinterModelList;

    /**
     * The same listener is given to both the commit and the add-printer buttons.
     */
    private View.OnClickListener onClickListener;
    private View mView;
    private Context mContext;
    private View mCloseBtn, mCommitBtn, mAddPrinterBtn;
    private RecyclerView mRecyclerView;

    public void setPrintTypeEnum(PrintTypeEnum printTypeEnum) {
        this.printTypeEnum = printTypeEnum;
    }

    private PrintTypeEnum printTypeEnum;

    public void setOnBottomDialogClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // The buttons get the listener only once they have been looked up in initView; the
        // add-printer button is assumed present whenever the commit button is.
        if (mCommitBtn != null) {
            mCommitBtn.setOnClickListener(onClickListener);
            mAddPrinterBtn.setOnClickListener(onClickListener);
        }
    }

    public PrinterSelectorDialog2(Context context, List<PrinterModel> printerModelList, int index, PrintTypeEnum printTypeEnum) {
        // The context must be an Activity; the cast throws otherwise.
        super((Activity) context);
        this.mContext = context;
        this.mprinterModelList = printerModelList;
        // Used for the print_type parameter of the settings URL; setPrintTypeEnum can replace it
        // later.
        this.printTypeEnum = printTypeEnum;
        initView();
        initListener();
    }

    public void notifyData(List<PrinterModel> printerModelList) {

        // Replaces the list, so selection now comes from the new models' selected flags.
        this.mprinterModelList = printerModelList;
        if (mAdapter != null)
            mAdapter.setNewData(mprinterModelList);
    }

    Handler mHandler = new Handler();


    @Override
    protected int getLayoutId() {
        return R.layout.logistic_company_list_layout2;
    }

    @Override
    public void initView() {

        mView = getmEasyPopup().getContentView();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mCommitBtn = mView.findViewById(R.id.btn_commit);
        mAddPrinterBtn = mView.findViewById(R.id.btn_add_printer);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new PrinterAdapter2();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mprinterModelList);
        // Scrolls to the first selected printer, one row earlier when it is past index 1, so the
        // row above stays visible. A printer selected at 5 scrolls to 4, at 1 it stays 1, and with
        // none selected the list scrolls to 0.
        int selectedPosition = 0;
        if (mprinterModelList != null)
            for (int i = 0; i < mprinterModelList.size(); i++) {
                if (mprinterModelList.get(i).selected) {
                    if (i > 1) {
                        selectedPosition = i - 1;
                    } else {
                        selectedPosition = i;
                    }
                    break;
                }
            }
        mRecyclerView.scrollToPosition(selectedPosition);
        TextView printerTypeTV = mView.findViewById(R.id.tv_title);

        printerTypeTV.setText("选择打印机");
    }


    private void initListener() {

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                List<PrinterModel> printerModels = mAdapter.getData();
                // Ignores a click whose position no longer fits the current data.
                if (printerModels == null || position >= printerModels.size()) {
                    return;
                }
                PrinterModel printerModel = printerModels.get(position);
                if (id == R.id.tv_update) {
                    // Opens the settings page for this printer, passing its id, the print type
                    // tag, its name and its source type as query parameters.
                    String url = "/jht/h5/print/setting.html?printer_id=" + printerModel.printer_id + "&print_type=" + printTypeEnum.tag + "&printer_name=" + printerModel.name+ "&print_source="+printerModel.type;
                    Intent intent = new Intent(activity, JstWebViewActivity.class);
                    intent.putExtra("color", "#ffffff");
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else if (id == R.id.layout_content) {
                    // A printer with no setting, or with an empty printer_id in it, cannot be
                    // chosen; the toast shows and the current selection is kept.
                    if (printerModel.setting == null || StringUtil.isEmpty(printerModel.setting.printer_id)) {
                        ((BaseActivity) activity).showToast("请先配置模板");
                        return;
                    }
                    // Every model is cleared and then the tapped one, matched by instance, is set,
                    // which leaves exactly one printer selected.
                    for (PrinterModel model : printerModels) {
                        model.selected = false;
                        if (model.selected && model != printerModel) {
                            model.selected = false;
                        } else if (model == printerModel) {
                            model.selected = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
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

    /**
     * Returns the first model flagged selected, or null if none is.
     */
    public PrinterModel getSelectedPrinter() {
        List<PrinterModel> printerModels = mAdapter.getData();
        if (printerModels != null)
            for (PrinterModel printerModel : printerModels) {
                if (printerModel.selected) {
                    return printerModel;
                }
            }
        return null;
    }

    public void showDialog() {
        // Shows the popup at the bottom of the activity window's decor view.
        getmEasyPopup().showAtLocation(((Activity) mContext).getWindow().peekDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        getmEasyPopup().dismiss();
    }

    public boolean isShowIng() {
        return getmEasyPopup().isShowing();
    }
}
