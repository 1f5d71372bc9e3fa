/*
 * xUtils entity for one locally stored message. setGid writes the same value into id, so the
 * primary key follows the message gid, while setId changes only id. The remaining fields are plain
 * text holders except the boolean read flag.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息（GetMsg 返回并保存在本地）。The row key "id" holds the message gid, so a message can be
 * found or deleted by either column.
 */
@Table(name = "Msg")
public class Msg {
    /**
     * Not generated by the database, so it must be set, usually through setGid, before the row is
     * saved.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;

    @Column(name = "gid")
    private String gid;

    /**
     * 所属用户
     */
    @Column(name = "uid")
    private String uid;

    /**
     * 消息时间 yyyy-MM-dd HH:mm:ss.SSS
     */
    @Column(name = "time")
    private String time;

    @Column(name = "type")
    private String type;

    @Column(name = "url")
    private String url;

    @Column(name = "body")
    private String body;

    /**
     * 附加数据（JSON），按其中的 type 跳转
     */
    @Column(name = "data")
    private String data;

    /**
     * Starts false for a new message until setRead(true).
     */
    @Column(name = "read")
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    /**
     * Order matters: calling setGid after setId overwrites id, and calling setId afterwards with
     * another value breaks the id equals gid match.
     */
    public void setGid(String gid) {
        this.gid = gid;
        this.id = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
