// Stand-in for XUpdate (com.xuexiang.xupdate), not the real library:
// what is known about a new version: whether there is one, forced or not, version, text,
// download address, md5, size (KB) and whether the download shows a notification.
package com.xuexiang.xupdate.entity;

/**
 * Holds one version's details behind chainable setters. setForce(true) clears ignorable and
 * setIsIgnorable(true) clears force, so the two are never both true; the flag set last wins. A
 * notification is shown by default, and toString() leaves out the text, md5, ignorable and
 * notification fields.
 */
public class UpdateEntity {

    private boolean mIsHasUpdate;
    private boolean mIsForce;
    private boolean mIsIgnorable;
    private int mVersionCode;
    private String mVersionName;
    private String mUpdateContent;
    private String mDownloadUrl;
    private String mMd5;
    private long mSize;
    private boolean mIsShowNotification = true;

    public boolean isHasUpdate() {
        return mIsHasUpdate;
    }

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        mIsHasUpdate = hasUpdate;
        return this;
    }

    public boolean isForce() {
        return mIsForce;
    }

    public UpdateEntity setForce(boolean force) {
        if (force) {
            mIsIgnorable = false;
        }
        mIsForce = force;
        return this;
    }

    public boolean isIgnorable() {
        return mIsIgnorable;
    }

    public UpdateEntity setIsIgnorable(boolean isIgnorable) {
        if (isIgnorable) {
            mIsForce = false;
        }
        mIsIgnorable = isIgnorable;
        return this;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public UpdateEntity setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        mUpdateContent = updateContent;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public String getMd5() {
        return mMd5;
    }

    public UpdateEntity setMd5(String md5) {
        mMd5 = md5;
        return this;
    }

    /** Size in KB. */
    public long getSize() {
        return mSize;
    }

    public UpdateEntity setSize(long size) {
        mSize = size;
        return this;
    }

    public boolean isShowNotification() {
        return mIsShowNotification;
    }

    public UpdateEntity setShowNotification(boolean showNotification) {
        mIsShowNotification = showNotification;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateEntity{mIsHasUpdate=" + mIsHasUpdate + ", mIsForce=" + mIsForce
                + ", mVersionCode=" + mVersionCode + ", mVersionName='" + mVersionName
                + "', mDownloadUrl='" + mDownloadUrl + "', mSize=" + mSize + "}";
    }
}
