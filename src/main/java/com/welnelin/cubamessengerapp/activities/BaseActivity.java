/*
 * Base class for the app's screens. In onCreate it loads the session, the card profile and the
 * per-account database. It ties each screen's time in the foreground to a broadcast receiver and a
 * two-minute sync timer, which onResume starts and onPause stops. The receiver turns connectivity
 * changes, media-button presses and the app's own "com.welnelin.cubamessengerapp.Broadcast"
 * messages into calls on hook methods, many of them empty here so subclasses can react. Syncs go
 * through runCheckService, which throttles them with static fields shared by every instance and
 * clears its busy flag only when a "checkServiceFinish" broadcast arrives.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;

import app.contacts.ContactDao;
import app.contacts.DaoHolder;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.AudioHelper;
import app.media.CommonUtils;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import app.media.PermissionUtils;
import app.media.SessionManager;
import app.media.StoragePaths;
import app.model.CardProfile;
import app.model.Contact;
import config.AppConfig;
import network.ApiRequestTask;
import network.SyncTask;

import java.io.File;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Abstract so each concrete screen supplies its own work through initViews and the empty handlers;
 * the shared fields below are assigned in onCreate and are used from onResume on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String LOG_TAG = "CMAPP_" + BaseActivity.class.getSimpleName();
    /**
     * Static, so one logout marks every activity in the process; isUserAvailable reads it, and
     * nothing in this class sets it back to false.
     */
    public static boolean loggingOut = false;
    private PeriodicCheckTask checkTask;
    private Timer timer;
    /**
     * lastCheckTime and checkRunning are static, so the throttling in runCheckService applies
     * across all screens, not per instance; lastCheckTime holds milliseconds from
     * System.currentTimeMillis().
     */
    static long lastCheckTime = 0;
    boolean ready = false;
    static boolean checkRunning = false;
    public LoadingDialog appHelper;
    /**
     * Reset in onResume, so the network-login warning appears at most once per resume.
     */
    private boolean noNetworkAlertShown = false;

    public SessionManager preferences;

    public CardProfile user;

    protected SinchService.LocalBinder sinchServiceBinder;

    /**
     * Mirrors the status icon: showStatusIcon sets it false, hideStatusIcon sets it true, and
     * imageStatusOnClick picks its dialog from it.
     */
    protected boolean isConnected = true;
    protected boolean firstRun = false;

    public DaoHolder dbManager;

    /**
     * Saved by callContact when the audio permission is missing, then replayed by
     * onRequestPermissionsResult once the user grants it.
     */
    private Contact pendingCallContact;
    private String pendingCallPhone;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach a screen only while
     * it is in the foreground.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {

                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    case ConnectivityManager.CONNECTIVITY_ACTION:

                        // Wi-Fi state and connectivity changes share one path: a usable network
                        // calls the onNetworkConnected hook; otherwise the offline icon is shown,
                        // but only if the profile is ready.
                        if (ApiClient.isNetworkAvailable(context)) {
                            onNetworkConnected();
                        } else {
                            showOfflineStatus();
                        }

                        break;

                    case Intent.ACTION_MEDIA_BUTTON:
                        KeyEvent event = intent.getParcelableExtra( Intent.EXTRA_KEY_EVENT );

                        // Returns from onReceive entirely, skipping the break, when the intent
                        // carries no key event.
                        if ( event == null ) {
                            return;
                        }

                        int action2 = event.getAction();

                        // Only key-down events count, so one press with its down and up events
                        // triggers handleMediaButton once.
                        if ( action2 == KeyEvent.ACTION_DOWN ) {

                            switch ( event.getKeyCode() ) {
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    handleMediaButton();
                                    break;
                                default:
                                    break;
                            }

                        }
                        break;

                    case "com.welnelin.cubamessengerapp.Broadcast":
                        String broadcastAction = intent.getStringExtra("action");
                        AppLogger.log(LOG_TAG, "broadcastAction : " + broadcastAction);

                        // An app broadcast without an "action" extra throws NullPointerException
                        // here rather than reaching the default case.
                        Objects.requireNonNull(broadcastAction);
                        switch (broadcastAction) {
                            case "checkServiceFinish":
                                // Clears the busy flag set by runCheckService, so the next sync
                                // can start once the 5-second spacing has passed instead of
                                // waiting out the 90-second limit.
                                checkRunning = false;
                                break;

                            case "downloadedMessage":
                                handleDownloadedMessage(intent);
                                break;

                            case "message_sent":
                                handleMessageSent(intent);
                                break;

                            case "logout":
                                // logout clears the session and sets user to null, then openLogin
                                // starts the login screen with an empty phone and finishes this
                                // one.
                                logout();
                                openLogin("");
                                break;

                            case "contacts":
                                handleContactsUpdate();
                                break;

                            case "messages":
                                handleNewMessages(intent);
                                break;

                            case "balance":
                                handleBalanceUpdate(intent);
                                break;

                            case "login.nauta.cu":
                                showNautaLoginWarning(context);
                                break;

                            case "recarga_cuba":
                                handleRechargeCuba(intent);
                                break;

                            case "change_alarm":
                                onAlarmChanged();
                                break;

                            case "mentirijilla":

                                try {
                                    // Calls the listener with an empty ApiResponse, so whichever
                                    // onMessageEvent override is active runs as if a response had
                                    // arrived.
                                    messageListener.onResponse(new ApiResponse());
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                                break;

                            case "notification":
                                handleBannerUpdate(intent);
                                break;

                            case "checkServiceFail":
                                showOfflineStatus();
                                break;

                            case "recarga_llamadas":
                                handleCallRecharge(intent);
                                break;

                            default:
                                break;
                        }

                        //Don't continue distributing the Broadcast!
                        setResultCode(0);
                        // Applies to every app action, including unknown ones; together with the
                        // filter priority of 2 set in onResume, this keeps lower-priority
                        // receivers from getting ordered app broadcasts.
                        abortBroadcast();

                        break;
                }
            }
        }
    };



    /**
     * A method reference, so calls reach the subclass override of onMessageEvent; this is the
     * listener runCheckService hands to SyncTask.
     */
    JsonCallback messageListener = this::onMessageEvent;

    void onSessionReset() {}

    /**
     * Enables the up arrow; pressing it reaches onSupportNavigateUp, which behaves as back.
     */
    void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }


    }

    void initViews() {}

    public SinchService.LocalBinder getSinchServiceBinder() {
        return sinchServiceBinder;
    }

    /**
     * The "logout" extra is always true here, and finish removes the current screen so back does
     * not return to it.
     */
    void openLogin(String phone) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", true);
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();
    }

    void logout() {
        // Set first, so isUserAvailable returns false before the profile is cleared and nulled.
        loggingOut = true;

        preferences.logout();

        user.clear();

        user = null;

        // Removes the cached banner file, whose path StoragePaths builds from the digest of
        // "home"; a file that does not exist is skipped.
        File bannerFile = new File(StoragePaths.bannerJsonPath(getApplicationContext(), CommonUtils.digestString("home")));

        if ( bannerFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            bannerFile.delete();
        }

        // Runs last; it does nothing when no Sinch binder is set or its client is not started.
        disconnectSinch();
    }

    void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appHelper = new LoadingDialog(this);

        // initViews runs before preferences, user and dbManager are assigned, so a subclass
        // override must not use them.
        initViews();

        preferences = SessionManager.getInstance(getApplicationContext());

        user = CardProfile.getInstance(getApplicationContext());

        // firstRun is true when no database file named "cmapp_db_u" plus the account id exists
        // yet; for example, account 42 checks "cmapp_db_u42". The test runs before DaoHolder is
        // built for the same account id.
        firstRun = !getDatabasePath("cmapp_db_u" + user.accountId).exists();

        dbManager = new DaoHolder(getApplicationContext(), user.accountId);
    }

    /**
     * Checks run in this order: microphone permission, then call balance, then whether the
     * microphone is free; reliable2 decides only whether the low-balance dialog offers a recharge
     * button.
     */
    public void callContact(Contact contact, String phoneNumber) {

        // Without permission, the contact and number are stored and a dialog explains the need.
        // Its accept button requests RECORD_AUDIO with code 101, and onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            pendingCallContact = contact;
            pendingCallPhone = phoneNumber;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Permissions_AUDIO_TITLE);
            builder.setPositiveButton(R.string.Accept, (dialog, which) ->
                PermissionUtils.requestPermission(BaseActivity.this,
                        Manifest.permission.RECORD_AUDIO, 101)
            );
            builder.setNegativeButton(R.string.NotNow, null);
            builder.setMessage(R.string.Permissions_AUDIO_CALL_MESSAGE);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        // balanceCall is an int, so any value of 1 or more allows the call; 0 or less leads to the
        // insufficient-balance dialogs.
        if (user.balanceCall > 0) {

            if (AudioHelper.isRecordingSupported()) {
                Intent intent = new Intent(this, CallingActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("phone", phoneNumber);

                // Code 101 is also the permission request code, but activity results and
                // permission results arrive through separate callbacks.
                startActivityForResult(intent, 101);
            }

            else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.CallMicInUse)
                        .setMessage(R.string.CallMicInUseMessage)
                        .setIcon(R.drawable.ic_dialog_alert_cm)
                        .setPositiveButton(R.string.OK, null)
                        .setNegativeButton(R.string.CallMicInUseCloseApp, (dialog, which) ->{
                            // This button finishes the screen and then ends the whole process with
                            // System.exit(0).
                            finish();
                            System.exit(0);
                        })
                        .show();

            }
        }

        else {

            if (user.reliable2 > 0) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.InsufficientBalance)
                        .setMessage(R.string.InsufficientBalanceInCall)
                        .setIcon(R.drawable.ic_dialog_alert_cm)
                        .setPositiveButton(R.string.OK, null)
                        .setNegativeButton(R.string.SendCallRecharge, (dialog, which) -> {
                            // openRechargeCalls checks reliable2 again; the check passes here,
                            // since this dialog is built only when reliable2 is positive.
                            dialog.dismiss();
                            openRechargeCalls();
                        })
                        .show();
            }

            else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.InsufficientBalance)
                        .setMessage(R.string.InsufficientBalanceInCall)
                        .setIcon(R.drawable.ic_dialog_alert_cm)
                        .setPositiveButton(R.string.OK, null)
                        .show();

            }
        }
    }

    public void openChatScreen(Contact contact) {
        AppLogger.log(LOG_TAG, contact.toString());

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("contact", contact);

        startActivity(intent);
    }

    public void openChatForContact(Contact contact) {
        // The result of findByPhone is dereferenced directly, so it must return a Contact; an id
        // of 0 or less means no stored row, and the caller's contact is sent as it is.
        Contact storedContact = dbManager.contacts.findByPhone(contact.phone);

        if (storedContact.id > 0) {
            contact = storedContact;
        }

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
    }

    public void openContactInfoScreen(Contact contact) {
        Intent intent = new Intent(this, ContactInfoActivity.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
    }

    public void onMessageEvent(ApiResponse response) {}

    /**
     * Inside Cuba, the chat opens straight from the given contact without a database lookup;
     * outside Cuba, the stored copy is preferred and the contact info screen opens.
     */
    public void openChatOrContactInfo(Contact contact) {
        if (user.inCuba) {
            openChatScreen(contact);
            return;
        }

        Contact storedContact = dbManager.contacts.findByPhone(contact.phone);

        if (storedContact.id > 0) {
            contact = storedContact;
        }

        openContactInfoScreen(contact);
    }

    public void openContactInfo(View view) {
        // The view must carry a tag. An empty or non-numeric tag does nothing, while a tag of "17"
        // loads contact 17 and opens chat or info by the same inCuba rule as
        // openChatOrContactInfo.
        String contactId = view.getTag().toString();

        if (!contactId.isEmpty() && CommonUtils.isDigitsOnly(contactId)) {

            if (user.inCuba) {
                openChatScreen(dbManager.contacts.findById(Long.parseLong(contactId)));
                return;
            }

            openContactInfoScreen(dbManager.contacts.findById(Long.parseLong(contactId)));
        }
    }

    /**
     * Runs on the UI thread, whether called from the periodic timer or by a screen; each call that
     * passes the checks below starts one SyncTask.
     */
    public void runCheckService() {
        if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            showOfflineStatus();
            return;
        }

        if (user.authToken.isEmpty()) {
            AppLogger.log(LOG_TAG, "runCheckService : NO, auth token empty!");
            return;
        }

        AppLogger.log(LOG_TAG, "runCheckService " + (checkRunning ? "true" : "false") + " " + lastCheckTime);
        // Keeps at least 5 seconds between starts, whatever the busy flag says; with lastCheckTime
        // at 100,000, calls are turned away until 105,000.
        if (lastCheckTime + (5 * 1000) > System.currentTimeMillis() ) {
            return;
        }

        // A run still marked busy blocks new ones for 90 seconds from its start. If it started at
        // 100,000 and no finish broadcast came, a new run can begin at 190,000.
        if (checkRunning) {
            //avoid multiple consecutive checks
            if (lastCheckTime + (90.0 * 1000) > System.currentTimeMillis() ) {
                return;
            }
        }

        // Both fields are set before the task starts, so a second call arriving right after is
        // turned away by the checks above.
        checkRunning = true;
        lastCheckTime = System.currentTimeMillis();
        
        new SyncTask(
                getApplicationContext(),
                user,
                dbManager,
                messageListener,
                firstRun).runAsync();
        // Only the first sync of a new database is the initial load; later ones announce what
        // they bring.
        firstRun = false;
    }

    /**
     * Inside Cuba, a stored contact gets the RECHARGE_CONTACT screen with the stored copy, and an
     * unknown number gets RECHARGE_CONTACT_FROM_PHONE with the given contact. Outside Cuba, the
     * given contact always goes to RECHARGE_CONTACT without a lookup.
     */
    public void openRechargeForContact(Contact contact) {
        Intent intent = new Intent(this, WebViewActivity.class);

        if (user.inCuba) {

            Contact storedContact = dbManager.contacts.findByPhone(contact.phone);

            if (storedContact.id > 0) {
                contact = storedContact;
                intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT);
            }

            else {
                intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT_FROM_PHONE);
            }
        }

        else {
            intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT);
        }

        intent.putExtra(WebViewActivity.contactExtra, contact);
        startActivity(intent);
    }

    /**
     * Unlike openNautaRechargeForContact, this sends the contact as given, with no database
     * lookup.
     */
    public void openNautaRecharge(Contact contact) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA);
        intent.putExtra(WebViewActivity.contactExtra, contact);
        startActivity(intent);
    }

    public void openNautaRechargeForContact(Contact contact) {
        Contact storedContact = dbManager.contacts.findByPhone(contact.phone);

        if (storedContact.id > 0) {
            contact = storedContact;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA);
        intent.putExtra(WebViewActivity.contactExtra, contact);
        startActivity(intent);
    }

    /**
     * Does nothing unless reliable2 is positive; the whole profile goes along as the "user" extra,
     * and openRechargeCalls follows the same rule.
     */
    public void openRechargeMessages() {
        if (user.reliable2 > 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_MESSAGES);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    public void openRechargeCalls() {
        if (user.reliable2 > 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CALLS);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }
    
    public void openSupport(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.SUPPORT);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    /**
     * TRANSACTIONS_URL takes the auth token and a filter; this method passes an empty filter,
     * while the two variants below pass "llamadas" and "recargas".
     */
    public void openTransactions(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Transactions));
        intent.putExtra("url", String.format(AppConfig.TRANSACTIONS_URL, user.authToken, ""));
        startActivity(intent);
    }

    public void openCallTransactions(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Transactions));
        intent.putExtra("url", String.format(AppConfig.TRANSACTIONS_URL, user.authToken, "llamadas"));
        startActivity(intent);
    }

    public void openRechargeTransactions(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Transactions));
        intent.putExtra("url", String.format(AppConfig.TRANSACTIONS_URL, user.authToken, "recargas"));
        startActivity(intent);
    }

    /**
     * A cancelled Timer cannot be reused, so each start builds a new Timer and task. The first
     * check runs at once, then every 120 seconds until onPause cancels them.
     */
    protected void startPeriodicCheck() {
        timer = new Timer();
        checkTask = new PeriodicCheckTask();
        timer.schedule(checkTask,0, 120 * 1000);
    }

    /**
     * Timer ticks run off the UI thread, so each tick posts runCheckService through runOnUiThread,
     * since that method can reach views through showOfflineStatus.
     */
    private class PeriodicCheckTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(BaseActivity.this::runCheckService);
        }
    }

    /**
     * The icon shows the offline state; screens whose layout lacks R.id.imageStatus still get the
     * flag change.
     */
    public void showStatusIcon() {
        ImageView imgView = findViewById(R.id.imageStatus);

        if (imgView != null) {
            imgView.setVisibility(View.VISIBLE);
        }

        isConnected = false;
    }

    public void hideStatusIcon() {
        ImageView imgView = findViewById(R.id.imageStatus);

        if (imgView != null) {
            imgView.setVisibility(View.GONE);
        }

        isConnected = true;
    }

    void handleMessageSent(Intent intent) {
        // implement in children
    }

    void handleDownloadedMessage(Intent intent) {
        // implement in children
    }

    /**
     * Nothing changes until the profile reports ready, so isConnected also stays as it is.
     */
    void showOfflineStatus() {
        if (user.ready) {
            showStatusIcon();
        }
    }

    void onNetworkConnected() {
        // implement in children
    }

    void onAlarmChanged() {
        // implement in children
    }

    void handleContactsUpdate() {
        // implement in children
    }

    /**
     * Any "noSound" extra, whatever its value, silences the arrival sound set in
     * PREF_SOUND_ARRIVE; the ping to SYNC_PING_PATH is sent either way with the stored auth token.
     */
    void handleNewMessages(Intent intent) {
        if (!intent.hasExtra("noSound")) {
            AudioHelper.playRingtone(this, dbManager.config.getString(AppConfig.PREF_SOUND_ARRIVE), true);
        }

        ApiRequestTask request = new ApiRequestTask(AppConfig.SYNC_PING_PATH);
        request.putParam(AppConfig.KEY_AUTH_TOKEN, preferences.getAuthToken());
        request.start();
    }

    /**
     * Every change is skipped while the profile is not ready. Missing extras read as 0, so an
     * intent without them sets balance, reliable, reliable2 and the call balance to 0.
     */
    void handleBalanceUpdate(Intent intent) {
        float balance = intent.getFloatExtra("balance", 0);

        if (user.ready) {

            if (user.balance != balance) {
                user.balance = balance;
                preferences.setBalance(balance);
            }

            // reliable and reliable2 go into the profile unconditionally; preferences are written
            // only when they differ from the stored values.
            user.reliable = intent.getIntExtra(AppConfig.KEY_RELIABLE, 0);

            if (user.reliable != preferences.getReliable()) {
                preferences.setReliable(user.reliable);
            }

            user.reliable2 = intent.getIntExtra(AppConfig.KEY_RELIABLE2, 0);

            if (user.reliable2 != preferences.getReliable2()) {
                preferences.setReliable2(user.reliable2);
            }

            int balanceCall = intent.getIntExtra("balance_call", 0);

            if (user.balanceCall != balanceCall) {
                user.balanceCall = balanceCall;
                preferences.setBalanceCall(balanceCall);
            }

            // Only the int 1 counts as a promotion; any other value, or no extra at all, stores
            // false.
            boolean rechargePromo = intent.getIntExtra("recharge_promo", 0) == 1;
            preferences.setRechargePromo(rechargePromo);

            // Every balance update that gets this far hides the offline icon and marks the screen
            // connected.
            hideStatusIcon();
        }

    }

    void showNautaLoginWarning(Context context) {

        if (!noNetworkAlertShown) {
            noNetworkAlertShown = true;
            DialogUtils.showAlertResources(context, R.string.Nauta, R.string.NetworkWifiLoginNauta);
        }
    }

    void handleCallRecharge(Intent intent) {
        // implement in children
    }

    void handleRechargeCuba(Intent intent) {
        // implement in children
    }

    /**
     * A null or empty "notification" extra is ignored. Otherwise the HTML dialog shows now and the
     * text is saved, while onResume shows a saved one again only when getNotificationShow()
     * returns 1.
     */
    void handleBannerUpdate(Intent intent) {
        String notification = intent.getStringExtra("notification");

        if ((notification != null) && (!notification.isEmpty())) {
            DialogUtils.showHtmlDialog(this, notification);
            preferences.saveNotification(notification, 0);
        }
    }

    public void openUrl(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openRechargeNauta(View view) {
    }

    /**
     * HELP_URL gets the current time in whole seconds, so 1,234,567 ms becomes 1234, and the URL
     * differs from one second to the next.
     */
    public void openHelp(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Help));
        intent.putExtra("url", String.format(AppConfig.HELP_URL, System.currentTimeMillis() / 1000));
        startActivity(intent);
    }

    /**
     * Request code 1002 differs from the 101 used for calls, so the two activity results can be
     * told apart.
     */
    public void openContactForm(Contact contact) {
        Class cls = user.inCuba ? ContactFormInCubaActivity.class :
                ContactFormOutCubaActivity.class;

        Intent intent = new Intent(this, cls);
        intent.putExtra("contact", contact);
        startActivityForResult(intent, 1002);
    }

    public void openPrivacy(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.PrivacyPolicy));
        intent.putExtra("url", AppConfig.PRIVACY_POLICY_URL);
        startActivity(intent);
    }

    public void disconnectSinch() {

        SinchService.LocalBinder binder = getSinchServiceBinder();

        if (binder != null && binder.isClientStarted()) {
            binder.stopClient();
        }
    }

    /**
     * Replacing the stored intent lets the next onResume read extras such as "contactId" from the
     * newest launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // custom method used with back button in custom action bar
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * When the screen is marked offline but a network is available, neither dialog appears.
     */
    public void imageStatusOnClick(View view) {

        if (isConnected) {
            DialogUtils.showInfo(this, getResources().getString(R.string.Information),
                    getResources().getString(R.string.StatusOK));

        } else if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.StatusNO));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns false for good once a logout has started; otherwise it reloads a null profile from
     * CardProfile and returns true.
     */
    public boolean isUserAvailable() {
        if (loggingOut) return false;

        if (user == null) {
            user = CardProfile.getInstance(getApplicationContext());
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.hideKeyboard(this);

        // unregisterReceiver throws when the receiver is not registered, for example if onResume
        // did not finish; the exception is only logged.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        // Stops the periodic checks while the screen is hidden; onResume builds new ones.
        if (checkTask != null) checkTask.cancel();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        noNetworkAlertShown = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelin.cubamessengerapp.Broadcast");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Priority 2 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts, which lets abortBroadcast in onReceive stop those broadcasts from going
        // further.
        intentFilter.setPriority(2);

        // only for TIRAMISU
        if (Build.VERSION.SDK_INT >= 33) {
            // Both branches register the receiver as not exported; API 33 and later take the flag
            // on the platform method, and older versions go through ContextCompat.
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        } else {
            ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        dbManager.config.putLong(AppConfig.PREF_LAST_APP_OPEN, System.currentTimeMillis());
        dbManager.config.putString(AppConfig.PREF_SHOW_UNREAD_ALERT, "1");

        user.balanceCall = preferences.getBalanceCall();

        // The timer starts only for a logged-in profile, since runCheckService returns early on an
        // empty token anyway.
        if (!user.authToken.isEmpty()) {
            startPeriodicCheck();
        }

        String notification = preferences.getNotification();

        // A saved notification shows once here, because the show flag is set to 0 right after.
        if ((notification != null) && (!notification.isEmpty()) &&
                (preferences.getNotificationShow() == 1)) {
            DialogUtils.showHtmlDialog(this, notification);
            preferences.setNotificationShow(0);
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("contactId")) {
                long contactId = bundle.getLong("contactId", 0);

                if (contactId > 0) {
                    AppLogger.log(LOG_TAG, "contactId > 0");

                    // dbManager.contacts can be null here, so a ContactDao for the account is
                    // built before the lookup.
                    if (dbManager.contacts == null) {
                        dbManager.contacts = new ContactDao(getApplicationContext(), user.accountId);
                    }

                    openChatScreen(dbManager.contacts.findById(contactId));
                }

                // The extra is removed even when the id is 0 or less, so returning to this screen
                // never reopens the chat.
                getIntent().removeExtra("contactId");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // callContact runs again with the saved contact and number, and this time it
                    // passes the permission check.
                    callContact(pendingCallContact, pendingCallPhone);

                } else {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORAUDIOCALL);
                }
            }
        }
    }

    void handleMediaButton() {
        // implement in children
    }

    /**
     * Picks the number to call. A distinct landline opens a two-item menu, item 0 for the cell and
     * item 1 for the landline, each titled with its number; with hasNoPhone set, the landline is
     * called directly; otherwise the cell is called.
     */
    public void showContactMenu(View anchorView, Contact contact) {

        if (contact.hasDistinctLandline()) {
            PopupMenu popupMenu = new PopupMenu(this, anchorView);
            popupMenu.getMenuInflater().inflate(R.menu.menu_select_cell_landline, popupMenu.getMenu());
            popupMenu.getMenu().getItem(0).setTitle(getResources().getString(R.string.SelectCell) + ": " + contact.phone);
            popupMenu.getMenu().getItem(1).setTitle(getResources().getString(R.string.SelectLandline) +
                    ": " + contact.landline);

            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();

                if (itemId == R.id.itemSelectCell) {
                    callContact(contact, contact.phone);

                } else if (itemId == R.id.itemSelectLandline) {
                    callContact(contact, contact.landline);
                }

                return true;
            });

            popupMenu.show();

        }

        else if (contact.hasNoPhone) {
            callContact(contact, contact.landline);

        }

        else {
            callContact(contact, contact.phone);
        }

    }

}
