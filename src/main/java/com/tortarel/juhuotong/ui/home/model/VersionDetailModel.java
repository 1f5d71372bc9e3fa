/*
 * Holds one version-detail entry: picture, type title, url, name, remark, sort order, and its list
 * of messages.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.util.ArrayList;

public class VersionDetailModel {

    public String picType;
    public int sort;
    public String typeTitle;
    public String url;
    public String pic;
    public String name;
    public String remark;

    public ArrayList<MessageModel> message;

}
