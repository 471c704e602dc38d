/*
 * Static helpers and shared state: string null checks, reading a Retrofit response body into text,
 * resolving a content URI to a file path, and showing toasts through the Context from
 * Global.getInstance(). The public static fields, such as trxCode and the svDiff counters, are
 * mutable and shared by every caller.
 */
package com.bridario.directwifi.util;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.bridario.directwifi.Global;
import com.bridario.directwifi.models.TrxCodeDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import retrofit.client.Response;

public class Utils {

    public static String appURL = "https://api.backend.example/app/app/V1";
    public static int APP_ACCESS_CODE = 101;
    /**
     * Here hh is an hour from 1 to 12 with no am/pm marker, while HH runs from 0 to 23, so 15:04
     * renders as 03:04:00 under dateTimeFormat.
     */
    public static final String dateTimeFormat = "yyyy-MM-dd hh:mm:ss";
    public static final String simpleDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String simpleDateFormat = "yyyy-MM-dd";
    public static final String timeFormat = "hh:mm:ss";
    public static final String simpleTimeFormat = "HH:mm:ss";
    public static HashMap<String, TrxCodeDetails> trxCode = new HashMap<>();
    public static final String appTrxSource = "a";
    public static long svDiffSeconds = 0L;
    public static long svDiffMinutes = 0L;
    public static long svDiffHours = 0L;
    public static long svDiffDays = 0L;

    public static String appDirectory = "/Tracars/";
    private static final String PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    /**
     * Returns false for null, for the empty string, or for "null" in any case, such as "NULL".
     * Anything else returns true, including " ", since nothing is trimmed.
     */
    public static boolean checkNulls(String value) {

        if (value == null) {

            return false;
        }
        try {
            if (value.equalsIgnoreCase("null")) {
                return false;
            }
            if (value.equalsIgnoreCase(null)) {
                return false;
            }
            if (value.equalsIgnoreCase("")) {
                return false;
            }
        } catch (Exception ex) {
            //do nothing
        }

        return true;

    }

    public static String getResponse(Response response) {
        StringBuilder sb = new StringBuilder();
        try {
            // Lines are appended with no separator, so a body "a\nb" becomes "ab". Read errors are
            // printed and the text read so far is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // close still runs when a read fails, because the inner catch keeps that IOException
            // from skipping it.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The DATA column of the first row; with no cursor, no row or no DATA column, the URI's own
     * path is returned.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = Global.getInstance().getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            boolean found = cursor.moveToFirst();
            // With these checks, getString is only called when a row is present and the index is 0
            // or more.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String filePath = found && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
            return filePath;
        }
    }


    public static void showToast(String message) {
        try {
            clearToast();
            // Appending "" turns a null message into the text "null".
            Toast.makeText(Global.getInstance(), message + "", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showToast(String message, boolean onTop) {

        try {
            clearToast();
            Toast.makeText(Global.getInstance(), message + "", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * toastDuration is passed straight to Toast, so it is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(String message, int toastDuration) {
        try {
            clearToast();
            Toast.makeText(Global.getInstance(), message + "", toastDuration)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showWarningToast(String message) {
        try {
            clearToast();
            Toast warningToast = Toast.makeText(Global.getInstance(), message + "", Toast.LENGTH_LONG);
            // Styling reads the toast's default view. If that throws, for example on a null view,
            // the exception is caught and printed and the toast is not shown.
            warningToast.getView().setBackgroundColor(Color.RED);
            TextView text = (TextView) warningToast.getView().findViewById(android.R.id.message);
            text.setTextColor(Color.WHITE);
            warningToast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clearToast() {

    }

}
