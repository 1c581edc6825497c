/*
 * Reads the colorPrimary of a context's theme.
 */
package com.solravo.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 功能：主题颜色
 */
public class ColorUtil {

    /**
     * 当前主题的 colorPrimary
     */
    public static int getColorPrimary(Context context) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so data ends as the final color value, not a
        // reference.
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
