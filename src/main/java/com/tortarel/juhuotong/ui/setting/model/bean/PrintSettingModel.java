/*
 * Holds one set of print options as strings, with qrcodes kept as a fastjson JSONObject and
 * remarks as a list of strings. Only aftertmp starts non-null.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PrintSettingModel {

    public String propertie;
    public String title;
    public String qrname;
    public String copies;
    public String print_size;
    public String qrcode;
    public String titlesize;
    public String barcode;
    public JSONObject qrcodes;
    public List<String> remarks;
    public String print_code;
    public String drp_amount;
    public String printtmp;
    public String aftertmp = "";
}
