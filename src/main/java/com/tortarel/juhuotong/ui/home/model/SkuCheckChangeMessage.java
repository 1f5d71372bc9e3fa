/*
 * Carries a color whose check state changed; doCommit starts false.
 */
package com.tortarel.juhuotong.ui.home.model;

public class SkuCheckChangeMessage {

    public String color;
    public boolean doCommit=false;

    public SkuCheckChangeMessage(String color) {
        this.color = color;
    }
}
