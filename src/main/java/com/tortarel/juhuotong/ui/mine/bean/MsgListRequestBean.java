/*
 * Query parameters for a paged message list: page 1, 40 rows, status 0, and dates from DateUtil
 * offsets -6 and 0.
 */
package com.tortarel.juhuotong.ui.mine.bean;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

public class MsgListRequestBean {

    public String begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String end_date = DateUtil.getNextDay(DateUtil.YMD, 0);

    public String mobile;
    public String msg;
    public int status = 0;
    public int page_index = 1;
    public int page_size = 40;


}
