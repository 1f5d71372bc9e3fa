/*
 * Serializable print template tied to a PrinterModel, defaulting to type order_order and sub_type
 * bill, with empty ip, name, printer and jht_custom_info.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import com.tortarel.juhuotong.address.model.PrinterModel;

import java.io.Serializable;

public class PrintTemplateModel implements Serializable {

    public String ip = "";
    public int id;
    public String name = "";
    public boolean isDefault;
    public PrinterModel printerModel;

    public String type="order_order";
    public String printer="";
    public String sub_type="bill";
    public String jht_custom_info = "";

    public int ptid;
    public int printer_set_id;
}
