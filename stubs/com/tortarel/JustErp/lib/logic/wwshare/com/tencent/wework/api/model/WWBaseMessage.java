// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// what every message to WeWork carries: the sending app and the corp/agent it shares for.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model;

public abstract class WWBaseMessage {

    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
