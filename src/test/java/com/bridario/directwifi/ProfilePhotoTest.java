/*
 * Checks that a photo picked from the device's gallery becomes the profile photo. The test stores
 * a bitmap in MediaStore, answers the app's pick request with its URI, saves the profile with the
 * tick menu item, and then expects the photo in the drawer, on the reopened profile page and at
 * the URL the server gave. A photo is recognised only by its size, 48 by 36, so any bitmap of that
 * size passes isPhoto. It ends by picking a gallery file with no image data, which the page must
 * read without stopping.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bridario.directwifi.Dao.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17's photo: a photo picked from the gallery is uploaded on the tick and shown from the server's URL. */
@RunWith(RobolectricTestRunner.class)
// Real graphics: ImageView.setImageURI decodes through ImageDecoder, which the legacy mode lacks.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    /**
     * Null unless the view holds a BitmapDrawable, which makes isPhoto fail for empty views and
     * for other drawable types.
     */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void pickedPhotoIsUploadedAndShownFromTheServer() throws Exception {
        MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "pw1");
        // A photo taken earlier lies in the phone's gallery.
        Bitmap taken = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        // The colour plays no part in the checks; only the size does.
        taken.eraseColor(Color.RED);
        // insertImage returns the new entry's content URI as a string.
        Uri photo = Uri.parse(MediaStore.Images.Media.insertImage(main.getContentResolver(), taken, "Photo", null));

        main.findViewById(R.id.nav_profile).performClick();
        AppRun.click(main, R.id.profileImage); // the gallery opens and the person picks the photo
        // The tap starts the gallery for a result, and the test answers it in place of the
        // gallery.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Two images means the one inserted above plus the copy that the app adds after the pick.
        AppRun.waitFor("the app's copy in the gallery", () -> gallery(main) == 2);
        shadowOf(main).clickMenuItem(R.id.action_save); // the tick: profile saved, photo uploaded
        ImageView navPhoto = main.findViewById(R.id.nav_photo);
        AppRun.waitFor("the drawer's photo", () -> isPhoto(shown(navPhoto)));
        // The first stored employee row holds the photo URL that the upload returned.
        String url = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll().get(0).getPhotos();
        assertTrue(url, url.startsWith("https://api.backend.example/files/"));
        // Downloads the file and decodes it, so the server must hold an image of the picked size.
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(isPhoto(BitmapFactory.decodeStream(served)));
        }
        main.findViewById(R.id.nav_profile).performClick(); // the profile page opened again
        ImageView profileImage = main.findViewById(R.id.profileImage);
        AppRun.waitFor("the profile page's photo", () -> isPhoto(shown(profileImage)));

        // A gallery file that holds no photo: the page reads it, shows no photo and goes on.
        Uri broken = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = main.getContentResolver().openOutputStream(broken)) {
            out.write("no photo".getBytes());
        }
        AppRun.click(main, R.id.profileImage);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(broken));
        // Only asks that some drawable is set; it is not expected to be the photo.
        AppRun.waitFor("the picked file read", () -> profileImage.getDrawable() != null);
    }

    private static int gallery(Activity activity) {
        // Counts every row in the external images table; the cursor is closed by the try.
        try (Cursor images = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return images.getCount();
        }
    }

    private static boolean isPhoto(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() == 48 && bitmap.getHeight() == 36;
    }
}
