/*
 * Wraps the message list; msg is null until something fills it.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

/**
 * GetMsg 的返回值：{"msg":[...]}
 */
public class MessageResponse {
    public List<Msg> msg;
}
