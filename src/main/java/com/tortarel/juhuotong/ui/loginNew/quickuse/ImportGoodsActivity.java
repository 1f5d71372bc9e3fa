/*
 * Imports goods or, when the "importPurchase" extra is true, customers from a spreadsheet that the
 * user picks in ChooseFileActivity. getUpLoadUrl asks the server for upload info and uploads the
 * file to the returned URL. The upload result comes back on an OkHttp thread and is forwarded
 * through the handler: what 0 passes the upload info on to importItemSkus, and -1 carries error
 * text. importItemSkus posts that info with the overwrite choice, shows the success and error
 * counts, and then refreshes local customer or goods data.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.FileUploader;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.GoodsDbHelper;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ImportGoodsActivity extends BaseActivity {

    private View mImportBtn;
    private View mImportLayout;
    private View mGoonBtn;
    private View mCommitBtn;
    private TextView mImportDataText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_goods);
        initView();
    }

    private TextView mSummaryText;
    private ImageView mDemoImg;
    private boolean importPurchase;

    private void initView() {
        setWhiteBarColor();
        // This one flag selects the title, demo image, tips, import endpoint and which local data
        // is refreshed afterwards.
        importPurchase = getIntent().getBooleanExtra("importPurchase", false);
        initTitleLayout(importPurchase ? "导入客户" : "导入商品");
        mDemoImg = findViewById(R.id.iv_demo);
        mDemoImg.setImageResource(importPurchase ? R.drawable.pic_import_purchase : R.drawable.pic_demo_goods);
        setText(R.id.tv_cover_tip, importPurchase ? "导入相同的客户开单名称是否覆盖：" : "导入相同的商品编码是否覆盖：");
        mSummaryText = findViewById(R.id.tv_summary);
        mSummaryText.setText(importPurchase ? "请按以下格式编辑文档，每条数据必须包含「开单名称」，若选择导入相同的开单名称覆盖时，「客户名称」不予覆盖。" : "请按一下格式编辑文档，每条数据必须包含「商品编码」。如导入的编码是新增资料，则「商品名称」为必填。");
        mRadioGroup = findViewById(R.id.radio_group);
        mImportLayout = findViewById(R.id.layout_import);
        mImportBtn = findViewById(R.id.iv_import);
        mGoonBtn = findViewById(R.id.btn_goon_import);
        mCommitBtn = findViewById(R.id.btn_commit);
        mImportDataText = findViewById(R.id.tv_import_date);
        mImportBtn.setOnClickListener(listener);
        mGoonBtn.setOnClickListener(listener);
        mCommitBtn.setOnClickListener(listener);
    }

    /**
     * The picker is launched with this value plus one, and the plain value is handled in
     * onActivityResult as a "paths" list result.
     */
    int REQUESTCODE_FROM_ACTIVITY = 1000;
    private RadioGroup mRadioGroup;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first import and "continue importing" both open the same picker, and each chosen
            // file starts a new upload and import.
            if (v == mImportBtn || v == mGoonBtn) {
                Intent intent = new Intent(ImportGoodsActivity.this, ChooseFileActivity.class);
                startActivityForResultAni(intent, REQUESTCODE_FROM_ACTIVITY + 1);
            } else if (v == mCommitBtn) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored, so nothing is uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_FROM_ACTIVITY + 1) {
                getUpLoadUrl(intent.getStringExtra("path"), intent.getStringExtra("name"));
            } else if (requestCode == REQUESTCODE_FROM_ACTIVITY) {
                List<String> paths = intent.getStringArrayListExtra("paths");
                if (paths != null && paths.size() > 0) {
                    // The upload name is the last "/" segment of the first path, e.g.
                    // "/sdcard/Download/goods.xlsx" gives "goods.xlsx", and a path without "/" is
                    // used whole.
                    String fileName = paths.get(0);

                    if (!StringUtil.isEmpty(fileName) && fileName.contains("/")) {
                        String split[] = fileName.split("/");
                        if (split != null && split.length > 0) {
                            fileName = split[split.length - 1];
                        }
                    }
                    getUpLoadUrl(paths.get(0), fileName);
                }


            }
        }
    }

    /**
     * 获取文件上传地址并上传文件
     */
    private void getUpLoadUrl(String path, String fileName) {
        // The request sends a single parameter, a JSON string such as {"fileName":"goods.xlsx"}.
        List<Object> list = new ArrayList<Object>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileName", fileName);
        list.add(jsonObject.toJSONString());
        // This progress stays up through the upload and is dismissed only by an error or by the
        // import result.
        showProgress();
        JustRequestUtil.post("/jht/webapi/file.aspx", "GetUploadInfo", list,
                new RequestCallBack<UpUrlModel>() {
                    @Override
                    public void onSuccess(UpUrlModel data, String msg) {
                        // The server decides the upload URL and content type, and this callback
                        // runs off the main thread, which is why results go through the handler.
                        FileUploader.okGetUpLoad(data.uploadUrl, path, data.contentType, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d("TAG", "上传失败0----: ");
                                Message message = new Message();
                                message.what = -1;
                                message.obj = e.toString();
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.d("TAG", "上传成功: "+response.body().string());
                                Message message = new Message();
                                if (!response.isSuccessful()) {
                                    message.what = -1;
                                    // A non-2xx reply becomes error text such as "HTTP 500
                                    // Internal Server Error", shown by the handler.
                                    message.obj = "HTTP " + response.code() + " " + response.message();
                                    handler.sendMessage(message);
                                    return;
                                }
                                message.what = 0;
                                // The same upload info is passed on, because the import request
                                // sends it back to the server.
                                message.obj = data;
                                handler.sendMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // If the upload info cannot be fetched, the error is shown and no upload
                        // is attempted.
                        JhtDialog.showError(ImportGoodsActivity.this, msg);
                        dismissProgress();
                    }
                });

    }

    private void importItemSkus(UpUrlModel data) {
        List<Object> list = new ArrayList<Object>();
        // Overwrite is chosen when the left radio button is checked, and it is set on the model so
        // it is serialized with the request.
        data.isCover = mRadioGroup.getCheckedRadioButtonId() == R.id.bt_left;
        list.add(JSONObject.toJSONString(data));
        showProgress();
        JustRequestUtil.post(importPurchase ? "/jht/webapi/purchaser.aspx" : "/jht/webapi/Item.aspx", importPurchase ? "ImportPurchaser" : "ImportItemSkus", list,
                new RequestCallBack<ImportModel>() {
                    @Override
                    public void onSuccess(ImportModel result, String msg) {
                        dismissProgress();
                        playEnd();
                        // The import controls are hidden once a result arrives, leaving the
                        // summary text.
                        mImportLayout.setVisibility(View.GONE);
                        // The total is errors plus successes, e.g. 8 successes and 2 errors show
                        // 10 rows, 8 imported and 2 failed.
                        mImportDataText.setText("共" + (result.ErrorCount + result.SuccessCount) + "条数据\n成功导入" + result.SuccessCount + "条，失败" + result.ErrorCount + "条");
                        // The error lines are joined with a newline after each one and shown in a
                        // single tip dialog.
                        if (result.ErrorCount > 0 && result.ErrorList != null && result.ErrorList.size() > 0) {
                            String show = "";
                            for (String errorMsg : result.ErrorList) {
                                show = show + errorMsg + "\n";
                            }
                            JhtDialog.showTip(ImportGoodsActivity.this, show);
                        }
                        // After an import the local copy is refreshed: the customer list through
                        // DrpsHelper, or the goods through GoodsDbHelper.
                        if (importPurchase) {
                            new DrpsHelper().getDrpList(null);
                        } else {
                            GoodsDbHelper db = new GoodsDbHelper();
                            db.downloadSelfGoods(ImportGoodsActivity.this, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        JhtDialog.showError(ImportGoodsActivity.this, msg);
                        dismissProgress();
                    }
                });
    }


    /**
     * Holds the import response: the success and error counts plus one message per failed row.
     */
    public static class ImportModel{

        public int SuccessCount;
        public int ErrorCount;
        public ArrayList<String> ErrorList;
    }

    /**
     * Created as a field on the main thread, so it runs importItemSkus and error dialogs on that
     * thread for results from the upload callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                UpUrlModel model=(UpUrlModel)msg.obj;
                importItemSkus(model);

            }else if (msg.what == -1) {
                dismissProgress();
                JhtDialog.showError(ImportGoodsActivity.this,(String)msg.obj);
            }
        }
    };
}
