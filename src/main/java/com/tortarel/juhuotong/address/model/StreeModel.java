/*
 * Street entry with an id and a name. getStreeList only ever returns an empty list of these.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;

public class StreeModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;

    public String id = "";

    public String name = "";
}
