/*
 * Crash log entry adding the time, message and detail of a crash to the BaseModel fields. All
 * three are plain text, null until set, and play no part in equals, which compares only class and
 * id.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 崩溃日志
 */
public class CrashModel extends BaseModel {
    private String crash_time;
    private String crash_message;
    private String crash_detail;

    public String getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(String crash_time) {
        this.crash_time = crash_time;
    }

    public String getCrash_message() {
        return crash_message;
    }

    public void setCrash_message(String crash_message) {
        this.crash_message = crash_message;
    }

    public String getCrash_detail() {
        return crash_detail;
    }

    public void setCrash_detail(String crash_detail) {
        this.crash_detail = crash_detail;
    }
}
