/*
 * Pairs an order tab's label text with its OrderTabEnum value; both constructors only set fields.
 */
package com.tortarel.juhuotong.ui.home.model;

import com.tortarel.juhuotong.model.OrderTabEnum;

public class OrderTabModel {

    public String labels;
    public OrderTabEnum orderTabEnum;

    public OrderTabModel() {
    }

    public OrderTabModel(String labels, OrderTabEnum orderTabEnum) {
        this.labels = labels;
        this.orderTabEnum = orderTabEnum;
    }
}
