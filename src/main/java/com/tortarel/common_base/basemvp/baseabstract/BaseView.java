package com.tortarel.common_base.basemvp.baseabstract;

import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

/**
 *
 * @desc 说明     view 层 回显UI
 */
public abstract class BaseView implements IBaseView  {

}//end
