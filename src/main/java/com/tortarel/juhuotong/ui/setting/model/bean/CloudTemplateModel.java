/*
 * Cloud print template entry whose strings start as empty rather than null and whose ptid starts
 * at 0.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public class CloudTemplateModel {

    public int ptid = 0;
    public String name = "";
    public String tip = "";
    public String paper_size = "";
    public String template_type = "";
}
