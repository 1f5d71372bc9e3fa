/*
 * Serializable supplier entry with a selection flag; name starts empty.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;

public class SupplierModel implements Serializable {
    public String group;
    public String supplier_id;
    public String id;
    public String name = "";
    public boolean isSelected;
}
