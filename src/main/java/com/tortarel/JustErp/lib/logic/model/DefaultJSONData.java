/*
 * Implementers copy the values they need out of the given JSON object.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 可由 JSON 对象填充的数据
 */
public interface DefaultJSONData {
    void parse(JSONObject json);
}
