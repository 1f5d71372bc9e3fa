/*
 * Loads, shows and edits the company's custom payment methods in a swipe list. initData reads the
 * bus_no setting into mIsBusNo, then getPaymentList fetches the list with LoadCompanyPayment and
 * fills the adapter. Each row's child buttons open a dialog for adding, an input dialog for
 * editing or a confirm for deleting. These lead to updateOrAddData (SetPayment) or
 * deleteSubmitData (DelPayment), which change the adapter only after the server succeeds. Every
 * callback indexes mAdapter's data by the position captured when the row was clicked.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.CustomPaymentAdapter;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomPaymentActivity extends BaseActivity {

    private CustomPaymentAdapter mAdapter;
    private SwipeMenuRecyclerView recyclerView;
    //有bus_no时显示现场收银数据，不然就隐藏
    private boolean mIsBusNo;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; every request goes straight through NetHelper from this activity.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_custom_payment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomPaymentAdapter();
        // The adapter starts empty; rows arrive later through getPaymentList's addData call.
        mAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String substring, substring2;
                if (view.getId() == R.id.img_add) {
                    // The dialog is given the row name plus a dash, and the text the user commits
                    // is only the suffix: updateOrAddData joins it back onto the row name.
                    substring2 = mAdapter.getData().get(position).getName() + "-";
                    JhtDialog.showInputText(CustomPaymentActivity.this, "新增自定义支付方式", substring2, "",
                            true, new JhtDialog.OnInputCommitListenerAndDialog() {
                                @Override
                                public void onInputCommit(String name, Dialog dialog) {
                                    // Empty input is ignored and nothing is sent.
                                    if (!TextUtils.isEmpty(name))
                                        updateOrAddData(name, position, true, dialog);
                                }
                            });
                } else if (view.getId() == R.id.btn_update) {
                    // Assumes the name contains a dash and splits at the first one, so "微信-门店A"
                    // gives substring "微信-" and substring2 "门店A" for the edit dialog.
                    int dashIndex = mAdapter.getData().get(position).getName().indexOf("-");
                    substring = mAdapter.getData().get(position).getName().substring(0, dashIndex) + "-";
                    substring2 = mAdapter.getData().get(position).getName().substring(dashIndex + 1,
                            mAdapter.getData().get(position).getName().length());
                    JhtDialog.showInputText(CustomPaymentActivity.this, "修改自定义支付方式", substring, substring2, false
                            , new JhtDialog.OnInputCommitListenerAndDialog() {
                                @Override
                                public void onInputCommit(String name, Dialog dialog) {
                                    if (!TextUtils.isEmpty(name))
                                        updateOrAddData(name, position, false, dialog);
                                }
                            });
                } else if (view.getId() == R.id.btn_delete) {
                    // Deletion is only sent after the user confirms.
                    JhtDialog.showConfirm(CustomPaymentActivity.this, "确认删除该支付方式?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteSubmitData(position);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initTitleLayout("自定义支付方式");
        String bus_no = mSp.getJustSetting("bus_no");
        // A non-empty bus_no turns on the extra "现场收银" row added in getPaymentList.
        mIsBusNo = StringUtil.isNotEmpty(bus_no);
        getPaymentList();
    }

    /**
     * Adds a new row below row i when isAdd is true; otherwise it renames row i. In both cases the
     * name is posted to SetPayment, and the adapter is updated from the callback.
     */
    private void updateOrAddData(String name, int i, final boolean isAdd, Dialog dialog) {
        final PaymentModel finalBean;
        // Kept so that a failed edit can put the row's previous name back.
        final String oldName = mAdapter.getData().get(i).getName();
        JSONObject param = new JSONObject();
        if (isAdd) {
            PaymentModel paymentModel = new PaymentModel();
            // Marks the new row as a user row (is_sys false) that can be changed (is_change true).
            paymentModel.setIs_sys(false);
            paymentModel.setIs_add(false);
            paymentModel.setIs_change(true);
            // For example, row "微信" with input "门店A" gives the name "微信-门店A". The new row takes
            // the payment value of the row it was added from.
            paymentModel.setName(mAdapter.getData().get(i).getName() + "-" + name);
            paymentModel.setPayment(mAdapter.getData().get(i).getPayment());
            finalBean = paymentModel;
        } else {
            // Edits the adapter's own item, so the new name is already on the row object before
            // the server replies; a failed save puts the previous name back.
            finalBean = mAdapter.getData().get(i);
            // The prefix is rebuilt from getPayment(), not from the name's old prefix. For
            // example, payment "微信" and input "门店B" gives "微信-门店B".
            finalBean.setName(mAdapter.getData().get(i).getPayment() + "-" + name);
            // Only an edit sends a key, which names the existing record. An add has none and takes
            // one from the reply.
            param.put("key", finalBean.getKey());
        }

        param.put("payment", finalBean.getPayment());
        param.put("name", finalBean.getName());
        List<Object> params = new ArrayList<>();
        // The server takes one JSON string as its only argument.
        params.add(param.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "SetPayment", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String vals, String msg) {
                dismissProgress();
                if (isAdd) {
                    JSONObject obj = JSONObject.parseObject(vals);
                    // The returned key is stored on the row so later edits and deletes can send
                    // it. Without it the row stays keyless.
                    if (obj.containsKey("key"))
                        finalBean.setKey(obj.getString("key"));
                    // The new row is inserted directly below the row it was added from, at
                    // position i + 1.
                    mAdapter.addData(i + 1, finalBean);
                    ToastUtil.show(mBaseContext, "新增成功!");
                } else {
                    // The edit dialog closes only on success. After an error it stays open with
                    // the user's text.
                    dialog.dismiss();
                    // The row object already holds the new name, so refreshing rows from i to the
                    // end is enough to show it.
                    mAdapter.notifyItemRangeChanged(i, mAdapter.getData().size() - i);
                    ToastUtil.show(mBaseContext, "修改成功!");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                if (!isAdd)
                    finalBean.setName(oldName);
                DialogJst.showError(CustomPaymentActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void deleteSubmitData(int position) {
        PaymentModel model = mAdapter.getData().get(position);
        JSONObject param = new JSONObject();
        // The server identifies the record to delete by its key alone.
        param.put("key", model.getKey());
        List<Object> params = new ArrayList<>();
        params.add(param.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "DelPayment", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String vals, String msg) {
                dismissProgress();
                // Removes the row at the position captured when it was clicked.
                mAdapter.remove(position);
                ToastUtil.show(mBaseContext, "删除成功!");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                DialogJst.showError(CustomPaymentActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void getPaymentList() {
        JSONObject param = new JSONObject();
        param.put("uid", mSp.getUserID());
        List<Object> params = new ArrayList<>();
        params.add(param.toJSONString());
        showProgress();
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx", "LoadCompanyPayment", params, new RequestCallBack<List<PaymentModel>>() {
            @Override
            public void onSuccess(List<PaymentModel> paymentModels, String msg) {
                dismissProgress();
                // A null list is treated as empty, so the built-in rows still appear.
                if (paymentModels == null)
                    paymentModels = new ArrayList<>();
                PaymentModel paymentModel = new PaymentModel();
                paymentModel.setIs_sys(true);
                paymentModel.setIs_add(false);
                paymentModel.setIs_change(false);
                // "余额" is a built-in system row that cannot be changed (is_sys true, is_change
                // false). It is always put first.
                paymentModel.setName("余额");
                paymentModels.add(0, paymentModel);
                // 有bus_no时才显示“现场收银”字段
                if (mIsBusNo) {
                    PaymentModel onSitePayment = new PaymentModel();
                    onSitePayment.setIs_sys(true);
                    onSitePayment.setIs_add(false);
                    onSitePayment.setIs_change(false);
                    onSitePayment.setName("现场收银");
                    // When shown, the on-site row sits second. With two server rows the list then
                    // holds 4: 余额, 现场收银 and the two server rows.
                    paymentModels.add(1, onSitePayment);
                }
                // addData appends to whatever the adapter already holds. This request runs once,
                // from initData, on an empty adapter.
                mAdapter.addData(paymentModels);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                DialogJst.showError(CustomPaymentActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
