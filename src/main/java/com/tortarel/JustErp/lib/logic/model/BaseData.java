/*
 * Wraps a server JSON reply and answers success and message questions from it, with HTTP_STATUS
 * codes 2 and 3 taking precedence over the body. The type passed to the constructor picks which
 * keys hold the message.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;

import org.apache.http.Header;

public class BaseData implements DefaultJSONData {
    private String returnMessage;
    private boolean isSuccess;
    public String content;
    public int HTTP_STATUS;
    /**
     * 响应头
     */
    public Header[] responseHeader;
    private int mType = 0;
    public JSONObject json;

    public String deviceNo = "";

    public BaseData(String datastr, int type) {
        this.mType = type;
        try {
            json = JSONObject.parseObject(datastr);
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
            json.put("IsSuccess", false);
        }
    }

    public BaseData() {
    }

    public String getReturnMessage() {
        if (HTTP_STATUS == 3) {
            return "服务器出错";
        } else if (HTTP_STATUS == 2) {
            return "服务器出错";
        } else if (mType == 1) {
            returnMessage = json.getString("ExceptionMessage");
            if (StringUtil.isEmpty(returnMessage)) {
                returnMessage = json.getString("Message");
            }
        } else if (mType == 2) {
            returnMessage = json.getString("Message");
        }
        return returnMessage;
    }

    public Boolean isSuccess() {
        if (HTTP_STATUS == 3) {
            isSuccess = false;
        } else {
            // A missing or non-true "IsSuccess" counts as failure. The no-arg constructor leaves
            // json null until init or parse sets it.
            isSuccess = json != null && Boolean.TRUE.equals(json.getBoolean("IsSuccess"));
        }
        return isSuccess;
    }

    public void init(JSONObject json) {
        this.json = json;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }
}
