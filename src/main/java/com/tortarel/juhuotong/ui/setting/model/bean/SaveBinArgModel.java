package com.tortarel.juhuotong.ui.setting.model.bean;

public class SaveBinArgModel {

    /**
     * cell1: 首个货格位
     * cell2: 末尾货格位
     * col1: 首列
     * col2: 末尾列
     * layer1: 首个层
     * layer2: 末尾层位
     * row1: 首行
     * row2: 末尾行
     * wh_id: 仓库ID
     * zone: 区域
     */

    public String cell1;
    public String cell2;
    public String col1;
    public String col2;
    public String layer1;
    public String layer2;
    public String row1;
    public String row2;
    /**
     * Defaults to 1; CreateBinDialog fills every other field but never sets this one.
     */
    public int wh_id = 1;
    public String zone;
}
