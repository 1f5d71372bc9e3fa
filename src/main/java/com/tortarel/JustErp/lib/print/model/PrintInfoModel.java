package com.tortarel.JustErp.lib.print.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One queued Bluetooth print job. type: 1 text, 2 image file, 3 bitmap; state 1 once sent.
 * Times are in ms.
 */
@Table(name = "PrintInfoModel")
public class PrintInfoModel {
    @Column(name = "id", isId = true, autoGen = false)
    public String id;
    @Column(name = "creatTime")
    public long creatTime;
    @Column(name = "sendTime")
    public long sendTime;
    @Column(name = "content")
    public String content;
    @Column(name = "type")
    public int type;
    @Column(name = "state")
    public int state;
}
