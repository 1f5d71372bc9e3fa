/*
 * A name plus an enabled flag, Serializable so it can travel in a Bundle.
 */
package com.tortarel.juhuotong.ui.mine.bean;

import java.io.Serializable;

public class ClientLabelModel implements Serializable {

    public String name;
    public boolean enable;
}
