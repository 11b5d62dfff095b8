/*
 * Drives outgoing calls for the call screens: it signs the user into Sinch, places a call, hands
 * it to CallingActivity and reports the finished call. onCreate asks ContactNavigator for the
 * Sinch user, whose reply starts the client; onSinchConnected, onSuccess and onFailure then enable
 * or disable the call button. imageCall checks microphone permission, balance and microphone
 * before starting CallingActivity with request 102, whose result feeds sendCallLogs; that saves
 * the record, posts it and lets sendCompletedListener update the balance. refreshCallState is an
 * empty hook run after toolbar setup, balance broadcasts and each server reply.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;
import network.ApiRequestTask;
import config.AppConfig;
import app.contacts.CallDao;
import app.contacts.ContactDao;
import app.media.DeviceUtils;
import app.media.LoadingDialog;
import app.media.AppLogger;
import app.media.AudioHelper;
import app.media.ApiClient;
import app.media.PermissionUtils;
import app.media.JsonCallback;
import app.media.ApiResponse;
import app.media.SinchClientStartListener;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.model.CallRecord;
import app.model.Contact;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchError;

import java.util.HashMap;

public abstract class CallerActivity extends ServiceBoundActivity implements SinchClientStartListener
{
    private static final String TAG = "CMAPP_" + CallerActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.imageCall)
    ImageButton imageCall;

    LoadingDialog progressDialog;
    /**
     * Contact of the call; initViews sets it from the "contact" extra or to a new empty Contact,
     * and onSaveInstanceState and sendCallLogs read its id.
     */
    Contact contact;
    /**
     * Number to call as given, possibly with dashes; it stays null when neither a "phone" extra
     * nor saved state supplies it, and the call button is then never enabled.
     */
    String phone;
    /**
     * Record of the last finished call; sendCallLogs sets it before the request so
     * sendCompletedListener updates the same record when the reply comes.
     */
    CallRecord callLog;
    CallDao callLogStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If we have a saved state, try to restore it
        if (savedInstanceState != null) {
            AppLogger.log(TAG, "Restoring savedInstanceState");

            // The contact is reloaded from the local store by its id, since onSaveInstanceState
            // saves only the id and the number.
            contact = new ContactDao(getApplicationContext(), user.accountId).findById(savedInstanceState.getLong("stateContactId"));
            phone = savedInstanceState.getString("statePhone");
        }

        progressDialog = new LoadingDialog(this);
        // Orientation is locked while the screen is shown and released again in onPause.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        callLogStore = new CallDao(this.getApplicationContext(), user.accountId);

        // The reply arrives in sinchUserListener, which starts the Sinch client with the returned
        // id.
        ContactNavigator.connectSinchCall(this, dbManager.config, user, sinchUserListener);

        // A missing microphone permission takes priority; the no-internet alert is shown only when
        // the permission is already held. Code 101 is answered in onRequestPermissionsResult.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 101);
        else if (!ApiClient.isNetworkAvailable(this.getApplicationContext()))
            DialogUtils.showAlertResources(this, R.string.Error, R.string.CallNoInternet);
    }

    /**
     * Receives the reply to the Sinch user request made in onCreate.
     */
    private JsonCallback sinchUserListener = k -> handleSinchUser(k);

    private void handleSinchUser(ApiResponse k)
    {
        // On a failed reply nothing is stored and the client is left as it is.
        if (k.success) {
            String sinchUser = k.optString("id");
            // Saved so onSinchConnected can start the client itself if the service binds after
            // this reply.
            dbManager.config.putString("sinchUser", sinchUser);

            SinchService.LocalBinder service = getSinchServiceBinder();

            if (service != null) {
                // A running client is stopped first so it restarts under the newly returned id.
                if (service.isClientStarted()) service.stopClient();
                service.startClient(sinchUser, user.getInternationalNumber());
            }
        }
    }

    @Override
    public void onResume()
    {
        AppLogger.log(TAG, "onResume");
        // BaseActivity.onResume subscribes to the app's broadcasts; handleBalanceUpdate refreshes
        // the call state on their balance updates.
        super.onResume();
        // Reapplies the orientation lock that onPause released.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void onPause()
    {
        DeviceUtils.hideKeyboard(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        AppLogger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);

        // Only the contact id and number go into the bundle; onCreate rebuilds the rest from them.
        savedInstanceState.putLong("stateContactId", contact.id);
        savedInstanceState.putString("statePhone", phone);
    }

    /**
     * Three outcomes: request the microphone permission (code 101), show the insufficient-balance
     * dialog when balanceCall is 0 or less, or place the call when the microphone can record;
     * otherwise a dialog offers to close the app.
     */
    @OnClick(R.id.imageCall)
    public void imageCall()
    {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 101);
        else if (user.balanceCall > 0) {
            if (AudioHelper.isRecordingSupported()) {
                // Dashes are removed before dialing, so "12-34" is dialed as "1234"; the user's
                // international number goes along as caller id, and the returned call id ties
                // CallingActivity to this Sinch call.
                String callId = getSinchServiceBinder().placeCall(phone.replace("-", ""), user.getInternationalNumber()).getCallId();

                AppLogger.log(TAG, "Start CallingActivity with callId " + callId);

                Intent intent = new Intent(this, CallingActivity.class);
                intent.putExtra("callId", callId);
                intent.putExtra("contact", contact);
                intent.putExtra("phone", phone.replace("-", ""));
                // Request code 102 is matched in onActivityResult, which sends the call report.
                startActivityForResult(intent, 102);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.CallMicInUse)
                        .setMessage(R.string.CallMicInUseMessage)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.OK, null)
                        .setNegativeButton(R.string.CallMicInUseCloseApp, (dialog, whichButton) -> exitApp(dialog, whichButton)).show();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.InsufficientBalance)
                    .setMessage(R.string.InsufficientBalanceInCall)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.OK, null)
                    .setNegativeButton(R.string.SendCallRecharge, (dialog, whichButton) -> onRechargeRequested(dialog, whichButton)).show();
        }
    }

    private void exitApp(DialogInterface dialog, int whichButton)
    {
        // finish closes this screen, then System.exit(0) ends the whole process.
        finish();
        System.exit(0);
    }

    private void onRechargeRequested(DialogInterface dialog, int whichButton)
    {
        // The balance dialog is dismissed before the recharge page opens.
        dialog.dismiss();
        buyMinutes();
    }

    @Override
    protected void onSinchConnected()
    {
        AppLogger.log(TAG, "onServiceConnected");
        SinchService.LocalBinder service = getSinchServiceBinder();
        String sinchUser = dbManager.config.getString("sinchUser");
        // Without a stored Sinch id nothing is started here; the client waits for handleSinchUser.
        if (!sinchUser.isEmpty()) {
            // When the client is already running the button is enabled directly, provided a number
            // is set.
            if (!service.isClientStarted()) {
                service.startClient(sinchUser, user.getInternationalNumber());
            } else if (phone != null && !phone.isEmpty()) {
                imageCall.setImageResource(R.mipmap.call_do);
                imageCall.setClickable(true);
            }
        }
        // This activity is registered for onSuccess and onFailure in every case, even when no
        // client was started here.
        service.setListener(this);
    }

    @Override
    protected void onSinchDisconnected()
    {
        AppLogger.log(TAG, "onServiceDisconnected");
    }

    // SinchServiceListener
    @Override
    public void onSuccess()
    {
        AppLogger.log(TAG, "onStarted");
        // Enabled only when there is a number to call; otherwise the button stays disabled as
        // setupToolbar left it.
        if (phone != null && !phone.isEmpty()) {
            imageCall.setImageResource(R.mipmap.call_do);
            imageCall.setClickable(true);
        }
    }

    @Override
    public void onFailure(SinchError sinchError)
    {
        AppLogger.log(TAG, "onStartFailed");
        // Any start failure is shown as a missing internet connection and disables the call
        // button.
        DialogUtils.showAlertResources(this, R.string.Error, R.string.CallNoInternet);
        imageCall.setImageResource(R.mipmap.call_do_disabled);
        imageCall.setClickable(false);
    }

    @OnClick(R.id.buttonCallRechargue)
    public void buyMinutes()
    {
        Intent localIntent = new Intent(this, WebViewActivity.class);
        // The type extra tells WebViewActivity which page to show, and the user is passed along
        // for it.
        localIntent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_CALLS);
        localIntent.putExtra("user", user);
        startActivity(localIntent);
    }

    @Override
    void initViews()
    {
        super.initViews();

        Intent localIntent = getIntent();
        // A missing "contact" extra yields an empty Contact; phone is left unchanged when there is
        // no "phone" extra.
        if (localIntent.hasExtra("contact"))
            contact = (Contact) localIntent.getSerializableExtra("contact");
        else
            contact = new Contact();

        if (localIntent.hasExtra("phone"))
            phone = localIntent.getStringExtra("phone");
    }

    void setupToolbar()
    {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.SendCall);
        }

        // The button starts disabled; onSuccess or onSinchConnected enables it once the Sinch
        // client runs and a number is set.
        imageCall.setImageResource(R.mipmap.call_do_disabled);
        imageCall.setClickable(false);
        refreshCallState();
    }

    public void sendCallLogs(String callId, long dateStart, long callDuration, String callLogs)
    {
        AppLogger.log(TAG, "callEnded send Logs");
        // The dialog stays up until sendCompletedListener dismisses it.
        progressDialog.showWithMessage(getResources().getString(R.string.Updating));

        callLog = new CallRecord();
        callLog.providerCallId = callId;
        callLog.dateMillis = dateStart;
        callLog.contactId = contact.id;
        callLog.phone = phone;
        callLog.received = false;
        // Only a positive duration marks the call successful; 0 marks it unsuccessful.
        callLog.successful = callDuration > 0;
        callLog.duration = callDuration;

        // Store the call log locally
        callLogStore.insertCall(callLog);

        // The report text joins device info, Android release, app version and Sinch SDK version
        // with the call's own log from CallingActivity.
        String mc = "Dispositivo: " + AppLogger.getDeviceInfo() + ", Version de Android: " + Build.VERSION.RELEASE + ", Version de la app: " + getResources().getString(R.string.app_version) + ", Version de Sinch: " + Sinch.getVersion() + ", " + callLogs;
        HashMap<String, String> params = new HashMap<>();
        // The user, as the call-ended report names it (CallingActivity.sendCallLogs)
        params.put(AppConfig.KEY_USER_ID, String.valueOf(user.accountId));
        params.put(AppConfig.KEY_PHONE_NUMBER, callLog.phone);
        params.put(AppConfig.KEY_SINCH_ID, callLog.providerCallId);
        params.put(AppConfig.KEY_DURATION_ES, Long.toString(callLog.duration));
        params.put(AppConfig.LOGS_KEY, mc);
        // The device is identified by its Android ID.
        params.put(AppConfig.KEY_DEVICE_ID, preferences.getAndroidId());
        new ApiRequestTask(AppConfig.CALL_ENDED_URL, params, sendCompletedListener).runAsync();
    }

    /**
     * Handles the call-ended reply; it depends on callLog having been set by sendCallLogs.
     */
    JsonCallback sendCompletedListener = new JsonCallback()
    {
        @Override
        public void onResponse(ApiResponse k)
        {
            // Dismissed first so every branch clears the Updating dialog.
            progressDialog.dismiss();

            if (k.success) {
                // A balance in the reply replaces the local one and is persisted.
                if (k.has(AppConfig.KEY_BALANCE_CALL)) {
                    user.balanceCall = k.optInt(AppConfig.KEY_BALANCE_CALL);
                    preferences.setBalanceCall(user.balanceCall);
                }

                if (k.has(AppConfig.CALL_ID_KEY)) {
                    long callId = k.optInt(AppConfig.CALL_ID_KEY);
                    // The server's call id is stored only when positive, and the local record is
                    // then updated to carry it.
                    if (callId > 0) {
                        callLog.serverId = callId;
                        callLogStore.updateCall(callLog);
                    }
                }
            } else if (callLog.duration > 0) {
                // Charge the call locally, rounded up to whole minutes
                user.balanceCall = user.balanceCall - (int) (Math.ceil((double) callLog.duration / 60.0) * 60);
                // Worked example of the charge: a duration of 61 gives ceil(61 / 60.0) = 2, so 120
                // is subtracted, while 60 subtracts exactly 60; the reduced balance, which can go
                // below zero, is then persisted.
                preferences.setBalanceCall(user.balanceCall);
            }

            // Runs after both branches so a subclass can show the new balance.
            refreshCallState();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK from the CallingActivity request sends a report; missing dateStart or
        // callDuration extras read as 0, and a 0 duration is marked unsuccessful and never charged
        // locally.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            AppLogger.log(TAG, "onActivityResult REQUEST_CALL RESULT_OK");
            sendCallLogs(intent.getStringExtra("callId"), intent.getLongExtra("dateStart", 0), intent.getLongExtra("callDuration", 0), intent.getStringExtra("callLogs"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case 101: {
                // An empty grantResults, as when the request is cancelled, is treated as a denial.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORAUDIOCALL);
                }
                break;
            }
        }
    }

    @Override
    public void handleBalanceUpdate(Intent intent)
    {
        // Runs after the base class has handled the broadcast.
        super.handleBalanceUpdate(intent);
        refreshCallState();
    }

    /**
     * Does nothing here; it is called after toolbar setup, balance broadcasts and call-ended
     * replies, so a subclass can override it to refresh its views.
     */
    void refreshCallState()
    {
    }
}
