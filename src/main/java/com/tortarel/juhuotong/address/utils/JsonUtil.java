/*
 * Static helpers wrapping fastjson that parse a JSON string into one object, or a list of objects,
 * of a given class.
 */
package com.tortarel.juhuotong.address.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * json转换工具类
 */
public class JsonUtil {
    /**
     * json转换实体类
     */
    public static <T> Object parseJson2Obj(String str, Class<T> cls) {

        if (null == str)
            return null;
        return JSONObject.parseObject(str.trim(), cls);
    }

    /**
     * json转换实体类列表
     */
    public static <T> ArrayList<T> parseJson2List(String strjson, Class<T> cls) {
        // Null or empty input yields null; unlike parseJson2Obj, the string is not trimmed first.
        if (strjson == null || "".equals(strjson))
            return null;
        return (ArrayList<T>) JSONObject.parseArray(strjson, cls);
    }

}
