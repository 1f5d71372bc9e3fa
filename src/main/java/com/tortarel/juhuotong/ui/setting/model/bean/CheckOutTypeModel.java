/*
 * Serializable checkout option holding a display name, a value and a checked flag.
 */
package com.tortarel.juhuotong.ui.setting.model.bean;

import java.io.Serializable;

public class CheckOutTypeModel implements Serializable {

    public boolean is_checked;
    public String name;
    public String value;
}
