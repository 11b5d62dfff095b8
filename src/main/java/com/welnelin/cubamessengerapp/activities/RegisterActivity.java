/*
 * Runs the account sign-up screen. It collects a phone, an email and a repeated password, checks
 * them, sends a registration request through ApiRequestTask and, on success, stores the session
 * and opens MainActivity. A background CountryLoadTask reads the countries asset into a list and a
 * calling-code index. Until it posts them back, countriesByCode is empty and automatic country
 * selection does nothing. The phone field and the country spinner steer each other through the
 * shared lastPhone string: typing a + prefixed number selects its country, and picking a country
 * rewrites the field unless lastPhone already starts with that country's dial code.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.CMFirebaseInstanceIDService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import network.ApiRequestTask;
import com.welnelin.cubamessengerapp.storage.PreferenceStore;
import app.media.CountryItem;
import app.media.CountryAdapter;
import app.media.DialogUtils;
import com.welnelin.cubamessengerapp.utils.DeviceInfo;
import app.media.AppLogger;
import app.media.ApiClient;
import app.media.ResultCallback;
import app.media.PhoneNumberWatcher;
import app.media.PermissionUtils;
import app.media.LoadingDialog;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import app.media.JsonCallback;
import app.media.ApiResponse;
import app.media.ContactNavigator;
import app.media.PhoneUtils;
import com.welnelin.cubamessengerapp.utils.Session;
import com.welnelin.cubamessengerapp.utils.StringEncoder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class RegisterActivity extends Activity {

    private static final String logTag = "CMAPP_" + RegisterActivity.class.getSimpleName();

    /**
     * These views stay null until ButterKnife.bind runs in onCreate, so nothing that touches them
     * may run before that call.
     */
    @BindView(R.id.editPhone) EditText editPhone;
    @BindView(R.id.editPassword) EditText editPassword;
    @BindView(R.id.editRepeatPassword) EditText editRepeatPassword;
    @BindView(R.id.editEmail) EditText editEmail;
    @BindView(R.id.spinnerCountryCode) Spinner spinnerCountryCode;

    private Session userRepository;
    private LoadingDialog progressDialog;
    private ArrayList<CountryItem> countries;
    protected CountryAdapter countryAdapter;
    /**
     * Maps a calling code to every country that shares it. It starts empty and is replaced in
     * CountryLoadTask.showCountries, so lookups return null until loading ends.
     */
    protected SparseArray<ArrayList<CountryItem>> countriesByCode = new SparseArray<>();

    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Holds the last phone text that was typed, prefilled or read from the device. CountryLoadTask
     * uses it to pick the initial country, and the spinner listener uses it to decide whether to
     * overwrite the field; the listener resets it to empty after a rewrite.
     */
    protected String lastPhone = "";
    /**
     * Request code sent with the READ_PHONE_STATE request and matched in
     * onRequestPermissionsResult; any other code falls through to the superclass.
     */
    private final int readPhoneStateRequest = 1001;

    /**
     * Receives the registration reply; all result handling happens in onRegisterResponse.
     */
    JsonCallback registerListener = response -> onRegisterResponse(response);

    /**
     * Handles the reply to the recovery request started from the registration error dialog. It
     * first hides the progress dialog that was shown when that request began.
     */
    JsonCallback recoverListener = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            progressDialog.dismiss();
            if (response.success) {
                String email = (String) response.extras.get(AppConstants.KEY_LOGIN);
                String message;
                // A login without @ is treated as a phone, so the phone-specific confirmation is
                // shown; a null login falls to the generic email message.
                if (email != null && !email.contains("@")) {
                    message = getResources().getString(R.string.RecoverPassOKPhone);
                } else {
                    message = getResources().getString(R.string.RecoverPassOK);
                }

                // Pressing OK opens LoginActivity with the recovered email or phone in the
                // userEmail extra; this activity stays open.
                new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle(R.string.Information)
                        .setMessage(message)
                        .setPositiveButton("OK", (dialog, which) -> openLoginWithEmail(email, dialog, which))
                        .setIcon(android.R.drawable.ic_dialog_info).show();

            } else {
                response.showError(RegisterActivity.this, R.string.LoginBadMail);
            }
        }

        private void openLoginWithEmail(String email, DialogInterface dialog, int which) {
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            intent.putExtra("userEmail", email);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        userRepository = new Session(getApplicationContext());
        progressDialog = new LoadingDialog(this);

        // A userEmail extra prefills the form. A value containing @ goes to the email field;
        // anything else is taken as a phone and also stored in lastPhone so the country loader can
        // match it.
        if (getIntent().hasExtra("userEmail")) {
            String userValue = getIntent().getStringExtra("userEmail");
            if (userValue.contains("@")) {
                editEmail.setText(userValue);
            } else {
                lastPhone = userValue;
                editPhone.setText(userValue);
            }
        } else {
            // Without an extra, the device number is read only when READ_PHONE_STATE is already
            // granted. Otherwise the permission is requested, and onRequestPermissionsResult fills
            // the field later.
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                String phone = DeviceInfo.getPhoneNumber(this);
                if (phone != null && !phone.isEmpty()) {
                    editPhone.setText(phone);
                    lastPhone = phone;
                }
            } else {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE,
                        readPhoneStateRequest);
            }
        }

        // Runs after the prefill so that CountryLoadTask, which starts here, sees the lastPhone
        // value set above.
        setupViews(getApplicationContext());

        // Each password field gets the default typeface and a PasswordTransformationMethod, so its
        // characters are drawn masked.
        editPassword.setTypeface(Typeface.DEFAULT);
        editPassword.setTransformationMethod(new PasswordTransformationMethod());

        editRepeatPassword.setTypeface(Typeface.DEFAULT);
        editRepeatPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Validates in this order: network, then phone, then email. It then hands off to registerUser
     * for the blank-field and password checks.
     */
    @OnClick(R.id.buttonCreateUser)
    public void createUser(){
        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            String phone = editPhone.getText().toString();
            String email = editEmail.getText().toString();
            String password = editPassword.getText().toString();
            String password2 = editRepeatPassword.getText().toString();
            try {
                // Parsing with an empty region means only numbers written with a leading + and a
                // country code can be parsed; anything else throws and ends in the
                // RegisterBadPhone alert. Example: +14165550123 parses, while 4165550123 throws.
                Phonenumber.PhoneNumber parsedPhone = phoneUtil.parse(phone,"");
                // A number that parses but fails isValidNumber is not rejected outright. The
                // dialog lets the user go back and edit it (positive button, no listener) or
                // register it anyway (negative button).
                if(phoneUtil.isValidNumber(parsedPhone)) {
                    // The email check only requires an @ somewhere in the text.
                    if (email.contains("@")) {
                        registerUser(phone, email, password, password2, parsedPhone);
                    } else {
                        DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                                getResources().getString(R.string.RegisterBadEmail));
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.Error)
                            .setMessage(String.format(getResources().getString(R.string.PossibleBadPhoneNumber), phone))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.PossibleBadPhoneNumberFix, null)
                            .setNegativeButton(R.string.PossibleBadPhoneNumberCorrect,
                                    (dialog, which) -> registerAfterPhoneFix(email, phone, password, password2, parsedPhone, dialog, which))
                            .show();
                }


            } catch (Exception e) {
                // Because registerUser runs inside this try, any exception it throws is also
                // reported with the RegisterBadPhone message.
                AppLogger.logException(logTag, e);
                DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                        getResources().getString(R.string.RegisterBadPhone));
            }
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.NotConected));
        }
    }

    /**
     * Continues after the user confirms a questionable number. It repeats the email check because
     * the dialog path skips the one in createUser.
     */
    private void registerAfterPhoneFix(String email, String phone, String password, String password2,
                                       Phonenumber.PhoneNumber parsedPhone, DialogInterface dialog, int which) {
        if (email.contains("@")) {
            registerUser(phone, email, password, password2, parsedPhone);
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.RegisterBadEmail));
        }
    }

    /**
     * Final checks before sending: all four fields must be non-blank after trimming, and the two
     * passwords must match exactly, untrimmed. A mismatch clears both password fields.
     */
    private void registerUser(String phone, String email, String password, String password2,
                              Phonenumber.PhoneNumber parsedPhone) {
        if(phone.trim().length() > 0 && email.trim().length() > 0 && password.trim().length() > 0 && password2.trim().length() > 0) {
            if(password.equals(password2)) {
                // The country code and national number come from the parsed phone, not the raw
                // text. Example: +14165550123 gives countryCode 1 and phoneNumber 4165550123; as a
                // long, the national number carries no leading zero.
                String countryCode = Integer.toString(parsedPhone.getCountryCode());
                String phoneNumber = Long.toString(parsedPhone.getNationalNumber());
                String encodedPhone = "";

                //get device phone
                String devicePhone = "";
                // The device number can only be read with READ_PHONE_STATE; otherwise devicePhone
                // stays empty.
                if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    devicePhone = (DeviceInfo.getPhoneNumber(getApplicationContext()));
                }
                // The encoded device number is attached only on an exact string match with +
                // country code national number. For example, +14165550123 matches, but 4165550123
                // or +1 416-555-0123 does not.
                if(devicePhone != null && !devicePhone.isEmpty() && devicePhone.equals("+" + countryCode + phoneNumber)) {
                    encodedPhone = StringEncoder.encode("+" + countryCode + phoneNumber);
                }

                // The progress dialog stays up until onRegisterResponse dismisses it, on either
                // outcome.
                progressDialog.showWithMessage(getResources().getString(R.string.RegisterStarting));
                HashMap<String, String> parameters = new HashMap<>();
                // The request map always carries the action key, login email, password, country
                // code and national number; the device phone and the token pair are added only
                // when available.
                parameters.put(config.AppConfig.FN_KEY, com.welnelin.cubamessengerapp.app.AppConfig.API_REGISTER);
                parameters.put(AppConstants.KEY_LOGIN, email);
                parameters.put(config.AppConfig.KEY_PASSWORD, password);
                parameters.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_COUNTRYCODE, countryCode);
                parameters.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_PHONE, phoneNumber);
                if(!encodedPhone.isEmpty()) {
                    parameters.put(config.AppConfig.KEY_DEVICE_ID, encodedPhone);
                }
                // The device type and token are sent together, and only when
                // CMFirebaseInstanceIDService.refreshedToken is non-empty.
                if(CMFirebaseInstanceIDService.refreshedToken != null && !CMFirebaseInstanceIDService.refreshedToken.isEmpty()) {
                    parameters.put(AppConstants.KEY_DEVICE_TYPE, "2");
                    parameters.put(AppConstants.KEY_DEVICE_TOKEN, CMFirebaseInstanceIDService.refreshedToken);
                }
                // Sends the request to RequestParams.apiUrl; the reply arrives in
                // registerListener.
                new ApiRequestTask(RequestParams.apiUrl, parameters, registerListener).start();

            } else {
                editPassword.setText("");
                editRepeatPassword.setText("");
                DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                        getResources().getString(R.string.RegisterPasswordNotMacth));
            }
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.RegisterBlankData));
        }
    }

    /**
     * Rebuilds phone, email and password from response.extras under the same keys the request
     * used, so they are available on both the success and failure paths. Example: country code 1
     * and phone 4165550123 give +14165550123.
     */
    private void onRegisterResponse(ApiResponse response) {
        String phone = "+" + response.extras.get(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_COUNTRYCODE)
                + response.extras.get(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_PHONE);
        String email = (String) response.extras.get(AppConstants.KEY_LOGIN);
        String password = (String) response.extras.get(config.AppConfig.KEY_PASSWORD);
        if(response.success) {
            // On success, the user id, balance and account type are parsed from the reply and
            // saved in the Session before any navigation happens.
            long userID = response.optLong(config.AppConfig.KEY_USER_ID);
            float balance = Float.parseFloat(response.optString(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_BALANCE));
            int accountType = response.optInt(AppConstants.KEY_ACCOUNT_TYPE);

            userRepository.saveSession(userID, email, password, balance, accountType);

            // Per-user preferences are keyed by the new userID, and the full + formatted phone is
            // stored there.
            PreferenceStore preferences = new PreferenceStore(getApplicationContext(), userID);
            preferences.putString(config.AppConfig.PREF_PHONE_DATA_NUMBER, phone);

            Intent intent = new Intent(this, MainActivity.class);
            // By default the message says a verification SMS was sent to the phone. A reply with a
            // true verified flag replaces it with RegisterOK, marks the MainActivity intent as
            // verified and stores the encoded phone.
            String messageToShow = String.format(getResources().getString(R.string.RegisterOKSentSMS), phone);
            if(response.has(AppConstants.KEY_VERIFIED) &&
                    response.optBoolean(AppConstants.KEY_VERIFIED)) {
                intent.putExtra(AppConstants.KEY_VERIFIED, true);
                messageToShow = getResources().getString(R.string.RegisterOK);
                preferences.putString(AppConstants.PREF_ENCODED_PHONE, StringEncoder.encode(phone));
            } else {
                // When the account is unverified and the API level is below 19, the device itself
                // sends an SMS to the registered number, containing the VerifySMS text with the
                // encoded phone. On newer levels nothing is sent here.
                if (Build.VERSION.SDK_INT < 19) {
                    String toVerify = StringEncoder.encode(phone);
                    SmsManager.getDefault().sendTextMessage(phone, null,
                            String.format(getResources().getString(R.string.VerifySMS), toVerify), null, null);
                }
            }

            progressDialog.dismiss();
            // MainActivity is started, and this screen finished, only after the user acknowledges
            // the info dialog.
            DialogUtils.showInfoDialog(this, messageToShow, (dialog, which) -> startIntentAndFinish(intent, dialog, which));
        } else {
            progressDialog.dismiss();
            // A missing or empty error message leads to the generic UnknowError alert instead.
            if(response.errorMessage != null && !response.errorMessage.isEmpty()) {
                String userValue = "";
                // Error code 202 ties the error to the email and 204 ties it to the phone. Any
                // other code leaves userValue empty, and a plain alert shows the server message.
                if (response.errorCode == 202) {
                    userValue = email;
                }
                if (response.errorCode == 204) {
                    userValue = phone;
                }
                if (userValue != null && !userValue.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final String willRecover = userValue;
                    // The dialog offers three actions on the conflicting value: recover (positive)
                    // starts a recovery request answered by recoverListener, login (negative)
                    // opens LoginActivity prefilled with the value, and fix (neutral, no listener)
                    // just closes the dialog.
                    builder.setTitle(R.string.Error).setMessage(response.errorMessage)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.RegisterErrorRecover, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.showWithMessage(getResources().getString(R.string.RecoverStarting));
                                    HashMap<String, String> parameters = new HashMap<>();
                                    parameters.put(config.AppConfig.FN_KEY, AppConstants.ACTION_RECOVER);
                                    parameters.put(AppConstants.KEY_LOGIN, willRecover);
                                    new ApiRequestTask(RequestParams.apiUrl, parameters, recoverListener).start();
                                }
                            })
                            .setNegativeButton(R.string.RegisterErrorLogin,
                                    (dialog, which) -> openLoginWithEmail(willRecover, dialog, which))
                            .setNeutralButton(R.string.RegisterErrorFix, null);
                    // The buttons are looked up only after show(), because AlertDialog creates
                    // them when it is shown. Each button's layout params are cast to
                    // LinearLayout.LayoutParams and given centered gravity.
                    AlertDialog dialog = builder.show();
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    positiveButtonLL.gravity = Gravity.CENTER;
                    positiveButton.setLayoutParams(positiveButtonLL);
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                    negativeButtonLL.gravity = Gravity.CENTER;
                    negativeButton.setLayoutParams(negativeButtonLL);
                    Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                    neutralButtonLL.gravity = Gravity.CENTER;
                    neutralButton.setLayoutParams(neutralButtonLL);
                } else {
                    DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                            response.errorMessage);
                }
            } else {
                DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                        getResources().getString(R.string.UnknowError));
            }
        }
    }

    /**
     * Finishing after startActivity removes the registration screen from the back stack, so
     * pressing back in MainActivity does not return here.
     */
    private void startIntentAndFinish(Intent intent, DialogInterface dialog, int which) {
        startActivity(intent);
        finish();
    }

    /**
     * Opens LoginActivity with the value in the userEmail extra, the same key onCreate reads; this
     * activity is not finished.
     */
    private void openLoginWithEmail(String email, DialogInterface dialog, int which) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("userEmail", email);
        startActivity(intent);
    }

    @OnClick(R.id.textAlreadyUser)
    void textAlreadyUser(){
        // Closes the screen without registering and returns to whatever activity lies below it.
        finish();
    }

    @OnClick(R.id.textSendContactMail)
    void sendContactMail() {
        // Opens a contact email through ContactNavigator with a fixed subject text.
        ContactNavigator.sendEmail(this, "Ayuda registro Android");
    }

    @OnClick(R.id.textSendLogs)
    void sendLogs() {
        // Shows AppLogger's log dialog from this screen.
        AppLogger.showLogDialog(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only readPhoneStateRequest is handled here. A denied grant does nothing and leaves the
        // field as it is.
        switch (requestCode) {
            case readPhoneStateRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A readable device number fills the field and, if it parses with a leading +,
                    // selects its country; parse failures are ignored.
                    String phone = DeviceInfo.getPhoneNumber(this);
                    if (phone != null && !phone.isEmpty()) {
                        editPhone.setText(phone);

                        try {
                            lastPhone = phone;
                            Phonenumber.PhoneNumber parsedPhone = phoneUtil.parse(phone, null);
                            selectCountryForNumber(parsedPhone.getCountryCode(), parsedPhone.getNationalNumber());
                        } catch(NumberParseException e) {}
                    } else {
                        // With no readable number, DeviceInfo.getCountryIndex supplies a calling
                        // code. That code is written into the PhoneWithPlus format and used to
                        // select a country with national number 0, which is too short for the
                        // Canadian check.
                        int countryCode = DeviceInfo.getCountryIndex(getApplicationContext(), countries);
                        editPhone.setText(String.format(getResources().getString(R.string.PhoneWithPlus),
                                Integer.toString(countryCode)));
                        selectCountryForNumber(countryCode, 0);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets up the phone input and the country spinner and starts loading the countries.
     */
    protected void setupViews(Context appContext) {

        spinnerCountryCode.setOnItemSelectedListener(countrySelectedListener);

        // If the user changes the phone, try to detect the country based on the dial prefix and
        // change accordingly the country spinner.
        editPhone.addTextChangedListener(new PhoneNumberWatcher(phoneChangeListener));

        // filterDigits restricts edits to digits, except for insertions at the very start.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> filterDigits(source, start, end, dest, dstart, dend);
        editPhone.setFilters(new InputFilter[] { filter });


        // The adapter starts empty; CountryLoadTask fills it with replaceAll once the asset has
        // been read.
        countryAdapter = new CountryAdapter(getApplicationContext(), true);
        spinnerCountryCode.setAdapter(countryAdapter);

        // Load the list of countries and select one based on the phone prefix
        new CountryLoadTask(appContext).execute();
    }

    /**
     * Per the InputFilter contract, returning null keeps the inserted text and returning an empty
     * string drops it. Text inserted at position 0 passes unchecked, but later a single non-digit
     * rejects the whole insertion. Example: typing + at the start is kept, while pasting 12a at
     * position 3 inserts nothing.
     */
    private static CharSequence filterDigits(CharSequence source, int start, int end, Spanned dest,
                                             int dstart, int dend) {
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (dstart <= 0 || Character.isDigit(c)) {
                continue;
            }

            // Only digits are accepted after the first character.
            return "";
        }
        return null;
    }

    /**
     * Called by PhoneNumberWatcher through phoneChangeListener. lastPhone is updated before
     * parsing, even when parsing fails. With a null region only + prefixed numbers parse, and a
     * failure leaves the spinner unchanged.
     */
    private void onPhoneChanged(String newPhone) {
        try {
            lastPhone = newPhone;
            Phonenumber.PhoneNumber parsedPhone = phoneUtil.parse(newPhone, null);
            selectCountryForNumber(parsedPhone.getCountryCode(), parsedPhone.getNationalNumber());
        } catch(NumberParseException e) {}
    }

    /**
     * Reads the countries asset off the UI thread, then hands the list, the calling-code index and
     * a default selection to the activity in onPostExecute. The task fills its own byCode map and
     * only swaps it into countriesByCode on the UI thread.
     */
    protected class CountryLoadTask extends AsyncTask<Void, Void, ArrayList<CountryItem>> {
        private Context appContext;
        /**
         * A value of -1 means no default was found, and the spinner then keeps its current
         * selection.
         */
        private int defaultIndex = -1;
        private SparseArray<ArrayList<CountryItem>> byCode = new SparseArray<>();

        @Override
        protected ArrayList<CountryItem> doInBackground(Void... params) {
            return loadCountries(params);
        }

        @Override
        protected void onPostExecute(ArrayList<CountryItem> result) {
            showCountries(result);
        }

        CountryLoadTask(Context context) {
            this.appContext = context;
        }

        protected ArrayList<CountryItem> loadCountries(Void... params) {
            // The SIM's ISO country, or US when none is available, sets the first default; a valid
            // lastPhone can override it below.
            String isoName = PhoneUtils.getCountryCode(appContext);
            if (isoName == null) {
                isoName = "US";
            }

            //load countries
            ArrayList<CountryItem> countries = new ArrayList<>(229);
            BufferedReader input = null;
            try {
                // Each line of countries.dat, decoded as ISO-8859-1, becomes one CountryItem whose
                // index is its zero-based line number. That is also its place in the returned list
                // and the value later passed to setSelection.
                input = new BufferedReader(new InputStreamReader(appContext.getApplicationContext().getAssets().open("countries.dat"), "8859_1"));
                int index = 0;
                String line;
                while ((line = input.readLine()) != null) {
                    CountryItem c = new CountryItem(appContext, line, index);
                    countries.add(c);

                    // Countries are grouped by calling code in file order, so within a group the
                    // priority field decides which entry is primary.
                    ArrayList<CountryItem> list = byCode.get(c.getCallingCode());
                    if (list == null) {
                        list = new ArrayList<>();
                        byCode.put(c.getCallingCode(), list);
                    }

                    // The SIM country becomes the default whichever line it is on for its code in
                    // countries.dat.
                    if (c.getIsoCode().equals(isoName)) {
                        // If several lines share the ISO code, the last one wins.
                        defaultIndex = c.getIndex();
                    }
                    list.add(c);
                    index++;
                }
            } catch (IOException e) {
                // On a read error, the countries read so far are still returned and shown.
                AppLogger.logException(logTag, e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        AppLogger.logException(logTag, e);
                    }
                }
            }

            // If we have a phone, find the country for that phone
            if (lastPhone.isEmpty()) {
                return countries;
            }

            // Try to find the country code based on the phone number
            try {
                // Unlike onPhoneChanged, the number here must also pass isValidNumber before it
                // changes the default.
                Phonenumber.PhoneNumber parsedPhone = phoneUtil.parse(lastPhone, "");
                if (phoneUtil.isValidNumber(parsedPhone)) {
                    int countryCodeVal = parsedPhone.getCountryCode();

                    // If we got a country code, try finding the list for that code
                    ArrayList<CountryItem> list = byCode.get(countryCodeVal);
                    if (list != null) {
                        // Select the primary country of that calling code
                        for (CountryItem country : list) {
                            // Priority 0 marks the primary country for a code; the first such
                            // entry in file order is chosen.
                            if (country.getPriority() == 0) {
                                defaultIndex = country.getIndex();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
            return countries;
        }

        /**
         * Runs on the UI thread. It publishes the list and the index to the activity, refills the
         * adapter, then applies the default selection if one was found.
         */
        protected void showCountries(ArrayList<CountryItem> result) {
            RegisterActivity.this.countries = result;
            RegisterActivity.this.countriesByCode = byCode;
            RegisterActivity.this.countryAdapter.replaceAll(result);
            if (defaultIndex != -1) {
                RegisterActivity.this.spinnerCountryCode.setSelection(defaultIndex);
            }
        }
    }

    /**
     * TreeSet with the Canadian area phone codes.
     */
    protected static final TreeSet<String> canadianAreaCodes = new TreeSet<>();

    static {
        // Each three-digit string is compared with the first three digits of a +1 national number
        // in selectCountryForNumber; a match selects the priority 1 entry of the +1 group.
        canadianAreaCodes.add("204");
        canadianAreaCodes.add("236");
        canadianAreaCodes.add("249");
        canadianAreaCodes.add("250");
        canadianAreaCodes.add("289");
        canadianAreaCodes.add("306");
        canadianAreaCodes.add("343");
        canadianAreaCodes.add("365");
        canadianAreaCodes.add("387");
        canadianAreaCodes.add("403");
        canadianAreaCodes.add("416");
        canadianAreaCodes.add("418");
        canadianAreaCodes.add("431");
        canadianAreaCodes.add("437");
        canadianAreaCodes.add("438");
        canadianAreaCodes.add("450");
        canadianAreaCodes.add("506");
        canadianAreaCodes.add("514");
        canadianAreaCodes.add("519");
        canadianAreaCodes.add("548");
        canadianAreaCodes.add("579");
        canadianAreaCodes.add("581");
        canadianAreaCodes.add("587");
        canadianAreaCodes.add("604");
        canadianAreaCodes.add("613");
        canadianAreaCodes.add("639");
        canadianAreaCodes.add("647");
        canadianAreaCodes.add("672");
        canadianAreaCodes.add("705");
        canadianAreaCodes.add("709");
        canadianAreaCodes.add("742");
        canadianAreaCodes.add("778");
        canadianAreaCodes.add("780");
        canadianAreaCodes.add("782");
        canadianAreaCodes.add("807");
        canadianAreaCodes.add("819");
        canadianAreaCodes.add("825");
        canadianAreaCodes.add("867");
        canadianAreaCodes.add("873");
        canadianAreaCodes.add("902");
        canadianAreaCodes.add("905");
    }

    /**
     * When the spinner changes country, the phone field is reset to that country's calling code,
     * unless lastPhone already starts with the country's dial code.
     */
    protected AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            CountryItem country = (CountryItem) spinnerCountryCode.getItemAtPosition(position);

            // If the user entered a specific phone, only update the prefix if
            // the prefix is not part of the phone number.
            if (lastPhone != null && lastPhone.startsWith(country.getDialCode())) {
                return;
            }

            // Otherwise the field is cleared, the calling code digits are inserted, and the cursor
            // is moved to the end.
            editPhone.getText().clear();

            editPhone.getText().insert(editPhone.getText().length() > 0 ? 1 : 0, String.valueOf(country.getCallingCode()));
            editPhone.setSelection(editPhone.length());

            // Clearing lastPhone makes the next country change overwrite the field again.
            lastPhone = "";
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Forwards each phone change reported by PhoneNumberWatcher to onPhoneChanged.
     */
    protected ResultCallback phoneChangeListener = new ResultCallback() {
        @Override
        public void onResult(String newPhone) {
            RegisterActivity.this.onPhoneChanged(newPhone);
        }
    };

    /**
     * Selects a country based on the country calling code and, for the +1 zone,
     * the first three digits of the national number.
     *
     * @param countryCode the country calling code.
     * @param nationalNumber the national number
     */
    protected void selectCountryForNumber(int countryCode, long nationalNumber) {

        // Lookup the country based on the country code.
        ArrayList<CountryItem> list = countriesByCode.get(countryCode);
        // countriesByCode is filled by CountryLoadTask. Until that has finished, there is no
        // list and no country is selected.
        if (list == null) {
            return;
        }

        // For the +1 zone, check the area code to find the Canadian entry.
        CountryItem ret = null;
        // Example: country code 1 with national number 4165550123 gives prefix 416, which is in
        // canadianAreaCodes, so the priority 1 entry is picked. With 2125550123 the prefix 212 is
        // not in the set, so the priority 0 entry is used.
        if (countryCode == 1 && String.valueOf(nationalNumber).length() >= 3) {

            String prefix = String.valueOf(nationalNumber).substring(0, 3);

            if (canadianAreaCodes.contains(prefix)) {
                // Canada calling code region
                for (CountryItem country : list) {
                    if (country.getPriority() == 1) {
                        ret = country;
                        break;
                    }
                }
            }
        }

        // Otherwise use the primary country of the calling code.
        if (ret == null) {
            for (CountryItem country : list) {
                if (country.getPriority() == 0) {
                    ret = country;
                    break;
                }
            }
        }

        if (ret != null) {
            final int selectedIdx = ret.getIndex();
            // The selection is posted to the spinner's queue, so it is applied after the current
            // callback, such as a text change, has returned.
            spinnerCountryCode.post(() -> selectCountry(selectedIdx));
        }
    }

    /**
     * Select the country at the given index.
     * @param selectedIdx the selected index to select in the {@link #spinnerCountryCode}.
     */
    private void selectCountry(int selectedIdx) {

        // When the position changes, countrySelectedListener runs and compares lastPhone with the
        // new country's dial code to decide whether to rewrite the field.
        spinnerCountryCode.setSelection(selectedIdx);
    }
}
