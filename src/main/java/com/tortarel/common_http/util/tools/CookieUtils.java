/*
 * Merges cookie lists for a cookie store. A new cookie replaces every old one with the same name,
 * domain and path, then anything already expired is dropped.
 */
package com.tortarel.common_http.util.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookie 合并工具。
 */
public final class CookieUtils {

    private CookieUtils() {
    }

    /**
     * 把新收到的 cookie 合并进已有的：名称、域、路径都相同的旧 cookie 被新的替换，
     * 已过期的（包括服务端用过期时间删除的）不保留。
     */
    public static List<Cookie> getCompareCookie(List<Cookie> oldCookies, List<Cookie> newCookies) {
        // All changes happen on this new list, so neither argument list is modified.
        List<Cookie> result = new ArrayList<>();
        if (oldCookies != null) {
            result.addAll(oldCookies);
        }
        if (newCookies != null) {
            for (Cookie cookie : newCookies) {
                Iterator<Cookie> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Cookie old = iterator.next();
                    if (old.name().equals(cookie.name())
                            && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        iterator.remove();
                    }
                }
                result.add(cookie);
            }
        }
        // Expiry is checked after the merge, so a replacement that is already expired first
        // removes the stored cookie and is then removed itself. For example, a new cookie a with a
        // past expiresAt deletes the stored a.
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = result.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().expiresAt() < now) {
                iterator.remove();
            }
        }
        return result;
    }
}
