package com.tortarel.common_base.basemvp.baseabstract;

import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;

/**
 *
 * @desc 说明  mode 类
 */
public abstract  class BaseModel implements IBaseModel {

    //销毁当前Model中的线程或其他后台操作
    //生命周期  此时资源应该被释放
    public void onDestroy(){

    }

}//end
