package com.tortarel.JustErp.lib.print.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A Bluetooth printer model and the command set used to print images on it ("CS3" or "ESC").
 */
@Table(name = "BlueToothPrinterModel")
public class BlueToothPrinterModel {
    @Column(name = "id", isId = true, autoGen = false)
    public String id;
    @Column(name = "factroy")
    public String factroy;
    @Column(name = "model")
    public String model;
    @Column(name = "cmd")
    public String cmd;
}
