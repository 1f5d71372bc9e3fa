/*
 * Builds a click-tracking record tagged with the page name fixed at construction and hands each
 * record to AsyncLogUtil.tracking.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;

public class TrackingDispatcher {
    private String pageName;

    public TrackingDispatcher(String pageName) {
        this.pageName = pageName;
    }

    public void addClickEvent(String codeName) {
        TrackingModel trackingModel = new TrackingModel();
        trackingModel.setEvent(JustTrackingKey.event_click);
        // Argument 1 always carries the page and argument 2 carries the clicked control's name.
        trackingModel.setEvent_arg1(pageName);
        trackingModel.setEvent_arg2(codeName);
        AsyncLogUtil.tracking(trackingModel);
    }


}
