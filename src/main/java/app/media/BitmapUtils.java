/*
 * Decodes images from a file descriptor at reduced size. A caller reads the dimensions with
 * readBounds, then passes them with a target size to decodeScaledBitmap, which turns FIT or CROP
 * into an integer inSampleSize. getMaxDimensionRatio relates the longer side to a limit.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public abstract class BitmapUtils {

    private static final String LOG_TAG = "CMAPP_" + BitmapUtils.class.getSimpleName();

    public enum ScaleType {
        CROP,
        FIT
    }

    /**
     * FIT divides along the relatively wider side so the whole image fits. CROP divides along the
     * other side so the image covers the target. For 4000x3000 into 400x400, the ratio 1.33 > 1
     * gives 4000/400=10 for FIT and 3000/400=7 for CROP.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleType scaleType) {

           int sizeCalculated = 0;

            if ( scaleType == ScaleType.FIT)
            {

                if ((float)srcWidth/srcHeight > (float)dstWidth/dstHeight)
                    sizeCalculated = srcWidth/dstWidth;
                else
                    sizeCalculated = srcHeight/dstHeight;

            }else
            {

                if (( (float)srcWidth/srcHeight > (float)dstWidth/dstHeight ))
                    sizeCalculated = srcHeight/dstHeight;
                else
                    sizeCalculated = srcWidth/dstWidth;


            }



        return sizeCalculated;
    }


    public static Bitmap decodeScaledBitmap( FileDescriptor fileDescriptor, int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleType scaleType)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

            // The max turns 0 into 1 when the source is smaller than the target, since 200/400
            // gives 0. BitmapFactory rounds the value down to a power of two, so 10 decodes as 8.
            options.inSampleSize = Math.max(1, calculateSampleSize(srcWidth, srcHeight, dstWidth, dstHeight, scaleType));

            options.inJustDecodeBounds = false;

            AppLogger.log( LOG_TAG, "inSampleSize: "+options.inSampleSize);

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * Returns 0 when the bounds are unknown, meaning either side is not positive. Example:
     * 4000x3000 with a limit of 1000 gives 4.0.
     */
    public static float getMaxDimensionRatio( BitmapFactory.Options options, float maxDimension) {

        float ratio = 0;

        int widthImg = options.outWidth;
        int heightImg = options.outHeight;

        if ( widthImg > 0 && heightImg > 0 ) {

            float maxDimensionImg = Math.max(widthImg, heightImg);

            ratio = maxDimensionImg / maxDimension;
        }

        return ratio;
    }

    /**
     * only read bitmap bounds
     */
    public static BitmapFactory.Options readBounds( FileDescriptor fileDescriptor){

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decoding fills only outWidth and outHeight and builds no bitmap.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFileDescriptor( fileDescriptor, null, options);

        return options;
    }
}
