/*
 * Builds the home screen's grid of action buttons from a JSON list and refreshes it from the
 * server in the background. The constructor draws the grid at once from the cached reply, or from
 * the built-in default when no cache file exists. start then runs fetchHomeActions on a pool
 * thread. It re-posts only when the cache is older than cacheMinutes, and it marks the result
 * unsuccessful when the reply matches the cache. deliverResult redraws through loadHomeActions
 * only for a new reply and a living activity. resolveSlot maps each action's position to one of up
 * to sixteen layout slots in four rows.
 */
package network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.activities.HomeActivity;

import config.AppConfig;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.CommonUtils;
import app.media.FileUtils;
import app.media.StoragePaths;
import app.model.ContactInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class HomeActionsTask extends AsyncTask {
    private static final String TAG = "CMAPP_" + HomeActionsTask.class.getSimpleName();

    public static String HOME_ACTIONS_FILE = "home_actions.json";
    private String token;
    private File cacheFile;
    /**
     * Held weakly so a pending refresh does not keep a closed activity alive; deliverResult skips
     * the redraw once it is gone.
     */
    WeakReference activityRef;
    int cacheMinutes = 5;
    private final CardView cardView;
    private final ImageView imageView;
    private final GifImageView gifView;
    /**
     * Used only when no cache file exists yet, so a first launch still shows three built-in
     * actions.
     */
    private String defaultJson= "{\"actions\":[{\"image\":\"drawable:recharge_d\",\"title\":\"Recargar\",\"action\":\"app:Recharge\"},{\"image\":\"drawable:calls_d\",\"title\":\"Llamar\",\"action\":\"app:Call\"},{\"image\":\"drawable:messages_d\",\"title\":\"Chatear\",\"action\":\"app:Chat\"}],\"success\":true}";

    /**
     * Constructor, sets the dependencies
     */
    public HomeActionsTask(HomeActivity context, String token, CardView cardView,
                           ImageView imageView, GifImageView gifView) {
        this.activityRef = new WeakReference(context);
        this.token = token;
        this.cardView = cardView;
        this.imageView = imageView;
        this.gifView = gifView;

        // Reading the cache and drawing the grid happen on the constructing thread, before any
        // network call. The grid therefore shows stale or default actions immediately.
        Context appContext = context.getApplicationContext();
        cacheFile = StoragePaths.fileFor(appContext, HOME_ACTIONS_FILE);
        String body = defaultJson;
        if (cacheFile.exists()) {
            body = FileUtils.readTextFile(cacheFile.getAbsolutePath());
        }
        ApiResponse apiResponse = new ApiResponse(body);
        loadHomeActions(apiResponse,context);
    }

  /**
   * Returns the row key and slot id for the 1-based index among total actions. The layout changes
   * with total: for 9 actions the rows hold 3, 3 and 3 (indices 4 to 6 give 2_1 to 2_3, and 7 to 9
   * give 3_1 to 3_3). For 8 actions the first row takes 4 (index 4 gives 1_4) and the second row
   * takes 5 to 8.
   */
  private StringPair resolveSlot(int index, int total) {
    switch (index) {
      case 1:
      case 2:
      case 3:
        return new StringPair("1", "1_" + index);
      case 4:
        // Totals of 5, 6 and 9 keep three slots in the first row, so the fourth action opens row
        // 2. For 7 actions, index 4 instead fills 1_4.
        if (total == 5 || total == 6 || total == 9)
          return new StringPair("2", "2_1");
        return new StringPair("1", "1_4");
      case 5:
        if (total == 5 || total == 6 || total == 9)
          return new StringPair("2", "2_2");
        return new StringPair("2", "2_1");
      case 6:
        if (total == 6 || total == 9)
          return new StringPair("2", "2_3");
        return new StringPair("2", "2_2");
      case 7:
        if (total == 9)
          return new StringPair("3", "3_1");
        return new StringPair("2", "2_3");
      case 8:
        if (total == 9)
          return new StringPair("3", "3_2");
        return new StringPair("2", "2_4");
      case 9:
        if (total == 9)
          return new StringPair("3", "3_3");
        return new StringPair("3", "3_1");
      case 10:
        return new StringPair("3", "3_2");
      case 11:
        return new StringPair("3", "3_3");
      case 12:
        return new StringPair("3", "3_4");
      case 13:
        return new StringPair("4", "4_1");
      case 14:
        return new StringPair("4", "4_2");
      case 15:
        return new StringPair("4", "4_3");
      case 16:
        return new StringPair("4", "4_4");
      // Indices above 16 have no slot, and the caller stops at the first null, so at most sixteen
      // actions are shown.
      default:
        return null;
    }
  }

    private void loadHomeActions(ApiResponse apiResponse, HomeActivity activity) {
        AppLogger.log(TAG, "loadHomeActions");
        // An unsuccessful response leaves the current grid untouched, including when
        // fetchHomeActions marks an unchanged reply as unsuccessful.
        if(!apiResponse.success)
            return;
        if (apiResponse.has(AppConfig.KEY_ACTIONS)) {
            JSONArray actions = apiResponse.optJsonArray(AppConfig.KEY_ACTIONS);
            int size = actions.length();
            // An empty actions array also leaves the previous grid as it was, because nothing
            // below is hidden or redrawn.
            if(size>0){
                Resources resources = activity.getResources();
                String packageName = activity.getPackageName();

                // Every row and all sixteen slots are hidden first, so slots from an earlier,
                // longer list do not stay visible. Ids are looked up by name, so a missing id is
                // skipped here.
                for (int i = 1; i <= 4; i++) {
                    LinearLayout buttons = activity.findViewById(resources.getIdentifier("homeButtons_" + String.valueOf(i), "id", packageName));
                    if (buttons != null) {
                        buttons.setVisibility(View.GONE);
                    }
                    for (int z = 1; z <= 4; z++) {
                        LinearLayout button = activity.findViewById(resources.getIdentifier("homeAction_" + String.valueOf(i) + "_" + String.valueOf(z), "id", packageName));
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    }
                }
                for (int i = 0; i < size; i++) {
                    // Each action has its own try, so a malformed entry or a missing view skips
                    // only that action and the loop goes on.
                    try {
                        JSONObject jObject = actions.getJSONObject(i);
                        ContactInfo action = new ContactInfo(jObject);
                        StringPair bids = resolveSlot(i+1,size);
                        if(bids==null) break;

                        LinearLayout buttons = activity.findViewById(resources.getIdentifier("homeButtons_" + bids.key, "id", packageName));
                        buttons.setVisibility(View.VISIBLE);

                        LinearLayout button = activity.findViewById(resources.getIdentifier("homeAction_" + bids.value, "id", packageName));
                        button.setVisibility(View.VISIBLE);

                        // A value with the app: prefix stays inside the app. Only the three listed
                        // values open a screen; any other app: value gives a button whose click
                        // does nothing.
                        if (action.email.startsWith("app:")) { // internal app actions
                            button.setOnClickListener(view -> {
                                switch (action.email) {
                                    case "app:Call": {
                                        activity.openCalls(view);
                                        break;
                                    }
                                    case "app:Chat": {
                                        activity.openMessages(view);
                                        break;
                                    }
                                    case "app:Recharge": {
                                        activity.openRecharges(view);
                                        break;
                                    }
                                }
                            });
                        } else {
                            // Any value without the app: prefix is passed to openUrl together with
                            // the action's phone value.
                            button.setOnClickListener(view -> {
                                activity.openUrl(action.email, action.phone);
                            });
                        }

                        TextView actionText = activity.findViewById(resources.getIdentifier("homeActionText_" + bids.value, "id", packageName));
                        actionText.setText(action.phone);

                        ImageView imageView = activity.findViewById(resources.getIdentifier("homeActionImage_" + bids.value, "id", packageName));

                        // A drawable: prefix names a bundled resource, for example
                        // drawable:calls_d becomes the calls_d drawable id.
                        if(action.name.startsWith("drawable:")) {
                            int drawableId = resources.getIdentifier(action.name.replace("drawable:", ""),
                                    "drawable", packageName);
                            imageView.setImageResource(drawableId);
                            imageView.setContentDescription(action.phone);
                        }
                        else {
                            Context appContext = activity.getApplicationContext();
                            // Remote images are cached under a file name derived from digestString
                            // of the image value, so the same image value maps to the same file on
                            // every run.
                            File filePath = StoragePaths.fileFor(appContext,
                                    AppConfig.HOME_ACTIONS_FOLDER + CommonUtils.digestString(action.name) + ".png");

                            if (filePath.exists()) {
                                Drawable image = Drawable.createFromPath(filePath.getAbsolutePath());
                                imageView.setImageDrawable(image);
                            } else {
                                // The placeholder shows until ImageViewLoadTask has saved the
                                // image to filePath and updated this view. Later runs load the
                                // saved file directly.
                                imageView.setImageResource(R.drawable.default_home_action);
                                ImageViewLoadTask downloadTask = new ImageViewLoadTask(imageView);
                                // This is how we execute the task with an image url and file location
                                downloadTask.execute(new String[]{action.name, filePath.getAbsolutePath()});
                            }
                        }

                        // Every badge is first hidden; only the Chat and Recharge actions can turn
                        // theirs back on below.
                        ImageView badge = activity.findViewById(resources.getIdentifier("homeActionBadge_" + bids.value, "id", packageName));
                        // Badges are shown only for the Chat and Recharge actions. Other slots have
                        // their badge hidden.
                        if (badge != null) {
                            badge.setVisibility(View.GONE);
                        }
                        if (action.email.equals("app:Chat")) {
                            // The Chat badge shows when at least one unread message exists, and
                            // the Recharge badge shows when the promo flag in config is true.
                            if (activity.dbManager.messages.countUnread() > 0) {
                                badge.setVisibility(View.VISIBLE);
                            } else {
                                badge.setVisibility(View.GONE);
                            }
                        }
                        if (action.email.equals("app:Recharge")) {
                            if (activity.dbManager.config.getBoolean(AppConfig.PREF_PROMO_ACTIVE)) {
                                badge.setVisibility(View.VISIBLE);
                            } else {
                                badge.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
                // The grid is padded with empty slots for some totals. For 5 actions, 2_1 and 2_2
                // are filled and 2_3 is blanked. For 10 actions, 3_1 and 3_2 are filled and 3_3
                // and 3_4 are blanked.
                if(size==5){
                    clearActionSlot("2_3",activity,resources,packageName);
                }
                else if(size==7){
                    clearActionSlot("2_4",activity,resources,packageName);
                }
                else if(size==10){
                    clearActionSlot("3_3",activity,resources,packageName);
                    clearActionSlot("3_4",activity,resources,packageName);
                }
                else if(size==11){
                    clearActionSlot("3_4",activity,resources,packageName);
                }

            }
        }
    }

    /**
     * Leaves the slot and its frame visible but with no click listener, no text, no image and no
     * visible badge.
     */
    private void clearActionSlot(String bid,HomeActivity activity,Resources resources,String packageName){
        LinearLayout button = activity.findViewById(resources.getIdentifier("homeAction_" + bid, "id", packageName));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(null);
        TextView actionText = activity.findViewById(resources.getIdentifier("homeActionText_" + bid, "id", packageName));
        actionText.setText("");
        ImageView imageView = activity.findViewById(resources.getIdentifier("homeActionImage_" + bid, "id", packageName));
        imageView.setImageDrawable(null);
        ImageView badge = activity.findViewById(resources.getIdentifier("homeActionBadge_" + bid, "id", packageName));
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Executes the API request on a background thread
     */
    protected ApiResponse fetchHomeActions(Void... params) {

        HashMap apiParams = new HashMap();
        apiParams.put(AppConfig.KEY_AUTH_TOKEN, token);


        String responseCode;

        if (cacheFile.exists()) {
            // Reload the actions if the cache is older than cacheMinutes
            Calendar cacheExpiration = Calendar.getInstance();
            // A cache written more than cacheMinutes ago counts as stale. With 5 minutes, a file
            // written 6 minutes ago triggers a new post, and one written 2 minutes ago is read
            // back instead.
            cacheExpiration.add(Calendar.MINUTE, -cacheMinutes);

            if (new Date(cacheFile.lastModified()).before(cacheExpiration.getTime())) {
                responseCode = ApiClient.post(AppConfig.HOME_ACTIONS_URL, apiParams);
            } else {
                responseCode = FileUtils.readTextFile(cacheFile.getAbsolutePath());
            }
        } else {
            responseCode = ApiClient.post(AppConfig.HOME_ACTIONS_URL, apiParams);
        }

        ApiResponse apiResponse = new ApiResponse(responseCode);
        // Comparing the reply with the stored file turns an unchanged reply into success=false, so
        // deliverResult skips redrawing. A reply read from a fresh cache always matches itself and
        // is skipped the same way.
        if(apiResponse.success){
            String cachedContent = FileUtils.readTextFile(cacheFile.getAbsolutePath());
            if(cachedContent.equals(responseCode)){
                apiResponse.success = false;
            }
            else{
                // Only a successful, changed reply overwrites the cache, which also resets its age
                // for the next staleness check.
                FileUtils.saveTextToFile(responseCode, cacheFile.getAbsolutePath());
            }
        }

        return apiResponse;
    }

    /**
     * Public initiator of the async task
     */
    public void start() {
        // The pool executor lets this refresh run alongside other AsyncTasks instead of waiting in
        // the serial default queue.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

  /**
   * Reloads the home actions when the activity is still alive and a new response arrived
   */
  protected void deliverResult(ApiResponse apiResponse) {
    HomeActivity activity = (HomeActivity) activityRef.get();
    // Runs on the main thread after fetchHomeActions, so the redraw touches views only there.
    if (activity != null && apiResponse.success) {
          loadHomeActions(apiResponse,activity);
    }
  }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchHomeActions((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }
}
