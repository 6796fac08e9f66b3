package com.draratec.togame.utils;

import android.content.Context;

/**
 * 尺寸转换工具
 */
public class TOGameSDKDensityUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
