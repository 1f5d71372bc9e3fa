/*
 * Lets a manager upload, replace or delete the company's payment QR code. Two fields drive every
 * branch. mQrUrl holds the saved code's URL, taken from GlobalConfig on open or from an upload.
 * mImagePath holds a newly picked local image. Confirm runs upErpPicToQiniu, which saves the empty
 * value, keeps the existing URL, or fetches an upload token, uploads the picture and saves the
 * resulting URL. setSupplierPaymentCode stores the URL on the server, then mirrors it into the
 * cached GlobalConfig and shared preferences.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.utils.RxJavaComposeKt;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * 上传收款码
 */
public class UploadGetMoneyQrCodeActivity extends BaseActivity {
    private View mDelBtn, mUpBtn;
    private TextView mEnsureTv;
    private ImageView mCodeImg;
    public PictureSelectorHelper picPickHeleper;
    /**
     * URL of the code saved on the server; empty means none is saved.
     */
    private String mQrUrl = "";
    private String mTitleStr = "";
    /**
     * Local path of a newly picked image; empty means nothing has been picked since the last
     * reset.
     */
    private String mImagePath = "";

    public static void startActivityWithAnim(BaseActivity activity, String title) {
        Intent intent = new Intent(activity, UploadGetMoneyQrCodeActivity.class);
        intent.putExtra("title", title);
        activity.startActivityAni(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_get_money_qr_code);
        // initBundle runs first so that initView builds the title from the passed title.
        initBundle();
        initView();
    }

    private void initBundle() {
        Intent data = getIntent();
        // With no intent or no "title" extra, the title stays empty.
        if (data == null)
            return;
        if (data.hasExtra("title"))
            mTitleStr = data.getStringExtra("title");
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout(mTitleStr);
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        QnUploadHelper.init();
        mDelBtn = findViewById(R.id.iv_del);
        mUpBtn = findViewById(R.id.btn_up);
        mCodeImg = findViewById(R.id.iv_code);
        mEnsureTv = findViewById(R.id.ensure_tv);
        mUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the picker for one low-quality picture; the choice comes back through
                // onActivityResult.
                picPickHeleper.choosePicLowQuality(UploadGetMoneyQrCodeActivity.this, 1);
            }
        });

        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved URL, delete only clears the local preview. With a saved URL, the
                // user confirms first, and an empty URL is then sent to the server.
                if (mQrUrl.isEmpty()) {
                    delImage();
                } else {
                    showDfDelHint();
                }
            }
        });

        RxJavaComposeKt.preventMultipoint(mEnsureTv, this)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        if (!BillingDataManager.getInstance().isManagerRole()) {
                            showToast("只有管理员才能进行此操作！");
                        } else {
                            upErpPicToQiniu();
                        }
                    }
                });
        GlobalConfig entity = SmallApp.instance().getGlobalConfig();
        // An existing saved code switches the button to "confirm modify" and shows its preview.
        if (entity != null && StringUtil.isNotEmpty(entity.company_payment_code)) {
            mEnsureTv.setText("确认修改");
            mQrUrl = entity.company_payment_code;
            setCodeImage();
        }
    }



    private void showDfDelHint() {
        DFIosStyleHint.showNow(this, "确认删除", "取消", "确认", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                setSupplierPaymentCode("");
            }

            @Override
            public void leftClick() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Each item overwrites mImagePath, so the last item wins; its compressed path is used
            // when one exists.
            for (int i = 0; i < selectList.size(); i++) {
                LocalMedia media = selectList.get(i);
                if (media.isCompressed()) {
                    mImagePath = media.getCompressPath();
                } else {
                    mImagePath = media.getPath();
                }
            }
            setCodeImage();
            mEnsureTv.setEnabled(true);
        }
    }

    private void setCodeImage() {
        mDelBtn.setVisibility(View.VISIBLE);
        mCodeImg.setVisibility(View.VISIBLE);
        // The preview prefers the newly picked local image over the saved URL.
        gotoShowImgActUrl(mImagePath.isEmpty() ? mQrUrl : mImagePath, mCodeImg);
        findViewById(R.id.view_up_bg).setVisibility(View.GONE);
    }

    /**
     * Counts consecutive upload failures other than "file exists".
     */
    private int errorCount = 0;

    private void upErpPicToQiniu() {
        showProgress();
        //选图为空则修改为空
        if (mImagePath.isEmpty() && mQrUrl.isEmpty()) {
            setSupplierPaymentCode("");
            return;
        }
        // 未选新图时沿用已有收款码
        if (!mQrUrl.isEmpty() && mImagePath.isEmpty()) {
            setSupplierPaymentCode(mQrUrl);
            return;
        }
        // Reached only when a new image has been picked. The token is fetched first, and the
        // upload starts only inside its success callback.
        NetHelper.getInstance().post("/jht/webapi/user.aspx", "GetQiNiuToken", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String body, String msg) {
                // The body returned by GetQiNiuToken is used as the upload token, and the file
                // name prefixed with the current time becomes the upload key.
                QnUploadHelper.uploadPic(mImagePath, System.currentTimeMillis() + "_" + new File(mImagePath).getName(), body, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String key) {
                        errorCount = 0;
                        // The saved URL is a fixed host prefix followed by the key returned by the
                        // upload.
                        mQrUrl = "https://static.example/" + key;
                        setSupplierPaymentCode(mQrUrl);
                    }

                    @Override
                    public void fail(String key, ResponseInfo info) {
                        if (info.error.equals("file exists")) { // 已经存在 直接使用
                            mQrUrl = "https://static.example/" + key;
                            setSupplierPaymentCode(mQrUrl);
                        } else {
                            errorCount++;
                            dismissProgress();
                            // For example, failures one and two each show a retry toast, the third
                            // shows info.error in a dialog and resets the count to 0, and a fourth
                            // shows a toast again.
                            if (errorCount == 3) {
                                JhtDialog.showError(UploadGetMoneyQrCodeActivity.this, info.error);
                                errorCount = 0;
                            } else {
                                showToast("上传失败，请重试");
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(UploadGetMoneyQrCodeActivity.this, msg);
            }
        });
    }

    /**
     * url is the only request argument, and an empty string clears the code.
     */
    private void setSupplierPaymentCode(final String url) {
        List<Object> list = new ArrayList<>();
        list.add(url);
        JustRequestUtil.post("/jht/webapi/user.aspx", "SetSupplierPaymentCode", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object body, String msg) {
                dismissProgress();
                // Writing the cached config back to shared preferences keeps later screens
                // consistent with the server.
                GlobalConfig entity = SmallApp.instance().getGlobalConfig();
                if (entity != null) {
                    entity.company_payment_code = url;
                    JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, JSON.toJSONString(entity));
                }
                // Deletion is the case where url is empty but a URL was saved. If both were empty
                // when confirm was pressed, mQrUrl is already empty, so the else branch shows
                // "upload success" and closes the screen.
                if (url.isEmpty() && !mQrUrl.isEmpty()) { // 删除
                    mQrUrl = url;
                    delImage();
                    showToast("删除成功");
                } else {
                    showToast("上传成功");
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError((Activity) mBaseContext, msg);
            }
        });
    }


    /**
     * Returns to the empty state: clears both fields, shows the upload background and enables
     * confirm so the cleared value can be submitted.
     */
    private void delImage() {
        mDelBtn.setVisibility(View.GONE);
        findViewById(R.id.view_up_bg).setVisibility(View.VISIBLE);
        mCodeImg.setVisibility(View.GONE);
        mQrUrl = "";
        mImagePath = "";
        mEnsureTv.setEnabled(true);
    }

}
