/*
 * Stand-in for the Facebook SDK's FacebookSdk, a sign-in service that is not rebuilt here: it only
 * keeps the application context that the app's calls need (its context and cache folder).
 */
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static File getCacheDir() {
        return applicationContext.getCacheDir();
    }
}
