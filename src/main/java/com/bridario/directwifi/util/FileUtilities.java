package com.bridario.directwifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileUtilities {

    /**
     * Decodes the image file at the path; null when the file is missing or not an image.
     */
    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
