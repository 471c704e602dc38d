/*
 * Returns the screen width in pixels from the context's resource display metrics.
 */
package com.bridario.directwifi.utils;

import android.content.Context;

public class UtilsDevice {
    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
