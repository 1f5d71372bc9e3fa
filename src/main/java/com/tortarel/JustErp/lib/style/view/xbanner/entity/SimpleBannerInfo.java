package com.tortarel.JustErp.lib.style.view.xbanner.entity;

/**
 * Base of a banner slide's data: getXBannerUrl gives what the slide shows.
 */
public abstract class SimpleBannerInfo {

    public abstract Object getXBannerUrl();
}
