/*
 * Static device and window helpers: dp-to-pixel conversion from system metrics, a display name for
 * the device, a random integer in a closed range, the navigation bar height and hiding the soft
 * keyboard. The methods share no state and can be called in any order.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Random;

public abstract class DeviceUtils {

    private static final String TAG = "CMAPP_" + DeviceUtils.class.getSimpleName();

    /**
     * Uses the horizontal physical dpi (xdpi) against the 160 baseline rather than the density
     * bucket: with an xdpi of 320, 10 dp gives 20 px.
     */
    public static int dpToPxSystem(int dp) {
        Resources r = Resources.getSystem();
        return Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();

        if (model.startsWith(manufacturer)) {
            return model;
        }

        return (manufacturer + " " + model);
    }

    /**
     * Both bounds are inclusive: min 1 and max 6 gives nextInt(6) + 1, a value from 1 to 6. If max
     * is below min, nextInt gets a bound of zero or less and throws.
     */
    static int randomInt(int min, int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * The result is the gap between the real display height and the usable height: 2400 real
     * against 2274 usable gives 126. It is 0 when there is no gap.
     */
    public static int getNavigationBarHeight(Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;

    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Falls back to the content root when nothing has focus, so a window token is still
        // available.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
