// Stand-in for ZXingLite 1.x (com.king.zxing), not the real library: there is no camera here.
// The torch modes the scanner knows.
package com.king.zxing.camera;

public enum FrontLightMode {
    /** Always on. */
    ON,
    /** On when it is dark, off when it is bright. */
    AUTO,
    /** Never on. */
    OFF
}
