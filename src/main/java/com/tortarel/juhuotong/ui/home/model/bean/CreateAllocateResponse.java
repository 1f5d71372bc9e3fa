/*
 * Serializable reply to an allocation create: a success flag, a message and the SKU check results
 * in datas.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateAllocateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean success;
    public String msg;
    public ArrayList<SkuCheckModel> datas;
}
