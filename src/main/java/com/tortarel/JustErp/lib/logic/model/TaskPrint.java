/*
 * Mutable print job: target address, print code, a copy count that starts at 1, and the data lines
 * to send.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络打印任务：目标打印机地址、打印指令和数据
 */
public class TaskPrint {
    public String ip = "";
    public int port = 0;
    public String printCode = "";
    /**
     * 补打份数
     */
    public int fillQty = 1;
    public List<String> dataList = new ArrayList<String>();
}
