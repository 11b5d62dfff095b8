/*
 * Shrinks an image from a content URI into a JPEG file, and separately composes a chat overlay
 * bitmap. compressImageFile reads the source bounds and EXIF orientation, derives a target size
 * from AppConfig.MAX_IMAGE_DIMENSION and calls compressAndSave once or twice. For reductions above
 * 2x it first writes an intermediate image to the destination path and then reads that file back
 * for a second pass. compressAndSave decodes with BitmapUtils, orients with ImageRotation,
 * rescales, encodes JPEG and writes the bytes, logging each stage to AppLogger.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import androidx.exifinterface.media.ExifInterface;

import com.welnelin.cubamessengerapp.activities.ChatActivity;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public abstract class ImageCompressor {

    private static final String TAG = "CMAPP_" + ImageCompressor.class.getSimpleName();

    /**
     * Decodes the source to fit toWidth x toHeight and applies the orientation. When the target is
     * narrower than the source width, it rescales to the exact target. It then encodes at JPEG
     * quality 85. With compressHard, a result over AppConfig.SIZE_100KB is re-encoded once at
     * quality 75. Any OutOfMemoryError or exception is logged and gives false.
     */
    @SuppressWarnings("ConstantConditions")
    private static boolean compressAndSave(FileDescriptor imageFromPath, String imageToPath, int imageOrientation,
                                           int imageFromWidth, int imageFromHeight,
                                           int toWidth, int toHeight,
                                           boolean compressHard) {
        try {

            Bitmap scaledBitmap = BitmapUtils.decodeScaledBitmap(
                    imageFromPath,
                    imageFromWidth,
                    imageFromHeight,
                    toWidth,
                    toHeight,
                    BitmapUtils.ScaleType.FIT);

            AppLogger.log(TAG, "Decode image");

            if (scaledBitmap == null) {
                AppLogger.log(TAG, "Unscaled bitmap is null");
                return false;
            }

            // rotateBitmap recycles its input when it creates a new bitmap and returns the same
            // object when it doesn't, so from here on only the oriented bitmap is used.
            Bitmap rotatedBitmap = ImageRotation.rotateBitmap(imageOrientation, scaledBitmap);
            scaledBitmap = rotatedBitmap;
            AppLogger.log(TAG, "Rotate image if neccesary");

            if (toWidth < imageFromWidth) {
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, toWidth, toHeight, true);
                AppLogger.log(TAG, "Scale image");
            }

            if (scaledBitmap == null) {
                return false;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);

            AppLogger.log(TAG, "Compress image");

            byte[] imageByteArray = outputStream.toByteArray();

            // There is a single retry at the lower quality, and the result is kept whatever its
            // size.
            if (compressHard && imageByteArray.length > AppConfig.SIZE_100KB) {
                outputStream = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                imageByteArray = outputStream.toByteArray();
                AppLogger.log(TAG, "Compress image (2)");
            }

            // The encoded bytes are already in the array, so both bitmaps can be freed. When no
            // rescale happened, both names refer to the same bitmap.
            rotatedBitmap.recycle();
            scaledBitmap.recycle();

            // An empty encoding leaves the destination untouched, yet the method still returns
            // true.
            if (imageByteArray.length > 0) {
                AppLogger.log(TAG, "Saving imageByteArray to file: " + imageToPath);
                try (FileOutputStream imageToFile = new FileOutputStream(imageToPath)) {
                    imageToFile.write(imageByteArray);
                }
            }

        } catch (OutOfMemoryError e) {
            AppLogger.logError(TAG, e);
            return false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }

        return true;
    }


    /**
     * Same xdpi-based conversion as DeviceUtils.dpToPxSystem, but it reads the metrics from the
     * given context.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Scales the participant image to 70% of the screen width, keeping its aspect ratio, and draws
     * the overlay centered at 60 dp square. On a 1080 px screen with a 400x300 image, the width is
     * 756, the ratio 1.89 and the height 567. At an xdpi of 320 the overlay is 120 px, drawn at
     * (318, 223). Returns null when either computed side is 0.
     */
    public static Bitmap composeOverlayImage(ChatActivity activity, Bitmap participantImage, Bitmap bitmapOverlay) {

        Bitmap backgroundBitmap;
        Bitmap bitmapResult;
        Matrix matrixBackground;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int backgroundWidth = (metrics.widthPixels * 70) / 100;
        float ratio = (float) backgroundWidth / participantImage.getWidth();
        int backgroundHeight = (int) (participantImage.getHeight() * ratio);

        // Guards against zero sizes, which would make createScaledBitmap and createBitmap throw.
        if (backgroundWidth != 0 && backgroundHeight != 0) {

            matrixBackground = new Matrix();

            backgroundBitmap = Bitmap.createScaledBitmap(participantImage,
                    backgroundWidth,
                    backgroundHeight,
                    false);

            int overlaySize = dpToPx(activity, 60);
            Bitmap bitmapOverlayScaled = Bitmap.createScaledBitmap(bitmapOverlay,
                    overlaySize,
                    overlaySize,
                    false);


            bitmapResult = Bitmap.createBitmap(backgroundWidth, backgroundHeight, participantImage.getConfig());
            Canvas canvas = new Canvas(bitmapResult);
            canvas.drawBitmap(backgroundBitmap, matrixBackground, null);
            canvas.drawBitmap(bitmapOverlayScaled, (backgroundWidth - overlaySize) / 2, (backgroundHeight - overlaySize) / 2, null);

            return bitmapResult;
        }

        return null;
    }

    /**
     * Scales down and compresses the image at the given URI, writing the JPEG
     * result to the given path.
     */
    public static boolean compressImageFile(Context context, String imageFrom, String imageTo) {

        // Each stage opens its own descriptor on the source so it reads from the start. The
        // finally block closes all four descriptors, including any that were never opened.
        ParcelFileDescriptor boundsFd = null;
        ParcelFileDescriptor exifFd = null;
        ParcelFileDescriptor sourceFd = null;
        ParcelFileDescriptor intermediateFd = null;

        try {

            int imageFromWidth;
            int imageFromHeight;

            Uri imageFromUri = Uri.parse(imageFrom);
            boundsFd = context.getContentResolver().openFileDescriptor(imageFromUri, "r");
            BitmapFactory.Options boundsOptions = BitmapUtils.readBounds(boundsFd.getFileDescriptor());
            exifFd = context.getContentResolver().openFileDescriptor(imageFromUri, "r");
            int exifOrientation = ImageRotation.readExifOrientation(exifFd.getFileDescriptor());

            // From here on, width and height describe the image as it is displayed after rotation.
            // That is what the target size and compressAndSave's width comparison are based on.
            if (exifOrientation >= ExifInterface.ORIENTATION_TRANSPOSE) {
                // In these orientations the dimensions are swapped.
                imageFromWidth = boundsOptions.outHeight;
                imageFromHeight = boundsOptions.outWidth;
            } else {
                imageFromWidth = boundsOptions.outWidth;
                imageFromHeight = boundsOptions.outHeight;
            }


            AppLogger.log(TAG, "imageFrom width x height: " + imageFromWidth + " x " + imageFromHeight);

            float ratio = BitmapUtils.getMaxDimensionRatio(boundsOptions, AppConfig.MAX_IMAGE_DIMENSION);

            AppLogger.log(TAG, "ratio: " + ratio);

            // A ratio of zero or below can't be divided into a size, so the method stops with
            // false.
            if (ratio <= 0) {
                return false;
            }

            // For example, 4000x3000 with a ratio of 2.5 gives a target of 1600x1200.
            int imageToWidth = (int) (imageFromWidth / ratio);
            int imageToHeight = (int) (imageFromHeight / ratio);

            AppLogger.log(TAG, "imageTo width x height: " + imageToWidth + " x " + imageToHeight);

            sourceFd = context.getContentResolver().openFileDescriptor(imageFromUri, "r");
            FileDescriptor fileDescriptor = sourceFd.getFileDescriptor();

            // A large reduction is done in two steps. For a ratio of 5, diffRatio is 2, so an
            // 800x600 target first goes through a 1600x1200 intermediate. The multiplier is capped
            // at 4, which is reached once the ratio is 9 or more.
            if (ratio > 2) {

                float maxScaleRatio = 4;
                float diffRatio = (ratio - 1) / 2;

                int newToWidth = (int) (imageToWidth * Math.min(diffRatio, maxScaleRatio));
                int newToHeight = (int) (imageToHeight * Math.min(diffRatio, maxScaleRatio));

                if (!compressAndSave(
                        fileDescriptor,
                        imageTo,
                        exifOrientation,
                        imageFromWidth,
                        imageFromHeight,
                        newToWidth,
                        newToHeight,
                        false)) {

                    // If the intermediate pass fails, it falls back to a single hard-compression
                    // pass straight from the source descriptor.
                    return (compressAndSave(
                            fileDescriptor,
                            imageTo,
                            exifOrientation,
                            imageFromWidth,
                            imageFromHeight,
                            imageToWidth,
                            imageToHeight,
                            true));

                } else {

                    intermediateFd = context.getContentResolver().openFileDescriptor(Uri.parse("file://" + imageTo), "r");
                    FileDescriptor fileDescriptor2 = intermediateFd.getFileDescriptor();

                    return compressAndSave(
                            fileDescriptor2,
                            imageTo,
                            1,
                            newToWidth,
                            newToHeight,
                            imageToWidth,
                            imageToHeight,
                            true);
                }

            } else {

                // When the ratio is at most 2, one hard-compression pass goes straight from the
                // source to the target size.
                return compressAndSave(
                        fileDescriptor,
                        imageTo,
                        exifOrientation,
                        imageFromWidth,
                        imageFromHeight,
                        imageToWidth,
                        imageToHeight,
                        true);
            }

        } catch (FileNotFoundException exception) {
            // Only a missing or unopenable URI reaches here, because compressAndSave catches its
            // own failures.
            AppLogger.logException(TAG, exception);
            return false;
        } finally {
            FileUtils.closeQuietly(boundsFd);
            FileUtils.closeQuietly(exifFd);
            FileUtils.closeQuietly(sourceFd);
            FileUtils.closeQuietly(intermediateFd);
        }
    }


}
