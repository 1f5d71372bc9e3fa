/*
 * Holds one version record's fields, dates included, all kept as plain strings.
 */
package com.tortarel.juhuotong.ui.home.model;

public class VersionRecordModel {

    public String version;
    public String contract_e_date;
    public String created;
    public String buy_year;
    public String payment;
}
