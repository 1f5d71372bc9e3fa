/*
 * Lists an order's outbound shipments, with print, copy and detail actions on each row.
 * setInoutModels computes each shipment's total quantity and amount from its items. It then pushes
 * the list to the adapter if the adapter exists; otherwise initView picks the list up from the
 * field. A tap on the detail button records the row position in delPosition and opens the detail
 * screen. onActivityResult later uses that position to update the row's amounts or remove the row,
 * and sets the host activity's result to OK. Long presses on the two print buttons open a printer
 * chooser instead of printing.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseFragment;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.activity.SentDetialActivity;
import com.tortarel.juhuotong.ui.home.adapter.SentAdapter;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.ui.setting.helper.PrintManager;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class SentListFragment extends BaseFragment<BasePresenter> {

    private ArrayList<OrderDetailModel.InoutBean> inoutModels;
    private RecyclerView mRecyclerView;
    private SentAdapter mAdapter;

    /**
     * Holds the PrintManager from the most recent print tap.
     */
    PrintManager printManager;
    /**
     * The row last opened in the detail screen. It stays -1 until a detail tap, and
     * onActivityResult reads it back.
     */
    private int delPosition = -1;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new SentAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        // The list may still be null if setInoutModels has not run yet. In that case
        // setInoutModels binds it later.
        mAdapter.setNewData(inoutModels);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    public void setInoutModels(ArrayList<OrderDetailModel.InoutBean> inoutModels) {
        if(inoutModels == null){
            return;
        }
        this.inoutModels = inoutModels;
        // The totals are written onto the passed beans themselves, replacing any earlier values.
        for(OrderDetailModel.InoutBean inoutBean:inoutModels){
            int totalQty = 0;//数量
            String totalAmount = "0";//商品总金额
            if(inoutBean.items != null){
                for(SkuCheckModel model:inoutBean.items){
                    // Quantities are parsed to int and summed, so qty "2" and "3" give totalQty
                    // "5". Amounts stay strings, starting from "0" and added with
                    // CurrencyUtil.addBigDecimal. A bean with null items gets "0" for both totals.
                    totalQty += StringUtil.toInt(model.qty);
                    totalAmount = CurrencyUtil.addBigDecimal(totalAmount, model.sale_amount);
                }
            }
            inoutBean.totalQty = totalQty + "";
            inoutBean.totalAmount = totalAmount;
        }
        if(mAdapter != null){
            mAdapter.setNewData(inoutModels);
        }
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderDetailModel.InoutBean> allModels = mAdapter.getData();
                // Ignores clicks whose position is past the end of the current data.
                if(allModels == null || position >= allModels.size()){
                    return;
                }
                int viewId = view.getId();
                OrderDetailModel.InoutBean model = allModels.get(position);
                if(viewId == R.id.btn_sent){
                    // A tap prints this shipment at once with the inout-order template, keyed by
                    // io_id and wms_co_id.
                    printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.INOUT_ORDER);
                    printManager.printOrder(model.io_id,model.wms_co_id);
                }else if(viewId == R.id.btn_print_jiaojie){
                    // Same flow as above, but with the handover print type.
                    printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_HANDOVER);
                    printManager.printOrder(model.io_id,model.wms_co_id);
                }else if(viewId == R.id.btn_copy){
                    // The logistics company and l_id, separated by two spaces.
                    String content = model.logistics_company + "  " + model.l_id;
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(mClipData);
                    showToast("已复制快递信息到剪切板");
                }else if(viewId == R.id.btn_detail){
                    // Remembered so the result from the detail screen can be applied to this row.
                    delPosition = position;
                    // The whole bean is passed as an extra, and a changed copy may come back in
                    // the result under the same key.
                    Intent intent = new Intent(getActivity(), SentDetialActivity.class);
                    intent.putExtra("inoutModel", model);
                    startActivityForResult(intent, 99);
                }
            }
        });

        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderDetailModel.InoutBean> allModels = mAdapter.getData();
                if(allModels == null || position >= allModels.size()){
                    return false;
                }

                OrderDetailModel.InoutBean model = allModels.get(position);
                if(view.getId() == R.id.btn_sent){
                    PrintManager printManager1 = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.INOUT_ORDER);
                    // A long press only opens the printer choice for this print type and does not
                    // print.
                    printManager1.showPrintersDialog(-1);
                }else if(view.getId() == R.id.btn_print_jiaojie){
                    PrintManager printManager1 = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_HANDOVER);
                    printManager1.showPrintersDialog(-1);
                }
                // Consumed, so releasing does not also print through the child click.
                return true;
            }
        });

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新
        if(resultCode == -2){
            // Result code -2 means the detail screen changed payment data. paid_amount, pay_amount
            // and free_amount are copied onto the row at delPosition, and the host activity's
            // result is set to OK.
            getActivity().setResult(Activity.RESULT_OK);
            OrderDetailModel.InoutBean resultModel = (OrderDetailModel.InoutBean) data.getSerializableExtra("inoutModel");
            if(resultModel != null){
                OrderDetailModel.InoutBean curModel = mAdapter.getData().get(delPosition);
                curModel.paid_amount = resultModel.paid_amount;
                curModel.pay_amount = resultModel.pay_amount;
                curModel.free_amount = resultModel.free_amount;
            }
        }
        //删除
        if(resultCode == Activity.RESULT_OK){
            // RESULT_OK from the detail screen removes the row at delPosition and passes RESULT_OK
            // on to the host activity.
            mAdapter.remove(delPosition);
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.layout_recyclerview;
    }
}
