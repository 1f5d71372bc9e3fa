/*
 * One tracking event added to the BaseModel fields: an event name, two free-text arguments and the
 * time it was recorded. All four are stored as text and stay null until set. As in the other log
 * models, equality ignores them and compares only class and id.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 埋点日志：事件名和两个参数（页面名、控件名）
 */
public class TrackingModel extends BaseModel {
    private String event;
    private String event_arg1;
    private String event_arg2;
    private String track_time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent_arg1() {
        return event_arg1;
    }

    public void setEvent_arg1(String event_arg1) {
        this.event_arg1 = event_arg1;
    }

    public String getEvent_arg2() {
        return event_arg2;
    }

    public void setEvent_arg2(String event_arg2) {
        this.event_arg2 = event_arg2;
    }

    public String getTrack_time() {
        return track_time;
    }

    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }
}
