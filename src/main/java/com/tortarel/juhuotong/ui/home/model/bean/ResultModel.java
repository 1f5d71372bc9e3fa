/*
 * Generic reply shell; data is typed Object, so T does not constrain it.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

/**
 * 接口返回结果统一模型
 */
public class ResultModel<T> {
    public int code;
    public boolean success;
    public String msg;
    public Object data;
}
