/*
 * Runs the home screen: onCreate builds the toolbar, drawer and the in-Cuba menu variant, and each
 * onResume redraws the recent-contacts strip, starts the promo and action loaders, re-checks the
 * push token, logs in by phone when no auth token exists, and uploads local contacts once for
 * in-Cuba users who have a token. Network results come back through the JsonCallback fields, which
 * update preferences, the database and the user object. Message, banner and permission hooks
 * redraw the strip through refreshContacts. The paused flag, set by the process-wide lifecycle
 * observer, makes the next onResume clear contacts and ask for the contacts permission again.
 * While the contact list is still empty, a static Timer reloads it every minute until contacts
 * appear.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.welnelin.cubamessengerapp.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import network.ApiCallTask;
import network.ApiRequestTask;
import network.HomeActionsTask;
import network.PromoBannerTask;
import network.ReloadNotifyTask;

import app.databinding.ActivityHomeBinding;
import app.databinding.CardviewContactBinding;
import app.databinding.CardviewContactsBinding;
import app.databinding.CardviewContactsPermissionsBinding;
import app.databinding.FrequentContactCardBinding;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.CommonUtils;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PermissionUtils;
import app.media.StoragePaths;

import app.model.CardProfile;
import app.model.Contact;
import app.model.ContactActivity;
import app.model.PhoneParts;

import app.contacts.DaoHolder;
import config.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered on ProcessLifecycleOwner, so the onResume(owner) and onPause(owner) overloads fire
 * when the whole app enters or leaves the foreground; the no-argument onResume below is the
 * ordinary activity callback.
 */
public class HomeActivity extends ContactsActivityBase implements DefaultLifecycleObserver {

    private static final String TAG = "CMAPP_" + HomeActivity.class.getSimpleName();
    ActivityHomeBinding binding;
    public LayoutInflater inflater;
    /**
     * Set by the process-level onPause; the next activity onResume consumes it and resets it to
     * false.
     */
    private boolean paused = false;

    /**
     * Static, so the timer and its task are shared by every HomeActivity instance, and a new
     * instance can cancel polling started by an earlier one.
     */
    private static Timer contactsTimer;
    private static ContactsRefreshTask contactsRefreshTask;
    /**
     * True after refreshContacts drew frequent-contact cards; the permission callbacks skip
     * redrawing while it is set.
     */
    private boolean contactsShown = false;
    // true once the contacts permission was denied, so the card offers to ask again
    private boolean visible = false;

    /**
     * Runnable that closes the navigation drawer
     */
    static class CloseDrawerRunnable implements Runnable {
        /**
         * Closes the drawer of this instance when posted through a Handler.
         */
        final HomeActivity activity;

        CloseDrawerRunnable(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Navigation starts at once, while the drawer closes 200 ms later; returning true marks the
     * tapped item as selected.
     */
    private final NavigationView.OnNavigationItemSelectedListener drawerListener = (@NonNull MenuItem i) -> {
        new Handler().postDelayed(new HomeActivity.CloseDrawerRunnable(HomeActivity.this), 200);
        int id = i.getItemId();

        if (id == R.id.nav_messages) {
            openMessages(null);
        } else if (id == R.id.nav_calls) {
            openCalls(null);
        } else if (id == R.id.nav_recharges) {
            openRecharges(null);
        } else if (id == R.id.nav_nauta) {
            openNautas(null);
        } else if (id == R.id.nav_transactions) {
            openTransactions(null);
        } else if (id == R.id.nav_contacts)  {
            openContacts(null);
        } else if (id == R.id.nav_help) {
            openHelp(null);
        } else if (id == R.id.nav_contact_us) {
            openSupport(null);
        } else if (id == R.id.nav_settings) {
            openSettings(null);
        } else if (id == R.id.nav_portal) {
            openPortal(null);
        } else if (id == R.id.nav_info) {
            // The information entry opens InformationActivity directly instead of going through an
            // open* helper.
            Intent intent = new Intent(this, InformationActivity.class);
            startActivity(intent);
        }

        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        setSupportActionBar(binding.toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar,
                R.string.Configure, R.string.Close);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.navigationView.setNavigationItemSelectedListener(drawerListener);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Removing before adding keeps this instance registered only once; onDestroy removes it
        // again because the process owner outlives the activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // In-Cuba users lose the transactions card and four drawer entries and gain the portal
        // entry.
        if (user.inCuba) {
            binding.homeTransactions.setVisibility(View.GONE);
            Menu menu = binding.navigationView.getMenu();
            menu.findItem(R.id.nav_recharges).setVisible(false);
            menu.findItem(R.id.nav_nauta).setVisible(false);
            menu.findItem(R.id.nav_calls).setVisible(false);
            menu.findItem(R.id.nav_transactions).setVisible(false);
            menu.findItem(R.id.nav_portal).setVisible(true);
        }

        // TYPE_NULL keeps the soft keyboard from opening on this field; searchContacts animates it
        // and opens the contacts screen with OPEN_KEYBOARD_EXTRA instead.
        binding.fakeSearch.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    void onContactsPermissionGranted() {
        visible = false;
        if (!contactsShown) {
            refreshContacts();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        paused = true;
    }

    /**
     * Asks Firebase for the current token. A failure is logged and reported to the server; an
     * empty token, or one equal to the stored token, is ignored. When the user is logged in, the
     * token is only sent to the server, and pushTokenCallback stores it on success; otherwise it
     * is stored at once, so updateAccount can send it with the next login.
     */
    private void fetchPushToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    // A failed task is expected to carry an exception; requireNonNull throws a
                    // NullPointerException if it does not.
                    String errorMessage = Objects.requireNonNull(task.getException()).getMessage();
                    AppLogger.log(TAG, errorMessage);
                    reportTokenError(errorMessage);
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                if (token == null || token.isEmpty() || token.equals(preferences.getToken())) {
                    return;
                }

                if (preferences.isLoggedIn()) {
                    registerPushToken(token);
                } else {
                    preferences.setToken(token);
                }
            });
    }

    /**
     * Posts the error text with the auth token; errorCallback sets the static errorReported flag
     * when the server accepts it.
     */
    private void reportTokenError(String errorMessage) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
        params.put(AppConfig.KEY_PUSH_TOKEN_ERROR, errorMessage);
        new ApiRequestTask(AppConfig.SYNC_UPDATE_PUSH_TOKEN_ERROR_PATH, params, errorCallback)
            .runAsync();
    }

    /**
     * Sends the new token with the auth token; the stored token changes only when
     * pushTokenCallback sees a successful response.
     */
    private void registerPushToken(String pushToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
        params.put(AppConfig.KEY_PUSH_TOKEN, pushToken);
        new ApiRequestTask(AppConfig.SYNC_UPDATE_PUSH_TOKEN_PATH, params, pushTokenCallback)
            .runAsync();
    }

    /**
     * Acts only when the auth token is empty. It shows a progress message and builds a device
     * login request from the stored phone number, split by PhoneParts into country code and
     * national number. accountCallback receives the answer and dismisses the progress message.
     */
    void updateAccount() {
        // user not logged into the account
        if (user.authToken.isEmpty()) {
            appHelper.showWithMessage(getResources().getString(R.string.Updating));
            String phone = dbManager.config.getString(AppConfig.PREF_PHONE_DATA_NUMBER);
            PhoneParts phoneParts = new PhoneParts(phone);
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConfig.KEY_COUNTRY_CODE, phoneParts.countryCode);
            params.put(AppConfig.KEY_PHONE_NUMBER, phoneParts.nationalNumber);
            params.put(AppConfig.KEY_DEVICE_ID, preferences.getAndroidId());
            params.put(AppConfig.KEY_DEVICE_MODEL, DeviceUtils.getDeviceName());
            params.put(AppConfig.KEY_DEVICE_OS, "Android");
            params.put(AppConfig.KEY_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
            params.put(AppConfig.KEY_DEVICE_PUSH_TOKEN, preferences.getToken());
            params.put(AppConfig.KEY_DEVICE_APP_VERSION, "11.13");

            // In-Cuba devices prove themselves with the stored verification code instead of the
            // password digest.
            if (user.inCuba) {
                String verifyCode = dbManager.config.getString(AppConfig.PREF_PHONE_VERIFY_CODE);
                params.put(AppConfig.KEY_DATA, verifyCode);
            } else {
                // Non-portal login proves the device as digestString(ATT_SECRET_ID +
                // digestString(devicePassword)), so the password digest is hashed a second time
                // with the secret prefixed.
                String devicePass = preferences.getPassword();
                String deviceHash = CommonUtils.digestString(devicePass);
                String data = AppConfig.ATT_SECRET_ID + deviceHash;
                params.put(AppConfig.KEY_DATA, CommonUtils.digestString(data));
            }

            new ApiRequestTask(AppConfig.LOGIN_GET_TOKEN_PWD_PATH, params, accountCallback)
                .runAsync();
        }
    }

    // upload the local contacts to the server once
    void syncContacts() {
        // Gated by PREF_CUBA_CONTACTS_SYNCED. With no local contacts, the flag is set to "1" at
        // once. Otherwise it is set only by contactsSyncCallback after a successful upload, so a
        // failed upload runs again on the next resume.
        if (!dbManager.config.getBoolean(AppConfig.PREF_CUBA_CONTACTS_SYNCED)) {
            List<Contact> contacts = dbManager.contacts.getAllContacts();

            if (contacts.size() > 0) {
                JSONArray json = new JSONArray();

                // Each contact becomes an object with name n, country code cc, national number pn
                // and phone code c, with the phone split by PhoneParts.
                for (Contact contact : contacts) {
                    JSONObject obj = new JSONObject();
                    PhoneParts phoneParts = new PhoneParts(contact.phone);

                    try {
                        obj.put("n", contact.name);
                        obj.put("cc", phoneParts.countryCode);
                        obj.put("pn", phoneParts.nationalNumber);
                        obj.put("c", contact.phoneCode);
                        json.put(obj);
                    } catch (Exception e) {
                        // A contact whose JSON cannot be built is skipped; if every contact fails,
                        // nothing is sent and the flag stays unset.
                        AppLogger.logException(TAG, e);
                    }
                }

                if (json.length() > 0) {
                    new ApiCallTask(getApplicationContext(), user, dbManager,
                            json.toString(), contactsSyncCallback)
                            .start();
                }
            } else {
                dbManager.config.putString(AppConfig.PREF_CUBA_CONTACTS_SYNCED, "1");
            }
        }
    }

    /**
     * Shows the toolbar notification icon only for a non-empty stored notification; tapping it
     * shows that text as an HTML dialog.
     */
    void showBanner() {
        String banner = preferences.getNotification();
        AppLogger.log(TAG, banner);

        if (banner != null && !banner.isEmpty()) {
            binding.toolbarNotification.setVisibility(View.VISIBLE);
            binding.toolbarNotification.setOnClickListener((View v) -> {
                DialogUtils.showHtmlDialog(this, banner);
            });
        } else {
            binding.toolbarNotification.setVisibility(View.GONE);
        }
    }

    void fetchRemoteConfig() {
        String photoUrl = dbManager.config.getString(AppConfig.PREF_PROFILE_PHOTO);

        if (!photoUrl.isEmpty()) {
            String fileName = StoragePaths.contactFileThumbPath(getApplicationContext(), user.accountId);
            ReloadNotifyTask reloadTask = new ReloadNotifyTask(dbManager.config);
            reloadTask.execute(new String[]{"https://" + AppConfig.WWW_DOMAIN + photoUrl, fileName});
        }
    }

    /**
     * Draws at most five contacts of the current section and then an extra card that opens the
     * full contacts screen. For example, 12 contacts give 5 cards plus 1 link card. Drawing also
     * cancels the polling timer; an empty list changes nothing, and polling continues.
     */
    public void loadRecentContacts() {
        AppLogger.log(TAG, "runLoadContacts");
        List<Contact> contacts = getContacts(section).stream()
                .limit(5)
                .collect(Collectors.toList());

        if (contacts.size() > 0) {
            binding.recentContacts.removeAllViews();

            for (Contact contact : contacts) {
                CardviewContactBinding contactsBinding = CardviewContactBinding.inflate(inflater,
                        binding.recentContacts, false);
                View view = contactsBinding.getRoot();
                contactsBinding.setContact(contact);
                ChatMessageBinder.bindContactAvatar(contactsBinding.textContactInitial,
                        getApplicationContext(), contact, user.accountId);
                // Tapping a contact card opens its chat or contact info through
                // openChatOrContactInfo.
                contactsBinding.rootLayout.setOnClickListener((View v) -> {
                        openChatOrContactInfo(contact);
                    });
                binding.recentContacts.addView(view);
            }

            // Contacts now exist, so the minute-by-minute polling started in refreshContacts is
            // stopped here.
            if (contactsRefreshTask != null) {
                contactsRefreshTask.cancel();
            }

            if (contactsTimer != null) {
                contactsTimer.cancel();
            }

            CardviewContactsBinding contactsBinding = CardviewContactsBinding.inflate(inflater,
                    binding.recentContacts, false);
            View view = contactsBinding.getRoot();
            view.setOnClickListener((v) -> {
                openContacts(null);
            });
            binding.recentContacts.addView(view);
        }
    }

    /**
     * Clears the strip and then draws one of three states: frequent-contact cards from recent
     * activity; a permission card when READ_CONTACTS is missing; or the contact list, or a spinner
     * with polling while that list is empty.
     */
    public void refreshContacts() {
        // Returns without drawing if called before onCreate has created binding, or after logout
        // has dropped the user (a sync answered with an invalid session calls back afterwards).
        if (binding == null || user == null) {
            return;
        }

        binding.recentContacts.removeAllViews();
        // Fetches up to 30 recent activities, but the loop below draws at most 10 distinct contact
        // ids.
        Map<?, ContactActivity> activities = dbManager.contacts.getRecentContacts(30,
                Section.CONTACTS);

        if (activities.size() > 0) {
            contactsShown = true;
            StringBuilder added = new StringBuilder();
            int count = 0;

            for (ContactActivity item : activities.values()) {
                if (count >= 10) {
                    break;
                }

                // added holds "-id-" tokens, so the test matches whole ids only. For example,
                // after ids 7 and 12 it is "-7--12-", and id 2 is not matched as a duplicate.
                if (added.toString().contains("-" + item.id + "-")) {
                    continue;
                }

                FrequentContactCardBinding binding2 = FrequentContactCardBinding.inflate(inflater,
                        binding.recentContacts, false);
                View view2 = binding2.getRoot();
                binding2.setContact(item);
                ChatMessageBinder.bindContactAvatar(binding2.titleText, getApplicationContext(),
                        item, user.accountId);

                // avatarImage is visible only when this contact has unread messages.
                if (dbManager.messages.countUnreadByContact(item.id) > 0) {
                    binding2.avatarImage.setVisibility(View.VISIBLE);
                } else {
                    binding2.avatarImage.setVisibility(View.GONE);
                }

                // Each activity row is hidden when its label equals the matching empty placeholder
                // text.
                if (item.lastMessageLabel.equals(AppConfig.EMPTY_MESSAGES_TEXT)) {
                    binding2.messageLayout.setVisibility(View.GONE);
                } else {
                    binding2.messageLayout.setVisibility(View.VISIBLE);
                }

                // rechargeLayout is always hidden; searchLayout is the row whose visibility
                // follows the recharge label.
                binding2.rechargeLayout.setVisibility(View.GONE);

                if (item.lastCallLabel.equals(AppConfig.EMPTY_CALLS_TEXT)) {
                    binding2.callLayout.setVisibility(View.GONE);
                } else {
                    binding2.callLayout.setVisibility(View.VISIBLE);
                }

                if (item.lastRechargeLabel.equals(AppConfig.EMPTY_RECHARGES_TEXT)) {
                    binding2.searchLayout.setVisibility(View.GONE);
                } else {
                    binding2.searchLayout.setVisibility(View.VISIBLE);
                }

                binding.recentContacts.addView(view2);
                count++;
                added.append("-").append(item.id).append("-");
            }

            // A trailing card after the frequent contacts opens the full contacts screen.
            CardviewContactsBinding binding2 = CardviewContactsBinding.inflate(inflater,
                    binding.recentContacts, false);
            View view2 = binding2.getRoot();

            view2.setOnClickListener((View v) -> {
                openContacts(null);
            });

            binding.recentContacts.addView(view2);
        } else {
            contactsShown = false;

            // Without READ_CONTACTS, the card shows the request button once a denial was seen
            // (visible), and otherwise a spinner while the request is pending.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                CardviewContactsPermissionsBinding binding2 = CardviewContactsPermissionsBinding.inflate(inflater,
                        binding.recentContacts, false);

                if (visible) {
                    binding2.requestPermissionButton.setVisibility(View.VISIBLE);
                    binding2.progressBar.setVisibility(View.GONE);
                } else {
                    binding2.requestPermissionButton.setVisibility(View.GONE);
                    binding2.progressBar.setVisibility(View.VISIBLE);
                }

                View view = binding2.getRoot();
                binding.recentContacts.addView(view);
            } else {
                List<Contact> contacts = getContacts(section);
                // With the permission but no contacts loaded yet, the card shows a spinner and
                // polling starts.
                if (contacts.size() == 0) {
                    CardviewContactsPermissionsBinding binding2 = CardviewContactsPermissionsBinding.inflate(inflater,
                            binding.recentContacts, false);
                    binding2.requestPermissionButton.setVisibility(View.GONE);
                    binding2.progressBar.setVisibility(View.VISIBLE);
                    View view = binding2.getRoot();
                    binding.recentContacts.addView(view);

                    // Any earlier timer is cancelled first, so only one polling schedule runs;
                    // this one fires immediately and then every 60000 ms, which is one minute.
                    if (contactsTimer != null) {
                        contactsTimer.cancel();
                    }
                    contactsTimer = new Timer();
                    contactsRefreshTask = new ContactsRefreshTask();
                    contactsTimer.schedule(contactsRefreshTask, 0, 60000);
                } else {
                    loadRecentContacts();
                }
            }
        }
    }

    @Override
    void handleBannerUpdate(Intent intent) {
        super.handleBannerUpdate(intent);
        showBanner();
    }

    @Override
    void handleNewMessages(Intent intent) {
        super.handleNewMessages(intent);
        refreshContacts();
    }

    @Override
    public void onMessageEvent(ApiResponse response) {
        refreshContacts();
    }

    @Override
    void onPermissionDenied() {
        visible = true;
        if (!contactsShown) {
            refreshContacts();
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so each step below either checks its own conditions
        // or is meant to repeat.
        AppLogger.log(TAG, "onResume HomeActivity");
        super.onResume();
        refreshContacts();

        // The promo and home-action loaders need a session and are started only when an auth token
        // exists.
        if (!user.authToken.isEmpty()) {
            new PromoBannerTask(this, user.authToken, Section.HOME, binding.cardView,
                    binding.promoImage, binding.promoImageLoading)
                    .start();
            new HomeActionsTask(this, user.authToken, binding.cardView,
                    binding.promoImage, binding.promoImageLoading)
                    .start();
        }

        // re-fetch push token
        fetchPushToken();

        // After the app came back from the background, contacts are cleared and the permission
        // request runs again before the flag is reset.
        if (paused) {
            clearContacts();
            requestContactsPermission();
            paused = false;
        }

        // Calls WebSettings.getDefaultUserAgent on a separate thread and discards the result; any
        // exception is only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    WebSettings.getDefaultUserAgent(getApplicationContext());
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }.start();

        fetchRemoteConfig();
        // updateAccount acts only without an auth token; after a successful login, accountCallback
        // may run syncContacts itself.
        updateAccount();

        if (user.inCuba && !user.authToken.isEmpty()) {
            syncContacts();
        }

        showBanner();
    }

    /**
     * The open* methods take a View to match the onClick handler signature; the drawer listener
     * passes null, and the argument is never read.
     */
    public void openCalls(View view) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(TYPE_EXTRA, Section.CALLS);
        startActivity(intent);
    }

    public void openContacts(View view) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(TYPE_EXTRA, Section.CONTACTS);
        startActivity(intent);
    }

    public void openMessages(View view) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(TYPE_EXTRA, Section.MESSAGES);
        startActivity(intent);
    }

    public void openNautas(View view) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(TYPE_EXTRA, Section.NAUTAS);
        startActivity(intent);
    }

    /**
     * Stores the token returned in the response extras, not the value that was sent, and only on
     * success.
     */
    JsonCallback pushTokenCallback = (ApiResponse response) -> {
        if (response.success) {
            String token = (String) response.extras.get(AppConfig.KEY_PUSH_TOKEN);
            preferences.setToken(token);
        }
    };

    /**
     * Static, so it keeps its value across HomeActivity instances; no code here reads it.
     */
    private static boolean errorReported = false;

    JsonCallback errorCallback = (ApiResponse response) -> {
        if (response.success) {
            errorReported = true;
        }
    };

    JsonCallback contactsSyncCallback = (ApiResponse response) -> {
        if (response.success) {
            // Each returned entry is expected to carry id, cc and pn; the flag is set only after
            // all entries are processed.
            JSONArray contacts = response.optJsonArray(AppConfig.KEY_CONTACTS);

            for (int i = 0; i < contacts.length(); i++) {
                JSONObject json = contacts.getJSONObject(i);
                long contactId = json.getLong("id");
                // Entries with an id of zero or below are skipped; the rest store the returned id as
                // the server id of the contact with that country code and number.
                if (contactId > 0) {
                    String cc = json.getString("cc");
                    String pn = json.getString("pn");
                    dbManager.contacts.updateServerIdByPhone(contactId, cc, pn);
                }
            }

            dbManager.config.putString(AppConfig.PREF_CUBA_CONTACTS_SYNCED, "1");
        }
    };

    JsonCallback accountCallback = (ApiResponse response) -> {
        // The progress message from updateAccount is dismissed before any branch runs.
        appHelper.dismissSafely();

        if (response.success) {
            // Success replaces the user with a profile built from auth_token and the user object,
            // and saves it as the login.
            user = new CardProfile(
                    response.optString("auth_token"),
                    response.optJsonObject(AppConfig.KEY_USER)
                );
            preferences.saveLogin(user);

            // For country code "53", the config database is closed before the file "cmapp_db_u0"
            // is renamed to the account file (account 42 gives "cmapp_db_u42"). DaoHolder is then
            // rebuilt on that id so later database calls use the renamed file, and periodic
            // checks, the promo loader and the contact sync start.
            if (user.countryCode.equals("53")) {
                AppLogger.log(TAG, "Rename database 0 to " + user.accountId);

                dbManager.config.closeDatabase();
                File oldPath = getDatabasePath("cmapp_db_u0");
                File newPath = getDatabasePath("cmapp_db_u" + user.accountId);
                oldPath.renameTo(newPath);

                // recreate dao with the new account
                dbManager = new DaoHolder(getApplicationContext(), user.accountId);
                startPeriodicCheck();
                new PromoBannerTask(this, user.authToken, Section.HOME, binding.cardView,
                        binding.promoImage, binding.promoImageLoading)
                        .start();
                syncContacts();
            }
        } else if (response.errorCode > 0) {
            // The phone string is built before logout, since logout drops the user; the login
            // screen then receives it as +countryCode followed by the local number.
            String phone = "+" + user.countryCode + user.getLocalNumber();
            logout();
            openLogin(phone);
        } else {
            // Any other failure shows an error dialog whose button finishes the activity and ends
            // the process.
            DialogInterface.OnClickListener i = (DialogInterface dialog, int which) -> {
                finish();
                System.exit(0);
            };

            DialogUtils.showInfoDialog(this,
                    getResources().getString(R.string.ErrorUpdateToken),
                    i);
        }
    };

    public void openPortal(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Portal));
        // PORTAL_URL is a format string that receives the auth token, and the page opens in
        // WebViewActivity as a URL view.
        intent.putExtra("url", String.format(AppConfig.PORTAL_URL, user.authToken));
        startActivity(intent);
    }

    public void openRecharges(View view) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(TYPE_EXTRA, Section.RECHARGES);
        startActivity(intent);
    }

    public void openSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void requestContactPermissionAgain(View view) {
        // Delegates to showSettingsDialog from the base activity.
        showSettingsDialog();
    }

    public void searchContacts(View view) {
        // The fake search field plays its slide-out animation while the contacts screen opens with
        // the keyboard requested.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slideoutedittext);
        binding.fakeSearch.startAnimation(animation);
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra(OPEN_KEYBOARD_EXTRA, true);
        intent.putExtra(TYPE_EXTRA, Section.CONTACTS);
        startActivity(intent);
    }

    /**
     * Timer tasks run on the Timer thread, so the view update is posted to the UI thread through
     * runOnUiThread.
     */
    private class ContactsRefreshTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(HomeActivity.this::loadRecentContacts);
        }
    }
}
