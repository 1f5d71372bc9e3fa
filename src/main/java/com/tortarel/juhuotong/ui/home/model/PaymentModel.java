/*
 * Describes one payment method with private fields behind plain getters and setters, plus two
 * public fields that callers set directly. Field names use underscores, so accessors come out as
 * getUser_id or isIs_sys; renaming a field changes those accessor names too.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.io.Serializable;

public class PaymentModel implements Serializable {
    private int user_id;
    private int co_id;
    /**
     * 支付方式
     */
    private String payment;
    /**
     * 是否系统的
     */
    private boolean is_sys;
    /**
     * 是否新增的
     */
    private boolean is_add;
    /**
     * Like the other boolean flags, this starts false until set.
     */
    private boolean is_change;
    private String key;
    private String name;
    private boolean has_bind;

    /**
     * Public and outside the getter and setter pattern, so callers read and write this selection
     * state directly.
     */
    public boolean isSelected;
    /**
     * Starts as an empty string rather than null, so it can be read before any amount is entered
     * without a null check.
     */
    public String amount="";
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCo_id() {
        return co_id;
    }

    public void setCo_id(int co_id) {
        this.co_id = co_id;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }


    public boolean isIs_sys() {
        return is_sys;
    }

    public void setIs_sys(boolean is_sys) {
        this.is_sys = is_sys;
    }

    public boolean isIs_add() {
        return is_add;
    }

    public void setIs_add(boolean is_add) {
        this.is_add = is_add;
    }

    public boolean isIs_change() {
        return is_change;
    }

    public void setIs_change(boolean is_change) {
        this.is_change = is_change;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHas_bind() {
        return has_bind;
    }

    public void setHas_bind(boolean has_bind) {
        this.has_bind = has_bind;
    }
}
