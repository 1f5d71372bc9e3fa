// Stand-in for the JPush SDK (cn.jpush.android), not the real library: there is no push service here.
// A custom (in-app) message as the receiver gets it.
package cn.jpush.android.api;

public class CustomMessage {

    public String senderId;
    public String messageId;
    public String appId;
    public String message;
    public String contentType;
    public String title;
    public String extra;
    public byte platform;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
