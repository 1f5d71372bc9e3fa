/*
 * Finds a concrete class inside a generic type by following the first type argument inward until a
 * plain class is reached.
 */
package com.tortarel.common_http.util.tools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具。
 */
public final class GenericsUtils {

    private GenericsUtils() {
    }

    /**
     * 取第一个泛型参数的类；参数本身带泛型时继续向里取，例如 DataListener&lt;List&lt;Foo&gt;&gt; 得到 Foo。
     * type 不是参数化类型时返回 null。
     */
    public static Class getRecursiveTypeClass(Type type) {
        if (type instanceof ParameterizedType) {
            // Only the first argument is followed, so Map<String, Foo> yields String. A type
            // variable, wildcard or array type there yields null.
            Type child = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (child instanceof ParameterizedType) {
                return getRecursiveTypeClass(child);
            }
            if (child instanceof Class) {
                return (Class) child;
            }
        }
        return null;
    }
}
