/*
 * xUtils entity for one locally stored log row. The database assigns id on insert, so a new row
 * leaves it unset. Each row pairs an int type code with the log object serialized as text.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地日志表的一行：type 见 AsyncLogUtil.LogType，data 为日志对象的 JSON
 */
@Table(name = "AppLog")
public class AppLog {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "type")
    private int type;

    @Column(name = "data")
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
