/*
 * Loads a promotional banner for one section into a card. The constructor runs on the calling
 * thread: it maps the section to a category and decides from the ImageView's tag, the second a
 * banner was last shown, whether to refresh. It then shows a cached image, or a placeholder with
 * the gif view. start() runs loadBanner on the thread pool, which reads or fetches the banner JSON
 * and image and caches both under paths keyed by a digest of the category. showBanner sets the
 * bitmap, stamps the tag, styles the card and wires its click.
 */
package network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.activities.BaseActivity;
import com.welnelin.cubamessengerapp.activities.ContactsActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.CommonUtils;
import app.media.FileUtils;
import app.media.StoragePaths;
import config.AppConfig;

import pl.droidsonroids.gif.GifImageView;

public class PromoBannerTask extends AsyncTask {
    private final static String TAG = "CMAPP_" + PromoBannerTask.class.getSimpleName();
    private final String category;
    private final CardView card;
    private final ImageView image;
    private final GifImageView gifView;
    private final long startTime;
    private boolean isFresh = true;
    private String linkUrl = "", linkTitle = "";
    private boolean bordered = false;
    WeakReference activityRef;
    int cacheMinutes = 60;
    /**
     * Adding this to the current time gives the cache cut-off, so cached JSON or image files
     * modified more than two minutes ago are refetched. A file written 5 minutes ago is older than
     * now minus 2 and is replaced; one written 1 minute ago is reused.
     */
    int maxAgeMinutes = -2;
    private String sectionKey;

    public PromoBannerTask(BaseActivity activity, String sectionKey, ContactsActivityBase.Section section, CardView card, ImageView image, GifImageView gifView) {
        activityRef = new WeakReference(activity);

        // Whole seconds since the epoch; the same value later becomes the image's tag.
        startTime = System.currentTimeMillis() / 1000;
        this.sectionKey = sectionKey;
        switch (section) {
            case CALLS:
                category = "calls";
                break;
            case MESSAGES:
                category = "messages";
                break;
            case RECHARGES:
                category = "recharges";
                break;
            default:
                category = "home";
                break;
        }
        this.card = card;
        this.image = image;
        this.gifView = gifView;

        // The image's tag must hold a whole number as text; 0 skips the test, so the banner is
        // always refreshed.
        long startTimeMinutes = Long.parseLong(image.getTag().toString());
        // A nonzero tag with tag + cacheMinutes * 60 >= startTime marks the task not fresh, and both
        // loadBanner and showBanner then do nothing. For example, tag 1000 and startTime 1050
        // gives 4600 >= 1050, so it is skipped.
        if (startTimeMinutes != 0 && startTimeMinutes + cacheMinutes * 60L >= startTime) {
            isFresh = false;
            return;
        }

        // A cached banner image is shown at once and the gif view is left as it is; the background
        // load still runs and may replace the image.
        String photoPath = StoragePaths.bannerImagePath(activity.getApplicationContext(), CommonUtils.digestString(category));
        File promoFile = new File(photoPath);
        if (promoFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(photoPath);
            image.setImageBitmap(myBitmap);
            return;
        }

        // Without a cached image, the home section gets the full-size placeholder and other
        // sections get the half-size one.
        if (category.equals("home")) {
            image.setImageResource(R.drawable.promo_empty);
        } else {
            image.setImageResource(R.drawable.promo_empty_half);
        }

        if (gifView != null) {
            gifView.setVisibility(View.VISIBLE);
        }

    }

    protected Bitmap loadBanner(Void... voids) {
        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity == null)
            return null;
        if (!isFresh)
            return null;
        HashMap params = new HashMap();
        // The section key is sent under KEY_AUTH_TOKEN and the category under KEY_ID.
        params.put(AppConfig.KEY_AUTH_TOKEN, this.sectionKey);
        params.put(AppConfig.KEY_ID, category);

        String jsontext;
        String jsonPath = StoragePaths.bannerJsonPath(activity.getApplicationContext(), CommonUtils.digestString(category));
        File promoFile = new File(jsonPath);
        if (promoFile.exists()) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, maxAgeMinutes);
            Date modified = new Date(promoFile.lastModified());
            // An outdated JSON file is deleted, fetched again and rewritten; a recent one is read
            // from disk without a network call.
            if (modified.before(cal.getTime())) {
                promoFile.delete();
                jsontext = ApiClient.post(AppConfig.APP_IMAGE_URL, params);
                FileUtils.saveTextToFile(jsontext, jsonPath);
            } else {
                jsontext = FileUtils.readTextFile(jsonPath);
            }
        } else {
            jsontext = ApiClient.post(AppConfig.APP_IMAGE_URL, params);
            FileUtils.saveTextToFile(jsontext, jsonPath);
        }

        ApiResponse r = new ApiResponse(jsontext);
        // A failed response removes the cached JSON so the next run fetches again. A failure or a
        // missing "image" field yields null, which showBanner ignores.
        if (!r.success) {
            FileUtils.deleteFilePath(jsonPath);
        }
        if (!r.success || !r.has("image")) {
            return null;
        }
        String imgUrl = r.optString("image");
        // Absent optional fields keep their defaults: no link and no border.
        if (r.has("url")) linkUrl = r.optString("url");
        if (r.has("url_title")) linkTitle = r.optString("url_title");
        if (r.has("border")) bordered = r.optBoolean("border");
        String thumbPath = StoragePaths.bannerImagePath(activity.getApplicationContext(), CommonUtils.digestString(category));
        File thumbFile = new File(thumbPath);
        if (thumbFile.exists()) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, maxAgeMinutes);
            Date modified = new Date(thumbFile.lastModified());
            if (modified.before(cal.getTime())) {
                thumbFile.delete();
            } else {
                return BitmapFactory.decodeFile(thumbPath);
            }
        }

        try {
            URL url = new URL(imgUrl);
            Bitmap bitmap;
            try (InputStream in = url.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap != null) {
                // Only a decoded bitmap is written back to the cache, as PNG; a null decode is
                // returned as is.
                try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start() {
        // Runs on THREAD_POOL_EXECUTOR instead of the serial default of execute(), so banners for
        // several sections can load side by side. Passing a Void[] is what lets doInBackground's
        // cast to Void[] succeed.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBanner((Void[]) objects);
    }

    protected void showBanner(Bitmap bmp) {
        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity == null)
            return;
        if (!isFresh)
            return;
        if (bmp == null)
            return;
        image.setImageBitmap(bmp);
        // Stamping the tag with this task's start second makes later tasks for this view skip the
        // refresh for 60 minutes.
        image.setTag(startTime);
        if (bordered) {
            card.setCardElevation(10f);
            card.setRadius(16f);
        } else {
            card.setCardElevation(0f);
            card.setRadius(0f);
        }
        if (linkUrl.isEmpty()) {
            // An empty listener replaces any link left by an earlier banner on the same card.
            card.setOnClickListener(v -> {
            });
        } else {
            card.setOnClickListener(v -> {
                activity.openUrl(linkUrl, linkTitle);
            });
        }
        if (gifView != null) {
            gifView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showBanner((Bitmap) o);
    }
}
