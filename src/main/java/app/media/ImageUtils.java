/*
 * Drawing helpers: solid circle bitmaps from a color, a black or white text color chosen by
 * brightness, and a button toggle that greys its icon when disabled.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public abstract class ImageUtils {
    private static Drawable tintGrey(Drawable from) {
        if (from == null) return null;
        // mutate gives this drawable its own state, so the grey filter does not spread to other
        // drawables loaded from the same resource.
        Drawable res = from.mutate();
        // SRC_IN keeps the icon's alpha shape and fills it with grey.
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    public static Bitmap createCircleBitmap(int color, int radius) {
        Paint paint = new Paint();
        paint.setColor(color);

        // The bitmap side is twice the radius: 50 gives 100x100.
        Bitmap output = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Centered at (radius, radius), the circle touches all four edges, and the corners of the
        // ARGB_8888 bitmap stay transparent.
        canvas.drawCircle(radius, radius, radius, paint);

        return output;
    }

    public static Bitmap createColorCircle(String hexColor, int radius) {
        return createCircleBitmap(Color.parseColor(hexColor), radius);
    }

    public static int getContrastColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Weighted brightness 0.299R + 0.587G + 0.114B is compared against 128. #FFCC00 gives
        // 196.0 and black text; #003366 gives 41.6 and white text.
        return ((float)((r * 299) + (g * 587) + (b * 114)) / 1000) >= 128 ? Color.BLACK : Color.WHITE;
    }

    public static int getContrastColorForHex(String hex) {
        // parseColor throws IllegalArgumentException for a string it cannot parse, such as an
        // empty one.
        int color = Color.parseColor(hex);
        return getContrastColor(color);
    }

    public static void setEnabledWithIcon(Context context, boolean enabled, ImageButton btn, int iconId){
        btn.setEnabled(enabled);
        Drawable icon = context.getResources().getDrawable(iconId);
        if(!enabled)
            icon = tintGrey(icon);
        btn.setImageDrawable(icon);
    }
}
