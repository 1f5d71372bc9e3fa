// Stand-in for ZXingLite 1.x (com.king.zxing), not the real library: there is no camera here.
// Told the text of each code that is read.
package com.king.zxing;

public interface OnCaptureCallback {

    /**
     * @return true when the result was handled; false lets the scanner hand it back to the
     * calling screen and close.
     */
    boolean onResultCallback(String result);
}
