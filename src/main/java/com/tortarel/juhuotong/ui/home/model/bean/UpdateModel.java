/*
 * Server answer about a newer app version, which parseEntity turns into the XUpdate library's
 * UpdateEntity.
 */
package com.tortarel.juhuotong.ui.home.model.bean;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.xuexiang.xupdate.entity.UpdateEntity;

public class UpdateModel {

    public boolean hasNewVersion;
    public VersionModel newVersion;

    public static class VersionModel {

        public int versionCode;
        public String versionName;
        public String appSize;
        public int appType;
        public String appId;
        public int updateType;
        public String url;
        public String appMd5;
        public String createDateFormat;
        public String updateContent;
        public String appName;

    }



    public UpdateEntity parseEntity() {
        UpdateEntity updateEntity = new UpdateEntity();
        // appSize such as "12.5M" has its M removed and is multiplied by 1024, so 12.5 becomes
        // 12800; newVersion and appSize must be non-null here.
        int size = (int)(StringUtil.toFloat(newVersion.appSize.replace("M","") )* 1024f);
        // updateType 1 marks a forced update and any other value leaves it optional; a
        // notification is shown either way.
        updateEntity.setHasUpdate(hasNewVersion)
                .setForce(newVersion.updateType == 1)
                .setVersionCode(newVersion.versionCode)
                .setVersionName(newVersion.versionName)
                .setUpdateContent(newVersion.updateContent)
                .setDownloadUrl(newVersion.url)
                .setMd5(newVersion.appMd5)
                .setSize(size)
                .setShowNotification(true);
        return updateEntity;
    }
}
