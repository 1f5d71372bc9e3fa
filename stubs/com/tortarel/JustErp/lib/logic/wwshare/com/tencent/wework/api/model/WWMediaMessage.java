// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// a shared item: its title and description.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model;

public abstract class WWMediaMessage extends WWBaseMessage {

    public String title;
    public String description;
}
