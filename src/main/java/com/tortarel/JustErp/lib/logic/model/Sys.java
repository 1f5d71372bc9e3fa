/*
 * xUtils entity for the system key-value table, shaped like Hash: key is the primary key and is
 * not generated, so it must be set before saving.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 系统配置表，key 为主键
 */
@Table(name = "Sys")
public class Sys {
    @Column(name = "key", isId = true, autoGen = false)
    private String key;

    @Column(name = "val")
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
