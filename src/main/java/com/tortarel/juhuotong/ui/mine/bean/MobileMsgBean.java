/*
 * One message row; MobileMsgAdapter toggles isSingleLine, which starts as true, so rows open
 * folded.
 */
package com.tortarel.juhuotong.ui.mine.bean;

public class MobileMsgBean {

    public String mobile;
    public String created;
    public String msg;
    public String status;

    public boolean isSingleLine = true;

}
