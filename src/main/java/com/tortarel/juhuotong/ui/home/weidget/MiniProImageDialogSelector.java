/*
 * Wraps a CustomBottomDialog that shows an inflated image layout centred at a fixed height, and
 * saves a snapshot of the image when its download button is tapped. A tap with a listener set
 * disables the button, starts the loading indicator and runs the snapshot-and-save job on a
 * single-thread pool. The boolean result is posted through ImageHandler to the IClickListener. The
 * caller shows and dismisses the dialog, can attach a dismiss listener, stops background work with
 * cancelTasks and re-enables the button with resetView. The context must be an Activity, because
 * it is cast to one for the loading indicator and for the save call.
 */
package com.tortarel.juhuotong.ui.home.weidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewShotUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiniProImageDialogSelector {
    private Context mContext;
    private View mView;
    private CustomBottomDialog mCustomBottomDialog;
    private ImageView mImageView;
    Drawable drawable;
    private ExecutorService threadPool;
    private View mDownLoadBtn;
    private ImageHandler mImageHandler;
    private IClickListener mIClickListener;

    public interface IClickListener {
        void downLoadImgClick(boolean isSuccess);
    }

    /**
     * The handler is created here, so results are delivered on the looper of the thread that calls
     * this method.
     */
    public void setIClickListener(IClickListener clickListener) {
        this.mIClickListener = clickListener;
        mImageHandler = new ImageHandler(mIClickListener);
    }

    public MiniProImageDialogSelector(Context context) {
        mContext = context;
        // The pool is created before initListener so the click handler has an executor to post to.
        threadPool = Executors.newFixedThreadPool(1);
        initView();
        initListener();
    }

    /**
     * The layout is inflated without a parent and handed to the custom dialog; 266 dp is turned
     * into pixels for the screen density before being passed as the height.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.image_dialog_layout, null);
        mImageView = (ImageView) mView.findViewById(R.id.img_qr);
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        mCustomBottomDialog.setView(mView)
                .setGravity(Gravity.CENTER)
                .setHeight(DisplayUtil.dip2px(mContext, 266))
                .build();
        mDownLoadBtn = mView.findViewById(R.id.download_img);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (null != mCustomBottomDialog) {
            mCustomBottomDialog.setOnDismissListener(dismissListener);
        }
    }


    private void initListener() {
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MiniProDialog", "开始下载");
                if (mIClickListener != null) {
                    mDownLoadBtn.setEnabled(false);
                    // Casts the stored context, which fails with a ClassCastException if it is not
                    // an Activity.
                    DialogJst.startLoading((Activity) mContext);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Encodes the result as msg.what: 1 when the bitmap was saved, 0
                            // otherwise.
                            int isSuccess = downLoadimg() ? 1 : 0;
                            if (mImageHandler == null) {
                                mImageHandler = new ImageHandler(mIClickListener);
                            }
                            Message msg = mImageHandler.obtainMessage();
                            msg.what = isSuccess;
                            mImageHandler.sendMessage(msg);
                        }
                    };
                    // Once cancelTasks has nulled the pool, taps still disable the button and
                    // start loading, but no job is posted.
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
     * Updates the shown image at once if the view exists and keeps the drawable for getDrawable.
     */
    public void setImgDrable(Drawable drawable) {
        this.drawable = drawable;
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }

    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Success requires both a non-null snapshot of the image view and a non-empty path returned by
     * the save.
     */
    private boolean downLoadimg() {
        boolean isSuccess = false;
        String path = null;
        if (mImageView != null) {
            Bitmap bitmap = ViewShotUtil.getViewBp(mImageView);
            if (bitmap != null) {
                path = ViewShotUtil.saveBitmap("jht_minipro_img", bitmap, (Activity) mContext);
                isSuccess = !StringUtil.isEmpty(path);
            }

        }
        return isSuccess;

    }

    public void showDialog() {
        if (null != mCustomBottomDialog) {
            mCustomBottomDialog.show();
        }
    }

    /**
     * Calls dismiss only when the dialog is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (null != mCustomBottomDialog && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    /**
     * Uses the no-argument Handler constructor, which binds to the calling thread's looper.
     */
    static class ImageHandler extends Handler {
        private IClickListener listener;

        public ImageHandler(IClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isSuccess = msg.what == 1;
            if (null != listener) {
                listener.downLoadImgClick(isSuccess);
            }
        }
    }

    /**
     * shutdownNow interrupts a running job, and removing all callbacks and messages drops any
     * result still queued for the listener.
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


    public void resetView() {
        if (null != mDownLoadBtn) {
            mDownLoadBtn.setEnabled(true);
        }
    }


}
