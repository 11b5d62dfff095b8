package app.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;

/**
 * Utility helpers for compensating images captured with the wrong camera rotation.
 */
abstract class ImageRotation {
    /**
     * Same log tag prefix as the other media helpers, so one logcat filter catches all of them.
     */
    private static final String TAG = "CMAPP_" + ImageRotation.class.getSimpleName();

    /**
     * Reads the EXIF orientation flag from the descriptor, falling back to the
     * normal (no-rotation) state when EXIF is unavailable.
     */
    static int readExifOrientation(FileDescriptor imageDescriptor) {
        try {

            ExifInterface exif = new ExifInterface(imageDescriptor);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (Exception exception) {
            AppLogger.logException(TAG, exception);
        }

        // Reached when EXIF cannot be read for any reason; an unreadable image is treated as
        // upright.
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Same as {@link #readExifOrientation(FileDescriptor)} but takes a file path.
     */
    static int readExifOrientationFromPath(String imagePath) {
        try {

            ExifInterface exif = new ExifInterface(imagePath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (Exception exception) {
            AppLogger.logException(TAG, exception);
        }

        // Same fallback as the descriptor version: any failure gives ORIENTATION_NORMAL.
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Rotates (and optionally mirrors) the bitmap based on the EXIF orientation
     * value. Returns the original bitmap when the orientation is normal or on error.
     */
    static Bitmap rotateBitmap(int orientation, Bitmap source) {

        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            Matrix rotationMatrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationMatrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationMatrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // -90 degrees is the same turn as 270 degrees clockwise.
                    rotationMatrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotationMatrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // postScale runs after the rotation, so the mirror is applied to the already
                    // rotated image.
                    rotationMatrix.setRotate(90);
                    rotationMatrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotationMatrix.setRotate(-90);
                    rotationMatrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotationMatrix.setRotate(180);
                    rotationMatrix.postScale(-1, 1);
                    break;
                default:
                    // Values outside the listed constants return the input without allocating.
                    return source;
            }
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotationMatrix, true);
                // After a successful rotation the input bitmap is recycled, so callers must use
                // only the returned bitmap.
                source.recycle();
                source = rotatedBitmap;
            } catch (OutOfMemoryError e) {
                AppLogger.logError(TAG, e);
                return source;
            }
        }

        return source;
    }

}
