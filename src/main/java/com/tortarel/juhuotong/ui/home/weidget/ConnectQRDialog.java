/*
 * Shows a bottom-sheet dialog with a QR image and a caption, and saves a snapshot of that image
 * when the download button is tapped. The tap disables the button, starts the loading indicator
 * and hands the snapshot-and-save work to a single-thread pool. The result comes back through
 * ImageHandler, which runs on the main looper and passes a boolean to the registered
 * IClickListener. The download only runs once setIClickListener has been called. cancelTasks stops
 * the pool for good, and resetView re-enables the button for another try.
 */
package com.tortarel.juhuotong.ui.home.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewShotUtil;
import com.tortarel.juhuotong.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Content view and listeners are bound in the constructor, so the image and caption setters can
 * update widgets at any time after construction.
 */
public class ConnectQRDialog extends BottomSheetDialog {
    private ImageView mImageView;
    private TextView mContentTv;
    Drawable drawable;
    private String mContextStr;
    private ExecutorService threadPool;
    private View mDownLoadBtn;
    private ImageHandler mImageHandler;
    private IClickListener mIClickListener;

    public interface IClickListener {
        void downLoadImgClick(boolean isSuccess);
    }

    /**
     * Builds a fresh ImageHandler around the listener each time, so results reach the latest
     * listener.
     */
    public void setIClickListener(IClickListener clickListener) {
        this.mIClickListener = clickListener;
        mImageHandler = new ImageHandler(mIClickListener);
    }

    /**
     * The single worker thread runs snapshot jobs one at a time, in tap order.
     */
    public ConnectQRDialog(Context context) {
        super(context);
        setContentView(R.layout.connect_qr_dialog_layout);
        initView();
        initListener();
        threadPool = Executors.newFixedThreadPool(1);
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.img_qr);
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mDownLoadBtn = findViewById(R.id.download_img);
        View cancelV = findViewById(R.id.iv_cancel);
        cancelV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initListener() {
        // The button stays disabled after the job is posted; nothing in this class turns it back
        // on except resetView.
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIClickListener != null) {
                    mDownLoadBtn.setEnabled(false);
                    DialogJst.startLoading(ViewUtil.scanForActivity(getContext()));
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // The result travels as msg.what: 1 for a saved file, 0 for anything
                            // else.
                            int isSuccess = downLoadimg() ? 1 : 0;
                            if (mImageHandler == null) {
                                mImageHandler = new ImageHandler(mIClickListener);
                            }
                            Message msg = mImageHandler.obtainMessage();
                            msg.what = isSuccess;
                            mImageHandler.sendMessage(msg);
                        }
                    };
                    // After cancelTasks has set the pool to null, a tap still disables the button
                    // and starts loading, but no job runs.
                    if (threadPool != null) {
                        threadPool.execute(r);
                    }
                } else {
                    mDownLoadBtn.setEnabled(true);
                    DialogJst.stopLoading();
                }

            }
        });
    }

    /**
     * Stores the drawable and shows it right away if the image view exists; returns this so calls
     * can be chained.
     */
    public ConnectQRDialog setImgDrable(Drawable drawable) {
        this.drawable = drawable;
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }

        return this;
    }

    /**
     * Returns null, not this, when there is no context or caption view, so a chained call after it
     * would act on null.
     */
    public ConnectQRDialog setContentStr(String str) {
        this.mContextStr = str;
        if (getContext() != null && mContentTv != null) {
            mContentTv.setText(str);
        } else {
            return null;
        }
        return this;
    }


    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Takes a bitmap of the image view as it is currently drawn and saves it under a fixed name.
     * Success means the save returned a non-empty path; a null bitmap or empty path gives false.
     */
    private boolean downLoadimg() {
        boolean isSuccess = false;
        String path = null;
        if (mImageView != null) {
            Bitmap bitmap = ViewShotUtil.getViewBp(mImageView);
            if (bitmap != null) {
                path = ViewShotUtil.saveBitmap("jht_minipro_img", bitmap, ViewUtil.scanForActivity(getContext()));
                isSuccess = !StringUtil.isEmpty(path);
            }

        }
        return isSuccess;

    }

    /**
     * Bound to the main looper, so downLoadImgClick always runs on the UI thread even though the
     * message is sent from the worker.
     */
    static class ImageHandler extends Handler {
        private IClickListener listener;

        public ImageHandler(IClickListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any value other than 1 counts as failure.
            boolean isSuccess = msg.what == 1;
            if (null != listener) {
                listener.downLoadImgClick(isSuccess);
            }
        }
    }

    /**
     * shutdownNow interrupts a running job, and clearing the handler drops any result not yet
     * delivered, so the listener is not called after this returns.
     */
    public synchronized void cancelTasks() {
        if (null != threadPool) {
            threadPool.shutdownNow();
            threadPool = null;
        }
        if (null != mImageHandler) {
            mImageHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Re-enables the download button after it was disabled by a tap, allowing another save.
     */
    public void resetView() {
        if (null != mDownLoadBtn) {
            mDownLoadBtn.setEnabled(true);
        }
    }


}
