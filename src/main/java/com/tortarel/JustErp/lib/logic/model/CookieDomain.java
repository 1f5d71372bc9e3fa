/*
 * xUtils entity keeping one stored cookie line per row. The database generates id on insert, so a
 * new row leaves it unset, and value holds the text exactly as given.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录返回的 Set-Cookie 原文，每行一条
 */
@Table(name = "CookieDomain")
public class CookieDomain {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "value")
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
