/*
 * Serializable plain holder for one menu entry's int image, name and URL.
 */
package com.tortarel.juhuotong.ui.factory.model;

import java.io.Serializable;

public class FactoryMenuMode implements Serializable {
    public int menuImg;
    public String menuName;
    public String url;

}
