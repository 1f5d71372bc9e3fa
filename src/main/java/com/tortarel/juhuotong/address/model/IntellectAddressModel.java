/*
 * Receiver details that the ParseReceiver request extracts from free text: name, mobile, state
 * (province), city, district and detail address.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;

/**
 * 智能识别地址实体类
 */
public class IntellectAddressModel implements Serializable{
    private static final long serialVersionUID = 1L;

    public String name;

    public String mobile;

    public String state;

    public String city;

    public String district;

    public String address;
}
