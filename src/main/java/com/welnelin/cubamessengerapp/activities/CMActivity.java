/*
 * Base screen that keeps one background check schedule shared by the app's screens, and reacts to
 * the app's own broadcasts and to network and media-button events. onResume registers
 * actionReceiver and onPause unregisters it, so the handlers run only while the screen is in
 * front. The receiver passes each broadcast to a handle method, and several of those methods are
 * empty here. The balance, failure and network handlers call scheduleCheck or setCheckInterval,
 * which restart CheckService and its repeating alarm through static fields that every instance
 * shares. onCreate calls initialize before userData, settings and preferences are set.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.welnelin.cubamessengerapp.CheckService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.helpers.NetworkHelper;
import com.welnelin.cubamessengerapp.tasks.ConnectionCheckTask;
import com.welnelin.cubamessengerapp.storage.PreferenceStore;
import com.welnelin.cubamessengerapp.utils.Session;
import com.welnelin.cubamessengerapp.models.MailSettings;

import app.media.ApiClient;
import app.media.AppLogger;
import app.media.AudioHelper;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.LoadingDialog;
import app.model.CardProfile;
import config.AppConfig;

import java.util.Calendar;
import java.util.HashMap;

public abstract class CMActivity extends AppCompatActivity {
    //region Other fields
    private final static String logTag = "CMAPP_" + CMActivity.class.getSimpleName();
    boolean isRunning = false;

    /**
     * Set in onCreate only after initialize has run, so these are null inside initialize.
     */
    public CardProfile userData;
    public Session settings;
    public PreferenceStore preferences;
    //endregion

    // region ActionBar
    @BindView(R.id.toolbar)
    @Nullable
    Toolbar toolbar;
    //endregion

    // region Mail menu
    public static boolean pendingServiceStart = false;
    /**
     * Decremented by onActivityClosed; together with pendingServiceStart it decides when mobile
     * data is turned off.
     */
    public static int activeCount = 0;
    /**
     * Not assigned in this class; every use here checks it for null first.
     */
    MenuItem mailMenuItem;
    public static long lastUpdateTime = 0;
    /**
     * Static, so the latest CheckServiceMailChecking state is seen by every screen; iconBlinker
     * keeps reposting itself while this is true.
     */
    public static boolean mailChecking = false;
    /**
     * startCheckService sets these and stopCheckService cancels and nulls them, so across all
     * screens at most one tracked schedule exists at a time.
     */
    public static AlarmManager alarmManager = null;
    public static Intent checkServiceIntent = null;
    public static PendingIntent checkServicePendingIntent = null;
    /**
     * Interval of the running schedule; setCheckInterval compares against it to skip restarts, and
     * a start for a user in Cuba overwrites it with INTERVAL_ACTIVE.
     */
    public static long checkInterval = AppConstants.INTERVAL_ACTIVE;
    /**
     * Chooses which of the two connecting icons iconBlinker sets next.
     */
    boolean iconToggle = false;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so the
     * blinker's icon changes run there.
     */
    Handler handler = new Handler();
    /**
     * Shown by imageStatusOnClick while a connection check runs, and closed by handleStatusResult.
     */
    LoadingDialog statusDialog;
    /**
     * Reset on every resume, so the Nauta login alert can appear once per visit.
     */
    private boolean nautaAlertShown = false;

    /**
     * Becomes false in showStatusImage and true in hideStatusImage; imageStatusOnClick uses it to
     * choose between info, a new check or an error.
     */
    protected boolean imageStatusOk = true;

    /**
     * Alternates the mail icon between two drawables. The finally block reposts the runnable every
     * 600 ms while mailChecking holds, even if setIcon throws, and drops pending runs once
     * checking ends.
     */
    Runnable iconBlinker = new Runnable() {
        @Override public void run() {
            try {
                // No screen shows a mail menu item, so it may be unset.
                if (mailMenuItem != null) {
                    mailMenuItem.setIcon(iconToggle ? R.drawable.mail_connecting_1 : R.drawable.mail_connecting_2);
                }
                iconToggle = !iconToggle;
            } finally {

                if (mailChecking) {
                    handler.postDelayed(iconBlinker, 600);
                } else {
                    handler.removeCallbacks(iconBlinker);
                }
            }
        }
    };
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before initialize, so the dialog already exists when initialize runs.
        this.statusDialog = new LoadingDialog(this);

        // Runs before the three fields below are set, so an override that reads userData, settings
        // or preferences sees null.
        initialize();
        this.settings = new Session(getApplicationContext());
        this.userData = CardProfile.getInstance(getApplicationContext());
        // The preference store is keyed by accountId, so userData must be loaded first.
        this.preferences = new PreferenceStore(getApplicationContext(), this.userData.accountId);
    }

    @Override
    public void onResume() {
        super.onResume();
        nautaAlertShown = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnelin.cubamessengerapp.Broadcast");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // What MainActivity's network callback announces
        filter.addAction("com.welnelin.cubamessengerapp.CONNECTIVITY_CHANGE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // Priority 2 puts this receiver ahead of lower-priority receivers of an ordered broadcast,
        // which onReceive then aborts for the app's own action.
        filter.setPriority(2);
        // The app's own broadcast needs a receiver flag from Android 13 on (as in BaseActivity)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // On each resume this records when a screen was last opened and sets the unread-alert
        // preference to "1".
        this.preferences.putLong(AppConfig.PREF_LAST_APP_OPEN, System.currentTimeMillis());
        this.preferences.putString(AppConfig.PREF_SHOW_UNREAD_ALERT, "1");
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.hideKeyboard(this);
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; the
            // catch logs it instead of crashing.
            unregisterReceiver(actionReceiver);
        } catch(Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    //region ActionBar handling
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back key.
        onBackPressed();
        return true;
    }

    /**
     * Needs the view binding done first, because toolbar is optional and may be null; the null
     * check covers screens without an action bar.
     */
    void setupToolbar() {
        setSupportActionBar(this.toolbar);
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
    }
    //endregion

    @SuppressWarnings("WeakerAccess")
    void finishOk() {
        // Reports success to the activity that started this one for a result, then closes.
        setResult(RESULT_OK);
        finish();
    }

    // region Actions handling methods

    void handleMessages(Intent i) {
        // Plays the arrival sound unless the broadcast carries a noSound extra, whatever its
        // value, then asks for the active interval.
        if (!i.hasExtra("noSound")) {
            AudioHelper.playRingtone(this, this.preferences.getString(AppConfig.PREF_SOUND_ARRIVE), true);
        }
        scheduleCheck(AppConstants.INTERVAL_ACTIVE);
    }

    void handleBalance(Intent i) {
        // A missing balance extra reads as 0, which selects INTERVAL_NO_BALANCE below if the
        // stored balance differed.
        float balance = i.getFloatExtra("balance", 0.0f);
        // For users in Cuba, balance broadcasts change nothing at all.
        if (!userData.inCuba) {
            // Exact float comparison: going from 2.5 to 0.0 switches to INTERVAL_NO_BALANCE, while
            // 2.5 again leaves the schedule alone.
            if (userData.balance != balance) {
                this.userData.balance = balance;
                this.settings.setBalance(this.userData.balance);

                if (this.userData.balance <= 0) {
                    scheduleCheck(AppConstants.INTERVAL_NO_BALANCE);
                } else {
                    scheduleCheck(AppConstants.INTERVAL_ACTIVE);
                }
            }

            // Saves the profile on every balance broadcast, whether or not the balance changed.
            this.settings.saveLogin(this.userData);

            // The profile field is assigned from the extra (default 0) every time; only the stored
            // copy is guarded by the comparison.
            this.userData.reliable = i.getIntExtra("reliable", 0);
            if (this.userData.reliable != this.settings.getReliable()) {
                this.settings.setReliable(this.userData.reliable);
            }

            int balanceCall = i.getIntExtra("balance_call", 0);
            if (this.userData.balanceCall != balanceCall) {
                this.userData.balanceCall = balanceCall;
                this.settings.setBalanceCall(this.userData.balanceCall);
            }

            int recharge_promo = i.getIntExtra("recharge_promo", 0);
            // Only the value 1 turns the promotion on; a missing extra turns it off.
            boolean inPromo = (recharge_promo == 1);
            this.settings.setRechargePromo(inPromo);

            // A balance reply clears the offline status indicator.
            hideStatusImage();
        }
    }

    void handlePendingMessages(Intent i) {
        int pendingMessages = i.getIntExtra("pendingMessages", 0);
        int lastPendingMessages = settings.getPendingMessagesNotif();
        // Outside Cuba the broadcast acts only when the count changed: with 3 stored, a new 3 does
        // nothing, while a new 5 stores 5 and shows the alert. In Cuba it always stores the count
        // and reports it.
        if (userData.inCuba || pendingMessages != lastPendingMessages) {
            this.settings.setPendingMessagesNotif(pendingMessages);
            // A count of 0 is stored but shows nothing.
            if (pendingMessages > 0) {
                if ( !userData.inCuba ) {
                    String alertMessage = String.format(
                            getResources().getString(R.string.PendingMessagesCountOutCuba),
                            pendingMessages
                    );
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.PendingMessages)
                            .setMessage(alertMessage)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(R.string.Cancel, null)
                            .setPositiveButton(R.string.Recharge, (DialogInterface dialog, int which) -> onRechargeClick(dialog, which))
                            .show();
                } else {
                    // In Cuba no recharge is offered; the count goes to onCountChanged instead.
                    onCountChanged(pendingMessages);
                }
            }
        }
    }

    /**
     * Opens the message recharge page with the profile attached; request code 1000 marks the
     * result.
     */
    private void onRechargeClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(CMActivity.this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_MESSAGES);
        intent.putExtra("user", userData);
        startActivityForResult(intent, 1000);
    }

    /**
     * Uses the no-balance interval only for users outside Cuba whose balance is at or below zero;
     * scheduleCheck still forces INTERVAL_ACTIVE for users in Cuba.
     */
    void handleAlarmChange() {
        if (userData.balance <= 0 && !userData.inCuba) {
            scheduleCheck(AppConstants.INTERVAL_NO_BALANCE);
        } else {
            scheduleCheck(AppConstants.INTERVAL_DEFAULT);
        }
    }

    /**
     * Shows the Nauta Wi-Fi login alert at most once between resumes, however many broadcasts
     * arrive.
     */
    void showWifiLoginNotice(Context context) {
        if (nautaAlertShown) {
            return;
        }
        nautaAlertShown = true;
        DialogUtils.showAlertResources(context, R.string.Nauta, R.string.NetworkWifiLoginNauta);
    }

    /**
     * Empty here; the receiver calls it for the "notification" action.
     */
    void handleNotification(Intent i) {
        // do nothing
    }

    /**
     * Empty here; the receiver calls it for the "logout" action.
     */
    void handleLogout() {
        // do nothing
    }

    /**
     * Outside Cuba, a failed check or a lost network shows the status image and moves to the
     * offline interval; in Cuba nothing changes.
     */
    void handleCheckServiceFail() {
        if (!userData.inCuba) {
            showStatusImage();
            scheduleCheck(AppConstants.INTERVAL_OFFLINE);
        }
    }

    /**
     * Acts only while on the offline interval. Forcing a restart at the same interval starts the
     * service and alarm again once the network returns, without leaving offline mode.
     */
    void handleConnectivityChange() {
        if (checkInterval == AppConstants.INTERVAL_OFFLINE) {
            setCheckInterval(AppConstants.INTERVAL_OFFLINE, true);
        }
    }

    void handleMailChecking(Intent i) {
        // Any value other than 1, or a missing extra, means checking has stopped.
        mailChecking = i.getIntExtra("mailChecking", 0) == 1;
        // Without a menu item, only the static flag changes.
        if (mailMenuItem != null) {
            if (mailChecking) {
                // Restarts the blink from the first icon and runs it at once; the runnable then
                // reposts itself.
                iconToggle = false;
                iconBlinker.run();
            } else {
                handler.removeCallbacks(iconBlinker);
                boolean isNautaOn = preferences.getBoolean(AppConstants.PREF_NAUTA_MAIL_ENABLED);
                boolean isWiFiOn = preferences.getBoolean(AppConstants.PREF_WIFI_MAIL_ENABLED);
                int networkType = NetworkHelper.getNetworkStatus(getApplicationContext());
                // The icon is off only when Nauta mail is disabled and Wi-Fi mail cannot apply.
                // For example, Nauta off on mobile data gives mail_off, while Nauta off on Wi-Fi
                // with Wi-Fi mail enabled gives mail_on.
                if (!isNautaOn && (networkType != ConnectivityManager.TYPE_WIFI || !isWiFiOn)) {
                    mailMenuItem.setIcon(R.mipmap.mail_off);
                } else {
                    mailMenuItem.setIcon(R.mipmap.mail_on);
                }
            }
        }
    }

    void handleMailQuota(Intent i) {
        // do nothing
    }

    void handleMessageSent(Intent i) {
        // do nothing
    }

    void handleDownloadedMessage(Intent i) {
        // do nothing
    }

    void onCountChanged(int count) {
        // do nothing
    }

    public void checkNewVersion(String version) {

        // Rejects empty strings and anything other than two digits, a dot and more digits: "10.3"
        // passes, "1.3" and "10.3.1" do not. This also keeps parseLong from failing on the
        // incoming side.
        if ( version.isEmpty() ) {
            return;
        }

        if (! version.matches("\\d\\d\\.\\d+") ) {
            return;
        }

        // In this dialog the negative button opens the store and the positive button only closes
        // it.
        if (isNewerVersion(version, getResources().getString(R.string.app_version))) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format(getResources().getString(R.string.NewVersion), version))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.NewVersionOK, null)
                    .setNegativeButton(R.string.NewVersionUpdate, (DialogInterface dialog, int which) -> onUpdateClick(dialog, which))
                    .show();
        }
    }

    /**
     * Compares dot-separated parts as numbers, left to right, with missing parts counting as 0.
     * "10.12" against "10.9" gives 12 > 9, so true; "10.5" against "10.5.0" never differs, so
     * false. current must also be digits and dots, or parseLong throws NumberFormatException.
     */
    private static boolean isNewerVersion(String version, String current) {
        String[] v = version.split("\\.");
        String[] c = current.split("\\.");
        int n = Math.max(v.length, c.length);
        for (int k = 0; k < n; k++) {
            long a = k < v.length ? Long.parseLong(v[k]) : 0;
            long b = k < c.length ? Long.parseLong(c[k]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * Tries the store app's market URI first and falls back to the store's web page when no
     * activity handles it.
     */
    private void onUpdateClick(DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getResources().getString(R.string.app_package))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.app_package))));
        }
    }

    /**
     * Closes the checking dialog. An empty result keeps the status image and shows the error; any
     * other result clears the status and restarts the schedule at the default interval, even if
     * that interval is already set.
     */
    public void handleStatusResult(String result) {
        this.statusDialog.dismissSafely();
        if ( result.isEmpty() ) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.StatusNO));
        } else {
            hideStatusImage();
            setCheckInterval(AppConstants.INTERVAL_DEFAULT, true);
        }
    }

    /**
     * Keeps imageStatusOk in step with the view; screens without the image only update the flag.
     */
    public void hideStatusImage() {
        ImageView imageStatus = findViewById(R.id.imageStatus);
        if ( imageStatus != null ) {
            imageStatus.setVisibility(View.GONE);
        }

        imageStatusOk = true;
    }

    public void showStatusImage() {
        ImageView imageStatus = findViewById(R.id.imageStatus);
        if ( imageStatus != null ) {
            imageStatus.setVisibility(View.VISIBLE);
        }

        imageStatusOk = false;
    }

    // endregion

    public void imageStatusOnClick(View v) {
        // Status fine gives an info dialog; status bad with a network starts a connection check
        // behind the checking dialog; no network shows the error without trying.
        if ( imageStatusOk ) {
            DialogUtils.showInfo(this, getResources().getString(R.string.Information), getResources().getString(R.string.StatusOK));
        } else if ( ApiClient.isNetworkAvailable(getApplicationContext()) ) {
            this.statusDialog.showWithMessage(getResources().getString(R.string.Checking));
            HashMap<String, String> data = new HashMap<>();
            data.put(AppConstants.PARAM_CHECK_CONNECTION, "1");
            new ConnectionCheckTask(this, data, ConnectionCheckTask.CheckType.CHECK_CONNECTION).start();
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.StatusNO));
        }
    }

    //region Service-related methods
    public void startCheckServiceAfterCheck() {
        // Makes the same interval choice as handleAlarmChange, but starts directly without
        // comparing to checkInterval.
        if (!this.userData.inCuba && this.userData.balance <= 0) {
            startCheckService(AppConstants.INTERVAL_NO_BALANCE, false);
        } else {
            startCheckService(AppConstants.INTERVAL_DEFAULT, false);
        }
    }

    /**
     * Always replaces the current schedule. It starts CheckService once now, then sets an inexact
     * repeating RTC_WAKEUP alarm whose first run is 15 seconds from now, with seconds passed as
     * its repeat interval. With noCredentials set, the intent carries no extras.
     */
    public void startCheckService(long seconds, boolean noCredentials) {
        stopCheckService();

        checkServiceIntent = new Intent(getApplicationContext(), CheckService.class);
        checkServiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!noCredentials) {
            // CheckService reads the id with getIntExtra
            checkServiceIntent.putExtra("userId", (int) this.userData.accountId);
            if (this.userData.inCuba) {
                // In Cuba the requested interval is ignored: both the alarm interval and the
                // shared checkInterval become INTERVAL_ACTIVE.
                checkInterval = seconds =  AppConstants.INTERVAL_ACTIVE;
                checkServiceIntent.putExtra("userPhoneNumber", this.userData.getInternationalNumber());
            } else {
                checkServiceIntent.putExtra("userEmail", this.userData.email);
                checkServiceIntent.putExtra("userPassword", this.settings.getPassword());
            }
            checkServiceIntent.putExtra("isInCuba", this.userData.inCuba);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the work goes through enqueueWork, because background service
            // starts are restricted there.
            CheckService.enqueueWork(this, checkServiceIntent);
        } else {
            startService(checkServiceIntent);
        }

        // alarmManager is set before checkServicePendingIntent, so stopCheckService can rely on it
        // whenever the pending intent is non-null.
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras; newer Android releases require a mutability flag.
        checkServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, checkServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar firstMillis = Calendar.getInstance();
        firstMillis.add(Calendar.SECOND, 15);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis.getTimeInMillis(), seconds, checkServicePendingIntent);
    }

    /**
     * Cancels the alarm and stops the service, then nulls both statics, so a second call does
     * nothing.
     */
    public void stopCheckService() {
        if (checkServicePendingIntent != null) {
            checkServicePendingIntent.cancel();
            alarmManager.cancel(checkServicePendingIntent);
            checkServicePendingIntent = null;
        }

        if (checkServiceIntent != null) {
            stopService(checkServiceIntent);
            checkServiceIntent = null;
        }
    }

    /**
     * For users in Cuba the interval is always INTERVAL_ACTIVE, whatever value is passed.
     */
    public void scheduleCheck(long value) {
        if ( this.userData.inCuba ) {
            setCheckInterval(AppConstants.INTERVAL_ACTIVE, false);
        } else {
            setCheckInterval(value, false);
        }
    }

    /**
     * With force false and checkInterval already equal to value, nothing happens; otherwise the
     * new value is stored and the service and alarm restart with it.
     */
    public void setCheckInterval(long value, boolean force) {
        if ( force || checkInterval != value ) {
            checkInterval = value;
            stopCheckService();
            startCheckService(value, false);
        }
    }

    /**
     * Static, so it can run for any activity. It decrements the shared count; when a start is
     * pending, the network status is nonzero and the count is 0 or below, it clamps the count to
     * 0, clears the flag and turns mobile data off, logging any failure. For example, count 1,
     * pending and connected gives count 0 and data off.
     */
    public static void onActivityClosed(Activity activity) {
        Context context = activity.getApplicationContext();
        boolean connected = (NetworkHelper.getNetworkStatus(context) != 0);
        activeCount--;
        if ( pendingServiceStart && connected && activeCount <= 0 ) {
            activeCount = 0;
            pendingServiceStart = false;
            try {
                NetworkHelper.setMobileDataEnabled(context, false);
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
        }
    }

    /**
     * Returns the Nauta settings loaded from the given store, or null when isNautaValid fails. The
     * parameter and the local variable shadow the preferences and settings fields.
     */
    public MailSettings createNautaMailer(PreferenceStore preferences) {
        MailSettings mailerSenderNauta;
        MailSettings settings = new MailSettings();
        settings.loadNauta(preferences);
        if (settings.isNautaValid()) {
            AppLogger.log(logTag, "All nauta config ok, creating mailerSenderNauta");
            mailerSenderNauta = settings;
        } else {
            return null;
        }
        return mailerSenderNauta;
    }

    void initialize() {
        // here to override
    }

    /**
     * Wi-Fi counterpart of createNautaMailer: returns the loaded settings only if isWifiValid
     * passes, otherwise null.
     */
    public MailSettings createWifiMailer(PreferenceStore preferences) {
        MailSettings mailerSenderWifi;
        MailSettings settings = new MailSettings();
        settings.loadWifi(preferences);
        if (settings.isWifiValid()) {
            AppLogger.log(logTag, "All MailInWifi config ok, creating mailerSenderWifi");
            mailerSenderWifi = settings;
        } else {
            return null;
        }
        return mailerSenderWifi;
    }
    //endregion

    //region BroadcastReceiver
    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.welnelin.cubamessengerapp.Broadcast":
                    // An action value that matches no case runs no handler; only the result code
                    // and abort below apply.
                    String broadcastAction = i.getStringExtra("action");
                    AppLogger.log(logTag, "broadcastAction : " + broadcastAction);
                    switch (broadcastAction) {
                        case "logout":
                            handleLogout();
                            break;
                        case "contacts":
                            handleContactsUpdate();
                            break;
                        case "messages":
                            handleMessages(i);
                            break;
                        case "balance":
                            handleBalance(i);
                            break;
                        case "change_alarm":
                            handleAlarmChange();
                            break;
                        case "checkServiceFail":
                            handleCheckServiceFail();
                            break;
                        case "CheckServiceMailChecking":
                            handleMailChecking(i);
                            break;
                        case "downloadedMessage":
                            handleDownloadedMessage(i);
                            break;
                        case "message_sent":
                            handleMessageSent(i);
                            break;
                        case "notification":
                            handleNotification(i);
                            break;
                        case "mail_quota":
                            handleMailQuota(i);
                            break;
                        case "pending_messages":
                            handlePendingMessages(i);
                            break;
                        case "login.nauta.cu":
                            showWifiLoginNotice(context);
                            break;
                    }
                    // For an ordered broadcast, these keep lower-priority receivers from handling
                    // the app broadcast after this screen did; the network and media cases below
                    // do not abort.
                    setResultCode(Activity.RESULT_CANCELED);
                    abortBroadcast();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                case "com.welnelin.cubamessengerapp.CONNECTIVITY_CHANGE":
                case WifiManager.WIFI_STATE_CHANGED_ACTION:

                    // The network cases go by current availability, not by the intent's contents:
                    // available restarts an offline schedule, unavailable takes the failure path.
                    if (ApiClient.isNetworkAvailable(context)) {

                        handleConnectivityChange();
                    } else {
                        handleCheckServiceFail();
                    }
                    break;
                case Intent.ACTION_MEDIA_BUTTON: {
                    // Only a key-down of play, pause, play-pause or stop reaches
                    // handleMediaButton; key-ups, other keys and a missing key event are ignored.
                    KeyEvent ev = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (ev == null) {
                        break;
                    }
                    if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (ev.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                handleMediaButton();
                                break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Empty here; the receiver calls it for the "contacts" action.
     */
    void handleContactsUpdate() {
        // do nothing
    }

    /**
     * Empty here; called on a key-down of play, pause, play-pause or stop.
     */
    void handleMediaButton() {
        // do nothing
    }
    //endregion
}
