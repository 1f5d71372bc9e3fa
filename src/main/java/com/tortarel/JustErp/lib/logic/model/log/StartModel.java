/*
 * Login log entry adding a login time and a device UUID, both as text, to the BaseModel fields;
 * neither affects equals or hashCode.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 登录（启动）日志
 */
public class StartModel extends BaseModel {
    private String login_time;
    private String device_uuid;

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }
}
