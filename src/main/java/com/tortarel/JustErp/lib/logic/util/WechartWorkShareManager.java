/*
 * Sends text, an image file or a web link to the enterprise messaging app through the IWWAPI
 * wrapper. The constructor creates the API from the context, records the package name and
 * registers the scheme. shareByWorkWebchat shows a toast and stops if the app is missing, then
 * dispatches on shareType to one builder. Each builder fills a media object with package, app
 * name, corp id and agent id before calling sendMessage.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.IWWAPI;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.WWAPIFactory;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaImage;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaLink;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaText;
import com.tortarel.JustErp.lib.utils.ToastUtil;

/**
 * 企业微信帮助类，可以进行分享图片、文字、网页~
 */

public class WechartWorkShareManager {
    /**
     * This app name is attached to every outgoing message.
     */
    private static final String mAppName = "示例助手";
    private IWWAPI mWWApi;
    private Context mContext;
    private String mPackageName;

    // 分享到企业微信的方式
    public final static int WECHAT_SHARE_WAY_TEXT = 1;  //分享文本
    public final static int WECHAT_SHARE_WAY_PICTURE = 2;  //分享图片
    public final static int WECHAT_SHARE_WAY_WEBPAGE = 3;  //分享网页

    /**
     * mWWApi is still null in a new instance, so the API and package name are set on every
     * construction, and registerApp always runs after them.
     */
    public WechartWorkShareManager(Context context) {
        this.mContext = context;
        if (mWWApi == null) {
            mWWApi =  WWAPIFactory.createWWAPI(context);
            mPackageName = mContext.getPackageName();
        }
        mWWApi.registerApp("YOUR_WWAUTH_SCHEME");
    }


    /**
     * Returns false when API creation gave null or the app is not installed.
     */
    private boolean isWxAppEnable() {
        return mWWApi != null && mWWApi.isWWAppInstalled();
    }

    public void shareByWorkWebchat(WorkWechartShareContent messageContent) {
        if(isWxAppEnable() == false){
            ToastUtil.show(mContext,"未安装企业微信");
            return;
        }
        // The switch reads the nested class's private fields directly. A null messageContent
        // throws, and an unmatched shareType sends nothing without any notice.
        switch (messageContent.shareType) {
            case WECHAT_SHARE_WAY_TEXT:  //文本
                shareText(messageContent);
                break;
            case WECHAT_SHARE_WAY_WEBPAGE:
                shareWebPage(messageContent);
                break;
            case WECHAT_SHARE_WAY_PICTURE:
                shareImage(messageContent);
                break;
        }
    }

    private void shareText(WorkWechartShareContent messageContent){
        WWMediaText textMessage = new WWMediaText(messageContent.content);
        textMessage.appPkg=mPackageName;
        textMessage.appName=mAppName;
        textMessage.appId="YOUR_CORP_ID";
        textMessage.agentId="YOUR_AGENT_ID";
        mWWApi.sendMessage(textMessage);
    }

    private void shareImage(WorkWechartShareContent messageContent){
        WWMediaImage image = new WWMediaImage();
        // The image is located by filePath alone; the file name is left empty.
        image.fileName = "";
        image.filePath = messageContent.imagefilePath;
        image.appPkg=mPackageName;
        image.appName=mAppName;
        image.appId="YOUR_CORP_ID";
        image.agentId="YOUR_AGENT_ID";
        mWWApi.sendMessage(image);
    }

    private void shareWebPage(WorkWechartShareContent messageContent){
        WWMediaLink link = new WWMediaLink();
        link.webpageUrl = messageContent.webpageUrl;
        link.title = messageContent.title;
        // The content text doubles as the link description, and title is used only for web pages.
        link.description = messageContent.content;
        link.appPkg=mPackageName;
        link.appName=mAppName;
        link.appId="YOUR_CORP_ID";
        link.agentId="YOUR_AGENT_ID";
        mWWApi.sendMessage(link);
    }

    /**
     * 分享内容的实体类
     */
    public static class WorkWechartShareContent {
        /**
         * Holds one of the WECHAT_SHARE_WAY_* values. The fields have no getters, so only the
         * enclosing manager reads them.
         */
        private int shareType;
        private String title;
        private String content;
        private String webpageUrl;
        private String imagefilePath;

        public WorkWechartShareContent(int shareType, String title, String content, String webpageUrl, String imagefilePath) {
            this.shareType = shareType;
            this.title = title;
            this.content = content;
            this.imagefilePath = imagefilePath;
            this.webpageUrl = webpageUrl;
        }

    }

}
