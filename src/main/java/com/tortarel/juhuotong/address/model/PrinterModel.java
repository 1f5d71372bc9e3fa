/*
 * Holds one printer entry: its identifiers, a selected flag and its print settings. type starts as
 * "pc" until it is set to something else.
 */
package com.tortarel.juhuotong.address.model;

import com.tortarel.juhuotong.ui.setting.model.bean.PrintSettingNewModel;

public class PrinterModel {

    public String id;

    public String type = "pc";

    public String sn;

    public String printer_id;

    public String name;

    public String msn;

    public boolean selected;

    public PrintSettingNewModel setting;
}
