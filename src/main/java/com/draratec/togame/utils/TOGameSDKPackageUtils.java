package com.draratec.togame.utils;

import android.content.Context;

/**
 * 包名工具
 */
public class TOGameSDKPackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
