/*
 * Lets one pluggable handler observe each lifecycle step of an activity, once before and once
 * after the framework's own step. Every override calls the handler with true, always runs the
 * superclass method, and then calls the handler with false unless the first call returned true.
 * With no handler set, the class behaves exactly like its superclass.
 */
package com.tortarel.common_base.base;

import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.BaseActivity;

public abstract class LifeCycleHandledActivity extends BaseActivity {
    /**
     * Flag values passed to the handler: true marks the call made before the superclass method,
     * false the one made after it.
     */
    private final static boolean BEFORE = true;
    private final static boolean AFTER = false;

    protected IBaseActivityLifeCycleEventHandler mLifeCycleHandler;

    /**
     * Takes effect from the next lifecycle callback. To see onCreate, set it before calling
     * super.onCreate from a subclass, since the handler is read at the start of this class's
     * onCreate.
     */
    protected void setLifeCycleEventHandler(IBaseActivityLifeCycleEventHandler handler) {
        mLifeCycleHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the BEFORE call returns true, super.onCreate still runs but the AFTER call is skipped.
        if (mLifeCycleHandler != null && mLifeCycleHandler.onCreate(BEFORE)) {
            // The superclass call still runs on this short path because Android requires it for
            // every lifecycle method, and skipping it would throw at runtime. The same holds in
            // each override below.
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onCreate(AFTER);
        }
    }

    @Override
    protected void onDestroy() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onDestroy(BEFORE)) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onDestroy(AFTER);
        }
    }

    @Override
    protected void onStart() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onStart(BEFORE)) {
            super.onStart();
            return;
        }
        super.onStart();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onStart(AFTER);
        }
    }

    @Override
    protected void onStop() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onStop(BEFORE)) {
            super.onStop();
            return;
        }
        super.onStop();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onStop(AFTER);
        }
    }

    @Override
    protected void onPause() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onPause(BEFORE)) {
            super.onPause();
            return;
        }
        super.onPause();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onPause(AFTER);
        }
    }

    @Override
    protected void onResume() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onResume(BEFORE)) {
            super.onResume();
            return;
        }
        super.onResume();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onResume(AFTER);
        }
    }

    @Override
    protected void onRestart() {
        if (mLifeCycleHandler != null && mLifeCycleHandler.onRestart(BEFORE)) {
            super.onRestart();
            return;
        }
        super.onRestart();
        if (mLifeCycleHandler != null) {
            mLifeCycleHandler.onRestart(AFTER);
        }
    }
}
