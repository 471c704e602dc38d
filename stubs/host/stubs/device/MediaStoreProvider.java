/*
 * Stand-in for the phone's media store (the "media" content provider behind the gallery and
 * MediaStore.Images.Media), which Robolectric lacks. It keeps image rows in memory, each with its
 * file under the device's Pictures folder: query answers the DATA column (the file path) of one
 * row or of all images, insert adds a row and openFile opens its file, which is what
 * MediaStore.Images.Media.insertImage needs.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public final class MediaStoreProvider extends ContentProvider {
    private final Map<Long, File> images = new HashMap<>();
    private long nextId = 1;

    /** Puts an empty media store on the Robolectric device. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized File file(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+") ? images.get(Long.valueOf(id)) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA});
        boolean all = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        File one = file(uri);
        synchronized (this) {
            for (Map.Entry<Long, File> image : images.entrySet()) {
                if (all || image.getValue() == one) {
                    cursor.addRow(new Object[]{image.getKey(), image.getValue().getPath()});
                }
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        long id = nextId++;
        images.put(id, new File(pictures, "IMG_" + id + ".jpg"));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException("No image " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return file(uri) == null ? 0 : 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = file(uri);
        if (file == null) {
            return 0;
        }
        images.values().remove(file);
        file.delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return file(uri) == null ? null : "image/jpeg";
    }
}
