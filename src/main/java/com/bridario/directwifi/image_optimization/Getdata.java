package com.bridario.directwifi.image_optimization;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bridario.directwifi.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode an image at a reduced power-of-two sample size, so a large picture
 * never has to be loaded at full resolution just to be shown small.
 */
public  class Getdata {
    //DecodeBitmapFromResource
    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {

       final BitmapFactory.Options options = new BitmapFactory.Options();

	    // Do not decode the bitmap, only set outWidth, outHeight options
        options.inJustDecodeBounds = true;

        // 1st step - Decode bitmap with inJustDecodeBounds=true to check dimensions i.e, Sets the values for Outwidth and OutHeight also
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); // 2nd Step-Scaling the bitmap object by scaling factor i.e, inSampleSize

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // This second pass reuses the same options object, so the sample size chosen from the
        // bounds pass is what shrinks the real decode.
        return BitmapFactory.decodeResource(res, resId, options);

    }

    // DecodeBitmapFromPath
    public static Bitmap decodeSampledBitmapFromPath(String imgpath, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

		// Do not decode the bitmap, only set outWidth, outHeight options
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight, and the sample
        // size below depends on those values.
        BitmapFactory.decodeFile(imgpath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(imgpath, options);

        return BitmapFactory.decodeFile(imgpath, options);


    }

    // DecodeBitmapFromBitmap
    public static Bitmap decodeSampledBitmapFromBitmap(Activity activity, Uri selectedimgpath, int reqWidth, int reqHeight) {
        // Only an IOException from opening the stream leads to the placeholder; a null from
        // decodeStream is returned as it is.
        Bitmap bitmap;

        final BitmapFactory.Options options = new BitmapFactory.Options();

		// Do not decode the bitmap, only set outWidth, outHeight options
        options.inJustDecodeBounds = true;
        try {
            InputStream bounds = activity.getContentResolver().openInputStream(selectedimgpath);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already read through the
            // first one, so pixels cannot be decoded from it.
            InputStream pixels = activity.getContentResolver().openInputStream(selectedimgpath);
            bitmap = BitmapFactory.decodeStream(pixels, null, options);
            pixels.close();
        } catch (IOException e) {
            // Fall back to the app's placeholder drawable
            bitmap = decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.motor_dummy, 150, 150);
        }
        return bitmap;

    }

    //	AMETHOD TO RESIZE THE BITMAPS AS PER THE SCREEN   CalculateInSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int requiredwidth, int requiredheight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A value of 1 means no downsampling, and it is kept whenever both raw sides already fit
        // the request.
        int inSampleSize = 1;

        // Example: a 2000x1000 image with a 300x300 request gives halves of 1000x500; 500/2 = 250
        // is not above 300, so the loop stops at 2 and decodes 1000x500.
        if (height > requiredheight || width > requiredwidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requiredheight
                    && (halfWidth / inSampleSize) > requiredwidth) {
                // Doubling keeps the factor a power of two, which the decoder honours exactly.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
