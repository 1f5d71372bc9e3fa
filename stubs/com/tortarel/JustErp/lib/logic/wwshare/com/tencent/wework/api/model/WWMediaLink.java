// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// a shared web page.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model;

public class WWMediaLink extends WWMediaMessage {

    public String webpageUrl;
    public String thumbUrl;
}
