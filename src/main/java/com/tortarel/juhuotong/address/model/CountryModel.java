/*
 * One district, the leaf of the province/city tree, with an id and a display name.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;

public class CountryModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;

    public String id = "";

    public String name = "";
}
