// Stand-in for the JPush SDK (cn.jpush.android), not the real library: there is no push service here.
// A notification as the receiver gets it (title, content and the extras JSON).
package cn.jpush.android.api;

public class NotificationMessage {

    public String appkey;
    public String msgId;
    public int notificationId;
    public String notificationContent;
    public String notificationTitle;
    public String notificationExtras;
    public int notificationAlertType;
    public int notificationBuilderId;
    public int notificationStyle;
    public int notificationPriority;
    public String notificationCategory;
    public String notificationChannelId;
    public byte platform;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", msgId='" + msgId
                + "', notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "'}";
    }
}
