/*
 * Single-method callback that receives the chosen option's display text.
 */
package com.example.purchaselibrary.model;

/**
 * 下拉选项被点选时回调选项的文字。
 */
public interface OnItemChooseListener {
    void onItemChoose(String itemName);
}
