package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;
import com.welnelin.cubamessengerapp.api.ApiRequest;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.database.CallLogStore2;
import com.welnelin.cubamessengerapp.database.ContactStore;
import com.welnelin.cubamessengerapp.utils.AudioSession;
import com.welnelin.cubamessengerapp.utils.LoadingDialog;
import com.welnelin.cubamessengerapp.utils.Logger;
import com.welnelin.cubamessengerapp.utils.MicChecker;
import com.welnelin.cubamessengerapp.utils.NetworkUtils;
import com.welnelin.cubamessengerapp.utils.PermissionHelper;
import com.welnelin.cubamessengerapp.utils.ResponseCallback;
import com.welnelin.cubamessengerapp.utils.ServerResponse;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import com.welnelin.cubamessengerapp.utils.DialogUtils;
import com.welnelin.cubamessengerapp.models.CallEntry;
import com.welnelin.cubamessengerapp.models.Contact;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchError;

import java.util.HashMap;

/**
 * Base for screens that place an outbound call through the Sinch service. It enables the call
 * button only once the Sinch client has started, then reports each finished call to the server.
 * Subclasses override refreshCallState.
 */
public abstract class CallerActivity extends BaseActivity implements SinchService.SinchServiceListener
{
    private static final String TAG = "CMAPP_" + CallerActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.imageCall)
    ImageButton imageCall;

    LoadingDialog progressDialog;
    Contact contact;
    String phone;
    CallEntry callLog;
    CallLogStore2 callLogStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If we have a saved state, try to restore it
        if (savedInstanceState != null) {
            Logger.log(TAG, "Restoring savedInstanceState");

            // The contact is read back by the id saved in onSaveInstanceState, scoped to the
            // current user.
            contact = new ContactStore(getApplicationContext(), user.id).getById(savedInstanceState.getLong("stateContactId"));
            phone = savedInstanceState.getString("statePhone");
        }

        progressDialog = new LoadingDialog(this);
        // Orientation stays fixed while this screen is active; onPause releases it again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        callLogStore = new CallLogStore2(this.getApplicationContext(), user.id);

        // A Sinch user id is requested from the server on every creation, and handleSinchUser
        // applies it.
        RequestParams.requestSinchUser(this, settings, user, sinchUserListener);

        // Request code 101 must match the case in onRequestPermissionsResult. The connectivity
        // alert shows only when the audio permission is already held.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, 101);
        else if (!NetworkUtils.isConnected(this.getApplicationContext()))
            DialogUtils.showAlert(this, R.string.Error, R.string.CallNoInternet);
    }

    private ResponseCallback sinchUserListener = k -> handleSinchUser(k);

    /**
     * On success the id is stored in settings, so onServiceConnected can start the client later if
     * the service is not bound yet. A failed response changes nothing.
     */
    private void handleSinchUser(ServerResponse k)
    {
        if (k.success) {
            String sinchUser = k.getString("id");
            settings.set("sinchUser", sinchUser);

            SinchService.ServiceInterface service = getSinchService();

            if (service != null) {
                // A running client is stopped first so it restarts under the id just returned.
                if (service.isStarted()) service.stopClient();
                service.startClient(sinchUser);
            }
        }
    }

    @Override
    public void onResume()
    {
        Logger.log(TAG, "onResume");
        super.onResume();

        // onIntentReceived handles these updates by refreshing the call state.
        subscribe(AppConstants.ACTION_UPDATE, true);
    }

    @Override
    public void onPause()
    {
        AudioSession.reset(this);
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
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        Logger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read back in onCreate.
        savedInstanceState.putLong("stateContactId", contact.id);
        savedInstanceState.putString("statePhone", phone);
    }

    @OnClick(R.id.imageCall)
    public void imageCall()
    {
        // A call needs audio permission, a positive callBalance and a free microphone. Each
        // missing condition gets its own prompt instead.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, 101);
        else if (user.callBalance > 0) {
            if (MicChecker.isMicAvailable()) {
                // Dashes are stripped before dialing. CallingActivity gets the same stripped
                // number, and request code 102 is matched in onActivityResult.
                String callId = getSinchService().callPhoneNumber(phone.replace("-", "")).getCallId();

                Logger.log(TAG, "Start CallingActivity with callId " + callId);

                Intent intent = new Intent(this, CallingActivity.class);
                intent.putExtra("callId", callId);
                intent.putExtra("contact", contact);
                intent.putExtra("phone", phone.replace("-", ""));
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
        finish();
        // The activity is finished first, then the whole process is terminated.
        System.exit(0);
    }

    private void onRechargeRequested(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
        buyMinutes();
    }

    @Override
    protected void onServiceConnected()
    {
        Logger.log(TAG, "onServiceConnected");
        SinchService.ServiceInterface service = getSinchService();
        String sinchUser = settings.get("sinchUser");
        // With no stored Sinch user the button stays disabled. With a client not yet started,
        // enabling waits for onStarted.
        if (!sinchUser.isEmpty()) {
            if (!service.isStarted()) {
                service.startClient(sinchUser);
            } else if (!phone.isEmpty()) {
                imageCall.setImageResource(R.mipmap.call_do);
                imageCall.setClickable(true);
            }
        }
        // The start listener is registered in every case, so onStarted and onStartFailed reach
        // this screen.
        service.setStartListener(this);
    }

    @Override
    protected void onServiceDisconnected()
    {
        Logger.log(TAG, "onServiceDisconnected");
    }

    // SinchServiceListener
    @Override
    public void onStarted()
    {
        Logger.log(TAG, "onStarted");
        // The button is enabled only when a phone number is set as well.
        if (!phone.isEmpty()) {
            imageCall.setImageResource(R.mipmap.call_do);
            imageCall.setClickable(true);
        }
    }

    @Override
    public void onStartFailed(SinchError sinchError)
    {
        Logger.log(TAG, "onStartFailed");
        DialogUtils.showAlert(this, R.string.Error, R.string.CallNoInternet);
        imageCall.setImageResource(R.mipmap.call_do_disabled);
        imageCall.setClickable(false);
    }

    @OnClick(R.id.buttonCallRechargue)
    public void buyMinutes()
    {
        Intent localIntent = new Intent(this, WebViewActivity.class);
        localIntent.putExtra("type", WebViewActivity.PageType.RECHARGE_CALLS);
        localIntent.putExtra("user", user);
        startActivity(localIntent);
    }

    @Override
    void readIntentExtras()
    {
        super.readIntentExtras();

        Intent localIntent = getIntent();
        // A missing contact extra becomes an empty Contact, so later reads of contact.id still
        // have an object.
        if (localIntent.hasExtra("contact"))
            contact = (Contact) localIntent.getSerializableExtra("contact");
        else
            contact = new Contact();

        if (localIntent.hasExtra("phone"))
            phone = localIntent.getStringExtra("phone");
    }

    @Override
    void setupToolbar()
    {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.SendCall);
        }

        // The button starts disabled until the Sinch client reports it has started.
        imageCall.setImageResource(R.mipmap.call_do_disabled);
        imageCall.setClickable(false);
        refreshCallState();
    }

    public void sendCallLogs(String callId, long dateStart, long callDuration, String callLogs)
    {
        Logger.log(TAG, "callEnded send Logs");
        progressDialog.show(getResources().getString(R.string.Updating));

        // callLog is kept in a field so sendCompletedListener can attach the server id to the same
        // entry. A call counts as answered only when its duration is above 0.
        callLog = new CallEntry();
        callLog.callId = callId;
        callLog.dateStart = dateStart;
        callLog.contactId = contact.id;
        callLog.phone = phone;
        callLog.incoming = false;
        callLog.answered = callDuration > 0;
        callLog.duration = callDuration;

        // Store the call log locally
        callLogStore.insert(callLog);

        String sinchUser = settings.get("sinchUser");
        // Device, Android, app and Sinch versions are prepended to the call's own log text.
        String mc = "Dispositivo: " + Logger.getDeviceName() + ", Version de Android: " + Build.VERSION.RELEASE + ", Version de la app: " + getResources().getString(R.string.app_version) + ", Version de Sinch: " + Sinch.getVersion() + ", " + callLogs;
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConstants.PARAM_SINCH_USER, sinchUser);
        params.put(AppConstants.PARAM_PHONE, callLog.phone);
        params.put(AppConstants.PARAM_CALL_ID, callLog.callId);
        params.put(AppConstants.PARAM_CALL_DURATION, Long.toString(callLog.duration));
        params.put(AppConstants.PARAM_CALL_LOGS, mc);
        params.put(AppConstants.PARAM_DEVICE_ID, Logger.getDeviceId(this.getApplicationContext()));
        new ApiRequest(AppConstants.ENDPOINT_CALL_LOG, params, sendCompletedListener).execute();
    }

    /**
     * On success the server's balance replaces the local one, and a positive server id is written
     * into the stored log. On failure only answered calls are charged locally.
     */
    ResponseCallback sendCompletedListener = new ResponseCallback()
    {
        @Override
        public void sendCompleted(ServerResponse k)
        {
            progressDialog.dismiss();

            if (k.success) {
                if (k.has(AppConstants.CALL_BALANCE)) {
                    user.callBalance = k.getInt(AppConstants.CALL_BALANCE);
                    userStore.saveCallBalance(user.callBalance);
                }

                if (k.has(AppConstants.CALL_LOG_ID)) {
                    // The id arrives through getInt and is widened to long.
                    long callId = k.getInt(AppConstants.CALL_LOG_ID);
                    if (callId > 0) {
                        callLog.serverId = callId;
                        callLogStore.update(callLog);
                    }
                }
            } else if (callLog.duration > 0) {
                // Charge the call locally, rounded up to whole minutes
                user.callBalance = user.callBalance - (int) (Math.ceil((double) callLog.duration / 60.0) * 60);
                // A 61-second call gives ceil(61 / 60.0) = 2, so 120 is deducted. A 60-second call
                // deducts 60.
                userStore.saveCallBalance(user.callBalance);
            }

            // The state is refreshed whether or not the request succeeded.
            refreshCallState();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled calls or other results send no log. Missing extras default to 0, so such a
        // call counts as unanswered and is never charged locally.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Logger.log(TAG, "onActivityResult REQUEST_CALL RESULT_OK");
            sendCallLogs(intent.getStringExtra("callId"), intent.getLongExtra("dateStart", 0), intent.getLongExtra("callDuration", 0), intent.getStringExtra("callLogs"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case 101: {
                // An empty grantResults, as from an interrupted request, is treated as a denial.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showAlert(this, R.string.Permissions, R.string.Permissions_ERRORAUDIOCALL);
                }
                break;
            }
        }
    }

    @Override
    public void onIntentReceived(Intent intent)
    {
        super.onIntentReceived(intent);
        refreshCallState();
    }

    /**
     * Empty hook for subclasses. It is called from setupToolbar, after each log response and on
     * every received intent.
     */
    void refreshCallState()
    {
    }
}
