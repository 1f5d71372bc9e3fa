// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// shared text.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model;

public class WWMediaText extends WWMediaMessage {

    public String text;

    public WWMediaText() {
    }

    public WWMediaText(String text) {
        this.text = text;
    }
}
