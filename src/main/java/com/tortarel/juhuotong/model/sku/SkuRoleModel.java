/*
 * Holds a prefix, serial number and separator as three strings.
 */
package com.tortarel.juhuotong.model.sku;

public class SkuRoleModel {
    public String prefix;
    public String serial_number;
    public String separator;
}
