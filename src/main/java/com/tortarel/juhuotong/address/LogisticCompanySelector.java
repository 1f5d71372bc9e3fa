/*
 * Shows a bottom dialog that lists logistics companies from a list the caller supplies, and
 * reports the chosen company to an OnBottomDialogClickListener. Each constructor stores the list,
 * builds the view and wires the listeners. The list is used directly as the adapter's data, so
 * selection flags and added companies change the caller's list objects. Picking an unselected row
 * clears the flags of rows with other values, notifies the listener and closes the dialog 200 ms
 * later. Inside MainActivity or MainOldActivity, an add button posts a new company name to the
 * server and appends it to the list on success.
 */
package com.tortarel.juhuotong.address;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.adapter.LogisticsCompanyListAdapter;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;

import java.util.ArrayList;
import java.util.List;

public class LogisticCompanySelector {

    private Context mContext;
    private List<LogisticsCompanyModel> mLogisticsCompanyModelList;
    private LogisticsCompanyListAdapter mAdapter;
    private RecyclerView mRecyclerView ;
    private View mCloseBtn;
    private View mAddBtn;
    private View  mView;
    private CustomBottomDialog mCustomBottomDialog;
    private int mHeight;
    private OnBottomDialogClickListener mBottomDialogClickListener;
    /**
     * Bound to the looper of the constructing thread; used only to delay the dismissal.
     */
    Handler mHandler = new Handler();

    public LogisticCompanySelector(Context mContext, List<LogisticsCompanyModel> logisticsCompanyModelList) {
        this.mContext = mContext;
        mLogisticsCompanyModelList = logisticsCompanyModelList;
        initView();
        initListener();
    }

    /**
     * @param mContext
     * @param logisticsCompanyModelList
     * @param logistic  本地订单设置的默认货运公司
     */
    public LogisticCompanySelector(Context mContext, List<LogisticsCompanyModel> logisticsCompanyModelList,String logistic) {
        this.mContext = mContext;
        mLogisticsCompanyModelList = logisticsCompanyModelList;
        // Marks rows whose value equals logistic exactly and sets every other row's flag to false.
        // An empty logistic leaves all flags as they were.
        if(StringUtil.isNotEmpty(logistic)){
            for(LogisticsCompanyModel logisticsCompanyModel:mLogisticsCompanyModelList){
                logisticsCompanyModel.isSelect = logisticsCompanyModel.value.equals(logistic);
            }
        }
        initView();
        initListener();
    }

    public LogisticCompanySelector(Context mContext, List<LogisticsCompanyModel> logisticsCompanyModelList, int height) {
        this.mContext = mContext;
        mLogisticsCompanyModelList = logisticsCompanyModelList;
        mHeight = height;
        initView();
        initListener();
    }
    /**
     * Must be set before the user picks a row, because the click handler calls the listener
     * without a null check.
     */
    public void setOnBottomDialogClickListener(OnBottomDialogClickListener listener){
        mBottomDialogClickListener = listener;
    }

    /**
     * Inflates the layout into a CustomBottomDialog and binds the adapter to the shared list. The
     * title and add button change only for the two main activities, so mAddBtn stays null in any
     * other context.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.logistic_company_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        mCustomBottomDialog.setView(mView);
        mCustomBottomDialog.build();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new LogisticsCompanyListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mLogisticsCompanyModelList);
        if (mContext instanceof MainActivity
                || mContext instanceof MainOldActivity) {
            TextView title = mView.findViewById(R.id.tv_title);
            title.setText("选择货运公司");
            mAddBtn = mView.findViewById(R.id.btn_add);
            mAddBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                int id = view.getId();
                // Only taps on the row body or its radio button count. The model is read from the
                // view's tag, not from position.
                if(id == R.id.content_group || id == R.id.radio_check){
                    if(view.getTag() instanceof  LogisticsCompanyModel){
                        LogisticsCompanyModel logisticsCompanyModel = (LogisticsCompanyModel) view.getTag();
                        if(logisticsCompanyModel!=null && !logisticsCompanyModel.isSelect){
                            logisticsCompanyModel.isSelect = true;
                            for(LogisticsCompanyModel model: mLogisticsCompanyModelList){
                                // Rows are cleared by comparing values, so another row with the
                                // same value as the chosen one stays selected.
                                if(model!=null && !TextUtils.equals(model.value,logisticsCompanyModel.value)){
                                    model.isSelect = false;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            mBottomDialogClickListener.dialogClick(logisticsCompanyModel);
                            // The dialog closes 200 ms after the list refresh and the listener
                            // call.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCustomBottomDialog.dismiss();
                                }
                            },200);
                        }else{
                            // Tapping the row that is already selected only refreshes the list; it
                            // neither notifies the listener nor closes the dialog.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                dismiss();
            }
        });
        // Wired only for the main activities; the cast at the next step needs the context to be an
        // Activity.
        if(mAddBtn!=null){
            mAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JhtDialog.showInputText((Activity) mContext, "新增货运公司", "请输入货运公司名称", new JhtDialog.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(final String name) {
                            // An empty name is ignored and no request is sent.
                            if(!StringUtil.isEmpty(name)){
                                addLogisticCompany(name);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Needs mContext to be a BaseActivity for the progress and error dialogs. The name is sent as
     * the only parameter of SaveJhtLogistics. On success, an unselected model with text and value
     * both set to the name is appended and the list is refreshed. On failure, the server message
     * is shown in an error dialog.
     */
    private void addLogisticCompany(final String name){
        ((BaseActivity) mContext).showProgress();
        List<Object> objectList = new ArrayList<>();
        objectList.add(name);

        NetHelper.post("/jht/webapi/logisticshand.aspx",
                "SaveJhtLogistics", objectList, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object data, String verify) {
                        ((BaseActivity) mContext).dismissProgress();
                        LogisticsCompanyModel logisticsCompanyModel = new LogisticsCompanyModel();
                        logisticsCompanyModel.text = name;
                        logisticsCompanyModel.value = name;
                        mLogisticsCompanyModelList.add(logisticsCompanyModel);
                        mAdapter.notifyDataSetChanged();
                        ToastUtil.show(mContext, "添加成功");

                    }

                    @Override
                    public void onFailure(int what, String msg) {
                        ((BaseActivity) mContext).dismissProgress();
                        JhtDialog.showError((BaseActivity) mContext, msg);
                    }
                });

    }
    public void showDialog() {
        if( mCustomBottomDialog!=null){
            mCustomBottomDialog.show();
        }
    }
    /**
     * Does nothing when the dialog is not showing.
     */
    public void dismiss(){
        if( mCustomBottomDialog!=null && mCustomBottomDialog.isShowing()){
            mCustomBottomDialog.dismiss();
        }
    }
    /**
     * Receives the chosen LogisticsCompanyModel, typed as Object.
     */
    public interface OnBottomDialogClickListener{
        void dialogClick(Object object);
    }
}
