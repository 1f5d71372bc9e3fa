/*
 * Flat record linking a printer, a print setting and a template, with every value kept as a
 * string, including counts such as copies and colSpan.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public class PrintSettingNewModel {

    public String printer_id;
    public String printer_type;
    public String printer_name;
    public String print_set_id;
    public String print_type;
    public String print_name;
    public String ptid;
    public String type;
    public String template_name;
    public String template_type;
    public String paper_size;
    public String sn;
    public String copies;
    public String colSpan;
    public String remark;
}
