package com.draratec.togame.utils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 泛型类型工具
 */
public class TOGameSDKRefUtils {

    /**
     * The parameterized type raw&lt;args&gt;, e.g. TOGameSDKCommonBean&lt;TOGameUserBean&gt;, so
     * Gson builds the element types instead of maps.
     */
    public static Type type(Class<?> raw, Type... args) {
        return TypeToken.getParameterized(raw, args).getType();
    }
}
