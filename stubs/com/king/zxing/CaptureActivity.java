// Stand-in for ZXingLite 1.x (com.king.zxing), not the real library: there is no camera here.
// The scan screen. It shows getLayoutId() (or, when that is 0, a plain screen of its own with a
// ViewfinderView), wires the first ViewfinderView it finds to a CaptureHelper and takes codes
// that are typed there, handed in with the intent extra KEY_CODE, or given to deliverCode().
// Each code goes to onResultCallback; when that returns false the code goes back to the caller
// as KEY_RESULT and the screen closes.
package com.king.zxing;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity implements OnCaptureCallback {

    /** The result extra, as in the library. */
    public static final String KEY_RESULT = "SCAN_RESULT";
    /** Stand-in only: a code handed in with the intent, read as if it had been scanned. */
    public static final String KEY_CODE = "SCAN_CODE";

    private ViewfinderView viewfinderView;
    private CaptureHelper mCaptureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(new ViewfinderView(this));
        }
        initUI();
    }

    public void initUI() {
        viewfinderView = findViewfinder(getWindow().getDecorView());
        mCaptureHelper = new CaptureHelper(this, viewfinderView);
        mCaptureHelper.setOnCaptureCallback(this);
    }

    private static ViewfinderView findViewfinder(View view) {
        if (view instanceof ViewfinderView) {
            return (ViewfinderView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewfinderView found = findViewfinder(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen's layout; 0 (the stand-in's default) shows a plain code box. */
    public int getLayoutId() {
        return 0;
    }

    public CaptureHelper getCaptureHelper() {
        return mCaptureHelper;
    }

    /** Stand-in only: reads a code as if it had been scanned. */
    public void deliverCode(String code) {
        mCaptureHelper.onResult(code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    /** @return true when the code was handled here; false returns it to the caller. */
    @Override
    public boolean onResultCallback(String result) {
        return false;
    }
}
