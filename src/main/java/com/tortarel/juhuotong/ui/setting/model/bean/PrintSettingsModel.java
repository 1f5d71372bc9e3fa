/*
 * Groups print configuration lists: templates, printers, admin template groups, cloud templates
 * and paper sizes, plus the currently selected printer. Each AdminTemplates entry nests its own
 * template list under a type and sub_type.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import com.tortarel.juhuotong.address.model.PrinterModel;

import java.util.ArrayList;

public class PrintSettingsModel {

    public ArrayList<PrintTemplateModel> templates;
    public ArrayList<PrinterModel> printers;
    //详细打印功能设置
    public ArrayList<AdminTemplates> admin_templates;
    public SelectedPrinter selected;
    public ArrayList<CloudTemplateModel> cloud_templates;
    public ArrayList<String> paper_sizes;

    public static class AdminTemplates {
        public String type;//云打印类型
        public String name;//自定义名称
        public String sub_type;//子类型，可用于对应快递编辑号
        public ArrayList<PrintTemplateModel> templates;
    }

    public static class SelectedPrinter {
        public String printer;//选中打印机名称
        public String printer_id;//选中打印机ID
        public int ptid;//选中打印机模板ID
        public int col_span;//列数
        /**
         * Defaults to one copy, while ptid and col_span start at 0.
         */
        public int copies = 1;
        public String paper_size = "";//纸张规格
    }
}
