// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// the share API.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api;

import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {

    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean sendMessage(WWBaseMessage message);
}
