/*
 * Holds one option of a multi-select label list: its shown text, its checked state, and an
 * attached value of any type.
 */
package com.tortarel.juhuotong.ui.home.model;

/**
 * 多选标签model
 */
public class MulCheckModel {
    public String text;
    public boolean isChecked;
    public Object data;

    public MulCheckModel() {
    }

    public MulCheckModel(String text) {
        this.text = text;
    }

    /**
     * Leaves isChecked at false, the boolean default.
     */
    public MulCheckModel(String text, Object data) {
        this.text = text;
        this.data = data;
    }

    public MulCheckModel(String text, Object data, boolean isChecked) {
        this.text = text;
        this.data = data;
        this.isChecked = isChecked;
    }
}
