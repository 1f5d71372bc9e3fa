/*
 * Gathers up to four kinds of log entries into one upload: login, crash, request and tracking
 * logs. Each list is set separately through its setter, and a list that is never set stays null.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;

import java.util.List;

/**
 * The batch LogService sends to addAppLogs. Lists that stay null are left out of the JSON.
 */
public class LogArg {
    private List<StartModel> loginLogs;
    private List<CrashModel> crashLogs;
    private List<ApiRequestModel> requestLogs;
    private List<TrackingModel> trackingLogs;

    public List<StartModel> getLoginLogs() {
        return loginLogs;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * batch; the same holds for the other three setters.
     */
    public void setLoginLogs(List<StartModel> loginLogs) {
        this.loginLogs = loginLogs;
    }

    public List<CrashModel> getCrashLogs() {
        return crashLogs;
    }

    public void setCrashLogs(List<CrashModel> crashLogs) {
        this.crashLogs = crashLogs;
    }

    public List<ApiRequestModel> getRequestLogs() {
        return requestLogs;
    }

    public void setRequestLogs(List<ApiRequestModel> requestLogs) {
        this.requestLogs = requestLogs;
    }

    public List<TrackingModel> getTrackingLogs() {
        return trackingLogs;
    }

    public void setTrackingLogs(List<TrackingModel> trackingLogs) {
        this.trackingLogs = trackingLogs;
    }
}
