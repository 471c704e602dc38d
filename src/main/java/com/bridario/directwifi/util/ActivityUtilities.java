/*
 * Finds an activity's action bar title TextView, using the platform id on Honeycomb and later and
 * the app's own id before that.
 */
package com.bridario.directwifi.util;

import android.app.Activity;
import android.os.Build;
import android.widget.TextView;

import com.bridario.directwifi.R;

public class ActivityUtilities {
    public static void customiseActionBar(Activity activity) {
        int abTitleId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? activity.getResources().getIdentifier("action_bar_title", "id", "android") : R.id.action_bar_title;
        // getIdentifier returns 0 when no such id exists, so the lookup is then skipped.
        if (abTitleId > 0) {
            TextView abTitle = (TextView) activity.findViewById(abTitleId);
        }
    }

}
