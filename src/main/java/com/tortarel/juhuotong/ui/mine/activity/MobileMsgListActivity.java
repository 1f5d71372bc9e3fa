/*
 * Paged list of sent SMS records with pull-to-refresh, load-more and a filter popup. All three
 * paths work through one MsgListRequestBean: they set its page_index (1 for refresh or a new
 * filter, one more for load-more) and call getMessages. getMessages posts the bean as JSON and, on
 * the response, replaces or appends adapter data depending on that same page_index. The filter
 * popup is built once and rebinds the current bean on every open, and its commit can replace the
 * bean outright.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.mine.adapter.MobileMsgAdapter;
import com.tortarel.juhuotong.ui.mine.bean.MobileMsgBean;
import com.tortarel.juhuotong.ui.mine.bean.MsgListRequestBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MobileMsgListActivity extends BaseActivity {
    private TextView mFilterText;
    private RecyclerView mRecyclerView;
    private MobileMsgAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    private MobileMsgFilterPopu mFilterPopu;
    private View mTopLayout;
    /**
     * Sole source of the query; its page_index also tells the response handlers whether to replace
     * or append rows.
     */
    private MsgListRequestBean mRequestBean =new MsgListRequestBean();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_msg_list);
        init();
        // The first load uses the bean's default page fields, before any refresh or filter.
        getMessages();
    }

    private void init() {
        initTitleLayout("短信发送记录");
        mTopLayout = findViewById(R.id.layout_top);
        mFilterText = findViewById(R.id.right_text_view);
        mFilterText.setText("筛选");
        mFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopu();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MobileMsgAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page_index goes up before the request; a failed load steps it back in onFailure.
                mRequestBean.page_index=mRequestBean.page_index+1;
                getMessages();
            }
        },mRecyclerView);
        refreshLayout =findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mRequestBean.page_index = 1;
                getMessages();
            }
        });
    }

    private void showFilterPopu() {
        if (mFilterPopu == null) {
            mFilterPopu = new MobileMsgFilterPopu(this);
            mFilterPopu.setDimView(mRecyclerView);
            mFilterPopu.setOnCommitListener(new MobileMsgFilterPopu.OnCommitListener() {
                @Override
                public void onCommit(MsgListRequestBean params) {
                    // params is either the bean bound to the popup, edited in place, or the fresh
                    // bean from reset; either way the list starts again at page 1.
                    mRequestBean=params;
                    mRequestBean.page_index=1;
                    getMessages();
                }
            });
        }
        // Rebinding on each open keeps the popup's fields in step with the current query,
        // including one replaced by a reset.
        mFilterPopu.bindData(mRequestBean);
        mFilterPopu.showAsDropDown(mTopLayout);

    }

    /**
     * 获取发送短信列表
     */
    private void getMessages() {
        showProgress();
        List<Object> list=new ArrayList<>();
        // The whole request bean is serialized to a JSON string and sent as the single parameter
        // of SearchMessageList.
        String json= JSON.toJSONString(mRequestBean);
        list.add(json);
        NetHelper.post("/jht/webApi/sms.aspx", "SearchMessageList", list, new RequestCallBack<ArrayList<MobileMsgBean>>(){

            @Override
            public void onSuccess(ArrayList<MobileMsgBean> list, String result) {
                dismissProgress();
                // The branch uses page_index as it stands when the response arrives.
                if(mRequestBean.page_index==1){
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                }else{
                    mAdapter.addData(list);
                    // A full page means more may follow: with a page_size of 20, 20 rows keep
                    // load-more active, while 7 rows mark the end.
                    if(list.size()>=mRequestBean.page_size){
                        mAdapter.loadMoreComplete();
                    }else{
                        mAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                dismissProgress();
                JhtDialog.showError(MobileMsgListActivity.this,errmsg);
                // Failure on page 1 ends the refresh. On a later page it steps the page back and
                // puts load-more into its failed state.
                if(mRequestBean.page_index==1){
                    refreshLayout.finishRefresh();
                }else{
                    mRequestBean.page_index--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }
}
