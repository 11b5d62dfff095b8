/*
 * Colour utilities: one picks black or white for a background colour by its weighted brightness,
 * and one draws a filled circle of a colour into a new bitmap. Each string overload parses the
 * colour code and calls its int overload.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * <p/>
 * ColorHelper
 * <p/>
 * Colours functions
 */

public class ColorHelper {
    /**
     * Get black or white for a background color
     */
    public static int ReverseColor(String colorCode) {
        return ReverseColor ( Color.parseColor ( colorCode ) );
    }

    public static int ReverseColor(int colorCode) {
        int r = Color.red ( colorCode );
        int g = Color.green ( colorCode );
        int b = Color.blue ( colorCode );
        int d = 0;

        // Color brightness formula
        double a = (299 * r + 587 * g + 114 * b) / 1000;

        // The weighted sum is divided as ints before widening. Pure red gives 299*255/1000 = 76,
        // so white is returned. Yellow gives 225930/1000 = 225, so black is returned.
        if (a >= 128) { d = Color.BLACK; } else { d = Color.WHITE; }

        return d;
    }

    /**
     * Get Bitmap circle
     */
    public static Bitmap getCircle(String colorCode, int c_radius) {
        return getCircle ( Color.parseColor ( colorCode ), c_radius );
    }

    public static Bitmap getCircle(int color_code, int c_radius) {
        Paint paint = new Paint ();
        paint.setColor ( color_code );
        int intWidth = c_radius * 2;
        // The bitmap is twice the radius on each side, so the circle drawn at (radius, radius)
        // touches every edge.
        Bitmap bg = Bitmap.createBitmap ( intWidth, intWidth, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas ( bg );
        canvas.drawCircle ( c_radius, c_radius, c_radius, paint );

        return bg;
    }
}
