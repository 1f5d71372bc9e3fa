// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// a shared picture file.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model;

public class WWMediaImage extends WWMediaMessage {

    public String fileName;
    public String filePath;
}
