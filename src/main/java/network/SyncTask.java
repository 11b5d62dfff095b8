/*
 * Runs one account sync: posts the auth token, the last sync date and device details to the sync
 * endpoint, then stores the reply on the background thread. The stored data covers contacts,
 * messages, call and recharge records, user profile, settings, next sync date and promo flag.
 * Context, user, database and callback are held only weakly, and if any is gone the reply is
 * returned without being stored. An error code of 3 logs the user out instead. On the main thread,
 * deliverResult may start a profile-photo download, then calls the callback, then always
 * broadcasts a finish action.
 */
package network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import app.contacts.DaoHolder;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.CommonUtils;
import app.media.JsonCallback;
import app.media.MessageImporter;
import app.media.SessionManager;
import app.media.StoragePaths;
import app.model.CardProfile;
import app.model.RechargeRecord;
import app.model.Contact;
import app.model.CallRecord;

import config.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends AsyncTask {
    private static final String TAG = "CMAPP_" + SyncTask.class.getSimpleName();

    /**
     * None of these weak references keeps its object alive; syncInBackground and deliverResult
     * check each before use.
     */
    private final WeakReference contextRef;
    private final WeakReference userRef;
    private final WeakReference callbackRef;
    private final WeakReference dbRef;

    boolean initialLoad = false;
    HashMap params = new HashMap();
    String url;

    /**
     * Constructor, sets the dependencies
     */
    public SyncTask(Context context, CardProfile userData, DaoHolder daoHolder,
                    JsonCallback apiCallback,boolean initialLoad) {
        params.put(AppConfig.KEY_AUTH_TOKEN, userData.authToken);
        // The date saved from the previous reply is sent back, so each sync asks the server
        // relative to the last one; syncInBackground overwrites it when a new date arrives.
        params.put(AppConfig.KEY_DATE, daoHolder.config.getString(AppConfig.PREF_DATE));
        params.put(AppConfig.KEY_DEVICE_APP_VERSION, "11.13");
        params.put(AppConfig.KEY_DEVICE_OS_VERSION, Build.VERSION.RELEASE);

        url = String.format(AppConfig.API_URL_FORMAT, AppConfig.SYNC_SYNCHRONIZE_PATH);
        contextRef = new WeakReference(context);
        userRef = new WeakReference(userData);
        dbRef = new WeakReference(daoHolder);
        callbackRef = new WeakReference(apiCallback);
        this.initialLoad = initialLoad;
    }

    /**
     * Returns the app's external files folder, or an empty string when it is unavailable.
     */
    private static String getStoragePath(Context context){
        File dest = context.getExternalFilesDir(null);
        if(dest!=null){
            return dest.toString();
        }
        else{
            return "";
        }
    }

    /**
     * A single try wraps the whole loop, so the first failing contact stops the rest from being
     * saved.
     */
    private void saveContacts(Context context, CardProfile userData, DaoHolder daoHolder,
                                    JSONArray contacts){
        try {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject jObject = contacts.getJSONObject(i);
                Contact contact = new Contact(jObject);
                // A name with a leading space is turned into a plus-prefixed name, for example "
                // 5355" becomes "+5355".
                if (contact.name.startsWith(" ")) {
                    contact.name = "+" + contact.name.trim();
                }
                // A contact is matched first by server id, then by phone. Only when both lookups
                // return 0 or less is it inserted as new.
                contact.id = daoHolder.contacts.getContactIdByServerId(contact.serverId);

                if (contact.id > 0) {
                    // contact exists
                    daoHolder.contacts.updateContact(contact);
                } else {
                    // check by phone
                    contact.id = daoHolder.contacts.getIdByPhone(contact.phone);
                    if (contact.id > 0) {
                        // contact exists
                        daoHolder.contacts.updateContact(contact);
                    } else {
                        // new contact
                        daoHolder.contacts.insertContact(contact);
                    }
                }

                // The photo is saved under the contacts folder, the account id and the contact's
                // local id, for example folder/42/7.png. It is fetched by a separate DownloadTask
                // so saving contacts does not wait for it.
                if(!contact.photoUrl.isEmpty()) {
                    DownloadTask downloadTask = new DownloadTask();

                    // This is how we execute the task with an image url and file locaton
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{contact.photoUrl,getStoragePath(context) + AppConfig.CONTACTS_FOLDER
                            + userData.accountId + "/" + contact.id + ".png"});
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Public initiator of the async task
     */
    @SuppressWarnings("unchecked")
    public void runAsync() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Executes the sync adapter shooting off a call to the API on a background thread
     */
    protected ApiResponse syncInBackground(Void... params) {

        // The request runs before the weak references are checked, so the server call happens even
        // when nothing can be stored.
        String apiResponse = ApiClient.post(this.url, this.params);
        ApiResponse apiResult = new ApiResponse(apiResponse);
        apiResult.extras = this.params;

        DaoHolder daoHolder = (DaoHolder) dbRef.get();
        if (daoHolder == null) {
            AppLogger.log(TAG, "databaseWeakReference is NULL!!!");
            return apiResult;
        }
        CardProfile userData = (CardProfile) userRef.get();
        if (userData == null) {
            AppLogger.log(TAG, "userWeakReference is NULL!!!");
            return apiResult;
        }
        Context context = (Context) contextRef.get();
        if (context == null) {
            AppLogger.log(TAG, "contextWeakReference is NULL!!!");
            return apiResult;
        }
        // Error code 3 clears the user, logs the session out and broadcasts a logout action. It
        // then returns before any part of the reply is stored.
        if(apiResult.errorCode==3){
            userData.clear();
            SessionManager session = new SessionManager(context);
            session.logout();
            Intent intent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
            intent.putExtra("action","logout");
            context.sendOrderedBroadcast(intent, null);
            return apiResult;
        }
        if (apiResult.has(AppConfig.KEY_CONTACTS)) {
            JSONArray contacts = apiResult.optJsonArray(AppConfig.KEY_CONTACTS);
            if (contacts.length() > 0) {
                saveContacts(context,userData,daoHolder,contacts);
            }
        }

        if (apiResult.has(AppConfig.KEY_MESSAGES)) {
            JSONArray messages = apiResult.optJsonArray(AppConfig.KEY_MESSAGES);
        if (messages.length() > 0) {
            // Messages are imported with the flag set to the opposite of initialLoad, so a first
            // load passes false and later syncs pass true.
            MessageImporter.insertMessages(messages, daoHolder.messages, daoHolder.contacts,
                    context,!initialLoad);
        }
        }


        if (apiResult.has(AppConfig.KEY_CALLS)) {
            JSONArray calls = apiResult.optJsonArray(AppConfig.KEY_CALLS);
            // The calls array is stored through saveMessages and the recharges array through
            // saveCalls, as named here.
            saveMessages(daoHolder, calls);
        }

        if (apiResult.has(AppConfig.KEY_RECHARGES)) {
            JSONArray recharges = apiResult.optJsonArray(AppConfig.KEY_RECHARGES);
            saveCalls(daoHolder, recharges);
        }

        if (apiResult.has(AppConfig.KEY_USER)) {
            try {
                JSONObject user = apiResult.optJsonObject(AppConfig.KEY_USER);
                // The profile is refreshed and saved to the session before the email code, so the
                // verified check reads the new values.
                userData.loadFromJson(user);
                SessionManager session = new SessionManager(context);
                session.saveLogin(userData);

                if(userData.emailVerified) {
                    daoHolder.config.putString(AppConfig.PREF_EMAIL_VERIFY_CODE,
                            CommonUtils.makeTrimmedCode(userData.email));
                }
                else{
                    daoHolder.config.putString(AppConfig.PREF_EMAIL_VERIFY_CODE,"");
                }
                if(user.has(AppConfig.KEY_PROFILE_PHOTO)){
                String photoUrl = user.getString(AppConfig.KEY_PROFILE_PHOTO);
                // A photo value that is empty or the literal text null keeps the previously stored
                // photo.
                if(photoUrl!=null&&!photoUrl.isEmpty()&&!photoUrl.equals("null")) {
                    daoHolder.config.putString(AppConfig.PREF_PROFILE_PHOTO, photoUrl);
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (apiResult.has(AppConfig.KEY_DATE)) {
            String date = apiResult.optString(AppConfig.KEY_DATE);
            // This date becomes the next request's date parameter through the constructor.
            daoHolder.config.putString(AppConfig.PREF_DATE, date);
        }
        if (apiResult.has(AppConfig.KEY_CONFIG)) {
            JSONObject settings = apiResult.optJsonObject(AppConfig.KEY_CONFIG);
            saveSettings(daoHolder, settings);
        }
        // A missing promo flag resets the stored value to "0".
        if (apiResult.has(AppConfig.KEY_PROMO_ACTIVE)) {
            int promoActive = apiResult.optInt(AppConfig.KEY_PROMO_ACTIVE);
            daoHolder.config.putLong(AppConfig.PREF_PROMO_ACTIVE, promoActive);
        }
        else{
            daoHolder.config.putString(AppConfig.PREF_PROMO_ACTIVE, "0");
        }

        return apiResult;
    }

    public void saveMessages(DaoHolder database, JSONArray calls) {
        try {
            if (calls.length() > 0) {
                // Records are walked from last to first, each one updated when its provider call
                // id exists and inserted otherwise. One failure stops the rest of the array.
                for (int i = calls.length() - 1; i >= 0; i--) {
                    JSONObject jObject = calls.getJSONObject(i);
                    CallRecord callRecord = new CallRecord(jObject, database.contacts);
                    if (database.calls.hasCall(callRecord.providerCallId)) {
                        database.calls.updateCall(callRecord);
                    } else {
                        // new
                        database.calls.insertCall(callRecord);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

  public void saveCalls(DaoHolder database, JSONArray calls) {
    try {
      if (calls.length() > 0) {
        for (int i = calls.length() - 1; i >= 0; i--) {
          JSONObject jObject = calls.getJSONObject(i);
          RechargeRecord rechargeRecord = new RechargeRecord(jObject, database.contacts);
          // Recharges are matched on their server id (chatId), as updateRecharge does.
          if (database.recharges.existsByServerId(rechargeRecord.serverId)) {
            database.recharges.updateRecharge(rechargeRecord);
          } else {
            // new
            database.recharges.insertRecharge(rechargeRecord);
          }
        }
      }
    } catch (Exception e) {
      AppLogger.logException(TAG, e);
    }
  }

  /**
   * Each key is stored with CommonUtils.capitalize applied and its value as a string. A single try
   * wraps the loop, so one bad value stops the remaining keys.
   */
  public void saveSettings(DaoHolder database, JSONObject settings) {
    try {
      if (settings.length() > 0) {
        Iterator<String> iterator = settings.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          String value = settings.getString(key);
          key = CommonUtils.capitalize(key);
          database.config.putString(key, value);
        }
      }
    } catch (Exception e) {
      AppLogger.logException(TAG, e);
    }
  }

  /**
   * Sends the finish action only while the context is still alive; a collected context means no
   * broadcast.
   */
  private void sendFinishBroadcast(){
    Context context = (Context) this.contextRef.get();
    if (context != null) {
      Intent intent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
      intent.putExtra("action", "checkServiceFinish");
      context.sendOrderedBroadcast(intent, null);
    }
  }

  /**
   * Calls onResponse on the callback interface and handles the exception
   */
  protected void deliverResult(ApiResponse apiResponse) {
    AppLogger.log(TAG, "onPostExecute");

    // The photo reload starts only after a successful sync with a stored photo path and living
    // database, user and context. The path is joined to the site domain over https.
    if (apiResponse.success) {
      DaoHolder daoHolder = (DaoHolder) this.dbRef.get();
      if(daoHolder!=null) {
        String profilePhoto = daoHolder.config.getString(AppConfig.PREF_PROFILE_PHOTO);
          if(!profilePhoto.isEmpty()) {
            CardProfile userData = (CardProfile) userRef.get();
            if(userData!=null) {
              Context context = (Context) contextRef.get();
              if(context!=null) {
                String thumbPath = StoragePaths.contactFileThumbPath(context,userData.accountId);
                ReloadNotifyTask notifyTask = new ReloadNotifyTask(daoHolder.config);
                notifyTask.execute(new String[]{"https://" + AppConfig.WWW_DOMAIN + profilePhoto, thumbPath});
              }
            }
          }
      }
    }
    // The callback receives every response, including failures and logouts; a collected callback
    // only produces a log line.
    JsonCallback apiCallback = (JsonCallback) this.callbackRef.get();
    if (apiCallback == null) {
      AppLogger.log(TAG, "apiCallback is NULL!!!");
    } else {
      try {
        apiCallback.onResponse(apiResponse);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The finish broadcast goes out whether or not the sync succeeded or the callback ran.
    sendFinishBroadcast();
  }

    @Override
    protected Object doInBackground(Object[] objects) {
        return syncInBackground((Void[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }
}
