/*
 * Resolves a theme dimension attribute to whole pixels and releases the attribute array
 * afterwards.
 */
package com.bridario.directwifi.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class UtilsMiscellaneous {
    public static int getThemeAttributeDimensionSize(Context context, int attrId) {
        TypedArray styledAttributes = null;
        try {
            styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attrId});
            // Index 0 is the only requested attribute; the theme yields 0 when it does not define
            // it.
            return styledAttributes.getDimensionPixelSize(0, 0);
        } finally {
            // Stays null if obtaining the attributes threw, so there is nothing to recycle.
            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }
    }
}
