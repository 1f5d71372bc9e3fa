/*
 * Serializable camel-case send result whose fields are all strings starting as empty rather than
 * null.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.io.Serializable;

public class SentResultModel2 implements Serializable {

    public String oId = "";
    public String ioId = "";
    public String lId = "";
    public String curSentQty = "";
    public String orderQty = "";
    public String drpCoName = "";
    public String waitPayAmount = "";
    public String statusText = "";
}
