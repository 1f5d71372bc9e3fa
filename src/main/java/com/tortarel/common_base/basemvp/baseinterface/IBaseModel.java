package com.tortarel.common_base.basemvp.baseinterface;

/**
 * M模块接口基类
 *
 */
public interface IBaseModel {
    /**
     * 释放资源
     */
    void onDestroy();
}
