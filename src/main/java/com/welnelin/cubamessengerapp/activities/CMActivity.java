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
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.welnelin.cubamessengerapp.CheckService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.tasks.ConnectionCheckTask;
import com.welnelin.cubamessengerapp.tasks.MobileDataRestoreTask;
import com.welnelin.cubamessengerapp.storage.PreferenceStore;
import com.welnelin.cubamessengerapp.utils.AudioSession;
import com.welnelin.cubamessengerapp.utils.Logger;
import com.welnelin.cubamessengerapp.utils.MailCheckResult;
import com.welnelin.cubamessengerapp.utils.MicChecker;
import com.welnelin.cubamessengerapp.utils.NetworkUtils;
import com.welnelin.cubamessengerapp.utils.ProgressDialog;
import com.welnelin.cubamessengerapp.utils.Session;
import com.welnelin.cubamessengerapp.utils.DialogUtils;
import com.welnelin.cubamessengerapp.models.MailSettings;
import com.welnelin.cubamessengerapp.models.UserAccount;

import java.util.Calendar;
import java.util.HashMap;

public abstract class CMActivity extends AppCompatActivity {
    //region Other fields
    private final static String logTag = "CMAPP_" + CMActivity.class.getSimpleName();
    boolean isRunning = false;

    public UserAccount userData;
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
    public static int activeCount = 0;
    MenuItem mailMenuItem;
    public static long lastUpdateTime = 0;
    public static boolean mailChecking = false;
    public static AlarmManager alarmManager = null;
    public static Intent checkServiceIntent = null;
    public static PendingIntent checkServicePendingIntent = null;
    public static long checkInterval = 60000L;
    boolean iconToggle = false;
    Handler handler = new Handler();
    ProgressDialog statusDialog;
    private boolean nautaAlertShown = false;

    protected boolean imageStatusOk = true;

    Runnable iconBlinker = new Runnable() {
        @Override public void run() {
            try {
                mailMenuItem.setIcon(iconToggle ? R.drawable.mail_connecting_1 : R.drawable.mail_connecting_2);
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
        this.statusDialog = new ProgressDialog(this);

        initialize();
        this.settings = Session.getInstance(getApplicationContext());
        this.userData = UserAccount.getInstance(getApplicationContext());
        this.preferences = new PreferenceStore(getApplicationContext(), this.userData.id);
    }

    @Override
    public void onResume() {
        super.onResume();
        nautaAlertShown = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnelin.cubamessengerapp.Broadcast");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(2);
        registerReceiver(actionReceiver, filter);

        this.preferences.put(AppConstants.PREF_LAST_RESUME_TIME, System.currentTimeMillis());
        this.preferences.put(AppConstants.PREF_RESUMED, "1");
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioSession.release(this);
        try {
            unregisterReceiver(actionReceiver);
        } catch(Exception e) {
            Logger.log(logTag, e);
        }
    }

    //region ActionBar handling
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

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
        setResult(RESULT_OK);
        finish();
    }

    // region Actions handling methods

    void handleMessages(Intent i) {
        if (!i.hasExtra("noSound")) {
            MicChecker.playNotification(this, this.preferences.getString(AppConstants.PREF_MESSAGE_SOUND), true);
        }
        scheduleCheck(AppConstants.INTERVAL_ACTIVE);
    }

    void handleBalance(Intent i) {
        float balance = i.getFloatExtra("balance", 0.0f);
        if (userData.payingUser) {
            if (userData.balance != balance) {
                this.userData.balance = balance;
                this.settings.setBalance(this.userData.balance);

                if (this.userData.balance <= 0) {
                    scheduleCheck(AppConstants.INTERVAL_NO_BALANCE);
                } else {
                    scheduleCheck(AppConstants.INTERVAL_ACTIVE);
                }
            }

            this.settings.saveUser(this.userData);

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
            boolean inPromo = (recharge_promo == 1);
            this.settings.setRechargePromo(inPromo);

            hideStatusImage();
        }
    }

    void handlePendingMessages(Intent i) {
        int pendingMessages = i.getIntExtra("pendingMessages", 0);
        int lastPendingMessages = settings.getPendingMessages();
        if (userData.inCuba || pendingMessages != lastPendingMessages) {
            this.settings.setPendingMessages(pendingMessages);
            if (pendingMessages > 0) {
                if ( userData.payingUser ) {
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
                    onCountChanged(pendingMessages);
                }
            }
        }
    }

    private void onRechargeClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(CMActivity.this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.PageType.RECHARGE_MESSAGES);
        intent.putExtra("user", userData);
        startActivityForResult(intent, 1000);
    }

    void handleAlarmChange() {
        if (userData.balance <= 0 && userData.payingUser) {
            scheduleCheck(AppConstants.INTERVAL_NO_BALANCE);
        } else {
            scheduleCheck(AppConstants.INTERVAL_DEFAULT);
        }
    }

    void showWifiLoginNotice(Context context) {
        if (nautaAlertShown) {
            return;
        }
        nautaAlertShown = true;
        DialogUtils.showAlert(context, R.string.Nauta, R.string.NetworkWifiLoginNauta);
    }

    void handleNotification(Intent i) {
        // do nothing
    }

    void handleLogout() {
        // do nothing
    }

    void handleCheckServiceFail() {
        if (userData.payingUser) {
            showStatusImage();
            scheduleCheck(AppConstants.INTERVAL_OFFLINE);
        }
    }

    void handleConnectivityChange() {
        if (checkInterval == AppConstants.INTERVAL_OFFLINE) {
            setCheckInterval(AppConstants.INTERVAL_OFFLINE, true);
        }
    }

    void handleMailChecking(Intent i) {
        mailChecking = i.getIntExtra("mailChecking", 0) == 1;
        if (mailMenuItem != null) {
            if (mailChecking) {
                iconToggle = false;
                iconBlinker.run();
            } else {
                handler.removeCallbacks(iconBlinker);
                boolean isNautaOn = preferences.getBoolean(AppConstants.PREF_NAUTA_MAIL_ENABLED);
                boolean isWiFiOn = preferences.getBoolean(AppConstants.PREF_WIFI_MAIL_ENABLED);
                int networkType = NetworkUtils.getConnectionType(getApplicationContext());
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

        if ( version.isEmpty() ) {
            return;
        }

        if (! version.matches("\\d\\d\\.\\d+") ) {
            return;
        }

        Float v = Float.valueOf(version);
        Float current = Float.valueOf(getResources().getString(R.string.app_version));

        if (v > current) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(String.format(getResources().getString(R.string.NewVersion), version))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.NewVersionOK, null)
                    .setNegativeButton(R.string.NewVersionUpdate, (DialogInterface dialog, int which) -> onUpdateClick(dialog, which))
                    .show();
        }
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getResources().getString(R.string.app_package))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.app_package))));
        }
    }

    public void handleStatusResult(String result) {
        this.statusDialog.hide();
        if ( result.isEmpty() ) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.StatusNO));
        } else {
            hideStatusImage();
            setCheckInterval(AppConstants.INTERVAL_DEFAULT, true);
        }
    }

    public void hideStatusImage() {
        ImageView imageStatus = (ImageView) findViewById(R.id.imageStatus);
        if ( imageStatus != null ) {
            imageStatus.setVisibility(View.GONE);
        }

        imageStatusOk = true;
    }

    public void showStatusImage() {
        ImageView imageStatus = (ImageView) findViewById(R.id.imageStatus);
        if ( imageStatus != null ) {
            imageStatus.setVisibility(View.VISIBLE);
        }

        imageStatusOk = false;
    }

    // endregion

    public void imageStatusOnClick(View v) {
        if ( imageStatusOk ) {
            DialogUtils.showInfo(this, getResources().getString(R.string.Information), getResources().getString(R.string.StatusOK));
        } else if ( NetworkUtils.isConnected(getApplicationContext()) ) {
            this.statusDialog.show(getResources().getString(R.string.Checking));
            HashMap<String, String> data = new HashMap<>();
            data.put(AppConstants.PARAM_CHECK_CONNECTION, "1");
            new ConnectionCheckTask(this, data, ConnectionCheckTask.CheckType.CHECK_CONNECTION).start();
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.StatusNO));
        }
    }

    //region Service-related methods
    public void startCheckServiceAfterCheck() {
        if (this.userData.payingUser && this.userData.balance <= 0) {
            startCheckService(AppConstants.INTERVAL_NO_BALANCE, false);
        } else {
            startCheckService(AppConstants.INTERVAL_DEFAULT, false);
        }
    }

    public void startCheckService(long seconds, boolean noCredentials) {
        stopCheckService();

        checkServiceIntent = new Intent(getApplicationContext(), CheckService.class);
        checkServiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!noCredentials) {
            checkServiceIntent.putExtra("userId", this.userData.id);
            if (this.userData.inCuba) {
                checkInterval = seconds =  AppConstants.INTERVAL_ACTIVE;
                checkServiceIntent.putExtra("userPhoneNumber", this.userData.getPhoneNumber());
            } else {
                checkServiceIntent.putExtra("userEmail", this.userData.email);
                checkServiceIntent.putExtra("userPassword", this.userData.password);
            }
            checkServiceIntent.putExtra("isInCuba", this.userData.inCuba);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CheckService.startCompat(this, checkServiceIntent);
        } else {
            startService(checkServiceIntent);
        }

        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        checkServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, checkServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar firstMillis = Calendar.getInstance();
        firstMillis.add(Calendar.SECOND, 15);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis.getTimeInMillis(), seconds, checkServicePendingIntent);
    }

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

    public void scheduleCheck(long value) {
        if ( this.userData.inCuba ) {
            setCheckInterval(AppConstants.INTERVAL_ACTIVE, false);
        } else {
            setCheckInterval(value, false);
        }
    }

    public void setCheckInterval(long value, boolean force) {
        if ( force || checkInterval != value ) {
            checkInterval = value;
            stopCheckService();
            startCheckService(value, false);
        }
    }

    public static void onActivityClosed(Activity activity) {
        Context context = activity.getApplicationContext();
        boolean connected = (NetworkUtils.getConnectionType(context) != 0);
        activeCount--;
        if ( pendingServiceStart && connected && activeCount <= 0 ) {
            activeCount = 0;
            pendingServiceStart = false;
            new MobileDataRestoreTask(activity).execute();
        }
    }

    public MailCheckResult createNautaMailer(PreferenceStore preferences) {
        MailCheckResult mailerSenderNauta;
        MailSettings settings = new MailSettings();
        settings.loadNauta(preferences);
        if (settings.isNautaValid()) {
            Logger.log(logTag, "All nauta config ok, creating mailerSenderNauta");
            mailerSenderNauta = new MailCheckResult(settings);
        } else {
            return null;
        }
        return mailerSenderNauta;
    }

    void initialize() {
        // here to override
    }

    public MailCheckResult createWifiMailer(PreferenceStore preferences) {
        MailCheckResult mailerSenderWifi;
        MailSettings settings = new MailSettings();
        settings.loadWifi(preferences);
        if (settings.isWifiValid()) {
            Logger.log(logTag, "All MailInWifi config ok, creating mailerSenderWifi");
            mailerSenderWifi = new MailCheckResult(settings);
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
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.welnelin.cubamessengerapp.Broadcast":
                    String broadcastAction = i.getStringExtra("action");
                    Logger.log(logTag, "broadcastAction : " + broadcastAction);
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
                    setResultCode(Activity.RESULT_CANCELED);
                    abortBroadcast();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (NetworkUtils.isConnected(context)) {
                        handleConnectivityChange();
                    } else {
                        handleCheckServiceFail();
                    }
                    break;
                case Intent.ACTION_MEDIA_BUTTON: {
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

    void handleContactsUpdate() {
        // do nothing
    }

    void handleMediaButton() {
        // do nothing
    }
    //endregion
}
