package com.tortarel.common_base.basemvp.baseinterface;

/**
 * P模块接口
 *
 */
public interface IBasePresenter<T extends IBaseView> {
}
