/*
 * Serializable supplier entry; name starts empty and isSelected holds list selection state.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;

public class SupplierModel implements Serializable {

    public String id;// 供应商ID
    public String name = "";// 供应商名称
    public String group; //排序

    public boolean isSelected = false;
}
