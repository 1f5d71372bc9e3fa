/*
 * Holds one message's name, type, text, title and remark as plain strings.
 */
package com.tortarel.juhuotong.ui.home.model;

public class MessageModel {
    public String name;
    public String messageType;
    public String message;
    public String title;
    public String remark;
}
