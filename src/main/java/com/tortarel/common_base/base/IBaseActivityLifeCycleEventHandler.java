package com.tortarel.common_base.base;

/**
 * Hooks for seven activity lifecycle steps, each taking a flag that says whether the call comes
 * before or after the framework's own step.
 */
public interface IBaseActivityLifeCycleEventHandler {
    // 返回值true，则阻止后续的执行，否则不阻止
    boolean onCreate(boolean before);
    boolean onDestroy(boolean before);
    boolean onStart(boolean before);
    boolean onStop(boolean before);
    boolean onPause(boolean before);
    boolean onResume(boolean before);
    boolean onRestart(boolean before);
}
