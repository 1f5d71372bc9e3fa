// Stand-in for XUpdate (com.xuexiang.xupdate), not the real library:
// one update for one screen. update(entity) with no new version reports CHECK_NO_NEW_VERSION to
// the failure listener; with one it shows a plain prompt (version, size, text; no "later" button
// when forced). "Update" downloads the file through the IUpdateHttpService given to XUpdate into
// the app's cache folder "xupdate"; a failed download is reported as DOWNLOAD_FAILED. Installing
// the downloaded file is the system installer's work and is not stood in.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;

public class UpdateManager {

    private static final String TAG = "XUpdate";

    private final Context mContext;
    private final boolean mSupportBackgroundUpdate;
    /**
     * Both flags are stored but never read, so neither changes the prompt or the download. In
     * XUpdate they do shape the update prompt.
     */
    private final boolean mPromptIgnoreDownloadError;

    private UpdateManager(Builder builder) {
        mContext = builder.context;
        mSupportBackgroundUpdate = builder.supportBackgroundUpdate;
        mPromptIgnoreDownloadError = builder.promptIgnoreDownloadError;
    }

    public void update(final UpdateEntity updateEntity) {
        if (updateEntity == null || !updateEntity.isHasUpdate()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.ERROR.CHECK_NO_NEW_VERSION));
            return;
        }
        String title = "是否升级到" + updateEntity.getVersionName() + "版本？";
        StringBuilder message = new StringBuilder();
        if (updateEntity.getSize() > 0) {
            message.append("新版本大小：").append(updateEntity.getSize()).append("KB\n\n");
        }
        if (updateEntity.getUpdateContent() != null) {
            message.append(updateEntity.getUpdateContent());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message.toString())
                .setCancelable(!updateEntity.isForce())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(updateEntity);
                    }
                });
        if (!updateEntity.isForce()) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    private void download(UpdateEntity updateEntity) {
        IUpdateHttpService service = XUpdate.get().getIUpdateHttpService();
        String url = updateEntity.getDownloadUrl();
        if (service == null || TextUtils.isEmpty(url)) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.ERROR.DOWNLOAD_FAILED, "no download service or address"));
            return;
        }
        File dir = new File(mContext.getCacheDir(), "xupdate");
        String fileName = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = mContext.getPackageName() + "_" + updateEntity.getVersionName() + ".apk";
        }
        service.download(url, dir.getAbsolutePath(), fileName, new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "downloaded " + file.getAbsolutePath());
            }

            @Override
            public void onError(Throwable throwable) {
                XUpdate.onUpdateError(new UpdateError(UpdateError.ERROR.DOWNLOAD_FAILED, throwable.getMessage()));
            }
        });
    }

    public static class Builder {

        private final Context context;
        private boolean supportBackgroundUpdate;
        private boolean promptIgnoreDownloadError;

        Builder(Context context) {
            this.context = context;
        }

        public Builder supportBackgroundUpdate(boolean supportBackgroundUpdate) {
            this.supportBackgroundUpdate = supportBackgroundUpdate;
            return this;
        }

        public Builder promptIgnoreDownloadError(boolean promptIgnoreDownloadError) {
            this.promptIgnoreDownloadError = promptIgnoreDownloadError;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
