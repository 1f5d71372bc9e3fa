/*
 * Pairs a color string with a picture string in two public mutable fields.
 */
package com.tortarel.juhuotong.ui.goods.bean;

public class ColorPic {
    public String color ;
    public String pic ;

    public ColorPic(String color, String pic) {
        this.color = color;
        this.pic = pic;
    }
}
