package com.tortarel.juhuotong.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "drpmodel")
public class DrpModel implements Serializable {

    public DrpModel() {
    }

    public DrpModel(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public DrpModel(String value, String text, String flag) {
        this.value = value;
        this.text = text;
        this.flag = flag;
    }

    /**
     * text is stored as given, even when it is null; only value, flag and text2 get empty-string
     * defaults.
     */
    public DrpModel(String value, String text, String flag, String text2) {
        if (flag == null) {
            flag = "";
        }
        if (text2 == null) {
            text2 = "";
        }
        if (value == null) {
            value = "";
        }
        this.value = value;
        this.text = text;
        this.flag = flag;
        this.text2 = text2;
    }

    /**
     * pinyin and pinyinHeader get no defaults, so a null argument replaces their empty-string
     * starting values.
     */
    public DrpModel(String value, String text, String flag, String text2, String pinyin, String pinyinHeader) {
        if (flag == null) {
            flag = "";
        }
        if (text2 == null) {
            text2 = "";
        }
        if (value == null) {
            value = "";
        }
        this.value = value;
        this.text = text;
        this.flag = flag;
        this.text2 = text2;
        this.pinyin = pinyin;
        this.pinyinHeader = pinyinHeader;
    }

    @Column(name = "gid", property = "NOT NULL", autoGen = true, isId = true)
    private int gid;
    @Column(name = "value")
    public String value;
    @Column(name = "text")
    public String text;
    @Column(name = "flag")
    public String flag;
    @Column(name = "text2")
    public String text2 = "";
    @Column(name = "pinyin")
    public String pinyin = "";
    @Column(name = "pinyinHeader")
    public String pinyinHeader = "";
    @Column(name = "statu")
    public String statu = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
