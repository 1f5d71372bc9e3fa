/*
 * Process-wide holder for one object handed between screens: setPassData stores it, getPassData
 * reads it and clear drops it.
 */
package com.tortarel.common_base.manager;

/**
 * 数据交换管理器
 *
 */
public class DataControllerManager<T> {
    public static DataControllerManager orderPayDataManager = null;
    private T mPassData;

    /**
     * Holder-class idiom: the JVM creates the shared instance on first use of this nested class,
     * with no explicit locking.
     */
    private static class DataControllerManagerInstance {
        public static final DataControllerManager instance = new DataControllerManager();
    }

    public static DataControllerManager getInstance() {
        orderPayDataManager = DataControllerManagerInstance.instance;
        return orderPayDataManager;
    }

    public T getPassData() {
        return mPassData;
    }

    public void setPassData(T passData) {
        this.mPassData = passData;
    }

    public void clear() {
        mPassData = null;
    }

}
