/*
 * Checks a server for a newer app version, asks the user, then downloads the APK and opens it with
 * the package installer. checkVersion must run first: its network callback parses the response
 * into verisonModel and, if the server version is higher, posts the download URL and version name
 * to handler. The handler reads verisonModel again to build the prompt. Confirming the prompt
 * calls startDownload, which builds the progress dialog on first use, drives it from
 * FileDownloader callbacks, then hands the saved file to the installer. The context is cast to
 * Activity in several places, so it must be one.
 */
package com.tortarel.juhuotong.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkHttpDownUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.VerisonModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class VersionUpdateUtil {
    Context context;

    VerisonModel verisonModel;

    ProgressDialog progressDialog;

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this object, so
     * the prompt is shown there rather than inside the network callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String url = data.getString("url");
            String versionName = data.getString("versionName");
            String content = "最新版本 " + versionName + "\n" +
                    verisonModel.UpdateContent + "\n开始下载";


            // When IsOver is set, the prompt is a dialog without a close button whose confirm
            // action starts the download; otherwise a confirm dialog is shown whose cancel action
            // does nothing.
            if (verisonModel.IsOver){
                JhtDialog.showTipConfirmNoCloseBtn((Activity) context, content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(url);
                    }
                });
            }else {
                JhtDialog.showConfirm((Activity) context, content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(url);
                    }
                });
            }

        }
    };


    public VersionUpdateUtil(Context context) {
        this.context = context;
    }

    public void checkVersion() {
        DialogJst.startLoading((Activity) context);
        OkHttpDownUtil okHttpDownUtil = new OkHttpDownUtil();
        // Test builds query MapiConfig.URL_ROOT and other builds a fixed production host; both use
        // the same check path and send the package name and a fixed channel tag.
        okHttpDownUtil.getVersion((JustSP.getInstance().getIsTest() ? MapiConfig.URL_ROOT : "https://updates.example") + "/sdrms/checkversion", AppConfig.appPackageName, "jht-toUser", new OkHttpDownUtil.OnDownloadSuccessListener() {
            @Override
            public void onDownloadOver(String s) {
                //解析数据
                String FilePath = "";
                String VersionName = "";
                boolean needUpdate = false;
                try {
                    JSONObject jObject = JSON.parseObject(s);
                    verisonModel = JSON.parseObject(jObject.getString("resultObj"), VerisonModel.class);
                    FilePath = verisonModel.FilePath;
                    VersionName = verisonModel.VersionName;

                    // Dots are stripped so that both versions compare as digit strings.
                    String localVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.replace(".", "");
                    String serverVer = VersionName.replace(".", "");

                    // 先比较前三位，相同再比较剩余部分
                    int local = StringUtil.toInt(localVer.substring(0, 3));
                    int server = StringUtil.toInt(serverVer.substring(0, 3));

                    if (server > local) {
                        needUpdate = true;
                    } else if (server == local) {
                        int localRest = StringUtil.toInt(localVer.substring(3, localVer.length()));
                        int serverRest = StringUtil.toInt(serverVer.substring(3, serverVer.length()));

                        if (serverRest > localRest) {
                            needUpdate = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or comparing, such as a version with fewer than
                    // three digits, leaves needUpdate false, so no prompt appears.
                    e.printStackTrace();
                }

                // The loading indicator is stopped after the try block, so it is cleared whether
                // or not parsing succeeded.
                DialogJst.stopLoading();

                if (needUpdate) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", FilePath);
                    bundle.putString("versionName", VersionName);
                    message.setData(bundle);
                    // Handing the values over through a Message moves the dialog display onto the
                    // handler's thread.
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * The APK is always written to the same fixed file name in the external storage root, and
     * setForceReDownload makes every call fetch it again instead of reusing an existing file.
     */
    private void startDownload(String url) {
        initProDialog();
        FileDownloader.setup(context);
        FileDownloader
                .getImpl()
                .create(url)
                .setPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "聚货通内侧版.apk")
                .setForceReDownload(true)
                .setListener(new FileDownloadListener()
                {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFar, int total) {
                        progressDialog.show();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFar, int total) {
                        // This percent string is used only for the log line below. The dialog gets
                        // the same ratio truncated to an int, e.g. 512 of 2048 bytes gives 25.
                        String percent = ((float) soFar) / total * 100 + "";

                        System.out.println(soFar+"----"+total+"--------"+percent+"----"+StringUtil.toInt(percent.substring(0, 2)));
                        progressDialog.setProgress((int) (((float) soFar) / total * 100));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        progressDialog.cancel();

                        // The path is rebuilt exactly as in setPath above, so it must be kept
                        // identical to that path for the installer to find the file.
                        File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "聚货通内侧版.apk");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android N on, the APK is exposed through the app's ".fileProvider"
                        // authority with a content URI and read permission; older versions pass a
                        // plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setDataAndType(FileProvider.getUriForFile(context, SmallApp.getAppContext().getPackageName() + ".fileProvider", apkFile), "application/vnd.android.package-archive");
                        } else {
                            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        }

                        context.startActivity(i);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFar, int total) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Errors show a toast and close the dialog, and warn only closes it, so no
                        // installer is launched in either case.
                        ToastUtil.show(context, "下载出错");
                        progressDialog.cancel();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        progressDialog.cancel();
                    }
                })
                .start();
    }

    /**
     * Builds the dialog only on the first download and reuses it afterwards. Its maximum of 100
     * matches the whole-number percentage passed to setProgress.
     */
    private void initProDialog(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("内测版下载");
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setMessage("安装包正在下载，请稍等...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
