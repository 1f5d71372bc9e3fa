/*
 * Banner entry data: getXBannerUrl hands the banner the int imgUrl as its image source, while
 * destUrl and url are carried alongside unchanged.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

import com.tortarel.JustErp.lib.style.view.xbanner.entity.SimpleBannerInfo;

import java.io.Serializable;

public class Advert extends SimpleBannerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int imgUrl;
    public String destUrl;
    public String url;   // 预览url

    @Override
    public Object getXBannerUrl() {
        return imgUrl;
    }
}
