/*
 * Contract a view offers: its host Activity and progress show/dismiss.
 */
package com.tortarel.common_base.basemvp.baseinterface;

import android.app.Activity;

/**
 * V模块接口
 *
 */

public interface IBaseView {

    Activity  getSelfActivity();

    void showProgress();

    void dismissProgress();
}
