/*
 * After the download finishes successfully, writes an empty string to PREF_PROFILE_PHOTO in the
 * ConfigDao. A failure, or a ConfigDao that is no longer reachable, leaves the setting alone.
 */
package network;

import app.contacts.ConfigDao;
import app.media.AppLogger;
import config.AppConfig;

import java.lang.ref.WeakReference;

public class ReloadNotifyTask extends DownloadTask {
    private final static String TAG = "CMAPP_" + ReloadNotifyTask.class.getSimpleName();
    private final WeakReference serviceRef;

    public ReloadNotifyTask(ConfigDao service) {
        serviceRef = new WeakReference(service);
    }

    protected void notifyReload(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        if(!success)
            return;
        // The ConfigDao is weakly held, so the task does not keep it alive.
        ConfigDao service = (ConfigDao) serviceRef.get();
        if (service != null)
            service.putString(AppConfig.PREF_PROFILE_PHOTO, "");
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyReload((Boolean) o);
    }
}
