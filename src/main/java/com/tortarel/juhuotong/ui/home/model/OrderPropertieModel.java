/*
 * Holds one selectable order property label with its selection flag, and is serializable.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.io.Serializable;

public class OrderPropertieModel implements Serializable{

    private static final long serialVersionUID = 1L;
    public String labels;
    public boolean isSelect;

    @Override
    public OrderPropertieModel clone() throws CloneNotSupportedException {
        OrderPropertieModel orderPropertieModel = new OrderPropertieModel();
        orderPropertieModel.labels = this.labels;
        orderPropertieModel.isSelect = this.isSelect;
        return orderPropertieModel;
    }
}
