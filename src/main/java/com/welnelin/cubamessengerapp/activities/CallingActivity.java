/*
 * Runs the full-screen screen for an outgoing or rejoined phone call on top of a bound Sinch
 * service. onSinchConnected registers this screen as the start listener, then either uses the
 * running client or starts it and waits for onSuccess or onFailure; both success paths reach
 * placeOrGetCall, which looks up the call by callId or places a new one and attaches
 * CallStateListener. While the screen is resumed, a 500 ms timer updates the elapsed time and the
 * remaining balance on the UI thread, and hangs up once the balance is overrun. When the call
 * ends, hangup stores the call locally, reports it to the server and closes the screen; the server
 * reply then adjusts user.balanceCall.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnelin.cubamessengerapp.OngoingCallService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import config.AppConfig;
import app.databinding.CallingBinding;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.SinchClientStartListener;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PermissionUtils;
import app.media.PhoneUtils;
import app.media.ProgressTonePlayer;
import app.media.TimeFormatter;
import app.model.Contact;
import app.model.CallRecord;
import network.ApiRequestTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CallingActivity extends ServiceBoundActivity implements SinchClientStartListener {

  // constants
  private final static String TAG = "CMAPP_" + CallingActivity.class.getSimpleName();

  /**
   * Makes sure the low-balance beep plays at most once per established call; onCallEstablished
   * sets it back to false.
   */
  private boolean timeWarningPlayed = false;

  // Plays the progress tones of the call
  private ProgressTonePlayer audioRouter;

  /**
   * A new Timer is made in each onResume and cancelled in onPause and onCallEnded.
   */
  private Timer callTimer;
  // state variables
  private Boolean speakerOn = false;
  /**
   * Saved and restored with the instance state so the toggles survive recreation.
   */
  private Boolean muted = false;

  // colors
  private final int activeColor = Color.argb(255, 0, 255, 0);
  /**
   * Green (activeColor) marks a toggle that is on, white one that is off, and grey one that can no
   * longer be used after the call ended.
   */
  private final int inactiveColor = Color.argb(255, 255, 255, 255);
  private final int disabledColor = Color.argb(255, 100, 100, 100);
  /**
   * Read from the PREF_RINGTONE setting in onCreate; it only decides whether progress tones play
   * while the call is ringing.
   */
  boolean useBluetoothAudio = false;
  /**
   * Keeps startOngoingService and stopOngoingService idempotent, so the foreground service is
   * started and stopped at most once each.
   */
  boolean serviceRunning = false;
  // initialized in onCreate
  private CallingBinding binding;
  /**
   * Written by sendCallLogs and read again by callbackListener when the server replies, so both
   * must refer to the same object.
   */
  CallRecord callLog;
  // initialized in initViews
  Contact contact;
  String phone;
  /**
   * Wall-clock start of the established call in milliseconds; 0 means not yet established, which
   * updateCallTimer and hangup both check.
   */
  public long callStart;
  /**
   * A non-empty value makes placeOrGetCall rejoin an existing call instead of placing a new one.
   */
  String callId;
  Call call;
  private SinchClient sinchClient;
  private MediaPlayer ringtonePlayer;
  /**
   * Proximity wake lock taken in setupWindow; released in restoreWindow and onDestroy, each only
   * if it is still held.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Back is ignored while the call screen is shown.
   */
  @Override
  public void onBackPressed() {

  }

  /**
   * Unmutes the microphone and disables the mute button.
   */
  private void resetMuteControl() {
    // Needs sinchClient to be set, which is true once a call listener exists, because
    // placeOrGetCall runs only after the client is assigned.
    AudioController ac = sinchClient.getAudioController();
    ac.unmute();
    binding.imageMute.setColorFilter(disabledColor);
    binding.imageMute.setClickable(false);
  }

  /**
   * Turns the speaker off and disables the speaker button.
   */
  private void resetSpeakerControl() {
    AudioController ac = sinchClient.getAudioController();
    speakerOn = false;
    ac.disableSpeaker();
    binding.imageSpeaker.setColorFilter(disabledColor);
    binding.imageSpeaker.setClickable(false);
  }

  /**
   * Undoes setupWindow: frees the orientation, drops the proximity lock and lets the screen sleep
   * again.
   */
  private void restoreWindow() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Runs on the UI thread every 500 ms. It shows elapsed seconds and the balance left, beeps when
   * about a minute remains, and hangs up once the call runs 51 seconds past the balance.
   */
  private void updateCallTimer() {
    if (call != null) {
      if (call.getState() == CallState.ESTABLISHED) {
        if(callStart == 0){
          callStart = System.currentTimeMillis();
        }
        // Takes the larger of the SDK duration and the wall-clock seconds, plus one so the display
        // starts at 1 rather than 0; e.g. SDK 40 and wall clock 41 gives 42.
        long crono = Math.max(call.getDetails().getDuration(), ((System.currentTimeMillis() - callStart) / 1000L))+1;
        // The beep only applies to balances over 60 seconds; e.g. balance 300 and crono 241 leave
        // 59 < 61, so it plays once.
        if (!timeWarningPlayed && user.balanceCall > 60 && ((user.balanceCall) - crono) < 61) {
          playRingtone(R.raw.beep, false);
          timeWarningPlayed = true;
        }
        binding.textCallDuration.setText(TimeFormatter.formatDuration(crono));
        binding.textMinutes.setText(formatAvailableMinutes(user.balanceCall - crono));
        // The call is allowed to overrun slightly; e.g. balance 120 and crono 171 give -51, which
        // hangs up, and doHangup leads on to onCallEnded.
        if (user.balanceCall - crono < -50) {
          AppLogger.log(TAG, "timer doHangup (" + user.balanceCall + " - " + crono + ")");
          doHangup(null);
        }
      }
    }
  }

  /**
   * Must run before super.onCreate and setContentView because requestWindowFeature and setTheme
   * only take effect before the content is set; onCreate calls it only on a fresh start.
   */
  private void setupWindow() {
    // No Status Bar and Fullscreen
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setTheme(R.style.AppTheme_CallFullscreen);

    // A mask of FLAG_FULLSCREEN with value 0 clears that flag.
    getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // proximity wake lock, turns the screen off near the ear
    try {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      if (powerManager != null) {
        // The proximity lock turns the screen off when the phone is held near the ear; acquire is
        // bounded to 3 hours in milliseconds.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
        if (!wakeLock.isHeld()) {
          wakeLock.acquire(3 * 3600000);// held for at most 3 hours, 60 * 60 * 1000 each hour
        }
      }
    } catch (Exception e) {
      AppLogger.logException(TAG, e);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Formats the remaining seconds as available minutes, singular for one minute.
   */
  private String formatAvailableMinutes(long crono) {
    // Integer division truncates toward zero; e.g. 119 s gives 1 (singular string), and -30 s
    // gives 0 (plural string).
    long minutosRestantes = crono / 60;
    if (minutosRestantes == 1) {
      return String.format(getResources().getString(R.string.MinuteAvailable), minutosRestantes);
    } else {
      return String.format(getResources().getString(R.string.MinutesAvailable), minutosRestantes);
    }
  }

  /**
   * @param soundResource raw resource to play
   * @param loop          whether to repeat the sound
   */
  private void playRingtone(int soundResource, boolean loop) {
    try {

      // Builds an android.resource URI from the package and the raw resource id, so it needs no
      // file path.
      Uri uri = Uri.parse("android.resource://com.welnelin.cubamessengerapp/" + soundResource);
      ringtonePlayer = new MediaPlayer();
      // Plays on the voice-call stream so the sound follows the call audio route; any failure is
      // only logged and the call goes on.
      ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
      ringtonePlayer.setDataSource(getApplicationContext(), uri);
      ringtonePlayer.setLooping(loop);
      ringtonePlayer.prepare();
      ringtonePlayer.start();
    } catch (Exception e) {
      AppLogger.log(TAG, "playRingTone failed");
    }
  }

  /**
   * Colors the status bar; on API 35 and later draws edge-to-edge and pads the decor view below the status bar.
   */
  public static void setupWindowInsets(Window window, int color) {
    // Below API 35 coloring the status bar is enough; from API 35 the app draws behind the bar, so
    // the inset listener pads the decor view instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      window.setStatusBarColor(color);
      return;
    }
    window.setDecorFitsSystemWindows(false);
    // Pads the top by the current status bar height each time insets change, keeping content out
    // from under the bar and filling the gap with the color.
    window.getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
      Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
      view.setPadding(0, statusBarInsets.top, 0, 0);
      view.setBackgroundColor(color);
      return insets;
    });
    WindowInsetsController controller = window.getInsetsController();
    if (controller != null) {
      // Clears the light-status-bar appearance so status bar icons are drawn light, for a dark
      // background.
      controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
  }

  /**
   * Precondition: the service binder is available and sinchClient has been assigned. If the call
   * cannot be found or placed, the screen finishes.
   */
  private void placeOrGetCall() {
    try {
      if (callId != null && !callId.isEmpty()) {
        AppLogger.log(TAG, "getCall " + callId);
        // Rejoins a call that already exists, such as after recreation or when the starting screen
        // passed its id.
        call = getSinchServiceBinder().findCall(callId);
      } else {
        AppLogger.log(TAG, "callPhoneNumber " + phone);
        // Places the call to phone with the user's international number as the caller id, and
        // keeps the new id so the call can be found again.
        call = getSinchServiceBinder().placeCall(phone, user.getInternationalNumber());
        callId = call.getCallId();
      }
    } catch (Exception e) {
      AppLogger.logException(TAG, e);
      // finish does not return, so the null check below still runs and finishes too when call
      // stayed null.
      finish();
    }
    // Controls are enabled and the listener attached only once a live call object exists.
    if (call != null) {
      binding.textMinutes.setText(formatAvailableMinutes(user.balanceCall));
      call.addCallListener(new CallingActivity.CallStateListener());
      binding.imageSpeaker.setClickable(true);
      binding.imageMute.setClickable(true);
      binding.textCallDuration.setText("");
    } else {
      AppLogger.log(TAG, "onServiceConnected sinchCall is null. Started with invalid callId?");
      finish();
    }
  }

  /**
   * A headset media button press hangs up; the end of the call then arrives through
   * CallStateListener.onCallEnded.
   */
  @Override
  void handleMediaButton() {
    AppLogger.log(TAG, "receiveRemoteHangup");
    super.handleMediaButton();
    if (call != null) {
      call.hangup();
    }
  }

  /**
   * Called after startClient from onSinchConnected succeeds; it continues the same path as an
   * already-started client.
   */
  @Override
  public void onSuccess() {
    AppLogger.log(TAG, "onStarted");
    sinchClient = getSinchServiceBinder().getClient();
    placeOrGetCall();
  }

  @Override
  void onSessionReset() {
    super.onSessionReset();
    // contact is set in initViews, so until then this binds nothing.
    if (contact == null) {
      return;
    }
    // Fills the contact header, avatar, country flag from the phone number and balance, and
    // re-enables the hang-up button.
    binding.contact.setContact(contact);
    ChatMessageBinder.bindContactAvatar(binding.contact.avatarText, getApplicationContext(), contact, user.accountId);
    binding.contact.flagImage.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(),contact.phone));
    binding.textMinutes.setText(formatAvailableMinutes(user.balanceCall));
    binding.imageHangup.setImageResource(R.mipmap.call_hangup);
    binding.imageHangup.setClickable(true);
  }

  /**
   * The client could not start, so no call exists; closing the info dialog finishes the screen.
   */
  @Override
  public void onFailure(SinchError error) {
    AppLogger.log(TAG, "onStartFailed");
    DialogUtils.showInfoDialog(this, getResources().getString(R.string.CallStartFailed), (dialog, which) -> finish());
  }

  @Override
  public void onSinchConnected() {

    AppLogger.log(TAG, "onServiceConnected");

    SinchService.LocalBinder serviceInterface = getSinchServiceBinder();

    if (serviceInterface == null) {
      AppLogger.log(TAG, "getSinchServiceInterface() IS NULL -> finish()");
      finish();
      return;
    }

    // Registered before any startClient call so its onSuccess or onFailure result reaches this
    // screen.
    serviceInterface.setListener(this);

    // if the client has been started before
    if (serviceInterface.isClientStarted()) {
      sinchClient = serviceInterface.getClient();
      placeOrGetCall();
    } else {
      // NOT Started. Start the client. onStarted will be called
      serviceInterface.startClient(String.valueOf(user.accountId), user.getInternationalNumber());
    }
  }

  /**
   * Toggles the microphone mute state.
   */
  public void changeMute(View v) {
    // Without a client nothing changes, neither the icon nor muted.
    if (sinchClient != null) {
      if (muted) {
        sinchClient.getAudioController().unmute();
        binding.imageMute.setColorFilter(inactiveColor);
      } else {
        sinchClient.getAudioController().mute();
        binding.imageMute.setColorFilter(activeColor);
      }
      binding.imageMute.setClickable(true);
      muted = !muted;
    }
  }

  /**
   * Change between Speakerphone and low-volume mode and reports to the user.
   */
  public void changeSpeaker(View v) {
    binding.imageSpeaker.setClickable(true);
    // The assignment flips speakerOn first and the branch tests the new value; the icon changes
    // even without a client.
    if (speakerOn = !speakerOn) {
      binding.imageSpeaker.setColorFilter(activeColor);
      if (sinchClient != null) {
        sinchClient.getAudioController().enableSpeaker();
      }
    } else {
      binding.imageSpeaker.setColorFilter(inactiveColor);
      if (sinchClient != null) {
        sinchClient.getAudioController().disableSpeaker();
      }
    }
  }

  @Override
  protected void onSinchDisconnected() {
    AppLogger.log(TAG, "onServiceDisconnected");
    // Losing the service ends the call; hanging up leads through onCallEnded to hangup and finish.
    if (call != null) {
      call.hangup();
    } else {
      AppLogger.log(TAG, "onServiceDisconnected sinchCall is NULL -> finish()");
      finish();
    }
  }

  /**
   * Triggered by pressing the red telephone button.
   */
  public void doHangup(View v) {
    AppLogger.log(TAG, "doHangup");
    // With no call yet, the screen just closes; otherwise it closes later, through onCallEnded.
    if (call != null) {
      call.hangup();
    } else {
      AppLogger.log(TAG, "doHangup sinchCall is NULL -> finish()");
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppLogger.log(TAG, "onCreate");

    // Restored values must be in place before super.onCreate and placeOrGetCall, so a rejoined
    // call keeps its start time and toggles.
    if (savedInstanceState != null) {
      AppLogger.log(TAG, "Restoring savedInstanceState");
      callId = savedInstanceState.getString("callId");
      AppLogger.log(TAG, "Restoring savedInstanceState CALLID is " + callId);
      callStart = savedInstanceState.getLong("stateDateStart");
      speakerOn = savedInstanceState.getBoolean("stateInSpeakert");
      muted = savedInstanceState.getBoolean("stateInMute");
    } else {
      setupWindow();
    }
    // setupWindow runs only on a fresh start; on recreation the restored state is used instead.
    super.onCreate(savedInstanceState);
    binding = CallingBinding.inflate(getLayoutInflater());
    View view = binding.getRoot();
    setContentView(view);
    // Binds the contact header if initViews already set contact, and does nothing otherwise.
    onSessionReset();

    setupWindowInsets(getWindow(), Color.parseColor("#222222"));

    // Used for call (in|out)going tones.
    audioRouter = new ProgressTonePlayer(this);
    useBluetoothAudio = dbManager.config.getBoolean(AppConfig.PREF_RINGTONE);
    // Starts the ongoing-call foreground service right away; onDestroy stops it even when the
    // screen closes without a call.
    startOngoingService();
  }

  @Override
  public void onPause() {
    AppLogger.log(TAG, "onPause");
    // An active call keeps the full-screen, awake setup while paused; it is restored only when
    // there is no call.
    if(call == null){
      restoreWindow();
    }
    // The ticks stop while paused, and onResume schedules a fresh timer.
    timerTask.cancel();
    callTimer.cancel();
    super.onPause();
  }

  /**
   * The screen also closes without a hang-up (the client failed to start, no call was placed), so
   * the ongoing call notification is taken down here as well.
   */
  @Override
  protected void onDestroy() {
    stopOngoingService();
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Request code 204 is the one enableBluetoothRouting uses to ask for BLUETOOTH_CONNECT; a
      // grant retries the routing.
      case 204:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0 ||
            grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERROR_BLUETOOTH);
        } else {
          // Permission was granted, retry the operation
          enableBluetoothRouting();
        }
        break;
    }
  }

  /**
   * Timer runs its tasks on a background thread, so each tick posts updateCallTimer to the UI
   * thread, where views may be changed.
   */
  private class CallTimerTask extends TimerTask {
    @Override
    public void run() {
      CallingActivity.this.runOnUiThread(CallingActivity.this::updateCallTimer);
    }
  }

  private CallTimerTask timerTask;

  @Override
  public void onResume() {
    AppLogger.log(TAG, "onResume");
    super.onResume();
    // A cancelled Timer cannot schedule again, so each resume makes a new Timer and task.
    callTimer = new Timer();
    timerTask = new CallTimerTask();
    // First tick at once, then every 500 ms, so the one-second display never lags by more than
    // half a second.
    callTimer.schedule(timerTask, 0, 500);
  }

  /**
   * Saves the call id, the start time and the audio toggles.
   */
  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    AppLogger.log(TAG, "onSaveInstanceState");
    super.onSaveInstanceState(bundle);
    // Call id and start time are saved only for a live call; the toggles are always saved. The
    // keys match those read in onCreate.
    if (call != null) {
      bundle.putString("callId", call.getCallId());
      bundle.putLong("stateDateStart", callStart);
    }
    bundle.putBoolean("stateInSpeakert", speakerOn);
    bundle.putBoolean("stateInMute", muted);
  }

  /**
   * Stores the call in the local log, then reports it to the server along with device details and
   * logs. callLog.providerCallId holds the Sinch call id and duration holds it in seconds. A
   * duration of 0 marks the call as not accepted.
   */
  public void sendCallLogs(long callStart, long duration) {
    AppLogger.log(TAG, "callEnded send Logs");

    // Precondition: call and contact are non-null; hangup calls this before it clears call.
    callLog = new CallRecord();
    callLog.providerCallId = call.getCallId();
    callLog.dateMillis = callStart;
    callLog.contactId = contact.id;
    callLog.phone = phone;
    callLog.received = false;
    // A zero duration stores the call as not successful, meaning it was never accepted.
    callLog.successful = duration > 0;
    callLog.duration = duration;
    dbManager.calls.insertCall(callLog);

    // Call ended debug send logs.
    String callDetails = "Dispositivo: " + AppLogger.getDeviceInfo() + ", Version de Android: " + Build.VERSION.RELEASE + ", Version de la app: 11.13, Version de Sinch: " + Sinch.getVersion() + ", " + call.getDetails().toString();
    HashMap<String, String> params = new HashMap<>();
    params.put(AppConfig.KEY_USER_ID, String.valueOf(user.accountId));
    params.put(AppConfig.KEY_PHONE_NUMBER, callLog.phone);
    params.put(AppConfig.KEY_SINCH_ID, callLog.providerCallId);
    params.put(AppConfig.KEY_DURATION_ES, Long.toString(callLog.duration));
    params.put(AppConfig.LOGS_KEY, callDetails);
    params.put(AppConfig.LOGS_ALL_KEY, AppLogger.buildLogReport(getApplicationContext()));

    // Runs the request asynchronously; the reply goes to callbackListener, which reads callLog.
    new ApiRequestTask(AppConfig.CALL_ENDED_URL, params, callbackListener).runAsync();
  }

  JsonCallback callbackListener = new JsonCallback() {
    @Override
    public void onResponse(ApiResponse response) {
      // On success the server is the source of truth for the balance; if the request fails, the
      // used time is taken off locally.
      if (response.success) {
        /*KEY_BALANCE_CALL*/
        if (response.has(AppConfig.KEY_BALANCE_CALL) && preferences.isLoggedIn()) {
          user.balanceCall = response.optInt(AppConfig.KEY_BALANCE_CALL);
          preferences.setBalanceCall(user.balanceCall);
        }
        // A positive server call id is copied into the local record, and the stored row is updated
        // to match.
        if (response.has(AppConfig.CALL_ID_KEY)) {
          long timestampId = response.optInt(AppConfig.CALL_ID_KEY);
          if(timestampId>0){
            callLog.serverId = timestampId;
            dbManager.calls.updateCall(callLog);
          }
        }
      } else {
        // Resta minutos de la llamada de manera inmediata.
        if (callLog.duration > 0) {
          // Charges whole minutes in seconds, rounding up; e.g. a duration of 61 s gives
          // ceil(61/60) = 2, so 120 is subtracted.
          user.balanceCall = user.balanceCall - (int) (Math.ceil((double) callLog.duration / 60) * 60);
          preferences.setBalanceCall(user.balanceCall);
        }
      }
    }
  };

  /**
   * Turns on automatic audio routing with speakerphone on auto, marking the speaker toggle on.
   * Called on progressing and on established calls; with no client it does nothing.
   */
  public void enableBluetoothRouting() {
    if (sinchClient != null) {
      // Below Android 12 no runtime Bluetooth permission is needed, so routing is enabled at once.
      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        AudioController.AudioRoutingConfig audioRoutingConfig = new AudioController.AudioRoutingConfig(AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO, true);
        sinchClient.getAudioController().enableAutomaticAudioRouting(audioRoutingConfig);
        speakerOn = true;
        binding.imageSpeaker.setColorFilter(activeColor);
      } else if (PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH)) {
        // From Android 12 BLUETOOTH_CONNECT is needed; if it is missing and the device has
        // Bluetooth, it is requested with code 204.
        if (PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
          AudioController.AudioRoutingConfig audioRoutingConfig = new AudioController.AudioRoutingConfig(AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO, true);
          sinchClient.getAudioController().enableAutomaticAudioRouting(audioRoutingConfig);
          speakerOn = true;
          binding.imageSpeaker.setColorFilter(activeColor);
        } else if (hasBluetoothFeature()) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            PermissionUtils.showPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT, 204, R.string.Permissions_BLUETOOTH);
          } else {
            PermissionUtils.requestPermission(this, Manifest.permission.BLUETOOTH_CONNECT, 204);
          }
        }
      }
    }
  }

  /**
   * Reads the intent; a contact is required and its absence finishes the screen.
   */
  @Override
  void initViews() {
    super.initViews();
    Intent intent = getIntent();
    if (intent.hasExtra("contact")) {
      contact = (Contact) intent.getSerializableExtra("contact");
    } else {
      AppLogger.log(TAG, "getDataFromIntent no CONTACT -> finish()");
      finish();
      return;
    }
    // A call already placed by the screen that started this one is rejoined, not placed again.
    if (intent.hasExtra("callId")) {
      callId = intent.getStringExtra("callId");
    }
    // A phone extra overrides the contact's number and is written back into contact, so the header
    // and the log use the dialed number.
    if (intent.hasExtra("phone")) {
      phone = intent.getStringExtra("phone");
      contact.phone = phone;
    } else {
      phone = contact.phone;
    }
  }

  /**
   * Stops the tones and the ongoing call service, sends the call duration to the server and closes the screen.
   * Called when the call ends.
   */
  public void hangup() {
    // Reached from onCallEnded, and directly when there is no call.
    AppLogger.log(TAG, "hangup");
    // stop sounds
    audioRouter.release();
    stopOngoingService();

    if (call != null) {
      long callEnd = System.currentTimeMillis();
      // A call that never became established has no start, so the wall-clock part becomes 0 and
      // only the SDK duration counts.
      if(callStart == 0){
        callStart = callEnd;
      }
      Intent intent = new Intent();
      intent.putExtra("callId", call.getCallId());
      setResult(RESULT_OK, intent);
      // Same max rule as the timer, without the +1; e.g. SDK 59 and wall clock 60 give a reported
      // 60 seconds.
      long duration = Math.max(call.getDetails().getDuration(), ((callEnd - callStart) / 1000L));
      sendCallLogs(callStart, duration);
      // Clearing call means a repeated hangup skips logging and only finishes.
      call = null;
      callId = "";
    }
    finish();
  }

  public boolean hasBluetoothFeature() {
    return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
  }

  /**
   * Receives Sinch call events. The order progressing, established, ended drives the tones,
   * routing, timer and closing of the screen.
   */
  private class CallStateListener implements CallListener {

    @Override
    public void onCallEnded(Call endedCall) {
      AppLogger.log(TAG + " onCallEnded", endedCall.getDetails().toString());
      audioRouter.release();
      setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      resetSpeakerControl();
      resetMuteControl();
      // The timer is stopped before hangup so no tick refers to the finished call.
      timerTask.cancel();
      callTimer.cancel();
      hangup();
    }

    @Override
    public void onCallEstablished(Call establishedCall) {
      AppLogger.log(TAG + " onCallEstablished", establishedCall.getDetails().toString());
      audioRouter.release();
      // The volume keys now control the call stream instead of the ring stream used while ringing.
      setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      enableBluetoothRouting();
      // Marks the start of billable time; the display starts at 1 second to match the +1 in
      // updateCallTimer.
      callStart = System.currentTimeMillis();
      binding.textCallDuration.setText(TimeFormatter.formatDuration(1L));
      binding.textMinutes.setText(formatAvailableMinutes(user.balanceCall - 1));
      binding.textCallStatus.setVisibility(View.GONE);
      timeWarningPlayed = false;
    }

    @Override
    public void onCallProgressing(Call progressingCall) {
      AppLogger.log(TAG + " onCallProgressing", progressingCall.getDetails().toString());
      // Progress tones play only when the PREF_RINGTONE setting read in onCreate is on.
      if (useBluetoothAudio) {
        audioRouter.play();
      }
      setVolumeControlStream(AudioManager.STREAM_RING);
      enableBluetoothRouting();
    }
  }

  void startOngoingService() {
    if (!serviceRunning) {
      Intent serviceIntent = new Intent(this, OngoingCallService.class);
      // Starts it as a foreground service through ContextCompat, which picks the right call for
      // the API level.
      ContextCompat.startForegroundService(this, serviceIntent);
      serviceRunning = true;
    }
  }

  void stopOngoingService() {
    if (serviceRunning) {
      Intent serviceIntent = new Intent(this, OngoingCallService.class);
      stopService(serviceIntent);
      serviceRunning = false;
    }
  }

}
