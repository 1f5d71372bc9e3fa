/*
 * Lists the account's print templates from LoadPrintTemplates. Tapping a row child opens
 * PrintTemplateDetialActivity in edit mode with the row's model as "printModel". The add button
 * opens it with no extra, which is new mode. Both use request code 10, and any RESULT_OK return
 * reloads the list, since the detail screen sets it after a save, an edit or a delete.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.PrintListAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTemplateModel;

import java.io.Serializable;
import java.util.ArrayList;

public class PrintTemplateListActivity extends MainBaseActivity {

    private PrintListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printtemplate_list);

        mAdapter = new PrintListAdapter(this);
        // Inflated with no parent because the adapter attaches it as its footer.
        View footerView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mAdapter.addFooterView(footerView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attaches the adapter to the list; the request below fills it with data later.
        mAdapter.bindToRecyclerView(mRecyclerView);

        getPrintList();

        isShowInputBtn = false;
        initTitleLayout("模版设置");

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent printDetial = new Intent(PrintTemplateListActivity.this, PrintTemplateDetialActivity.class);
                // The model is passed as Serializable because the detail screen reads it back with
                // getSerializableExtra.
                printDetial.putExtra("printModel", (Serializable) mAdapter.getData().get(position));
                startActivityForResult(printDetial, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent printDetial = new Intent(PrintTemplateListActivity.this, PrintTemplateDetialActivity.class);
                startActivityForResult(printDetial, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PrintTemplateListActivity.this)
                        .setTitle("是否清空当前缓存的默认打印模版，确认清空？")//标题
                        .setIcon(android.R.drawable.ic_dialog_alert)//图标
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//响应事件
                        dialog.dismiss();
                    }

                }).show();//在按键响应事件中显示此对话框
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code, so a create, edit or delete all
        // refresh the rows.
        if (resultCode == RESULT_OK) {
            getPrintList();
        }
    }

    private void getPrintList() {
        DialogJst.startLoading(this);
        // This call takes no parameter list, unlike the detail screen's calls.
        NetHelper.post("/app/scm/SC/SCPrint.aspx", "LoadPrintTemplates", new RequestCallBack<ArrayList<PrintTemplateModel>>() {
            @Override
            public void onSuccess(ArrayList<PrintTemplateModel> list, String msg) {
                DialogJst.stopLoading();
                // setNewData replaces every row with the server's current list rather than
                // merging.
                mAdapter.setNewData(list);
            }

            @Override
            public void onFailure(int result, String str) {
                DialogJst.stopLoading();
                DialogJst.showError(PrintTemplateListActivity.this, str, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
