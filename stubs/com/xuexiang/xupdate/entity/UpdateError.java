// Stand-in for XUpdate (com.xuexiang.xupdate), not the real library:
// an update error: a code (see ERROR) and a detail message.
package com.xuexiang.xupdate.entity;

public class UpdateError extends Throwable {

    public static final class ERROR {
        /** No new version. */
        public static final int CHECK_NO_NEW_VERSION = 2004;
        /** The download failed. */
        public static final int DOWNLOAD_FAILED = 4000;
    }

    private final int mCode;

    public UpdateError(int code) {
        this(code, null);
    }

    public UpdateError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetailMsg() {
        return getMessage();
    }

    @Override
    public String toString() {
        String message = getMessage();
        return "XUpdate Error Code:" + mCode + (message == null || message.isEmpty() ? "" : ", Message:" + message);
    }
}
