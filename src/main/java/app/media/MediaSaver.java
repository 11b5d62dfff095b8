/*
 * Saves a bitmap as JPEG into the shared MediaStore image collection and registers a 50x50 micro
 * thumbnail for it. saveImage inserts the row first, streams the JPEG into it, then builds the
 * thumbnail from the system's mini thumbnail. It returns the new content URI as text, or null when
 * the bitmap is null or a step throws to the outer handler, in which case the inserted row is
 * deleted.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public abstract class MediaSaver {
    /**
     * Log tag passed with every logged exception.
     */
    private static final String tag = "CMAPP_" + MediaSaver.class.getSimpleName();

    public static final String saveImage(final ContentResolver contentResolver,
                                         Bitmap bitmap,
                                         String title,
                                         String description) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        Uri uri = null;
        try {
            // get the image Uri from the contentResolver
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The row is inserted before this check, so a null bitmap must remove it again before
            // returning.
            if(bitmap == null){
                contentResolver.delete (uri, null, null);
                return null;
            }

            OutputStream fos = contentResolver.openOutputStream(uri);
            try {
                // Quality 80. A failure while compressing is logged here and does not reach the
                // outer handler, so the entry and its URI are kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }catch (Exception e){
                AppLogger.logException(tag, e);
            }finally {
                // Closing in finally releases the stream even when compression fails; a close
                // failure goes to the outer handler and deletes the entry.
                fos.close();
            }
            // parseId reads the numeric id at the end of the URI, which is used to look up the
            // mini thumbnail.
            long id = ContentUris.parseId (uri);
            Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (miniThumb != null) {
                // The micro thumbnail is built only when the system already produced a mini
                // thumbnail.
                createThumbnail(contentResolver, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                contentResolver.delete (uri, null, null);
            }
            uri = null;
        }
        // uri is null here after any caught failure, so the method returns null.
        final String saved_path = uri != null ? uri.toString() : null;

        return saved_path;
    }

    private static final Bitmap createThumbnail(ContentResolver cr, Bitmap source, long id,
                                float width, float height, int kind)
    {
        Matrix matrix = new Matrix();
        // Each axis is scaled separately to the target size, so a 512x384 source becomes exactly
        // 50x50 and the aspect ratio is not kept.
        float scaleX = width  / source.getWidth(),
              scaleY = height / source.getHeight();
        matrix.setScale(scaleX, scaleY);
        // The final true enables filtering for smoother downscaling.
        Bitmap thumb = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(),
                source.getHeight(), matrix,
                true
        );
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND,          kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID,      (int)id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT,        thumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH,         thumb.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream thumbOut = cr.openOutputStream(url);
            // The thumbnail JPEG is written at quality 100; an open or write failure is logged and
            // returns null.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return thumb;
        } catch (FileNotFoundException ex) {
            AppLogger.logException(tag, ex);
            return null;
        } catch (IOException ex) {
            AppLogger.logException(tag, ex);
            return null;
        }
    }
}
