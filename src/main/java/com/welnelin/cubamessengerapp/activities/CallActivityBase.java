package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

import app.contacts.CallDao;
import app.contacts.ContactDao;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.AudioHelper;
import app.media.SinchClientStartListener;
import app.media.ContactNavigator;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import app.media.PermissionUtils;
import app.model.Contact;

/**
 * A class which handles every call button interaction
 */
public abstract class CallActivityBase extends ServiceBoundActivity implements SinchClientStartListener {

    private static final String TAG = "CMAPP_" + CallActivityBase.class.getSimpleName();
    LoadingDialog sinchHelper;
    Contact contact;
    String phone;
    Button button;
    CallDao contactCache;
    View callButton;
    private final JsonCallback sinchListener;

    /**
     * The callback is built here so it can capture this. It is handed to
     * ContactNavigator.connectSinchCall in onCreate and acts only when value.success is set.
     */
    public CallActivityBase() {
        CallActivityBase that = this;
        sinchListener = value -> {

            if (value.success) {
                String sinchUser = value.optString("id");
                // Stored before starting, so onSinchConnected and the RECORD_AUDIO grant path find
                // the same Sinch user later.
                that.dbManager.config.putString("sinchUser", sinchUser);

                // get an instance to the sinch java service
                final SinchService.LocalBinder binder = that.getSinchServiceBinder();
                // If the service is not bound yet, the user is only stored, and onSinchConnected
                // starts the client from the preference.
                if (binder != null) {
                    // stop service if it's running
                    if (binder.isClientStarted()) {
                        // Stopping first means startClient always begins from a stopped client
                        // with the new user.
                        binder.stopClient();
                    }

                    // start sinch listener
                    binder.startClient(sinchUser, that.user.getInternationalNumber());
                }
            }
        };
    }

    @Override
    public void handleBalanceUpdate(Intent intent) {
        super.handleBalanceUpdate(intent);
        onRefresh();
    }

    @Override
    public void onMessageEvent(ApiResponse response) {
        onRefresh();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(TAG, "onStarted");

        // makeCall button is disabled until the phone number properly formatted is provided
        if (!phone.isEmpty()) {
            enableCallButton();
        }
    }

    /**
     * Invoked when Sinch starting fails
     *
     * @param exception the exception containing more information about the failure
     */
    @Override
    public void onFailure(SinchError exception) {
        AppLogger.log(TAG, "onStartFailed");
        DialogUtils.showAlertResources(this, R.string.Error, R.string.CallStartFailed);
        // A failed start leaves the call button unclickable until a later start succeeds.
        disableCallButton();
    }

    /**
     * Registers this activity on the Sinch service and starts its client if needed
     */
    @Override
    protected void onSinchConnected() {
        AppLogger.log(TAG, "onServiceConnected");

        final SinchService.LocalBinder localBinder = getSinchServiceBinder();
        // The listener is registered before any start, so the onSuccess and onFailure callbacks
        // reach this activity.
        localBinder.setListener(this);

        String sinchUser = dbManager.config.getString("sinchUser");

        // With no stored user, nothing starts here; sinchListener starts the client once it stores
        // one.
        if (!sinchUser.isEmpty()) {

            // start sinch listener
            if (!localBinder.isClientStarted()) {
                localBinder.startClient(sinchUser, user.getInternationalNumber());
            } else {
                // makeCall button is disabled until the phone number properly formatted is provided
                if (!phone.isEmpty()) {
                    // An already running client will not call onSuccess again, so the button is
                    // enabled directly here.
                    enableCallButton();
                }
            }
        }
    }

    @Override
    protected void onSinchDisconnected() {
        AppLogger.log(TAG, "onServiceDisconnected");
    }

    /**
     * callButton must be set by the subclass before any Sinch callback arrives. An ImageButton
     * only swaps its icon and a Button changes its enabled state; both get clickable toggled.
     */
    protected void enableCallButton() {
        // switch image icon
        if (callButton instanceof ImageButton) {
            ((ImageButton) callButton).setImageResource(R.mipmap.call_do);
        } else if (callButton instanceof Button) {
            callButton.setEnabled(true);
        }
        callButton.setClickable(true);
    }

    protected void disableCallButton() {
        // switch image icon
        if (callButton instanceof ImageButton) {
            ((ImageButton) callButton).setImageResource(R.mipmap.call_do_disabled);
        } else if (callButton instanceof Button) {
            callButton.setEnabled(false);
        }
        callButton.setClickable(false);
    }

    /**
     * Starts a call to the current phone number
     *
     * @param view the clicked view
     */
    public void imageCall(View view) {

        // Don't let user makeCall call if permission is not granted to use microphone.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            // The call is not retried after the grant; code 201 only starts the client, so the
            // user taps again.
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 201);
            return;
        }

        // check for balance. Prevent user from making call with low balance
        if (user.balanceCall > 0) {
            if (AudioHelper.isRecordingSupported()) {
                SinchService.LocalBinder binder = getSinchServiceBinder();
                if (binder != null) {

                    // A null call means nothing happens and no message is shown.
                    Call call = binder.placeCall(phone, user.getInternationalNumber());
                    // call was initiated successfully
                    if (call != null) {
                        String callId = call.getCallId();
                        AppLogger.log(TAG, "Start CallingActivity with callId " + callId);
                        Intent intent = new Intent(this, CallingActivity.class);
                        intent.putExtra("callId", callId);
                        intent.putExtra("contact", contact);
                        // Dashes are removed only for CallingActivity; placeCall above received
                        // phone unchanged.
                        intent.putExtra("phone", phone.replace("-", ""));
                        startActivityForResult(intent, 202);
                    }
                }
            } else {
                CallActivityBase activity = this;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.CallMicInUse)
                        .setMessage(R.string.CallMicInUseMessage)
                        .setIcon(R.drawable.ic_dialog_alert_cm)
                        .setPositiveButton(R.string.OK, null)
                        .setNegativeButton(R.string.CallMicInUseCloseApp, (dialog, which) -> {
                            activity.finish();
                            // Ends the whole process, not just this screen.
                            System.exit(0);
                        }).show();
            }
        } else if (user.reliable2 > 0) {
            CallActivityBase activity = this;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.InsufficientBalance)
                    .setMessage(R.string.InsufficientBalanceInCall)
                    .setIcon(R.drawable.ic_dialog_alert_cm)
                    .setPositiveButton(R.string.OK, null)
                    .setNegativeButton(R.string.SendCallRecharge, (dialog, which) -> {
                        // finish dialog
                        dialog.dismiss();
                        // openRechargeCalls checks reliable2 > 0 again before opening the screen.
                        activity.openRechargeCalls();
                    }).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.InsufficientBalance)
                    .setMessage(R.string.InsufficientBalanceInCall)
                    .setIcon(R.drawable.ic_dialog_alert_cm)
                    .setPositiveButton(R.string.OK, null).show();
        }
    }

    /**
     * Update UI with new Balance or promo code
     */
    void onRefresh() {

    }

    /**
     * Handles the results of the call and the calls recharge screens
     * {@see BaseActivity#onActivityResult}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 comes from CallingActivity and is only logged. 203 comes from the recharge screen
        // and refreshes the UI whatever its result code.
        switch (requestCode) {

            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    AppLogger.log(TAG, "onActivityResult REQUEST_CALL RESULT_OK");
                }
                break;
            case 203:
                onRefresh();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // recover previous state
        if (savedInstanceState != null) {
            AppLogger.log(TAG, "Restoring savedInstanceState");
            // The contact is looked up again by id for this account, since only its id was saved.
            ContactDao dao = new ContactDao(getApplicationContext(), user.accountId);
            contact = dao.findById(savedInstanceState.getLong("stateContactId"));
            phone = savedInstanceState.getString("statePhone");
        }

        sinchHelper = new LoadingDialog(this);

        // ignore the orientation sensor while on this screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // read calls callCache from local DB
        contactCache = new CallDao(getApplicationContext(), user.accountId);

        // connect to Sinch service
        ContactNavigator.connectSinchCall(this, dbManager.config, user, sinchListener);

        // check for record audio permissions
        // Prevent user from making call without permissions
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            // Returning here skips the network check. Code 201 is shared with imageCall, and its
            // grant path starts the client.
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 201);
            return;
        }

        // check network status
        if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            // Only a warning; the call button state is not changed here.
            DialogUtils.showAlertResources(this, R.string.Error, R.string.CallNoInternet);
        }
    }

    @Override
    public void onPause() {
        DeviceUtils.hideKeyboard(this);
        // Undoes the orientation lock set in onCreate and onResume, so other screens use the sensor again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201: {
                // On denial, the call button keeps its current state.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORAUDIOCALL);
                } else {
                    // start call listener
                    String sinchUser = dbManager.config.getString("sinchUser");
                    if (!sinchUser.isEmpty()) {
                        // get an instance to the sinch java service
                        final SinchService.LocalBinder binder = getSinchServiceBinder();
                        // Same start-or-enable rule as onSinchConnected, because this grant may
                        // arrive after the service is connected.
                        if (!binder.isClientStarted()) {
                            // start sinch listener
                            binder.startClient(sinchUser, user.getInternationalNumber());
                        } else {
                            // makeCall button is disabled until the phone number properly formatted is provided
                            if (!phone.isEmpty()) {
                                enableCallButton();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ignore the orientation sensor again while on this screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLogger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Paired with onCreate, which restores the contact by this id and the phone from
        // "statePhone".
        outState.putLong("stateContactId", contact.id);
        outState.putString("statePhone", phone);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * WebView to RechargeCalls
     */
    @Override
    public void openRechargeCalls() {
        // Opens only when reliable2 > 0; otherwise the call does nothing. The screen's result
        // returns with code 203.
        if (user.reliable2 > 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CALLS);
            intent.putExtra("user", user);
            startActivityForResult(intent, 203);
        }
    }

    @Override
    void initViews() {
        super.initViews();

        final Intent intent = getIntent();
        if (intent.hasExtra("contact")) {
            contact = (Contact) intent.getSerializableExtra("contact");
        } else {
            // An empty Contact keeps contact non-null for onSaveInstanceState and the
            // CallingActivity extra.
            contact = new Contact();
        }
        if (intent.hasExtra("phone")) {
            // Without this extra, phone keeps any value restored in onCreate, or stays null.
            phone = intent.getStringExtra("phone");
        }
    }
}
