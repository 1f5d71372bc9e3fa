/*
 * Applies the white bar color before the parent onCreate runs, for each activity that extends this
 * one.
 */
package com.example.purchaselibrary;

import android.os.Bundle;

public class BaseActivity extends com.tortarel.JustErp.lib.logic.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
    }
}
