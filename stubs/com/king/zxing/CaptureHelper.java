// Stand-in for ZXingLite 1.x (com.king.zxing), not the real library: there is no camera here.
// The scanner of a scan screen: it keeps the settings the screen chains, takes each code (typed
// into the ViewfinderView, or handed in with the intent extra CaptureActivity.KEY_CODE, which is
// delivered once the screen is resumed) and hands it to the OnCaptureCallback; when that does not
// handle it and scanning is not continuous, it returns it to the calling screen as
// CaptureActivity.KEY_RESULT with RESULT_OK and closes, as the library does. Beep, vibration and
// the torch have no device here: their settings are kept and have no effect.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.king.zxing.camera.FrontLightMode;

public class CaptureHelper {

    private final Activity activity;
    private OnCaptureCallback onCaptureCallback;
    private String pendingCode;

    private boolean playBeep;
    private boolean vibrate;
    private boolean supportVerticalCode;
    private FrontLightMode frontLightMode = FrontLightMode.OFF;
    private float tooDarkLux = 45f;
    private float brightEnoughLux = 100f;
    private boolean continuousScan;
    private boolean supportLuminanceInvert;

    public CaptureHelper(Activity activity, ViewfinderView viewfinderView) {
        this.activity = activity;
        if (viewfinderView != null) {
            viewfinderView.setOnCodeEnteredListener(new ViewfinderView.OnCodeEnteredListener() {
                @Override
                public void onCodeEntered(String code) {
                    onResult(code);
                }
            });
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            pendingCode = intent.getStringExtra(CaptureActivity.KEY_CODE);
        }
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    /** Called by the screen's onResume: a code handed in with the intent is read now. */
    public void onResume() {
        if (!TextUtils.isEmpty(pendingCode)) {
            String code = pendingCode;
            pendingCode = null;
            onResult(code);
        }
    }

    /** A code was read: the callback gets it first; otherwise it goes back to the caller. */
    public void onResult(String result) {
        if (result == null) {
            return;
        }
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(result)) {
            return;
        }
        if (continuousScan) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(CaptureActivity.KEY_RESULT, result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        this.frontLightMode = mode;
        return this;
    }

    public CaptureHelper tooDarkLux(float tooDarkLux) {
        this.tooDarkLux = tooDarkLux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float brightEnoughLux) {
        this.brightEnoughLux = brightEnoughLux;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public boolean isContinuousScan() {
        return continuousScan;
    }
}
