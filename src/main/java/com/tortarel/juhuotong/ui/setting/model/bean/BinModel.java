/*
 * Plain holder for a bin's name and id, plus a checked flag for selection lists.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

public class BinModel {

    public String name;
    public String bin_id;
    public boolean isChecked;
}
