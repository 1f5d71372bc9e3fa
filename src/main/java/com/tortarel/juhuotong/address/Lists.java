package com.tortarel.juhuotong.address;

import java.util.Collection;

/**
 * 集合判断工具类
 */
public class Lists {

    /**
     * True when the collection is not null and holds at least one element.
     */
    public static boolean notEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
