/*
 * Runs the app's main screen: a bottom navigation bar whose items swap tab fragments inside
 * layoutContent, with the menu, request parameters and background work chosen by userData.inCuba.
 * onCreate only binds views and, after recreation, rebuilds the per-account stores. The first
 * onResume, while isRunning is false, creates the stores, picks the menu and opens the starting
 * tab; every resume then handles launch extras and notifications, plus either the online sync and
 * version check or the in-Cuba pending-mail and warning dialogs. currentFragment is set only by
 * showFragment, and menu reselection, selectFragment refreshes and saved state all key off it.
 * Mail checks flow from connectAndCheckMail through a network-specific task into checkMail, which
 * shares activeCount, mailChecking and disconnectMobileData so mobile data is switched off after
 * the last check; every logout path ends in handleLogout, which finishes the activity.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.CMFirebaseInstanceIDService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.common.AppConstants;
import com.welnelin.cubamessengerapp.common.BadgeUtils;
import com.welnelin.cubamessengerapp.helpers.AsyncHttpPost;
import com.welnelin.cubamessengerapp.helpers.MailReader;
import com.welnelin.cubamessengerapp.helpers.NetworkHelper;
import com.welnelin.cubamessengerapp.tasks.ConnectionCheckTask;
import com.welnelin.cubamessengerapp.tasks.DataConnectionWaitTask;
import com.welnelin.cubamessengerapp.tasks.FragmentRefreshTask;
import com.welnelin.cubamessengerapp.tasks.WifiMailCheckTask;
import com.welnelin.cubamessengerapp.utils.DateFormatter;
import com.welnelin.cubamessengerapp.utils.DeviceInfo;
import com.welnelin.cubamessengerapp.utils.FileUtils;
import com.welnelin.cubamessengerapp.utils.NetworkUtils;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import com.welnelin.cubamessengerapp.utils.StringEncoder;
import com.welnelin.cubamessengerapp.utils.cache.CacheInitializer;
import com.welnelin.cubamessengerapp.models.MailSettings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.util.HashMap;

import app.contacts.CallDao;
import app.contacts.ContactDao;
import app.contacts.DaoHolder;
import app.contacts.MessageDao;
import app.contacts.RechargeDao;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.EmojiUtils;
import app.media.JsonCallback;
import app.media.PermissionUtils;
import app.model.CardProfile;
import app.model.Contact;
import config.AppConfig;
import network.ApiRequestTask;
import network.SyncTask;

/**
 * Tabs are told apart by fragment tag strings such as "fragment_chats". The same tags are used by
 * showFragment, selectFragment, the saved instance state and the menu reselection switches, so a
 * new tab needs its tag added to each of them.
 */
public class MainActivity extends CMActivity {

    private static final String TAG = "CMAPP_" + MainActivity.class.getSimpleName();
    /**
     * Static, so a recreated activity still honours the five-minute gap since the last in-Cuba
     * warning. It holds epoch milliseconds, and the starting 0 lets the first check pass.
     */
    public static long lastWarningTime = 0;
    @BindView(R.id.navigation)BottomNavigationView navigation;
    @BindView(R.id.layoutContent) FrameLayout layoutContent;
    @BindView(R.id.floatingActionKeyboard) FloatingActionButton floatingActionKeyboard;
    @BindView(R.id.floatingActionNauta) FloatingActionButton floatingActionNauta;
    @BindView(R.id.textTitle) TextView textTitle;
    @BindView(R.id.imageLogo) ImageView imageLogo;
    public LayoutInflater inflater;
    /**
     * The stores are opened for userData.accountId by createStores or by the restore branch of
     * onCreate. onNewIntent builds contactStore on its own if it is still null.
     */
    public ContactDao contactStore;
    public MessageDao messageStore;
    public CallDao callLogStore;
    public RechargeDao rechargeStore;
    /**
     * balanceStore and rechargeStore are separate RechargeDao instances for the same account.
     */
    public RechargeDao balanceStore;

    /**
     * Set by handleLogout after userData is cleared to null. onPause checks it first, so it never
     * reads the cleared profile while the activity finishes.
     */
    private boolean loggingOut = false;
    /**
     * Set only by the two in-Cuba logout branches before they call handleLogout, so handleLogout
     * skips opening LoginActivity and those branches open RegisterCubaActivity instead.
     */
    private boolean registrationPending = false;
    /**
     * Registered by watchConnectivity for online accounts and unregistered in onDestroy; null
     * means nothing is registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * True while this activity has switched mobile data on for a mail check. The MailReader
     * callback in checkMail switches data off again and clears the flag once activeCount reaches
     * zero.
     */
    public boolean disconnectMobileData = false;
    /**
     * Starts true and is cleared after the first verifyPhone launch from handleIntentExtras, so
     * the verification screen opens at most once per activity instance.
     */
    private boolean phoneVerificationPending = true;
    /**
     * Taken from the "justLogin" extra on the first resume and reset to false in onPause.
     */
    boolean justLoggedIn = false;
    /**
     * True while the in-Cuba warning dialog is open; both dialog buttons reset it, and it keeps
     * resumes from stacking a second copy.
     */
    private boolean warningShown = false;
    /**
     * Which menu is inflated: 0 before any, 1 for the in-Cuba menu, 2 for navigation_reliable and
     * 3 for the plain navigation menu. updateNavigationMenu compares against it so it only clears
     * and re-inflates when the kind of menu changes.
     */
    int navigationMode = 0;
    /**
     * True when onCreate received saved state. onResume then reopens activeFragmentTag instead of
     * chats, and handleIntentExtras skips opening a chat or the phone verification.
     */
    boolean restoredFromState = false;
    String activeFragmentTag = "";
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * The visible tab fragment; it stays null until the first showFragment call.
     */
    MainActivityFragment currentFragment = null;

    /**
     * Routes every menu selection, including ones triggered by setSelectedItemId or performClick,
     * through onNavigationItemSelected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = item -> onNavigationItemSelected(item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // After recreation, the stores are built here, and restoredFromState later makes onResume
        // reopen the saved tab.
        if (savedInstanceState != null) {
            AppLogger.log(TAG, "Restoring savedInstanceState");
            messageStore = new MessageDao(getApplicationContext(), userData.accountId);
            contactStore = new ContactDao(getApplicationContext(), userData.accountId);
            callLogStore = new CallDao(getApplicationContext(), userData.accountId);
            rechargeStore = new RechargeDao(getApplicationContext(), userData.accountId);
            balanceStore = new RechargeDao(getApplicationContext(), userData.accountId);
            restoredFromState = true;
            activeFragmentTag = savedInstanceState.getString("stateFragmentActive");
        }

        // The layout has to be set before ButterKnife.bind, otherwise the bound views are not
        // found.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
    }

    /**
     * On the first resume it also shows a tab, which needs the views bound in onCreate and the
     * stores made in initServices. The steps after the first-run block repeat on every resume.
     */
    @Override
    public void onResume() {
        AppLogger.log(TAG, "onResume");
        super.onResume();

        // isRunning guards one-time setup and is set true at the end of this block, so later
        // resumes skip store creation, menu inflation and opening the first tab.
        if (!isRunning) {
            initServices();
            justLoggedIn = getIntent().hasExtra("justLogin");

            // Online accounts get online request parameters, a push token upload and the
            // connectivity watcher. In-Cuba accounts get Cuba parameters and their fixed menu
            // here, while the online menu is inflated later by updateNavigationMenu.
            if (!userData.inCuba) {
                RequestParams.setupOnline(this);
                CMFirebaseInstanceIDService.fetchAndSendToken(getApplicationContext());
                watchConnectivity();
            } else {
                RequestParams.setupCuba(this);
                navigation.inflateMenu(R.menu.navigation_cuba);
                navigationMode = 1;
            }

            setupToolbar();
            navigation.setOnNavigationItemSelectedListener(navigationListener);
            DialogUtils.showFirstRunDialog(this, userData.inCuba ? "dialog_changes_version_%s_in_cuba" : "dialog_changes_version_%s_out_cuba");

            // A fresh start opens chats. A restore reopens the saved tag, and any unknown or empty
            // tag falls back to chats through the default case.
            if (!restoredFromState) {
                showChats();
            } else {
                switch (activeFragmentTag) {
                    case "fragment_chats": showChats(); break;
                    case "fragment_recharges": showRecharges(); break;
                    case "fragment_calls": showCalls(); break;
                    case "fragment_contacts": showContacts(); break;
                    case "fragment_settings": showSettings(); break;
                    case "fragment_balance": showBalance(); break;
                    default: showChats(); break;
                }
            }

            boolean online = !userData.inCuba;

            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The storage rationale is posted one second (1000 ms) later instead of being
                // shown during first-time setup.
                new Handler().postDelayed(this::requestStoragePermission, 1000);
            }

            isRunning = true;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification with id 0 once the main screen is visible.
        if (notificationManager != null) notificationManager.cancel(0);

        // Only online accounts that isSupported rejects try the device-number check in
        // verifyDeviceAccount.
        if (!userData.inCuba && !userData.isSupported(preferences)) {
            verifyDeviceAccount();
        }

        handleIntentExtras();
        String notification = settings.getNotification();

        // A saved notification swaps the logo for the notification icon, and tapping it reopens
        // the message. The dialog opens automatically only while the show flag is 1, and resetting
        // the flag to 0 keeps it from reopening on the next resume.
        if (notification != null && !notification.isEmpty()) {
            if (imageLogo != null) {
                imageLogo.setImageResource(R.mipmap.app_logo_notification);
                imageLogo.setOnClickListener(v -> openNotification(notification, v));
            }
            if (settings.getNotificationShow() == 1) {
                DialogUtils.showHtmlDialog(this, notification);
                settings.setNotificationShow(0);
            }
        } else {
            // Without a notification, tapping the logo acts like tapping the chats item.
            if (imageLogo != null) {
                imageLogo.setImageResource(R.mipmap.app_icon);
                imageLogo.setOnClickListener(this::openChats);
            }
        }

        if (!userData.inCuba) {
            BadgeUtils.update(this, userData.accountId);

            // The version check runs at most once per formatted calendar date. If the stored date
            // string equals today's, the request is skipped until the date string changes.
            if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                String lastCheck = settings.getLastVersionCheck();
                String today = DateFormatter.formatDate(System.currentTimeMillis());
                if (!today.equals(lastCheck)) {
                    settings.setLastVersionCheck(today);
                    HashMap<String, String> params = new HashMap<>();
                    params.put(AppConstants.VERSION_CHECK_PARAM, "1");
                    new ConnectionCheckTask(this, params, ConnectionCheckTask.CheckType.CHECK_VERSION).start();
                }
            }

            // The profile is reloaded before the settings tab refresh and the menu update, because
            // updateNavigationMenu chooses the menu from reliable2.
            userData = CardProfile.getInstance(getApplicationContext());
            selectFragment("fragment_settings");
            updateNavigationMenu();

            SyncTask dataSyncTask = new SyncTask(getApplicationContext(), userData, new DaoHolder(getApplicationContext(), userData.accountId), null, false);
            // The sync needs an auth token, as in BaseActivity.runCheckService (a mail-era login has none)
            if (!userData.authToken.isEmpty()) dataSyncTask.runAsync();
        } else {
            // In Cuba, a stored count of pending mail messages opens the pending-mail dialog once;
            // the count is zeroed first so the next resume does not reopen it.
            int pendingMessageCount = settings.getPendingMessagesNotif();
            if (pendingMessageCount > 0) {
                settings.setPendingMessagesNotif(0);
                onCountChanged(pendingMessageCount);
            }

            // Show the in-Cuba warning at most once every five minutes
            if (lastWarningTime + 300000L < System.currentTimeMillis() && !warningShown) {
                warningShown = true;
                lastWarningTime = System.currentTimeMillis();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Warning)
                        .setMessage(R.string.WarningInCuba)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.Download, (dialog, which) -> openDownloadPage(dialog, which))
                        .setNegativeButton(R.string.OK, (dialog, which) -> dismissWarning(dialog, which))
                        .show();
            }

            // Reselects the in-Cuba menu item that matches the current tab.
            updateBottomNavigation();
        }
    }

    /**
     * Runs from the delayed handler in onResume, passing request code 0 to the rationale helper.
     */
    private void requestStoragePermission() {
        PermissionUtils.showPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, R.string.Permissions_WRITE_EXTERNAL_STORAGE);
    }

    private void openNotification(String notification, View v) {
        DialogUtils.showHtmlDialog(this, notification);
    }

    /**
     * performClick goes through the navigation listener, so the chats tab opens the same way as a
     * tap on its item.
     */
    private void openChats(View v) {
        ((BottomNavigationView)findViewById(R.id.navigation)).findViewById(R.id.navigation_chats).performClick();
    }

    /**
     * Clears warningShown so a later resume can show the warning again after five minutes, then
     * opens the download page.
     */
    private void openDownloadPage(DialogInterface dialog, int which) {
        warningShown = false;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/download/")));
    }

    private void dismissWarning(DialogInterface dialog, int which) {
        warningShown = false;
    }

    /**
     * The saved tag is read back in onCreate as activeFragmentTag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLogger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("stateFragmentActive", currentFragment.getTag());
    }

    /**
     * Works on the delivered intent itself, because it is not stored with setIntent. Each handled
     * extra is removed from that intent after use.
     */
    @Override
    public void onNewIntent(Intent intent) {
        AppLogger.log(TAG, "onNewIntent");
        if (intent == null) return;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("contactId")) {
                // A missing or non-positive id opens nothing, but the extra is still removed.
                long contactId = extras.getLong("contactId", 0);
                if (contactId > 0) {
                    // The stores may not exist yet if this arrives before the first onResume has
                    // run initServices.
                    if (contactStore == null) {
                        contactStore = new ContactDao(getApplicationContext(), userData.accountId);
                    }
                    Contact contact = contactStore.findById(contactId);
                    openChat(contact);
                }
                intent.removeExtra("contactId");
            }

            if (extras.containsKey("notification")) {
                AppLogger.log(TAG, "Show notification onNewIntent");
                String notification = extras.getString("notification");

                if (notification != null && !notification.isEmpty() && settings.getNotificationShow() == 1) {
                    DialogUtils.showHtmlDialog(this, notification);
                    settings.setNotificationShow(0);
                }
                intent.removeExtra("notification");
            }

            // The quota percentage comes from settings, not from the intent. The extra only
            // triggers the alert, whose title changes once the stored value reaches 100.
            if (extras.containsKey("mail_quota")) {
                long quotaPercent = settings.getMailQuota();
                String title = quotaPercent >= 100 ? "Correo lleno" : "Correo casi lleno";
                String text = "Tu correo está al " + quotaPercent + "%, te recomendamos acceder al correo y eliminar mensajes.";
                DialogUtils.showAlert(this, title, text);
                intent.removeExtra("mail_quota");
            }
        }
    }

    /**
     * Before pausing, schedules the next balance check. An online account with balance 0 or less
     * uses BALANCE_SMS, an online account with a positive balance uses BALANCE_USD, and an in-Cuba
     * account uses BALANCE_CUP. This is skipped after logout because userData is null by then.
     */
    @Override
    public void onPause() {
        AppLogger.log(TAG, "onPause");
        if (!loggingOut) {
            if (userData.balance <= 0 && !userData.inCuba) {
                scheduleCheck(AppConstants.BALANCE_SMS);
            } else if (!userData.inCuba) {
                scheduleCheck(AppConstants.BALANCE_USD);
            } else {
                scheduleCheck(AppConstants.BALANCE_CUP);
            }
        }
        super.onPause();
        justLoggedIn = false;
    }

    /**
     * Reads the launch intent. A contactId opens that chat unless the activity was restored, and
     * the extra is removed so it does not reopen on the next resume. Without one, the chats or
     * settings tab starts the check service for supported accounts; otherwise it asks for phone
     * verification once and stops the service. Online accounts with balance 0 or less also get a
     * no-balance toast.
     */
    void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("contactId")) {
            if (!restoredFromState) {
                Contact contact = contactStore.findById(extras.getLong("contactId"));
                openChat(contact);
                getIntent().removeExtra("contactId");
            }
        } else {
            if (currentFragment != null) {
                String tag = currentFragment.getTag();
                if (tag != null && (tag.equals("fragment_chats") || tag.equals("fragment_settings"))) {
                    if (userData.isSupported(preferences)) {
                        startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
                    } else {
                        if (phoneVerificationPending && !restoredFromState) {
                            verifyPhone();
                            phoneVerificationPending = false;
                        }
                        stopCheckService();
                    }

                    if (!userData.inCuba && userData.balance <= 0) {
                        DialogUtils.showToastResource(getApplicationContext(), R.string.NoBalanceMessage);
                    }
                }
            }
        }

        // The launch extra only triggers the dialog; the text is read from settings, and the show
        // flag limits it to one display.
        if (extras != null && extras.containsKey("notification")) {
            String notification = settings.getNotification();
            if (notification != null && !notification.isEmpty() && settings.getNotificationShow() == 1) {
                DialogUtils.showHtmlDialog(this, notification);
                settings.setNotificationShow(0);
            }
        }

        if (extras != null && extras.containsKey("mail_quota")) {
            long quotaPercent = settings.getMailQuota();
            String title = quotaPercent >= 100 ? "Correo lleno" : "Correo casi lleno";
            String text = "Tu correo está al " + quotaPercent + "%, te recomendamos acceder al correo y eliminar mensajes.";
            DialogUtils.showAlert(this, title, text);
        }
    }

    /**
     * Must run before any tab is shown, because the fragments read the stores created here. The
     * cache initialisation runs on the thread pool, so it may still be running when the first tab
     * appears.
     */
    void initServices() {
        new CacheLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        EmojiUtils.initSmileys(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createStores();
    }

    @Override
    void initialize() {}

    /**
     * Its result is a fixed false and is not read; the task exists to run CacheInitializer off the
     * main thread.
     */
    public class CacheLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... unused) {
            CacheInitializer.init(getApplicationContext());
            return false;
        }
    }

    /**
     * Online accounts with reliable2 above 0 get navigation_reliable (chats, recharges, calls,
     * contacts, settings); the rest get navigation (chats, contacts, settings, balance).
     * Re-inflating drops the selection, so the current tab's item is reselected, which runs its
     * show method through the listener. A tab missing from the new menu falls back to chats; for
     * example, with balance open when reliable2 turns positive, chats is shown.
     */
    public void updateNavigationMenu() {
        if (userData.reliable2 > 0 && navigationMode != 2) {
            navigation.getMenu().clear();
            navigation.inflateMenu(R.menu.navigation_reliable);
            navigationMode = 2;

            String tag = currentFragment.getTag();
            if (tag != null) {
                int selectedMenuItem = 0;
                switch (tag) {
                    case "fragment_chats": selectedMenuItem = 0; break;
                    case "fragment_recharges": selectedMenuItem = 1; break;
                    case "fragment_calls": selectedMenuItem = 2; break;
                    case "fragment_contacts": selectedMenuItem = 3; break;
                    case "fragment_settings": selectedMenuItem = 4; break;
                    default: selectedMenuItem = -1; break;
                }

                switch (selectedMenuItem) {
                    case 0: navigation.setSelectedItemId(R.id.navigation_chats); break;
                    case 1: navigation.setSelectedItemId(R.id.navigation_recharges); break;
                    case 2: navigation.setSelectedItemId(R.id.navigation_calls); break;
                    case 3: navigation.setSelectedItemId(R.id.navigation_contacts); break;
                    case 4: navigation.setSelectedItemId(R.id.navigation_settings); break;
                    default: showChats(); break;
                }
            }
        } else if (userData.reliable2 <= 0 && navigationMode != 3) {
            navigation.getMenu().clear();
            navigation.inflateMenu(R.menu.navigation);
            navigationMode = 3;

            String tag = currentFragment.getTag();
            if (tag != null) {
                int selectedMenuItem = 0;
                switch (tag) {
                    case "fragment_chats": selectedMenuItem = 0; break;
                    case "fragment_contacts": selectedMenuItem = 1; break;
                    case "fragment_settings": selectedMenuItem = 2; break;
                    case "fragment_balance": selectedMenuItem = 3; break;
                    default: selectedMenuItem = -1; break;
                }

                switch (selectedMenuItem) {
                    case 0: navigation.setSelectedItemId(R.id.navigation_chats); break;
                    case 1: navigation.setSelectedItemId(R.id.navigation_contacts); break;
                    case 2: navigation.setSelectedItemId(R.id.navigation_settings); break;
                    case 3: navigation.setSelectedItemId(R.id.navigation_balance); break;
                    default: showChats(); break;
                }
            }
        }

        // The promo icon goes on the recharges item only when the reliable menu, the only one with
        // that item, is active.
        if (navigationMode == 2 && settings.isRechargePromo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the icon's tint mode is set to DST, which keeps the icon's own
                // colours instead of the navigation tint.
                navigation.getMenu().findItem(R.id.navigation_recharges).setIcon(R.mipmap.recharges_promo).getIcon().setTintMode(PorterDuff.Mode.DST);
            } else {
                navigation.getMenu().findItem(R.id.navigation_recharges).setIcon(R.mipmap.recharges_promo);
            }
        }
    }

    /**
     * The in-Cuba menu has only chats, contacts and settings, so any other current tag falls back
     * to chats.
     */
    public void updateBottomNavigation() {
        AppLogger.log(TAG, "updateBottomViewCuba");

        String tag = currentFragment.getTag();
        if (tag != null) {
            int selectedMenuItem = -1;
            switch (tag) {
                case "fragment_chats": selectedMenuItem = 0; break;
                case "fragment_contacts": selectedMenuItem = 1; break;
                case "fragment_settings": selectedMenuItem = 2; break;
                default: selectedMenuItem = -1; break;
            }

            switch (selectedMenuItem) {
                case 0: AppLogger.log(TAG, "updateBottomViewCuba FRAGMENT_CHATS"); navigation.setSelectedItemId(R.id.navigation_chats); break;
                case 1: AppLogger.log(TAG, "updateBottomViewCuba FRAGMENT_CONTACTS"); navigation.setSelectedItemId(R.id.navigation_contacts); break;
                case 2: AppLogger.log(TAG, "updateBottomViewCuba FRAGMENT_SETTINGS"); navigation.setSelectedItemId(R.id.navigation_settings); break;
                default: showChats(); break;
            }
        }
    }

    @Override
    void setupToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Every store is opened for the current userData.accountId, so this has to run after userData
     * is loaded.
     */
    private void createStores() {
        contactStore = new ContactDao(getApplicationContext(), userData.accountId);
        messageStore = new MessageDao(getApplicationContext(), userData.accountId);
        callLogStore = new CallDao(getApplicationContext(), userData.accountId);
        rechargeStore = new RechargeDao(getApplicationContext(), userData.accountId);
        balanceStore = new RechargeDao(getApplicationContext(), userData.accountId);
    }

    /**
     * Returning true marks the tapped item as selected; an unknown id returns false and leaves the
     * selection unchanged.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_chats: showChats(); return true;
            case R.id.navigation_recharges: showRecharges(); return true;
            case R.id.navigation_calls: showCalls(); return true;
            case R.id.navigation_contacts: showContacts(); return true;
            case R.id.navigation_settings: showSettings(); return true;
            case R.id.navigation_balance: showBalance(); return true;
        }
        return false;
    }

    /**
     * Does nothing once state is saved, since committing a transaction then fails. A fragment
     * already added under the tag is reused and shown while the previous one is hidden, so hidden
     * tabs keep their state. Otherwise a new one is added under the tag.
     * executePendingTransactions runs the commit at once, so a findFragmentByTag right after this
     * sees the fragment.
     */
    private void showFragment(String tag) {
        if (!getSupportFragmentManager().isStateSaved()) {
            MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentByTag(tag);

            if (fragment == null) {
                switch (tag) {
                    case "fragment_chats": fragment = new MainActivityChatsFragment(); break;
                    case "fragment_calls": fragment = new MainActivityCallsFragment(); break;
                    case "fragment_recharges": fragment = new MainActivityRechargesFragment(); break;
                    case "fragment_contacts": fragment = new MainActivityContactsFragment(); break;
                    case "fragment_settings": fragment = new MainActivitySettingsFragment(); break;
                    case "fragment_balance": fragment = new MainActivityBalanceFragment(); break;
                    default: break;
                }

                if (fragment != null) {
                    if (currentFragment != null) {
                        getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.layoutContent, fragment, tag).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.layoutContent, fragment, tag).commit();
                    }
                }
            } else {
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(fragment).commit();
                }
            }

            currentFragment = fragment;
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Each show method sets the floating buttons for its tab. Chats hides both and restarts the
     * check service.
     */
    public void showChats() {
        AppLogger.log(TAG, "listChats()");
        floatingActionKeyboard.hide();
        floatingActionNauta.hide();
        textTitle.setText(R.string.Chats);
        showFragment("fragment_chats");
        startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
    }

    public void showContacts() {
        AppLogger.log(TAG, "listContacts()");
        floatingActionKeyboard.hide();
        floatingActionNauta.hide();
        textTitle.setText(R.string.Contacts);
        showFragment("fragment_contacts");
    }

    /**
     * The keyboard button is shown only for calls and recharges. Its click listener is replaced on
     * each switch, so here it opens the call dialer.
     */
    public void showCalls() {
        AppLogger.log(TAG, "listCalls()");
        floatingActionNauta.hide();
        textTitle.setText(R.string.Calls);
        showFragment("fragment_calls");
        floatingActionKeyboard.show();
        floatingActionKeyboard.setOnClickListener(this::openCallKeyboard);
    }

    /**
     * Recharges is the only tab that shows the second floating button, whose click goes to
     * showRechargeNauta.
     */
    public void showRecharges() {
        AppLogger.log(TAG, "listRecharges()");
        textTitle.setText(R.string.Recharges);
        showFragment("fragment_recharges");
        floatingActionKeyboard.show();
        floatingActionKeyboard.setOnClickListener(v -> openRecharge(v));
        floatingActionNauta.show();
    }

    /**
     * Starts the recharge screen and then reloads the recharges tab straight away, not when the
     * screen returns; request code 1000 is not handled in onActivityResult.
     */
    private void openRecharge(View v) {
        Intent intent = new Intent(MainActivity.this, RechargeDialActivity.class);
        intent.putExtra("user", userData);
        startActivityForResult(intent, 1000);

        MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentByTag("fragment_recharges");
        if (fragment != null) {
            fragment.loadContacts();
            fragment.refreshList();
        }
    }

    /**
     * Settings and balance restart the check service only for online accounts.
     */
    public void showSettings() {
        AppLogger.log(TAG, "showSettings()");
        floatingActionKeyboard.hide();
        floatingActionNauta.hide();
        textTitle.setText(R.string.Settings);
        showFragment("fragment_settings");
        if (!userData.inCuba) startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
    }

    void showBalance() {
        AppLogger.log(TAG, "showBalance()");
        floatingActionKeyboard.hide();
        floatingActionNauta.hide();
        textTitle.setText(R.string.Balances);
        showFragment("fragment_balance");
        if (!userData.inCuba) startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
    }

    /**
     * Bound by ButterKnife to the second floating button. It follows the same pattern as
     * openRecharge, refreshing the recharges tab right after launch.
     */
    @OnClick(R.id.floatingActionNauta)
    public void showRechargeNauta(View v) {
        Intent intent = new Intent(MainActivity.this, RechargeNautaActivity.class);
        intent.putExtra("user", userData);
        startActivityForResult(intent, 1000);

        MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentByTag("fragment_recharges");
        if (fragment != null) {
            fragment.loadContacts();
            fragment.refreshList();
        }
    }

    /**
     * An empty Contact has id 0 and the number is empty, so startCall opens the dialer screen
     * rather than a direct call.
     */
    public void openCallKeyboard(View v) {
        Contact contact = new Contact();
        startCall(contact, "");
    }

    /**
     * Contacts without a phone, or whose phone is the broadcast address, open nothing. Request
     * code 1000 has no result handling.
     */
    public void openChat(Contact contact) {
        if (contact.phone != null && !contact.phone.isEmpty() && !contact.phone.equals(AppConstants.BROADCAST_MESSAGE_ADDRESS)) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("contact", contact);
            startActivityForResult(chatIntent, 1000);
        }
    }

    /**
     * The result comes back as request code 1001 in onActivityResult, which calls onPhoneVerified
     * on RESULT_OK.
     */
    public void verifyPhone() {
        Intent intent = new Intent(this, VerifyPhoneActivity.class);
        startActivityForResult(intent, 1001);
    }

    /**
     * A call goes straight to CallActivity only with both a number and a saved contact (id not 0).
     * Otherwise the dialer opens with the user and the possibly empty number. Both use request
     * code 1002, which refreshes the calls tab on return.
     */
    public void startCall(Contact contact, String number) {
        if (userData.isSupported(preferences)) {
            startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
        }

        if (number.isEmpty() || contact.id == 0) {
            Intent callIntent = new Intent(this, CallDialActivity.class);
            callIntent.putExtra("user", userData);
            callIntent.putExtra("phone", number);
            startActivityForResult(callIntent, 1002);
        } else {
            Intent callIntent = new Intent(this, CallActivity.class);
            callIntent.putExtra("contact", contact);
            callIntent.putExtra("phone", number);
            startActivityForResult(callIntent, 1002);
        }
    }

    /**
     * Needs API 21 for network callbacks, so it returns early before that. When a network becomes
     * available or is lost, the callback sends the app's own connectivity broadcast, with
     * noConnectivity false or true.
     */
    @SuppressLint("NewApi")
    private void watchConnectivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        if (connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    sendBroadcast(buildConnectivityIntent(false));
                }

                @Override
                public void onLost(Network network) {
                    sendBroadcast(buildConnectivityIntent(true));
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // The callback is unregistered so the connectivity service stops calling into this
        // destroyed activity.
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDestroy();
    }

    private Intent buildConnectivityIntent(boolean noConnectivity) {
        Intent intent = new Intent();
        intent.setAction("com.welnelin.cubamessengerapp.CONNECTIVITY_CHANGE");
        intent.putExtra("noConnectivity", noConnectivity);
        return intent;
    }

    /**
     * Needs READ_PHONE_STATE to read the SIM number, and without it the number stays empty and
     * nothing is sent. The request goes out only when the network is up and the device number
     * equals the account's international number, with the encoded number as the auth token.
     */
    void verifyDeviceAccount() {
        String deviceNumber = "";
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            deviceNumber = DeviceInfo.getPhoneNumber(getApplicationContext());
        }

        if (ApiClient.isNetworkAvailable(getApplicationContext()) && !deviceNumber.isEmpty() && deviceNumber.equals(userData.getInternationalNumber())) {
            HashMap<String, String> params = ContactNavigator.buildContactParams(AppConfig.SYNC_SYNCHRONIZE_PATH, userData);
            params.put(AppConfig.KEY_AUTH_TOKEN, StringEncoder.encode(userData.getInternationalNumber()));
            new ApiRequestTask(RequestParams.apiUrl, params, taskCallback).start();
        }
    }

    /**
     * On success the encoded number is saved under UUID and the account is treated as verified; a
     * failed response changes nothing.
     */
    JsonCallback taskCallback = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse result) {
            if (result.success) {
                preferences.putString(AppConstants.UUID, StringEncoder.encode(userData.getInternationalNumber()));
                onPhoneVerified();
            }
        }
    };

    /**
     * After the base handling, refreshes the chats tab so new messages appear.
     */
    @Override
    public void handleMessages(Intent intent) {
        super.handleMessages(intent);
        selectFragment("fragment_chats");
    }

    /**
     * Online accounts only. Balance, reliable value and promo flag are saved before the base class
     * applies the broadcast, so changes can be found. For example, a balance going from 0.0 to 5.0
     * refreshes settings and balance. A "recharge_promo" extra of 1 that differs from the old
     * promo flag refreshes recharges and updates the menu's promo icon.
     */
    @Override
    public void handleBalance(Intent intent) {
        if (!userData.inCuba) {
            float oldBalance = userData.balance;
            float oldTrust = userData.reliable;
            boolean oldPromo = settings.isRechargePromo();
            super.handleBalance(intent);

            if (userData.balance != oldBalance || userData.reliable != oldTrust) {
                selectFragment("fragment_settings");
                selectFragment("fragment_balance");
            }

            // A missing extra counts as 0, meaning no promo.
            if (oldPromo != (intent.getIntExtra("recharge_promo", 0) == 1)) {
                selectFragment("fragment_recharges");
                updateNavigationMenu();
            }
        }
    }

    /**
     * Not cancelable, so the user has to choose a button. Download all runs mail mode 1, download
     * last runs mode 2 with LAST_MESSAGES_COUNT in its label, delete runs mode 3, and ignore only
     * closes. Every choice except ignore clears the stored pending count.
     */
    @Override
    void onCountChanged(int count) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pending_mail);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.PendingMessages);

        TextView text = dialog.findViewById(R.id.textDialogPMTitle);
        text.setText(String.format(getResources().getString(R.string.PendingMessagesCountInCuba), count));

        Button downloadButton = dialog.findViewById(R.id.buttonDialogPMDownloadLast);
        downloadButton.setText(String.format(getResources().getString(R.string.PendingMessagesDownload), AppConstants.LAST_MESSAGES_COUNT));

        Button allButton = dialog.findViewById(R.id.buttonDialogPMDownload);
        allButton.setOnClickListener(v -> downloadPendingMail(dialog, v));

        downloadButton.setOnClickListener(v -> downloadLastPending(dialog, v));

        Button deleteButton = dialog.findViewById(R.id.buttonDialogPMDelete);
        deleteButton.setOnClickListener(v -> deletePendingMail(dialog, v));

        Button ignoreButton = dialog.findViewById(R.id.buttonDialogPMIgnore);
        ignoreButton.setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.show();
    }

    private void downloadPendingMail(Dialog dialog, View v) {
        connectAndCheckMail(1);
        dialog.dismiss();
        settings.setPendingMessagesNotif(0);
    }

    private void downloadLastPending(Dialog dialog, View v) {
        connectAndCheckMail(2);
        dialog.dismiss();
        settings.setPendingMessagesNotif(0);
    }

    /**
     * Here the dialog closes before the check starts, and a toast confirms the deletion is under
     * way.
     */
    private void deletePendingMail(Dialog dialog, View v) {
        dialog.dismiss();
        connectAndCheckMail(3);
        DialogUtils.showToastResource(getApplicationContext(), R.string.DeletingNauta);
        settings.setPendingMessagesNotif(0);
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shows the pushed message at once and saves it with show flag 0, since it has already been
     * displayed; the logo then reopens it on tap.
     */
    @Override
    void handleNotification(Intent intent) {
        String notification = intent.getStringExtra("notification");
        if (notification != null && !notification.isEmpty()) {
            DialogUtils.showHtmlDialog(this, notification);
            settings.saveNotification(notification, 0);
            imageLogo.setImageResource(R.mipmap.app_logo_notification);
            imageLogo.setOnClickListener(v -> openNotificationClick(notification, v));
        }
    }

    private void openNotificationClick(String notification, View v) {
        DialogUtils.showHtmlDialog(this, notification);
    }

    /**
     * Alerts when the reported percentage differs from the stored one, and on every report at 100
     * or above. For example, 80 then 80 alerts once, while 100 then 100 alerts both times. A
     * missing extra reads as 0.
     */
    @Override
    void handleMailQuota(Intent intent) {
        long oldQuotaPercent = settings.getMailQuota();
        long quotaPercent = intent.getLongExtra("quota", 0);
        if (quotaPercent != oldQuotaPercent || quotaPercent >= 100) {
            settings.setMailQuota(quotaPercent);
            String title = quotaPercent >= 100 ? "Correo lleno" : "Correo casi lleno";
            String text = "Tu correo está al " + quotaPercent + "%, te recomendamos acceder al correo y eliminar mensajes.";
            DialogUtils.showAlert(this, title, text);
        }
    }

    /**
     * When the base class reports that mail checking has ended, the chats tab is refreshed.
     */
    @Override
    void handleMailChecking(Intent intent) {
        super.handleMailChecking(intent);
        if (!mailChecking) selectFragment("fragment_chats");
    }

    /**
     * With network status 1, WifiMailCheckTask picks the account: result 0 or 1 uses the wifi
     * account (0 shows an error if none is configured), and 2 uses the nauta account. Any other
     * status goes through DataConnectionWaitTask and then checks the nauta account. Status 0 first
     * switches mobile data on, through the legacy setter before API 21 or requestMobileData after
     * it. If that fails or throws, no check runs.
     */
    public void connectAndCheckMail(final int mode) {
        int connType = NetworkHelper.getNetworkStatus(getApplicationContext());
        final MailSettings nauta = createNautaMailer(preferences);
        final MailSettings wifi = createWifiMailer(preferences);

        if (connType == 1) {
            WifiMailCheckTask task = new WifiMailCheckTask(getApplicationContext(), nauta, wifi) {
                @Override
                protected void onPostExecute(Integer integer) {
                    // The result tells which of the two mail accounts to check
                    switch (integer) {
                        case 0:
                            if (wifi != null) checkMail(mode, wifi);
                            else DialogUtils.showAlert(MainActivity.this, "Error de conexión", getResources().getString(R.string.NoWiFiEmail));
                            break;
                        case 1: if (wifi != null) checkMail(mode, wifi); break;
                        case 2: if (nauta != null) checkMail(mode, nauta); break;
                        default: break;
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (connType == 0) {
                AppLogger.log(TAG, "ConnectING to GPRS");
                disconnectMobileData = false;

                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        NetworkHelper.setMobileDataEnabled(getApplicationContext(), true);
                        // Marks that this activity turned data on, so the last finished check in
                        // checkMail turns it off again.
                        disconnectMobileData = true;
                    } else {
                        if (NetworkUtils.requestMobileData(getApplicationContext(), true)) {
                            disconnectMobileData = true;
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.NoDataLollipopM, Toast.LENGTH_LONG).show();
                            AppLogger.log(TAG, "Can not connect to GPRS > Lollipop");
                            return;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                    return;
                }
            }

            DataConnectionWaitTask task = new DataConnectionWaitTask(getApplicationContext()) {
                @Override
                protected void onPostExecute(Integer integer) {
                    if (nauta != null) checkMail(mode, nauta);
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, preferences.getString(AppConstants.LAST_FIREBASE_TOKEN));
        }
    }

    /**
     * Needs mounted external storage, a valid account and a non-empty international number. It
     * records the time of the attempt, raises activeCount, sets mailChecking and starts the icon
     * blinker, then runs MailReader with user, password, number and subject. The callback reverses
     * each of these steps and refreshes chats.
     */
    public void checkMail(final int mode, final MailSettings accountInfo) {
        if (app.media.FileUtils.isExternalStorageMounted()) {
            AppLogger.log(TAG, "CheckMail");
            DialogUtils.showToastResource(getApplicationContext(), R.string.SearchingNauta);
            preferences.putString(AppConfig.PREF_LAST_CHECK_MAIL, String.valueOf(System.currentTimeMillis()));

            String uuid = userData.getInternationalNumber();
            if (accountInfo.isValid() && uuid != null && !uuid.isEmpty()) {
                activeCount++;
                mailChecking = true;
                iconToggle = false;
                iconBlinker.run();

                // The Nauta mail reader reads the app's messages in the account's inbox
                @SuppressLint("StaticFieldLeak") MailReader task = new MailReader(getApplicationContext()) {
                    @Override
                    public void onPostExecute(String result) {
                        AppLogger.log(TAG, "Mailer Response: " + result);
                        // mailChecking is cleared and the blinker removed before the broadcast, so
                        // receivers of the ordered "mailChecking" 0 message see a stopped check.
                        mailChecking = false;
                        handler.removeCallbacks(iconBlinker);

                        Intent statusIntent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                        statusIntent.putExtra("action", "CheckServiceMailChecking");
                        statusIntent.putExtra("mailChecking", 0);
                        sendOrderedBroadcast(statusIntent, null);

                        int connType = NetworkHelper.getNetworkStatus(getApplicationContext());
                        boolean connectionAlerts = preferences.getBoolean(AppConstants.CONNECTION_ALERTS);
                        boolean wifiAlerts = preferences.getBoolean(AppConstants.WIFI_ALERTS);

                        // The icon shows off only when connection alerts are off and wifi alerts
                        // don't apply, meaning either no wifi connection or wifi alerts are off.
                        // No screen shows a mail menu item, so mailMenuItem may be unset.
                        if (mailMenuItem == null) {
                            AppLogger.log(TAG, "No mail menu item");
                        } else if (!connectionAlerts && (connType != 1 || !wifiAlerts)) {
                            mailMenuItem.setIcon(R.mipmap.mail_off);
                        } else {
                            mailMenuItem.setIcon(R.mipmap.mail_on);
                        }

                        // "AuthenticationFailed" gets its own alert, results starting with "OK" or
                        // "EMPTY" clear the pending-mail count, results starting with "ERROR" get
                        // a connection alert, and any other result only logs.
                        if (result.equals("AuthenticationFailed")) {
                            DialogUtils.showAlert(MainActivity.this, getResources().getString(R.string.Error), getResources().getString(R.string.MailInWifiAuthenticationFailed));
                        } else if (result.startsWith("OK") || result.startsWith("EMPTY")) {
                            settings.setPendingMessagesNotif(0);
                        } else if (result.startsWith("ERROR")) {
                            DialogUtils.showAlert(MainActivity.this, "Error de conexión", "No se pudo establecer la conexión al servidor de correo.");
                        }

                        selectFragment("fragment_chats");
                        activeCount--;
                        AppLogger.log(TAG, "activeConnections: " + activeCount + ", disconnectMobileData: " + disconnectMobileData + ", networkStatus: " + connType);

                        // Turn mobile data off again once the last connection that needed it is done
                        if (disconnectMobileData && connType != 0 && activeCount <= 0) {
                            activeCount = 0;
                            disconnectMobileData = false;
                            try {
                                NetworkHelper.setMobileDataEnabled(getApplicationContext(), false);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountInfo.user, accountInfo.password, uuid, com.welnelin.cubamessengerapp.app.AppConfig.SMS_SUBJECT);
            } else {
                DialogUtils.showToast(getApplicationContext(), "Verifique la conexión en la configuración del teléfono y los datos de acceso en los \"Ajustes\" de ChatApp");
            }
        } else {
            DialogUtils.showToastResource(getApplicationContext(), R.string.NoSDCard);
        }
    }

    /**
     * Request 1001 (phone verification) with RESULT_OK rebuilds the Cuba request parameters for
     * in-Cuba accounts and starts the check service. Request 1002 (calls) refreshes the calls tab
     * whatever the result. Other codes, including 1000, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        switch (requestCode) {
            case 1001: {
                if (resultCode == RESULT_OK) {
                    if (userData.inCuba) RequestParams.setupCuba(this);
                    onPhoneVerified();
                }
                break;
            }
            case 1002: selectFragment("fragment_calls"); break;
            default: break;
        }
    }

    /**
     * Refreshes a tab's data without switching to it. If the tag is the visible tab, it reloads at
     * once on this thread; otherwise an existing fragment is refreshed by FragmentRefreshTask on
     * the thread pool. A tag that was never shown has no fragment, so nothing happens. Nothing
     * runs after state is saved.
     */
    public void selectFragment(String tag) {
        if (!getSupportFragmentManager().isStateSaved()) {
            if (currentFragment != null) {
                String currentTag = currentFragment.getTag();
                if (currentTag != null && currentTag.equals(tag)) {
                    currentFragment.loadContacts();
                    currentFragment.refreshList();
                } else {
                    MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment != null) {
                        FragmentRefreshTask refreshTask = new FragmentRefreshTask(fragment);
                        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    FragmentRefreshTask refreshTask = new FragmentRefreshTask(fragment);
                    refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Asks for confirmation first; Cancel only closes the dialog.
     */
    public void logoutOnClick(View v) {
        new AlertDialog.Builder(this)
            .setTitle(R.string.Logout)
            .setMessage(R.string.LogoutConfirm)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.Logout, (dialog, which) -> onUpdateClick(dialog, which))
            .setNegativeButton(R.string.Cancel, null)
            .show();
    }

    /**
     * Online accounts are logged out directly. In-Cuba accounts choose between deleting all local
     * data (logoutAndDelete) and keeping part of it (onRechargeClick).
     */
    private void onUpdateClick(final DialogInterface dialog, final int which) {
        if (!userData.inCuba) {
            settings.logout();
            handleLogout();
        } else {
            new AlertDialog.Builder(this)
                .setTitle(R.string.LogoutCuba)
                .setMessage(R.string.LogoutCubaConfirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.LogoutCubaDelete, (dialog2, which2) -> logoutAndDelete(dialog2, which2))
                .setNegativeButton(R.string.LogoutCubaKeep, (dialog2, which2) -> onRechargeClick(dialog2, which2))
                .show();
        }
    }

    private void logoutAndDelete(DialogInterface dialog, int which) {
        // registrationPending has to be set before handleLogout so it skips opening LoginActivity;
        // the registration screen is opened below instead.
        registrationPending = true;
        settings.logout();
        handleLogout();

        File file = getExternalFilesDir(null);
        if (file != null) {
            String directoryPath = file.toString();
            // Only the "0/" subfolder under the chats path is removed, together with the calls,
            // contacts, balances and recharges folders. clearAll then wipes every preference.
            FileUtils.deleteDirectory(directoryPath + AppConstants.CHATS_PATH + "0/");
            FileUtils.deleteDirectory(directoryPath + AppConstants.CALLS_PATH);
            FileUtils.deleteDirectory(directoryPath + AppConfig.CONTACTS_FOLDER);
            FileUtils.deleteDirectory(directoryPath + AppConstants.BALANCES_PATH);
            FileUtils.deleteDirectory(directoryPath + AppConstants.RECHARGES_PATH);
        }

        preferences.clearAll();

        Intent registrationIntent = new Intent(MainActivity.this, RegisterCubaActivity.class);
        registrationIntent.putExtra("logout", true);
        startActivityForResult(registrationIntent, 1000);
        finish();
    }

    /**
     * The keep-data choice: it removes only the "0/" chats folder and clears the account
     * preferences with clearAccount instead of all of them, then opens registration like
     * logoutAndDelete.
     */
    private void onRechargeClick(DialogInterface dialog, int which) {
        registrationPending = true;
        settings.logout();
        handleLogout();

        File file = getExternalFilesDir(null);
        if (file != null) {
            String directoryPath = file.toString();
            FileUtils.deleteDirectory(directoryPath + AppConstants.CHATS_PATH + "0/");
        }

        preferences.clearAccount();

        Intent registrationIntent = new Intent(MainActivity.this, RegisterCubaActivity.class);
        registrationIntent.putExtra("logout", true);
        startActivityForResult(registrationIntent, 1000);
        finish();
    }

    /**
     * The request parameters are built first because they read the number and auth token from
     * userData, which is then cleared and set to null. loggingOut stops onPause from reading the
     * null profile. The logout request is posted in the background, LoginActivity opens unless
     * registrationPending is set, and the activity finishes.
     */
    @Override
    void handleLogout() {
        stopCheckService();
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.FN_KEY, AppConfig.LOGOUT_PATH);
        params.put(AppConfig.KEY_PHONE_NUMBER, userData.getLocalNumber());
        params.put(AppConfig.KEY_PASSWORD, userData.authToken);
        // "2" is sent as the device OS value in the logout request.
        params.put(AppConfig.KEY_DEVICE_OS, "2");
        params.put(AppConfig.TIMESTAMP_KEY, settings.getRequestTime());
        settings.logout();
        loggingOut = true;
        userData.clear();
        userData = null;

        AsyncHttpPost mTask = new AsyncHttpPost(params);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestParams.apiUrl);

        if (!registrationPending) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("logout", true);
            startActivityForResult(intent, 1000);
        }
        finish();
    }

    /**
     * The phone of the account is verified: the check service starts, as for a verified account
     * in handleIntentExtras.
     */
    void onPhoneVerified() {
        // Shared by the verifyDeviceAccount success callback and the 1001 activity result.
        startCheckService(AppConstants.CHECK_SERVICE_MODE, false);
    }

    /**
     * Starts the check service with the account's new credentials.
     */
    public void startSession() {
        startCheckServiceAfterCheck();
    }

    /**
     * Stores a flag of the account. REFRESH_USER_DATA asks for the user data to be reloaded,
     * which onResume does for every online account.
     */

    public void setFlag(String flag, boolean value) {
        // Readers of these flags get the string "1" or "0", not a boolean.
        preferences.putString(flag, value ? "1" : "0");
    }

    /**
     * Tapping the chat list hides the soft keyboard.
     */
    public void chatListOnClick(View v) {

        DeviceUtils.hideKeyboard(this);
    }

}
